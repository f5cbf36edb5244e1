/*
 * Holds app-wide constants and mutable static flags, plus helpers for locale switching, resource
 * lookup and call history display. The call log path runs initLogsLists, which calls initLogsList
 * to bucket consecutive related logs by slot index, then initHistoryLogGroup to turn each bucket
 * into a HistoryLogGroup. Grouping relies on getCorrespondentDisplayName, getCallStatus and
 * isSameDay, which must agree for logs to merge. timestampToLogDate is separate and formats one
 * date relative to the current day. Every member is static, so any non-final field here is state
 * shared across the whole process.
 */
package com.pelterel.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.pelterel.domain.HistoryLogGroup;
import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.SipServiceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.utils.LinphoneUtils;

/**
 * Utility holder with only static members; it is never instantiated in the code shown.
 */
public class Common {
	public final static boolean SKIP_SUBSCRIBER = false;
	public static final String REGISTER_STATUS_UPDATE = "REGISTER_STATUS_UPDATE";
	public static final String CALL_LOG_UPDATE = "CALL_LOG_UPDATE";
	public static final String CONTACT_UPDATE = "CONTACT_UPDATE";
	public static final String USER_NOT_EXIST_OR_USER_NOT_AUTH = "USER_NOT_EXIST_OR_USER_NOT_AUTH";
	public final static int wifi_connected = 1;
	public final static int wifi_disconnected = 2;
	public final static String APP_OS = "android";
	/**
	 * The testing and production URLs are both set from the same server constant, so whichever one
	 * OTT_URL_USED picks gives the same base URL.
	 */
	public final static String OTT_URL_TESTING = com.pelterel.aon.config.AonApi.SERVER;
	public final static String OTT_URL_PRODUCTION = com.pelterel.aon.config.AonApi.SERVER;
	/**
	 * Static final fields are fixed when the class is first initialised, so changing the debug
	 * mode after that does not change this host or the URLs built below.
	 */
	public static final String SIP_SERVER = SipServiceManager.getDebugMode() ? "sip-test.example" : "sip.example";
	public final static String OTT_URL_USED = SipServiceManager.getDebugMode() ? OTT_URL_PRODUCTION : OTT_URL_TESTING;
	/**
	 * The purchase URL and the two event URLs are all built on the same OTT_URL_USED base.
	 */
	public static final String OTT_URL = OTT_URL_USED + "/wmc/jsp/voip/voip_purchase.jsp";
	public static final String OTT_PURCHASE_SUC = OTT_URL_USED + "/servlet/ottAppEvent?type=BackToApp&code=PURCHASE_SUCCESS";
	public static final String OTT_PURCHASE_FAIL = OTT_URL_USED + "/servlet/ottAppEvent?type=BackToApp&code=PURCHASE_FAIL";
	public static final String SIP_ACCOUNT_PRE = "";

	public static final String LOG_TAG = "VoIP_Phone";
	public static final String LOG_FOLDER_NAME = "smcphone";
	public static final boolean PRINT_DEBUG_LOG = true;

	/**
	 * Public, non-final and static, so any caller can toggle it and every reader sees the change.
	 */
	public static boolean enableCall = true;

	/**
	 * These response codes are public, non-final statics, so any code can reassign them and change
	 * comparisons that use them across the app.
	 */
	public static String MESSAGE_OK = "200";
	public static String BLOCK = "500";
	public static String INVALID_PARAM = "501";
	public static String USER_NOT_EXIST = "502";
	public static String USER_NOT_AUTH = "503";
	public static String IP_NOT_AUTH = "504";
	public static String BSSID_NOT_AUTH = "505";
	public static String SYSTEM_ERROR = "506";
	public static String INVALID_ACTION = "507";
	public static String USER_SUSPENDED = "508";
	public static String BSSID_PAIRED = "509";
	public static String NO_CREDIT = "510";
	public static String NOT_AUTH = "511";
	public static String SMS_TOO_FREQ = "513";
	public static String OTT_ONLY = "516";
	public static String WIFI_NOT_CONNECT = "900";
	public static String ADDRESS_CODE_KL = "993";
	public static String ADDRESS_CODE_NT = "990";
	public static String ADDRESS_CODE_HK = "995";
	public static String CALL_999 = "999";
	public static String VOICE_MAIL_CODE = "138";
	public static String OTT_USER = "OTT";
	//Friendly debug
	public static boolean JAVA_LAYER_DEBUG=true;
	public static String JAVA_LAYER_DEBUG_TAG="JAVA_LAYER";
	public static boolean KEY_TEST_HARDCODE_MAC=false;
	public static String KEY_TEST_HARDCODE_MAC_STRING="CC:3A:61:00:6E:70";
	public static boolean DEBUG_SIMULAR_TEST_ACCOUNT=true;
	/**
	 * Mutable static counter shared process-wide; it starts at 0.
	 */
	public static int notification_status = 0;
	public static final int monthly_cost = 28;
	public static final int thirty_days_cost = 15;
	
	public static final String APPID_VALID = "12980";
	public static final String APPID_INVALID = "12979";

	public static final String CALL_STATUS_OUTGOING = "Outgoing";
	public static final String CALL_STATUS_IMCOMING = "Incoming";
	public static final String CALL_STATUS_MISSED = "Missed";

	public static final String SETTING_DETAIL_PASSWORD = "<SETTING_DETAIL_PASSWORD>";
	public static boolean APPLY_LANGUAGE = true;
	public static final String LANGUAGE_ENGLISH = "ENG";
	public static final String LANGUAGE_CHINESE_S = "CHS";
	public static final String LANGUAGE_CHINESE_T = "CHT";
	
	/**
	 * Gets the Locale based on the provided integer value:
	 * 1 is Traditional Chinese, 2 is Simplified Chinese, anything else is English.
	 * 
	 * @param local_index
	 * @return
	 */
	public static Locale getLocaleByLan(int local_index) {
		// English is the fallback, so 0, negative values and any other unmatched index all give
		// Locale.ENGLISH.
		Locale l = Locale.ENGLISH;
		switch (local_index) {
		case 1:
			l = Locale.TRADITIONAL_CHINESE;
			break;
		case 2:
			l = Locale.SIMPLIFIED_CHINESE;
			break;
		default:
			break;
		}
		return l;
	}

	/**
	 * Switches a particular resource object to a specific locale
	 * 
	 * @param resource
	 * @param locale
	 */
	public static void switchLanguage(Resources resource, Locale locale) {
		Configuration conf = resource.getConfiguration();
		DisplayMetrics d = resource.getDisplayMetrics();
		// Changes the Configuration object in place and applies it only to this Resources
		// instance, together with its current display metrics.
		conf.locale = locale;
		resource.updateConfiguration(conf, d);
	}
	
	public static int getResourceId(Context contextImpl, String name,
			String defType, String defPackage) {

		PackageManager pm = contextImpl.getPackageManager();
		Resources resources = null;
		try {
			// Resolves the resources of the named package, which may be a different app, so the id
			// belongs to that package's resource table.
			resources = pm.getResourcesForApplication(defPackage);
			return resources.getIdentifier(name, defType, defPackage);
		} catch (PackageManager.NameNotFoundException e) {
			// When the package is not installed, the trace is printed and the method falls through
			// to return 0; getIdentifier also returns 0 for an unknown name, so callers must treat
			// 0 as not found.
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Direction codes from getCallStatus; only MISS is treated specially when grouping logs.
	 */
	public static final int MISS=1;
	public static final int INCOME=2;
	public static final int OUTGO=3;
	/**
	 * Groups come out in ascending slot order, which is the order of the input list, so each group
	 * keeps the position of its first log.
	 */
	public static List<HistoryLogGroup> initLogsLists(Context mContext, List<CallLog> historyLogList){
		List<HistoryLogGroup> mLogsList = new ArrayList<HistoryLogGroup>();
		SparseArray<List<CallLog>> historyLogListGrouped = Common.initLogsList(mContext, historyLogList);
		// Now use the previously created sparse array to initialize the recycler list
		for (int i = 0; i < historyLogListGrouped.size(); i++) {
			HistoryLogGroup historyLog = Common.initHistoryLogGroup(mContext, historyLogListGrouped.valueAt(i));
			mLogsList.add(historyLog);
		}
		return mLogsList;
	}

	private static SparseArray<List<CallLog>> initLogsList(Context mContext, List<CallLog> historyLogList) {
		// The array is keyed by group slot index, and each value is that group's logs in input
		// order.
		SparseArray<List<CallLog>> listArray = new SparseArray<List<CallLog>>();
		// We will group call logs by correspondent, call status (missed or not) and day
		String[] logCorrespondents = new String[historyLogList.size()];
		Calendar[] logDates = new Calendar[historyLogList.size()];
		int[] logDirections = new int[historyLogList.size()];
		// Index of the most recently used slot; the scan for each log starts here, so earlier
		// groups are never reopened.
		int k = 0;
		// Fill the previously created arrays from the logs
		for (int j = 0; j < historyLogList.size(); j++) {
			CallLog log = historyLogList.get(j);
			String num = getCorrespondentDisplayName(mContext, log);
			long currentLogDate = log.getStartDate();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(currentLogDate);
			int logDir = getCallStatus(log);
			int i = k;
			// Slots fill one after another, so the scan either matches slot k or reaches the first
			// null slot at k+1: each log joins the previous group or starts a new one. There are
			// as many slots as logs, so a slot is always found.
			while (i < logCorrespondents.length) {
				// A log merges when it has the same correspondent and calendar day and either the
				// same direction or neither side is missed. Incoming and outgoing calls merge,
				// while a missed call groups only with missed calls. Example: A out, A in, B, A on
				// one day gives slots [A,A], [B], [A].
				if (logCorrespondents[i] == null  || (logCorrespondents[i]!= null && logCorrespondents[i].equals(num)
						&& isSameDay(c, logDates[i]) && (logDir == logDirections[i] || !(logDir == MISS || logDirections[i] == MISS)) )
				) {
					logCorrespondents[i] = num;
					logDates[i] = c;
					logDirections[i] = logDir;
					k = i;
					break;
				}
				i++;
			}
			// get with a default gives a new list the first time a slot is seen; that list is
			// stored only through the append below.
			List<CallLog> currentList = listArray.get(k, new ArrayList<CallLog>());
			currentList.add(log);
			// A size of 1 means this list was freshly created; because k never decreases, append
			// always adds keys in ascending order.
			if (currentList.size() == 1) {
				// If it's the first call log in the group of a day and caller and missed status, put the couple in our array
				listArray.append(k, currentList);
			}

		}
		return listArray;
	}

	/**
	 * Builds a history log group from the given call logs, using the first one for address and display name.
	 *
	 */
	private static HistoryLogGroup initHistoryLogGroup(Context mContext, List<CallLog> callLogs) {
		
		// The first log decides the address, the display name and the missed flag for the whole
		// group.
		CallLog log = callLogs.get(0);
		String displayName = "";
		String callLogAddress = "";

		boolean isMissedCall = false;
		Address address;

		// Incoming calls use the caller's address and may be marked missed; outgoing calls use the
		// callee's address and are never flagged as missed.
		if (log.getDir() == Call.Dir.Incoming) {
			address = log.getFromAddress();
			isMissedCall = log.getStatus() == Call.Status.Missed;
		} else {
			address = log.getToAddress();
		}
		displayName = address.getDisplayName();
		callLogAddress = address.asStringUriOnly();
		// With no display name, the username taken from the URI is shown.
		if (displayName == null) {
			if (mContext.getResources().getBoolean(R.bool.only_display_username_if_unknown)
					&& LinphoneUtils.isSipAddress(callLogAddress)) {
				displayName = LinphoneUtils.getUsernameFromAddress(callLogAddress);
			} else {
				displayName = LinphoneUtils.getUsernameFromAddress(callLogAddress);
			}
		} else {
			// A display name that is itself a SIP address is reduced to its username when the
			// only_display_username_if_unknown flag is set.
			if (mContext.getResources().getBoolean(R.bool.only_display_username_if_unknown)
					&& LinphoneUtils.isSipAddress(address.getDisplayName())) {
				displayName = LinphoneUtils.getUsernameFromAddress(address.getDisplayName());
			}
		}
		
		// If the name equals the stored address code followed by 999, it is shown as plain 999.
		// Example: a stored code of 993 and a name of 993999 give 999.
		String cur_address_cod = LinphoneUtils.readPreference(mContext, mContext.getResources().getString(R.string.pref_addresscode_key));
		if(displayName!=null && displayName.trim().equals(cur_address_cod+CALL_999))
			displayName = CALL_999;
		int groupSize = callLogs.size();
		String groupSizeString = "";

		// A count is added only for groups of two or more; three logs for Alice give the label
		// Alice (3).
		if(groupSize > 1){
			groupSizeString = " ("+groupSize+")";
		}
		return new HistoryLogGroup(callLogAddress, groupSize > 1 ? displayName + groupSizeString : displayName,  0, isMissedCall, callLogs);
	}

	/**
	 * Two null-safe comparisons of era, year and day of year; each Calendar is read in its own
	 * time zone.
	 */
	public static boolean isSameDay(Calendar call1, Calendar call2) {
		if (call1 == null || call2 == null)
			return false;
		return (call1.get(Calendar.ERA) == call2.get(Calendar.ERA)
				&& call1.get(Calendar.YEAR) == call2.get(Calendar.YEAR)
				&& call1.get(Calendar.DAY_OF_YEAR) == call2.get(Calendar.DAY_OF_YEAR));
	}

	public static int getCallStatus(CallLog log) {
		if (log.getDir() == Call.Dir.Incoming) {
			// Only incoming calls can be MISS; any outgoing log maps to OUTGO whatever its status.
			return log.getStatus() == Call.Status.Missed ? MISS : INCOME;
		} else {
			return OUTGO;
		}
	}

	/**
	 * Gives the key initLogsList groups by. Unlike initHistoryLogGroup, it reads the name through
	 * LinphoneUtils.getAddressDisplayName, so the two names can differ for the same log.
	 */
	public static String getCorrespondentDisplayName(Context mContext, CallLog log) {
		 Address address;
		 String displayName = "";
		if (log.getDir() == Call.Dir.Incoming) {
			address = log.getFromAddress();
		} else {
			address = log.getToAddress();
		}
		displayName = LinphoneUtils.getAddressDisplayName(address);
		String callLogAddress = address.asStringUriOnly();
		if (displayName == null) {
			if (mContext.getResources().getBoolean(R.bool.only_display_username_if_unknown)
					&& LinphoneUtils.isSipAddress(callLogAddress)) {
				displayName = LinphoneUtils.getUsernameFromAddress(callLogAddress);
			} else {
				displayName = LinphoneUtils.getUsernameFromAddress(callLogAddress);
			}
		} else {
			if (mContext.getResources().getBoolean(R.bool.only_display_username_if_unknown)
					&& LinphoneUtils.isSipAddress(displayName)) {
				displayName = LinphoneUtils.getUsernameFromAddress(displayName);
			}
		}
		return displayName;
	}

	private static boolean isToday(Calendar call) {
		return isSameDay(call, Calendar.getInstance());
	}

	private static boolean isYesterday(Calendar call) {
		Calendar yesterday = Calendar.getInstance();
		// Adding -1 to DAY_OF_MONTH moves back across month and year ends, so on 1 March this
		// gives the last day of February.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return isSameDay(call, yesterday);
	}

	/**
	 * Calendar days are compared across year boundaries. A call fewer than 7 days earlier counts.
	 */
	private static boolean isLastWeek(Calendar call) {
		Calendar todayWeek = Calendar.getInstance();
		// Sets the time to midnight six days back, which marks the start of a seven-day window
		// that includes today. A call at or after that moment, including a future one, counts.
		todayWeek.add(Calendar.DAY_OF_YEAR, -6);
		todayWeek.set(Calendar.HOUR_OF_DAY, 0);
		todayWeek.set(Calendar.MINUTE, 0);
		todayWeek.set(Calendar.SECOND, 0);
		todayWeek.set(Calendar.MILLISECOND, 0);
		if (!call.before(todayWeek)) {
			return true;
		}
		return false;
	}

	public static String timestampToLogDate(Context mContext, Calendar date) {
		
		SimpleDateFormat format;
		Configuration configuration = mContext.getResources().getConfiguration();
		// The order of checks matters: today and yesterday are tested first, so the last-week
		// format only covers days two to six back, and older dates use the general format.
		if (isToday(date)) {
			format = new SimpleDateFormat(mContext.getResources().getString(R.string.today_date_format),
					configuration.locale );
		} else if (isYesterday(date)) {
			// Yesterday returns a fixed localised word instead of a formatted date.
			return mContext.getString(R.string.yesterday);
		} else if (isLastWeek(date)) {
			// Patterns come from string resources and are formatted in the Resources configuration
			// locale, so switchLanguage changes the output.
			format = new SimpleDateFormat(mContext.getResources().getString(R.string.history_date_format3),
					configuration.locale );
		} else {
			format = new SimpleDateFormat(mContext.getResources().getString(R.string.history_date_format2),
					configuration.locale );
		}
		return format.format(date.getTime());
	}

}
