/*
 * Runs, once a day via a repeating alarm, a background job that sends this install's details to an
 * app-management endpoint at most about once a week. scheduleAppManService registers the alarm,
 * and each delivery reaches onHandleIntent. applicationManagement then checks the SIM and network
 * and compares today's local midnight with the next-fire time kept in preferences. After a request
 * succeeds, saveAppManUpdateTime moves that time a week ahead. setParam fills the static app name,
 * version and user agent, and must run in the same process before the job does, because the job
 * reads them.
 */
package com.priretec.vakalibrary.smc;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.priretec.vakalibrary.CommonUtil;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.DownloadManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SmcAppManService extends IntentService {

	private static final String sLogMethodName = "appManService";
	/**
	 * Seven days in milliseconds, 604,800,000, which still fits in an int; it is added to today's
	 * midnight to get the next allowed request time.
	 */
	private static final int sFireApiInterval = 7 * 24 * 60 * 60 * 1000; // 7
																			// days
	private static final int sPermittedSim = SmcManager.SMC_SIM_HK;
	private static final String sAppManApi = com.pelterel.aon.config.AonApi.SERVER + "/smc/appManagement";
	private static final String sAppManApiProduction = "http://download.example/servlet/";
	private static final String sAppManUserAgentFormat = "%s/Android/%s/%s";
	private static final String sAppManParam = "?imei=%s&app=%s&os=%s&device=%s&version=%s";
	/**
	 * Static fields set by setParam and shared by every run of the service in this process; they
	 * stay null until it is called.
	 */
	private static String sUserAgent;
	private static String sAppName;
	private static String sAppVersion;
	private static final int sServiceInterval = 24 * 60 * 60 * 1000; // 1 day
	private static final String sSettingFile = "appMan.dat";
	private static final String sSettingNextFireTimeKey = "Time";
	private static final String sSettingImeiKey = "IMEI";

	public SmcAppManService() {
		super("AppManService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogManager.i(sLogMethodName, "--onHandleIntent--");
		applicationManagement();
	}

	/**
	 * Copies the arguments and builds the user agent as app name, device model and version, the
	 * same layout as sAppManUserAgentFormat.
	 */
	public static void setParam(String appName, String appVersion) {
		sAppName = new String(appName);
		sUserAgent = String.format("%s/Android/%s/%s", appName, android.os.Build.MODEL, new String(appVersion));
		sAppVersion = new String(appVersion);
	}

	public static void scheduleAppManService(Context context) {
		LogManager.i(sLogMethodName, "scheduleAppManService");
		// A fixed request code with FLAG_CANCEL_CURRENT means a repeated call cancels the earlier
		// PendingIntent, so only the newest alarm target stays live.
		PendingIntent pendingIntent = PendingIntent.getService(context, -1, new Intent(context, SmcAppManService.class),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device, so a delivery that falls due while it sleeps waits until
		// it wakes; the first run is due immediately.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), sServiceInterval, pendingIntent);
	}

	private boolean applicationManagement() {
		SmcManager smcManager = new SmcManager(this, sAppName);
		NetworkStatus networkStatus = smcManager.getNetworkStatusNow(new NetworkManager(getApplicationContext()));
		boolean permittedSim = smcManager.isPelterelSim(CommonUtil.getIMSI(this), sPermittedSim);

		// A request goes out only for a SIM matching sPermittedSim, with a network up and roaming
		// off; otherwise the run ends and still returns true.
		if (permittedSim && !networkStatus.isRoamingOn() && networkStatus.isNetworkOn()) {
			String[] updateInfo = getAppManUpdateTime();
			Time curr = new Time();
			curr.set(System.currentTimeMillis());
			// Truncating to local midnight makes the test day-based. After a request on day D the
			// stored time is midnight of D+7, and because the comparison is strict the next
			// request happens on day D+8. A stored 0 means a request has never been sent, so the
			// first run fires.
			curr.minute = 0;
			curr.hour = 0;
			curr.second = 0;

			boolean fire = false;
			if (curr.toMillis(false) > Long.parseLong(updateInfo[1])) {
				LogManager.i(sLogMethodName, "fire");
				fire = true;
			}

			if (fire && updateInfo != null) {
				try {
					DownloadManager downloadManager = new DownloadManager(sUserAgent, 1);
					// The response is ignored; only a thrown exception keeps the next-fire time
					// from advancing, so a failed request is tried again on the next daily alarm.
					downloadManager.requestGetString(String.format("%s%s", sAppManApi, createApiParam(updateInfo[0])), sUserAgent);
					saveAppManUpdateTime(updateInfo[0]);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			} else {
				LogManager.i(sLogMethodName, "not fire");
			}
		}
		return true;
	}

	private String createApiParam(String imei) throws UnsupportedEncodingException {
		String os = android.os.Build.VERSION.RELEASE;
		String device = android.os.Build.MODEL;

		// Every value except the IMEI is URL-encoded as UTF-8 before it goes into the query
		// string.
		return String.format(sAppManParam, imei, URLEncoder.encode(sAppName, "UTF-8"), URLEncoder.encode(os, "UTF-8"),
				URLEncoder.encode(device, "UTF-8"), URLEncoder.encode(sAppVersion, "UTF-8"));
	}

	public String[] getAppManUpdateTime() {
		String[] updateInfo = new String[2];
		updateInfo[0] = "000000";
		// Index 1 holds the next-fire time as a decimal string, or 0 when nothing has been saved
		// yet.
		updateInfo[1] = String.format("%d", getSharedPreferences(sSettingFile, 0).getLong(sSettingNextFireTimeKey, 0));
		return updateInfo;
	}

	public void saveAppManUpdateTime(String imei) {
		android.content.SharedPreferences.Editor editor = getSharedPreferences(sSettingFile, 0).edit();

		Time curr = new Time();
		curr.set(System.currentTimeMillis());
		curr.minute = 0;
		curr.hour = 0;
		curr.second = 0;
		curr.set(curr.toMillis(false) + sFireApiInterval);

		editor.putLong(sSettingNextFireTimeKey, curr.toMillis(false));
		editor.putString(sSettingImeiKey, imei);
		editor.commit();
	}
}
