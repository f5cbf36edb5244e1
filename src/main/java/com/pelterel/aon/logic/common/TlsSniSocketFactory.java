/*
 * Builds TLS connections for the legacy HttpClient. connectSocket opens and times a plain TCP
 * socket, then createSocket layers TLS over it, handshakes, and checks the certificate against the
 * host. isSecure tells HttpClient whether a socket came out of that layering.
 */
package com.pelterel.aon.logic.common;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An https socket factory for the legacy HttpClient that sends the server name (SNI) in the TLS
 * handshake, so that a server hosting several names answers with the right certificate, and that
 * checks the certificate against the host name.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

	/**
	 * The platform's default factory, with its trust store. It is read once when this factory is
	 * created.
	 */
	private final SSLSocketFactory mSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

	/**
	 * A plain socket; connectSocket connects it and wraps it in TLS.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		// HttpClient may pass a socket made by createSocket(), or null, in which case a new one is
		// made here.
		Socket plain = (sock != null) ? sock : createSocket();
		if (localAddress != null || localPort > 0) {
			// Binds only when a local address or port was asked for. Port 0 lets the system choose
			// one.
			plain.bind(new InetSocketAddress(localAddress, localPort > 0 ? localPort : 0));
		}
		// The connect timeout comes from the HttpClient params. A value of 0 makes connect wait
		// without limit.
		plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		// The read timeout is set before TLS is layered on, so a stalled handshake also times out.
		plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		// autoClose true means closing the TLS socket also closes this plain socket.
		return createSocket(plain, host, port, true);
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return sock instanceof SSLSocket;
	}

	/**
	 * Layers TLS over a connected socket; the host name is sent as SNI and the certificate must
	 * match it.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket ssl = (SSLSocket) mSslSocketFactory.createSocket(socket, host, port, autoClose);
		// The handshake runs here, so its failures surface as an IOException from this call. It
		// also means the session read below already holds the server's certificates.
		ssl.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
			// The socket is closed before throwing, so a rejected connection is not left open.
			ssl.close();
			throw new SSLPeerUnverifiedException("Certificate does not match " + host);
		}
		return ssl;
	}
}
