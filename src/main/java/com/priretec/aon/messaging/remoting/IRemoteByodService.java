/*
 * Remote interface for a messaging service: session lifecycle notifications, SMS and MMS send,
 * receive and acknowledgement, and an echo call. The methods come in two families. The plain ones
 * take bare identifiers and return void, strings or messages. The Aon variants take extra
 * identifiers such as device, session or token, and return a BaseMsgResp that carries a status and
 * a code.
 */
package com.priretec.aon.messaging.remoting;

import com.priretec.aon.messaging.entity.BaseMsgResp;
import com.priretec.aon.messaging.entity.MMSMessage;
import com.priretec.aon.messaging.entity.SMSMessage;

public interface IRemoteByodService {
	public void notifyLoginWithToken(String msisdn, String token, String deviceUuid, String appVersion);
	public void notifyLogin(String msisdn);
	public void notifyIdle(String sessionId);
	public void notifyResume(String msisdn);
	public void notifyLogout(String msisdn);
	
	public BaseMsgResp notifyLoginAon(String msisdn, String sessionId, String deviceUuid, String appVersion, String token, String model, String osVersion, String lang);
	/**
	 * Argument order differs: idle, resume and logout take deviceUuid before sessionId, while
	 * notifyLoginAon takes sessionId first.
	 */
	public BaseMsgResp notifyIdleAon(String msisdn, String deviceUuid, String sessionId, String token);
	public BaseMsgResp notifyResumeAon(String msisdn, String deviceUuid, String sessionId, String token);
	public BaseMsgResp notifyLogoutAon(String msisdn, String deviceUuid, String sessionId, String token);

	public String getA2MSISDN(String deviceUuid);
	public boolean isA2MSISDN(String msisdn);
	public void sendNonA2SMS(SMSMessage msg);
	public void sendA2SMS(SMSMessage msg);
	public void sendNonA2MMS(MMSMessage msg);
	public void sendA2MMS(MMSMessage msg);
	public void acknowledgeReceipt(String msgId);
	public void acknowledgeSMSReceipt(String msgId);
	public void acknowledgeMMSReceipt(String msgId);
	public SMSMessage receiveA2SMS(String msgId);
	public BaseMsgResp sendSMSAon(String msisdn, String token, String deviceUuid, String sessionId, SMSMessage msg);
	public BaseMsgResp sendMMSAon(String msisdn, String token, String deviceUuid, String sessionId, MMSMessage msg);
	/**
	 * The receive variants call the device parameter deviceId rather than deviceUuid and take no
	 * token.
	 */
	public BaseMsgResp receiveSMSAon(String msisdn, String msgId, String sessionId, String deviceId);
	public BaseMsgResp receiveMMSAon(String msisdn, String msgId, String sessionId, String deviceId);
	/**
	 * The acknowledgement variants identify the message by company and transaction instead of
	 * msisdn or session, and take the timestamp as a string.
	 */
	public BaseMsgResp acknowledgeSMSReceiptAon(String companyId, String transactionId, String callbackContent, String timestamp, String deviceId);
	public BaseMsgResp acknowledgeMMSReceiptAon(String companyId, String transactionId, String callbackContent, String timestamp, String deviceId);
	public MMSMessage receiveA2MMS(String msgId);
	
	
	public String echoTesting(String input);
}
