/*
 * Shared base for the app's screens. It keeps process-wide status flags, relaunches the app when
 * those flags show the process was rebuilt, sends ended trials to the web page, and offers
 * fragment, dialog, loading-overlay and JSON/XML helpers. Startup runs through
 * onAonServiceCheckComplete, whose AppReady case calls onAppReady; that checks overlay and runtime
 * permissions, then loginWhenReady polls a stored flag before loginHessian starts LoginHessTask,
 * which may start SIP login. Deleting a number runs promptToEndTrial, promptDeleteAonFinalConfirm,
 * the deprovision API, onDeprovisionAon, LogoutAONHessTask and DeleteAonTask. The static flags are
 * shared by every subclass instance and decide where onAppReady navigates.
 */
package com.pelterel.aon.ui.comm.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonError;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonNotificationUtil;
import com.pelterel.aon.AppCheckerListener;
import com.pelterel.aon.FCMRetryService;
import com.pelterel.aon.R;
import com.pelterel.aon.config.Config;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.chat.ChatRoomListFragment;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.PushCoordinator;
import com.pelterel.aon.ui.comm.fragment.AlertDialogFragment;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.comm.fragment.LoadingDialogFragment;
import com.pelterel.aon.ui.comm.listener.ApiCallBack;
import com.pelterel.aon.ui.comm.listener.OnHessianFailListener;
import com.pelterel.aon.ui.comm.listener.OnTopBannerClickedListener;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.ContactsListFragment;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.custom.AonToast;
import com.pelterel.aon.ui.dial.SipCoordinator;
import com.pelterel.aon.ui.dial.SipListener;
import com.pelterel.aon.ui.recents.CallLogCoordinator;
import com.pelterel.aon.ui.recents.CallLogListFragment;
import com.pelterel.aon.ui.settings.DeprovisionAonCallBack;
import com.pelterel.aon.ui.settings.OnMainSettingsClickedListener;
import com.pelterel.aon.ui.settings.SettingsActivity;
import com.pelterel.aon.ui.setup.SmsVerifyActivity;
import com.pelterel.aon.ui.setup.WebappActivity;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements each listener interface with a default: back and done hide the keyboard, API pre and
 * post calls show and hide the loading overlay, an API network error shows a no-network dialog,
 * and most settings callbacks are empty. Subclasses get the reload, trial-end and theme-receiver
 * handling only through the super calls in onCreate, onResume, onStop and onDestroy, so an
 * override that skips super loses them.
 */
public class CommonActivity extends FragmentActivity implements OnTopBannerClickedListener, OnHessianFailListener, ApiCallBack, DeprovisionAonCallBack, AonChatListener, AppCheckerListener
                                                                , OnMainSettingsClickedListener {
    /**
     * Static, so every instance of every subclass shares it. It starts as Unknown, and a new
     * process reinitialises static fields, so after the system rebuilds the process any screen
     * other than SplashActivity sees Unknown in onCreate and relaunches. Within this class it is
     * only set to Active: by the reload branch of onCreate, by onResume when it reads
     * GotoForeground, and by the success callback in setAonLabelAuto.
     */
    public static ActivityStatus sActivityStatus = ActivityStatus.Unknown;
    /**
     * Per-instance flag set in onStop and cleared in onResume; DummyActivity leaves it untouched,
     * so it stays false there. While it is true, the dialog helpers and the unforced
     * loading-overlay helpers return at once, so a dialog asked for while stopped is dropped, not
     * queued for later.
     */
    protected boolean           isAppStopped = false;

    /**
     * Assigned at the start of onCreate before either early return, so later methods can use it
     * even on a screen that redirected to the splash screen or relaunched the app.
     */
    protected AonApplication    mApplication;
    protected LogManager        mLogManager;
    /**
     * The coordinators and mUserProfileHandler are created at the end of onCreate, after both
     * early returns, so on a screen that took the restart or reload path they are still null.
     */
    protected ApiCoordinator    mApiCoordinator;
    protected PushCoordinator   mPushCoordinator;
    /**
     * Shared by the whole activity: each constructor of LoginHessTask, LogoutHessTask,
     * LogoutAONHessTask and ForegroundCheckTask replaces it, and messageRing and onInvalidSession
     * create it only when it is null. The instance seen at any moment is whichever one was
     * assigned last.
     */
    protected ChatDetailsCoordinator
                                mChatDetailsCoordinator;

    /**
     * True when the intent that created this screen carries a missed_call bundle with a prefix, as
     * found by checkIsGotoCallLog in onCreate; it is left false when onCreate returned early.
     */
    protected boolean           mIsOnCreateGoToCallLog = false;
    /**
     * Guard for callVoicemail. disableVoiceMailDialAPeriod sets it, and a Timer thread clears it
     * 2000 ms later, so repeated dial requests inside that window are ignored.
     */
    private boolean             mIsDisabledDialVoiceMail = false;

    /**
     * Chooses the trial path of a deletion: onDeprovisionAon then builds DeleteAonTask with no
     * success prompt, and DeleteAonTask.onPostExecute runs the subscription check with a 10000 ms
     * delay. This class only reads it.
     */
    protected boolean           mIsDeprovisioningTrial = false;

    /**
     * The number picked in promptDeleteAonFinalConfirm. It is held across the asynchronous
     * deprovision call so that onDeprovisionAon knows whose chats, call log and contacts to clear.
     */
    protected SecondaryNumber   mDeprovisionSn;
    /**
     * Read by onAppReady, which calls refreshAonStatus on it through onRecheckStatusUpdatedDb when
     * it is not null; no code in this class assigns it.
     */
    protected static SecondaryNumberListActivity
                                sSecondaryNumberListActivity;
    /**
     * While true, handleRecheckStatus skips the profile check. onAppReady clears it and reopens
     * SecondaryNumberListActivity in a cleared task.
     */
    protected static boolean    sIsDeprovisionInProgress;
    /**
     * Set by handleRecheckStatus just before a background profile check. When onAppReady later
     * finds it true, and neither of the other two flags sends it elsewhere, it clears the flag and
     * refreshes the existing number list in place instead of restarting it.
     */
    protected static boolean    sIsValidateProfileFromBg;
    /**
     * One-shot flag: onAppReady clears it and opens SecondaryNumberListActivity in a cleared task,
     * checked before the other two flags.
     */
    protected static boolean    sIsAddedAonSuccess;

    /**
     * Latch for onInvalidSession so that only the first invalid-session report starts a logout.
     * Every onCreate resets it, so a screen created later can handle a new report.
     */
    protected static boolean    sIsInvalidSession;

    /**
     * Reset to zero by onAppReady; nothing else in this class reads or changes it.
     */
    protected int               mPushRetryCount = 0;

    /**
     * Set when this screen has relaunched the app and finished itself, in onCreate or in
     * setAonLabelAuto. onResume returns right after super when it is set, since the coordinators
     * were never created on that path.
     */
    protected boolean           mIsKilledApp = false;
    /**
     * Created on first use by shouldRing or shouldVibrate and reused afterwards.
     */
    protected AudioManager      mAudioManager;
    /**
     * The number waiting to be dialled. requestDial stores it so that _requestDial can run again
     * with the same number after the CALL_PHONE permission request with code 3015 is granted.
     */
    private String              mTelToDial = null;
    /**
     * Set by onActivityResult for request code 3016 and consumed by the next onResume, which then
     * calls onAppReady.
     */
    private boolean             recallAppReady = false;
    
    // prevent duplicate DUI
    protected static boolean    sRecheckStatusByUserNotFound;
    
    /**
     * Set by DeleteAonTask.onPostExecute once a number is deleted. It makes the
     * TrialAonAlreadyDeprovision case open the web page in a cleared task instead of on top of the
     * current one.
     */
    protected boolean           mIsDeletedAon = false;

    /**
     * Wall-clock time in milliseconds that onResume compares against. When more than 60000 ms have
     * passed by the time a GotoForeground screen resumes, the profile is rechecked. This class
     * never writes it.
     */
    public static long          goTobackgroundMs;

    /**
     * Request code used by handlePushBundle with startActivityForResult; onActivityResult here
     * only acts on 3016 and does not check this one.
     */
    protected static final int REQUEST_PUSH_CALL_CHAT_DETAILS = 234;
    
    /**
     * Android calls onActivityResult before onResume, while isAppStopped is still true from
     * onStop. If onAppReady ran here, its overlay check and dialogs would see a stopped screen, so
     * only a flag is set and onResume makes the call once the screen is live.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode,resultCode,data);
    	LogManager.d("CommonActivity", "onActivityResult request:" + requestCode + ", result:" + resultCode);
    	if(requestCode == 3016){
    		recallAppReady = true;
    	}
    }

    /**
     * The steps run in a fixed order: the pending restart request, the orientation lock, the
     * session latch reset, the reload check, the intent check, then the coordinators and the theme
     * receiver. Each early return skips everything after it, including coordinator creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onCreate activity status:" + sActivityStatus);
        mApplication = (AonApplication) getApplication();

        // go back with recovered Activity.
        // restart AON from splash and init everything.
        if ("Y".equals(mApplication.getDataFromDevice("PREF_RESTART_AON"))) {
            // The flag is cleared before redirecting, so the restart happens once: the splash
            // screen's own onCreate reads "N" and carries on. This path returns without finish()
            // and without creating the coordinators or registering the theme receiver.
            mApplication.storeDataToDevice("PREF_RESTART_AON", "N");
            Intent splashActivity = new Intent(this, SplashActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing SplashActivity in the task has the
            // activities above it finished and gets onNewIntent, instead of a second instance
            // being stacked.
            splashActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splashActivity);
            return;
        }

        // The three named classes keep whatever orientation the system gives; every other screen
        // is locked to portrait. The catch stops a failed orientation request from aborting
        // onCreate.
        try {
            if (getClass().getSimpleName().equals("DummyActivity") || getClass().getSimpleName().equals("DisplayDialogActivity") || getClass().getSimpleName().equals("ImagePromptActivity")) {
                LogManager.d("526771", "DummyActivity, DO NOT request orientation.");
            } else {
                LogManager.d("526771", "request orientation.");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reopens the onInvalidSession latch for this new screen.
        sIsInvalidSession = false;

        // Two cases count as a rebuilt process. First, the status is still Background but the
        // application's handlers are not initialised. Second, the status is the initial Unknown on
        // any screen but SplashActivity. For example, if the system kills the process while the
        // app is hidden and later recreates a chat screen, statics start again at Unknown and the
        // second case applies.
        boolean isNeedToReload = false;
        // check if need to re-init objects like when Android killed the app
        if (sActivityStatus == ActivityStatus.Background && !mApplication.isHandlersInitialized()) {
            isNeedToReload = true;
        } else if (sActivityStatus == ActivityStatus.Unknown && !getClass().getSimpleName().equals("SplashActivity")) {
            isNeedToReload = true;
        }
        
        // DummyActivity never reloads, whichever case matched above.
        if(getClass().getSimpleName().equals("DummyActivity")){
        	isNeedToReload = false;
        }

        if (isNeedToReload) {
            LogManager.d("CommonActivity", "reloading app");
            // Setting Active before relaunching keeps the screens started by the launcher intent
            // from reading Unknown and relaunching again in a loop.
            sActivityStatus = ActivityStatus.Active;
            // The launcher intent comes from the package name written out here; if it is null
            // nothing is started, but this screen still marks itself killed and finishes. NEW_TASK
            // with CLEAR_TASK discards the whole current task so the app starts from its launcher
            // screen.
            Intent appStartIntent = getPackageManager().getLaunchIntentForPackage(
                    "com.pelterel.aon");
            if (appStartIntent != null) {
                appStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(appStartIntent);
            }
            mIsKilledApp = true;
            finish();
            return;
        }

        if (getIntent() != null) {
            LogManager.d("CommonActivity", "getIntent != null");
            // checkIsGotoCallLog returns the missed-call prefix or null. Only whether it is null
            // is kept, as mIsOnCreateGoToCallLog.
            String missedCallPrefix = checkIsGotoCallLog(getIntent());
            LogManager.d("CommonActivity", "onCreate: go to call log? " + missedCallPrefix);
            if (missedCallPrefix != null){
                mIsOnCreateGoToCallLog = true;
            }else{
                mIsOnCreateGoToCallLog = false;
            }
        }

        mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
        mPushCoordinator = new PushCoordinator(getApplicationContext(), mApplication);
        // mUserProfileHandler is assigned only here; convertTrialPrefixStuff uses it, so that
        // method relies on onCreate having come this far.
        mUserProfileHandler = UserProfileHandler.getInstance(getApplicationContext());

        // register receiver
        if (!getClass().getSimpleName().equals("DummyActivity")) {
            // Registration is paired with the unregister in onDestroy, which skips DummyActivity
            // in the same way.
            registerThemeActivityReceiver();
        }
    }

    /**
     * Runs on every return to the screen. It skips everything on a screen that relaunched the app,
     * clears the stopped flag, rechecks the profile after a long absence, sends an ended trial to
     * the web page, and finally runs a deferred onAppReady.
     */
    @Override
    protected void onResume() {
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onResume. HessianStatus:"
                + mApplication.getHessianStatus().name());
        super.onResume();
        // A screen that relaunched the app in onCreate has no coordinators and is already
        // finishing, so nothing below may run.
        if (mIsKilledApp) return;

        if (!getClass().getSimpleName().equals("DummyActivity")) {
            isAppStopped = false;
        }
        
        // Only the first screen to resume after the app comes back sees GotoForeground, because
        // the status becomes Active whether or not the time check passes. Example: hidden at t and
        // resumed at t+45000 gives no recheck; resumed at t+61000 calls handleRecheckStatus.
        if(sActivityStatus == ActivityStatus.GotoForeground){
            sActivityStatus = ActivityStatus.Active;
            if(System.currentTimeMillis() -goTobackgroundMs  > 60000L){
                LogManager.d("CommonActivity", "Recheck status.");
                handleRecheckStatus();
            }else{
                LogManager.d("CommonActivity", "time not reach yet.");
            }
        }
        
        // The trial-end test runs on each resume of any screen not listed, so a trial that ends
        // while the app is open takes effect the next time such a screen resumes.
        if(mApplication.isInTrial() 
                && !getClass().getSimpleName().equals("DummyActivity")
                && !getClass().getSimpleName().equals("SplashActivity")
                && !getClass().getSimpleName().equals("TrialEndActivity")
                && !getClass().getSimpleName().equals("TrialEntryActivity")
                && !getClass().getSimpleName().equals("AddAonActivity")
                && !getClass().getSimpleName().equals("PaymentActivity")
                && !getClass().getSimpleName().equals("WebappActivity")
                && !getClass().getSimpleName().equals("UpgradePlanWebViewActivity")
                && !getClass().getSimpleName().equals("DeprovisionInProgressActivity")){
            if(mApplication.isTrialEnd()){
                LogManager.d("CommonActivity", "onResume, Trial is end, direct to TrialEndActivity. Im a " +getLocalClassName());
                // Opens WebappActivity with page 9 in a new task and finishes this screen;
                // onResume then goes on to the lines below in the same call.
                Intent webappActivity = new Intent(getApplicationContext(), WebappActivity.class);
                webappActivity.putExtra("page", 9);
                webappActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webappActivity);
                finish();
            }
        }
        
        if(recallAppReady){
        	// The flag is cleared before onAppReady runs, so a second onResume does not repeat the
        	// call unless a new 3016 result arrives.
        	recallAppReady = false;
        	onAppReady();
        }
    } // end of onResume()

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onPause");
    }

    /**
     * Sets the stopped flag that the dialog and overlay helpers check. The catch still sets it
     * when the class-name test throws, so a failure here cannot leave dialogs enabled on a stopped
     * screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (!getClass().getSimpleName().equals("DummyActivity")) {
                isAppStopped = true;
                LogManager.d("CommonActivity", getClass().getSimpleName() + " onStop");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isAppStopped = true;
        }
    }
    
    /**
     * Needs a stored profile with a primary number. The balance check starts only when the
     * suspended-number query for that number returns null or an empty list. This activity is added
     * as the checker's listener; the WalletBalanceIsLow case of onAonServiceCheckComplete opens
     * DisplayDialogActivity with the lowBalance extra.
     */
    protected void handleLowBalanceCheck(){
        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
        if (profile != null && profile.getPrimaryMsisdn() != null) {
            ArrayList<SecondaryNumber> suspendAONList = SecondaryNumberHandler.getInstance(
                    mApplication).getSuspendSecondaryNumber(
                    profile.getPrimaryMsisdn(), 12, true, false);
            if (suspendAONList == null || suspendAONList.size() == 0) {
                LogManager.i("handleLowBalanceCheck", "Check balance");
                AonAppChecker checker = new AonAppChecker(CommonActivity.this);
                checker.addOnlyListener(CommonActivity.this);
                checker.checkWalletBalanceIsLow();
            }
        }
    }

    /**
     * Does nothing while a deprovision is in progress, when there is no stored profile, when the
     * profile has no device id, or when the secondary-number query returns nothing. Otherwise it
     * sets sIsValidateProfileFromBg before starting the profile check, so onAppReady can later
     * tell that it was reached from a background recheck.
     */
    protected void handleRecheckStatus() {
        LogManager.i("handleRecheckStatus", "");
        if (CommonActivity.sIsDeprovisionInProgress) {
            LogManager.i("handleRecheckStatus", "sIsDeprovisionInProgress  ");
        }else{
            UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            if(profile == null)
                return;
            if (profile != null && profile.getDeviceId() != null) {
                ArrayList<SecondaryNumber> aonList = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(profile.getPrimaryMsisdn(), 1, true);
                if(aonList == null || aonList.size() == 0){
                    // do nothing, there is no point on continue to check login. 
                }else{
                    // there is at least a valid aon, then check login. 
                    CommonActivity.sIsValidateProfileFromBg = true;
                    // A failure while building or starting the checker is only printed.
                    // sIsValidateProfileFromBg has already been set by then and stays true.
                    try {
                        UserProfile userProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                        AonAppChecker checker = new AonAppChecker(CommonActivity.this);
                        checker.addListener(CommonActivity.this);
                        checker.checkAonProfile(userProfile, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }            
            } 
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onRestoreInstanceState");
    }

    /**
     * Unregisters the theme receiver under the same DummyActivity test that guarded the
     * registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onDestroy");

        // unregister
        if (!getClass().getSimpleName().equals("DummyActivity")) {
            LogManager.d("CommonActivity", " onDestroy unregister broadcast receiver");
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mThemeActivtyReceiver);
        }
    }

    public boolean isKilledApp() {
        return mIsKilledApp;
    }

    /**
     * Looks for a nested Bundle under "missed_call" in the extras and returns its "prefix" string.
     * It returns null when the extras, the nested bundle or the prefix is missing. Example: extras
     * { missed_call: { prefix: "A" } } gives "A"; extras with missed_call but no prefix give null.
     */
    public String checkIsGotoCallLog(Intent intent) {
        LogManager.d("CommonActivity", "getIntent action:" + intent.getAction());
        LogManager.d("CommonActivity", "has bundle? " + intent.getExtras());
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return null;

        // check for missed call tag
        Bundle msgBundle = bundle.getBundle("missed_call");
        if (msgBundle == null) {
            return null;
        }
        String prefix = msgBundle.getString("prefix");
        if (prefix == null) {
            return null;
        }
        LogManager.d("CommonActivity", "prefix " + prefix + ", go to call log.");
        return prefix;
    }

    /**
     * Each fragment helper commits with commitAllowingStateLoss, so it can run even after the
     * state was saved, but such a change is not restored when the activity is recreated.
     * executePendingTransactions then applies it at once, so a findFragmentByTag right after sees
     * the result. That call has to run on the main thread.
     */
    public void replaceFragment(int layoutId, Fragment fragment, String tag) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // The back stack entry has no name, so back reverses this replace.
        trx.addToBackStack(null);
        trx.replace(layoutId, fragment, tag);
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same as the three-argument version, but the caller decides whether to record a back stack
     * entry and what to call it.
     */
    public void replaceFragment(int layoutId, Fragment fragment, String tag, boolean addToBackStack, String backStackTag) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) trx.addToBackStack(backStackTag);
        trx.replace(layoutId, fragment, tag);
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Adds the fragment without a back stack entry, so back does not remove it; showLoadingDialog
     * uses this for the loading overlay.
     */
    public void addFragment(int layoutId, Fragment fragment, String tag) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.add(layoutId, fragment, tag);
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The tag should name an attached fragment; dismissLoadingDialog checks that before calling.
     */
    public void removeFragment(String tag) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.remove(getSupportFragmentManager().findFragmentByTag(tag));
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Hiding keeps the fragment and its view state attached and only makes its view invisible;
     * showFragment reverses it.
     */
    public void hideFragment(String tag) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.hide(getSupportFragmentManager().findFragmentByTag(tag));
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }
    
    /**
     * Looks the fragment up by the container id, so it acts on whatever fragment currently sits in
     * that container.
     */
    public void hideFragment(int layoutId) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.hide(getSupportFragmentManager().findFragmentById(layoutId));
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    
    public void showFragment(String tag) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.show(getSupportFragmentManager().findFragmentByTag(tag));
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }
    
    public void showFragment(int layoutId) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        trx.show(getSupportFragmentManager().findFragmentById(layoutId));
        trx.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }
    

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process, and the filter
     * lists one action.
     */
    protected void registerThemeActivityReceiver() {
        LogManager.d("CommonActivity", "registerThemeActivityReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelterel.aon.updateTheme");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mThemeActivtyReceiver, intentFilter);
    }

    /**
     * Listens for the local broadcast com.pelterel.aon.updateTheme. It is registered in onCreate
     * and removed in onDestroy, so stopped activities in the back stack repaint too.
     */
    protected BroadcastReceiver mThemeActivtyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.i("CommonActivity", "ThemeActivtyReceiver onReceive " + intent.getAction());
            // changeFragmentTheme runs on the main thread, where LocalBroadcastManager delivers to
            // its receivers.
            if (intent.getAction().equals("com.pelterel.aon.updateTheme")) {
                changeFragmentTheme();
            }
        }
    };

    /**
     * Each dialog helper follows the same pattern: return while stopped, remove the loading
     * overlay, then show an AlertDialogFragment under the AlertDialog tag. A dialog requested
     * while stopped is not shown later.
     */
    public void showAlertDialog(String title, String message) {
        LogManager.i("showAlertDialog", "isAppStopped:" + isAppStopped);
        if(isAppStopped) return;
        
        dismissLoadingDialog();

        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("", title, message);
        dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
    }

    public void showLinkifyDialog(String title, String message, String linkText, String linkWebUrl) {
        LogManager.i("showAlertDialog", "isAppStopped:" + isAppStopped);
        if(isAppStopped) return;
        
        dismissLoadingDialog();

        AlertDialogFragment dialogFragment = AlertDialogFragment.newLinkifyInstance("", title,
                message, linkText, linkWebUrl);
        dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
    }
    
    /**
     * Builds the dialog with false as its last argument and calls setGotoHome before showing it.
     */
    public void showAlertWithBackHomeDialog(String title, String message) {
        LogManager.i("showAlertDialog", "isAppStopped:" + isAppStopped);
        if(isAppStopped) return;
        
        dismissLoadingDialog();
        
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("", title, message, false);
        dialogFragment.setGotoHome();
        dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
    }

    /**
     * Callers in this class pass the message text as the first argument and a button label as the
     * second, with the flag as the third.
     */
    public void showAlertDialog(String title, String message, boolean isCurrentActivity) {
        LogManager.i("showAlertDialog", "isAppStopped:" + isAppStopped);
        if(isAppStopped) return;
        
        dismissLoadingDialog();
        
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("", title, message, isCurrentActivity);
        dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
    }

    /**
     * Passing null for negativeLabel and negativeListener, as promptDeleteSuccess and several
     * checker cases do, asks for a dialog with one button.
     */
    public void showAlertDialog(String title, String message, String positiveLabel, String negativeLabel,
            OnClickListener positiveListener, OnClickListener negativeListener) {
    	if(isAppStopped) return;
    	
        dismissLoadingDialog();

        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(title, message,
                positiveLabel, negativeLabel, positiveListener, negativeListener);
        dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
    }

    public void showDontShowAgainAlertDialog(String title, String message, String positiveLabel,
            String negativeLabel, OnClickListener positiveListener, String checkboxLabel,
            String keySuffix, String prefKey) {
        // The stored flag lives under prefKey + keySuffix. If the user ticked the checkbox earlier, the
        // value is true and the positive action runs at once with a null dialog and which 0. That
        // happens even while stopped, so positive listeners passed here must not touch the dialog.
        String value = mApplication.getDataFromDevice(prefKey + keySuffix);
        // Example from callVoicemail: prefKey "DONTSHOW_FIXLINE_WARN_DIALOG_PREF_KEY" with the
        // selected number's prefix as keySuffix, so the don't-show-again choice is kept for each
        // number separately.
        LogManager.i("showDontShowAgainAlertDialog", "value = " + value);
        if (value != null && value.equals("true")) {
            positiveListener.onClick(null, 0);
        } else {

        	if(isAppStopped) return;
            dismissLoadingDialog();

            // The dialog gets mApplication, keySuffix and prefKey along with the checkbox label,
            // so the choice can be written under the same key that is read above.
            AlertDialogFragment dialogFragment = AlertDialogFragment
                    .newDontShowAgainInstance(title, message, positiveLabel, negativeLabel,
                            positiveListener, checkboxLabel, mApplication, keySuffix, prefKey);
            dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
        }
    }

    /**
     * Posted through runOnUiThread, so it can be called from background threads such as API
     * callbacks; on the main thread it runs at once. The stopped test is made when the runnable
     * runs, not when the call is made. An overlay is added only when none with the LoadingDialog
     * tag exists, so repeated calls do not stack overlays. The layout must contain
     * loading_fragment_container.
     */
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	LogManager.i("showLoadingDialog", "isAppStopped:"+isAppStopped);
            	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            	// Logs the name of a method taken from the current thread's stack as the caller.
            	String callby = ste[4].getMethodName();
            	String stackStr = "";
            	
            	for(int i=0; i<ste.length ; i++){
            		stackStr += ste[i].getMethodName()+", ";
            	}
            	LogManager.i("showLoadingDialog", "callby "+callby);
        		
        		if(isAppStopped) return;
        		
                LoadingDialogFragment loadingFragment = LoadingDialogFragment.newInstance();
                if(getSupportFragmentManager().findFragmentByTag(FragmentTags.LoadingDialog.name()) == null){
                    addFragment(R.id.loading_fragment_container, loadingFragment,
                            FragmentTags.LoadingDialog.name());
                }
            }
        });
    }

    /**
     * With bForce true the overlay is added even while the screen is stopped; otherwise it behaves
     * like showLoadingDialog().
     */
    public void showLoadingDialog(final boolean bForce) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	LogManager.i("showLoadingDialog", "isAppStopped:"+isAppStopped);
            	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            	String callby = ste[4].getMethodName();
            	String stackStr = "";
            	
            	for(int i=0; i<ste.length ; i++){
            		stackStr += ste[i].getMethodName()+", ";
            	}
            	LogManager.i("showLoadingDialog", "callby "+callby);
        		if(isAppStopped && !bForce){
        			return;
        		}
                LoadingDialogFragment loadingFragment = LoadingDialogFragment.newInstance();
                if(getSupportFragmentManager().findFragmentByTag(FragmentTags.LoadingDialog.name()) == null){
                    addFragment(R.id.loading_fragment_container, loadingFragment,
                            FragmentTags.LoadingDialog.name());
                }
            }
        });
    }

    /**
     * With bForce true the overlay is removed even while stopped. Removal happens only when a
     * fragment with the LoadingDialog tag exists, so calling this with no overlay shown does
     * nothing.
     */
    public void dismissLoadingDialog(final boolean bForce) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	LogManager.i("dismissLoadingDialog", "isAppStopped:"+isAppStopped);
            	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            	String callby = ste[4].getMethodName();
            	String stackStr = "";
            	
            	for(int i=0; i<ste.length ; i++){
            		stackStr += ste[i].getMethodName()+", ";
            	}
            	LogManager.i("dismissLoadingDialog", "callby "+callby);
        		
        		if(isAppStopped && !bForce){
        			return;
        		}
        		LoadingDialogFragment loadingFragment = LoadingDialogFragment.newInstance();
                if(getSupportFragmentManager().findFragmentByTag(FragmentTags.LoadingDialog.name()) != null){
                    removeFragment(FragmentTags.LoadingDialog.name());
                }
            }
        });
    }

    /**
     * While stopped it does nothing, so an overlay left up then stays until a later dismiss after
     * the screen resumes. Meanwhile onBackPressed keeps ignoring back because the overlay is still
     * in its container.
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	LogManager.i("dismissLoadingDialog", "isAppStopped:"+isAppStopped);
            	StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            	String callby = ste[4].getMethodName();
            	String stackStr = "";
            	
            	for(int i=0; i<ste.length ; i++){
            		stackStr += ste[i].getMethodName()+", ";
            	}
            	LogManager.i("dismissLoadingDialog", "callby "+callby);
            	
        		if(isAppStopped){
        			return;
        		}
        			
                LoadingDialogFragment loadingFragment = LoadingDialogFragment.newInstance();
                if(getSupportFragmentManager().findFragmentByTag(FragmentTags.LoadingDialog.name()) != null){
                    removeFragment(FragmentTags.LoadingDialog.name());
                }
            }
        });
    }

    /**
     * Returns the shared status field that onCreate and onResume branch on.
     */
    public static ActivityStatus getActivityStatus() {
        return sActivityStatus;
    }

    /**
     * Unknown is the value in a fresh process, Active is set after a relaunch or a return to the
     * foreground, and onCreate and onResume read Background and GotoForeground.
     */
    public static enum ActivityStatus {
        Active, Background, GotoForeground, Unknown
    }

    @Override
    public void onLanguageBtnClicked() {
        changeFragmentLang(); // by default, let all fragment to change language
    }

    /**
     * Only fragments that are visible now get the new language; hidden or detached fragments are
     * skipped.
     */
    public void changeFragmentLang() {
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null && !allFragments.isEmpty()) {
            for (Fragment fragment : allFragments) {
                if (fragment != null && fragment.isVisible()) {
                    ((CommonFragment) fragment).changeLanguage(mApplication.getAppLanguage());
                }
            }
        }
    }

    /**
     * Unlike the language update, every attached fragment gets the theme update, visible or not,
     * as long as it implements AonThemeFragment. Null entries and other fragment types are
     * skipped.
     */
    public void changeFragmentTheme() {
        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        if (allFragments != null && !allFragments.isEmpty()) {
            LogManager.i("CommonActivity", " changeFragmentTheme() allFragments size:"
                    + allFragments.size());
            for (Fragment fragment : allFragments) {
                if (fragment == null) {
                    LogManager.i("CommonActivity", " changeFragmentTheme() fragment is null");
                    continue;
                }
                LogManager.i("CommonActivity", " changeFragmentTheme() fragment:" + fragment.getTag()
                        + ", fragment visible?" + fragment.isVisible());
                if (fragment instanceof AonThemeFragment) {
                    AonThemeFragment aonThemeFragment = (AonThemeFragment) fragment;
                    aonThemeFragment.updateUITheme();
                }
            }
        } else {
            LogManager.i("CommonActivity", " changeFragmentTheme() allFragments is null");
        }
    }

    /**
     * True when the active-number query for the stored profile's primary number returns at least
     * one entry. LoginHessTask.onPostExecute and the debug branch of onAppReady use it to decide
     * whether SIP login is worth trying.
     */
    protected boolean isSomeAonActive() {
        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext())
                .getUserProfile();
        ArrayList<SecondaryNumber> aonList = SecondaryNumberHandler.getInstance(
                getApplicationContext()).getActiveSecondaryNumber(profile.getPrimaryMsisdn(),
                SecondaryNumber.FIELD_ID, true);
        if (aonList != null && aonList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // prevent user hit back while loading
        Fragment loading = getSupportFragmentManager().findFragmentById(R.id.loading_fragment_container);
        // The container is looked up by id, so any LoadingDialogFragment showing there swallows
        // back until dismissLoadingDialog removes it.
        if(loading != null && loading instanceof LoadingDialogFragment){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onBackBtnClicked() {
        hideKeyboard();
    }

    @Override
    public void onDoneBtnClicked() {
        hideKeyboard();
    }

    /**
     * Hiding the soft keyboard needs the window token of the focused view; when nothing has focus
     * the method returns and the keyboard is left as it is.
     */
    protected void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LogManager.d("hideKeyboard", "inputManager isActive?" + inputManager.isActive());
        View focusView = getCurrentFocus();
        if (focusView == null) {
            LogManager.d("hideKeyboard", "focus view is null");
            return;
        }
        inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The JSON readers each parse the whole text again and return a default when parsing fails or
     * the key is missing or of the wrong type: false here, -1, an empty string, false, an empty
     * list or null below. org.json converts where it can, so for {"n":"7"}
     * readJSONObjectIntByName(text, "n") returns 7.
     */
    public boolean readJSONObjectBooleanByName(String text, String key) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(text);
            result = json.getBoolean(key);
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    public static int readJSONObjectIntByName(String text, String key) {
        int result = -1;
        try {
            JSONObject json = new JSONObject(text);
            result = json.getInt(key);
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    /**
     * The empty-string default lets callers such as onDeprovisionAon call status.equals("OK")
     * without a null check when the key is missing; getString turns non-string values into text.
     */
    public static String readJSONObjectByName(String text, String key) {
        String result = "";
        try {
            JSONObject json = new JSONObject(text);
            result = json.getString(key);
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    public static Boolean readJSONBooleanByName(String text, String key) {
        Boolean result = false;
        try {
            JSONObject json = new JSONObject(text);
            result = json.getBoolean(key);
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    /**
     * Items are added one by one, so a failure part-way returns the items read before it; a
     * missing key gives an empty list.
     */
    public static ArrayList<String> readJSONArrayStringByName(String text, String key) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(text);
            JSONArray jsonArray = json.getJSONArray(key);
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                result.add(jsonArray.getString(ii));
            }
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    /**
     * Returns the nested object written back out as JSON text, or null when the key is missing or
     * its value is not an object.
     */
    public static String readJSONObjectStringByName(String text, String key) {
        String result = null;
        try {
            JSONObject json = new JSONObject(text);
            result = json.getJSONObject(key).toString();
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    /**
     * An element that is not an object stops the loop with an exception; for example [{"a":1}, 5]
     * gives a list holding only the first object.
     */
    public static ArrayList<JSONObject> readJSONArrayObjectByName(String text, String key) {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        try {
            JSONObject json = new JSONObject(text);
            JSONArray jsonArray = json.getJSONArray(key);
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                result.add(jsonArray.getJSONObject(ii));
            }
        } catch (JSONException e) {
            LogManager.w("JSONException", e.getMessage());
        }
        return result;
    }

    /**
     * Tag names are matched ignoring case, and the loop keeps going after a match, so the last
     * matching element wins. Example: "<r><Code>5</Code><code>6</code></r>" with name "code" gives
     * "6". A parse or read error returns whatever was found before it, or "" if nothing was.
     */
    public static String readXMLResultByName(String result, String name) {
        String finalResult = "";
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = new ByteArrayInputStream(result.getBytes());
        try {
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equalsIgnoreCase(name)) {
                        // nextText reads the text of this element and leaves the parser on its end
                        // tag, so the next() call below moves past it.
                        finalResult = parser.nextText();
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalResult;
    }

    /**
     * Plays the alert for an incoming chat message. A message rings only when the number is null
     * or allowed to ring, no push bundle is waiting, and the current time has reached the
     * application's ring-enable time. A message that does not ring pushes that time 3000 ms ahead.
     * Example: launched from a push at 0 (window to 3000), a message at 1000 is silent and moves
     * the window to 4000; one at 5000 rings.
     */
    protected void messageRing(AonChat aonChat, SecondaryNumber smcNumber, Bundle bundle){
        if(mChatDetailsCoordinator == null){
            mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), CommonActivity.this);
        }

    	LogManager
                .i("messageRing", "aon null?" + (smcNumber == null ? "true" : smcNumber.getMsisdn()));
    	// A number that may not ring skips everything below except clearing the push bundle at the
    	// end.
    	if (smcNumber==null || mChatDetailsCoordinator.isMessageCanRing(aonChat, smcNumber)) {
    		ArrayList<Bundle> unreadBundleList = mApplication.getUnreadBundleList();
    		boolean isUnread = false;
            LogManager.i("messageRing", "mApplication.getPushBundle null?" + (mApplication.getPushBundle()==null));
            LogManager.i("messageRing", "mApplication.unreadBundleList null?" + (unreadBundleList==null)+" "+unreadBundleList.size());
            // A waiting push bundle means the screen was opened from a notification, so this
            // message is treated as already shown and stays silent.
            if(mApplication.getPushBundle()!=null){
                LogManager.i("messageRing", "mApplication.getPushBundle not null:"+mApplication.getPushBundle().getString("message"));
                isUnread = true;
            }
               
    		if(!isUnread && System.currentTimeMillis()>=mApplication.getEnableRingTime()){
        	        try {
        	            if (bundle != null) {
        	                // The notification is posted only when a bundle comes with the
        	                // message; sound and vibration follow either way.
        	                new AonNotificationUtil(getApplicationContext(), mApplication, true).setMessageNotification(bundle);
        	                LogManager.i("messageRing", aonChat.getMessage()+" did ring and notify "+mApplication.getEnableRingTime());
        	            } else {
        	              LogManager.i("messageRing", aonChat.getMessage()+" did ring"+mApplication.getEnableRingTime());
        	            }
        	            
        				if(shouldVibrate()){
        					Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        					// A repeat index of -1 plays the vibration pattern once.
        					v.vibrate(Config.VIBRATE_PATTERN, -1);
        				}
        				
        				if(shouldRing()){
        					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            // Plays the default notification sound, but only in normal ringer
                            // mode.
                            r.play();
        				}        	          
        	          } catch (Exception e) {
        	              e.printStackTrace();
        	          }  
    		}else{
                LogManager.i("messageRing", aonChat.getMessage()+" didn't ring");
                // Only the silent branch moves the window; a message that rings leaves the
                // ring-enable time unchanged.
                mApplication.setEnableRingTime(System.currentTimeMillis()+3000L);
    		}
    	}    	
    	// Cleared in every case, so only the first message after a push launch is treated as
    	// unread.
    	mApplication.setPushBundle(null);
    }
    
    /**
     * Dials the voicemail access code by one of three routes. An EC number dials "138" directly. A
     * number without SIP dials the formatted code through ACTION_CALL. A SIP number first shows a
     * fixed-line warning with a don't-show-again option for that number, then dials through
     * SipCoordinator.
     */
    protected void callVoicemail(String voicemailAccessCode){
        if(mIsDisabledDialVoiceMail){
            // ignore multiple dial event within 2 seconds
            return;
        }
        // The guard is set before any work, so a second tap during the 2000 ms window returns at
        // the check above even if this call fails later.
        disableVoiceMailDialAPeriod();
        NetworkManager nm = new NetworkManager(getApplicationContext());
        NetworkStatus status = nm.getStatusNow();

        SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();
        // The formatted code depends on roaming, SIP, trial state and whether the number is an EC
        // number; the EC route below ignores it and dials "138" unformatted.
        String formattedAccessCode = PhoneNumUtil.getPhoneForDial("138", voicemailAccessCode, status.isRoamingOn()
                , mApplication.isSIPEnabled(sn), mApplication.isInTrial(), (sn!=null && sn.isEcNumber()));

        LogManager.i("DialPadFragment", "formatted dial: " + formattedAccessCode);
        if (mApplication.getSelectedSecondaryNumber().isEcNumber()) {
            requestDial("138");
            return;
        }

        if (!mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber())) {
            requestDial(formattedAccessCode);
        } else {
            final String formattedPhone = formattedAccessCode;
            final UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            final SipCoordinator sipCoordinator = SipCoordinator.getInstance(getApplicationContext(), new SipListener() {
                @Override
                public void onPostProvision(int result) {
                }

                @Override
                public void onPostLogin(int result) {
                }

                // Result 0 needs no action; 1 shows the dial-failure message with the DIAL_FAIL
                // code for sip_dial; any other value shows the general SIP error with the
                // OTHER_ERROR code.
                @Override
                public void onPostDial(int result) {
                    LogManager.d("onPostDial", "result:" + result);
                    switch (result) {
                    case 0:
                        break;
                    case 1:
                        showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_dial_fail)
                                + AonErrorCode.getCode(AonErrorCode.KeyCode.DIAL_FAIL.name(),
                                        AonErrorCode.KeyApi.sip_dial),
                                        mApplication.getStringByApp(R.array.btn_ok), false);
                        break;
                    default:
                        showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_general_error)
                                + AonErrorCode.getCode(AonErrorCode.KeyCode.OTHER_ERROR.name(),
                                        AonErrorCode.KeyApi.sip_dial),
                                        mApplication.getStringByApp(R.array.btn_ok), false);
                        break;
                    }
                }

                @Override
                public void onPostLogout(int result) {
                }

            }, mApplication);

            SecondaryNumber sn1 = mApplication.getSelectedSecondaryNumber();
            // If the user ticked don't-show-again for this number's prefix earlier,
            // showDontShowAgainAlertDialog runs the click handler at once, so the SIP dial starts
            // with no dialog.
            showDontShowAgainAlertDialog("", mApplication.getStringByApp(R.array.msg_dial_fixlineWarn),
                    mApplication.getStringByApp(R.array.btn_ok),
                    mApplication.getStringByApp(R.array.btn_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sipCoordinator.dial(profile.getSmcToken(), sn1.getPrefix(), sn1.getTheme()
                                    .getColorCode(), formattedPhone, formattedPhone, "",
                                    PhoneNumUtil.displayAonNumIgnorePrefix(sn1, sn1.getMsisdn()),
                                    sn1.getLabel(), "");
                        }
                    }, mApplication.getStringByApp(R.array.label_dontShowAgain), sn1.getPrefix(),
                    "DONTSHOW_FIXLINE_WARN_DIALOG_PREF_KEY");
        }
    }

    /**
     * Stores the number first so that a permission grant can resume the same dial later through
     * onRequestPermissionsResult.
     */
    public void requestDial(String phone){
        mTelToDial = phone;
        _requestDial();
    }

    /**
     * Without CALL_PHONE it asks for the permission with code 3015 and returns;
     * onRequestPermissionsResult calls this method again on a grant and does nothing on a refusal.
     * ACTION_CALL places the call directly rather than opening the dialer.
     */
    private void _requestDial(){
        if (!hasPermissions(this, Constants.PERMISSION_CALL_PHONE)) {
            ActivityCompat.requestPermissions(this, Constants.PERMISSION_CALL_PHONE, 3015);
            return;
        }

        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + mTelToDial));
        startActivity(call);
    }

    /**
     * Each call makes a new Timer whose thread clears the flag after 2000 ms.
     */
    private void disableVoiceMailDialAPeriod(){
        mIsDisabledDialVoiceMail = true;
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                LogManager.i("CommonActivity", "enable voice mail dial again");
                mIsDisabledDialVoiceMail = false;
            }
        }, 2000); // enable VoiceMail dial after 2 seconds
    }

	/**
	 * True only in RINGER_MODE_NORMAL, so silent and vibrate modes play no sound.
	 */
	protected boolean shouldRing() {
		if(mAudioManager==null){
			mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		}
		return (mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL);
	}

	/**
	 * ON gives true, OFF gives false, and ONLY_SILENT gives true when the ringer mode is vibrate
	 * or normal. In silent mode the ONLY_SILENT case drops through to the default and returns
	 * false.
	 */
	protected boolean shouldVibrate() {
		if(mAudioManager==null){
			mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		}
		LogManager.i("shouldVibrate", "vibrate setting:"+mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		int ringerMode = mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
		switch(ringerMode){
			case AudioManager.VIBRATE_SETTING_ON:
				return true;
			case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
				if(mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE 
					||  mAudioManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
					return true;
				}
			default:
				return false;
		}
	}

    /**
     * Makes sure a PushCoordinator exists so its token can be handed to the task.
     * THREAD_POOL_EXECUTOR lets the login run alongside other tasks instead of queueing behind
     * tasks started with execute(). The task ignores its parameters, hence the empty array.
     */
    protected void loginHessian() {
        if (mPushCoordinator == null) {
            mPushCoordinator = new PushCoordinator(getApplicationContext(), mApplication);
        }
        new LoginHessTask(mPushCoordinator.getToken()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new SecondaryNumber[0]);
    }

    /**
     * onPreExecute, on the main thread, records whether the chat service is already running.
     * doInBackground logs out an old session, then logs in again only when the app's process is in
     * the foreground. onPostExecute, back on the main thread, may start SIP login with this task
     * as the listener, so onPostLogin here receives the SIP result.
     */
    protected class LoginHessTask extends AsyncTask<SecondaryNumber, Void, Boolean> implements
            SipListener {
        boolean           mIsStartHessianService = false;
        String            mPushRegId;
        ChatRoomListFragment mFragment;

        public LoginHessTask(String pushRegId) {
            mPushRegId = pushRegId;
            // Replaces the activity's shared mChatDetailsCoordinator with a new instance, used by
            // this task and by later callers.
            mChatDetailsCoordinator = new ChatDetailsCoordinator(
                    mApplication, CommonActivity.this);
        }

        @Override
        protected Boolean doInBackground(SecondaryNumber... params) {
            LogManager.i("LoginTask", "do in bg  with PushRegId:" + mPushRegId);
            // Clearing this reopens onUserNotFound and onNotAuth, so each login attempt allows one
            // new recheck.
            sRecheckStatusByUserNotFound = false;
            if (Debug.DEBUG_SKIP_LOGIN) {
                LogManager.w("LoginTask", "DEBUG_SKIP_LOGIN");
                // In this debug mode nothing else in doInBackground runs, but onPostExecute still
                // does and may start SIP login.
                return true;
            }
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = new ArrayList<ActivityManager.RunningTaskInfo>();
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            boolean foreGround = false;
            String packageName = getApplicationContext().getPackageName();

            // The app counts as foreground only if a running process named after this package has
            // IMPORTANCE_FOREGROUND.
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (procInfo.processName.equals(packageName))
                        foreGround = true;
                }
            }
            
            if (mIsStartHessianService) {
                // since service is running, logout first;
                LogManager.w("LoginTask", "logoutChats old ones");
                // A running service is logged out first, then asked again whether it is running;
                // if it still reports running, the login below is skipped.
                try {
                    mChatDetailsCoordinator.logoutChats();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // check again.
                    mIsStartHessianService = mChatDetailsCoordinator.isStartedHessService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The status becomes LoggedIn right after loginChats is called, without checking its
            // outcome.
            if (foreGround && !mIsStartHessianService) {
                LogManager.w("LoginTask", "loginChats");
                mChatDetailsCoordinator.loginChats(mPushRegId);
                mApplication.setHessianStatus(AonApplication.HessianStatus.LoggedIn);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogManager.i("LoginTask", "on Post");
            // In this debug mode SIP login is left to the debug branch of onAppReady.
            if (Debug.DEBUG_IGNORE_PUSH_ERROR) return;

            UserProfile profile = UserProfileHandler.getInstance(getApplicationContext())
                    .getUserProfile();
            boolean isHaveFixLineAon = SecondaryNumberHandler
                    .getInstance(getApplicationContext()).hasFixLineAon(getApplicationContext(),
                            profile.getPrimaryMsisdn());
            // SIP login is started for OTT users, for non-OTT users who have a fixed-line number
            // with fixed-line SIP enabled, or under the debug OTT flag, and in every case only
            // when at least one number is active.
            if ((mApplication.isOTT()
                    || (!mApplication.isOTT() && isHaveFixLineAon && mApplication
                            .isEnableFixLineSip()) || Debug.DEBUG_OTT_USER) && isSomeAonActive()) {
                SipCoordinator.getInstance(getApplicationContext(), this, mApplication).login(
                        profile.getPrimaryMsisdn());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsStartHessianService = mChatDetailsCoordinator.isStartedHessService();
        }

        @Override
        public void onPostProvision(int result) {
            // No use

        }

        @Override
        public void onPostLogin(int result) {
            // 0 is only logged; 1 shows the SIP error with the LOGIN_FAIL code for sip_login; any
            // other value is only logged.
            switch (result) {
            case 0:
                LogManager.i("LoginTask", "on Sip postLogin success");
                break;
            case 1:
                LogManager.i("LoginTask", "on Sip postLogin fail");
                showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_prov_error)
                        + AonErrorCode.getCode(AonErrorCode.KeyCode.LOGIN_FAIL.name(),
                                AonErrorCode.KeyApi.sip_login),
                                mApplication.getStringByApp(R.array.btn_ok), false);
                break;
            default:
                LogManager.i("LoginTask", "on Sip postLogin other:" + result);
                break;
            }
        }

        @Override
        public void onPostDial(int result) {
            // no use

        }

        @Override
        public void onPostLogout(int result) {
            // no use

        }

    }

    /**
     * Logs out of the chat service on a background thread, after setting the status to NA first so
     * other code stops treating the session as live. When built with true it destroys the
     * application's handlers in onPostExecute.
     */
    protected class LogoutHessTask extends AsyncTask<SecondaryNumber, Void, Boolean> implements
            SipListener {
        boolean mIsDestroyHandlers = true;

        public LogoutHessTask(boolean isDestroyHandlers) {
            mIsDestroyHandlers = isDestroyHandlers;
            mChatDetailsCoordinator = new ChatDetailsCoordinator(
                    mApplication, CommonActivity.this);
        }

        @Override
        protected Boolean doInBackground(SecondaryNumber... params) {
            LogManager.i("LogoutHessTask", "do in bg");
            mApplication.setHessianStatus(AonApplication.HessianStatus.NA);
            try {
                // A failed logout is only printed; the task still returns true and onPostExecute
                // still runs.
                mChatDetailsCoordinator.logoutChats();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogManager.i("LogoutHessTask", "on Post2");
            if (mApplication.isOTT() || Debug.DEBUG_OTT_USER) {
                UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            }
            if (mIsDestroyHandlers)
                mApplication.destroyHandlers();
        }

        @Override
        public void onPostProvision(int result) {
            // No use
        }

        @Override
        public void onPostLogin(int result) {
            // no use
        }

        @Override
        public void onPostDial(int result) {
            // no use

        }

        @Override
        public void onPostLogout(int result) {
            // Result 1 shows the general API error with the SipLogoutFail code; 0 and other values
            // are only logged.
            switch (result) {
            case 0:
                LogManager.i("LogoutTask", "on Sip postLogout success");
                break;
            case 1:
                LogManager.i("LogoutTask", "on Sip postLogout fail");
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                        + AonError.SipLogoutFail.getErrorCode(),
                        mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            default:
                LogManager.i("LogoutTask", "on Sip postLogout other:" + result);
                break;
            }
        }
    }

    /**
     * Logs out each number in the list given to the constructor; the parameters passed to execute
     * are ignored. The list must not be null, since it is iterated directly.
     */
    public class LogoutAONHessTask extends AsyncTask<SecondaryNumber, Void, Boolean> {
        boolean mIsDestroyHandlers = true;
        ArrayList<SecondaryNumber> mSecondaryNumberList;

        public LogoutAONHessTask(ArrayList<SecondaryNumber> secondaryNumberList, boolean isDestroyHandlers) {
            // onDeprovisionAon passes false, so the application's handlers survive the logout of
            // one number.
            mIsDestroyHandlers = isDestroyHandlers;
            mChatDetailsCoordinator = new ChatDetailsCoordinator(
                    mApplication, CommonActivity.this);
            mSecondaryNumberList = secondaryNumberList;
        }

        @Override
        protected Boolean doInBackground(SecondaryNumber... params) {
            LogManager.i("LogoutAonTask", "do in bg");
            for(SecondaryNumber sn: mSecondaryNumberList){
                mChatDetailsCoordinator.logoutSecondaryNumber(sn);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogManager.i("LogoutAonTask", "on Post1");
            if (mApplication.isOTT() || Debug.DEBUG_OTT_USER) {
                UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            }
            if (mIsDestroyHandlers)
                mApplication.destroyHandlers();
        }
    }

    /**
     * Does nothing for a null number. When no listener is given, the second button just dismisses
     * the dialog. The button labelled btn_buyNow starts the final delete confirmation, and the
     * text placeholder "xxxxxxxx" is replaced by the number as displayed without its prefix.
     */
    protected void promptToEndTrial(final SecondaryNumber sn, OnClickListener listener) {
        if (sn == null) {
            return;
        }
        if (listener == null) {
            listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        
        showAlertDialog(
                "",
                mApplication.getStringByApp(R.array.msg_trial_askToEndTrial_home).replace(
                        "xxxxxxxx", PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn())),
                        mApplication.getStringByApp(R.array.btn_buyNow), mApplication.getStringByApp(R.array.btn_notNow),
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                promptDeleteAonFinalConfirm(sn); // if user want delete aon, then prompt for
                                                                 // final confirmation.
                                dialog.dismiss();
                            }
                        }, listener
				);	
    }
    
    /**
     * Same dialog layout as promptToEndTrial, but the btn_buyNow button opens WebappActivity with
     * page 8 in a new task and leaves the dialog to the fragment.
     */
    protected void promptToUpdateTrialToReal(final SecondaryNumber sn, OnClickListener listener) {
        if (sn == null) {
            return;
        }
        if (listener == null) {
            listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        
        showAlertDialog(
                "",
                mApplication.getStringByApp(R.array.msg_trial_askToEndTrial).replace(
                        "xxxxxxxx", PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn())),
                        mApplication.getStringByApp(R.array.btn_buyNow), mApplication.getStringByApp(R.array.btn_notNow),
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent pageIntent = new Intent(getApplicationContext(), WebappActivity.class);
                                pageIntent.putExtra("page", 8);
                                pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(pageIntent);
                            }
                        }, listener
				);	
    }

    /**
     * The number is stored in mDeprovisionSn before the dialog shows, and the confirm handler
     * reads the field at click time, so the last number passed here is the one deprovisioned. The
     * deprovision call runs as a SingleTask with this activity as its callback, and its response
     * arrives in onDeprovisionAon.
     */
    protected void promptDeleteAonFinalConfirm(SecondaryNumber sn) {
        mDeprovisionSn = sn;
        showAlertDialog("", 
                mApplication.isInTrial()?
                        mApplication.getStringByApp(R.array.label_trial_deleteNumber_removeLabel):mApplication.getStringByApp(R.array.label_setting_deleteNumber_removeLabel),
                        mApplication.getStringByApp(R.array.btn_confirm),
                mApplication.getStringByApp(R.array.btn_cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext())
                                .getUserProfile();
                        ArrayList<SecondaryNumber> aonList = new ArrayList<SecondaryNumber>();
                        aonList.add(mDeprovisionSn);
                        LogManager.d("promptDeleteAonFinalConfirm", "Sn:" + mDeprovisionSn);
                        mApiCoordinator.deprovisionAon(CommonActivity.this,
                                profile.getPrimaryMsisdn(), aonList, ApiCoordinator.TaskType.SingleTask);
                    }
                }, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
                });
    }

    /**
     * Response rules: null, empty or starting with "#" shows the general error. A "#" prefix is
     * removed and the rest becomes the code, so "#E12" shows the message followed by "E12".
     * Anything else is read as JSON, and only status "OK" leads to cleanup; any other status shows
     * the error code mapped from the "code" field.
     */
    @Override
    public void onDeprovisionAon(String response) {

        String errorCode = "";
        if (response != null && response.startsWith("#")) {
            errorCode = response.substring(1);
        }
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_api_general_error) + errorCode,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String code = readJSONObjectByName(response, "code");
        String status = readJSONObjectByName(response, "status");
        String result = readJSONObjectByName(response, "result");
        if (status.equals("OK")) {
        	ArrayList<SecondaryNumber> snList = new ArrayList<SecondaryNumber>();
        	snList.add(mDeprovisionSn);
        	// execute() uses AsyncTask's serial executor, so this logout runs before
        	// DeleteAonTask, which is queued the same way below.
        	new LogoutAONHessTask(snList,false).execute();

        	// clear call log of the removed number
        	CallLogCoordinator calldb = new CallLogCoordinator(mApplication.isInTrial());
        	// A SIP-enabled number has its SIP call log deleted; any other number has the call log
        	// for its prefix deleted. The count is only logged.
        	int delete_call_log_result = 0;
        	if(mDeprovisionSn != null){
        	    if(mApplication.isSIPEnabled(mDeprovisionSn)){
                    LogManager.i("onDeprovisionAon", "delete sip call log of "+mDeprovisionSn.getPrefix());
                    delete_call_log_result = calldb.deleteSIPCallLog(getApplicationContext(), mDeprovisionSn);
        	    }else{
                    LogManager.i("onDeprovisionAon", "delete normal call log of "+mDeprovisionSn.getPrefix());
                    delete_call_log_result = calldb.deleteCallLog(getApplicationContext(), mDeprovisionSn.getPrefix());
        	    }
        	}
        	LogManager.i("onDeprovisionAon", "delete call log result: "+delete_call_log_result);

        	if (mApplication.isInTrial()) {
        	    // update trial status.
        			mApplication.storeDataToDevice("TRIAL_NOT_ENDED_PREF_KEY", "false");
        			// Deleting a number while in trial ends the trial locally: the stored
        			// not-ended flag becomes "false", the trial state is turned off and the stored
        			// sipProvisioned value is reset to "N".
        			mApplication.setIsInTrial(false);
        			mApplication.storeDataToDevice("sipProvisioned", "N");
        	}

        	ContactsCoordinator contactDb = new ContactsCoordinator(getApplicationContext(), mApplication);
            // The contact list for the number's prefix is read here on the main thread;
            // DeleteAonTask then removes the matching raw contacts in the background.
            ArrayList<Object> contacts = contactDb.getContactsList(mDeprovisionSn.getPrefix());
            if(mIsDeprovisioningTrial) {
                new DeleteAonTask(contacts, mDeprovisionSn.getPrefix(), mDeprovisionSn, false).execute();
            }else{
                new DeleteAonTask(contacts, mDeprovisionSn.getPrefix(), mDeprovisionSn).execute();
            }
        } else {
            showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_api_general_error)
                            + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyDeprovision),
                            mApplication.getStringByApp(R.array.btn_ok));
        }

    }

    /**
     * One-button success dialog. On OK it starts the post-delete subscription check as the start
     * of a serial task chain, with this activity as listener; a failure there is only printed.
     */
    private void promptDeleteSuccess() {
        showAlertDialog("", mApplication.getStringByApp(R.array.label_setting_deleteNumber_success),
                mApplication.getStringByApp(R.array.btn_ok), null, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            AonAppChecker checker = new AonAppChecker(CommonActivity.this);
                            UserProfile profile = UserProfileHandler
                                    .getInstance(getApplicationContext()).getUserProfile();
                            checker.addListener(CommonActivity.this);
                            checker
                                    .checkSubscritpionStatusAfterDeleteAon(
                                            profile.getPrimaryMsisdn(), true,
                                            ApiCoordinator.TaskType.SerialTaskStart);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    private void createDebugLogGrabberNotification() {
        // for notification
        Intent notificationIntent = new Intent(getApplicationContext(), ForceFCActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, and
        // FLAG_IMMUTABLE meets the requirement that newer Android versions place on PendingIntent
        // flags. Posting under id 123 again replaces the earlier notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("AON").setContentText("Send ddms log")
                .setSmallIcon(R.drawable.ic_launcher).setOngoing(false).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(123, mBuilder.build());

    }

    /**
     * The stored value must be a decimal count of milliseconds, because Long.parseLong throws on
     * anything else. The first call only schedules an upload seven days ahead. A later call past
     * that time uploads and schedules the next one seven days from now. Example: planned for T and
     * called at T plus two days, it uploads and stores T plus nine days.
     */
    protected void checkBehaviorUpdate() {
        String uploadTime = mApplication.getDataFromDevice("BEHAVIOR_UPLOAD_PLAN_TIME_PREF_KEY");

        if (uploadTime != null) {
            long uploadTimeLong = Long.parseLong(uploadTime);
            DateTime uploadPlanTime = new DateTime(uploadTimeLong);
            DateTime now = new DateTime();
            
            if (now.isAfter(uploadPlanTime)) {
                BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(
                        getApplicationContext(), mApplication);
                behaviorCoordinator.uploadStatistic();
                
                uploadTime = String.valueOf(new DateTime().plusDays(7).getMillis());
                mApplication.storeDataToDevice("BEHAVIOR_UPLOAD_PLAN_TIME_PREF_KEY",
                        uploadTime);
            }
        } else {
            uploadTime = String.valueOf(new DateTime().plusDays(7).getMillis());
            mApplication.storeDataToDevice("BEHAVIOR_UPLOAD_PLAN_TIME_PREF_KEY",
                    uploadTime);
        }
    }

    /**
     * Counts feature use during a trial only; outside a trial the stored count is left unchanged.
     */
    protected void increaseFunctionAccessCount() {
        if (!mApplication.isInTrial())
            return;
        int count = mApplication.getIntFromDevice("TRIAL_FUNCTION_ACCESS_COUNT_PREF_KEY");
        count++;
        mApplication.setIntToDevice("TRIAL_FUNCTION_ACCESS_COUNT_PREF_KEY", count);
    }

    protected boolean isTimeToAskRegister() {
        if (!mApplication.isInTrial())
            return false;
        boolean shouldPrompt = false;

        int count = mApplication.getIntFromDevice("TRIAL_FUNCTION_ACCESS_COUNT_PREF_KEY");
        LogManager.i("isTimeToAskRegister", "count:" + count);
        // Prompts at the fifth use and at every multiple of ten: counts 5, 10, 20 and 30 give
        // true, while 0, 15 and 25 give false.
        if (count > 0 && (count == 5 || (count % 10) == 0)) {
            shouldPrompt = true;
        }
        return shouldPrompt;
    }

    /**
     * False when no CallLog-tagged fragment exists or it is of another type; onSettingsClicked
     * uses this with isContactLoading to block opening settings during a load.
     */
    protected boolean isCallLogLoading() {
        boolean result = false;
        
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTags.CallLog.name()); 
        if(fragment != null && fragment instanceof CallLogListFragment){
            result = ((CallLogListFragment)fragment).isLoadingCallLog();
        }
        
        return result;
    }
    
    protected boolean isContactLoading() {
        boolean result = false;
        
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTags.ContactsList.name()); 
        if(fragment != null && fragment instanceof ContactsListFragment){
            result = ((ContactsListFragment)fragment).isLoadingContact();
        }
        
        return result;
    }

    @Override
    public void onHessianFailReceived(String errorMessage) {
        LogManager.d("CommonActivity", "onHessianFailReceived: " + errorMessage);
        // The message is shown by DisplayDialogActivity, started in a new task so this works no
        // matter which screen is in front.
        Intent i = new Intent(CommonActivity.this, DisplayDialogActivity.class);
        i.putExtra("message", errorMessage);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onPreCallApi() {
        // API calls made with this activity as the callback show and hide the shared loading
        // overlay, and both helpers post to the main thread, so these can be called from any
        // thread.
        showLoadingDialog();
    }

    @Override
    public void onPostCallApi() {
        dismissLoadingDialog();
    }

    @Override
    public void onChatReceived(AonChat chat, Bundle bundle) {
        // Only logs here; screens that show chats override this.
        LogManager.i("CommonActivity", getClass().getSimpleName() + "   onChatReceived:" + chat.getMessage());
    }

    private UserProfileHandler mUserProfileHandler;

    /**
     * Runs the same profile check as handleRecheckStatus, but without its guards and without
     * setting sIsValidateProfileFromBg, so where onAppReady navigates afterwards depends on that
     * flag's current value.
     */
    public void validateProfile() {
        try {
            UserProfile userProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            AonAppChecker checker = new AonAppChecker(CommonActivity.this);
            checker.addListener(CommonActivity.this);
            checker.checkAonProfile(userProfile, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these listener callbacks does nothing here; a subclass has to override one for that
     * click or event to have any effect.
     */
    @Override
    public void onServiceWebsiteClicked() {
    }

    @Override
    public void onFAQClicked() {
    }

    @Override
    public void onTncClicked() {
    }

    @Override
    public void onPpClicked() {
    }

    @Override
    public void onAboutClicked() {
    }

    @Override
    public void onLanguageClicked() {
    }

    @Override
    public void onRattingClicked() {
    }

    @Override
    public void onShareClicked() {
    }

    @Override
    public void onAccountClicked() {
    }

    @Override
    public void onQuickTourClicked() {
    }

    @Override
    public void onAddBtnClicked() {
    }

    @Override
    public void onEditContactClicked() {
    }

    @Override
    public void onLogoutComplete() {
    }

    @Override
    public void onLogoutInProgress() {
    }

    @Override
    public void onNetworkCheckComplete(NetworkStatus status) {
    }

    @Override
    public void onApiNetworkError() {
        // Shows the no-network message with a close flag of true, through the usual stopped-screen
        // check.
        showAlertDialog(mApplication.getStringByApp(R.array.msg_general_noNetwork),
                mApplication.getStringByApp(R.array.btn_ok), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() keeps returning the intent that created the
        // screen and onAppReady still reads its push extras.
        super.onNewIntent(intent);
        LogManager.d("CommonActivity", getClass().getSimpleName() + " onNewIntent");
    }

    /**
     * Turns each checker outcome into a dialog, a new screen or the ready flow. A null error
     * becomes "" so no "null" text is appended. Most API errors show the general message with the
     * error appended. Setup, trial and subscriber cases open WebappActivity with a page number and
     * finish this screen, and AppReady runs onAppReady.
     */
    @Override
    public void onAonServiceCheckComplete(AonAppChecker.AppCheckerCase checkerCase, String error, boolean isProfileDataChanged) {
        LogManager.d("CommonActivity", "onAonServiceCheckComplete, case:"+checkerCase.name()+", error:"+error);
        
        if(error == null) error = "";
        
        Intent intent;
        switch (checkerCase) {
            case ValidateDeviceTokenFail:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + error, mApplication.getStringByApp(R.array.btn_close), true);
                break;
            case NoSim:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_general_noSim), mApplication.getStringByApp(R.array.btn_close), true);
                break;
            case ChangedSim:
                // Two buttons: the one labelled btn_close opens DummyActivity with quitApp in a
                // cleared task, and the one labelled btn_verify opens the OTP web page; both
                // finish this screen.
                showAlertDialog("", mApplication.getStringByApp(R.array.msg_appchecker_sim_changed),
                        mApplication.getStringByApp(R.array.btn_close),
                        mApplication.getStringByApp(R.array.btn_verify),
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(CommonActivity.this, DummyActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("quitApp", true);
                                startActivity(intent);
                                finish();
                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent webappActivity = new Intent(getApplicationContext(), WebappActivity.class);
                                webappActivity.putExtra("page", WebappActivity.PAGE_OTP);
                                webappActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(webappActivity);
                                finish();
                            }
                        });
                break;
            case NoSmcToken:
                LogManager.d("CommonActivity", "NoSmcToken");
                // Sends the user to SMS verification and finishes this screen.
                intent = new Intent(getApplicationContext(), SmsVerifyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case GetSubStatusApiError:
                LogManager.d("CommonActivity", "GetSubStatusApiError");
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case RegisterPnWithAon:
                LogManager.d("CommonActivity", "RegisterPnWithAon");
                // The third argument is false only when this screen is SmsVerifyActivity.
                showAlertDialog(mApplication.getStringByApp(R.array.msg_registerPnByAon), mApplication.getStringByApp(R.array.btn_ok),
                        !getClass().getSimpleName().equals("SmsVerifyActivity"));
                break;
            case TrialApiError:
                LogManager.d("CommonActivity", "TrialApiError");
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case OtherError:
                LogManager.d("CommonActivity", "OtherError");
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case NonSubscriber_nonSMCPostPaid:
                // Both subscriber cases open page 3 and finish, just as TrialAon does.
                intent = new Intent(getApplicationContext(), WebappActivity.class);
                intent.putExtra("page", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case NonSubscriber_isSMCPostPaid:
                intent = new Intent(getApplicationContext(), WebappActivity.class);
                intent.putExtra("page", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case CheckIsSmcPostPaidApiError:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case AonToBeSetup:
                intent = new Intent(getApplicationContext(), WebappActivity.class);
                intent.putExtra("page", WebappActivity.PAGE_CHOOSE_AON);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                finish();
                break;
            case AonToBeSetup_LabelAfterPostPaidIntro:
            case AonToBeSetup_Label:
                // set the label of an unlabelled aon automatically
                setAonLabelAuto();
                // Labels the first unlabelled active number through the API and, on success,
                // relaunches the app.
                break;
            case SipProvisionTokenError:
                LogManager.i("onAonServiceCheckComplete", "error:"+error);
                // After OK the case is handled as AppReady, so startup goes on without SIP.
                // SipProvisionOtherError below does the same.
                showAlertDialog("", mApplication.getStringByApp(R.array.msg_sip_prov_error),
                        mApplication.getStringByApp(R.array.btn_ok), null,
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.AppReady, "", false);
                            }

                        }, null);
                break;
            case CheckEcStatusError:
                LogManager.i("onAonServiceCheckComplete", "error:"+error);
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error,
                        mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case SipProvisionOtherError:
                LogManager.i("onAonServiceCheckComplete", "error:"+error);
                showAlertDialog("", mApplication.getStringByApp(R.array.msg_sip_prov_error),
                        mApplication.getStringByApp(R.array.btn_ok), null,
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.AppReady, "", false);
                            }

                        }, null);
                break;
            case AonUpdateSettingsApiError:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case AonNotReady:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case CheckWalletBalanceApiError:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+error, mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case WalletBalanceIsLow:
                // Opens the low-balance dialog screen in a new task without finishing this one.
                intent = new Intent(this, DisplayDialogActivity.class);
                intent.putExtra("lowBalance", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case AppReady:
            	 Log.d("ROBINNNN","APP READY CALL");
                // onAppReady may start screens and finish this one; the loading overlay is then
                // removed through a posted runnable, and dismissLoadingDialog posts again itself.
                onAppReady();
                runOnUiThread(new Runnable(){
                	@Override
                	public void run(){
                		dismissLoadingDialog();
                	}
                });
                break;
            case GetTrialStatusApiError:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                        + AonErrorCode.getCode(error, AonErrorCode.KeyApi.proxy_getServiceStatus),
                        mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case SMCPushApiError:
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                        + AonErrorCode.getCode(error, AonErrorCode.KeyApi.proxy_getServiceStatus),
                        mApplication.getStringByApp(R.array.btn_ok), true);
                break;
            case TrialAon:
                intent = new Intent(getApplicationContext(), WebappActivity.class);
                intent.putExtra("page", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case TrialAonAlreadyDeprovision:
                intent = new Intent(getApplicationContext(), WebappActivity.class);
                intent.putExtra("page", 9);
                // The task is cleared only when this screen has just deleted a number, so the web
                // page then replaces the whole stack.
                if(mIsDeletedAon){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
                break;
            case TrialAonToBeSetup:
                intent = new Intent(getApplicationContext(), WebappActivity.class);
                intent.putExtra("page", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case DeprovisionInProgress:
                // Started without NEW_TASK and without finish(), so this screen stays below
                // DeprovisionInProgressActivity.
                intent = new Intent(this, DeprovisionInProgressActivity.class);
                intent.putExtra("tag", "activating");
                startActivity(intent);
                break;
            case SmcTokenInvalid:
            	//Invalid smctoken= force to login again as a new profile
            	UserProfileHandler profilehandler = UserProfileHandler.getInstance(getApplicationContext());
            	// The stored profile is removed before the dialog appears, so the profile is gone
            	// even if the user never taps OK. Its id is passed as text.
            	if (profilehandler.getUserProfile() != null) {
					profilehandler.removeUserProfile(""+ profilehandler.getUserProfile().getId());
				}
            	
            	showAlertDialog("", mApplication.getStringByApp(R.array.msg_appchecker_device_changed), mApplication.getStringByApp(R.array.btn_ok), null, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
	                	Intent webappActivity  = new Intent(getApplicationContext(), WebappActivity.class);
	                	webappActivity.putExtra("page", WebappActivity.PAGE_OTP);
	                	webappActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	startActivity(webappActivity);
	    				finish();
					}
				}, null);
            	break;
            
            default:
                break;
        }
    }

    /**
     * Takes the numbers with an empty label and Active status, or every number under the debug
     * flag, and names the first through the API using the app language. Success relaunches the app
     * exactly as onCreate's reload does; failure shows the general error with the message
     * appended. The pre and post hooks are empty, so no loading overlay shows during the call.
     */
    private void setAonLabelAuto() {
        UserProfileHandler profilehandler = UserProfileHandler.getInstance(getApplicationContext());
        ArrayList<SecondaryNumber> numList = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(profilehandler.getUserProfile().getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);
        ArrayList<SecondaryNumber> toBeSetupNum = new ArrayList<SecondaryNumber>();
        for(SecondaryNumber num : numList){
            if((num.getLabel().equals("") && num.getStatus() == SecondaryNumber.Status.Active) || Debug.DEBUG_FORCE_SETUP_LABEL){
                toBeSetupNum.add(num);
            }
        }
        SecondaryNumber sn = toBeSetupNum.get(0);
        ApiCoordinator.getInstance(this).setAonAliasAuto(profilehandler.getUserProfile().getPrimaryMsisdn(), sn.getMsisdn(), sn.getAonId(), mApplication.getAppLanguage(), new CommonApiCallback(){

            @Override
            public void successCallback(Object result) {
                LogManager.d("CommonActivity", "reloading app");
                CommonActivity.sActivityStatus = ActivityStatus.Active;
                Intent appStartIntent = getPackageManager()
                        .getLaunchIntentForPackage("com.pelterel.aon");
                if (appStartIntent != null) {
                    appStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(appStartIntent);
                }
                mIsKilledApp = true;
                finish();
            }

            @Override
            public void failCallback(CommonApiCallback.ErrorType errorType, String errorMessage) {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorMessage, mApplication.getStringByApp(R.array.btn_ok));
            }

            @Override
            public void onPreCallApi() {
            }

            @Override
            public void onPostCallApi() {
            }
            
        });
        
    }

    /**
     * A null context or permission list, or an empty list, counts as granted. Otherwise it returns
     * false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3014 comes from onAppReady and 3015 from _requestDial.
        switch (requestCode) {
            case 3014:{
                boolean granted = true;

                // Any refusal finishes this screen; otherwise onAppReady runs again and repeats
                // its checks. An empty result array, as when the request is interrupted, leaves
                // granted true, so onAppReady runs and asks again if anything is still missing.
                for(int ii=0;ii<grantResults.length;ii++) {
                    if (grantResults[ii]!=PackageManager.PERMISSION_GRANTED) {
                        LogManager.d("Permission", "grantResults[" + ii + "] = false");
                        granted = false;
                    }
                }
                if(!granted){
                    finish();
                } else {
                    onAppReady();
                }
                break;
            }
            case 3015:{
                boolean granted = true;

                for(int ii=0;ii<grantResults.length;ii++){
                    if(grantResults[ii]!=PackageManager.PERMISSION_GRANTED){
                        granted = false;
                    }
                }

                // On a grant the stored number is dialled; on a refusal the dial is dropped
                // without a message.
                if(granted){
                    _requestDial();
                }
                break;
            }
        }
    }
    
    /**
     * Polls on the main looper every 1000 ms until the stored value equals "Y" ignoring case, then
     * calls loginHessian once. There is no limit on attempts, and each pending post keeps a
     * reference to this activity.
     */
    private void loginWhenReady(){
        String ecChecked = mApplication.getDataFromDevice("PREF_EC_CHECKED_KEY");
        LogManager.d("CommonActivity", "https://   .. loginWhenReady: "+ecChecked);
        
        // not ready
        if(!"Y".equalsIgnoreCase(ecChecked)){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    LogManager.d("CommonActivity", "https://   .. loginWhenReady: run...");
                    loginWhenReady();
                }
            }, 1000L);
            return;
        }
        
        loginHessian();
    }

    /**
     * Returns true only when it posted the overlay-permission prompt, which tells onAppReady to
     * stop there. It returns false on versions before M, when the permission is already granted,
     * and when the screen is stopped; in that last case onAppReady carries on without prompting.
     */
    public boolean checkOverlayPermissionForSIP() {
        final String permission_key = "Permission";

        LogManager.i(permission_key, "checkPermission ACTION_MANAGE_OVERLAY_PERMISSION...");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                LogManager.i("showAlertDialog", "isAppStopped:" + isAppStopped);
                if(isAppStopped) return false;
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      AlertDialogFragment dialogFragment = AlertDialogFragment.newSipPermissionInstance("",
                                              mApplication.getStringByApp(R.array.sip_permission_prompt),
                                              mApplication.getStringByApp(R.array.sip_permission_yes),
                                              mApplication.getStringByApp(R.array.sip_permission_no));
                                      dialogFragment.show(getSupportFragmentManager(), FragmentTags.AlertDialog.name());
                                  }
                              });

                return true;
            } else {
                LogManager.i(permission_key, "ACTION_MANAGE_OVERLAY_PERMISSION is already granted...");
            }
        }
        return false;
    }

    /**
     * Runs in order: the overlay check, the runtime permission check, marking the app ready with
     * login polling and trial-prefix conversion, the debug SIP login, and finally navigation
     * chosen by the static flags. A missing permission stops it and the result handler calls it
     * again. Each call reads the push extras from the creating intent anew.
     */
    private void onAppReady() {
        mPushRetryCount = 0;

        LogManager.d("onAppReady", "AppReady HessianStatus =" + mApplication.getHessianStatus());


        if( checkOverlayPermissionForSIP()){
            return;
        }

        int extraPermissions = 0;

        // From Android 9 (P) the foreground-service permission is checked through PackageManager
        // and, if it is not granted, added to the request below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  // Build.VERSION_CODES.P for Android 9.0 "Pie"
            int foreground_result = this.getPackageManager().checkPermission("android.permission.FOREGROUND_SERVICE", this.getPackageName());

            LogManager.i("Permission", "foreground service permission is " +
                    (foreground_result == PackageManager.PERMISSION_GRANTED ? "granted" : "denied") );

            if (foreground_result != PackageManager.PERMISSION_GRANTED) {
                LogManager.i("Permission", "Asking for foreground service ");
                extraPermissions++;
            }
        }

        // The array is sized for the base list plus the optional extra. Example: with four base
        // permissions and foreground service denied, the length is five and the extra entry is
        // last.
        String[] permissions_to_request = new String[Constants.PERMISSION_LIST_USE_APP_FINAL.length + extraPermissions];

        for(int ii=0; ii<Constants.PERMISSION_LIST_USE_APP_FINAL.length; ii++){
            permissions_to_request[ii] = Constants.PERMISSION_LIST_USE_APP_FINAL[ii];
        }

        int current_loop_iter = Constants.PERMISSION_LIST_USE_APP_FINAL.length;

        if(extraPermissions != 0){
            permissions_to_request[current_loop_iter] = "android.permission.FOREGROUND_SERVICE";
            current_loop_iter++;
        }

        // Any permission missing sends one request for the whole array with code 3014 and returns;
        // onRequestPermissionsResult then finishes the screen or calls onAppReady again.
        if (!hasPermissions(this, permissions_to_request)) {
            LogManager.i("Permission", "Request permission: " + Constants.PERMISSION_LIST_USE_APP_FINAL.length);
            ActivityCompat.requestPermissions(this, permissions_to_request,
                    3014);
            return;
        } else {
            mApplication.setIsAppReady(true);
            loginWhenReady();
            // Contact numbers from the trial are converted only once the app is out of trial.
            if (!mApplication.isInTrial()) convertTrialPrefixStuff();
        }

        // In this debug mode SIP login is started here, because LoginHessTask.onPostExecute
        // returns early under the same flag; it uses the same eligibility test and also needs an
        // active number.
        if (Debug.DEBUG_IGNORE_PUSH_ERROR) {
            UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            boolean isHaveFixLineAon = SecondaryNumberHandler.getInstance(getApplicationContext()).hasFixLineAon(getApplicationContext(), profile.getPrimaryMsisdn());
            if ((mApplication.isOTT() || (!mApplication.isOTT() && isHaveFixLineAon && mApplication.isEnableFixLineSip()) || Debug.DEBUG_OTT_USER)) {
                SipCoordinator spc = SipCoordinator.getInstance(getApplicationContext(), new SipListener(){

                    @Override
                    public void onPostProvision(int result) {
                    }

                    @Override
                    public void onPostLogin(int result) {
                        switch (result) {
                        case 0:
                            LogManager.i("AppReady", "on Sip postLogin success");
                            break;
                        case 1:
                            LogManager.i("AppReady", "on Sip postLogin fail");
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(AonErrorCode.KeyCode.LOGIN_FAIL.name(),
                                    AonErrorCode.KeyApi.sip_login), mApplication.getStringByApp(R.array.btn_ok), true);
                            break;
                        default:
                            LogManager.i("AppReady", "on Sip postLogin other:" + result);
                            break;
                        }
                    }

                    @Override
                    public void onPostDial(int result) {
                    }

                    @Override
                    public void onPostLogout(int result) {
                    }

                }, mApplication);

                if (isSomeAonActive()) {
                    spc.login(profile.getPrimaryMsisdn());
                }
            }
        }

        LogManager.i("AppReady", "sIsValidateProfileFromBg?"+sIsValidateProfileFromBg +" sIsAddedAonSuccess:"+sIsAddedAonSuccess +", sIsDeprovisionInProgress:"+sIsDeprovisionInProgress+", "+getClass().getSimpleName());
        // With push extras, the bundle is saved in the application and ringing is held off for
        // 3000 ms so that messageRing treats the push as read. Navigation then follows the flag
        // order below: added number first, then deprovision or a foreground check, else a
        // background recheck that refreshes the list in place.
        if(getIntent().getBundleExtra("push")!=null){
            LogManager.i("AppReady", "push bundle not null");
            Bundle bundle=getIntent().getBundleExtra("push");               
            Intent numpage = new Intent(getApplicationContext(), SecondaryNumberListActivity.class);
            mApplication.setPushBundle(bundle);
            mApplication.setEnableRingTime(System.currentTimeMillis()+3000L);
            numpage.putExtra("push", bundle);
            if (sIsAddedAonSuccess) {
                sIsAddedAonSuccess = false;
                numpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(numpage);
                finish();
            }else if(sIsDeprovisionInProgress || !sIsValidateProfileFromBg){
                sIsDeprovisionInProgress = false;
                numpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(numpage);
                finish();
            }else{
                // A background recheck does not navigate; it clears its flag and refreshes the
                // existing number list if there is one.
                LogManager.i("AppReady", "sIsValidateProfileFromBg 1");
                sIsValidateProfileFromBg = false;
                
                if(sSecondaryNumberListActivity != null){
                    LogManager.i("AppReady", "onRecheckStatusUpdatedDb 1");
                    onRecheckStatusUpdatedDb();
                }else{
                    LogManager.i("AppReady", "sSecondaryNumberListActivity null");
                }
            }
        } else {
            // Same three-way choice as the push branch, minus saving a push bundle.
            Intent numpage = new Intent(getApplicationContext(), SecondaryNumberListActivity.class);
            if (sIsAddedAonSuccess) {
                sIsAddedAonSuccess = false;
                numpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(numpage);
                finish();
            }else if(sIsDeprovisionInProgress || !sIsValidateProfileFromBg){
                sIsDeprovisionInProgress = false;
                numpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(numpage);
                finish();
            }else{
                LogManager.i("AppReady", "sIsValidateProfileFromBg 2");
                sIsValidateProfileFromBg = false;
                
                if(sSecondaryNumberListActivity != null){
                    LogManager.i("AppReady", "onRecheckStatusUpdatedDb 2");
                    onRecheckStatusUpdatedDb();
                }else{
                    LogManager.i("AppReady", "sSecondaryNumberListActivity null 2");
                }
            }
        }
    }

    /**
     * Takes the first number returned by the secondary-number query, uses its prefix and label,
     * and rewrites the stored numbers of contacts from the "1906" list. A leading "*131*" is
     * removed; when the rest starts with "190", its first four characters are replaced by the
     * prefix and the leading part is put back. Example: prefix "55" and "*131*19061234" give
     * "19061234", then "1234", then "*131*551234".
     */
    protected void convertTrialPrefixStuff(){
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        UserProfile profile = mUserProfileHandler.getUserProfile();
        ArrayList<SecondaryNumber> snObjList = SecondaryNumberHandler.getInstance(
                getApplicationContext()).getSecondaryNumber(profile.getPrimaryMsisdn(),
                12, true);
        // With no numbers there is nothing to map to, so the contacts are left as they are.
        if (snObjList == null || snObjList.size() == 0) {
            return;
        }
        SecondaryNumber sn = snObjList.get(0);
        String prefix = sn.getPrefix();
        String label = sn.getLabel();
        ContactsCoordinator contactCo = new ContactsCoordinator(getApplication(), mApplication);
        ArrayList<Object> rawContacts = contactCo.getContactsList("1906"); 
        for(int ii=0;ii<rawContacts.size();ii++){
            if(rawContacts.get(ii) instanceof Contact){
                Contact contact = (Contact) rawContacts.get(ii);
                ArrayList<RawContact> rawContactGroup = contact.getRawContactList();
                ArrayList<String[]> phoneNumbers = new ArrayList<String[]>();
                for (int jj = 0; jj < rawContactGroup.size(); jj++) {
                    RawContact rawContact = rawContactGroup.get(jj);
                    String originalNumber = rawContact.getNumber();
                    String newNumber;
                    boolean hasPrefix = false;
                    if (originalNumber.startsWith("*131*")) {
                        hasPrefix = true;
                        originalNumber = originalNumber.substring(5);
                    }
                    if (originalNumber.startsWith("190")) {
                        String subNumber = originalNumber.substring(4);
                        newNumber = prefix + subNumber;
                        if(hasPrefix){
                            newNumber = "*131*" + newNumber;
                        }
                        rawContact.setNumber(newNumber);
                        
                        // Each entry holds null, the phone type and the new number, as
                        // updateContact takes them.
                        String[] aRawcontact = new String[3];
                        aRawcontact[0] = null;
                        aRawcontact[1] = String.valueOf(rawContact.getPhoneType());
                        aRawcontact[2] = rawContact.getNumber();
                        phoneNumbers.add(aRawcontact);
                    }
                }
                LogManager.i("convertTrialPrefixStuff", "phoneInfoList:" + Arrays.asList(phoneNumbers));
                // Called for every Contact in the list, even when none of its numbers changed and
                // phoneNumbers is empty. The label goes in twice, plain and in brackets.
                contactCo.updateContact(contact.getContact_id(), label, contact.getFirstName(),
                        contact.getLastName(), "[" + label + "]", phoneNumbers, null, rawContactGroup, true);
            }else{
                LogManager.i("convertTrialPrefixStuff", "not instance of Contact");
            }
        }
        
    }

    /**
     * Reports only whether this package's process is in the foreground, and onPostExecute just
     * logs it. Its constructor also replaces the shared mChatDetailsCoordinator. The first
     * parameter must be a Context.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        public ForegroundCheckTask() {
            mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(),
                    CommonActivity.this);
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as not in the foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogManager.d("ForegroundCheckTask", "our app?" + result + ", hess stats:"
                    + mApplication.getHessianStatus().name());
        }
    }

    /**
     * Removes a deleted number's traces from contacts with the loading overlay up, then records
     * the deletion and either prompts for success or runs a subscription check. Started with
     * execute(), it waits in the serial queue behind LogoutAONHessTask.
     */
    private class DeleteAonTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<Object> mList;
        String mPrefix;
        ContactsCoordinator coordinator;
        SecondaryNumber mSecondaryNumber;
        boolean promptSuccess = true;
        public DeleteAonTask(ArrayList<Object> list, String prefix, SecondaryNumber sn){
            this.mList = list;
            this.mPrefix = prefix;
            this.coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
            this.mSecondaryNumber = sn;
        }
        
        /**
         * Passing false skips the success dialog and goes straight to the subscription check.
         */
        public DeleteAonTask(ArrayList<Object> list, String prefix, SecondaryNumber sn,boolean promptSuccess){
            this(list,prefix, sn);
            this.promptSuccess = promptSuccess;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();		
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			BehaviorCoordinator behaviorCoordnator = new BehaviorCoordinator(
					getApplicationContext(), mApplication);
			String userId = UserProfileHandler.getInstance(
					getApplicationContext()).getUserProfile()
					.getPrimaryMsisdn();
			behaviorCoordnator.increaseBehaviorCount(userId,
					mApplication.isOTT(),
					BehaviorCoordinator.Behavior.DeleteThisNumberWithAPISuccess);
	        // Set before either branch, so the TrialAonAlreadyDeprovision case this check may lead
	        // to clears the task.
	        mIsDeletedAon = true;
	        if(promptSuccess){ 
	            promptDeleteSuccess();
	        } else {
	            AonAppChecker checker = new AonAppChecker(CommonActivity.this);
	            UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
	            checker.addListener(CommonActivity.this);
	            // After a trial number is deprovisioned the check starts after a 10000 ms delay;
	            // otherwise it starts right away.
	            if(mIsDeprovisioningTrial){
                    checker.checkSubscritpionStatusWithDelay(
                            profile.getPrimaryMsisdn(), true, 
                                    ApiCoordinator.TaskType.SerialTaskStart, 10000L);
                }else{
                    checker.checkSubscritpionStatusAfterDeleteAon(
                            profile.getPrimaryMsisdn(), true, ApiCoordinator.TaskType.SerialTaskStart);
                }
	        }
	        
		}

        @Override
        protected Boolean doInBackground(String... params) {
            // The "[label]" text is taken out of each Contact object's suffix. Raw contacts whose
            // number starts with the prefix are deleted through the coordinator. Example: with
            // prefix "55", "551234" is deleted and "125534" is kept. The result is not used by
            // onPostExecute.
            String label = "["+mSecondaryNumber.getLabel()+"]";
            int prefixLen = mPrefix.length();
            for(Object obj:mList){
                if(obj instanceof Contact){
                    Contact c = (Contact)obj;
                    if(c.getSuffix() != null){
                    	c.setSuffix(c.getSuffix().replace(label, ""));
                    }
                    for (RawContact rc : c.getRawContactList()) {                     
                      if(rc.getNumber().indexOf(mPrefix)==0){
                          coordinator.deleteRawContact(rc.getRawContactId());
                      }
                  }                   
                }
            }
            
            return null;
        }        
    }
    
    /**
     * One-shot RTC alarm 15000 ms ahead that starts FCMRetryService. RTC does not wake a sleeping
     * device, and set() may deliver late. FLAG_CANCEL_CURRENT with the same request code cancels
     * the earlier pending intent, so at most one retry is pending.
     */
    protected void scheduleFCMRetry(){
        Intent intent = new Intent(getApplicationContext(), FCMRetryService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                -1, intent, PendingIntent.FLAG_CANCEL_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC,
                System.currentTimeMillis() + 15000L,
                pendingIntent);
    }
    
    /**
     * Callers check that sSecondaryNumberListActivity is not null first.
     */
    private void onRecheckStatusUpdatedDb(){
        LogManager.i("onRecheckStatusUpdatedDb", "");
        sSecondaryNumberListActivity.refreshAonStatus();        
    }

    /**
     * Besides updating visible fragments, re-registers the notice-push device info as a
     * HiddenTask.
     */
    @Override
    public void onLanguageChanged() {
        changeFragmentLang(); // by default, let all fragment to change language
        updateNoticeDeviceInfo(ApiCoordinator.TaskType.HiddenTask);
    }

    /**
     * Both callbacks override failCallback to only log, so failures here never show the error
     * dialog from CommonActivityApiCallback. A successful validation is passed to
     * onDoneValidateNoticePush, and the update callback's success does nothing.
     */
    protected void updateNoticeDeviceInfo(ApiCoordinator.TaskType task) {
        PushCoordinator pushCo = new PushCoordinator(getApplicationContext(), mApplication);
        pushCo.regAndUpdateNoticeDeviceInfo(
                new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object result) {
                        String response = (String) result;
                        onDoneValidateNoticePush(response, task);
                    }

                    @Override
                    public void failCallback(CommonApiCallback.ErrorType errorType, String errorMessage) {
                        LogManager.w("CommonActivity", "regAndUpdateNoticeDeviceInfo validateApiCallback failcallback "
                                + AonErrorCode.getCode(errorMessage,
                                        AonErrorCode.KeyApi.aonServer_general));
                    }
                },
                new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object result) {
                        String response = (String) result;
                    }

                    @Override
                    public void failCallback(CommonApiCallback.ErrorType errorType, String errorMessage) {
                        LogManager.w("CommonActivity", "regAndUpdateNoticeDeviceInfo updateNoticeDeviceInfoCallback failcallback "
                                + AonErrorCode.getCode(errorMessage,
                                        AonErrorCode.KeyApi.aonServer_general));
                    }
                }, task);
    }

    /**
     * A null response shows the general error. Status "OK" stores the returned deviceId, which is
     * "" when the key is missing; any other status is only logged.
     */
    public void onDoneValidateNoticePush(String response, ApiCoordinator.TaskType type) {
        if (response == null) {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String status = readJSONObjectByName(response, "status");
        String code = readJSONObjectByName(response, "code");

        if (status.equals("OK")) {
            String deviceId = readJSONObjectByName(response, "deviceId");
            mPushCoordinator.storeNoticeDeviceId(deviceId);
        } else {
            LogManager.w("CommonActivity", "onDoneValidateNoticePush fail "
                    + AonErrorCode.getCode(code, AonErrorCode.KeyApi.aonServer_general));
        }
    }

    @Override
    public void onSettingsClicked() {
        // Settings are not opened while the call log or contacts are still loading.
        if(!isCallLogLoading() && !isContactLoading()){
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    public void onFileManagerNotSupport(){
        LogManager.w("CommonActivity", getClass().getSimpleName() + ":::" + "    can't get image/video  from file manager");
        AonToast.makeText(getApplicationContext(), mApplication.getStringByApp(R.array.msg_fileManager_not_support), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Takes the waiting push bundle, with "da" as the receiving number and "oa" as the sender. It
     * selects the secondary number for the receiving number, finds or creates the chat room for
     * the two numbers, and opens the number list for a result with that room. With no match it
     * returns and leaves the push bundle in place; the unread count is only logged.
     */
    protected void handlePushBundle(){
        mApplication = (AonApplication) getApplication();

        if(mApplication!=null && mApplication.getPushBundle()!=null){
            Bundle bundle=mApplication.getPushBundle();        
            String to = bundle.getString("da");       
            String from = bundle.getString("oa");       
            
            ArrayList<String> mobileList = new ArrayList<String>();
            mobileList.add(to);
            mobileList.add(from);
            
            LogManager.d("handlePushBundle", "toMsisdn:" + to);
            SecondaryNumber sn = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(to);
            
            if(sn==null){
                return;
            }
            
            mApplication.setSelectedSecondaryNumber(sn);
            
            ChatRoomListCoordinator drawerCoordinator = new ChatRoomListCoordinator(getApplicationContext(), this);
            ArrayList<AonChatRoom> chatRoomList = drawerCoordinator.getChatRoom(mobileList);
            int unreadMsgCount=new AonNotificationUtil(getApplicationContext(), mApplication).getUneadMessageCount(
                    sn);
            LogManager.w("handlePushBundle", "getUneadMessageCount:" + unreadMsgCount);
            
            AonChatRoom aonChatRoom = null;
            if(chatRoomList==null || chatRoomList.size()==0){
                aonChatRoom = drawerCoordinator.createChatRoom(mobileList, "");
            }else{
                aonChatRoom = chatRoomList.get(0);
            }
            
            Intent coordinator = new Intent(this, SecondaryNumberListActivity.class);
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT is passed as given; the extras tell the number list
            // which room to open and that it came from a push.
            coordinator.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            coordinator.putExtra("chatroomId", String.valueOf(aonChatRoom.getId()));
            coordinator.putExtra("from", from);
            coordinator.putExtra("pushToChatRoom", true);
            
            startActivityForResult(coordinator, REQUEST_PUSH_CALL_CHAT_DETAILS);
        }else{
            LogManager.w("handlePushBundle", "push bundle is null");
        }
    }
    
    /**
     * Only the first report per latch opens the flow: it stops this activity receiving chat
     * events, logs out on the thread pool with handlers destroyed, and shows DisplayDialogActivity
     * in a cleared task.
     */
    @Override
    public void onInvalidSession() {
        if(sIsInvalidSession){
            // prevent multiple DUI
            LogManager.w("CommonActivity", " dup. onInvalidSession at " + getClass().getName());
            return;
        }
        sIsInvalidSession = true;
        LogManager.w("CommonActivity", "onInvalidSession at "+getClass().getName());
        if(mChatDetailsCoordinator == null){
            mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), CommonActivity.this);
        }
        mChatDetailsCoordinator.removeAonChatListener(CommonActivity.this);
        new LogoutHessTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SecondaryNumber[0]);
        Intent intent = new Intent(this, DisplayDialogActivity.class);
        intent.putExtra("onInvalidSession", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * onUserNotFound and onNotAuth share one latch, so between two login attempts only the first
     * of either starts handleRecheckStatus; LoginHessTask clears it when it starts.
     */
    @Override
    public void onUserNotFound() {
        LogManager.d("CommonActivity", "AonChatListener.onUserNotFound. Already checking? "+sRecheckStatusByUserNotFound);
        if(sRecheckStatusByUserNotFound){
            return;
        }
        sRecheckStatusByUserNotFound = true;
        handleRecheckStatus();
    }

    @Override
    public void onNotAuth() {
        LogManager.d("CommonActivity", "AonChatListener.onNotAuth. Already checking? "+sRecheckStatusByUserNotFound);
        if(sRecheckStatusByUserNotFound){
            return;
        }
        sRecheckStatusByUserNotFound = true;
        handleRecheckStatus();
    }
    
    /**
     * Inner class, so each callback is tied to the activity that made it. Its failure handler
     * shows the general error with the code appended, and the pre and post hooks drive that
     * activity's loading overlay.
     */
    public abstract class CommonActivityApiCallback extends CommonApiCallback {
        protected CommonActivityApiCallback() {
            // need empty constructure for extend
        }

        @Override
        public void failCallback(final CommonApiCallback.ErrorType errorType, final String errorMessage) {
            // Callbacks may arrive off the main thread, so the dialog is posted. A null message
            // becomes "", and a leading "#" is removed, so "#E5" is shown as "E5".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogManager.w("CommonActivityApiCallback", "failCallback code:"+errorMessage+", errorType:"+String.valueOf(errorType));
                    String errorMsg = errorMessage;
                    if (errorMsg == null)
                        errorMsg = "";
                    String errorCode = errorMsg;
                    if (errorMsg.startsWith("#"))
                        errorCode = errorMsg.substring(1);
                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                            + errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
                }
            });
        }

        @Override
        public void onPreCallApi() {
            CommonActivity.this.onPreCallApi();
        }

        @Override
        public void onPostCallApi() {
            CommonActivity.this.onPostCallApi();
        }
    }
}// end of CommonActivity
