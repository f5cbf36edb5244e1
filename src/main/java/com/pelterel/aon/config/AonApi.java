/*
 * Keeps every server URL the app calls as a static string, each made by joining one base to a
 * fixed path. Class initialisation reads the settings and calls setServer(s, tls). That sets the
 * https base first, then hands the plain base to setServer(s), which rewrites every URL field. The
 * fields are not final, so a later setServer call changes what any code reads afterwards. Code
 * that read a field earlier keeps the old string.
 */
package com.pelterel.aon.config;

/**
 * Every server address the app calls, built from one server base that is a setting: the system
 * property "aon.server" (default http://127.0.0.1:8480), or setServer(base) from the start command
 * or a test once it has started the stand-in server (stubs/server). The SIP module's Common and
 * SubscriberHttpApi take the same base from SERVER. The statistics upload alone goes over https
 * only (its client registers no plain http), so it takes the server's https base, SERVER_TLS
 * (property "aon.server.tls", default https://127.0.0.1:8443).
 *
 * Paths group by the error category of the call (proxy, aonServer, payment, push, smc, im, upload,
 * stat); web pages the app shows sit under /web and the web app pages under /webapp.
 */
public class AonApi {

	/** the setting: base of every URL below, with no trailing "/" */
	public static String SERVER;
	/** the https base of the same server, for API_STAT_UPLOAD */
	public static String SERVER_TLS;

	// subscription and numbers
	public static String AON_GET_SERVICE_STATUS_NEW;
	/**
	 * None of these fields can be seen as null. Class initialisation runs the static block, and so
	 * setServer, before any static field of the class can be read.
	 */
	public static String AON_GET_AVAILABLE_AON;
	public static String AON_PROVISION_PROXY;
	public static String AON_PROVISION_AON;
	public static String AON_PROVISION_AON_YEAR;
	public static String AON_REMOVE_AON_POOL;
	public static String AON_UPDATE_SETTINGS;
	public static String AON_SET_ALIAS_AUTO;
	public static String AON_GET_ACCOUNT_NUMBER;
	public static String AON_DPROVISION_PROXY;
	public static String AON_REACTIVATE_PROXY;
	public static String AON_REACTIVATE_YEAR;
	public static String AON_REACTIVATE_DAY;
	public static String AON_GET_FEE_SUMMARY;
	public static String AON_CHECK_PROMO_PROGRAM;
	public static String AON_VALIDATE_PROMO_CODE;
	public static String AON_UPGRADE_PLAN_D2Y;
	public static String AON_UPGRADE_PLAN_T2D;
	public static String AON_UPGRADE_PLAN_T2Y;

	// easy (EC) number
	public static String AON_EC_INFO_JSON;
	public static String AON_ACTIVATE_EC;
	public static String AON_GET_EC_STATUS;
	public static String AON_EC_SET_ALIAS;
	public static String API_SET_EC_ROUTE;
	public static String API_SET_EC_CHECK_DOC;
	public static String API_SET_EC_UPLOAD_ID;
	public static String API_SET_EC_UPLOAD_DOC;
	/** AES key of the ID-document uploads: 32 bytes (AES-256), setting "aon.ec.key" */
	public static String API_SET_EC_UPLOAD_ENCRYPT_KEY;

	// sign-up (UserProfileHandler: PIN by SMS, then the device id for the user's token)
	public static String AON_REQUEST_PIN;
	public static String AON_VERIFY_PIN;
	public static String AON_REGISTER_USER;

	// device, customer and push
	public static String AON_VALIDATE_DEVICE;
	public static String AON_IS_SMC_POSTPAID;
	public static String AON_PUSH_UPDATE_NOTICE_DEVICE_INFO;
	public static String AON_REGISTER_FCM_TOKEN;
	public static String SMC_PUSH_REGISTER_NOTICE_TOKEN;
	public static String SMC_PUSH_UPDATE_NOTICE_DEVICE_INFO;
	public static String SMC_PUSH_UPDATE_NOTICE_TOKEN;
	public static String SMC_PUSH_CLICKED;

	// app version and registration (GET; ##n are replaced by the caller)
	public static String SMC_APP_VERSION;
	public static String SMC_APP_VERSION_PRIORITY;
	public static String SMC_APP_MANAGEMENT;
	public static String SMC_APP_REGISTER;

	// payment and wallet
	public static String AON_PCI_PAYMENT_REGISTER;
	public static String SMC_CREDIT_CARD_PAYMENT;
	/** compared lower-cased against page URLs, so it is all lower case */
	public static String SMC_CREDIT_CARD_REDIRECT;
	public static String SMC_CREDIT_CARD_VERIFY_ECR;
	public static String SMC_CREDIT_CARD_VERIFY_MPAY_ECR;
	public static String SMC_PAYMENT_CLICK_HERE;
	public static String AON_TOPUP_WALLET;
	public static String AON_STORE_TOPUP_WALLET;
	public static String AON_CHECK_WALLET_BALANCE;

	// messages ("sendEncode..." names select the Base64 text fields)
	public static String HESSIAN_SERVICE;
	public static String API_IM_LOGIN;
	public static String API_IM_LOGOUT;
	public static String API_IM_SEND_SMS;
	public static String API_IM_SEND_MMS;
	public static String API_IM_RECEIVE_SMS;
	public static String API_IM_RECEIVE_MMS;
	public static String API_IM_ACK_SMS;
	public static String API_IM_ACK_MMS;

	// usage statistics
	public static String API_STAT_UPLOAD;

	// web app pages
	public static String URL_WEBAPP_OTP;
	public static String URL_WEBAPP_NONSUB;
	public static String URL_WEBAPP_ADDNUM;
	public static String URL_WEBAPP_EC_UPLOAD_DOC;
	public static String URL_WEBAPP_CHOOSE_AON;
	public static String URL_WEBAPP_AON_UPGRADE_DAY;
	public static String URL_WEBAPP_AON_UPGRADE_DAY_FIXLINE;
	public static String URL_WEBAPP_AON_TOPUP_CHOOSE_PAYMENT;

	// web pages
	public static String URL_TNC_ENG;
	public static String URL_TNC_CHI;
	public static String URL_PP_ENG;
	public static String URL_PP_CHI;
	public static String URL_GooglePP_ENG;
	public static String URL_GooglePP_CHI;
	public static String URL_ST_APP;
	public static String URL_CHOOSE_AON_ENG;
	public static String URL_CHOOSE_AON_CHI;
	public static String URL_UPGRADE_D2Y_ENG;
	public static String URL_UPGRADE_D2Y_CHI;
	public static String URL_UPGRADE_TRIAL_AON_ENG;
	public static String URL_UPGRADE_TRIAL_AON_CHI;
	public static String URL_PELTEREL_TRIAL_ENG;
	public static String URL_PELTEREL_TRIAL_CHI;
	public static String URL_PELTEREL_TRIAL_TNC_ENG;
	public static String URL_PELTEREL_TRIAL_TNC_CHI;
	public static String URL_PELTEREL_STORES_ENG;
	public static String URL_PELTEREL_STORES_CHI;
	public static String URL_PELTEREL_HAS_PROMOTION_ENG;
	public static String URL_PELTEREL_HAS_PROMOTION_CHI;
	public static String URL_PELTEREL_NO_PROMOTION_ENG;
	public static String URL_PELTEREL_NO_PROMOTION_CHI;
	public static String URL_PELTEREL_PROMOTION_CODE_OK_ENG;
	public static String URL_PELTEREL_PROMOTION_CODE_OK_CHI;
	public static String FAQ_WEBSITE_ENG;
	public static String FAQ_WEBSITE_CHI;
	public static String SERVICE_WEBSITE_ENG;
	public static String SERVICE_WEBSITE_CHI;
	public static String SERVICE_WEBSITE_EC_ENG;
	public static String SERVICE_WEBSITE_EC_CHI;

	static {
		// The key is read before the base and is never touched by setServer. A later setServer
		// call keeps the key from the setting.
		API_SET_EC_UPLOAD_ENCRYPT_KEY = System.getProperty("aon.ec.key", "aon-ec-document-key-32-bytes-000");
		// Both properties are read once, when the class loads. Changing them afterwards has no
		// effect until setServer is called again.
		setServer(System.getProperty("aon.server", "http://127.0.0.1:8480"),
				System.getProperty("aon.server.tls", "https://127.0.0.1:8443"));
	}

	/**
	 * Points every URL at the server base s and the statistics upload at its https base tls.
	 */
	public static void setServer(String s, String tls) {
		SERVER_TLS = tls.endsWith("/") ? tls.substring(0, tls.length() - 1) : tls;
		// The one-argument form does all the URL building. This overload only adds the https base
		// first.
		setServer(s);
	}

	/**
	 * Points every URL at the server base s (for example "http://127.0.0.1:40123"). Classes that
	 * copy a URL into their own constant (HessianHandler) keep the base set before they load.
	 */
	public static void setServer(String s) {
		if (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		// SERVER holds the trimmed base, which is what other modules that read it get.
		SERVER = s;

		AON_GET_SERVICE_STATUS_NEW = s + "/proxy/getServiceStatus.do";
		AON_GET_AVAILABLE_AON = s + "/proxy/getAvailAonList.do";
		AON_PROVISION_PROXY = s + "/proxy/proxyProvision.do";
		AON_PROVISION_AON = s + "/proxy/provisionAon.do";
		AON_PROVISION_AON_YEAR = s + "/proxy/provisionAonYear.do";
		AON_REMOVE_AON_POOL = s + "/proxy/removeAonPool.do";
		AON_UPDATE_SETTINGS = s + "/proxy/aonSettingUpdate.do";
		AON_SET_ALIAS_AUTO = s + "/proxy/setAliasAuto.do";
		AON_GET_ACCOUNT_NUMBER = s + "/proxy/getActNumber.do";
		AON_DPROVISION_PROXY = s + "/proxy/proxyDeprovision.do";
		AON_REACTIVATE_PROXY = s + "/proxy/proxyReactivate.do";
		AON_REACTIVATE_YEAR = s + "/proxy/proxyReactivateYear.do";
		AON_REACTIVATE_DAY = s + "/proxy/proxyReactivateDay.do";
		AON_GET_FEE_SUMMARY = s + "/proxy/getFeeSummary.do";
		AON_CHECK_PROMO_PROGRAM = s + "/proxy/checkPromoProg.do";
		AON_VALIDATE_PROMO_CODE = s + "/proxy/validatePromoCode.do";
		AON_UPGRADE_PLAN_D2Y = s + "/proxy/changePlanAonD2Y.do";
		AON_UPGRADE_PLAN_T2D = s + "/proxy/changePlanAonT2D.do";
		AON_UPGRADE_PLAN_T2Y = s + "/proxy/changePlanAonT2Y.do";

		// This one ends in ".json" rather than ".do". The EC calls sit under /proxy except the
		// document steps, which go under /upload.
		AON_EC_INFO_JSON = s + "/proxy/ecInfo.json";
		AON_ACTIVATE_EC = s + "/proxy/activateEasyNumber.do";
		AON_GET_EC_STATUS = s + "/proxy/getEcServiceStatus.do";
		AON_EC_SET_ALIAS = s + "/proxy/setEasyNumberAlias.do";
		API_SET_EC_ROUTE = s + "/proxy/setEasyNumberRoute.do";
		API_SET_EC_CHECK_DOC = s + "/upload/checkDoc.do";
		API_SET_EC_UPLOAD_ID = s + "/upload/uploadId.do";
		API_SET_EC_UPLOAD_DOC = s + "/upload/uploadPhoto.do";

		// The two PIN steps are under /auth. The registration that follows them is under
		// /aonServer, with the device checks.
		AON_REQUEST_PIN = s + "/auth/submitMsisdn.do";
		AON_VERIFY_PIN = s + "/auth/verifyPin.do";
		AON_REGISTER_USER = s + "/aonServer/registerUserAon.do";

		AON_VALIDATE_DEVICE = s + "/aonServer/validateDevice.do";
		AON_IS_SMC_POSTPAID = s + "/aonServer/isSmcPostpaidCust.do";
		AON_PUSH_UPDATE_NOTICE_DEVICE_INFO = s + "/aonServer/updateNoticeDeviceInfo.do";
		AON_REGISTER_FCM_TOKEN = s + "/aonServer/registerFcmToken.do";
		SMC_PUSH_REGISTER_NOTICE_TOKEN = s + "/push/registerDevice.do";
		SMC_PUSH_UPDATE_NOTICE_DEVICE_INFO = s + "/push/updateDeviceInfo.do";
		SMC_PUSH_UPDATE_NOTICE_TOKEN = s + "/push/updateToken.do";
		SMC_PUSH_CLICKED = s + "/push/noticeClicked.do";

		SMC_APP_VERSION = s + "/smc/appVersion";
		SMC_APP_VERSION_PRIORITY = s + "/smc/appVersionPriority";
		// The ##1 to ##5 markers stand where the imei, app, device, version and apn values go. The
		// string is not a usable URL until the caller has replaced every marker.
		SMC_APP_MANAGEMENT = s + "/smc/appManagement?imei=##1&app=##2&device=##3&version=##4&apn=##5";
		SMC_APP_REGISTER = s + "/smc/appRegister?imei=##1&device=##2";

		AON_PCI_PAYMENT_REGISTER = s + "/payment/pciRegister.do";
		SMC_CREDIT_CARD_PAYMENT = s + "/payment/card";
		SMC_CREDIT_CARD_REDIRECT = s.toLowerCase(java.util.Locale.ENGLISH) + "/payment/return";
		SMC_CREDIT_CARD_VERIFY_ECR = s + "/payment/verifyEcr.do";
		SMC_CREDIT_CARD_VERIFY_MPAY_ECR = s + "/payment/verifyMpayEcr.do";
		SMC_PAYMENT_CLICK_HERE = s + "/web/payment-help.html";
		AON_TOPUP_WALLET = s + "/payment/topupWallet.do";
		AON_STORE_TOPUP_WALLET = s + "/payment/topupStoreWallet.do";
		AON_CHECK_WALLET_BALANCE = s + "/payment/checkWalletBalance.do";

		// The messaging service endpoint has no ".do" suffix. The IM calls below are plain .do
		// paths.
		HESSIAN_SERVICE = s + "/im/hessian";
		API_IM_LOGIN = s + "/im/notifyLoginAon.do";
		API_IM_LOGOUT = s + "/im/notifyLogoutAon.do";
		API_IM_SEND_SMS = s + "/im/sendEncodeSMSAon.do";
		API_IM_SEND_MMS = s + "/im/sendEncodeMMSAon.do";
		API_IM_RECEIVE_SMS = s + "/im/receiveSMSAon.do";
		API_IM_RECEIVE_MMS = s + "/im/receiveMMSAon.do";
		API_IM_ACK_SMS = s + "/im/acknowledgeSMSReceiptAon.do";
		API_IM_ACK_MMS = s + "/im/acknowledgeMMSReceiptAon.do";

		// This uses SERVER_TLS, not s. A call to the one-argument setServer leaves SERVER_TLS
		// unchanged, so this URL keeps the previous https base while every other URL moves to the
		// new one.
		API_STAT_UPLOAD = SERVER_TLS + "/stat/upload";

		URL_WEBAPP_OTP = s + "/webapp/otp";
		URL_WEBAPP_NONSUB = s + "/webapp/nonsub";
		URL_WEBAPP_ADDNUM = s + "/webapp/addnum";
		URL_WEBAPP_EC_UPLOAD_DOC = s + "/webapp/ec-upload-doc";
		URL_WEBAPP_CHOOSE_AON = s + "/webapp/choose-aon";
		URL_WEBAPP_AON_UPGRADE_DAY = s + "/webapp/upgrade-day";
		URL_WEBAPP_AON_UPGRADE_DAY_FIXLINE = s + "/webapp/upgrade-day-fixline";
		URL_WEBAPP_AON_TOPUP_CHOOSE_PAYMENT = s + "/webapp/topup-choose-payment";

		URL_TNC_ENG = s + "/web/tnc-en.html";
		URL_TNC_CHI = s + "/web/tnc-zh.html";
		URL_PP_ENG = s + "/web/privacy-en.html";
		URL_PP_CHI = s + "/web/privacy-zh.html";
		URL_GooglePP_ENG = s + "/web/store-privacy-en.html";
		URL_GooglePP_CHI = s + "/web/store-privacy-zh.html";
		URL_ST_APP = s + "/web/network-help.html";
		// These page URLs already carry a "?lang=" query. Any further parameter therefore has to
		// start with "&", not "?".
		URL_CHOOSE_AON_ENG = s + "/web/choose-number-en.html?lang=en"; // callers append "&..."
		URL_CHOOSE_AON_CHI = s + "/web/choose-number-zh.html?lang=zh"; // callers append "&..."
		URL_UPGRADE_D2Y_ENG = s + "/web/upgrade-day-to-year-en.html?lang=en"; // callers append "&..."
		URL_UPGRADE_D2Y_CHI = s + "/web/upgrade-day-to-year-zh.html?lang=zh"; // callers append "&..."
		URL_UPGRADE_TRIAL_AON_ENG = s + "/web/upgrade-trial-en.html?lang=en"; // callers append "&..."
		URL_UPGRADE_TRIAL_AON_CHI = s + "/web/upgrade-trial-zh.html?lang=zh"; // callers append "&..."
		URL_PELTEREL_TRIAL_ENG = s + "/web/trial-en.html";
		URL_PELTEREL_TRIAL_CHI = s + "/web/trial-zh.html";
		URL_PELTEREL_TRIAL_TNC_ENG = s + "/web/trial-tnc-en.html";
		URL_PELTEREL_TRIAL_TNC_CHI = s + "/web/trial-tnc-zh.html";
		URL_PELTEREL_STORES_ENG = s + "/web/stores-en.html";
		URL_PELTEREL_STORES_CHI = s + "/web/stores-zh.html";
		URL_PELTEREL_HAS_PROMOTION_ENG = s + "/web/promotion-en.html";
		URL_PELTEREL_HAS_PROMOTION_CHI = s + "/web/promotion-zh.html";
		URL_PELTEREL_NO_PROMOTION_ENG = s + "/web/no-promotion-en.html";
		URL_PELTEREL_NO_PROMOTION_CHI = s + "/web/no-promotion-zh.html";
		URL_PELTEREL_PROMOTION_CODE_OK_ENG = s + "/web/promotion-code-ok-en.html";
		URL_PELTEREL_PROMOTION_CODE_OK_CHI = s + "/web/promotion-code-ok-zh.html";
		FAQ_WEBSITE_ENG = s + "/web/faq-en.html";
		FAQ_WEBSITE_CHI = s + "/web/faq-zh.html";
		SERVICE_WEBSITE_ENG = s + "/web/service-en.html";
		SERVICE_WEBSITE_CHI = s + "/web/service-zh.html";
		SERVICE_WEBSITE_EC_ENG = s + "/web/service-ec-en.html";
		SERVICE_WEBSITE_EC_CHI = s + "/web/service-ec-zh.html";
	}
}
