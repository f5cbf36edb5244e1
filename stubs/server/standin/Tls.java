package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Part of the stand-in for the app's servers (see AonServerStandIn): the TLS side, for the one
 * call the app makes over https only (the statistics upload, whose client registers no plain
 * http). Makes a key and certificate for 127.0.0.1 with the JDK's keytool, and lets this JVM's
 * default https client trust that certificate as well as its usual ones, with host names checked
 * against the certificate's subject alternative names.
 */
class Tls {

	private static final char[] PASSWORD = "standin".toCharArray();

	final SSLContext serverContext;
	final X509Certificate certificate;

	Tls() throws Exception {
		File store = File.createTempFile("aon-standin", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC",
				"-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
				"-validity", "7", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
				.redirectErrorStream(true).start();
		Http.readAll(p.getInputStream());
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try {
			ks.load(in, PASSWORD);
		} finally {
			in.close();
		}
		certificate = (X509Certificate) ks.getCertificate("standin");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);
	}

	/** the JVM's default https client trusts this certificate too */
	void trustInThisJvm() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		final X509TrustManager usual = (X509TrustManager) tmf.getTrustManagers()[0];
		X509TrustManager both = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				usual.checkClientTrusted(chain, authType);
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (chain.length > 0 && chain[0].equals(certificate)) {
					certificate.checkValidity();
					return;
				}
				usual.checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return usual.getAcceptedIssuers();
			}
		};
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, new TrustManager[] {both}, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		final HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				if (previous != null && previous.verify(host, session))
					return true;
				try {
					Certificate[] peer = session.getPeerCertificates();
					return peer.length > 0 && matches(host, (X509Certificate) peer[0]);
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/** host equals one of the certificate's IP or DNS subject alternative names */
	static boolean matches(String host, X509Certificate cert) throws Exception {
		Collection<List<?>> names = cert.getSubjectAlternativeNames();
		if (names == null)
			return false;
		for (List<?> name : names) {
			Object value = name.get(1);
			int type = (Integer) name.get(0);
			if (type == 2 && host.equalsIgnoreCase(String.valueOf(value)))
				return true;
			if (type == 7 && Character.isDigit(host.charAt(0))
					&& InetAddress.getByName(host).equals(InetAddress.getByName(String.valueOf(value))))
				return true;
		}
		return false;
	}
}
