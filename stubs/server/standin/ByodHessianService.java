package standin;

import com.caucho.hessian.server.HessianSkeleton;
import com.priretec.aon.messaging.entity.BaseMsgResp;
import com.priretec.aon.messaging.entity.GenericMsgResp;
import com.priretec.aon.messaging.entity.MMSMessage;
import com.priretec.aon.messaging.entity.MMSMessageWithMediaAttachments;
import com.priretec.aon.messaging.entity.Media;
import com.priretec.aon.messaging.entity.NotifyLoginMsgResp;
import com.priretec.aon.messaging.entity.ReceiveMMSResp;
import com.priretec.aon.messaging.entity.ReceiveSMSResp;
import com.priretec.aon.messaging.entity.SMSMessage;
import com.priretec.aon.messaging.entity.SMSMessageSentDateImpl;
import com.priretec.aon.messaging.entity.SendMsgResp;
import com.priretec.aon.messaging.remoting.IRemoteByodService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the stand-in for the app's servers (see AonServerStandIn): the messaging service served
 * over Hessian at AonApi.HESSIAN_SERVICE, on the served com.caucho hessian HessianSkeleton. Its
 * Aon calls share the HTTP messaging state (sessions, queues per add-on number, sent messages).
 * The app's Hessian caller (HessianHandlerBackup) passes (primary number, add-on number, token,
 * session id, ...) in that order to every Aon call, so the arguments are read in that order.
 * Calls no app code makes answer with UnsupportedOperationException.
 */
class ByodHessianService implements IRemoteByodService {

	private final AonServerStandIn server;
	private final HessianSkeleton skeleton;

	ByodHessianService(AonServerStandIn server) {
		this.server = server;
		this.skeleton = new HessianSkeleton(this, IRemoteByodService.class);
	}

	void handle(Http h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		// The hessian 4.0.66 client reads object replies as Hessian 2 even when it sends a Hessian 1
		// call ('c' 1 0); a call marked major version 2 makes the skeleton answer in Hessian 2.
		byte[] call = h.body.clone();
		if (call.length > 2 && call[0] == 'c' && call[1] == 1)
			call[1] = 2;
		try {
			skeleton.invoke(new ByteArrayInputStream(call), out);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		byte[] reply = out.toByteArray();
		h.exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
		h.exchange.sendResponseHeaders(200, reply.length);
		h.exchange.getResponseBody().write(reply);
		h.exchange.getResponseBody().close();
	}

	private static BaseMsgResp fail(String code) {
		return new GenericMsgResp("FAIL", code);
	}

	/** the add-on number of a live session, "" for a wrong session, null when not authorised */
	private String session(String pn, String aon, String token, String sessionId) {
		String number = server.imUser(pn, aon, token);
		if (number == null)
			return null;
		return number.equals(server.sessions.get(sessionId)) ? number : "";
	}

	public BaseMsgResp notifyLoginAon(String pn, String aon, String token, String sessionId, String pushToken,
			String deviceType, String appVersion, String deviceId) {
		synchronized (server) {
			String number = server.imUser(pn, aon, token);
			if (number == null)
				return fail("NOT_AUTH");
			NotifyLoginMsgResp r = new NotifyLoginMsgResp();
			r.setSessionId(server.nextId("s"));
			server.sessions.put(r.getSessionId(), number);
			r.setStatus("OK");
			r.setCode("");
			return r;
		}
	}

	public BaseMsgResp notifyLogoutAon(String pn, String aon, String token, String sessionId) {
		synchronized (server) {
			String number = session(pn, aon, token, sessionId);
			if (number == null || number.isEmpty())
				return fail(number == null ? "NOT_AUTH" : "INVALID_SESSION");
			server.sessions.remove(sessionId);
			return new GenericMsgResp("OK", "");
		}
	}

	public BaseMsgResp notifyIdleAon(String pn, String aon, String token, String sessionId) {
		synchronized (server) {
			String number = session(pn, aon, token, sessionId);
			return number == null || number.isEmpty() ? fail("INVALID_SESSION") : new GenericMsgResp("OK", "");
		}
	}

	public BaseMsgResp notifyResumeAon(String pn, String aon, String token, String sessionId) {
		return notifyIdleAon(pn, aon, token, sessionId);
	}

	public BaseMsgResp sendSMSAon(String pn, String aon, String token, String sessionId, SMSMessage msg) {
		return send(pn, aon, token, sessionId, msg, false);
	}

	public BaseMsgResp sendMMSAon(String pn, String aon, String token, String sessionId, MMSMessage msg) {
		return send(pn, aon, token, sessionId, msg, true);
	}

	private BaseMsgResp send(String pn, String aon, String token, String sessionId, SMSMessage msg, boolean mms) {
		synchronized (server) {
			String number = session(pn, aon, token, sessionId);
			if (number == null || number.isEmpty())
				return fail(number == null ? "NOT_AUTH" : "INVALID_SESSION");
			if (msg == null || msg.getDa() == null || msg.getDa().isEmpty())
				return fail("INVALID_PARAM");
			AonServerStandIn.Message m = new AonServerStandIn.Message();
			m.mms = mms;
			m.msgId = server.nextId("m");
			m.sentDate = System.currentTimeMillis();
			m.oa = msg.getOa();
			m.da.addAll(msg.getDa());
			m.text = msg.getText() == null ? "" : new String(msg.getText(), StandardCharsets.UTF_8);
			if (mms) {
				MMSMessage mm = (MMSMessage) msg;
				m.smil = mm.getSmil() == null ? "" : mm.getSmil();
				List<?> list = mm.getAttachments();
				for (int i = 0; list != null && i < list.size(); i++) {
					Media media = (Media) list.get(i);
					m.attachments.add(new String[] {media.getFilename(), media.getType(),
							Base64.getEncoder().encodeToString(media.getContents() == null ? new byte[0] : media.getContents())});
				}
			}
			server.sent.add(m);
			SendMsgResp r = new SendMsgResp();
			r.setMsgId(m.msgId);
			r.setStatus("OK");
			r.setCode("");
			return r;
		}
	}

	public BaseMsgResp receiveSMSAon(String pn, String aon, String token, String sessionId) {
		return receive(pn, aon, token, sessionId, false);
	}

	public BaseMsgResp receiveMMSAon(String pn, String aon, String token, String sessionId) {
		return receive(pn, aon, token, sessionId, true);
	}

	private BaseMsgResp receive(String pn, String aon, String token, String sessionId, boolean mms) {
		synchronized (server) {
			String number = session(pn, aon, token, sessionId);
			if (number == null || number.isEmpty())
				return fail(number == null ? "NOT_AUTH" : "INVALID_SESSION");
			List<AonServerStandIn.Message> q = server.inbox.get(number);
			AonServerStandIn.Message m = null;
			for (int i = 0; q != null && i < q.size() && m == null; i++)
				if (q.get(i).mms == mms)
					m = q.get(i);
			if (m == null)
				return fail("NO_MESSAGE");
			if (!mms) {
				SMSMessageSentDateImpl sms = new SMSMessageSentDateImpl();
				sms.setOa(m.oa);
				sms.setDa(new ArrayList<String>(m.da));
				sms.setText(m.text.getBytes(StandardCharsets.UTF_8));
				sms.setSenderName(m.senderName);
				sms.setSentDate(new Timestamp(m.sentDate));
				ReceiveSMSResp r = new ReceiveSMSResp();
				r.setMessage(sms);
				r.setMsgId(m.msgId);
				r.setStatus("OK");
				r.setCode("");
				return r;
			}
			MMSMessageWithMediaAttachments mmsMsg = new MMSMessageWithMediaAttachments();
			mmsMsg.setOa(m.oa);
			mmsMsg.setDa(new ArrayList<String>(m.da));
			mmsMsg.setText(m.text.getBytes(StandardCharsets.UTF_8));
			mmsMsg.setSenderName(m.senderName);
			mmsMsg.setMsgId(m.msgId);
			mmsMsg.setSmil(m.smil);
			ArrayList<Media> attachments = new ArrayList<Media>();
			for (String[] a : m.attachments)
				attachments.add(new Media(a[0], a[1], Base64.getDecoder().decode(a[2])));
			mmsMsg.setAttachments(attachments);
			mmsMsg.setSentDate(new Timestamp(m.sentDate));
			ReceiveMMSResp r = new ReceiveMMSResp();
			r.setMessage(mmsMsg);
			r.setMsgId(m.msgId);
			r.setStatus("OK");
			r.setCode("");
			return r;
		}
	}

	public BaseMsgResp acknowledgeSMSReceiptAon(String pn, String aon, String token, String sessionId, String msgId) {
		synchronized (server) {
			String number = session(pn, aon, token, sessionId);
			if (number == null || number.isEmpty())
				return fail(number == null ? "NOT_AUTH" : "INVALID_SESSION");
			List<AonServerStandIn.Message> q = server.inbox.get(number);
			for (int i = 0; q != null && i < q.size(); i++)
				if (q.get(i).msgId.equals(msgId)) {
					q.remove(i);
					return new GenericMsgResp("OK", "");
				}
			return fail("MSG_NOT_FOUND");
		}
	}

	public BaseMsgResp acknowledgeMMSReceiptAon(String pn, String aon, String token, String sessionId, String msgId) {
		return acknowledgeSMSReceiptAon(pn, aon, token, sessionId, msgId);
	}

	public String echoTesting(String input) {
		return input;
	}

	// calls no app code makes

	private static UnsupportedOperationException notServed() {
		return new UnsupportedOperationException("not served by the stand-in: no app code calls it");
	}

	public void notifyLoginWithToken(String msisdn, String token, String deviceUuid, String appVersion) {
		throw notServed();
	}

	public void notifyLogin(String msisdn) {
		throw notServed();
	}

	public void notifyIdle(String sessionId) {
		throw notServed();
	}

	public void notifyResume(String msisdn) {
		throw notServed();
	}

	public void notifyLogout(String msisdn) {
		throw notServed();
	}

	public String getA2MSISDN(String deviceUuid) {
		throw notServed();
	}

	public boolean isA2MSISDN(String msisdn) {
		throw notServed();
	}

	public void sendNonA2SMS(SMSMessage msg) {
		throw notServed();
	}

	public void sendA2SMS(SMSMessage msg) {
		throw notServed();
	}

	public void sendNonA2MMS(MMSMessage msg) {
		throw notServed();
	}

	public void sendA2MMS(MMSMessage msg) {
		throw notServed();
	}

	public void acknowledgeReceipt(String msgId) {
		throw notServed();
	}

	public void acknowledgeSMSReceipt(String msgId) {
		throw notServed();
	}

	public void acknowledgeMMSReceipt(String msgId) {
		throw notServed();
	}

	public SMSMessage receiveA2SMS(String msgId) {
		throw notServed();
	}

	public MMSMessage receiveA2MMS(String msgId) {
		throw notServed();
	}
}
