package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers (subscription proxy, sign-up, push registry, billing, messaging,
 * SIP auth gateway, statistics and the web/web app pages), for tests and the start command only.
 * It runs in-process on the JDK's HTTP server on a free port of 127.0.0.1, serves only the
 * endpoints the app calls (paths from com.pelterel.aon.config.AonApi, plus aon/sip_pw.php and
 * aon/sip_auth.php of the SIP module) and answers from the state it keeps: users and tokens,
 * subscriptions with their add-on numbers, number pools, promotion codes, wallets, payments,
 * messages per number, SIP passwords, push devices and uploaded statistics.
 *
 * Billing stands in and answers unpaid: a card or mPay payment stays unpaid until a test calls
 * markPaid(ecr); an app-store top-up is refused until a test calls addStorePurchase.
 *
 * Start: AonServerStandIn s = AonServerStandIn.start(); then AonApi.setServer(s.baseUrl(),
 * s.tlsBaseUrl()) (start also sets the system properties "aon.server" and "aon.server.tls", which
 * AonApi reads when it loads). The same endpoints are served over https on a second port for the
 * statistics upload, whose client speaks https only; start lets this JVM's https client trust the
 * stand-in's certificate (see Tls).
 */
public class AonServerStandIn {

	/** the placeholder number a new slot carries until a number is chosen for it */
	public static final String SLOT_PLACEHOLDER = "85200000000";

	private final HttpServer server;
	private final HttpsServer tlsServer;
	private final ExecutorService executor;
	private final Tls tls;

	// state
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> pool = new LinkedHashMap<String, String>(); // msisdn -> imsi
	final Map<String, String> trialPool = new LinkedHashMap<String, String>();
	final Map<String, String> reserved = new LinkedHashMap<String, String>(); // msisdn -> primary
	final Map<String, String> promoCodes = new LinkedHashMap<String, String>(); // code -> duration
	final Map<String, String> usedPromoCodes = new LinkedHashMap<String, String>(); // code -> msisdn
	final Map<String, Integer> planPrices = new LinkedHashMap<String, Integer>(); // appid -> cents
	final Map<String, Payment> payments = new LinkedHashMap<String, Payment>(); // ecr -> payment
	final Map<String, Integer> storePurchases = new LinkedHashMap<String, Integer>(); // account -> cents
	final Map<String, PushDevice> pushDevices = new LinkedHashMap<String, PushDevice>();
	final List<String> clickedNotices = new ArrayList<String>();
	final List<String> statistics = new ArrayList<String>();
	final List<String> appRegistrations = new ArrayList<String>();
	final Map<String, List<Message>> inbox = new LinkedHashMap<String, List<Message>>(); // aon -> queue
	final List<Message> sent = new ArrayList<Message>();
	final Map<String, List<String>> sessions = new LinkedHashMap<String, List<String>>(); // sessionId -> aons
	final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	String publishedVersion = null;
	boolean publishedVersionMajor = false;
	int defaultFee = 2800;
	String defaultTrialDuration = "30D";
	boolean limitEcReceiver = true;
	boolean holdDeprovision = false;
	private int counter = 1000;

	public static class User {
		public final String msisdn;
		String pin;
		public String smcToken;
		public String deviceId;
		public String imsi;
		public boolean smcCustomer; // an existing (postpaid) customer of the network
		public String type = ""; // OTTI, OTTR, OTTC, POST, PRE, TRIALOTT, TRIALPOST
		public String actnumber;
		public int uid;
		public int balance; // wallet, in cents
		public int fee; // per number and bill, in cents
		public int messageQuota = -1; // messages the user may still send, -1 no limit
		public String contractEnd = ""; // trial end, yyyyMMddHHmmss
		public boolean fixlineSipEnable = true;
		public final List<Addon> addons = new ArrayList<Addon>();
		public final List<Addon> trialAddons = new ArrayList<Addon>();
		public EasyNumber easyNumber;
		public final Map<String, String> notice = new LinkedHashMap<String, String>(); // device info
		public String fcmToken;
		public String sipPassword;
		public String sipTimestamp;
		public final List<String[]> charges = new ArrayList<String[]>(); // {aon, yyyyMMddHHmmss, cents}

		User(String msisdn) {
			this.msisdn = msisdn;
		}
	}

	public static class Addon {
		public int id;
		public String msisdn;
		public String imsi = "";
		public String flag = "A"; // A active, S suspended, E expired, R pending, D deprovisioned
		public String plan = "D"; // D 30-day, Y year, T trial
		public String alias = "";
		public String cli = "0"; // "0" shows the caller id
		public String callroutetoVM = "0";
		public String billdate = "";
		public String regdate = "";
		public String haltdate = "";
		public String deprovisionStatus = "";
		public boolean aonReady = true;
		public boolean deletable = true; // "delete": whether the user may give the number up from the app
		public boolean trial;

		JSONObject toJson() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("id", id);
			o.put("msisdn", msisdn);
			o.put("imsi", imsi);
			o.put("flag", flag);
			o.put("plan", plan);
			o.put("alias", alias);
			o.put("cli", cli);
			o.put("callroutetoVM", callroutetoVM);
			o.put("billdate", billdate);
			o.put("regdate", regdate);
			o.put("haltdate", haltdate);
			o.put("deprovision_status", deprovisionStatus);
			o.put("delete", deletable ? "Y" : "N");
			o.put("aonReady", aonReady);
			return o;
		}
	}

	public static class EasyNumber {
		public String msisdn;
		public String alias = "";
		public String cnRoute = "0";
		public boolean ready = true;
		public boolean enabled;
		public boolean idDocOk;
		public boolean photoDocOk;
	}

	public static class Payment {
		public final String ecr;
		public final String vnum;
		public final String account;
		public final String appid;
		public final int amount;
		public boolean paid;
		public boolean credited;
		public boolean declined; // a card was offered on the card page (the stand-in takes none)
		String returnUrl = "";

		Payment(String ecr, String vnum, String account, String appid, int amount) {
			this.ecr = ecr;
			this.vnum = vnum;
			this.account = account;
			this.appid = appid;
			this.amount = amount;
		}
	}

	public static class PushDevice {
		public final String deviceId;
		public final Map<String, String> info = new LinkedHashMap<String, String>();

		PushDevice(String deviceId) {
			this.deviceId = deviceId;
		}
	}

	/** one SMS or MMS, received (queued for an add-on number) or sent by the app */
	public static class Message {
		public String msgId;
		public String oa;
		public List<String> da = new ArrayList<String>();
		public String text = "";
		public String senderName = "";
		public long sentDate;
		public String smil = "";
		public boolean mms;
		/** attachments: {filename, type, Base64 contents} */
		public final List<String[]> attachments = new ArrayList<String[]>();
	}

	private AonServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "aon-server-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		com.sun.net.httpserver.HttpHandler handler = new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		};
		server.createContext("/", handler);
		tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tlsServer.setExecutor(executor);
		tlsServer.createContext("/", handler);
		tls = sharedTls();
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext));
		// a small number pool to choose from, and trial numbers
		for (int i = 1; i <= 6; i++)
			addPoolNumber("8526100000" + i);
		for (int i = 1; i <= 3; i++)
			addTrialNumber("8526900000" + i);
		planPrices.put("12987", 2800);
		planPrices.put("12989", 1500);
		planPrices.put("13029", 33600);
	}

	private static Tls sharedTls;

	/** one key and certificate for every stand-in of this JVM (keytool takes half a second) */
	private static synchronized Tls sharedTls() throws IOException {
		if (sharedTls == null) {
			try {
				sharedTls = new Tls();
				sharedTls.trustInThisJvm();
			} catch (Exception e) {
				throw new IOException("no TLS key for the stand-in", e);
			}
		}
		return sharedTls;
	}

	// ------------------------------------------------------------------ Java API for tests

	/** Starts a new stand-in on a free port of 127.0.0.1 and sets the "aon.server" property. */
	public static AonServerStandIn start() {
		try {
			AonServerStandIn s = new AonServerStandIn();
			s.server.start();
			s.tlsServer.start();
			System.setProperty("aon.server", s.baseUrl());
			System.setProperty("aon.server.tls", s.tlsBaseUrl());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public void stop() {
		server.stop(0);
		tlsServer.stop(0);
		executor.shutdownNow();
	}

	/** for example http://127.0.0.1:40123 (no trailing "/") */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** the same server over https, for example https://127.0.0.1:40124 */
	public String tlsBaseUrl() {
		return "https://127.0.0.1:" + tlsServer.getAddress().getPort();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** An existing network customer (postpaid if so), known before any sign-up. */
	public synchronized User addSubscriber(String msisdn, boolean postpaid) {
		User u = user(msisdn);
		u.smcCustomer = postpaid;
		return u;
	}

	public synchronized User user(String msisdn) {
		User u = users.get(msisdn);
		if (u == null) {
			u = new User(msisdn);
			u.fee = defaultFee;
			users.put(msisdn, u);
		}
		return u;
	}

	public synchronized User findUser(String msisdn) {
		return users.get(msisdn);
	}

	/** the PIN last sent by SMS to msisdn (what the user would read), or null */
	public synchronized String lastPin(String msisdn) {
		User u = users.get(msisdn);
		return u == null ? null : u.pin;
	}

	/**
	 * Plays the web OTP page: the number's owner completes the one-time password, the server makes
	 * the user's token, and the page opens the returned command URL (/on-otp-done?pn&areaCode&smcToken).
	 */
	public synchronized String completeOtp(String areaCode, String pn) {
		User u = user(areaCode + pn);
		u.smcToken = newToken();
		return baseUrl() + "/webapp/on-otp-done?pn=" + pn + "&areaCode=" + areaCode + "&smcToken=" + u.smcToken;
	}

	/** a web app page command URL, e.g. command("go-trial-sub", null) */
	public String command(String command, String query) {
		return baseUrl() + "/webapp/" + command + (query == null ? "" : "?" + query);
	}

	public synchronized void addPoolNumber(String msisdn) {
		pool.put(msisdn, imsiOf(msisdn));
	}

	public synchronized void addTrialNumber(String msisdn) {
		trialPool.put(msisdn, imsiOf(msisdn));
	}

	public synchronized void addPromoCode(String code, String duration) {
		promoCodes.put(code, duration);
	}

	public synchronized void setPlanPrice(String appid, int cents) {
		planPrices.put(appid, cents);
	}

	/** the only way a card or mPay payment becomes paid */
	public synchronized void markPaid(String ecr) {
		Payment p = payments.get(ecr);
		if (p == null)
			throw new IllegalArgumentException("no payment " + ecr);
		p.paid = true;
	}

	public synchronized List<Payment> payments() {
		return new ArrayList<Payment>(payments.values());
	}

	/** an app-store purchase for the account, taken by the next store top-up */
	public synchronized void addStorePurchase(String account, int cents) {
		Integer old = storePurchases.get(account);
		storePurchases.put(account, (old == null ? 0 : old) + cents);
	}

	public synchronized void publishAppVersion(String version, boolean major) {
		publishedVersion = version;
		publishedVersionMajor = major;
	}

	/** sets an add-on number's state flag (S suspended, E expired, D ...) as billing would */
	public synchronized void setAddonFlag(String primary, String aon, String flag) {
		Addon a = findAddon(user(primary), aon);
		if (a == null)
			throw new IllegalArgumentException("no add-on " + aon);
		a.flag = flag;
		if ("D".equals(flag) || "E".equals(flag) || "S".equals(flag))
			a.haltdate = stamp(new Date());
	}

	/** ends the user's trial now: trial numbers flagged D */
	public synchronized void endTrial(String primary) {
		User u = user(primary);
		u.contractEnd = stamp(new Date());
		for (Addon a : u.trialAddons) {
			a.flag = "D";
			a.haltdate = u.contractEnd;
		}
	}

	/**
	 * While held, a trial number given up stays "deprovision in progress" (deprovision_status
	 * "P") until completeDeprovisions(); otherwise giving up completes at once.
	 */
	public synchronized void holdDeprovision(boolean hold) {
		holdDeprovision = hold;
	}

	public synchronized void completeDeprovisions() {
		for (User u : users.values())
			for (Addon a : u.trialAddons)
				if ("P".equals(a.deprovisionStatus)) {
					a.deprovisionStatus = "";
					if (!a.msisdn.equals(SLOT_PLACEHOLDER))
						trialPool.put(a.msisdn, a.imsi);
				}
	}

	public synchronized void addEasyNumber(String primary, String ecMsisdn) {
		EasyNumber e = new EasyNumber();
		e.msisdn = ecMsisdn;
		user(primary).easyNumber = e;
	}

	/** the back office accepts the uploaded ID and photo documents of the user's EC number */
	public synchronized void approveEcDocuments(String primary) {
		EasyNumber e = user(primary).easyNumber;
		if (e == null)
			throw new IllegalArgumentException("no easy number");
		e.idDocOk = true;
		e.photoDocOk = true;
	}

	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<String, byte[]>(uploads);
	}

	/** queues an incoming SMS for an add-on number; returns its message id */
	public synchronized String queueSms(String aon, String from, String text) {
		Message m = new Message();
		m.oa = from;
		m.da.add(aon);
		m.text = text;
		return queue(aon, m);
	}

	/** queues an incoming MMS with one attachment */
	public synchronized String queueMms(String aon, String from, String text, String filename, String type, byte[] contents) {
		Message m = new Message();
		m.mms = true;
		m.oa = from;
		m.da.add(aon);
		m.text = text == null ? "" : text;
		m.smil = "<smil><body><par><img src=\"" + filename + "\"/></par></body></smil>";
		m.attachments.add(new String[] {filename, type, Base64.getEncoder().encodeToString(contents)});
		return queue(aon, m);
	}

	/** the messaging sessions of the number end, as when it signs in on another device */
	public synchronized void endSessions(String aon) {
		for (List<String> numbers : sessions.values())
			numbers.remove(aon);
	}

	public synchronized int pendingMessages(String aon) {
		List<Message> q = inbox.get(aon);
		return q == null ? 0 : q.size();
	}

	public synchronized List<Message> sentMessages() {
		return new ArrayList<Message>(sent);
	}

	public synchronized List<String> statistics() {
		return new ArrayList<String>(statistics);
	}

	public synchronized List<String> clickedNotices() {
		return new ArrayList<String>(clickedNotices);
	}

	public synchronized List<PushDevice> pushDevices() {
		return new ArrayList<PushDevice>(pushDevices.values());
	}

	// ------------------------------------------------------------------ dispatch

	private void dispatch(HttpExchange exchange) throws IOException {
		Http h = new Http(exchange);
		try {
			String p = h.path;
			if (p.startsWith("/web/") || p.startsWith("/webapp/") || p.equals("/payment/card")
					|| p.equals("/payment/return") || p.startsWith("/upload/doc/")) {
				page(h);
				return;
			}
			if (p.startsWith("/smc/")) {
				h.send(200, "text/plain", smc(h));
				return;
			}
			String answer;
			synchronized (this) {
				answer = api(h);
			}
			if (answer == null)
				h.send(404, "text/html", "<html><body>Not found: " + p + "</body></html>");
			else
				h.send(200, "application/json", answer);
		} catch (Exception e) {
			e.printStackTrace();
			h.send(500, "text/plain", String.valueOf(e));
		}
	}

	private String api(Http h) throws JSONException {
		String p = h.path;
		switch (p) {
			// sign-up
			case "/auth/submitMsisdn.do": return submitMsisdn(h);
			case "/auth/verifyPin.do": return verifyPin(h);
			case "/aonServer/registerUserAon.do": return registerUser(h);
			case "/aonServer/validateDevice.do": return validateDevice(h);
			case "/aonServer/isSmcPostpaidCust.do": return isSmcPostpaid(h);
			case "/aonServer/updateNoticeDeviceInfo.do": return updateAonNoticeDeviceInfo(h);
			case "/aonServer/registerFcmToken.do": return registerFcmToken(h);
			// subscription
			case "/proxy/getServiceStatus.do": return serviceStatus(h);
			case "/proxy/getAvailAonList.do": return availableNumbers(h);
			case "/proxy/proxyProvision.do": return provisionSlot(h, "D");
			case "/proxy/provisionAonYear.do": return provisionSlot(h, "Y");
			case "/proxy/removeAonPool.do": return removeAonPool(h);
			case "/proxy/provisionAon.do": return provisionAon(h);
			case "/proxy/aonSettingUpdate.do": return updateSettings(h);
			case "/proxy/setAliasAuto.do": return setAliasAuto(h);
			case "/proxy/getActNumber.do": return accountNumber(h);
			case "/proxy/proxyDeprovision.do": return deprovision(h);
			case "/proxy/proxyReactivate.do": return reactivate(h, null);
			case "/proxy/proxyReactivateYear.do": return reactivate(h, "Y");
			case "/proxy/proxyReactivateDay.do": return reactivate(h, "D");
			case "/proxy/getFeeSummary.do": return feeSummary(h);
			case "/proxy/checkPromoProg.do": return checkPromoProgram(h);
			case "/proxy/validatePromoCode.do": return validatePromoCode(h);
			case "/proxy/changePlanAonD2Y.do": return changePlan(h, "D", "Y");
			case "/proxy/changePlanAonT2D.do": return changePlan(h, "T", "D");
			case "/proxy/changePlanAonT2Y.do": return changePlan(h, "T", "Y");
			// easy number
			case "/proxy/ecInfo.json": return ecInfo();
			case "/proxy/activateEasyNumber.do": return activateEasyNumber(h);
			case "/proxy/getEcServiceStatus.do": return easyNumberStatus(h);
			case "/proxy/setEasyNumberAlias.do": return easyNumberAlias(h);
			case "/proxy/setEasyNumberRoute.do": return easyNumberRoute(h);
			case "/upload/checkDoc.do": return checkDoc(h);
			case "/upload/uploadId.do": return upload(h, "idImage");
			case "/upload/uploadPhoto.do": return upload(h, "photoImage");
			// push
			case "/push/registerDevice.do": return registerPushDevice(h);
			case "/push/updateDeviceInfo.do": return updatePushDevice(h);
			case "/push/updateToken.do": return updatePushDevice(h);
			case "/push/noticeClicked.do": clickedNotices.add(h.get("msgId")); return ok().toString();
			// billing
			case "/payment/pciRegister.do": return pciRegister(h);
			case "/payment/verifyEcr.do":
			case "/payment/verifyMpayEcr.do": return verifyPayment(h);
			case "/payment/topupWallet.do": return topupWallet(h);
			case "/payment/topupStoreWallet.do": return topupStoreWallet(h);
			case "/payment/checkWalletBalance.do": return walletBalance(h);
			case "/MPayMobi/PayRequest.jsp": return mpayRequest(h);
			// messages
			case "/im/notifyLoginAon.do": return imLogin(h);
			case "/im/notifyLogoutAon.do": return imLogout(h);
			case "/im/sendEncodeSMSAon.do": return imSend(h, false);
			case "/im/sendEncodeMMSAon.do": return imSend(h, true);
			case "/im/receiveSMSAon.do": return imReceive(h, false);
			case "/im/receiveMMSAon.do": return imReceive(h, true);
			case "/im/acknowledgeSMSReceiptAon.do":
			case "/im/acknowledgeMMSReceiptAon.do": return imAck(h);
			// SIP auth gateway
			case "/aon/sip_pw.php": return sipPassword(h);
			case "/aon/sip_auth.php": return sipAuthorize(h);
			// statistics
			case "/stat/upload": statistics.add(h.bodyText()); return ok().toString();
			default: return null;
		}
	}

	// ------------------------------------------------------------------ helpers

	static JSONObject ok() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", "OK");
		o.put("code", "");
		return o;
	}

	static String fail(String code) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", "FAIL");
		o.put("code", code);
		return o.toString();
	}

	private static JSONObject inData(Http h) throws JSONException {
		String s = h.get("inData");
		return s.isEmpty() ? new JSONObject() : new JSONObject(s);
	}

	/** numbers are stored with the 852 prefix; the app sends some with it and some without */
	static String full(String msisdn) {
		if (msisdn == null)
			return "";
		msisdn = msisdn.trim();
		return msisdn.length() == 8 ? "852" + msisdn : msisdn;
	}

	private String newToken() {
		// No token ever expires here. The token is the hex of System.nanoTime followed by the
		// shared counter, so nanoTime 42 with counter 1004 gives "t2a1004". A PIN check or a
		// completed OTP replaces the user's previous token.
		return "t" + Long.toHexString(System.nanoTime()) + (counter++);
	}

	synchronized String nextId(String prefix) {
		return prefix + (counter++);
	}

	private static String imsiOf(String msisdn) {
		String digits = msisdn.replaceAll("\\D", "");
		// The IMSI is derived from the number, not looked up. Non-digits are dropped and at most
		// the last ten digits follow the fixed prefix, so 85261000001 gives 454005261000001.
		return "45400" + (digits.length() > 10 ? digits.substring(digits.length() - 10) : digits);
	}

	static String stamp(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(d);
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(d);
	}

	/** now plus a duration like "30D", "1M" or "1Y" */
	private static Date plus(String duration) {
		Calendar c = Calendar.getInstance();
		int n = Integer.parseInt(duration.substring(0, duration.length() - 1));
		char unit = duration.charAt(duration.length() - 1);
		c.add(unit == 'Y' ? Calendar.YEAR : unit == 'M' ? Calendar.MONTH : Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}

	private static Addon findAddon(User u, String msisdn) {
		for (Addon a : u.addons)
			if (a.msisdn.equals(msisdn))
				return a;
		for (Addon a : u.trialAddons)
			if (a.msisdn.equals(msisdn))
				return a;
		return null;
	}

	private static Addon findSlot(List<Addon> list, int id) {
		for (Addon a : list)
			if (a.id == id)
				return a;
		return null;
	}

	private static Addon findSlotByNumber(List<Addon> list, String msisdn) {
		for (Addon a : list)
			if (a.msisdn.equals(msisdn))
				return a;
		return null;
	}

	private static boolean isTrialType(String type) {
		return type != null && type.startsWith("TRIAL");
	}

	private static boolean isPostpaidType(String type) {
		return "POST".equals(type) || "PRE".equals(type) || "TRIALPOST".equals(type);
	}

	/** charges the wallet of a prepaid (OTT) user for one number; false when it is too low */
	private boolean charge(User u, String aon) {
		if (isPostpaidType(u.type))
			return true;
		if (u.balance < u.fee)
			return false;
		u.balance -= u.fee;
		u.charges.add(new String[] {aon, stamp(new Date()), String.valueOf(u.fee)});
		return true;
	}

	private void ensureAccount(User u) {
		if (u.actnumber == null) {
			u.uid = counter++;
			u.actnumber = "A" + u.uid;
		}
	}

	private String queue(String aon, Message m) {
		m.msgId = nextId("m");
		m.sentDate = System.currentTimeMillis();
		List<Message> q = inbox.get(aon);
		if (q == null) {
			q = new ArrayList<Message>();
			inbox.put(aon, q);
		}
		q.add(m);
		return m.msgId;
	}

	// ------------------------------------------------------------------ sign-up and device

	private String submitMsisdn(Http h) throws JSONException {
		String msisdn = full(h.get("msisdn"));
		if (!msisdn.matches("852\\d{8}"))
			return fail("INVALID_PARAM");
		User u = user(msisdn);
		// No SMS goes out. The four-digit PIN is System.nanoTime modulo 10000, zero-padded, so
		// 12345678 gives "5678" and 42 gives "0042". Only lastPin and the OTP page ever show it.
		u.pin = String.format("%04d", (int) (Math.abs(System.nanoTime()) % 10000));
		JSONObject o = ok();
		o.put("msisdn", msisdn.substring(3));
		return o.toString();
	}

	private String verifyPin(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null || u.pin == null || !u.pin.equals(h.get("pin")))
			return fail("USER_NOT_AUTH");
		u.pin = null;
		u.smcToken = newToken();
		JSONObject o = ok();
		o.put("token", u.smcToken);
		return o.toString();
	}

	private String registerUser(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null || u.smcToken == null || !u.smcToken.equals(h.get("token")))
			return fail("TOKEN_INVALID");
		u.imsi = h.get("imsi");
		u.deviceId = nextId("d");
		JSONObject o = ok();
		o.put("deviceId", u.deviceId);
		return o.toString();
	}

	private String validateDevice(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null)
			return fail("MSISDN_NOT_FOUND");
		if (u.smcToken == null || !u.smcToken.equals(h.get("token")) || u.deviceId == null
				|| !u.deviceId.equals(h.get("deviceId")))
			return fail("TOKEN_INVALID");
		return ok().toString();
	}

	private String isSmcPostpaid(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		JSONObject o = ok();
		o.put("existCust", u != null && u.smcCustomer);
		return o.toString();
	}

	private String updateAonNoticeDeviceInfo(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null)
			return fail("MSISDN_NOT_FOUND");
		for (String k : new String[] {"deviceId", "platform", "appVer", "osVersion"})
			u.notice.put(k, h.get(k));
		return ok().toString();
	}

	private String registerFcmToken(Http h) throws JSONException {
		for (User u : users.values())
			if (u.deviceId != null && u.deviceId.equals(h.get("deviceId"))) {
				u.fcmToken = h.get("pnToken");
				return ok().toString();
			}
		return fail("DEVICE_NOT_FOUND");
	}

	// ------------------------------------------------------------------ push registry

	private String registerPushDevice(Http h) throws JSONException {
		PushDevice d = null;
		for (PushDevice x : pushDevices.values())
			if (x.info.get("pnToken") != null && x.info.get("pnToken").equals(h.get("pnToken")))
				d = x;
		if (d == null) {
			d = new PushDevice(nextId("n"));
			pushDevices.put(d.deviceId, d);
		}
		for (String k : h.fields.keySet())
			if (!k.equals("key") && !k.equals("username"))
				d.info.put(k, h.get(k));
		JSONObject o = ok();
		o.put("deviceId", d.deviceId);
		return o.toString();
	}

	private String updatePushDevice(Http h) throws JSONException {
		PushDevice d = pushDevices.get(h.get("deviceId"));
		if (d == null)
			return fail("DEVICE_NOT_FOUND");
		for (String k : h.fields.keySet())
			if (!k.equals("key") && !k.equals("username") && !k.equals("deviceId"))
				d.info.put(k, h.get(k));
		return ok().toString();
	}

	// ------------------------------------------------------------------ subscription

	private String serviceStatus(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		String subType = h.get("subType");
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		r.put("serverTime", stamp(new Date()));
		r.put("actnumber", u == null || u.actnumber == null ? "null" : u.actnumber);
		o.put("result", r);
		if (subType.equals("trial")) {
			if (u == null || u.trialAddons.isEmpty()) {
				o.put("code", "PROXY_NO_TRIAL");
				return o.toString();
			}
			o.put("code", "PROXY_TRIAL_EXIST");
			r.put("contract_end", u.contractEnd);
			JSONArray a = new JSONArray();
			for (Addon x : u.trialAddons)
				a.put(x.toJson());
			r.put("addon", a);
			return o.toString();
		}
		// a trial whose numbers are all ended (flag D) no longer counts as a subscription here; the
		// trial list (subType=trial) still shows them
		List<Addon> current = new ArrayList<Addon>();
		if (u != null)
			for (Addon x : isTrialType(u.type) && !subType.equals("depro") ? u.trialAddons : u.addons)
				if (!(x.trial && "D".equals(x.flag)))
					current.add(x);
		// an easy (EC) number alone makes a (postpaid) subscriber
		boolean none = u == null || (u.easyNumber == null && (u.type.isEmpty() || current.isEmpty()));
		if (none) {
			o.put("code", "PROXY_NO_RECORD_FOUND");
			r.put("addon", new JSONArray());
			return o.toString();
		}
		r.put("type", u.type);
		r.put("fee", u.fee);
		r.put("billdate", current.isEmpty() ? "" : current.get(0).billdate);
		r.put("contract_end", isTrialType(u.type) ? u.contractEnd : "");
		r.put("fixlineSipEnable", u.fixlineSipEnable);
		JSONArray a = new JSONArray();
		for (Addon x : current)
			a.put(x.toJson());
		r.put("addon", a);
		if (u.easyNumber != null && !subType.equals("depro")) {
			JSONObject e = new JSONObject();
			e.put("msisdn", u.easyNumber.msisdn);
			e.put("alias", u.easyNumber.alias);
			e.put("cn_route", u.easyNumber.cnRoute);
			e.put("easyNumberReady", u.easyNumber.ready);
			r.put("easyNumber", e);
		}
		return o.toString();
	}

	private String availableNumbers(Http h) throws JSONException {
		Map<String, String> from = "trial".equals(h.get("subType")) ? trialPool : pool;
		if (from.isEmpty())
			return fail("PROXY_POOL_EXHAUSTED");
		JSONObject o = ok();
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : from.entrySet()) {
			JSONObject n = new JSONObject();
			n.put("msisdn", e.getKey());
			n.put("imsi", e.getValue());
			a.put(n);
		}
		o.put("result", a);
		return o.toString();
	}

	/**
	 * proxyProvision (30-day plan, or the trial when type is TRIAL...) and provisionAonYear: makes
	 * the subscription of the given type and, for an "addon" entry, a numbered slot. A slot for the
	 * placeholder number is filled later by removeAonPool and provisionAon.
	 */
	private String provisionSlot(Http h, String plan) throws JSONException {
		JSONObject in = inData(h);
		User u = users.get(full(in.optString("msisdn")));
		if (u == null || u.smcToken == null)
			return fail("PROXY_RECORD_UNMATCH");
		String type = in.optString("type", "");
		boolean trial = isTrialType(type);
		if (trial && !u.trialAddons.isEmpty())
			return fail("PROXY_TRIAL_EXIST");
		if (type.equals("POST") && !u.smcCustomer)
			return fail("PROXY_NOT_POSTPAID");
		ensureAccount(u);
		JSONArray addons = in.optJSONArray("addon");
		String previousType = u.type;
		if (!type.isEmpty())
			u.type = type;
		if (addons != null) {
			for (int i = 0; i < addons.length(); i++) {
				JSONObject x = addons.getJSONObject(i);
				List<Addon> list = trial ? u.trialAddons : u.addons;
				int id = x.optInt("id", list.size() + 1);
				if (findSlot(list, id) != null) {
					u.type = previousType;
					return fail("PROXY_SLOT_IN_USE");
				}
				String msisdn = full(x.optString("msisdn"));
				// a real number (not the placeholder) must be free, reserved by the user or the
				// user's own former trial number
				Addon formerTrial = trial ? null : findSlotByNumber(u.trialAddons, msisdn);
				boolean free = msisdn.equals(SLOT_PLACEHOLDER) || formerTrial != null
						|| pool.containsKey(msisdn) || trialPool.containsKey(msisdn)
						|| u.msisdn.equals(reserved.get(msisdn));
				if (!free) {
					u.type = previousType;
					return fail("PROXY_AON_NOT_AVAILABLE");
				}
				if (!trial && !charge(u, msisdn)) {
					u.type = previousType;
					return fail("INSUFFICIENT_BALANCE");
				}
				pool.remove(msisdn);
				trialPool.remove(msisdn);
				reserved.remove(msisdn);
				if (formerTrial != null) {
					u.trialAddons.remove(formerTrial);
					u.contractEnd = "";
				}
				Addon a = new Addon();
				a.id = id;
				a.msisdn = msisdn;
				a.imsi = x.optString("imsi", "");
				if (a.imsi.isEmpty() && !msisdn.equals(SLOT_PLACEHOLDER))
					a.imsi = imsiOf(msisdn);
				a.trial = trial;
				a.plan = trial ? "T" : plan;
				a.regdate = stamp(new Date());
				if (trial) {
					String code = in.optString("promote_code", "");
					String duration = promoCodes.containsKey(code) && u.msisdn.equals(usedPromoCodes.get(code))
							? promoCodes.get(code) : defaultTrialDuration;
					u.contractEnd = stamp(plus(duration));
				} else {
					a.billdate = day(plus(plan.equals("Y") ? "1Y" : "30D"));
				}
				list.add(a);
			}
		}
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		r.put("actnumber", u.actnumber);
		o.put("result", r);
		return o.toString();
	}

	private String removeAonPool(Http h) throws JSONException {
		String primary = full(h.get("primaryMsisdn"));
		String aon = full(h.get("secondaryMsisdn"));
		if (!users.containsKey(primary))
			return fail("PROXY_RECORD_UNMATCH");
		String imsi = pool.remove(aon);
		if (imsi == null)
			imsi = trialPool.remove(aon);
		if (imsi == null && !primary.equals(reserved.get(aon)))
			return fail("PROXY_AON_NOT_AVAILABLE");
		reserved.put(aon, primary);
		return ok().toString();
	}

	/** fills the slot (by id) with the reserved number */
	private String provisionAon(Http h) throws JSONException {
		JSONObject in = inData(h);
		User u = users.get(full(in.optString("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		JSONArray addons = in.optJSONArray("addon");
		if (addons == null || addons.length() == 0)
			return fail("INVALID_PARAM");
		for (int i = 0; i < addons.length(); i++) {
			JSONObject x = addons.getJSONObject(i);
			String aon = full(x.optString("msisdn"));
			if (!u.msisdn.equals(reserved.get(aon)))
				return fail("PROXY_AON_NOT_AVAILABLE");
			List<Addon> list = isTrialType(u.type) ? u.trialAddons : u.addons;
			Addon slot = findSlot(list, x.optInt("id", -1));
			if (slot == null || !slot.msisdn.equals(SLOT_PLACEHOLDER))
				return fail("PROXY_SLOT_NOT_FOUND");
			slot.msisdn = aon;
			slot.imsi = x.optString("imsi", "").isEmpty() || x.optString("imsi").equals("null")
					? imsiOf(aon) : x.optString("imsi");
			slot.aonReady = true;
			reserved.remove(aon);
			for (String[] c : u.charges)
				if (c[0].equals(SLOT_PLACEHOLDER))
					c[0] = aon;
		}
		return ok().toString();
	}

	private String updateSettings(Http h) throws JSONException {
		JSONObject in = inData(h);
		User u = users.get(full(in.optString("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		JSONArray addons = in.optJSONArray("addon");
		for (int i = 0; addons != null && i < addons.length(); i++) {
			JSONObject x = addons.getJSONObject(i);
			String msisdn = full(x.optString("msisdn"));
			// the alias arrives URL-encoded inside the JSON; the form decoding already undid it once
			String alias = x.has("alias") ? x.optString("alias") : null;
			if ("101".equals(x.optString("id")) && u.easyNumber != null && u.easyNumber.msisdn.equals(msisdn)) {
				if (alias != null)
					u.easyNumber.alias = alias;
				if (x.has("callroutetoVM"))
					u.easyNumber.cnRoute = x.optString("callroutetoVM");
				continue;
			}
			Addon a = findAddon(u, msisdn);
			if (a == null)
				return fail("PROXY_AON_NOT_FOUND");
			if (alias != null)
				a.alias = alias;
			if (x.has("cli"))
				a.cli = x.optString("cli");
			if (x.has("callroutetoVM"))
				a.callroutetoVM = x.optString("callroutetoVM");
		}
		return ok().toString();
	}

	private String setAliasAuto(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		Addon a = u == null ? null : findAddon(u, full(h.get("aonMsisdn")));
		if (a == null)
			return fail("PROXY_AON_NOT_FOUND");
		if (a.alias.trim().isEmpty())
			a.alias = ("zh".equals(h.get("lang")) ? "號碼 " : "Number ") + a.id;
		return ok().toString();
	}

	private String accountNumber(Http h) throws JSONException {
		User u = users.get(full(inData(h).optString("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		ensureAccount(u);
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		r.put("actnumber", u.actnumber);
		r.put("uid", u.uid);
		o.put("result", r);
		return o.toString();
	}

	private String deprovision(Http h) throws JSONException {
		JSONObject in = inData(h);
		User u = users.get(full(in.optString("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		JSONArray addons = in.optJSONArray("addon");
		List<String> done = new ArrayList<String>();
		for (int i = 0; addons != null && i < addons.length(); i++) {
			String msisdn = full(addons.getJSONObject(i).optString("msisdn"));
			Addon a = findAddon(u, msisdn);
			if (a == null)
				return fail("PROXY_AON_NOT_FOUND");
			if (a.trial) {
				a.flag = "D";
				a.deprovisionStatus = holdDeprovision ? "P" : "";
				a.haltdate = stamp(new Date());
				if (!holdDeprovision && !a.msisdn.equals(SLOT_PLACEHOLDER))
					trialPool.put(a.msisdn, a.imsi);
			} else {
				u.addons.remove(a);
				if (!a.msisdn.equals(SLOT_PLACEHOLDER))
					pool.put(a.msisdn, a.imsi);
			}
			done.add(msisdn);
		}
		if (u.addons.isEmpty() && !isTrialType(u.type) && u.easyNumber == null)
			u.type = "";
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		r.put("addon", new JSONArray(done));
		o.put("result", r);
		return o.toString();
	}

	/** extends expired or suspended numbers by one bill, charging the wallet of a prepaid user */
	private String reactivate(Http h, String plan) throws JSONException {
		JSONObject in = inData(h);
		User u = users.get(full(in.optString("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		JSONArray addons = in.optJSONArray("addon");
		for (int i = 0; addons != null && i < addons.length(); i++) {
			Addon a = findAddon(u, full(addons.getJSONObject(i).optString("msisdn")));
			if (a == null)
				return fail("PROXY_AON_NOT_FOUND");
			if (!charge(u, a.msisdn))
				return fail("INSUFFICIENT_BALANCE");
			if (plan != null)
				a.plan = plan;
			a.flag = "A";
			a.haltdate = "";
			a.billdate = day(plus(a.plan.equals("Y") ? "1Y" : "30D"));
		}
		return ok().toString();
	}

	private String feeSummary(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		String aon = full(h.get("aon"));
		JSONArray a = new JSONArray();
		for (String[] c : u.charges)
			if (c[0].equals(aon)) {
				JSONObject x = new JSONObject();
				x.put("datetime", c[1]);
				x.put("amount", Integer.parseInt(c[2]));
				a.put(x);
			}
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		r.put("paymenthistory", a);
		o.put("result", r);
		return o.toString();
	}

	private String checkPromoProgram(Http h) throws JSONException {
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		// The request is not read at all. Every caller gets 0 while there are more codes than
		// codes used, and 1 otherwise, whoever used them.
		r.put("code", promoCodes.size() > usedPromoCodes.size() ? 0 : 1);
		o.put("result", r);
		return o.toString();
	}

	private String validatePromoCode(Http h) throws JSONException {
		JSONObject in = inData(h);
		String msisdn = full(in.optString("msisdn"));
		String code = in.optString("promote_code", "");
		User u = users.get(msisdn);
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		if (u != null && !u.trialAddons.isEmpty()) {
			r.put("code", "84"); // a trial was already taken
		} else if (!promoCodes.containsKey(code)) {
			r.put("code", "1");
		} else if (usedPromoCodes.containsKey(code) && !msisdn.equals(usedPromoCodes.get(code))) {
			r.put("code", "2");
		} else {
			usedPromoCodes.put(code, msisdn);
			r.put("code", "0");
			r.put("duration", promoCodes.get(code));
		}
		o.put("result", r);
		return o.toString();
	}

	/** trial to 30-day or year plan (paid from the wallet), or 30-day to year */
	private String changePlan(Http h, String from, String to) throws JSONException {
		JSONObject in = inData(h);
		User u = users.get(full(in.optString("msisdn")));
		if (u == null)
			return fail("PROXY_RECORD_UNMATCH");
		JSONArray addons = in.optJSONArray("addon");
		if (addons == null || addons.length() == 0)
			return fail("INVALID_PARAM");
		String newType = in.optString("type", "");
		for (int i = 0; i < addons.length(); i++) {
			String msisdn = full(addons.getJSONObject(i).optString("msisdn"));
			Addon a = findAddon(u, msisdn);
			if (a == null || !a.plan.equals(from))
				return fail("PROXY_AON_NOT_FOUND");
			String oldType = u.type;
			if (from.equals("T"))
				u.type = newType.isEmpty() ? (u.type.equals("TRIALPOST") ? "POST" : "OTTI") : newType;
			if (!charge(u, msisdn)) {
				u.type = oldType;
				return fail("INSUFFICIENT_BALANCE");
			}
			if (a.trial) {
				u.trialAddons.remove(a);
				a.trial = false;
				a.id = 1;
				while (findSlot(u.addons, a.id) != null)
					a.id++;
				u.addons.add(a);
				u.contractEnd = "";
			}
			a.plan = to;
			a.flag = "A";
			a.haltdate = "";
			a.billdate = day(plus(to.equals("Y") ? "1Y" : "30D"));
		}
		return ok().toString();
	}

	// ------------------------------------------------------------------ easy number

	private String ecInfo() throws JSONException {
		JSONObject o = new JSONObject();
		// Apart from limitEcReceiver, which only a test can change, this answer is the same every
		// time. The upload limit is always 2.0, shown as "2MB" in both languages.
		o.put("limitEcReceiver", limitEcReceiver);
		JSONObject remarks = new JSONObject();
		remarks.put("en", "Messages from this number go to local numbers only.");
		remarks.put("zh", "此號碼只可發送訊息至本地號碼。");
		o.put("smsRemarks", remarks);
		o.put("smsPrompt", remarks);
		JSONObject upload = new JSONObject();
		upload.put("max", 2.0);
		JSONObject display = new JSONObject();
		display.put("en", "2MB");
		display.put("zh", "2MB");
		upload.put("display", display);
		o.put("upload", upload);
		return o.toString();
	}

	private EasyNumber easyNumber(String primary, String ec) {
		User u = users.get(full(primary));
		if (u == null || u.easyNumber == null || !u.easyNumber.msisdn.equals(full(ec)))
			return null;
		return u.easyNumber;
	}

	private String activateEasyNumber(Http h) throws JSONException {
		EasyNumber e = easyNumber(h.get("primaryMsisdn"), h.get("easyNumber"));
		if (e == null)
			return fail("PROXY_AON_NOT_FOUND");
		if (!e.idDocOk || !e.photoDocOk)
			return fail("EC_DOC_NOT_READY");
		e.enabled = true;
		return ok().toString();
	}

	private String easyNumberStatus(Http h) throws JSONException {
		EasyNumber e = easyNumber(h.get("primaryMsisdn"), h.get("easyNumber"));
		if (e == null)
			return fail("PROXY_AON_NOT_FOUND");
		JSONObject o = ok();
		o.put("enable", e.enabled ? "Y" : "N");
		return o.toString();
	}

	private String easyNumberAlias(Http h) throws JSONException {
		EasyNumber e = easyNumber(h.get("msisdn"), h.get("cn_msisdn"));
		if (e == null)
			return fail("PROXY_AON_NOT_FOUND");
		e.alias = h.get("cn_alias");
		return ok().toString();
	}

	private String easyNumberRoute(Http h) throws JSONException {
		EasyNumber e = easyNumber(h.get("primaryMsisdn"), h.get("cnMsisdn"));
		if (e == null)
			return fail("PROXY_AON_NOT_FOUND");
		e.cnRoute = h.get("cnRoute");
		return ok().toString();
	}

	private String checkDoc(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null || u.easyNumber == null)
			return fail("PROXY_AON_NOT_FOUND");
		JSONObject o = ok();
		JSONObject r = new JSONObject();
		r.put("hkidStatus", u.easyNumber.idDocOk);
		r.put("photoStatus", u.easyNumber.photoDocOk);
		o.put("result", r);
		return o.toString();
	}

	/** stores an uploaded (AES-encrypted) document for review; answers where it is kept */
	private String upload(Http h, String field) throws JSONException {
		byte[] file = h.files.get(field);
		if (file == null || file.length == 0)
			return fail("INVALID_PARAM");
		// The file is kept byte for byte, with no decryption and no check, and uploading it
		// approves nothing: idDocOk and photoDocOk change only through approveEcDocuments. The
		// name comes from the shared counter, for example "idImage-1007.bin".
		String name = nextId(field + "-") + ".bin";
		uploads.put(name, file);
		JSONObject o = ok();
		o.put("result", baseUrl() + "/upload/doc/" + name);
		return o.toString();
	}

	// ------------------------------------------------------------------ billing

	private int price(String appid) {
		Integer p = planPrices.get(appid);
		return p == null ? defaultFee : p;
	}

	private String pciRegister(Http h) throws JSONException {
		String account = h.get("uid");
		if (account.isEmpty())
			return fail("INVALID_PARAM");
		// No card gateway is contacted. The ecr and vnum are plain counter ids, such as "E1005"
		// and "V1006", and the amount is the price stored for the appid, never a figure taken from
		// the request.
		Payment p = new Payment(nextId("E"), nextId("V"), account, h.get("appid"), price(h.get("appid")));
		p.returnUrl = h.get("return_url");
		payments.put(p.ecr, p);
		JSONObject o = ok();
		o.put("ecr", p.ecr);
		o.put("vnum", p.vnum);
		return o.toString();
	}

	private String verifyPayment(Http h) throws JSONException {
		Payment p = payments.get(h.get("ecr"));
		if (p == null)
			return fail("ECR_NOT_FOUND");
		if (!p.paid) {
			// a declined card ends the payment unpaid; otherwise it waits to be paid
			JSONObject o = new JSONObject();
			o.put("status", "FAIL");
			o.put("code", p.declined ? "VBV_ERR_COMPLETE" : "WAITING");
			o.put("vbvCode", p.declined ? "05" : "");
			return o.toString();
		}
		JSONObject o = ok();
		o.put("vbvCode", p.vnum);
		return o.toString();
	}

	/**
	 * The mPay pay request (MpayService): accepts the order of a registered payment (ordernum =
	 * ecr) and answers what the wallet app needs to start paying; the payment stays unpaid.
	 */
	private String mpayRequest(Http h) throws JSONException {
		JSONObject o = new JSONObject();
		Payment p = payments.get(h.get("ordernum"));
		if (p == null || p.paid) {
			o.put("rspcode", p == null ? "ORDER_NOT_FOUND" : "ORDER_PAID");
			return o.toString();
		}
		o.put("rspcode", "100");
		o.put("ordernum", p.ecr);
		String method = h.get("paymethod");
		if (method.equals("42")) {
			// These fields have the shape of a WeChat Pay app request but are made up: prepayid is
			// built from the ecr, and sign is the hex String.hashCode of ecr followed by amt.
			// WeChat Pay expects a signature made with the merchant's key.
			o.put("appid", "wx-standin");
			o.put("partnerid", h.get("merchantid"));
			o.put("prepayid", "prepay-" + p.ecr);
			o.put("noncestr", nextId("n"));
			o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.put("package", "Sign=WXPay");
			o.put("sign", Integer.toHexString((p.ecr + h.get("amt")).hashCode()));
		} else {
			// The order string carries no signature and echoes amt and currency exactly as the
			// request sent them, not the payment's stored amount.
			o.put("orderinfo", "out_trade_no=" + p.ecr + "&total_fee=" + h.get("amt") + "&currency="
					+ h.get("currency") + "&subject=" + p.appid);
		}
		return o.toString();
	}

	private User byAccount(String account) {
		for (User u : users.values())
			if (account != null && account.equals(u.actnumber))
				return u;
		return null;
	}

	private String topupWallet(Http h) throws JSONException {
		Payment p = payments.get(h.get("ecr"));
		if (p == null)
			return fail("ECR_NOT_FOUND");
		if (!p.paid)
			return fail("ECR_NOT_PAID");
		if (p.credited)
			return fail("ECR_USED");
		User u = byAccount(h.get("actnumber").isEmpty() ? p.account : h.get("actnumber"));
		if (u == null)
			u = byAccount(p.account);
		if (u == null)
			return fail("ACCOUNT_NOT_FOUND");
		p.credited = true;
		u.balance += p.amount;
		JSONObject o = ok();
		o.put("balance", u.balance);
		return o.toString();
	}

	private String topupStoreWallet(Http h) throws JSONException {
		String account = h.get("uid");
		Integer cents = storePurchases.remove(account);
		if (cents == null)
			return fail("NO_PURCHASE");
		User u = byAccount(account);
		if (u == null)
			return fail("ACCOUNT_NOT_FOUND");
		u.balance += cents;
		JSONObject o = ok();
		o.put("balance", u.balance);
		return o.toString();
	}

	private String walletBalance(Http h) throws JSONException {
		User u = byAccount(h.get("actnumber"));
		if (u == null) {
			// some callers send the primary number in place of the account number
			u = users.get(full(h.get("actnumber")));
		}
		if (u == null)
			return fail("ACCOUNT_NOT_FOUND");
		JSONObject o = ok();
		o.put("balance", u.balance);
		o.put("fee", u.fee);
		return o.toString();
	}

	// ------------------------------------------------------------------ messages

	/** the add-on number of a valid primary number and token, or null */
	String imUser(String primary, String aon, String token) {
		User u = users.get(full(primary));
		if (u == null || u.smcToken == null || !u.smcToken.equals(token))
			return null;
		Addon a = findAddon(u, full(aon));
		if (a == null && (u.easyNumber == null || !u.easyNumber.msisdn.equals(full(aon))))
			return null;
		return full(aon);
	}

	private String imLogin(Http h) throws JSONException {
		String aon = imUser(h.get("primaryMsisdn"), h.get("secondaryMsisdn"), h.get("smcToken"));
		if (aon == null)
			return fail("NOT_AUTH");
		// a login that names a session of this device adds the number to it; otherwise a new one
		String session = h.get("sessionId");
		List<String> numbers = sessions.get(session);
		if (numbers == null) {
			session = nextId("s");
			numbers = new ArrayList<String>();
			sessions.put(session, numbers);
		}
		if (!numbers.contains(aon))
			numbers.add(aon);
		JSONObject o = ok();
		o.put("sessionId", session);
		return o.toString();
	}

	private String session(Http h) {
		String aon = imUser(h.get("primaryMsisdn"), h.get("secondaryMsisdn"), h.get("smcToken"));
		if (aon == null)
			return null;
		List<String> numbers = sessions.get(h.get("sessionId"));
		return numbers != null && numbers.contains(aon) ? aon : "";
	}

	private String imLogout(Http h) throws JSONException {
		String aon = session(h);
		if (aon == null)
			return fail("NOT_AUTH");
		List<String> numbers = sessions.get(h.get("sessionId"));
		if (numbers != null) {
			numbers.remove(aon);
			if (numbers.isEmpty())
				sessions.remove(h.get("sessionId"));
		}
		return ok().toString();
	}

	private String imSend(Http h, boolean mms) throws JSONException {
		String aon = session(h);
		if (aon == null)
			return fail("NOT_AUTH");
		if (aon.isEmpty())
			return fail("INVALID_SESSION");
		Message m = new Message();
		m.mms = mms;
		m.msgId = nextId("m");
		m.sentDate = System.currentTimeMillis();
		m.oa = h.get("oa");
		for (String d : h.all("da"))
			for (String one : d.split(","))
				if (!one.trim().isEmpty())
					m.da.add(one.trim());
		String encoded = h.get("encodeText");
		if (!encoded.isEmpty())
			m.text = new String(Base64.getDecoder().decode(encoded), java.nio.charset.StandardCharsets.UTF_8);
		else
			m.text = h.get("text");
		String smil = h.get("encodeSmil");
		m.smil = smil.isEmpty() ? h.get("smil")
				: new String(Base64.getDecoder().decode(smil), java.nio.charset.StandardCharsets.UTF_8);
		for (String key : h.files.keySet())
			m.attachments.add(new String[] {h.fileNames.get(key), h.fileTypes.get(key),
					Base64.getEncoder().encodeToString(h.files.get(key))});
		if (m.da.isEmpty())
			return fail("INVALID_PARAM");
		// each message sent uses one of the sender's quota
		User sender = users.get(full(h.get("primaryMsisdn")));
		if (sender.messageQuota == 0)
			return fail("NOT_ENOUGH_QUOTA");
		if (sender.messageQuota > 0)
			sender.messageQuota--;
		sent.add(m);
		// a message to another number this server serves arrives in that number's queue
		for (String d : m.da) {
			String to = full(d);
			// Only a number that some user holds as a regular or trial add-on gets a queued copy.
			// Easy numbers and outside numbers get none, although every recipient stays listed in
			// the message kept in sent.
			for (User u : users.values())
				if (findAddon(u, to) != null) {
					Message copy = new Message();
					copy.mms = m.mms;
					copy.oa = m.oa;
					copy.da.add(to);
					copy.text = m.text;
					copy.smil = m.smil;
					copy.attachments.addAll(m.attachments);
					queue(to, copy);
				}
		}
		JSONObject o = ok();
		o.put("msgId", m.msgId);
		return o.toString();
	}

	private String imReceive(Http h, boolean mms) throws JSONException {
		String aon = session(h);
		if (aon == null)
			return fail("NOT_AUTH");
		if (aon.isEmpty())
			return fail("INVALID_SESSION");
		List<Message> q = inbox.get(aon);
		Message m = null;
		for (int i = 0; q != null && i < q.size() && m == null; i++)
			if (q.get(i).mms == mms)
				m = q.get(i);
		if (m == null)
			return fail("NO_MESSAGE");
		JSONObject o = ok();
		o.put("msgId", m.msgId);
		o.put("sentDate", String.valueOf(m.sentDate));
		JSONObject msg = new JSONObject();
		msg.put("oa", m.oa);
		msg.put("da", new JSONArray(m.da));
		msg.put("senderName", m.senderName);
		msg.put("text", m.text);
		if (mms) {
			msg.put("code", m.smil);
			JSONArray a = new JSONArray();
			for (String[] att : m.attachments) {
				JSONObject x = new JSONObject();
				x.put("filename", att[0]);
				x.put("type", att[1]);
				x.put("contents", att[2]);
				a.put(x);
			}
			msg.put("attachments", a);
		}
		o.put("message", msg);
		return o.toString();
	}

	private String imAck(Http h) throws JSONException {
		String aon = session(h);
		if (aon == null)
			return fail("NOT_AUTH");
		if (aon.isEmpty())
			return fail("INVALID_SESSION");
		List<Message> q = inbox.get(aon);
		for (int i = 0; q != null && i < q.size(); i++)
			if (q.get(i).msgId.equals(h.get("msgId"))) {
				q.remove(i);
				return ok().toString();
			}
		return fail("MSG_NOT_FOUND");
	}

	// ------------------------------------------------------------------ SIP auth gateway

	/**
	 * aon/sip_pw.php: issues the SIP password of a subscriber (msisdn, token = its sign-up token),
	 * with the timestamp it was issued at. Answers as SubscriberParser reads it: "result"
	 * "success" with msisdn, sip_pw, newuser and sip_timestamp, or "fail" with one of Common's
	 * codes ("502" unknown user, "503" not authorised).
	 */
	private String sipPassword(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null)
			return sipFail("502");
		if (u.smcToken == null || !u.smcToken.equals(h.get("token")))
			return sipFail("503");
		boolean newUser = u.sipPassword == null;
		// a client that sends the timestamp it holds keeps its password; otherwise a new one
		if (newUser || !h.get("sip_timestamp").equals(u.sipTimestamp)) {
			// The password is the hex of a random double's bits. The timestamp is the current time
			// stamp followed by the shared counter, so two passwords issued in the same second
			// still get different timestamps.
			u.sipPassword = Long.toHexString(Double.doubleToLongBits(Math.random()));
			u.sipTimestamp = stamp(new Date()) + (counter++);
		}
		JSONObject o = new JSONObject();
		o.put("result", "success");
		o.put("msisdn", u.msisdn);
		o.put("sip_pw", u.sipPassword);
		o.put("newuser", newUser ? "Y" : "N");
		o.put("sip_timestamp", u.sipTimestamp);
		return o.toString();
	}

	/** aon/sip_auth.php: a call may go out only for a number that holds a SIP password */
	private String sipAuthorize(Http h) throws JSONException {
		User u = users.get(full(h.get("msisdn")));
		if (u == null)
			return sipFail("502");
		// Nothing in the request but msisdn is read: every number that has ever been issued a
		// password passes.
		if (u.sipPassword == null)
			return sipFail("503");
		JSONObject o = new JSONObject();
		o.put("result", "success");
		o.put("msisdn", u.msisdn);
		return o.toString();
	}

	private static String sipFail(String code) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("result", "fail");
		o.put("code", code);
		return o.toString();
	}

	// ------------------------------------------------------------------ app version (smc)

	private String smc(Http h) {
		synchronized (this) {
			switch (h.path) {
				case "/smc/appVersion":
					return publishedVersion == null ? "<html><body>No version published</body></html>"
							: publishedVersion + ";";
				case "/smc/appVersionPriority":
					return publishedVersionMajor ? "major" : "minor";
				case "/smc/appManagement":
				case "/smc/appRegister":
					// The registration is only recorded as the path plus its raw query, and the
					// answer is always "OK". Any other /smc/ path gets an empty answer with status
					// 200.
					appRegistrations.add(h.path + "?" + h.exchange.getRequestURI().getRawQuery());
					return "OK";
				default:
					return "";
			}
		}
	}

	// ------------------------------------------------------------------ pages

	private void page(Http h) throws IOException {
		String p = h.path;
		StringBuilder b = new StringBuilder("<html><head><title>").append(p).append("</title></head><body>");
		b.append("<p>Stand-in page ").append(p).append("</p>");
		if (p.equals("/webapp/otp")) {
			b.append("<form action=\"/webapp/otp-send\">Number: <input name=\"pn\"/>")
					.append("<input type=\"hidden\" name=\"areaCode\" value=\"852\"/><input type=\"submit\"/></form>");
		} else if (p.equals("/webapp/otp-send")) {
			String pn = h.get("pn");
			String pin;
			synchronized (this) {
				User u = user(h.get("areaCode") + pn);
				u.pin = String.format("%04d", (int) (Math.abs(System.nanoTime()) % 10000));
				pin = u.pin;
			}
			b.append("<form action=\"/webapp/otp-verify\"><input type=\"hidden\" name=\"pn\" value=\"").append(pn)
					.append("\"/><input type=\"hidden\" name=\"areaCode\" value=\"").append(h.get("areaCode"))
					.append("\"/>One-time password sent by SMS: <input name=\"pin\"/><input type=\"submit\"/></form>");
			if (pin == null)
				b.append("<p>No PIN</p>");
		} else if (p.equals("/webapp/otp-verify")) {
			String target = null;
			synchronized (this) {
				User u = users.get(h.get("areaCode") + h.get("pn"));
				if (u != null && u.pin != null && u.pin.equals(h.get("pin"))) {
					u.pin = null;
					target = completeOtp(h.get("areaCode"), h.get("pn"));
				}
			}
			if (target != null) {
				h.exchange.getResponseHeaders().set("Location", target);
				h.send(302, "text/html", "<html><body><a href=\"" + target + "\">continue</a></body></html>");
				return;
			}
			b.append("<p>Wrong one-time password</p>");
		} else if (p.equals("/webapp/nonsub") || p.equals("/webapp/addnum")) {
			b.append("<a href=\"/webapp/go-trial-sub\">Trial</a> <a href=\"/webapp/go-pay-sub\">Subscribe</a> ")
					.append("<a href=\"/webapp/ott-payment?planCode=1&paymentMethod=visa\">Pay</a> ")
					.append("<a href=\"/webapp/app-back\">Back</a>");
		} else if (p.equals("/payment/card")) {
			Payment pay;
			synchronized (this) {
				pay = payments.get(h.get("ecr"));
				// a card submitted on the form is declined (the stand-in takes no cards; a payment is
				// paid only by a test's markPaid) and the page returns to the app's return URL
				if (pay != null && !h.get("card").isEmpty() && !pay.returnUrl.isEmpty()) {
					pay.declined = !pay.paid;
					String target = pay.returnUrl + "?ecr=" + pay.ecr;
					h.exchange.getResponseHeaders().set("Location", target);
					h.send(302, "text/html", "<html><body><a href=\"" + target + "\">continue</a></body></html>");
					return;
				}
			}
			b.append(pay == null ? "<p>Unknown payment</p>" : "<p>Payment " + pay.ecr + ": "
					+ (pay.paid ? "paid" : "unpaid") + ". The stand-in takes no cards.</p>"
					+ "<form action=\"/payment/card\"><input type=\"hidden\" name=\"ecr\" value=\"" + pay.ecr
					+ "\"/>Card: <input name=\"card\"/><input type=\"submit\"/></form>");
		} else if (p.startsWith("/upload/doc/")) {
			byte[] doc;
			synchronized (this) {
				doc = uploads.get(p.substring("/upload/doc/".length()));
			}
			b.append(doc == null ? "<p>No such document</p>" : "<p>" + doc.length + " bytes stored</p>");
		}
		b.append("</body></html>");
		h.send(200, "text/html", b.toString());
	}
}
