/*
 * Runs the start-up check chain for the app and reports one AppCheckerCase to
 * onAonServiceCheckComplete at each exit. The chain validates the device token, optionally
 * re-sends push device info, then fetches the subscription status. Non-subscribers go on to a
 * postpaid-customer check, then the trial and deprovisioned lists. Subscribers poll until their
 * add-ons are ready, then the local secondary-number store is synced with the server list and the
 * code decides whether SIP provisioning is needed. ApiCoordinator and SipCoordinator call back
 * into the listener methods of this class, which share mUserProfile, mAonJsonArrayList, mRetryTime
 * and preference values kept through mApplication; version and wallet-balance checks are separate
 * entry points.
 */
package com.pelterel.aon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.pelterel.aon.AonApplication.ServiceType;
import com.pelterel.aon.AonErrorCode.KeyCode;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.CommonCallback;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.ApiCoordinator.TaskType;
import com.pelterel.aon.ui.comm.PushCoordinator;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.dial.SipCoordinator;
import com.pelterel.aon.ui.dial.SipListener;
import com.pelterel.aon.ui.settings.SettingsApiCallBack;
import com.pelterel.aon.ui.setup.listener.CheckSmcPostpaidCallBack;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;
import com.priretec.vakalibrary.CommonUtil;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatusChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the API, SIP, postpaid, settings and payment callback interfaces so the coordinators
 * can be handed this object as the listener, and every reply comes back into the methods of this
 * class.
 */
public class AonAppChecker extends AppChecker
	implements AonServiceApiCallBack, SipListener, CheckSmcPostpaidCallBack, SettingsApiCallBack, PaymentApiCallBack	{
	private static final String TAG = "AonAppChecker";
	/**
	 * Shared coordinator fetched in both constructors; every server call below goes through it
	 * with this object or an AppCheckerApiCallback as the receiver.
	 */
	private ApiCoordinator mApiCoordinator = null;
	/**
	 * Created lazily by listenNetworkStatus or cancelListenNetworkStatus, whichever is called
	 * first.
	 */
	protected NetworkManager mNetworkManager = null;
	/**
	 * Stays null until handleSipOnOff assigns it, so the SIP provision step in the background
	 * tasks must run after handleSipOnOff.
	 */
	private SipCoordinator mSipCoordinator = null;
	/**
	 * Counts the 15-second re-polls of subscription status made while add-ons are not ready;
	 * onGotSubscriptionStatusStep2 gives up once it reaches 10. It is private and only incremented
	 * here, so the count is shared by every check this instance runs.
	 */
	private int mRetryTime = 0;
	/**
	 * Read and reset to false in onGotSubscriptionStatus, and only when the reply carries an easy
	 * number.
	 */
	public boolean reloadUntilNewAonReady = false;
	/**
	 * Set to true only in onCheckSmcPostpaidCallBack when the server reports existCust as true.
	 */
	private boolean mIsSmcPostPaid = false;
	private LogManager mLogManager;
	/**
	 * Add-on JSON strings from the latest subscription reply, plus one synthesized easy-number
	 * entry when present; onGotSubscriptionStatusStep2 reads this list for readiness, label and
	 * sync steps.
	 */
	private ArrayList<String> mAonJsonArrayList;

    /**
     * Outcomes passed to onAonServiceCheckComplete; the groups mark which step of the chain
     * produces each one.
     */
    public enum AppCheckerCase {
		NoSmcToken, NoSim, ChangedSim, SmcTokenInvalid, SmcTokenOK, //deviceInfo
		/**
		 * Chosen in onGotTrialAndDeprovisionAonList by mApplication.isIsSmcPostpaid() when no
		 * trial is the latest action or the trial has ended.
		 */
		NonSubscriber_nonSMCPostPaid, NonSubscriber_isSMCPostPaid, // subscriptionApi
		SipProvisionTokenError, SipProvisionOtherError,
		//error
		ValidateDeviceTokenFail,
		/**
		 * AonNotReady is reported after 10 unanswered readiness re-polls;
		 * CheckIsSmcPostPaidApiError covers both an error envelope and a non-OK status from the
		 * postpaid check.
		 */
		AonNotReady, CheckIsSmcPostPaidApiError,
		//normalCases
		IsSubscriber, AppReady,
		//errors
		GetSubStatusApiError, OtherError,
		//aon settings
		AonToBeSetup_Label,
		/**
		 * Returned by parseAon when a label is missing, the service type is Post and the only
		 * local number has aon id "1".
		 */
		AonToBeSetup_LabelAfterPostPaidIntro,
		AonUpdateSettingsApiError,
		/**
		 * Reported by onCheckWalletBalance when the balance is below the service fee stored from
		 * the subscription reply.
		 */
		WalletBalanceIsLow,
		CheckWalletBalanceApiError,

		//trial
		GetTrialStatusApiError,
		/**
		 * Reported when the trial list reply carries the PROXY_NO_TRIAL code; the trial service
		 * type is set just before.
		 */
		TrialAon,
		TrialApiError,

		TrialAonAlreadyDeprovision,
		/**
		 * ParseAon_ProvisionSIP means the background task starts SIP provisioning, and completion
		 * then comes from onPostProvision; RegisterPnWithAon is chosen when the subscription reply
		 * code is "82"; DeprovisionInProgress when the trial entry has deprovision_status P.
		 */
		AonToBeSetup, TrialAonToBeSetup, SMCPushApiError, ParseAon_ProvisionSIP, DeprovisionInProgress, RegisterPnWithAon,
		/**
		 * Declared alongside the others but not produced by any method here.
		 */
		CheckEcStatusError//check ec status api error
    }
    
    /**
     * Result given to the checkVersion callback: None when no update is needed or the version
     * lookup fails, Major or Minor from the priority endpoint.
     */
    public enum VersionUpgradeType	{
    	None,
    	Major,
    	Minor
    }

	private static AonAppChecker sInstance;

	/**
	 * Cached profile, reloaded from UserProfileHandler at several steps because earlier steps may
	 * run before it was ever set.
	 */
	protected UserProfile mUserProfile;
	protected AonApplication mApplication;
	/**
	 * Only set by the Activity constructor; checkAonProfile reports OtherError without it, and the
	 * API hooks cast it to CommonActivity.
	 */
	protected Activity mActivity;

	/**
	 * Leaves mApplication null with a warning when the application context is not an
	 * AonApplication, and always leaves mActivity null, so checkAonProfile from an instance built
	 * here reports OtherError at once. Here mContext keeps the given context itself, not the
	 * application context.
	 */
	public AonAppChecker(Context context) {
		super(context);

		mApiCoordinator = ApiCoordinator
				.getInstance(context);

		if (context.getApplicationContext() instanceof AonApplication)
			mApplication = (AonApplication) context.getApplicationContext();
		else
			LogManager.w(TAG,
					"constructor, context.getApplicationContext() is NOT instanceof AonApplication");

		this.mContext = context;
	}

	public static void destroyInstance() {
		sInstance = null;
	}
	
	/**
	 * Sets mActivity, which checkAonProfile and the onPreCallApi and onPostCallApi forwarding
	 * need; mContext becomes the application context, and the application is cast without an
	 * instanceof check.
	 */
	public AonAppChecker(Activity activity)
	{
		super(activity.getApplicationContext());
		this.mApplication = (AonApplication)activity.getApplication();
		this.mActivity = activity;
		mApiCoordinator = ApiCoordinator.getInstance(activity.getApplicationContext());
		this.mContext = activity.getApplicationContext();
	}

	/**
	 * Hidden tasks run without the serial chain; otherwise SerialTaskEnd is used. A null body and
	 * any failure are both handed to onServerVersionReturned as null, which yields
	 * VersionUpgradeType.None.
	 */
	public void checkVersion(boolean isHiddenTask,final CommonCallback callback)
	{
		TaskType taskType = isHiddenTask ? TaskType.HiddenTask : TaskType.SerialTaskEnd;
		// Sends an empty parameter list with zero delay; the anonymous callback also forwards pre
		// and post API hooks to the activity.
		ApiCoordinator.getInstance(mContext).callApiGet(AonApi.SMC_APP_VERSION, null, new ArrayList<String[]>(), taskType,  new AppCheckerApiCallback() {

			public void successCallback(Object object) {
				String result = (String)object;
				if (result == null)	{
					onServerVersionReturned(null,callback);
					return;
				}
				onServerVersionReturned(result,callback);
			}


			public void failCallback(ErrorType error, String errorMsg) {
				onServerVersionReturned(null,callback);
			}
		}, 0L);
	}

	/**
	 * Entry point of the start-up chain. The profile used for the check is reloaded from
	 * UserProfileHandler, and the argument p only supplies the device id for the log line.
	 */
	public void checkAonProfile(UserProfile p, boolean silent)	{
		LogManager.d(TAG, "checkAonProfile");
		if (mApplication == null || mActivity == null)	{
			onAonServiceCheckComplete(AppCheckerCase.OtherError, null, false);
			return;
		}
		mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();

		// A debug flag, a missing profile or a missing SMC token all end the chain with NoSmcToken
		// before any server call.
		if (Debug.DEBUG_NO_SMC_TOKEN || mUserProfile == null || mUserProfile.getSmcToken() == null)
			onAonServiceCheckComplete(AppCheckerCase.NoSmcToken, null, false);
		else
		{
			LogManager.i(TAG, "userProfile"
					+ ", deviceid:" + p.getDeviceId());
			// silent selects hidden tasks for the server calls that follow, so no progress hooks
			// fire on the activity.
			checkIsDeviceSimChanged(silent);
		}
		
	}
	
	/**
	 * Does not compare the stored IMSI with the device IMSI; it only fills the stored IMSI in when
	 * it is null or empty, and then moves on to device validation.
	 */
	public void checkIsDeviceSimChanged(boolean silently)
	{
		LogManager.d(TAG, "checkIsDeviceSimChagned");

		String imsiDevice = CommonUtil.getIMSI(mContext);
		PushCoordinator pushCoordinator = new PushCoordinator(mContext, mApplication);

		TaskType taskType = null;
		if (silently)
			taskType = TaskType.HiddenTask;
		else
			taskType = TaskType.SingleTask;
		
		// Persisting right away keeps UserProfileHandler in step with the cached mUserProfile that
		// later steps reload.
		if (mUserProfile.getIMSI() == null || mUserProfile.getIMSI().equals(""))
		{
			mUserProfile.setIMSI(imsiDevice);
			UserProfileHandler.getInstance(mContext).updateUserProfile(mUserProfile);
		}
		
		LogManager.d(TAG, "checkIsDeviceSimChagned haven't change sim");
		{
			// With this debug flag the validation call is skipped and the chain jumps to
			// subscription status through the two-argument overload, which uses SerialTaskStart.
			if (Debug.DEBUG_SKIP_VALIDATE_DEVICE_CHECK)
				checkSubscritpionStatus(mUserProfile.getPrimaryMsisdn(), false);
			else
				mApiCoordinator.validateDevice(mUserProfile.getPrimaryMsisdn(),
						mUserProfile.getSmcToken(),
						mUserProfile.getDeviceId(),
						this, silently ? TaskType.HiddenTask : TaskType.SerialTaskStart);
		}
	}

	/**
	 * Same request as in checkIsDeviceSimChanged, but it reloads the profile first so it does not
	 * depend on mUserProfile being set.
	 */
	private void validateDevice(boolean isHidden) {
		mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
		mApiCoordinator.validateDevice(
				mUserProfile.getPrimaryMsisdn(),
				mUserProfile.getSmcToken(),
				mUserProfile.getDeviceId(),
				this,
				isHidden ? TaskType.HiddenTask : TaskType.SerialTaskStart);
	}

	/**
	 * Routes after the push device-info step, or directly when no update was needed. In the calls
	 * shown, appCheckerCase is always SmcTokenOK, so this path continues to subscription status as
	 * SerialTaskMiddle and the code argument goes unread.
	 */
	private void onUpdatedDeviceInfoSuccess(AppCheckerCase appCheckerCase, String code)	{
		LogManager.d(TAG, "[INIT-APP] onUpdatedDeviceInfoSuccess. go to check service status.");
		if (appCheckerCase == AppCheckerCase.SmcTokenOK)	{
			checkSubscritpionStatus(mUserProfile.getPrimaryMsisdn(), false, TaskType.SerialTaskMiddle);
		} else if (appCheckerCase == AppCheckerCase.ValidateDeviceTokenFail) {
			onAonServiceCheckComplete(
					AppCheckerCase.ValidateDeviceTokenFail,
					AonErrorCode.getCode(code, AonErrorCode.KeyApi.aonServer_general),
                    true);
		} else if (appCheckerCase ==AppCheckerCase.SmcTokenInvalid) {
			onAonServiceCheckComplete(AppCheckerCase.SmcTokenInvalid, null, false);
		} else
			onAonServiceCheckComplete(appCheckerCase, null, false);
	}

	/**
	 * Three outcomes: None when there is no reply, the debug flag is set or the installed version
	 * is not older; otherwise the priority endpoint decides between Major and Minor. If that
	 * second request fails, the result is Minor, because the update itself is already known to
	 * exist.
	 */
	public void onServerVersionReturned(String result, CommonCallback callback)	{

		if (result == null || Debug.DEBUG_IGNORE_VERSION_UPGRADE) {
			callback.successCallback(VersionUpgradeType.None);
			return;
		}
		boolean isParsedVersionResultNeedUpdate = parseVersionResult(result);
		if (isParsedVersionResultNeedUpdate == false) {
			callback.successCallback(VersionUpgradeType.None);
			return;
		}
		
		// Runs as a SingleTask outside the serial chain, and its reply alone determines the
		// upgrade type given to the caller.
		mApiCoordinator.callApiGet(AonApi.SMC_APP_VERSION_PRIORITY, null,
				null, TaskType.SingleTask,
				new AppCheckerApiCallback() {

					public void successCallback(Object object) {
                        String result = (String) object;

                        VersionUpgradeType type = parseVersionResultPriority(result);
                        callback.successCallback(type);
					}

					public void failCallback(ErrorType error, String errorMsg) {
                        callback.successCallback(VersionUpgradeType.Minor);
					}
				}, 0L);
	}
	
	/**
	 * Returns true only when the installed versionName sorts before the server version. A body
	 * containing "<html>" counts as no update, since an HTML page is not a version string.
	 */
	private boolean parseVersionResult(String result) {
        VersionUpgradeType versionUpgradeType = VersionUpgradeType.None;
		if (result.indexOf("<html>") == -1) {
			String versionName = null;
			try {
				PackageManager manager = mContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						mContext.getPackageName(), 0);
				versionName = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the text before the first ';' is the version, so "2.1.0;notes" yields "2.1.0".
			String versionFromServer = result; //get version string from result
			
			try	{
				// With no ';' indexOf gives -1, and substring(0, -1) throws
				// StringIndexOutOfBoundsException; the empty catch then leaves the whole body as
				// the version.
				int index1 = versionFromServer.indexOf(';');
				versionFromServer = versionFromServer.substring(0, index1);
			}
			catch (Exception ex)	{
				
			}

			boolean shallBeUpdated = needVersionUpdate(versionName, versionFromServer);//compare ours with server's
			if (shallBeUpdated) {
				LogManager.d(TAG, "Need update");
		        return true;
			} else {
				LogManager.d(TAG, "No Need update");
			}
		}

	      return false;//no need update
	}

    /**
     * A null body is treated as empty, and a body containing "<html>" gives None. Otherwise only
     * "major" (case and surrounding whitespace ignored) gives Major, and anything else, the empty
     * string included, gives Minor; for example, " Major\n" gives Major and "minor" gives Minor.
     */
    private VersionUpgradeType parseVersionResultPriority(String result)	{
        VersionUpgradeType versionUpgradeType = VersionUpgradeType.None;
        if (result == null)
            result = "";
        if (result.indexOf("<html>") == -1)
        {
            if (result.trim().equalsIgnoreCase("major"))
                versionUpgradeType = VersionUpgradeType.Major;
            else
                versionUpgradeType = VersionUpgradeType.Minor;

            LogManager.i("parseVersionResultPriority", result + ":"
                    + versionUpgradeType.name());
        }

        return versionUpgradeType;
    }
	
	/**
	 * v1 is the installed version and v2 the server version; the result is true only when v1 sorts
	 * strictly before v2. v2 is rejected (false) if any character other than digits and '.' is
	 * present, for example "2.1b". For example, "1.9" becomes "   1   9" and "1.10" becomes "   1
	 * 10"; at the seventh character a space (32) sorts before '1' (49), so an update is needed.
	 */
	public static boolean needVersionUpdate(String v1, String v2) {
		// v2 may carry surrounding whitespace, e.g. a tab
		v2 = v2.trim();

		for (int i = 0; i < v2.length(); i++) {
			if (Character.isDigit(v2.charAt(i)) == false
					&& v2.charAt(i) != '.') {
				LogManager.d(TAG, "fail: " + v2.charAt(i));
				return false;
			}
		}

		String v1Normalised = normalisedVersion(v1);
		String v2Normalised = normalisedVersion(v2);

		// A plain String comparison is enough because every part is right-aligned to the same
		// width, so digit counts line up.
		int cp = v1Normalised.compareTo(v2Normalised);
		String cpStr = cp < 0 ? "<" : cp > 0 ? ">" : "==";


		LogManager.d(TAG, v1 + cpStr + v2);

		return cp < 0 ? true : false;
	}

	/**
	 * Uses '.' as the separator and pads each part to 4 characters.
	 */
	private static String normalisedVersion(String version) {
		return normalisedVersion(version, ".", 4);
	}

	private static String normalisedVersion(String version, String sep,
			int maxWidth) {
		// Pattern.LITERAL makes "." match a dot rather than any character, which a plain regex
		// split would do.
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			// "%4s" right-aligns with leading spaces, so "9" becomes "   9". Parts longer than 4
			// characters are not cut.
			sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}
    
    /**
     * Reloads the profile and sends a hidden request, so no progress hooks fire; the reply comes
     * to onCheckWalletBalance, which needs the service fee already stored from a subscription
     * reply.
     */
    public void checkWalletBalanceIsLow()	{
    	mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
		mApiCoordinator.checkWalletBalance(this, mUserProfile.getDeviceId(), mApplication.getAccNumber(), "12987",
				TaskType.HiddenTask);
    }
    
	/**
	 * Both methods create the manager on demand, so either may be called first, though cancelling
	 * first creates an instance only to remove from it.
	 */
	public void listenNetworkStatus(NetworkStatusChangeListener listener) {
		if (mNetworkManager == null)
			mNetworkManager = new NetworkManager(mContext);
		mNetworkManager.addNetworkStatusChangeListener(listener);
	}
	
	public void cancelListenNetworkStatus(NetworkStatusChangeListener listener) {
		if (mNetworkManager == null)
			mNetworkManager = new NetworkManager(mContext);
		mNetworkManager.removeNetworkStatusChangeListener(listener);
	}
	
	/**
	 * Forwards the API start hook to the activity; mActivity must be a CommonActivity or the cast
	 * throws. When there is no activity, the hook does nothing.
	 */
	@Override
	public void onPreCallApi() {
		if (mActivity != null) {
			CommonActivity activityInstance = (CommonActivity) mActivity;
			activityInstance.onPreCallApi();
		}
	}

	@Override
	public void onPostCallApi() {
		if (mActivity != null) {
			CommonActivity activityInstance = (CommonActivity) mActivity;
			activityInstance.onPostCallApi();
		}
	}

	/**
	 * A network error ends the activity's call state the same way a normal completion does,
	 * through onPostCallApi.
	 */
	@Override
	public void onApiNetworkError() {
		if (mActivity != null) {
			CommonActivity activityInstance = (CommonActivity) mActivity;
			activityInstance.onPostCallApi();
		}
	}

	/**
	 * Reply to validateDevice. A null, empty or '#'-prefixed reply gives OtherError with the text
	 * after '#', so "#timeout" gives "timeout". On status OK the chain continues; otherwise the
	 * code decides between a token failure and an invalid token.
	 */
	@Override
	public void onValidatedDevice(final String deviceId, final String result) {
		LogManager.d(TAG, "[INIT-APP] onValidatedDevice");

		if (result == null || result.startsWith("#") || result.isEmpty()) {
			String errorMsg = (result != null && result.startsWith("#")) ? result
					.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.OtherError, errorMsg,true);
			return;
		}
			
		String status = CommonActivity.readJSONObjectByName(result, "status");
		
		// Only an exact "OK" counts; any other status, "ok" included, goes to the error-code
		// branch.
		if (status.equals("OK")) {
			LogManager.d(TAG, "[INIT-APP] token OK");
			String deviceNumber = UserProfileHandler.getInstance(mContext)
					.getUserProfile().getPrimaryMsisdn();
			final AppCheckerCase appCheckerCase = AppCheckerCase.SmcTokenOK;
			PushCoordinator pushCoordinator = new PushCoordinator(mContext, mApplication);

			// The push device-info update is sent only when something stored for push differs, and
			// its reply reaches onUpdatedDeviceInfoSuccess through OnUpdatedDeviceInfoApiCallback.
			if (isNeedUpdateDeviceInfo())
			{
				LogManager.d(TAG, "[INIT-APP] update device info");
				pushCoordinator.updateNoticeDeviceInfo(deviceNumber,
						pushCoordinator.getPushRegisterId(),
						new OnUpdatedDeviceInfoApiCallback(appCheckerCase),
						TaskType.HiddenTask);
			} else
				onUpdatedDeviceInfoSuccess(appCheckerCase, "");
		} else {
			String code = CommonActivity.readJSONObjectByName(result, "code");

			// Only these two codes are treated as server-side failures worth showing with a mapped
			// error code.
			if (code.equals(KeyCode.SYS_ERROR.name()) || code
					.equals(KeyCode.INVALID_PARAM.name())) {
				// sys error, invalid param, etc.
				onAonServiceCheckComplete(
						AppCheckerCase.ValidateDeviceTokenFail,
						AonErrorCode.getCode(code, AonErrorCode.KeyApi.aonServer_general),
                        true);
			} else {
				// token invalid or msisdn not found: a new smc token is required
				onAonServiceCheckComplete(
						AppCheckerCase.SmcTokenInvalid,
						null, false);
			}
			return;
		}
	}

	/**
	 * True when no push token is stored, or when the profile has a primary number and any of the
	 * stored number, language, OS release or app version differs, or the application reports a
	 * changed push token. An empty primary number means no update even if the other values differ,
	 * unless the token is missing.
	 */
	private boolean isNeedUpdateDeviceInfo()	{
		PushCoordinator pushCoordinator = new PushCoordinator(mContext, mApplication);
		
		UserProfile userProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
		String deviceNumber = userProfile != null ? userProfile.getPrimaryMsisdn() : "";
		String storedPN = pushCoordinator.getNoticePn();
		String storedLang = pushCoordinator.getNoticeLang();
		String storedOSVer = pushCoordinator.getNoticeOsVer();
		String storedAppVer = pushCoordinator.getNoticeAppVer();
		
		LogManager.d("isNeedUpdateDeviceInfo",
				"pn vs storedPN:" + deviceNumber + ", " + storedPN);
		LogManager.d("isNeedUpdateDeviceInfo",
				"lang vs storedLang:" + mApplication.getAppLanguage().name()
						+ ", " + storedLang);
		LogManager.d("isNeedUpdateDeviceInfo",
				"osVer vs storedOSVer:" + Build.VERSION.RELEASE + ", "
						+ storedOSVer);
		LogManager.d("isNeedUpdateDeviceInfo",
				"appVer vs storedAppVer:" + mApplication.getAppVersion() + ", "
						+ storedAppVer);

		String storedPushToken = pushCoordinator.getPushRegisterId();
		// && binds tighter than ||, so the inner part reads "number empty, or everything matches".
		// For example, with a stored token, a matching number and language but a new OS release,
		// the inner part is false and needUpdate becomes true.
		boolean needUpdate = storedPushToken == null
				|| //not stored in sharedPref
				!(deviceNumber.equals("") || deviceNumber
						.equals(storedPN)
						&& storedLang.equals(mApplication.getAppLanguage()
								.name())
						&& storedOSVer.equals(Build.VERSION.RELEASE)
						&& storedAppVer.equals(mApplication.getAppVersion())&& !mApplication.isPushTokenChanged());

		LogManager.d("isNeedUpdateDeviceInfo", "isNeedUpdate:" + needUpdate);
		
		return needUpdate;
	}
	
	/**
	 * Every overload sends the same request to onGotSubscriptionStatus and differs only in task
	 * type and delay.
	 */
	public void checkSubscritpionStatus(String pn, boolean silently, TaskType taskType)	{
		mApiCoordinator.getSubscriptionStatus(mApplication, pn, this, silently, taskType);
	}

	/**
	 * Starts a new serial chain, as used when device validation is skipped.
	 */
	public void checkSubscritpionStatus(String pn, boolean silently)	{
		mApiCoordinator.getSubscriptionStatus(mApplication, pn, this, silently, TaskType.SerialTaskStart);
	}

    public void checkSubscritpionStatusWithDelay(String pn, boolean silently, TaskType taskType, long delay)	{
        mApiCoordinator.getSubscriptionStatus(mApplication, pn, this, silently, taskType, delay);
    }

	public void checkSubscritpionStatusAfterAddAon(String pn, boolean silently, TaskType taskType, long delay)	{
		mApiCoordinator.getSubscriptionStatus(mApplication, pn, this, silently, taskType, delay);
	}

	/**
	 * Sets the list activity's static sDonotDestroyHandlers flag before the request and uses a
	 * fixed delay argument of 10000.
	 */
	public void checkSubscritpionStatusAfterDeleteAon(String pn, boolean silently, TaskType taskType)	{
		SecondaryNumberListActivity.sDonotDestroyHandlers = true;
		mApiCoordinator.getSubscriptionStatus(mApplication, pn, this, silently, taskType, 10000);
	}
	
	/**
	 * Same fixed delay argument of 10000 as after a delete, but the list activity flag is left
	 * unchanged.
	 */
	public void checkSubscritpionStatusAfterExtendAon(String pn, boolean silently, TaskType taskType)	{
		mApiCoordinator.getSubscriptionStatus(mApplication, pn, this, silently, taskType, 10000);
	}

	/**
	 * Maps the enum to the type strings that onGotSubscriptionStatus parses; a null or unlisted
	 * value gives "".
	 */
	public static String getRawServiceType(ServiceType serviceType) {
		if (serviceType == ServiceType.Otti) {
			return "OTTI";
		} else if (serviceType == ServiceType.Ottr) {
			return "OTTR";
		} else if (serviceType == ServiceType.Ottc) {
			return "OTTC";
		} else if (serviceType == ServiceType.Post) {
			return "POST";
		} else if (serviceType == ServiceType.Pre) {
			return "PRE";
		} else if (serviceType == ServiceType.TrialOtt) {
			return "TRIALOTT";
		} else if (serviceType == ServiceType.TrialPost) {
			return "TRIALPOST";
		} else
			return "";
	}

	/**
	 * Main reply of the chain. It validates the envelope, stores the fee, bill date, account
	 * number, trial end and fix-line SIP flag on the application, and derives the service type.
	 * Non-subscribers go on to the postpaid check; subscribers get the easy-number entry added to
	 * the add-on list and continue in onGotSubscriptionStatusStep2.
	 */
	@Override
	public void onGotSubscriptionStatus(String deviceId, String result,
			boolean silently) {
		LogManager.d(TAG, "[INIT-APP] onGotSubscriptionStatus, isAfterSub " + silently);
		// Marks the easy-number check as pending on every reply. Later it becomes "Y" when there
		// is no easy number or on an exception here, or is set by the background check.
		mApplication.storeDataToDevice("PREF_EC_CHECKED_KEY", "N");
		// Same error-envelope rule as the other replies: null, empty or a '#' prefix carrying the
		// message.
		if (result == null || result.startsWith("#") || result.isEmpty()) {
			String errorMsg = (result != null && result.startsWith("#")) ? result
					.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.GetSubStatusApiError, errorMsg, true);
			return;
		}
		String status = CommonActivity.readJSONObjectByName(result, "status");
		String code = CommonActivity.readJSONObjectByName(result, "code");
		String resultJson = CommonActivity.readJSONObjectByName(result, "result");
		// The nested result object has its own status and code, which the F/6 rule below reads.
		String resultStatus = CommonActivity.readJSONObjectByName(resultJson, "status");
		String resultCode = CommonActivity.readJSONObjectByName(resultJson, "code");

		//status=F,code=6 should be treated as ok (nonsubscriber)
		boolean isStatusOK = status.equals("OK");
		if (!isStatusOK && resultStatus.equalsIgnoreCase("F") && resultCode.equalsIgnoreCase("6"))
			isStatusOK = true;

		LogManager.d(TAG, "onGotSubscriptionStatus, isStatusOK? " + isStatusOK);

		if (!isStatusOK) {
			onAonServiceCheckComplete(AppCheckerCase.GetSubStatusApiError,
					AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
			return;
		}

		String type = CommonActivity.readJSONObjectByName(resultJson, "type");
		int fee = CommonActivity.readJSONObjectIntByName(resultJson, "fee");
		String billdate = CommonActivity.readJSONObjectByName(resultJson, "billdate");
		String contractEnd = CommonActivity.readJSONObjectByName(resultJson, "contract_end");
		boolean fixlineSipEnable;
		// The flag defaults to true when the key is absent, holds JSON null, or resultJson is not
		// a JSON object.
		try {
			if (!new JSONObject(resultJson).isNull("fixlineSipEnable"))
				fixlineSipEnable = CommonActivity.readJSONBooleanByName(resultJson, "fixlineSipEnable");
			else
				fixlineSipEnable = true;
		} catch (JSONException e) {
			fixlineSipEnable = true;
		}

		// Only an empty code or PROXY_NO_RECORD_FOUND gets past this block. "82" is the one other
		// code with its own outcome, and every other code, PROXY_RECORD_UNMATCH included, gives
		// GetSubStatusApiError.
		if (!code.equals("")) {
			if (code.equals("PROXY_RECORD_UNMATCH")) {
				onAonServiceCheckComplete(AppCheckerCase.GetSubStatusApiError,
						AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
				return;
			}
			if (code.equals("82")) {
				onAonServiceCheckComplete(AppCheckerCase.RegisterPnWithAon, null, true);
				return;
			}
			if (!code.equals(KeyCode.PROXY_NO_RECORD_FOUND.name())) {
				onAonServiceCheckComplete(AppCheckerCase.GetSubStatusApiError,
						AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
				return;
			}
		}

		// contract_end uses the yyyyMMddHHmmss pattern and is stored as epoch millis for the trial
		// end; an empty value or the literal "null" leaves the old value.
		if (contractEnd != null && !contractEnd.equals("") && !contractEnd.equals("null")) {
			DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss");
			DateTime dt = dtf.parseDateTime(contractEnd);
			mApplication.setTrialEnd(dt.getMillis());
		}

		mApplication.setServiceFee(fee);
		mApplication.setBillDate(billdate);
		mApplication.setEnableFixLineSip(fixlineSipEnable);

		String accNumber = CommonActivity.readJSONObjectByName(resultJson, "actnumber");
		// The server sends the text "null" for no account, which is turned into a real null before
		// storing.
		if (accNumber != null && accNumber.equalsIgnoreCase("null"))
			accNumber = null;
		mApplication.setAccNumber(accNumber);

		// an easy number outside a postpaid trial means a postpaid subscriber
		try {
			// A JSONException here is only logged, and type keeps its value.
			JSONObject resultJsonObject = new JSONObject(result).optJSONObject("result");
			if (resultJsonObject != null) {
				JSONObject easyNumJsonObject = resultJsonObject.optJSONObject("easyNumber");
				if (easyNumJsonObject != null) {
					String ecNumber = easyNumJsonObject.optString("msisdn", "");
					if (ecNumber != null && ecNumber.length() > 0 && !type.equals("TRIALPOST"))
						type = "POST";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Decides between the non-subscriber and subscriber branches below, after the application
		// fields have already been updated.
		boolean isNonSubscriber = code.equals(KeyCode.PROXY_NO_RECORD_FOUND.name());

		// POST and PRE ignore case and both mark the user as postpaid; OTTC is matched
		// case-sensitively. An unknown type leaves the stored service type unchanged.
		if (type.equalsIgnoreCase("POST"))	{
			mApplication.setServiceType(ServiceType.Post);
			mApplication.setIsSmcPostpaid(true);
		}
		else if (type.equalsIgnoreCase("PRE"))	{
			mApplication.setServiceType(ServiceType.Pre);
			mApplication.setIsSmcPostpaid(true);
		}
		else if (type.equalsIgnoreCase("OTTI"))	{
			mApplication.setServiceType(ServiceType.Otti);
			mApplication.setIsSmcPostpaid(false);
		}
		else if (type.equalsIgnoreCase("OTTR"))	{
			mApplication.setServiceType(ServiceType.Ottr);
			mApplication.setIsSmcPostpaid(false);
		}
		else if (type.equals("OTTC"))	{
			mApplication.setServiceType(ServiceType.Ottc);
			mApplication.setIsSmcPostpaid(false);
		}

		// Runs after the chain above and matches case-sensitively, so TRIALOTT and TRIALPOST set
		// both the trial service type and the in-trial flag; any other type clears in-trial.
		if (type.equals("TRIALOTT"))	{
			mApplication.setServiceType(ServiceType.TrialOtt);
			mApplication.setIsInTrial(true);
			mApplication.setIsSmcPostpaid(false);
		}
		else if (type.equals("TRIALPOST"))	{
			mApplication.setServiceType(ServiceType.TrialPost);
			mApplication.setIsInTrial(true);
			mApplication.setIsSmcPostpaid(true);
		}
		else	{
			mApplication.setIsInTrial(false);
		}

		LogManager.d(TAG, "onGotSubscriptionStatus isNonSubscriber?" + isNonSubscriber + ", code:" + code);

		// Reads as (non-subscriber and not ignoring subscription) or forced non-subscriber. This
		// path goes to the postpaid check, whose reply in onCheckSmcPostpaidCallBack leads to the
		// trial status check.
		if (isNonSubscriber && !Debug.DEBUG_IGNORE_SUBSCRIPTION || Debug.DEBUG_NON_SUBSCRIBER)	{
			if (mUserProfile == null)
				mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
			LogManager.d("onGotSubscriptionStatus", "isIsSmcPostpaid():" + mApplication.isIsSmcPostpaid());
			mApiCoordinator.checkSmcPostpaid(this, mUserProfile.getPrimaryMsisdn(),
					TaskType.SerialTaskMiddle);
			return;
		}

		LogManager.d(TAG, "onGotSubscriptionStatus isSubscriber");
		// The app is marked ready before add-on readiness is known; the readiness and label checks
		// come after.
		mApplication.setIsAppReady(true);

		//get add on list
		mAonJsonArrayList = CommonActivity.readJSONArrayStringByName(resultJson, "addon");
		try {
			// The easy number sits in resultJson, not in the add-on array, so it is turned into an
			// add-on-shaped entry with id -1 and flag EC-D. That gives it the red color from
			// getAonColorCode and the EcNumber status in insertNewAon, and its aonReady comes from
			// easyNumberReady, defaulting to false.
			JSONObject easyNumJsonObject = new JSONObject(resultJson).optJSONObject("easyNumber");
			if (easyNumJsonObject != null) {
				// the easy number is handled as an extra add-on entry
				easyNumJsonObject.put("id", -1);
				easyNumJsonObject.put("imsi", "");
				easyNumJsonObject.put("ctone", "");
				easyNumJsonObject.put("vm", "");
				easyNumJsonObject.put("callguard", "");
				easyNumJsonObject.put("regdate", "");
				easyNumJsonObject.put("cli", "");
				// cn_route becomes callroutetoVM, defaulting to "0", so insertNewAon sends its
				// calls to "MP" unless the value is "1".
				easyNumJsonObject.put("callroutetoVM", easyNumJsonObject.optString("cn_route", "0"));
				easyNumJsonObject.put("alias", easyNumJsonObject.optString("alias", ""));
				easyNumJsonObject.put("aonReady", easyNumJsonObject.optBoolean("easyNumberReady", false));
				easyNumJsonObject.put("flag", "EC-D");

				// A reply with only an easy number and no type is treated as postpaid.
				if (type == null || type.length() == 0) {
					mApplication.setServiceType(ServiceType.Post);
					mApplication.setIsSmcPostpaid(true);
				}

				if (mUserProfile == null)
					mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();

				TaskType taskType = reloadUntilNewAonReady ? TaskType.SerialTaskStart : TaskType.SerialTaskMiddle;
				reloadUntilNewAonReady = false;
				// Appended before step 2 so that the readiness loop also waits for the easy
				// number.
				mAonJsonArrayList.add(easyNumJsonObject.toString());
				onGotSubscriptionStatusStep2(deviceId, result, silently);
				// Starts after step 2, which may already have posted a re-poll. It only stores
				// preferences and never reports an outcome.
				checkEcNumberAtBackground(easyNumJsonObject.optString("msisdn", ""));
			} else {
				mApplication.storeDataToDevice("PREF_EC_CHECKED_KEY", "Y");
				onGotSubscriptionStatusStep2(deviceId, result, silently);
			}
		} catch (Exception e) {
			mApplication.storeDataToDevice("PREF_EC_CHECKED_KEY", "Y");
			e.printStackTrace();
		}
	}

	/**
	 * Posts to a Handler on the calling thread's Looper, with a delay of 100 given to postDelayed.
	 * The hidden request has empty pre and post hooks, so the activity shows no call state.
	 */
	private void checkEcNumberAtBackground(final String msisdnEC)
	{
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LogManager.d("CommonActivity", "https://   checkEcNumberAtBackground");
				mApiCoordinator.getEcActivateStatus(mUserProfile.getPrimaryMsisdn(), msisdnEC, TaskType.HiddenTask, new CommonApiCallback() {
					@Override
					public void onPreCallApi() {

					}

					@Override
					public void onPostCallApi() {

					}

					@Override
					public void successCallback(Object object) {
						try {
							LogManager.d("CommonActivity", "https://   checkEcNumberAtBackground callback");
							// The success object is expected to be a String array whose first
							// element holds the enable flag and whose second holds a result with
							// photoStatus and hkidStatus.
							String[] resultStrings = (String[]) object;
							JSONObject resultJson = new JSONObject(resultStrings[0]);
							boolean isECEnable = resultJson.optString("enable", "N").equals("Y");
							mApplication.storeDataToDevice("PREF_EC_ENABLED_KEY", isECEnable ? "Y" : "N");
							resultJson = new JSONObject(resultStrings[1]).optJSONObject("result");
							if (resultJson != null) {
								boolean isEcDocOK = resultJson.optBoolean("photoStatus", false);
								boolean isEcIdOK = resultJson.optBoolean("hkidStatus", false);
								mApplication.storeDataToDevice("PREF_EC_DOC_KEY", isEcDocOK ? "Y" : "N");
								mApplication.storeDataToDevice("PREF_EC_ID_KEY", isEcIdOK ? "Y" : "N");
								mApplication.storeDataToDevice("PREF_EC_ID_KEY", isEcIdOK ? "Y" : "N");
							}
							// On a JSONException this line is skipped and the checked flag keeps
							// its earlier value, normally "N" from onGotSubscriptionStatus; on a
							// failed request it becomes "ERR".
							mApplication.storeDataToDevice("PREF_EC_CHECKED_KEY","Y");
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void failCallback(ErrorType error, String errorMsg) {
						mApplication.storeDataToDevice("PREF_EC_CHECKED_KEY","ERR");
					}
				},0);
			}
		}, 100);
	}
	/**
	 * Continues the subscriber branch. It holds back on unready add-ons by re-polling, then pushes
	 * local labels the server lacks, and then decides the outcome with parseAon and completes it
	 * on a background thread.
	 */
	private void onGotSubscriptionStatusStep2(String deviceId, String result,
										   boolean silently)	{
		LogManager.d("onGotSubscriptionStatus", "https:// isOTTUser? " + mApplication.isOTT());
		LogManager.d("onGotSubscriptionStatus", "is in trial? " + mApplication.isInTrial());

		mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
			
			String result1 = CommonActivity.readJSONObjectByName(result, "result");
			String status = CommonActivity.readJSONObjectByName(result1, "status");
			String code = CommonActivity.readJSONObjectByName(result1, "code");
			
			
			//check is all aon ready, if not, check again
			Iterator<String> it = mAonJsonArrayList.iterator();
			boolean isAllAonReady = true;
			// An entry is not ready when aonReady is false and it is either an active ("A") entry
			// whose msisdn is not the fixed literal, or the synthesized EC-D entry. Entries that
			// fail to parse, for example ones without an aonReady key, are skipped.
			while (it.hasNext())	{
				String jsonStr = it.next();
				try {
					JSONObject json = new JSONObject(jsonStr);
					if (!json.getBoolean("aonReady") && !json.get("msisdn").equals("85200000000")
							&& json.get("flag").equals("A")){
						isAllAonReady = false;
						break;
					}else if(json.getBoolean("aonReady")==false&&json.get("flag").equals("EC-D")) {
                        isAllAonReady = false;
                        break;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A nested F/6 status, which onGotSubscriptionStatus let through as OK, also counts as
			// not ready.
			if(status.equalsIgnoreCase("F")&&code.equals("6"))
				isAllAonReady = false;
			
			if (!isAllAonReady && !Debug.DEBUG_IGNORE_AONREADY){
				LogManager.d("onGotSubscriptionStatus", "not all aon ready retry in " + mRetryTime + "/" + 10);
				// mRetryTime goes up only when a posted re-poll runs, so the 11th not-ready reply
				// sees 10 and reports AonNotReady after about ten waits of 15000 ms.
				if (mRetryTime >= 10)	{
					onAonServiceCheckComplete(AppCheckerCase.AonNotReady, AonErrorCode.getCode(KeyCode.aonReady_false.name(),
							AonErrorCode.KeyApi.subscription_getServiceStatus), true);
					return;
				}
				else
				{
					// Each re-poll comes back into onGotSubscriptionStatus as SerialTaskMiddle and
					// repeats the whole parse, including the easy-number step.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mRetryTime++;
							checkSubscritpionStatus(mUserProfile.getPrimaryMsisdn(), false, TaskType.SerialTaskMiddle);
						}
					}, 15000);
					return ;
				}
			}

			// Local active numbers whose label differs from a blank server alias are sent to the
			// server first; this returns without an outcome and starts no further step here.
			ArrayList<SecondaryNumber> secondaryNumberList = getNeedUpdateLabelAon(SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber
					(mUserProfile.getPrimaryMsisdn(), 1, true), mAonJsonArrayList);

			if (secondaryNumberList.size() > 0) {
				mApiCoordinator.updateAonLabel(this, mUserProfile.getPrimaryMsisdn(),
						secondaryNumberList,
						TaskType.SerialTaskMiddle);
				return;
			}

		    LogManager.d("AonAppChecker", "[INIT-APP] onGotSubscriptionStatus, parseAon....");

			// parseAon runs on the current thread and writes the local number store before the
			// background task starts.
			AppCheckerCase appCheckerCase = parseAon(mAonJsonArrayList, isAllAonReady);
			new AsyncTask<AppCheckerCase, Void, Void>()	{
				protected Void doInBackground(AppCheckerCase... params) {
					//awaiting for SIP account ok
    				try {
						Thread.sleep(3 * 1000);
					} catch (Exception ex) {
					}
					//end awaiting for SIP account OK

					try	{
                        // Must come before provisioning, because it assigns mSipCoordinator; it
                        // also applies the Post2Ott or Ott2Post switch decided while parsing.
                        handleSipOnOff();

                        if (params[0] == AppCheckerCase.ParseAon_ProvisionSIP) {
                            String pn = mUserProfile.getPrimaryMsisdn();
                            String smcToken = mUserProfile.getSmcToken();
                            // If the number or the token is missing, only a warning is logged. The
                            // early return below then means no outcome is reported for this check.
                            if (pn == null || pn.equals("")) {
                                LogManager.w("parseAon", "primary number is null or empty");
                            } else if (smcToken == null || smcToken.equals("")) {
                                LogManager.w("parseAon", "smcToken is null or empty");
                            } else {
                                LogManager.d("parseAon", "provision SIP");
                                LogManager.d("parseAon", "pn:" + pn);
                                mSipCoordinator.provision(pn, smcToken);
                            }
                        }

                        // For provisioning, the outcome arrives later in onPostProvision, so
                        // nothing is reported here.
                        if (params[0] == AppCheckerCase.ParseAon_ProvisionSIP)
                            return null;// onPostProvision

                        // Called from doInBackground, so listeners get this outcome on a worker
                        // thread, not the main thread.
                        onAonServiceCheckComplete(params[0], null, false);
                    }  catch (Exception ex) {
						LogManager.e("CommonActivity", "ex in onAppReady!");
						ex.printStackTrace();
					}
					return null;
				};
			}.execute(appCheckerCase);
	}
		
	/**
	 * Syncs the local store and picks the next case. A failed sync gives TrialAonToBeSetup or
	 * AonToBeSetup, and missing labels give a label-setup case. Otherwise an OTT user, or one with
	 * a fix-line number and fix-line SIP enabled, is marked for SIP and gets ParseAon_ProvisionSIP
	 * when an active entry exists, all are ready and the "sipProvisioned" preference is not "Y".
	 * For example, an OTT user with all entries ready and an empty preference gets
	 * ParseAon_ProvisionSIP, while "Y" gives AppReady.
	 */
	private AppCheckerCase parseAon(ArrayList<String> jsonStringList, boolean isAllAonReady)	{              	
		LogManager.d(TAG, " [parseAon]");

		boolean isAonJsonParsedWell = parseAonJsonArrayList(jsonStringList);

		if (isAonJsonParsedWell)	{
			// Read after the sync above, so it reflects the numbers just stored.
			boolean hasFixLineAonLocal = hasFixLineAon();
			boolean isAllAonLabelSet = !hasEmptyLabelAon();

			if (isAllAonLabelSet == false)	{
				if (isOnlyFirstAon() && mApplication.getServiceType() == ServiceType.Post)
					return AppCheckerCase.AonToBeSetup_LabelAfterPostPaidIntro;
				
				return AppCheckerCase.AonToBeSetup_Label;
			}
			else	{
				if (mApplication.isOTT() || (hasFixLineAonLocal && mApplication.isEnableFixLineSip()) || Debug.DEBUG_OTT_USER)	{
					mApplication.setShouldProvisionSIP(true);

						if (isSomeAonActive(jsonStringList))	{
							boolean hasProvisionSip = "Y".equalsIgnoreCase(mApplication.getDataFromDevice("sipProvisioned"));
							LogManager.i("parseAon", "isAllAonReady?" + isAllAonReady + ", hasProvisionSip?" + hasProvisionSip);
							if ((isAllAonReady && !hasProvisionSip) || Debug.DEBUG_SIP_PROVISION)	{
								if (!Debug.DEBUG_FORCE_SKIP_SIP_PROVISION)
									return AppCheckerCase.ParseAon_ProvisionSIP;
							}
						} else {
							LogManager.w("parseAon", "no active aon, don't provision");
						}
				}	
		
				
				return AppCheckerCase.AppReady;
			}
		}
		else	{
			if (mApplication.getServiceType() == ServiceType.TrialOtt || mApplication.getServiceType() == ServiceType.TrialPost)
				return AppCheckerCase.TrialAonToBeSetup;
			else
				return AppCheckerCase.AonToBeSetup;
		}
	}
	
	/**
	 * Returns false for a null or empty list without touching the store. Otherwise it removes
	 * numbers gone from the server, inserts or updates the rest, and records how SIP must change.
	 * The local list is read before the sync, so the removal and insert steps both compare against
	 * the same earlier snapshot.
	 */
	private boolean parseAonJsonArrayList(ArrayList<String> jsonStringList)	{
		if (mUserProfile == null)
			mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
		
		SecondaryNumberHandler snHandler = SecondaryNumberHandler.getInstance(mApplication);
		ArrayList<SecondaryNumber> numberInPhone = snHandler.getSecondaryNumber(mUserProfile.getPrimaryMsisdn(),
						1, true);
		
		boolean isJsonArrayCountMoreThanActualCount = false;
		
		if (jsonStringList == null || jsonStringList.size() == 0) {
			return false;
		}

		removeOutdatedAon(jsonStringList, numberInPhone);
		isJsonArrayCountMoreThanActualCount = insertNewAon(jsonStringList,
				numberInPhone);
		
	       String newServiceType = "";
	       // Only two families are stored: the OTT types and TrialOtt map to "OTT", and everything
	       // else, trial postpaid included, maps to "POST".
	       if (mApplication.getServiceType() == ServiceType.Ottc || mApplication.getServiceType() == ServiceType.Ottr
	    		   || mApplication.getServiceType() == ServiceType.Otti || mApplication.getServiceType() == ServiceType.TrialOtt)
	    	   newServiceType = "OTT";
	    	else
	    		newServiceType = "POST";
	      
	       
	    String oldServiceType = mApplication.getDataFromDevice("PN_TYPE_PREF_KEY");
	    boolean oldHasFixLineAon = false;
		String fixLinePref = mApplication.getDataFromDevice("PN_IS_FIXLINE_PREF_KEY");
	    if (fixLinePref != null && fixLinePref.equalsIgnoreCase("Y"))
			oldHasFixLineAon = true;
	    

	    LogManager.d(TAG, "1.1.5, hasFixLineAon: " + oldHasFixLineAon + ", newType: " + newServiceType + ", oldType: " + oldServiceType);
	    
		boolean hasFixLineAon = SecondaryNumberHandler.getInstance(mContext).hasFixLineAon(mContext, mUserProfile.getPrimaryMsisdn());
		String enableFixLineObjectPref = mApplication.getDataFromDevice("PN_IS_FIXLINE_ENABLE_SIP_KEY");
		boolean oldFixLineEnable = true;
		if (enableFixLineObjectPref != null) {
			oldFixLineEnable = enableFixLineObjectPref.equalsIgnoreCase("Y");
		}
		
		boolean newFixLineEnable = mApplication.isEnableFixLineSip();
		
		String willBeSipHandle = "";
		// newServiceType still use OTT and Post
		if (oldServiceType != null) {
			try {
				if (oldServiceType.equalsIgnoreCase("POST")
						&& (!oldHasFixLineAon || !oldFixLineEnable)) {
					if (newServiceType.equalsIgnoreCase("OTT")
							|| (hasFixLineAon && newFixLineEnable)) {
						willBeSipHandle = "Post2Ott";
					}
				}else if (newServiceType.equalsIgnoreCase("POST")
						&& (!hasFixLineAon || !newFixLineEnable)) {
					willBeSipHandle = "Ott2Post";
				}
			} catch (Exception e) {

			}
		}

		mApplication.registerSipHandler();
		LogManager.d(TAG, "1.1.5, after registerSipHandler");
		if (willBeSipHandle.equalsIgnoreCase("Post2Ott")
				|| willBeSipHandle.equalsIgnoreCase("Ott2Post")) {
			mApplication.setSipHandleAfterQX(willBeSipHandle);
		} else {
			// With no switch, the steady state is OTT when the new type is OTT or any fix-line
			// number exists, regardless of the fix-line SIP flag.
			mApplication.setSipHandleAfterQX(
				newServiceType.equalsIgnoreCase("OTT") || hasFixLineAon ? "OTT" : "POST");
		}

		// The stored values become the "old" state that the next call compares against.
		mApplication.storeDataToDevice("PN_TYPE_PREF_KEY", newServiceType);
		
		newFixLineEnable = mApplication.isEnableFixLineSip();

		mApplication.storeDataToDevice("PN_IS_FIXLINE_PREF_KEY", (hasFixLineAon && newFixLineEnable) ? "Y":"N");
		mApplication.storeDataToDevice("PN_IS_FIXLINE_ENABLE_SIP_KEY", newFixLineEnable ? "Y":"N");
		
		// The result of insertNewAon decides between the setup and ready paths in parseAon.
		return isJsonArrayCountMoreThanActualCount;
	}
	
	/**
	 * Fetches the SipCoordinator with this object as listener, so provisioning results reach
	 * onPostProvision. It runs after parseAon has already read "sipProvisioned", so clearing that
	 * preference on Post2Ott only affects the next parse. Ott2Post logs SIP out and overwrites the
	 * preference with a value other than "Y".
	 */
	private void handleSipOnOff()	{
		LogManager.d("appChecker", "1.1.5 handleSipOnOff");
		mSipCoordinator = SipCoordinator.getInstance(mContext, this, mApplication);

		UserProfile userProfile = UserProfileHandler.getInstance(mContext)
				.getUserProfile();

		String sipHandleAfterQX = mApplication.getSipHandleAfterQX();
		if (sipHandleAfterQX.equalsIgnoreCase("Post2Ott")) {
			mApplication.storeDataToDevice("sipProvisioned", "");

			LogManager.d("appChecker", "1.1.5 Post2Ott");
		} else if (sipHandleAfterQX.equalsIgnoreCase("Ott2Post")) {
			LogManager.d("appChecker", "1.1.5 Ott2Post, stop SIP.");
			mSipCoordinator.logout(userProfile.getPrimaryMsisdn());
			mApplication.storeDataToDevice("sipProvisioned", "'");
		} else if (sipHandleAfterQX.equalsIgnoreCase("OTT")) {
			LogManager.d("appChecker", "1.1.5 OTT, sipCoordinator init");
		} else {
			LogManager.d("appChecker", "1.1.5 POST, stopSipService");
		}
	}
	
	/**
	 * True only when every entry has flag "A"; entries that fail to parse are skipped, and an
	 * empty list gives true.
	 */
	private boolean isAllAonActive(ArrayList<String> jsonStringList)	{
		boolean isAllAonActive = true;
		Iterator<String> it = jsonStringList.iterator();
		while (it.hasNext())	{
			String jsonStr = it.next();
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (!json.get("flag").equals("A"))	{
					isAllAonActive = false;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isAllAonActive;
	}
	
	/**
	 * True at the first entry with flag "A"; an empty list, or one whose entries all fail to
	 * parse, gives false.
	 */
	private boolean isSomeAonActive(ArrayList<String> jsonStringList)	{
		Iterator<String> it = jsonStringList.iterator();
		while (it.hasNext())	{
			String jsonStr = it.next();
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (json.get("flag").equals("A"))	{
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private boolean hasFixLineAon()	{
		return SecondaryNumberHandler.getInstance(mApplication).hasFixLineAon(mApplication, mUserProfile.getPrimaryMsisdn());
	}
	
	/**
	 * True when a local Active number has a null or empty label; a label of only spaces counts as
	 * set. A debug flag forces true.
	 */
	private boolean hasEmptyLabelAon()	{
		if (Debug.DEBUG_FORCE_SETUP_LABEL)
			return true;
		
		ArrayList<SecondaryNumber> secondaryNumbers =
				SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mUserProfile.getPrimaryMsisdn(),
						1, true);
		ArrayList<SecondaryNumber> emptyLabelSecondaryNumbers = new ArrayList<SecondaryNumber>();
		LogManager.i("isAllAonLabelSet", secondaryNumbers.toString());
		for (SecondaryNumber existentSn : secondaryNumbers)
			if ((existentSn.getLabel() == null || existentSn.getLabel().equals(""))
					&& existentSn.getStatus() == SecondaryNumber.Status.Active)
				emptyLabelSecondaryNumbers.add(existentSn);
		return emptyLabelSecondaryNumbers.size() > 0;
	}
	
	/**
	 * True when the local list holds a single number whose aon id is "1"; a debug flag forces
	 * true. Used only to choose the postpaid variant of label setup.
	 */
	private boolean isOnlyFirstAon()	{
		if (Debug.DEBUG_FORCE_SETUP_LABEL)
			return true;
		
		ArrayList<SecondaryNumber> secondaryNumbers =
				SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mUserProfile.getPrimaryMsisdn(),
						1, true);
		if (secondaryNumbers != null && secondaryNumbers.size() <= 1 && secondaryNumbers.get(0).getAonId().equals("1"))
			return true;
		
		return false;
	}

	/**
	 * Reached only from the postpaid check on the non-subscriber path. A failure reports
	 * TrialApiError with the error text, and the reply goes to onCheckedTrialStatus with the same
	 * task type.
	 */
	private void checkTrialStatus(final TaskType tasktype)	{
		if (mUserProfile == null)
			mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
		mApiCoordinator.getTrialAonList(new AppCheckerApiCallback() {
			
			public void successCallback(Object object) {
				String result = (String)object;
				onCheckedTrialStatus(result, tasktype);
			}

			public void failCallback(ErrorType error, String errorMsg) {
				onAonServiceCheckComplete(AppCheckerCase.TrialApiError, errorMsg, false);
			}
		}, mUserProfile.getPrimaryMsisdn(),
		tasktype);		
		
	}

	/**
	 * The top-level code decides the branch: empty gives GetTrialStatusApiError, PROXY_NO_TRIAL
	 * offers a trial, PROXY_TRIAL_EXIST fetches the deprovisioned list, and any other code gives a
	 * mapped error. The account number comes from the nested result and is stored as the trial
	 * account.
	 */
	private void onCheckedTrialStatus(String result, final TaskType type)	{
		if (result == null || result.startsWith("#") || result.isEmpty())	{
			String errorMsg = (result != null && result.startsWith("#")) ? result
					.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.TrialApiError, errorMsg, false);
			return;
		}
		
		String status = CommonActivity.readJSONObjectByName(result, "status");
		String code = CommonActivity.readJSONObjectByName(result, "code");
		result = CommonActivity.readJSONObjectByName(result, "result");
		
		String result1Status = CommonActivity.readJSONObjectByName(result, "status");
		String result1Code = CommonActivity.readJSONObjectByName(result, "code");
		String accNumber = CommonActivity.readJSONObjectByName(result, "actnumber");
		
		if (accNumber != null && accNumber.equalsIgnoreCase("null"))
			accNumber = null;
		mApplication.setAccNumberForTrial(accNumber);
		
		if (code.equals(""))	{
			onAonServiceCheckComplete(AppCheckerCase.GetTrialStatusApiError,
					AonErrorCode.getDefaultApiErrorCode(AonErrorCode.KeyApi.proxy_getServiceStatus, null),
					true);
			return;
		}
		
		if (code.equals("PROXY_NO_TRIAL"))	{
			// A trial is offered as the postpaid or OTT kind, following the postpaid flag set by
			// the earlier steps.
			if (mApplication.isIsSmcPostpaid())
				mApplication.setTrialServiceType(ServiceType.TrialPost);
			else
				mApplication.setTrialServiceType(ServiceType.TrialOtt);
			onAonServiceCheckComplete(AppCheckerCase.TrialAon, null, false);
		} else if (code.equals("PROXY_TRIAL_EXIST"))	{
			// The trial entries are kept from this reply and handed on with the second reply, so
			// both lists can be compared by registration time.
			final ArrayList<String> trialAonList = CommonActivity.readJSONArrayStringByName(result, "addon");
			mApiCoordinator.getDeprovisionedAonList(new AppCheckerApiCallback() {

				public void successCallback(Object object) {
					String result = (String)object;
					onGotTrialAndDeprovisionAonList(result, trialAonList);
				}

				public void failCallback(ErrorType error, String errorMsg) {
					onAonServiceCheckComplete(AppCheckerCase.GetTrialStatusApiError, errorMsg, false);
				}
			}, mUserProfile.getPrimaryMsisdn(),
			type);
		} else {
			onAonServiceCheckComplete(AppCheckerCase.GetTrialStatusApiError,
					AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
		}
	}
	
	/**
	 * Compares the latest trial registration with the latest ongoing one to decide whether the
	 * user is still in or just left a trial. When the trial is not the latest action, the user is
	 * a non-subscriber of the postpaid or non-postpaid kind.
	 */
	private void onGotTrialAndDeprovisionAonList(String result, ArrayList<String> trialAonList)	{
		LogManager.i("onGotTrialAndDeprovisionAonList", "");
		if (result == null || result.startsWith("#") || result.isEmpty()) {
			String errorMsg = (result != null && result.startsWith("#")) ? result
					.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.TrialApiError, errorMsg, true);
			return;
		} else {
			String resultJson = CommonActivity.readJSONObjectByName(result, "result");
			ArrayList<String> ongoingAonList = CommonActivity.readJSONArrayStringByName(resultJson, "addon");
			String code = CommonActivity.readJSONObjectByName(result, "code");
			String status = CommonActivity.readJSONObjectByName(result, "status");
			
			if (!code.equals(""))	{
				if (code.equals("PROXY_RECORD_UNMATCH")) {
					onAonServiceCheckComplete(AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
				} else if (!code.equals(KeyCode.PROXY_NO_RECORD_FOUND.name())) {
					onAonServiceCheckComplete(AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
				}
			}

			// Past this point the reply either has status OK or the no-record code; anything else
			// gives TrialApiError with the default code.
			if (!status.equals("OK") && !code.equals(KeyCode.PROXY_NO_RECORD_FOUND.name()))
				onAonServiceCheckComplete(AppCheckerCase.TrialApiError,
						AonErrorCode.getDefaultApiErrorCode(AonErrorCode.KeyApi.proxy_getServiceStatus, null),
						false);
			else {
				String latestTrialAonReg = null;
				DateTime latestTrialAonRegDateTime = null;
				
				boolean isTrialLatestAction = false;
				
				DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss");
				
				boolean isTrialAonDeprovision = false;
				// Tracks the entry with the latest regdate. isTrialAonDeprovision is overwritten
				// on each pass, so it ends up holding the last entry in list order, not the latest
				// one; entries with no regdate are skipped.
				for (String jsonStr : trialAonList)	{
					String regdate = CommonActivity.readJSONObjectByName(jsonStr, "regdate");
					String deprovisonStatus = CommonActivity.readJSONObjectByName(jsonStr, "deprovision_status");
					isTrialAonDeprovision = deprovisonStatus.equalsIgnoreCase("P");
					if (regdate != null && !regdate.equals(""))	{
						if (latestTrialAonRegDateTime == null)	{
							latestTrialAonRegDateTime = dtf.parseDateTime(regdate);
							latestTrialAonReg = jsonStr;
						}
						else	{
							DateTime dt = dtf.parseDateTime(regdate);
							if (dt.isAfter(latestTrialAonRegDateTime))	{
								latestTrialAonRegDateTime = dt;
								latestTrialAonReg = jsonStr;
							}
						}
					}
				}
				
				DateTime latestOngoingAonRegDateTime = null;
				// Same latest-regdate scan over the ongoing add-ons, keeping only the time.
				for (String jsonStr : ongoingAonList)	{
					String regdate = CommonActivity.readJSONObjectByName(jsonStr, "regdate");
					if (regdate != null && !regdate.equals(""))	{
						if (latestOngoingAonRegDateTime == null)	{
							latestOngoingAonRegDateTime = dtf.parseDateTime(regdate);
						}
						else	{
							DateTime dt = dtf.parseDateTime(regdate);
							if (dt.isAfter(latestOngoingAonRegDateTime))	{
								latestOngoingAonRegDateTime = dt;
							}
						}
					}
				}
				// the trial is the latest action if its registration is newer than every ongoing aon
				if (latestTrialAonRegDateTime != null
						&& (latestOngoingAonRegDateTime == null
								|| latestOngoingAonRegDateTime.isBefore(latestTrialAonRegDateTime)))
					isTrialLatestAction = true;
				LogManager.i("onGotTrialAndDeprovisionAonList", "   isTrialLatestAction:" + isTrialLatestAction);
				if (!isTrialLatestAction)	{
					if (mApplication.isIsSmcPostpaid()) {
						onAonServiceCheckComplete(AppCheckerCase.NonSubscriber_isSMCPostPaid, null, false);
					} else {
						onAonServiceCheckComplete(AppCheckerCase.NonSubscriber_nonSMCPostPaid, null, false);
					}
				} else	{
					if (isTrialAonDeprovision)	{
						onAonServiceCheckComplete(AppCheckerCase.DeprovisionInProgress, null,false);
						return;
					}
					
					// The stored preference and the latest trial entry's flag decide between an
					// ended trial and still parsing the trial numbers.
					String isTrialAonNotYetDeprovisoned = mApplication.getDataFromDevice("TRIAL_NOT_ENDED_PREF_KEY");
					String flag = CommonActivity.readJSONObjectByName(latestTrialAonReg, "flag");
					
					LogManager.i("onGotTrialAndDeprovisionAonList", "   flag:" + flag + ", isTrialAonNotYetDeprovisoned:" + isTrialAonNotYetDeprovisoned);
					
					// For a deprovisioned trial entry, a preference that is present and not "true"
					// means the trial is over, giving a non-subscriber outcome. A missing
					// preference or "true" parses the trial list as if all were ready and runs the
					// same background SIP step as the subscriber path.
					if (flag.equalsIgnoreCase("D")) {
						mApplication.setIsTrialEnd(true);
						mApplication.setIsInTrial(true);
						if (isTrialAonNotYetDeprovisoned != null && !isTrialAonNotYetDeprovisoned.equals("true"))	{
							mApplication.setIsInTrial(false);
							if (mApplication.isIsSmcPostpaid()) {
								onAonServiceCheckComplete(AppCheckerCase.NonSubscriber_isSMCPostPaid, null, false);
							} else {
								onAonServiceCheckComplete(AppCheckerCase.NonSubscriber_nonSMCPostPaid, null, false);
							}
						}
						else	{

                            // Syncs the local store with the trial entries, so trial numbers
                            // appear as secondary numbers.
                            AppCheckerCase appCheckerCase = parseAon(trialAonList, true);


                            new AsyncTask<AppCheckerCase, Void, Void>()	{
                                protected Void doInBackground(AppCheckerCase... params) {
                                    try {
                                        Thread.sleep(3 * 1000);
                                    } catch (Exception ex) {
                                    }
                                    //end awaiting for SIP account OK

                                    try	{
                                        handleSipOnOff();

                                        if (params[0] == AppCheckerCase.ParseAon_ProvisionSIP) {
                                            String pn = mUserProfile.getPrimaryMsisdn();
                                            String smcToken = mUserProfile.getSmcToken();
                                            if (pn == null || pn.equals("")) {
                                                LogManager.w("parseAon", "primary number is null or empty");
                                            } else if (smcToken == null || smcToken.equals("")) {
                                                LogManager.w("parseAon", "smcToken is null or empty");
                                            } else {
                                                LogManager.d("parseAon", "provision SIP");
                                                LogManager.d("parseAon", "pn:" + pn);
                                                mSipCoordinator.provision(pn, smcToken);
                                            }
                                        }

                                        if (params[0] == AppCheckerCase.ParseAon_ProvisionSIP)
                                            return null;// onPostProvision

                                        onAonServiceCheckComplete(params[0], null, false);
                                    }  catch (Exception ex) {
                                        LogManager.e("CommonActivity", "ex in onAppReady!");
                                        ex.printStackTrace();
                                    }
                                    return null;
                                };
                            }.execute(appCheckerCase);
						}
					}
					else if (flag.equalsIgnoreCase("A"))	{
						// Flags other than "D" and "A" report nothing for this check.
						LogManager.w("onGotTrialAndDeprovisionAonList", "abnormal flag A in trial aon list");
						onAonServiceCheckComplete(AppCheckerCase.TrialApiError, null, false);
					}
				}
			}
		}
	}

	/**
	 * Collects local numbers whose label the server lacks. For each active server entry with a
	 * blank alias, a local number with the same msisdn and a non-empty label is added when its
	 * trimmed label differs from the alias. For example, server alias "" and local label "Work"
	 * adds that local number.
	 */
	private ArrayList<SecondaryNumber> getNeedUpdateLabelAon(ArrayList<SecondaryNumber> existentSecondaryNumberList,
			ArrayList<String> jsonStringList){
		ArrayList<SecondaryNumber> secondaryNumberList = new ArrayList<SecondaryNumber>();
		for (int i = 0; i < jsonStringList.size(); i++) {
			String jsonString = jsonStringList.get(i);
			String alias = CommonActivity.readJSONObjectByName(jsonString,
					"alias");
			String msisdn = CommonActivity.readJSONObjectByName(jsonString,
					"msisdn");
			String flag = CommonActivity.readJSONObjectByName(jsonString, "flag");
			if (flag.equals("A") && alias.trim().isEmpty()) {
				for (SecondaryNumber existentSn : existentSecondaryNumberList) {//check if exist
					if (!existentSn.getLabel().equals("")
							&& msisdn.equals(existentSn.getMsisdn())) {
						if (!alias.equals(existentSn.getLabel().trim())) {//label not equals
							LogManager.i(TAG, "getNeedUpdateLabelAon, existentSn label not equals, server: >" + alias +
									"< vs existent: >" + existentSn.getLabel() + "<");
							secondaryNumberList.add(existentSn);
						}
					}
				}
			}
		}

		return secondaryNumberList;
	}
	
	/**
	 * Ids 1 to 3 get fixed colors, and -1 gets red; -1 is both the synthesized easy-number id and
	 * the default when an entry has no id. Every other id gets green.
	 */
	private String getAonColorCode(int aonId)	{
		String color = null;
		if(aonId == 1) {
			color = AonTheme.Orange.getColorCode();
		} else if(aonId == 2) {
			color = AonTheme.Purple.getColorCode();
		} else if(aonId == 3) {
			color = AonTheme.Blue.getColorCode();
		} else if(aonId == -1){
			color = AonTheme.Red.getColorCode();
		}else {
			color = AonTheme.Green.getColorCode();
		}
		
		LogManager.i("getAonColorCode", "color:" + color);
		return color;
	}

    /**
     * For each server entry, it maps fields, updates the local number with the same msisdn, or
     * adds a new one. cli "0" shows caller id, delete "Y" allows deletion, callroutetoVM "1"
     * routes to "VM", otherwise "MP". Each non-empty haltdate overwrites the trial halt date, so
     * the last one wins.
     */
    private boolean insertNewAon(ArrayList<String> jsonStringList, ArrayList<SecondaryNumber> numberInPhone) {
        // prefix used while in trial; outside a trial it is derived from the aon id
        int prefix = 1906;

        for (int i = 0; i < jsonStringList.size(); i++) {
            String jsonString = jsonStringList.get(i);
            String actionMsisdn = CommonActivity.readJSONObjectByName(jsonString, "msisdn");
            String flag = CommonActivity.readJSONObjectByName(jsonString, "flag");

            String billDate = CommonActivity.readJSONObjectByName(jsonString, "billdate");
            boolean showCallId = CommonActivity.readJSONObjectByName(jsonString, "cli").equals("0");
            String alias = CommonActivity.readJSONObjectByName(jsonString, "alias");
            String plan = CommonActivity.readJSONObjectByName(jsonString, "plan");
            boolean ableToDelete = CommonActivity.readJSONObjectByName(jsonString, "delete").equalsIgnoreCase("Y");

            String haltDate = CommonActivity.readJSONObjectByName(jsonString, "haltdate");
            LogManager.i("insertNewAon", "haltDate:" + haltDate);
            if (haltDate != null && !haltDate.equals("")) {
                DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss");
                DateTime dt = dtf.parseDateTime(haltDate);
                mApplication.setTrialAonHaltdate(dt.getMillis());
            }

            // Stays -1 when the id is missing or not an int, which also selects the red color.
            int aonId = -1;
            try {
                JSONObject json = new JSONObject(jsonString);
                aonId = json.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            boolean callRouteToVM = CommonActivity.readJSONObjectByName(jsonString, "callroutetoVM").equals("1");
            String outgoingCallsTo = "MP";
            if (callRouteToVM) {
                outgoingCallsTo = "VM";
            }

            String colorCode = getAonColorCode(aonId);

            // Flags map to statuses ignoring case: A Active, S Suspend, E Expired, R Pending, D
            // Deprovisioned, EC-A and EC-D EcNumber; anything else is Others. A debug flag forces
            // Suspend.
            SecondaryNumber.Status status = null;
            if (Debug.DEBUG_AON_EXPIRED)
                status = SecondaryNumber.Status.Suspend;
            else if (flag.equalsIgnoreCase("A"))
                status = SecondaryNumber.Status.Active;
            else if (flag.equalsIgnoreCase("S"))
                status = SecondaryNumber.Status.Suspend;
            else if (flag.equalsIgnoreCase("E"))
                status = SecondaryNumber.Status.Expired;
            else if (flag.equalsIgnoreCase("R"))
                status = SecondaryNumber.Status.Pending;
            else if (flag.equalsIgnoreCase("D"))
                status = SecondaryNumber.Status.Deprovisioned;
            else if (flag.equalsIgnoreCase("EC-A"))
                status = SecondaryNumber.Status.EcNumber;
	        else if (flag.equalsIgnoreCase("EC-D"))
		        status = SecondaryNumber.Status.EcNumber;
	        if (status == null)
		        status = SecondaryNumber.Status.Others;

            boolean isSnExisted = false;
            for (SecondaryNumber sn : numberInPhone) {
                if (sn.getMsisdn().equals(actionMsisdn)) {
                    LogManager.i("insertNewAon", "update existent AON, ableToDelete:" + ableToDelete);

                    sn.setColor(colorCode);
                    sn.setIncomingCallsTo(outgoingCallsTo);
                    sn.setIsShowCallId(showCallId);
                    // Only Active and easy-number entries take the server alias, so other statuses
                    // keep their local label.
                    if (status == SecondaryNumber.Status.Active || status == SecondaryNumber.Status.EcNumber) {
                        sn.setLabel(alias);
                    }
                    // Outside a trial the prefix is aonId + 1901, for example id 2 gives 1903 and
                    // id -1 gives 1900. In a trial it stays 1906.
                    if (!mApplication.isInTrial())
                        prefix = aonId + 1901;
                    sn.setPrefix(String.valueOf(prefix));
                    sn.setStatus(status);
                    sn.setAonId(String.valueOf(aonId));
                    sn.setNextBillDate(billDate);
                    sn.setAbleToDelete(ableToDelete);
                    sn.setPlan(plan);
                    SecondaryNumberHandler.getInstance(mApplication).updateSecondaryNumber(sn);
                    isSnExisted = true;
                    break;
                }
            }

            // An msisdn ending in eight zeros stops the whole loop with false, after any update
            // above. Later entries are not processed, and parseAon then returns a setup case.
            if (actionMsisdn.endsWith("00000000"))
                return false;

            if (!isSnExisted || actionMsisdn.endsWith("00000000")) {
                LogManager.i("insertNewAon", "add new AON, ableToDelete:" + ableToDelete);
                if (!mApplication.isInTrial())
                    prefix = aonId + 1901;
                LogManager.i("insertNewAon", "adding sn prefix:" + prefix);
                SecondaryNumberHandler.getInstance(mApplication).addSecondaryNumber(mUserProfile.getPrimaryMsisdn(),
                        actionMsisdn, String.valueOf(prefix), alias, colorCode, outgoingCallsTo,
                        showCallId, -1, status, String.valueOf(aonId),
                        billDate, plan, ableToDelete);
            }
        }

        return true;
    }

	/**
	 * Deletes by local id every local number whose msisdn matches no server entry, so numbers
	 * removed on the server disappear before insertNewAon runs.
	 */
	private void removeOutdatedAon(ArrayList<String> jsonStringList, ArrayList<SecondaryNumber> numberInPhone)	{
		//remove local numberInPhone if not exist on server
		for (SecondaryNumber existentSn : numberInPhone) {
			LogManager.i("removeOutdatedAon", "existent aon:" + existentSn.toString());
			boolean isSnRemovedOnServer = true;
			for (int i = 0; i < jsonStringList.size(); i++) {
				String jsonString = jsonStringList.get(i);
				String remoteMsisdn = CommonActivity.readJSONObjectByName(jsonString,
						"msisdn");
				if (existentSn.getMsisdn().equals(remoteMsisdn)) {
					isSnRemovedOnServer = false;
					break;
				}
			}//check server side if exist
			
			if (isSnRemovedOnServer) {
				LogManager.i("removeOutdatedAon", "removing outdated aon:" + existentSn.toString());
				SecondaryNumberHandler.getInstance(mApplication).removeSecondaryNumber(
						String.valueOf(existentSn.getId()));
			}
        }
	}

	/**
	 * Skips a listener already present in mAppCheckerListenerGroup, as found by contains, so
	 * repeated registration does not lead to duplicate notifications.
	 */
	public void addOnlyListener(AppCheckerListener appCheckerListener) {
		if (mAppCheckerListenerGroup.contains(appCheckerListener))
			return;
		mAppCheckerListenerGroup.add(appCheckerListener);
	}
	
	/**
	 * Carries the case decided before the push device-info update, so both callbacks can resume
	 * the chain.
	 */
	private class OnUpdatedDeviceInfoApiCallback extends AppCheckerApiCallback	{
		AppCheckerCase appCheckerCase;
		public OnUpdatedDeviceInfoApiCallback(AppCheckerCase appCheckerCase)	{
			this.appCheckerCase = appCheckerCase;
		}
		public void successCallback(Object object) {
			String result = (String)object;
			// A null or empty reply gives SMCPushApiError. Otherwise the status is not checked and
			// the chain continues through onUpdatedDeviceInfoSuccess.
			if (result == null || result.equals("")) {
				onAonServiceCheckComplete(AppCheckerCase.SMCPushApiError, null,false);
			} else {
				String status = CommonActivity.readJSONObjectByName(result,
						"status");
				String code = CommonActivity.readJSONObjectByName(result, "code");

				onUpdatedDeviceInfoSuccess(appCheckerCase, code);
				
			}
		}

		/**
		 * A failed push update still lets SmcTokenOK continue to subscription status, so this step
		 * never blocks start-up. The other cases use errorMsg as the error code.
		 */
		public void failCallback(ErrorType error, String errorMsg) {
			LogManager.w("OnValidateApiCallback", "failCallback code:" + errorMsg);
			
			if (appCheckerCase == AppCheckerCase.SmcTokenOK)
				checkSubscritpionStatus(mUserProfile.getPrimaryMsisdn(), false, TaskType.SerialTaskMiddle);
			else if (appCheckerCase == AppCheckerCase.ValidateDeviceTokenFail) {
				onAonServiceCheckComplete(
						AppCheckerCase.ValidateDeviceTokenFail,
						AonErrorCode.getCode(errorMsg, AonErrorCode.KeyApi.aonServer_general),
                        true);
			} else if (appCheckerCase ==AppCheckerCase.SmcTokenInvalid) {
				onAonServiceCheckComplete(AppCheckerCase.SmcTokenInvalid, null, false);
			} else
				onAonServiceCheckComplete(appCheckerCase, null, false);
		}
	}
	
	/**
	 * Base for this class's API callbacks; it forwards the start and end hooks to the outer
	 * instance, which passes them to the activity.
	 */
	private abstract class AppCheckerApiCallback extends CommonApiCallback	{
		@Override
		public void onPreCallApi() {
			AonAppChecker.this.onPreCallApi();
		}

		@Override
		public void onPostCallApi() {
			AonAppChecker.this.onPostCallApi();
		}
	}

	@Override
	public void onPostProvision(int resultCode)	{
    		if (Debug.DEBUG_FORCE_SKIP_SIP_PROVISION) {
    			mApplication.storeDataToDevice("sipProvisioned", "Y");
				onAonServiceCheckComplete(AppCheckerCase.AppReady, null, false);
    			return;
    		}
			
			switch (resultCode) {
			case 0:
				// provision success
				LogManager.i("onPostProvision", "SIP provision success");
				mApplication.storeDataToDevice("sipProvisioned", "Y");
				onAonServiceCheckComplete(AppCheckerCase.AppReady, null, false);
				break;
			case 1:
				LogManager.i("onPostProvision", "SIP provision fail");
				// token invalid
				onAonServiceCheckComplete(AppCheckerCase.SipProvisionTokenError, AonErrorCode.getCode(KeyCode.TOKEN_INVALID.name(),
						AonErrorCode.KeyApi.sip_provision), true);
				break;
			case 2:
				LogManager.i("onPostProvision", "SIP provision other fail:" + resultCode);
				// other error
				onAonServiceCheckComplete(AppCheckerCase.SipProvisionOtherError, AonErrorCode.getCode(KeyCode.OTHER_ERROR.name(),
						AonErrorCode.KeyApi.sip_provision), true);
				break;
			default:
				LogManager.i("onPostProvision", "SIP provision other fail:" + resultCode);
				// other error
				onAonServiceCheckComplete(AppCheckerCase.SipProvisionOtherError, AonErrorCode.getCode(KeyCode.OTHER_OTHER_ERROR.name(),
						AonErrorCode.KeyApi.sip_provision), true);

				break;
			}
	}
	
	/**
	 * Plain holder of status flags, each starting as false.
	 */
	public class AonServiceStatus {
		public boolean hasSmcToken = false;
		public boolean isSmcTokenValid = false;
		public boolean isDeviceSimChanged = false;
		public boolean isSubscriber = false;
		public boolean areAllSNReady = false;
	}

	@Override
	public void onCheckSmcPostpaidCallBack(String result) {
		if (result == null || result.startsWith("#") || result.isEmpty()) {
			String errorMsg = (result != null && result.startsWith("#")) ? result.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.CheckIsSmcPostPaidApiError, errorMsg, true);
			return;
		}
		
		String status = CommonActivity.readJSONObjectByName(result, "status");
		JSONObject jObject = null;
		String code = CommonActivity.readJSONObjectByName(result, "code");

		if (status.equalsIgnoreCase("OK")) {
			try {
				jObject = new JSONObject(result);
				boolean isSmcPostpaid = jObject.getBoolean("existCust");
				LogManager.i("onCheckSmcPostpaidCallBack", "existCust?" + isSmcPostpaid);
				if (isSmcPostpaid) {
					mIsSmcPostPaid = true;
					mApplication.setIsSmcPostpaid(true);
				}

				checkTrialStatus(TaskType.SingleTask);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			onAonServiceCheckComplete(AppCheckerCase.CheckIsSmcPostPaidApiError, AonErrorCode.getDefaultApiErrorCode(
					AonErrorCode.KeyApi.aonServer_isSmcPostpaidCust, null),
                    true);
		}
		
	}
	
	@Override
	public void onSettingsUpdated(String result) {
		if (result == null)
		{
			onAonServiceCheckComplete(AppCheckerCase.AonUpdateSettingsApiError, null, false);
			return;
		}		
		
		if (result == null || result.startsWith("#") || result.isEmpty()) {
			String errorMsg = (result != null && result.startsWith("#")) ? result.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.OtherError, errorMsg, true);
			return;
		}
		
		String code = CommonActivity.readJSONObjectByName(result, "code");
		String status = CommonActivity.readJSONObjectByName(result, "status");

		if (status.equals("OK")) {
			checkSubscritpionStatus(mUserProfile.getPrimaryMsisdn(), false, TaskType.SerialTaskEnd);
		} else {
			onAonServiceCheckComplete(AppCheckerCase.AonUpdateSettingsApiError, code, true);
		}
	}
	
	

	/**
	 * The payment, dial, login, logout, top-up and account-number callbacks are part of the
	 * implemented interfaces but do nothing in this class.
	 */
	@Override
	public void onDonePayment(String result) {

	}

	@Override
	public void onPostDial(int result) {
		
	}

	@Override
	public void onPostLogin(int result) {
		
	}

	@Override
	public void onPostLogout(int result) {
		
	}

	@Override
	public void onTopupWallet(String result) {
		
	}

	@Override
	public void onCheckWalletBalance(String result) {
		boolean isWalletBalanceLow = true;
		if (result == null || result.startsWith("#") || result.isEmpty())	{
			String errorMsg = (result != null && result.startsWith("#")) ? result
					.substring(1) : "";
			onAonServiceCheckComplete(AppCheckerCase.CheckWalletBalanceApiError, errorMsg, true);
			return;
		}
		
		String status = CommonActivity.readJSONObjectByName(result, "status");
		String code = CommonActivity.readJSONObjectByName(result, "code");
		
		if ("OK".equals(status))	{
			int balance = CommonActivity.readJSONObjectIntByName(result, "balance");
			// The division by 100 only affects the log line; the comparison below uses the raw
			// balance.
			LogManager.i(TAG, " onCheckWalletBalance " + " balance:" + (balance / 100)
					+ ", fee:" + mApplication.getServiceFee());
			isWalletBalanceLow = balance >= mApplication.getServiceFee() ? false : true;
			
			if (isWalletBalanceLow)
				onAonServiceCheckComplete(AppCheckerCase.WalletBalanceIsLow, null, false);
		}
		else	{
			onAonServiceCheckComplete(AppCheckerCase.CheckWalletBalanceApiError,
					AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance), true);
			return;
		}
	
	}

	@Override
	public void onGotAccountNum(String result) {

	}
}
