/*
 * Handles carrier SIM detection by IMSI prefix and an in-app self-update flow. The constructor
 * reads the installed version name. isNewVersionAvailable reads a next-check timestamp from
 * SharedPreferences, fetches "version[,major]" text through a lazily created DownloadManager,
 * caches the latest version and its major flag, and compares dotted numeric versions.
 * showVersionAlert reads those cached values, so it should follow isNewVersionAvailable. Its
 * upgrade button downloads the APK on a background task and launches the package installer, and
 * cancelling postpones checks for seven days unless the update is major.
 */
package com.priretec.vakalibrary.smc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.format.Time;

import com.pelterel.aon.UriForFile;
import com.priretec.vakalibrary.CommonUtil;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.DownloadManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class SmcManager {
	private static final String sLogMethodName = "PelterelManager";
	public static final int SMC_SIM_HK = 0x01;
	public static final int SMC_SIM_MO = 0x02;
	private static final String sMccMncHk = "45406";
	private static final String sMccMncMacau = "45500";
	private static final String sApiUserAgentFormat = "%s/Android/%s/%s";
	private String mAppVersion = null;
	private static final String sVersionMajorCancelIntent = "com.priretec.vakalibrary.smc.version_major_cancel";
	private static final String sVersionApkFileName = "latestApp.apk";
	// don't check for the following 7 days
	private static final int sVersionLaterRecheckInterval = 86400 * 7 * 1000;
	private static final String sSettingFile = "SmcManagerSetting.dat";
	private static final String sSettingNextVersionCheckKey = "LastVersionCheckKey";
	private static final boolean sDebugOn = false;
	/**
	 * Each force flag is ANDed with sDebugOn, so none can be true unless sDebugOn is also true.
	 */
	private static final boolean sDebugForceSmcSim = false && sDebugOn;
	private static final boolean sDebugForceWifiOn = false && sDebugOn;
	private static final boolean sDebugForceMobileOn = false && sDebugOn;
	private static final boolean sDebugForceRoamingOn = false && sDebugOn;
	private AlertDialog mVersionUpgradeAlertDialog = null;
	private String mLatestAppVersion = null;
	private boolean mIsLatestAppVersionMajor = false;
	private Context mContext = null;
	private String mAppName = null;
	private VersionCheckCallback mVersionCheckCallback = null;
	private static final int sDownloadRetryCount = 2;
	private DownloadManager mDownloadManager = null;

	/**
	 * Constructor for Pelterel Manager
	 * 
	 * @param activityContext
	 *            context of the target activity
	 * @param appName
	 *            application name
	 */
	public SmcManager(Context activityContext, String appName) {
		mContext = activityContext;
		// A null appName throws NullPointerException here, because String's copy constructor
		// dereferences its argument.
		mAppName = new String(appName);
		// If the package info cannot be read, mAppVersion stays null, and the user-agent string
		// built from it then contains "null".
		try {
			PackageInfo pInfo = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0);
			mAppVersion = pInfo.versionName;
		} catch (Exception e) {
			LogManager.e(sLogMethodName, "getVersion ex : " + e.getMessage());
			e.printStackTrace();
			mAppVersion = null;
		}
	}

	/**
	 * Check if the specified IMSI belongs to the PelteRel sim card.
	 * 
	 * @param imsi
	 *            IMSI in string
	 * @param simBitMask
	 *            SMC_SIM_HK and/or SMC_SIM_MO
	 * @return true if IMSI belongs to pelterel
	 */
	public boolean isPelterelSim(String imsi, int simBitMask) {
		if (imsi == null)
			return false;

		imsi = imsi.trim();
		// The mask is tested bit by bit, so SMC_SIM_HK | SMC_SIM_MO (0x03) checks both prefixes.
		// indexOf(...) == 0 is a prefix match on the trimmed IMSI: "454061234" matches HK, but
		// "1454061234" matches neither.
		if ((simBitMask & SMC_SIM_HK) == SMC_SIM_HK) {
			LogManager.d(sLogMethodName, "check HK");
			if (imsi.indexOf(sMccMncHk) == 0) {
				return true;
			}
		}

		if ((simBitMask & SMC_SIM_MO) == SMC_SIM_MO) {
			LogManager.d(sLogMethodName, "check MO");
			if (imsi.indexOf(sMccMncMacau) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Check if the caller is using Pelterel SIM card.
	 * 
	 * @param contentContext
	 *            Input context of the caller
	 * @param simBitMask
	 *            SMC_SIM_HK and/or SMC_SIM_MO
	 * @return true if SIM is registered to the Pelterel
	 */
	public boolean isUsingPelterelSim(Context contentContext, int simBitMask) {
		// A null IMSI from CommonUtil makes isPelterelSim return false.
		return isPelterelSim(CommonUtil.getIMSI(contentContext), simBitMask);
	}

	public NetworkStatus getNetworkStatusNow(NetworkManager networkManager) {
		return networkManager.getStatusNow();
	}

	/**
	 * Check for new version available.
	 * 
	 * @param apiUrl
	 *            URL of the version check API
	 * @return true if there is new version available
	 */
	public boolean isNewVersionAvailable(String apiUrl) {
		// While the stored next-check time is in the future, the method returns false without any
		// network request.
		if (!isTimeToCheckVersion(mContext)) {
			return false;
		}
		String[] latestVerString = getLatestVersionInfo(mAppName, apiUrl);
		// getLatestVersionInfo never returns null and fills either both slots or neither. A failed
		// fetch therefore postpones checking by seven days. A successful fetch leaves the stored
		// time unchanged, so the next call fetches again.
		if (latestVerString == null || latestVerString[0] == null || latestVerString[1] == null) {
			versionCheckSkipDays();
		} else {
			mLatestAppVersion = latestVerString[0];
			// The flag is "Y" only when the text after the comma was exactly "major".
			mIsLatestAppVersionMajor = latestVerString[1].equals("Y") ? true : false;
		}
		// After a failed fetch, slot 0 is null, isThisAppLatestVersion returns true, and the
		// result is false.
		return !isThisAppLatestVersion(latestVerString[0]);
	}

	private boolean isTimeToCheckVersion(Context context) {
		boolean isTimeForCheckVersion = false;
		android.content.SharedPreferences setting = context.getSharedPreferences(sSettingFile, 0);
		// The default of 0 makes the first check on a fresh install happen immediately.
		long nextVersionCheckTime = setting.getLong(sSettingNextVersionCheckKey, 0);
		try {
			LogManager.d(sLogMethodName, String.format("version check, now: %d  can check:  %d", System.currentTimeMillis(), nextVersionCheckTime));
			if (System.currentTimeMillis() >= nextVersionCheckTime)
				isTimeForCheckVersion = true;
		} catch (NumberFormatException nfe) {
			isTimeForCheckVersion = true;
		}
		return isTimeForCheckVersion;

	}

	/**
	 * The schedule is truncated to local midnight and then moved forward seven days. A call at
	 * 15:40 stores midnight seven days later, so checking resumes at the start of that day rather
	 * than at 15:40.
	 */
	private void versionCheckSkipDays() {
		Time curr = new Time();
		curr.set(System.currentTimeMillis());
		curr.minute = 0;
		curr.hour = 0;
		curr.second = 0;
		curr.set(curr.toMillis(false) + sVersionLaterRecheckInterval);
		android.content.SharedPreferences.Editor editor = mContext.getSharedPreferences(sSettingFile, 0).edit();
		editor.putLong(sSettingNextVersionCheckKey, curr.toMillis(false));
		// commit() writes synchronously, so the new time is stored before the method returns.
		editor.commit();
	}

	/**
	 * The text is split at its first comma only. "2.3.1, major" gives {"2.3.1","Y"}, "2.3.1,minor"
	 * or "2.3.1" gives {"2.3.1","N"}, and "1.0,major,x" gives "N". Any caught exception leaves
	 * both slots null.
	 */
	private String[] getLatestVersionInfo(String appName, String updateUrl) {
		initDownloadManager();
		String latestInfo[] = new String[2];
		latestInfo[0] = null;
		latestInfo[1] = null;
		try {
			String localInfo = mDownloadManager.requestGetString(updateUrl, getApiUserAgent(appName));

			if (localInfo != null) {
				int pos = 0;
				if ((pos = localInfo.indexOf(",")) != -1) {
					latestInfo[0] = localInfo.substring(0, localInfo.indexOf(",")).trim();
					latestInfo[1] = localInfo.substring(localInfo.indexOf(",") + 1).trim();
					latestInfo[1] = latestInfo[1].equals("major") ? "Y" : "N";
				} else {
					latestInfo[0] = localInfo.trim();
					latestInfo[1] = "N";
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return latestInfo;
	}

	private boolean isThisAppLatestVersion(String latestVerString) {
		LogManager.d(sLogMethodName, "Latest:" + latestVerString + ", this: " + mAppVersion);
		if (latestVerString == null)
			return true;
		// ignore responses that are not a version string, e.g. HTML error pages
		if (latestVerString.length() >= 20 || latestVerString.toLowerCase(Locale.ENGLISH).indexOf("<html>") != -1)
			return true;

		String[] latest = latestVerString.trim().split("\\.");
		String[] local = mAppVersion.trim().split("\\.");
		try {
			int loopCount = 0;
			for (; loopCount < latest.length && loopCount <= local.length - 1; loopCount++) {
				int latestInt = Integer.parseInt(latest[loopCount]);
				int localInt = Integer.parseInt(local[loopCount]);
				LogManager.d(sLogMethodName, latestInt + " > " + localInt + "?");
				if (latestInt > localInt)
					return false;
				if (latestInt < localInt)
					return true;
			}
			if (latest.length > local.length) {
				int latestInt = Integer.parseInt(latest[local.length]);
				if (latestInt > 0)
					return false;
			}
		} catch (NumberFormatException nfe) {
			LogManager.e(sLogMethodName, "version NumberFormatEx");
			return true;
		}
		return true;
	}

	private boolean downloadLatestVersion(String url) {

		// Any APK left from an earlier download is removed before the new one is written.
		File apkFile = new File(mContext.getFilesDir() + "/" + sVersionApkFileName);
		if (apkFile.exists()) {
			apkFile.delete();
		}
		initDownloadManager();
		FileOutputStream saveFile = null;
		try {
			// From Android N on, MODE_WORLD_READABLE throws SecurityException, so the file is
			// private and shared through a content URI with a read grant. On older releases it is
			// world-readable so the installer can open it.
			saveFile = mContext.openFileOutput(sVersionApkFileName,
					android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		try {
			// The method returns true only when requestGetFile reports success. Any exception
			// falls through to false.
			if (mDownloadManager.requestGetFile(url, saveFile))
				return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Download and install new version. Caller do not need to download it and
	 * call installLatestVersion().
	 * 
	 * @param url
	 *            location of new version apk
	 */
	public void installLatestVersion(String url) {
		// The download runs on the calling thread; the dialog calls this from an AsyncTask. The
		// installer starts only when the download succeeded.
		boolean result = downloadLatestVersion(url);
		if (result) {
			File apkFile = new File(mContext.getFilesDir() + "/" + sVersionApkFileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(UriForFile.getUriForFile(mContext, apkFile), "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. The read grant
			// lets the installer open the content URI.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Install new version. Downloaded apk must be in the application's
	 * directory with name sVersionApkFileName
	 */
	public void installLatestVersion() {

		// The file's existence is not checked; this assumes downloadLatestVersion already
		// succeeded.
		File apkFile = new File(mContext.getFilesDir() + "/" + sVersionApkFileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(UriForFile.getUriForFile(mContext, apkFile), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}

	/**
	 * Show the new App version alert
	 * 
	 * @param alertTitle
	 *            alert title
	 * @param labelCurrentVer
	 *            current version default label
	 * @param labelLatestVer
	 *            latest version default label
	 * @param labelUpgrade
	 *            upgrade button label
	 * @param labelCancel
	 *            cancel button label
	 * @param apkDownloadUrl
	 *            location of new version apk
	 * @param activityContext
	 *            context used to build the dialog
	 * @param versionCheckCallback
	 *            notified when the upgrade is cancelled
	 */
	public void showVersionAlert(String alertTitle, String labelCurrentVer, String labelLatestVer, String labelUpgrade, String labelCancel, final String apkDownloadUrl,
			Context activityContext, VersionCheckCallback versionCheckCallback) {
		// The callback is replaced on every call, even when an existing dialog is reused below.
		mVersionCheckCallback = versionCheckCallback;
		// The dialog is built once and reused until one of its handlers nulls it. Until then, new
		// labels or a new URL passed in later calls are ignored.
		if (mVersionUpgradeAlertDialog == null) {
			String message = String.format("%s %s" + "\n" + "%s %s", labelCurrentVer, mAppVersion, labelLatestVer, mLatestAppVersion);
			AlertDialog.Builder mVersionUpgradeAlertDialogBuilder = new AlertDialog.Builder(activityContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle(alertTitle).setMessage(message)
					.setPositiveButton(labelUpgrade, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Download and install run off the UI thread, and the dialog is
							// dismissed at once without waiting for the result.
							new AsyncTask<String, Void, Boolean>() {
								@Override
								protected void onPostExecute(Boolean result) {
								}

								@Override
								protected Boolean doInBackground(String... params) {
									installLatestVersion(params[0]);
									return true;
								}
							}.execute(apkDownloadUrl);
							mVersionUpgradeAlertDialog.dismiss();
							mVersionUpgradeAlertDialog = null;
						}
					}).setNegativeButton(labelCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							LogManager.d(sLogMethodName, "later");
							// The broadcast is sent only from the cancel button. dialog.cancel()
							// then runs the OnCancelListener, which the back key also reaches.
							Intent intent = new Intent(sVersionMajorCancelIntent);
							mContext.sendBroadcast(intent);
							dialog.cancel();
						}
					});
			mVersionUpgradeAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LogManager.d(sLogMethodName, "cancel");
					// Only non-major updates are postponed. After declining a major update, the
					// next isNewVersionAvailable call checks again.
					if (!mIsLatestAppVersionMajor) {
						versionCheckSkipDays();
					}
					if (mVersionCheckCallback != null) {
						mVersionCheckCallback.onUpgradeCancelled(mIsLatestAppVersionMajor);
					}
					// Nulling the field makes the next showVersionAlert build a fresh dialog.
					mVersionUpgradeAlertDialog.dismiss();
					mVersionUpgradeAlertDialog = null;
				}
			});
			mVersionUpgradeAlertDialog = mVersionUpgradeAlertDialogBuilder.create();
		}
		if (!mVersionUpgradeAlertDialog.isShowing()) {
			mVersionUpgradeAlertDialog.show();
		}
	}

	public String getApiUserAgent(String appName) {
		// For example, app "Reader" on model "X1" at version "1.2" gives "Reader/Android/X1/1.2".
		return String.format(sApiUserAgentFormat, appName, android.os.Build.MODEL, mAppVersion);
	}

	/**
	 * The manager is created once, with retry count 2. Its user agent uses the app version read in
	 * the constructor.
	 */
	private void initDownloadManager() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(getApiUserAgent(mAppName), sDownloadRetryCount);
			mDownloadManager.setUserAgent(getApiUserAgent(mAppName));
		}
	}

	/**
	 * Call back of the App Version check for this class
	 */
	public static interface VersionCheckCallback {
		/**
		 * Called from the dialog's cancel handler with the cached major flag.
		 */
		void onUpgradeCancelled(boolean isLatestAppVersionMajor);

		void onDownloadBegin();

		void onDownloadDone();
	}

	/**
	 * Creates the shared DownloadManager on first use, so callers never receive null.
	 */
	public DownloadManager getDownloadManager() {
		initDownloadManager();
		return mDownloadManager;
	}
}
