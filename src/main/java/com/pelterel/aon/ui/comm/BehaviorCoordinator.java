/*
 * Counts feature use per day and per msisdn in a JSON array stored as one string through
 * AonApplication's device storage, and uploads earlier days as CSV. Each entry holds date
 * (yyyyMMdd), msisdn, postpaidOTT and a behavior object mapping Behavior names to counts.
 * increaseBehaviorCount, increaseBehaviorCountBy and updateBehaviorCount read the stored array,
 * find or create today's entry for the msisdn, change one count and write the whole array back.
 * uploadStatistic sends the CSV of entries not dated today and, on success, clearStatJSON keeps
 * only today's entries.
 */
package com.pelterel.aon.ui.comm;

import android.content.Context;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.priretec.vakalibrary.LogManager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorCoordinator {

	/**
	 * Declaration order fixes the CSV column order, and each name is the key inside an entry's
	 * behavior object, so renaming or reordering changes both stored data and uploaded columns.
	 */
	public enum Behavior {
		ContactAddedByImport, ContactAddedByNew, ContactRemoved, ContactDeleted, Voicemail, AddContactsFromNativePhonebook, RemoveContactsFromThisPhonebook, DeleteThisContact, Language, QuickTour, ServiceSummary, ServiceWebsite, TermsAndCondition, RateThisApp, ShowMyCallerID, BackUpMessages, DeleteThisNumber, TopUpButton98, TopUpButton48, TellAFriend, FAQ, AccountDetailsAndTopUp, DeleteThisNumberWithAPISuccess, PrivacyPolicy
	}

	private static final String DATE_FORMAT = "yyyyMMdd";
	private Context mContext;
	private AonApplication mApplication;

	public BehaviorCoordinator(Context pContext, AonApplication pApp) {
		mContext = pContext;
		mApplication = pApp;
	}

	/**
	 * Builds one CRLF-terminated CSV line per stored entry not dated today: the entry's date as
	 * yyyyMMdd HH:mm:ss, the current time in the same form, postpaidOTT, msisdn, then one count
	 * per Behavior. For example, an entry for msisdn M whose only count is Voicemail at 2 gives
	 * date, now, label, M, then 0,0,0,0,2 followed by zeros for the remaining behaviors.
	 */
	private String makeStatisticResult() {
		DateTimeFormatter tForm = DateTimeFormat.forPattern("yyyyMMdd HH:mm:ss");
		String tResult = "";
		String tStoredJSON = getStoredJSON();
		DateTime tToday = new DateTime();
		try {
			JSONArray tOldJSONArray = new JSONArray(tStoredJSON);
			for (int i = 0; i < tOldJSONArray.length(); i++) {
				JSONObject tOldJSON = (JSONObject) tOldJSONArray.get(i);
				String tStatDate = tOldJSON.getString("date");
				// Zeroing the millis of day makes the first column print with time 00:00:00.
				DateTime tDate = DateTimeFormat.forPattern(DATE_FORMAT).parseDateTime(tStatDate).withMillisOfDay(0);
				String tFormJoda = tForm.print(tDate);
				// Today's statistics are still being collected, so they are not reported yet
				if (tToday.dayOfMonth().get() == tDate.dayOfMonth().get() && tToday.monthOfYear().get() == tDate.monthOfYear().get())
					continue;
				// The skip test compares day and month only, so an entry from the same calendar
				// day of an earlier year is skipped as well.
				tResult = tResult + tFormJoda + ",";
				tResult = tResult + tForm.print(tToday) + ",";
				tResult = tResult + tOldJSON.optString("postpaidOTT") + ",";
				tResult = tResult + tOldJSON.optString("msisdn") + ",";
				JSONObject tSingleBehavior = tOldJSON.optJSONObject("behavior");
				for (Behavior behavior : Behavior.values()) {
					// optInt yields 0 for a behavior never counted, so every line has one column
					// per enum constant.
					tResult = tResult + tSingleBehavior.optInt(behavior.name()) + ",";
				}
				// Drops the comma left after the last count.
				if (tResult.endsWith(","))
					tResult = tResult.substring(0, tResult.length() - 1);
				tResult += "\r\n";

			}
		} catch (JSONException e1) {
			e1.printStackTrace();

		}
		LogManager.d("BehaviorCoordinator", "makeStatisticResult() result:" + tResult);
		return tResult;
	}

	public void uploadStatistic() {

		ApiCoordinator tApiCoordinator = new ApiCoordinator(mContext);
		makeStatisticResult();
		tApiCoordinator.uploadStatistic(new CommonApiCallback() {

			@Override
			public void successCallback(Object tResult) {
				// Entries are trimmed only after a successful upload; on failure they all stay for
				// the next attempt.
				clearStatJSON();
			}

			@Override
			public void onPreCallApi() {

			}

			@Override
			public void onPostCallApi() {

			}

			@Override
			public void failCallback(CommonApiCallback.ErrorType tErrorType, String tErrorMessage) {

			}
		}, makeStatisticResult());

	}

	/**
	 * Keeps only the entries dated today, one per msisdn. An empty result stores "", which
	 * getStoredJSON reads back as an empty array.
	 */
	private void clearStatJSON() {
		JSONArray tSaveArray;
		try {
			JSONArray tStoredJSON = new JSONArray(getStoredJSON());
			// Only today's entries are kept after a successful upload
			tSaveArray = new JSONArray();
			for (int i = 0; i < tStoredJSON.length(); i++) {
				JSONObject tStoredJsonObject = tStoredJSON.getJSONObject(i);
				String tStatDate = tStoredJsonObject.optString("date");
				DateTime tStoredDate = DateTimeFormat.forPattern(DATE_FORMAT).parseDateTime(tStatDate).withMillisOfDay(0);
				DateTime dateTime = new DateTime();
				if (dateTime.dayOfMonth().get() == tStoredDate.dayOfMonth().get() && dateTime.monthOfYear().get() == tStoredDate.monthOfYear().get()) {
					tSaveArray.put(tStoredJsonObject);
				}
			}

			LogManager.d("BehaviorCoordinator", "clear statJSON:" + tSaveArray);
			if (tSaveArray.length() == 0)
				storeFullJSON("");
			else
				storeFullJSON(tSaveArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a new array without the element at pIndexToRemove; an out-of-range index copies
	 * everything and a null array gives an empty one.
	 */
	private JSONArray removeJSON(JSONArray pJSON, int pIndexToRemove) throws JSONException {
		JSONArray tResult = new JSONArray();
		if (pJSON != null) {
			int len = pJSON.length();
			for (int i = 0; i < len; i++) {
				// Excluding the item at position
				if (i != pIndexToRemove) {
					tResult.put(pJSON.get(i));
				}
			}
		}

		return tResult;
	}

	public void increaseBehaviorCountBy(String pMsisdn, boolean isPostpaid, Behavior pBehavior, int num) {

		try {
			String tStoredJSON = getStoredJSON();
			JSONObject tTodayBehaveJSON = getTodayStat(tStoredJSON, pMsisdn, !isPostpaid);
			JSONObject tBehaviorObj = tTodayBehaveJSON.getJSONObject("behavior");
			// optInt gives 0 for a behavior not yet counted, so with num 3 the first call stores 3
			// and a second stores 6.
			int currentCount = tBehaviorObj.optInt(pBehavior.name());
			tBehaviorObj.put(pBehavior.name(), currentCount + num);
			tTodayBehaveJSON.put("behavior", tBehaviorObj);
			// The stored string is parsed again so updateTodayStat can replace today's entry for
			// this msisdn by matching date and msisdn, or append it when getTodayStat had to
			// create it.
			JSONArray array = new JSONArray(tStoredJSON);
			storeFullJSON(updateTodayStat(array, tTodayBehaveJSON).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void increaseBehaviorCount(String pMsisdn, boolean isPostpaid, Behavior pBehavior) {

		increaseBehaviorCountBy(pMsisdn, isPostpaid, pBehavior, 1);
	}

	public void updateBehaviorCount(String pMsisdn, boolean isPostpaid, Behavior pBehavior, int pCount) {

		try {
			String tStoredJSON = getStoredJSON();
			JSONObject tTodayBehaveJSON = getTodayStat(tStoredJSON, pMsisdn, !isPostpaid);
			JSONObject tBehaviorObj = tTodayBehaveJSON.getJSONObject("behavior");
			// Overwrites the count with pCount instead of adding to it.
			tBehaviorObj.put(pBehavior.name(), pCount);
			tTodayBehaveJSON.put("behavior", tBehaviorObj);
			JSONArray array = new JSONArray(tStoredJSON);
			storeFullJSON(updateTodayStat(array, tTodayBehaveJSON).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String getStoredJSON() {
		// Returns "[]" when nothing or "" is stored, so callers can parse an array before anything
		// was stored.
		if (mApplication.getDataFromDevice("BEHAVIOR_STATISTIC_PREF_KEY") == null || mApplication.getDataFromDevice("BEHAVIOR_STATISTIC_PREF_KEY").equals("")) {
			JSONArray array = new JSONArray();
			return array.toString();
		}
		else {
			String tResult = mApplication.getDataFromDevice("BEHAVIOR_STATISTIC_PREF_KEY");
			return tResult;
		}
	}

	/**
	 * Finds the first entry whose date string equals today's yyyyMMdd, year included, and whose
	 * msisdn equals pMsisdn; otherwise builds a new, unsaved entry with an empty behavior object,
	 * labelled from the boolean it receives.
	 */
	private JSONObject getTodayStat(String pStatJSON, String pMsisdn, boolean isPostpaid) throws JSONException {
		JSONArray tBehaviorJSON = new JSONArray(pStatJSON);
		JSONObject tResult = null;
		for (int i = 0; i < tBehaviorJSON.length(); i++) {
			JSONObject tTempJSON = (JSONObject) tBehaviorJSON.get(i);
			String tStatDate = tTempJSON.getString("date");
			String tMsisdn = tTempJSON.getString("msisdn");

			DateTime dateTime = new DateTime();

			if (tStatDate.equals(DateTimeFormat.forPattern(DATE_FORMAT).print(dateTime)) && tMsisdn.equals(pMsisdn)) {
				tResult = tTempJSON;
				break;
			}
		}
		if (tResult == null) {
			tResult = new JSONObject();
			tResult.put("date", DateTimeFormat.forPattern(DATE_FORMAT).print(new DateTime()));
			tResult.put("msisdn", pMsisdn);
			tResult.put("postpaidOTT", (isPostpaid) ? "postpaid" : "OTT");
			JSONObject tBehaviorObj = new JSONObject();
			tResult.put("behavior", tBehaviorObj);
		}
		return tResult;
	}

	/**
	 * Replaces the first entry whose date and msisdn equal the new entry's, or else appends. The
	 * array passed in is modified and returned.
	 */
	private JSONArray updateTodayStat(JSONArray currentStatJSONArray, JSONObject tTodayObj) throws JSONException {
		boolean isReplaced = false;
		if (currentStatJSONArray.length() != 0) {
			for (int i = 0; i < currentStatJSONArray.length(); i++) {
				JSONObject tTempObj = (JSONObject) currentStatJSONArray.get(i);
				if (tTempObj.optString("date").equals(tTodayObj.opt("date"))
						&& tTempObj.optString("msisdn").equals(tTodayObj.opt("msisdn"))) {
					currentStatJSONArray.put(i, tTodayObj);
					isReplaced = true;
					break;
				}
			}
			if (!isReplaced) {
				currentStatJSONArray.put(tTodayObj);
			}
		}
		else
			currentStatJSONArray.put(tTodayObj);
		return currentStatJSONArray;
	}

	/**
	 * Overwrites the whole stored array under one key; nothing is merged.
	 */
	private void storeFullJSON(String pResult) {
		LogManager.d("BehaviorCoordinator", "storeFullJSON result:" + pResult);
		mApplication.storeDataToDevice("BEHAVIOR_STATISTIC_PREF_KEY", pResult);
	}
}
