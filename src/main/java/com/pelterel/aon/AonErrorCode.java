/*
 * Turns an error string from a backend call, together with the API that produced it, into a short
 * bracketed code for display or logging. CODE_MAP is built once when the class loads and keys each
 * numeric code on a (code string, KeyApi) pair. getCode looks up the exact pair first, then tries
 * a fallback keyed on the API or its category. If that also fails, it asks getDefaultApiErrorCode
 * for a per-API letter code. When an exception is passed in, getDefaultApiErrorCode adds the code
 * that getNetworkErrorCode derives from the exception's exact class.
 */
package com.pelterel.aon;

import android.util.Base64DataException;
import android.util.MalformedJsonException;

import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.DownloadManagerPostException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.NotActiveException;
import java.io.ObjectStreamException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.io.WriteAbortedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.Collections;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds only static state and static methods; the one lookup table is shared by every caller.
 */
public class AonErrorCode {
	/**
	 * Read-only once class initialisation finishes, so concurrent reads from getCode need no
	 * locking.
	 */
	public static final Map<Key, String> CODE_MAP = createMap();

	/**
	 * The leading digit of each value groups it by service: 0xxx subscription, 1xxx message, 2xxx
	 * proxy, 3xxx aonServer, 4xxx sip, 5xxx payment, 7xxx auth and 8xxx fcm, with 99001 for the
	 * client-side NA entry.
	 */
	private static Map<Key, String> createMap() {
		// Filled with HashMap.put, so if the same pair is put twice only the later value is kept.
		Map<Key, String> result = new HashMap<>();
		// Key strings come either from KeyCode names or from literals; both are plain Strings, so
		// KeyCode.SYS_ERROR.name() and "SYS_ERROR" build equal keys.
		result.put(new Key(KeyCode.aonReady_false.name(), KeyApi.subscription_getServiceStatus), "0001");
		result.put(new Key(KeyCode.status_not_ok.name(), KeyApi.subscription_getServiceStatus), "0002");

		// message errors
		result.put(new Key("SYS_ERROR", KeyApi.message_general), "1001");
		// The message_general entries also serve every other API whose category is "message",
		// through the fallback in getCode.
		result.put(new Key("NOT_AUTH", KeyApi.message_general), "1002");
		result.put(new Key("USER_NOT_FOUND", KeyApi.message_general), "1003");
		result.put(new Key("INVALID_PARAM", KeyApi.message_general), "1004");
		result.put(new Key("INVALID_FORMAT", KeyApi.message_general), "1005");
		result.put(new Key("INVALID_SESSION", KeyApi.message_general), "1006");
		// Entries for message_send are checked before message_general, so a code defined under
		// both would resolve to the message_send value.
		result.put(new Key("NOT_ENOUGH_QUOTA", KeyApi.message_send), "1007");
		// The whole string, parenthesised number included, must match. For example,
		// "BILLING_API_ERROR(-2)" on message_send has no entry here and none under
		// message_general, so getCode ends at the default branch and returns " [A00 ]".
		result.put(new Key("BILLING_API_ERROR(-1)", KeyApi.message_send), "1008");
		result.put(new Key("BILLING_API_ERROR(-3)", KeyApi.message_send), "1009");
		result.put(new Key("BILLING_API_ERROR(-5)", KeyApi.message_send), "1010");
		result.put(new Key("BILLING_API_ERROR(-6)", KeyApi.message_send), "1011");
		result.put(new Key("BILLING_API_ERROR(-7)", KeyApi.message_send), "1012");
		result.put(new Key("BILLING_API_ERROR(-9)", KeyApi.message_send), "1013");
		result.put(new Key("BILLING_API_ERROR(-10)", KeyApi.message_send), "1014");
		result.put(new Key("BILLING_API_ERROR(-11)", KeyApi.message_send), "1015");
		result.put(new Key("BILLING_API_ERROR(-12)", KeyApi.message_send), "1016");
		result.put(new Key("BILLING_API_ERROR(-13)", KeyApi.message_send), "1017");
		result.put(new Key("BILLING_API_ERROR(-14)", KeyApi.message_send), "1018");
		result.put(new Key("BILLING_API_ERROR(-17)", KeyApi.message_send), "1019");
		result.put(new Key("BILLING_API_ERROR(-19)", KeyApi.message_send), "1020");
		result.put(new Key("BILLING_API_ERROR(-21)", KeyApi.message_send), "1021");
		result.put(new Key("BILLING_API_ERROR(-23)", KeyApi.message_send), "1022");
		result.put(new Key("BILLING_API_ERROR(-25)", KeyApi.message_send), "1023");
		result.put(new Key("BILLING_API_ERROR(-99)", KeyApi.message_send), "1024");
		result.put(new Key("BILLING_API_ERROR(-100)", KeyApi.message_send), "1025");
		result.put(new Key("BILLING_API_ERROR(-101)", KeyApi.message_send), "1026");
		result.put(new Key("BILLING_API_ERROR(-102)", KeyApi.message_send), "1027");
		result.put(new Key("BILLING_API_ERROR(-103)", KeyApi.message_send), "1028");
		result.put(new Key("MSG_ID_INVALID", KeyApi.message_send), "1029");
		result.put(new Key("NO_MESSAGE", KeyApi.message_send), "1030");



		// proxy general errors
		result.put(new Key("INVALID_PARAM", KeyApi.proxy_general), "2001");
		result.put(new Key("SYS_ERROR", KeyApi.proxy_general), "2002");
		result.put(new Key("PROXY_ERROR", KeyApi.proxy_general), "2003");

		// KeyCode.PROXY_NO_RECORD_FOUND.name() is "PROXY_NO_RECORD_FOUND", the same string as the
		// literal used from the deprovision block onward, so both forms reach the same keys.
		result.put(new Key(KeyCode.PROXY_NO_RECORD_FOUND.name(), KeyApi.proxy_getServiceStatus), "2004");
		result.put(new Key(KeyCode.PROXY_NO_RECORD_FOUND.name(), KeyApi.proxy_proxyProvision), "2005");
		result.put(new Key(KeyCode.PROXY_NO_RECORD_FOUND.name(), KeyApi.proxy_removeAonPool), "2006");
		result.put(new Key(KeyCode.PROXY_NO_RECORD_FOUND.name(), KeyApi.proxy_aonSettingUpdate), "2007");

		// The same code string gets a separate number for each proxy API; the API half of the key
		// tells them apart.
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_getServiceStatus), "2008");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_proxyProvision), "2009");

		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_getServiceStatus), "2010");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_proxyProvision), "2011");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_getAvailAonList), "2012");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_removeAonPool), "2013");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_provisionAon), "2014");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_aonSettingUpdate), "2015");


		result.put(new Key("PROXY_PN_ALREADY_EXIST", KeyApi.proxy_proxyProvision), "2016");
		result.put(new Key("PROXY_AON_ALREADY_EXIST", KeyApi.proxy_proxyProvision), "2017");
		result.put(new Key("PROXY_MAX_AON_REACHED", KeyApi.proxy_proxyProvision), "2018");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_proxyProvision), "2019");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_provisionAon), "2020");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_aonSettingUpdate), "2021");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_proxyProvision), "2022");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_removeAonPool), "2023");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_provisionAon), "2024");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_aonSettingUpdate), "2025");
		result.put(new Key("PROXY_AON_NOT_PROVISIONED", KeyApi.proxy_provisionAon), "2026");
		result.put(new Key("PROXY_VALID_AON_EXIST", KeyApi.proxy_provisionAon), "2027");


		// The status_not_ok string is also used under subscription_getServiceStatus, where it maps
		// to 0002 instead of 2028.
		result.put(new Key(KeyCode.status_not_ok.name(), KeyApi.proxy_proxyProvision), "2028");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_proxyProvision), "2029");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_proxyProvision), "2030");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_getActNumber), "2031");
		result.put(new Key("PROXY_RECORD_UNMATCH", KeyApi.proxy_getServiceStatus), "2032");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_getActNumber), "2033");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_proxyProvision), "2034");

		// This block and the ones after it use string literals rather than KeyCode names for proxy
		// codes.
		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_proxyDeprovision), "2035");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_proxyDeprovision), "2036");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_proxyDeprovision), "2037");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_proxyDeprovision), "2038");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_proxyDeprovision), "2039");
		result.put(new Key("PROXY_CONTRACT_EXIST", KeyApi.proxy_proxyDeprovision), "2040");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_proxyDeprovision), "2041");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_proxyDeprovision), "2042");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_proxyDeprovision), "2043");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_proxyReactivate), "2044");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_proxyReactivate), "2045");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_proxyReactivate), "2046");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_proxyReactivate), "2047");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_proxyReactivate), "2048");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_proxyReactivate), "2049");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_proxyReactivate), "2050");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_proxyReactivate), "2051");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_getFeeSummary), "2052");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_getFeeSummary), "2053");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_proxyUpdate), "2054");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_proxyUpdate), "2055");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_proxyUpdate), "2056");
		result.put(new Key("PROXY_PN_ALREADY_EXIST", KeyApi.proxy_proxyUpdate), "2057");
		result.put(new Key("PROXY_AON_ALREADY_EXIST", KeyApi.proxy_proxyUpdate), "2058");
		result.put(new Key("PROXY_MAX_AON_REACHED", KeyApi.proxy_proxyUpdate), "2059");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_proxyUpdate), "2060");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_proxyUpdate), "2061");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_proxyUpdate), "2062");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_proxyUpdate), "2063");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_proxyUpdate), "2064");
		result.put(new Key("PROXY_CONTRACT_EXIST", KeyApi.proxy_proxyUpdate), "2065");
		// These entries share the PROXY_CONTRACT_EXIST code across several provisioning APIs.
		result.put(new Key("PROXY_CONTRACT_EXIST", KeyApi.proxy_proxyProvision), "2066");
		result.put(new Key("PROXY_CONTRACT_EXIST", KeyApi.proxy_proxyDeprovision), "2067");
		result.put(new Key("PROXY_CONTRACT_EXIST", KeyApi.proxy_proxyReactivate), "2068");

		// These are trial-related codes for status and provisioning.
		result.put(new Key("PROXY_NO_TRIAL", KeyApi.proxy_getServiceStatus), "2069");
		result.put(new Key("PROXY_TRIAL_EXIST", KeyApi.proxy_getServiceStatus), "2070");
		result.put(new Key("PROXY_TRIAL_REG_BEFORE", KeyApi.proxy_proxyProvision), "2071");

		// The promo-code APIs only define parameter and action errors; their other codes fall back
		// to proxy_general.
		result.put(new Key("PROXY_PROMO_INVALID", KeyApi.proxy_validatePromoCode), "2078");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_validatePromoCode), "2079");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_validatePromoCode), "2080");

		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_checkPromoProg), "2081");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_checkPromoProg), "2082");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_provisionAonYear), "2083");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_provisionAonYear), "2084");
		result.put(new Key("PROXY_PN_ALREADY_EXIST", KeyApi.proxy_provisionAonYear), "2085");
		result.put(new Key("PROXY_AON_ALREADY_EXIST", KeyApi.proxy_provisionAonYear), "2086");
		result.put(new Key("PROXY_MAX_AON_REACHED", KeyApi.proxy_provisionAonYear), "2087");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_provisionAonYear), "2088");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_provisionAonYear), "2089");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_provisionAonYear), "2090");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_provisionAonYear), "2091");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_provisionAonYear), "2092");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_provisionAonYear), "2093");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_changePlanAonT2D), "2094");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_changePlanAonT2D), "2095");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_changePlanAonT2D), "2096");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_changePlanAonT2D), "2097");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_changePlanAonT2D), "2098");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_changePlanAonT2D), "2099");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_changePlanAonT2D), "2100");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_changePlanAonT2D), "2101");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_changePlanAonT2Y), "2102");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_changePlanAonT2Y), "2103");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_changePlanAonT2Y), "2104");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_changePlanAonT2Y), "2105");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_changePlanAonT2Y), "2106");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_changePlanAonT2Y), "2107");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_changePlanAonT2Y), "2108");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_changePlanAonT2Y), "2109");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_changePlanAonD2Y), "2110");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_changePlanAonD2Y), "2111");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_changePlanAonD2Y), "2112");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_changePlanAonD2Y), "2113");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_changePlanAonD2Y), "2114");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_changePlanAonD2Y), "2115");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_changePlanAonD2Y), "2116");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_changePlanAonD2Y), "2117");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_proxyReactivateYear), "2118");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_proxyReactivateYear), "2119");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_proxyReactivateYear), "2120");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_proxyReactivateYear), "2121");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_proxyReactivateYear), "2122");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_proxyReactivateYear), "2123");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_proxyReactivateYear), "2124");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_proxyReactivateYear), "2125");

		result.put(new Key("PROXY_NO_RECORD_FOUND", KeyApi.proxy_proxyReactivateDay), "2126");
		result.put(new Key("PROXY_NO_AON_FOUND", KeyApi.proxy_proxyReactivateDay), "2127");
		result.put(new Key("PROXY_CC_USER_TYPE", KeyApi.proxy_proxyReactivateDay), "2128");
		result.put(new Key("PROXY_CREATE_VAS_FAIL", KeyApi.proxy_proxyReactivateDay), "2129");
		result.put(new Key("PROXY_ADD_MD_FAIL", KeyApi.proxy_proxyReactivateDay), "2130");
		result.put(new Key("PROXY_PROFILE_INCOMPLETE", KeyApi.proxy_proxyReactivateDay), "2131");
		result.put(new Key("PROXY_INVALID_PARAM", KeyApi.proxy_proxyReactivateDay), "2132");
		result.put(new Key("PROXY_INVALID_ACTION", KeyApi.proxy_proxyReactivateDay), "2133");


		// aonserver errors
		result.put(new Key("SYS_ERROR", KeyApi.aonServer_general), "3001");
		// Any API whose category is "aonServer" falls back to these general entries when its own
		// pair is missing; none of the specific aonServer APIs has its own entry.
		result.put(new Key("NOT_AUTH", KeyApi.aonServer_general), "3002");
		result.put(new Key("INVALID_PARAM", KeyApi.aonServer_general), "3003");
		result.put(new Key("DEVICE_ID_NOT_FOUND", KeyApi.aonServer_general), "3004");
		result.put(new Key("ECR_EXIST", KeyApi.aonServer_general), "3005");

		// sip errors
		result.put(new Key(KeyCode.TOKEN_INVALID.name(), KeyApi.sip_provision), "4001");
		// OTHER_ERROR also appears under sip_dial, the auth APIs and NA, each with a different
		// number.
		result.put(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.sip_provision), "4002");
		result.put(new Key(KeyCode.OTHER_OTHER_ERROR.name(), KeyApi.sip_provision), "4003");
		result.put(new Key(KeyCode.LOGIN_FAIL.name(), KeyApi.sip_login), "4004");
		result.put(new Key(KeyCode.DIAL_FAIL.name(), KeyApi.sip_dial), "4005");
		result.put(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.sip_dial), "4006");


		// payment
		result.put(new Key("INVALID_PARAM", KeyApi.payment_ccPayment), "5001");
		// Payment APIs have no general fallback in getCode, so an unlisted payment code goes
		// straight to the letter default.
		result.put(new Key("SYSTEM_ERR", KeyApi.payment_ccPayment), "5002");
		result.put(new Key("INVALID_METHOD", KeyApi.payment_ccPayment), "5003");
		result.put(new Key("VBV_ERR_INIT", KeyApi.payment_ccPayment), "5004");
		result.put(new Key("VBV_ERR_COMPLETE", KeyApi.payment_ccPayment), "5005");
		result.put(new Key("VBV_ERR_EXCEED_COUNT", KeyApi.payment_ccPayment), "5006");
		result.put(new Key("VBV_ERR_EXCEED_AMOUNT", KeyApi.payment_ccPayment), "5007");
		result.put(new Key("VBV_ERR_BLACKLIST", KeyApi.payment_ccPayment), "5008");

		// The back-end card API keeps its own copies of INVALID_PARAM and SYSTEM_ERR, numbered
		// 5009 and 5011.
		result.put(new Key("INVALID_PARAM", KeyApi.payment_ccPaymentBackEndAPI), "5009");
		result.put(new Key("NOT_FOUND", KeyApi.payment_ccPaymentBackEndAPI), "5010");
		result.put(new Key("SYSTEM_ERR", KeyApi.payment_ccPaymentBackEndAPI), "5011");


		// Wallet top-up and balance-check codes interleave: even numbers for top-up, odd numbers
		// for balance.
		result.put(new Key("PAYMENT_INVALID_PARAM", KeyApi.payment_topupOttWallet), "5012");
		result.put(new Key("PAYMENT_INVALID_PARAM", KeyApi.payment_checkOttWalletBalance), "5013");
		result.put(new Key("PAYMENT_NOT_FOUND", KeyApi.payment_topupOttWallet), "5014");
		result.put(new Key("PAYMENT_NOT_FOUND", KeyApi.payment_checkOttWalletBalance), "5015");
		result.put(new Key("PAYMENT_ERROR", KeyApi.payment_topupOttWallet), "5016");
		result.put(new Key("PAYMENT_ERROR", KeyApi.payment_checkOttWalletBalance), "5017");

		result.put(new Key("PAYMENT_INVALID_PARAM", KeyApi.payment_topupStoreOttWallet), "5018");
		result.put(new Key("PAYMENT_NOT_FOUND", KeyApi.payment_topupStoreOttWallet), "5019");
		result.put(new Key("PAYMENT_ERROR", KeyApi.payment_topupStoreOttWallet), "5020");
		result.put(new Key("PAYMENT_ALREADY_EXISTS", KeyApi.payment_topupStoreOttWallet), "5021");

		// auth
		result.put(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.auth_verifyPin), "7001");
		// These OTHER_ERROR entries are the targets of the auth fallbacks in getCode. An unmatched
		// submitMsisdn code yields 7002, and an unmatched verifyPin code yields 7001.
		result.put(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.auth_submitMsisdn), "7002");
		// Numeric strings are matched as text like any other code, so "501" on submitMsisdn gives
		// 7003 and on verifyPin gives 7007.
		result.put(new Key("501", KeyApi.auth_submitMsisdn), "7003");
		result.put(new Key("504", KeyApi.auth_submitMsisdn), "7004");
		result.put(new Key("506", KeyApi.auth_submitMsisdn), "7005");
		result.put(new Key("513", KeyApi.auth_submitMsisdn), "7006");
		result.put(new Key("501", KeyApi.auth_verifyPin), "7007");
		result.put(new Key("502", KeyApi.auth_verifyPin), "7008");
		result.put(new Key("503", KeyApi.auth_verifyPin), "7009");
		result.put(new Key("504", KeyApi.auth_verifyPin), "7010");
		result.put(new Key("506", KeyApi.auth_verifyPin), "7011");

		// fcm
		result.put(new Key(KeyCode.FCM_REGISTER_FAIL.name(), KeyApi.fcm), "8001");

		// Only an exact lookup reaches this entry: NA's category "client" has no fallback branch
		// in getCode.
		result.put(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.NA), "99001");


		// No other code can write to the map after this, so the table is fixed once the class is
		// loaded.
		return Collections.unmodifiableMap(result);
	}

	/**
	 * Lookup key that pairs a server code string with the API it came from. Both fields must be
	 * non-null, because equals and hashCode dereference them.
	 */
	static class Key {
		/**
		 * This is the raw code string, compared by value.
		 */
		String code;
		/**
		 * This is the originating API, compared by identity.
		 */
		KeyApi api;

		/**
		 * Lookups in getCode build a fresh Key for each query, so equality must be by value, not
		 * by reference.
		 */
		public Key(String c, KeyApi a) {
			code = c;
			api = a;
		}

		/**
		 * Without this override and hashCode, a freshly built lookup Key would never find the
		 * entry stored in CODE_MAP.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) {
				return false;
			}
			Key o = (Key) obj;
			// Enum constants are singletons, so == on api is enough.
			if (o.code.equals(this.code) && o.api == this.api) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Equal keys give identical concatenated strings, so equal objects always hash alike, as
		 * HashMap requires.
		 */
		@Override
		public int hashCode() {
			// For example, ("SYS_ERROR", message_general) hashes the string
			// "SYS_ERRORmessage_general". Different pairs whose text concatenates the same would
			// collide, but equals still separates them.
			return (this.code + this.api.name()).hashCode();
		}
	}

	/**
	 * The constant names themselves are used as code strings through name(), so renaming one
	 * changes the key it builds.
	 */
	public enum KeyCode {
		aonReady_false, status_not_ok, PROXY_NO_RECORD_FOUND,
		SYS_ERROR,
		INVALID_PARAM, ECR_EXIST,
		// sip error
		TOKEN_INVALID, OTHER_ERROR, OTHER_OTHER_ERROR, LOGIN_FAIL, DIAL_FAIL,
		// fcm error (8xxx)
		FCM_REGISTER_FAIL,
	}

	/**
	 * The category string drives fallback in getCode: only "message", "proxy" and "aonServer" have
	 * a general table to fall back on.
	 */
	public enum KeyApi {
		subscription_getServiceStatus("subscription"),
		message_general("message"),
		message_send("message"),
		ackSMS("message"),
		ackMMS("message"),
		proxy_general("proxy"),
		proxy_getServiceStatus("proxy"),
		proxy_proxyProvision("proxy"),
		proxy_aonSettingUpdate("proxy"),
		proxy_getAvailAonList("proxy"),
		proxy_removeAonPool("proxy"),
		proxy_provisionAon("proxy"),
		proxy_getActNumber("proxy"),
		proxy_proxyDeprovision("proxy"),
		proxy_proxyReactivate("proxy"),
		proxy_getFeeSummary("proxy"),
		proxy_proxyUpdate("proxy"),
		proxy_validatePromoCode("proxy"),
		proxy_checkPromoProg("proxy"),
		proxy_provisionAonYear("proxy"),
		proxy_changePlanAonT2D("proxy"),
		proxy_changePlanAonT2Y("proxy"),
		proxy_changePlanAonD2Y("proxy"),
		proxy_proxyReactivateYear("proxy"),
		proxy_proxyReactivateDay("proxy"),
		aonServer_registerUserAon("aonServer"),
		aonServer_validateDevice("aonServer"),
		aonServer_general("aonServer"),
		aonServer_isSmcPostpaidCust("aonServer"),
		sip_provision("sip"),
		sip_login("sip"),
		sip_dial("sip"),
		payment_ccPayment("payment"),
		payment_ccPaymentBackEndAPI("payment"),
		payment_topupOttWallet("payment"),
		payment_topupStoreOttWallet("payment"),
		payment_checkOttWalletBalance("payment"),
		payment_pci_register("payment"),
		auth_submitMsisdn("auth"),
		auth_verifyPin("auth"),
		/**
		 * NA gets category "client", which matches no fallback branch and no case in
		 * getDefaultApiErrorCode.
		 */
		NA("client"),
		fcm("fcm"),
		smcAppManagement("smc"),
		smcAppRegister("smc"),
		push_register_notice_device("push"),
		push_update_device_info("push"),
		push_update_token("push"),
		push_notice_clicked("push"),
		ec_upload_doc("upload"),
		/**
		 * This constant's category "proxy" sends its unmatched codes to proxy_general; its letter
		 * default is A35.
		 */
		set_alias_auto("proxy");

		/**
		 * This field is read only by the category fallback in getCode.
		 */
		String category;

		/**
		 * Every constant supplies a category, so category is never null and equals() on it cannot
		 * throw.
		 */
		KeyApi(String category) {
			this.category = category;
		}
	}


	/**
	 * The api argument must not be null, since the log line calls api.name(). The result is always
	 * wrapped as " [" + code + "]", with a leading space. For example, ("NOT_AUTH", message_send)
	 * has no direct entry, so the message fallback finds message_general and returns " [1002]".
	 */
	public static String getCode(String code, KeyApi api) {
		LogManager.i("AonErrorCode", "getCode key:" + code + ", api:" + api.name());

		// The exact (code, api) pair is tried first.
		String result = CODE_MAP.get(new Key(code, api));

		// code not found handling
		if (result == null || result.equals("")) {
			// The auth APIs fall back to their OTHER_ERROR entry, not to the same code under a
			// general API.
			if (api == KeyApi.auth_submitMsisdn) {
				result = CODE_MAP.get(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.auth_submitMsisdn));
			} else if (api == KeyApi.auth_verifyPin) {
				result = CODE_MAP.get(new Key(KeyCode.OTHER_ERROR.name(), KeyApi.auth_verifyPin));
			} else if (api.category.equals("message")) {
				// These branches keep the original code string and swap only the API for its
				// category's general one, so they can still miss and leave result null.
				result = CODE_MAP.get(new Key(code, KeyApi.message_general));
			} else if (api.category.equals("proxy")) {
				result = CODE_MAP.get(new Key(code, KeyApi.proxy_general));
			} else if (api.category.equals("aonServer")) {
				result = CODE_MAP.get(new Key(code, KeyApi.aonServer_general));
			} else {
				// An empty string, like null, sends control to the default code below.
				result = "";
			}
		}

		// The brackets are built here for every path, including the default one.
		StringBuilder sb = new StringBuilder();
		sb.append(" [");
		// error code not found from Key
		if (result == null || result.equals("")) {
			// Passing null for the exception yields just the letter code and a trailing space. For
			// example, an unmatched sip_login code becomes " [A00 ]".
			result = getDefaultApiErrorCode(api, null);
		}
		// With the default path the value already ends in a space, so the closing bracket follows
		// it.
		sb.append(result);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * With a null exception the result is "Xnn " with no brackets. With an exception it is "[Xnn
	 * -dddd]". For example, proxy_getServiceStatus with UnknownHostException gives "[A01 -1018]".
	 */
	public static String getDefaultApiErrorCode(KeyApi api, Exception ex) {
		// Returns an empty string without touching the exception argument.
		if (api == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		// APIs without a case here, such as the message, sip, subscription, fcm and general APIs,
		// get A00.
		switch (api) {
			case proxy_getServiceStatus: sb.append("A01"); break;
			case proxy_removeAonPool: sb.append("A02"); break;
			case proxy_aonSettingUpdate: sb.append("A04"); break;
			case proxy_getAvailAonList: sb.append("A05"); break;
			case proxy_getActNumber: sb.append("A06"); break;
			case proxy_proxyDeprovision: sb.append("A07"); break;
			case proxy_proxyReactivate: sb.append("A08"); break;
			case proxy_proxyReactivateYear: sb.append("A09"); break;
			case proxy_proxyReactivateDay: sb.append("A10"); break;
			case payment_topupStoreOttWallet: sb.append("A11"); break;
			case payment_checkOttWalletBalance: sb.append("A12"); break;
			case aonServer_isSmcPostpaidCust: sb.append("A13"); break;
			case payment_topupOttWallet: sb.append("A15"); break;
			case proxy_provisionAonYear: sb.append("A16"); break;
			case proxy_changePlanAonT2D: sb.append("A17"); break;
			case proxy_changePlanAonT2Y: sb.append("A18"); break;
			case proxy_changePlanAonD2Y: sb.append("A19"); break;
			case proxy_proxyProvision: sb.append("A20"); break;
			case auth_submitMsisdn: sb.append("A21"); break;
			case auth_verifyPin: sb.append("A22"); break;
			case proxy_getFeeSummary: sb.append("A23"); break;
			case proxy_checkPromoProg: sb.append("A24"); break;
			case proxy_validatePromoCode: sb.append("A25"); break;
			case aonServer_registerUserAon: sb.append("A26"); break;
			case aonServer_validateDevice: sb.append("A27"); break;
			case proxy_provisionAon: sb.append("A28"); break;
			case payment_ccPayment: sb.append("A29"); break;
			case payment_ccPaymentBackEndAPI: sb.append("A30"); break;
			case push_register_notice_device: sb.append("A31"); break;
			case push_update_device_info: sb.append("A32"); break;
			case push_update_token: sb.append("A33"); break;
			case push_notice_clicked: sb.append("A34"); break;
			case set_alias_auto: sb.append("A35"); break;

			// A00 is the shared fallback for every unlisted API.
			default: sb.append("A00"); break;
		}
		// The separator space is appended even when no network code follows, which is why
		// getCode's default results end in a space.
		sb.append(" ");

		// Brackets are added only in this branch, because getCode adds its own around the
		// null-exception form.
		if (ex != null) {
			String networkErrorCode = getNetworkErrorCode(ex);
			sb.append(networkErrorCode);
			// The opening bracket is inserted at index 0 after the content is complete, so it
			// wraps the letter code as well as the network code.
			sb.insert(0, "[");
			sb.append("]");
		} else {
			// On this path the returned value has no brackets.
			LogManager.i("getDefaultApiErrorCode", "ex == null");
		}

		String finalCode = sb.toString();
		LogManager.i("getDefaultApiErrorCode", "final code:" + finalCode);
		return finalCode;
	}

	/**
	 * Maps an exception to "-" followed by a four-digit code, judged by its exact runtime class.
	 * The exception must not be null, since getClass() dereferences it.
	 */
	public static String getNetworkErrorCode(Exception ex) {
		StringBuilder sb = new StringBuilder();
		// The dash prefix separates this part from the letter code when getDefaultApiErrorCode
		// joins them.
		sb.append("-");
		// Comparison uses == on Class objects, so subclasses do not match their parent. For
		// example, SSLHandshakeException gets 1030, not SSLException's 1014, and an unlisted
		// IOException subclass gets 1040.
		Class<? extends Exception> aClass = ex.getClass();
		// 1040 is kept for any class that no check below matches.
		String result = "1040";
		// checks run in sequence, so a later match overrides an earlier one
		if (aClass == IOException.class) {
			result = "1001";
		}
		if (aClass == ClientProtocolException.class) {
			result = "1002";
		}
		if (aClass == SocketTimeoutException.class) {
			result = "1003";
		}
		if (aClass == Base64DataException.class) {
			result = "1004";
		}
		if (aClass == ClosedChannelException.class) {
			result = "1005";
		}
		if (aClass == FileNotFoundException.class) {
			result = "1006";
		}
		if (aClass == HttpRetryException.class) {
			result = "1007";
		}
		if (aClass == InterruptedIOException.class) {
			result = "1008";
		}
		if (aClass == InvalidPropertiesFormatException.class) {
			result = "1009";
		}
		if (aClass == MalformedJsonException.class) {
			result = "1010";
		}
		if (aClass == MalformedURLException.class) {
			result = "1011";
		}
		if (aClass == ObjectStreamException.class) {
			result = "1012";
		}
		if (aClass == ProtocolException.class) {
			result = "1013";
		}
		if (aClass == SSLException.class) {
			result = "1014";
		}
		if (aClass == SocketException.class) {
			result = "1015";
		}
		if (aClass == SyncFailedException.class) {
			result = "1016";
		}
		if (aClass == UTFDataFormatException.class) {
			result = "1017";
		}
		if (aClass == UnknownHostException.class) {
			result = "1018";
		}
		if (aClass == UnknownServiceException.class) {
			result = "1019";
		}
		if (aClass == UnsupportedEncodingException.class) {
			result = "1020";
		}
		if (aClass == AsynchronousCloseException.class) {
			result = "1021";
		}
		if (aClass == BindException.class) {
			result = "1022";
		}
		if (aClass == ClosedByInterruptException.class) {
			result = "1023";
		}
		if (aClass == ConnectException.class) {
			result = "1024";
		}
		if (aClass == ConnectTimeoutException.class) {
			result = "1025";
		}
		if (aClass == MalformedInputException.class) {
			result = "1026";
		}
		if (aClass == NoRouteToHostException.class) {
			result = "1027";
		}
		if (aClass == NotActiveException.class) {
			result = "1028";
		}
		if (aClass == PortUnreachableException.class) {
			result = "1029";
		}
		if (aClass == SSLHandshakeException.class) {
			result = "1030";
		}
		if (aClass == SSLKeyException.class) {
			result = "1031";
		}
		if (aClass == SSLPeerUnverifiedException.class) {
			result = "1032";
		}
		if (aClass == SSLProtocolException.class) {
			result = "1033";
		}
		if (aClass == SocketTimeoutException.class) {
			result = "1034";
		}
		if (aClass == StreamCorruptedException.class) {
			result = "1035";
		}
		if (aClass == UnmappableCharacterException.class) {
			result = "1036";
		}
		if (aClass == OptionalDataException.class) {
			result = "1037";
		}
		if (aClass == StreamCorruptedException.class) {
			result = "1038";
		}
		if (aClass == WriteAbortedException.class) {
			result = "1039";
		}
		// The cast cannot fail, because the class was just compared exactly.
		if (aClass == DownloadManagerPostException.class) {
			DownloadManagerPostException downloadManagerPostException = (DownloadManagerPostException) ex;
			// The HTTP status is glued after a "1". For example, status 404 gives "1404", and the
			// returned value is "-1404".
			result = "1" + downloadManagerPostException.getHttpStatusCode();
		}
		// result is never null here, because it starts at "1040" and is only reassigned to
		// literals or to a concatenation.
		sb.append(result);

		return sb.toString();
	}
}
