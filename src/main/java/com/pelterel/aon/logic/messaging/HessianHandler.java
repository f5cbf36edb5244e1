/*
 * Sends and receives SMS and MMS for a secondary number by posting form fields to server endpoints
 * and reading JSON replies. One shared instance, built from an application context, holds a
 * DownloadManager set up with a user agent and timeouts, plus a Hessian proxy and an instance id
 * taken from the clock. Each operation builds an ordered list of name/value pairs and posts it,
 * either as a two-column array or, for MMS, as multipart data with media. A status of "OK" in any
 * letter case means success; any other status, and any exception, becomes an AonException. Sending
 * first waits for the chat receiver to start, then records sent or failed on the chat message and
 * in the chat store.
 */
package com.pelterel.aon.logic.messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.caucho.hessian.client.HessianProxyFactory;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatHandler;
import com.pelterel.aon.logic.chat.AonChatReceiver;
import com.pelterel.aon.logic.common.AonException;
import com.priretec.aon.messaging.entity.MMSMessageWithMediaAttachments;
import com.priretec.aon.messaging.entity.Media;
import com.priretec.aon.messaging.entity.ReceiveMMSResp;
import com.priretec.aon.messaging.entity.ReceiveSMSResp;
import com.priretec.aon.messaging.entity.SMSMessageSentDateImpl;
import com.priretec.aon.messaging.remoting.IRemoteByodService;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.DownloadManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HessianHandler {

	private static final String TAG = "Hessian";
	/**
	 * Only buildRemoteService uses this endpoint; every messaging call below posts to an AonApi
	 * URL through mDownloadManager instead.
	 */
	private static final String SERVICE_URL = AonApi.HESSIAN_SERVICE;
	/**
	 * Read timeout for the Hessian proxy: 120 * 1000 = 120000 ms, two minutes. It is separate from
	 * the 40000 ms timeout set on the download manager.
	 */
	private static final long TIMEOUT_MS = 120 * 1000;

	private static final String DEVICE_TYPE = "ANDROID";

	/**
	 * Created lazily by getInstance. destroyInstance clears it, so the next getInstance builds a
	 * new object with a fresh download manager, proxy and instance id.
	 */
	private static HessianHandler sInstance = null;

	private String mInstanceId = null;
	private IRemoteByodService mRemoteService = null;
	private Context mContext = null;

	/**
	 * Set by initDownloadManager, which the constructor runs before any request can be made.
	 * Calling initDownloadManager again replaces it.
	 */
	DownloadManager mDownloadManager;

	/**
	 * The context is used only when an instance is created, on the first call or after
	 * destroyInstance. Later calls return the same object whatever context they pass.
	 */
	public static HessianHandler getInstance(Context applicationContext) {

		if (null == sInstance) {
			sInstance = new HessianHandler(applicationContext);
		}

		return sInstance;

	}

	public static void destroyInstance() {
		sInstance = null;
	}

	private HessianHandler(Context applicationContext) {

		mContext = applicationContext;

		// mContext must already be set at this point, because initDownloadManager reads the
		// package manager and package name from it.
		initDownloadManager();

		mRemoteService = buildRemoteService(applicationContext.getClassLoader());
		mInstanceId = Long.toString(System.currentTimeMillis());

	}

	/**
	 * The factory asks for Hessian 1 replies and unchunked POSTs. On a MalformedURLException it
	 * prints the trace and returns null, so mRemoteService can be null.
	 */
	private IRemoteByodService buildRemoteService(ClassLoader classLoad) {

		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(TIMEOUT_MS);
		factory.setHessian2Reply(false);
		factory.setChunkedPost(false);

		try {
			return (IRemoteByodService) factory.create(IRemoteByodService.class, SERVICE_URL, classLoad);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * If the package lookup fails, versionName stays "" and the user agent ends in a slash. With
	 * model "X1" and version "2.1", the user agent is the fixed prefix followed by "/X1/2.1".
	 */
	public void initDownloadManager() {
		String versionName = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = null;
			info = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String userAgent = "AddOnNumber/Android/" + Build.MODEL + "/" + versionName;
		mDownloadManager = new DownloadManager(userAgent, 3);

		// Timeouts are enabled with 40000 ms, well below the proxy's 120000 ms.
		mDownloadManager.setEnableTimeout(true);
		mDownloadManager.setTimeout(40000);
	}

	/**
	 * Returns the session id from the server reply. appVersion falls back to "" on any lookup
	 * error, because that exception is swallowed.
	 */
	public String notifyLogin(String primaryMsisdn, String secondaryMsisdn, String smcToken, String pushToken, String sessionId,
			String deviceId) throws AonException {

		String appVersion = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = null;
			info = pm.getPackageInfo(mContext.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (Exception e) {

		}

		// The SMC token, push token and session id are masked as "***" in the log; the numbers and
		// the device id are written out.
		LogManager.d(TAG, "notifyLogin: \n Primary: " + primaryMsisdn + "\n Secondary: " + secondaryMsisdn + "\n SMC Token: " + "***" + "\n Push Token: "
				+ "***" + "\n Session ID: " + "***" + "\n Device ID: " + deviceId);

		// The pairs are posted in the order they are added here.
		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", smcToken });
		data.add(new String[] { "sessionId", sessionId });
		data.add(new String[] { "deviceId", deviceId });
		data.add(new String[] { "pushToken", pushToken });
		data.add(new String[] { "deviceType", DEVICE_TYPE });

		data.add(new String[] { "appVersion", appVersion });

		try {
			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_LOGIN, arrayList2Array(data));

			LogManager.d(TAG, "notifyLogin Result:" + resultJson);

			JSONObject jsonObj = new JSONObject(resultJson);
			// A reply with no status gets "_", which never matches "OK", so a missing status
			// counts as failure.
			String status = jsonObj.optString("status", "_");
			String session = jsonObj.optString("sessionId", "");

			// {"status":"ok","sessionId":"abc"} returns "abc". {"status":"OK"} has an empty
			// session, so it throws with code "1".
			if (status.equalsIgnoreCase("OK") && session.length() != 0) {
				return session;
			} else {
				LogManager.d(TAG, "login failed status:" + status + ", session: " + session);
				throw new AonException("login failed! (remember to cater if called login for other numbers) status " + status + ", sess:" + session, "FAIL",
						"1");
			}

		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.d(TAG, "login failed:" + e.getMessage());
			throw new AonException("login failed! (remember to cater if called login for other numbers) " 
						+ e.getMessage(), "FAIL", "0");
		}

	}

	/**
	 * Copies the first two elements of each pair into an n-by-2 array; a null list gives an empty
	 * array. Any elements past index 1 are dropped, and a pair with fewer than two elements throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[][] arrayList2Array(ArrayList<String[]> list) {

		if (list == null)
			return new String[0][0];

		String[][] array;
		array = new String[list.size()][2];

		for (int i = 0; i < list.size(); i++) {
			array[i][0] = list.get(i)[0];
			array[i][1] = list.get(i)[1];
		}

		return array;
	}

	/**
	 * Makes no request at all when Debug.DEBUG_SKIP_HESSIAN is set. Otherwise success means status
	 * "OK", and there is no return value.
	 */
	public void notifyLogout(String primaryMsisdn, String secondaryMsisdn, String smcToken, String sessionId) throws AonException {

		if (Debug.DEBUG_SKIP_HESSIAN) {
			return;
		}

		LogManager.d(TAG, "notifyLogout:" + primaryMsisdn + "/" + secondaryMsisdn + "/" + "***" + "/" + "***");

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", smcToken });
		data.add(new String[] { "sessionId", sessionId });

		try {
			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_LOGOUT, arrayList2Array(data));

			LogManager.d(TAG, "notifyLogout Result:" + resultJson);

			JSONObject jsonObj = new JSONObject(resultJson);
			String status = jsonObj.optString("status", "_");
			// Success needs no further action; only the failure branch does anything.
			if (status.equalsIgnoreCase("OK")) {

			} else {
				LogManager.d(TAG, "logout failed status:" + status);
				throw new AonException("logout failed! status " + status, "FAIL", "1");
			}
		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.d(TAG, "logout failed:" + e.getMessage());
			throw new AonException("logout failed! " + e.getMessage(), "FAIL", "0");
		}

	}

	/**
	 * Polls every 500 ms, with no limit, until the chat receiver reports it has started receiving.
	 * The calling thread blocks until then, so the receiver must be started or this call never
	 * proceeds.
	 */
	public void sendSms(String primaryMsisdn, String secondaryMsisdn, String smcToken, String sessionId, List<String> da, String text, AonChat chatMsg)
			throws AonException {

		while (!AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()) {

			LogManager.d(TAG, "sendSms wait...");
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LogManager.d(TAG, "sendSms:" + primaryMsisdn + "/" + secondaryMsisdn + "/" + "***" + "/" + "***");

		// Joins destinations with "&da=": ["111","222"] becomes "111&da=222", sent as one "da"
		// value. An empty list gives "".
		String destination = "";
		for (String des : da) {
			if (destination.length() > 0) {
				destination += "&da=";
			}
			destination += des;
		}

		// If the chat store cannot be obtained, the method returns quietly: nothing is sent, no
		// exception is thrown and the message is not marked.
		AonChatHandler db;
		try {
			db = AonChatHandler.getInstance(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", smcToken });
		data.add(new String[] { "sessionId", sessionId });
		data.add(new String[] { "oa", secondaryMsisdn });
		data.add(new String[] { "da", destination });
		data.add(new String[] { "senderName", "" });

		// The field used depends on whether the configured URL contains this substring. The
		// encoded variant takes the UTF-8 bytes as Base64 with no line breaks, then URL-encodes
		// that. "hi" becomes "aGk=" and then "aGk%3D", sent as encodeText. A null text throws
		// NullPointerException here, before any request.
		if (AonApi.API_IM_SEND_SMS.contains("sendEncodeSMSAon") == true) {

			try {
				text = URLEncoder.encode(Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
				data.add(new String[] { "encodeText", text });
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			try {
				text = URLEncoder.encode(text, "UTF-8");
				data.add(new String[] { "text", text });
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		try {

			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_SEND_SMS, arrayList2Array(data));

			LogManager.d(TAG, "sendSms Result:" + resultJson);

			JSONObject jsonObject = new JSONObject(resultJson);
			String status = jsonObject.optString("status", "_");
			// Both the in-memory message and the stored chat get the same sent flag. On a non-OK
			// reply the status becomes the message and the server's "code" becomes the code,
			// defaulting to "0".
			if (status.equalsIgnoreCase("OK")) {
				chatMsg.setIsSent(true);
				db.setChatIsSent(chatMsg, true);
			} else {
				LogManager.d(TAG, "send failed:" + status);

				chatMsg.setIsSent(false);
				db.setChatIsSent(chatMsg, false);
				throw new AonException(status, "FAIL", jsonObject.optString("code", "0"));
			}

		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			chatMsg.setIsSent(false);
			db.setChatIsSent(chatMsg, false);
			// A failure other than the server's refusal ends here with an empty message and code.
			throw new AonException("", "FAIL", "");
		}

	}

	/**
	 * Uses the same unbounded 500 ms wait as sendSms before doing any work.
	 */
	public void sendMms(String primaryMsisdn, String secondaryMsisdn, String smcToken, String sessionId, List<String> da, String text,
			List<Media> mediaList, AonChat chatMsg) throws AonException {

		while (!AonChatReceiver.getInstance(mContext).isStartedReceiveMessage()) {

			LogManager.d(TAG, "sendMms wait...");
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String destination = "";
		for (String des : da) {
			if (destination.length() > 0) {
				destination += ",";
			}
			destination += des;
		}

		// Put smil content
		String smil = "";

		// Builds the SMIL document as prefix, one block per media item, then suffix. For one
		// "image/jpeg" item "a.jpg" with text "hi", the result is the prefix, the text block, the
		// image block for a.jpg, and the suffix. A type containing none of image, audio or video
		// adds nothing.
		smil += this.getSmilPrefix();

		for (int i = 0; mediaList != null && i < mediaList.size(); i++) {

			String mediaType = mediaList.get(i).getType();
			// The checks run in order, image first, so a type string is matched by the first
			// substring it contains.
			if (mediaType.indexOf("image") != -1) {
				smil += this.getImageSmilPar(mediaList.get(i).getFilename(), text);
			} else if (mediaType.indexOf("audio") != -1) {
				smil += this.getAudioSmilPar(mediaList.get(i).getFilename());
			} else if (mediaType.indexOf("video") != -1) {
				smil += this.getVideoSmilPar(mediaList.get(i).getFilename());
			}

		}

		smil += this.getSmilSuffix();

		ArrayList<String[]> data = new ArrayList<String[]>();

		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", smcToken });
		data.add(new String[] { "sessionId", sessionId });

		data.add(new String[] { "oa", secondaryMsisdn });

		// Same endpoint-name switch as in sendSms. Here the Base64 text is not URL-encoded, and
		// both branches map null text to "".
		if (AonApi.API_IM_SEND_MMS.contains("sendEncodeMMSAon") == true) {
			try {
				data.add(new String[] { "encodeText", Base64.encodeToString((text == null ? "" : text).getBytes("UTF-8"), Base64.NO_WRAP) });
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			if (text == null) {
				data.add(new String[] { "text", "" });
			} else {
				data.add(new String[] { "text", text });
			}
		}

		data.add(new String[] { "senderName", "" });

		// With no media, an empty "smil" field is sent even to the encoded endpoint. Otherwise the
		// SMIL goes as Base64 under encodeSmil, or raw under smil.
		if (mediaList == null || mediaList.size() == 0) {

			data.add(new String[] { "smil", "" });
		} else {

			if (AonApi.API_IM_SEND_MMS.contains("sendEncodeMMSAon") == true) {
				try {
					LogManager.d(TAG, "sendMms smil:" + smil);

					data.add(new String[] { "encodeSmil", Base64.encodeToString(smil.getBytes("UTF-8"), Base64.NO_WRAP) });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				data.add(new String[] { "smil", smil });
			}
		}

		// A null list is replaced with an empty one so the loop and the multipart call always get
		// a list.
		if (mediaList == null) {
			mediaList = new ArrayList<Media>();
		}
		// This sets the field name on the caller's own Media objects, so the change is visible
		// after the call.
		for (Media m : mediaList) {
			m.apiFieldName = "attachments";
		}

		// "null" here is a literal string used only in the log line.
		String filename = mediaList.size() > 0 ? mediaList.get(0).getFilename() : "null";
		LogManager.d(TAG, "sendMms:" + primaryMsisdn + "/" + secondaryMsisdn + "/" + "***" + "/" + "***" + ". " + filename);

		AonChatHandler db;
		try {
			db = AonChatHandler.getInstance(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			// The original da list is passed along with the form pairs and the media, instead of a
			// joined string.
			String resultJson = mDownloadManager.requestMultipartString(AonApi.API_IM_SEND_MMS, data, mediaList, da);
			LogManager.d(TAG, "sendMms Result:" + resultJson);

			JSONObject jsonObject = new JSONObject(resultJson);
			String status = jsonObject.optString("status", "_");
			if (status.equalsIgnoreCase("OK")) {
				chatMsg.setIsSent(true);
				db.setChatIsSent(chatMsg, true);
			} else {
				LogManager.d(TAG, "send failed:" + status);
				chatMsg.setIsSent(false);

				db.setChatIsSent(chatMsg, false);

				// Unlike sendSms, the exception message is empty and the code defaults to "".
				throw new AonException("", "FAIL", jsonObject.optString("code", ""));
			}

		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			chatMsg.setIsSent(false);
			db.setChatIsSent(chatMsg, false);
			throw new AonException("", "FAIL", "");
		}
	}

	/**
	 * Fetches one incoming SMS. It returns a response only when status is "OK" and a "message"
	 * object is present; otherwise it throws with the status and the code, which is "_" when
	 * missing.
	 */
	public ReceiveSMSResp receiveSms(String primaryMsisdn, String secondaryMsisdn, String userToken, String sessId) throws AonException {

		LogManager.d(TAG, "receiveSms:" + primaryMsisdn + "/" + secondaryMsisdn + "/" + "***" + "/" + "***");

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", userToken });
		data.add(new String[] { "sessionId", sessId });

		try {
			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_RECEIVE_SMS, arrayList2Array(data));

			LogManager.d(TAG, "receive sms Result:" + resultJson);

			JSONObject jsonObject = new JSONObject(resultJson);

			JSONObject msgObj = jsonObject.optJSONObject("message");
			String status = jsonObject.optString("status", "_");
			String code = jsonObject.optString("code", "_");
			if (status.equalsIgnoreCase("OK") && msgObj != null) {

				String oa = msgObj.optString("oa", "");
				// optJSONArray returns null when "da" is missing or not an array. The loop would
				// then throw a NullPointerException, which the catch-all turns into code "1". A
				// non-string entry fails the same way, through a ClassCastException.
				JSONArray array = msgObj.optJSONArray("da");

				String senderName = msgObj.optString("senderName", "");
				String text = msgObj.optString("text", "");

				ArrayList<String> da = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					da.add((String) array.get(i));
				}

				// A sender name of the literal text "null", in any case, is stored as no sender
				// name.
				if (senderName.equalsIgnoreCase("null")) {
					senderName = null;
				}

				// msgId and sentDate come from the top-level object, not from "message". sentDate
				// must be a decimal count of milliseconds; a missing value gives "", and
				// Long.parseLong then fails into the generic exception.
				String msgId = jsonObject.optString("msgId", "");
				String sentDate = jsonObject.optString("sentDate", "");

				// The Calendar only carries the millisecond value through, and the locale does not
				// change it. The Timestamp below gets the same milliseconds.
				Calendar cal = Calendar.getInstance(Locale.ENGLISH);
				cal.setTimeInMillis(Long.parseLong(sentDate));

				SMSMessageSentDateImpl smsMsg = new SMSMessageSentDateImpl();
				smsMsg.setOa(oa);
				smsMsg.setDa(da);
				// getBytes() with no argument uses the platform default charset.
				smsMsg.setText(text.getBytes());
				smsMsg.setSenderName(senderName);
				smsMsg.setSentDate(new Timestamp(cal.getTimeInMillis()));

				ReceiveSMSResp resp = new ReceiveSMSResp();

				resp.setMessage(smsMsg);
				resp.setMsgId(msgId);
				resp.setStatus(status);
				resp.setCode(code);

				return resp;
			} else {
				LogManager.d(TAG, "receive sms failed:" + status);
				throw new AonException(status, "FAIL", code);
			}

		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.d(TAG, "ack sms failed: ex:" + e.getMessage());
			throw new AonException("acknowledgeSMSReceipt failed!", "FAIL", "1");
		}
	}

	/**
	 * Confirms one received SMS by msgId. A non-OK status throws with code "0"; any exception
	 * throws with code "1".
	 */
	public void acknowledgeSMSReceipt(String primaryMsisdn, String secondaryMsisdn, String userToken, String sessId, String msgId) throws AonException {

		LogManager.d(TAG, "ack SMS: pn:" + primaryMsisdn + ", aon:" + secondaryMsisdn + ", token:" + "***" + ", sesisonId:" + "***" + ". msgId:"
				+ msgId);

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", userToken });
		data.add(new String[] { "sessionId", sessId });
		data.add(new String[] { "msgId", msgId });

		try {
			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_ACK_SMS, arrayList2Array(data));

			LogManager.d(TAG, "ack sms Result:" + resultJson);

			JSONObject jsonObject = new JSONObject(resultJson);
			String status = jsonObject.optString("status", "_");
			if (status.equalsIgnoreCase("OK")) {

			} else {
				LogManager.d(TAG, "ack sms failed:" + status);
				throw new AonException(status, "FAIL", "0");
			}

		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.d(TAG, "ack sms failed: ex:" + e.getMessage());
			throw new AonException("acknowledgeSMSReceipt failed!", "FAIL", "1");
		}
	}

	/**
	 * Works like acknowledgeSMSReceipt but posts to the MMS endpoint. Both log calls run before
	 * the request.
	 */
	public void acknowledgeMMSReceipt(String primaryMsisdn, String secondaryMsisdn, String userToken, String sessId, String msgId) throws AonException {

		LogManager.d(TAG, "ack MMS: pn:" + primaryMsisdn + ", aon:" + secondaryMsisdn + ", token:" + "***" + ", sesisonId:" + "***" + ". msgId:"
				+ msgId);

		LogManager.d(TAG, "ack SMS: pn:" + primaryMsisdn + ", aon:" + secondaryMsisdn + ", token:" + "***" + ", sesisonId:" + "***" + ". msgId:"
				+ msgId);

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", userToken });
		data.add(new String[] { "sessionId", sessId });
		data.add(new String[] { "msgId", msgId });

		try {
			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_ACK_MMS, arrayList2Array(data));

			LogManager.d(TAG, "ack mms Result:" + resultJson);

			JSONObject jsonObject = new JSONObject(resultJson);
			String status = jsonObject.optString("status", "_");
			if (status.equalsIgnoreCase("OK")) {

			} else {
				LogManager.d(TAG, "ack mms failed:" + status);
				throw new AonException(status, "FAIL", "0");
			}

		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.d(TAG, "ack mms failed: ex:" + e.getMessage());
			throw new AonException("acknowledgeMMSReceipt failed!", "FAIL", "1");
		}
	}

	/**
	 * Follows the same path and failure rules as receiveSms, then adds the attachments and the
	 * SMIL to an MMS message.
	 */
	public ReceiveMMSResp receiveMms(String primaryMsisdn, String secondaryMsisdn, String userToken, String sessId) throws AonException {

		LogManager.d(TAG, "receiveMms:" + primaryMsisdn + "/" + secondaryMsisdn + "/" + "***" + "/" + "***");

		ArrayList<String[]> data = new ArrayList<String[]>();
		data.add(new String[] { "primaryMsisdn", primaryMsisdn });
		data.add(new String[] { "secondaryMsisdn", secondaryMsisdn });
		data.add(new String[] { "smcToken", userToken });
		data.add(new String[] { "sessionId", sessId });

		try {
			String resultJson = mDownloadManager.requestPostString(AonApi.API_IM_RECEIVE_MMS, arrayList2Array(data));

			LogManager.d(TAG, "receive mms Result:" + resultJson);

			JSONObject jsonObject = new JSONObject(resultJson);
			JSONObject msgObj = jsonObject.optJSONObject("message");
			String status = jsonObject.optString("status", "_");
			String code = jsonObject.optString("code", "_");
			if (status.equalsIgnoreCase("OK") && msgObj != null) {
				String oa = msgObj.optString("oa", "");
				JSONArray array = msgObj.optJSONArray("da");

				String senderName = msgObj.optString("senderName", "");
				String text = msgObj.optString("text", "");
				String smil = msgObj.optString("code", "");

				ArrayList<String> da = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					da.add((String) array.get(i));
				}

				if (senderName.equalsIgnoreCase("null")) {
					senderName = null;
				}

				String msgId = jsonObject.optString("msgId", "");
				String sentDate = jsonObject.optString("sentDate", "");

				Calendar cal = Calendar.getInstance(Locale.ENGLISH);
				cal.setTimeInMillis(Long.parseLong(sentDate));

				MMSMessageWithMediaAttachments mmsMsg = new MMSMessageWithMediaAttachments();

				mmsMsg.setOa(oa);
				mmsMsg.setDa(da);
				mmsMsg.setText(text.getBytes());
				mmsMsg.setSenderName(senderName);
				mmsMsg.setMsgId(msgId);
				mmsMsg.setSmil(smil);

				// The "attachments" array is required: if it is missing, the loop fails and the
				// catch-all reports code "1". Each item's "contents" is decoded from Base64 with
				// default flags. An empty value gives an empty byte array, and malformed Base64
				// throws IllegalArgumentException, which is wrapped the same way.
				JSONArray attachmentsArray = msgObj.optJSONArray("attachments");

				ArrayList<Media> attachments = new ArrayList<Media>();

				for (int i = 0; i < attachmentsArray.length(); i++) {
					JSONObject attachmentObj = attachmentsArray.getJSONObject(i);

					String type = attachmentObj.optString("type", "");
					String filename = attachmentObj.optString("filename", "");
					String contentsEncoded = attachmentObj.optString("contents", "");
					byte[] contents = Base64.decode(contentsEncoded, Base64.DEFAULT);

					Media m = new Media(filename, type, contents);
					attachments.add(m);
				}

				mmsMsg.setAttachments(attachments);

				mmsMsg.setSentDate(new Timestamp(cal.getTimeInMillis()));

				ReceiveMMSResp resp = new ReceiveMMSResp();

				resp.setMessage(mmsMsg);
				resp.setMsgId(msgId);
				resp.setStatus(status);
				resp.setCode(code);

				return resp;
			} else {
				LogManager.d(TAG, "receive mms failed:" + status);
				throw new AonException(status, "FAIL", code);
			}
		} catch (AonException ee) {
			throw ee;
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.d(TAG, "ack sms failed: ex:" + e.getMessage());
			throw new AonException("receiveMms failed!", "FAIL", "1");
		}

	}

	/*
		<smil>
		<head>
			<layout>
				<region id="region1" top="0" left="0" height="50%" width="100%" fit="meet"/>
				<region id="region2" top="50%" left="0" height="50%" width="100%" fit="scroll"/>
			</layout>
		</head>
		<body>
			<par dur="5000ms"><text src="text1" region="region1"/></par>
			<par dur="5000ms"><img src="filename.jpg" region="region2"/></par>
			<par dur="13000ms"><audio src="filename.amr" ></audio></par>
			<par dur="13000ms"><video src="filename.3gp" ></video></par>
		</body>
		</smil>
		*/

	private String getImageSmilPar(String contentId, String text) {
		// When text is non-empty, a text block is placed before the image. That block points at
		// the fixed source "text1" in region1, not at the text itself. With several images, the
		// text block is repeated before each one.
		String ret = "";

		boolean hasText = (text != null && text.length() > 0) ? true : false;

		String text1 = hasText ? "<par dur=\"5000ms\"><text src=\"text1\" region=\"region1\"/></par>" : "";
		String img = "<par dur=\"5000ms\"><img src=\"" + contentId + "\" region=\"region2\"/></par>";

		ret += text1;
		ret += img;

		return ret;
	}

	/**
	 * Audio and video blocks use 13000 ms and no region, unlike the 5000 ms blocks used for text
	 * and images.
	 */
	private String getAudioSmilPar(String contentId) {
		return "<par dur=\"13000ms\"><audio src=\"" + contentId + "\" ></audio></par>";
	}

	private String getVideoSmilPar(String contentId) {
		return "<par dur=\"13000ms\"><video src=\"" + contentId + "\" ></video></par>";
	}

	/**
	 * region1 is the top half, sized to fit ("meet"); region2 is the bottom half and scrolls. The
	 * body opened here is closed only by getSmilSuffix, so the two must always be used as a pair.
	 */
	private String getSmilPrefix() {
		return "<smil><head><layout><region id=\"region1\" top=\"0\" left=\"0\" height=\"50%\" width=\"100%\" fit=\"meet\"/><region id=\"region2\" top=\"50%\" left=\"0\" height=\"50%\" width=\"100%\" fit=\"scroll\"/></layout></head><body>";
	}

	private String getSmilSuffix() {
		return "</body></smil>";
	}
}
