/*
 * Wraps the shared call core held by SipApplication behind an integer-status API for provisioning,
 * login, logout, dialing, call-log access, echo calibration, language and push handling.
 * Credentials flow from provision, which stores a server-issued password per number in a private
 * preferences file, to login, which reads it back and builds a TLS account. Dial then authorizes
 * against the server, records the call details and starts the in-call screen. A core listener
 * registered in the constructor, and again by checkServiceStatus, opens the in-call screen when an
 * outgoing call starts and closes the progress dialog when registration settles. The mIntentOut
 * and progress fields carry state between those calls and that listener.
 */
package com.pelterel.sipsdk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pelterel.common.Common;
import com.pelterel.common.http.SubscriberHttpApi;
import com.pelterel.domain.HttpParam;
import com.pelterel.domain.Subscriber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.linphone.CallLogStorage;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountCreator;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.MediaEncryption;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;
import org.linphone.utils.LinphoneUtils;

/**
 * Facade over the shared linphone core in SipApplication. It keeps provisioning data in the
 * private "com.pelterel.sipdemo_preferences1" file, and its public methods mostly return 0 on
 * success and negative codes on failure.
 */
public class SipService
{
    public static final String TAG = "SipService";
    public static final String SERVICE_NAME = "com.pelterel.sipsdk.SipService";
    /**
     * Not read by any method here.
     */
    private static final int callActivity = 19;
    /**
     * Dialog opened by displayRegistrationInProgressDialog; the registration callback in mListener
     * dismisses it.
     */
    ProgressDialog progress;
    /**
     * Identity the registration callback compares against; while it is null, registration events
     * are ignored.
     */
    Address address;

    Context mContext;
    /**
     * Intent built by the most recent Dial; its extras are copied onto the in-call screen when the
     * outgoing call starts.
     */
    private Intent mIntentOut;
    /**
     * Listener that reacts to outgoing call start and to registration of the account matching
     * address.
     */
    private CoreListenerStub mListener;
    /**
     * Single-use listener for one echo-calibration run; it detaches itself once a final status
     * arrives.
     */
    private CoreListenerStub mListener1;

    /**
     * Prepended to the number in login to form the SIP user id, so name "123" becomes "19901123".
     */
    private final String addon_prefix = "19901";
    /**
     * Read by login to pick SRTP (true) or no media encryption (false); changed by
     * setEncryptedMode.
     */
    private boolean mIsEncrypted = true;
    private int mPort = 5060;
    boolean newAccount = true;


    /**
     * Creating an instance has side effects: it makes sure the core exists, attaches mListener,
     * switches the app language, initializes Firebase and starts provisioning polling.
     */
    public SipService(Context context) {
        mContext = context;
        System.setProperty("android.org.apache.commons.logging.Log", "android.org.apache.commons.logging.impl.SimpleLog");

        // The core must exist before getCoreContext() is used at the listener registration below.
        SipApplication.Companion.ensureCoreExists(context, false);

        mListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String str) {
                // OutgoingInit is the first state of a call placed from this side, so the in-call
                // screen opens as soon as dialing begins.
                if(state == Call.State.OutgoingInit) {
                    startIncallActivity(mContext, call, mIntentOut);
                }
            }

            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String str) {
                if(address == null) {
                    return;
                }
                // Only the account whose identity string equals address drives the dialog; events
                // for other proxy configs are skipped.
                if(address.asString().equals(proxyConfig.getIdentityAddress().asString())) {
                    // Ok, Failed and any other final state all close the dialog; only Progress
                    // keeps it open.
                    if (registrationState == RegistrationState.Ok) {
                        if(progress != null) {
                            progress.dismiss();
                        }
                    } else if (registrationState == RegistrationState.Failed) {
                        if(progress != null) {
                            progress.dismiss();
                        }
                    } else if(registrationState == RegistrationState.Progress) {
                        // still registering, keep the dialog shown
                    } else {
                        if(progress != null) {
                            progress.dismiss();
                        }
                    }
                }
            }
        };
        SipApplication.Companion.getCoreContext().getCore().addListener(this.mListener);

        // With APPLY_LANGUAGE set, the stored language index from the default preferences is used,
        // with 0 when unset; otherwise index 0 is always applied.
        if (Common.APPLY_LANGUAGE) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            int language = mPreferences.getInt(mContext.getString(R.string.pref_language_key), 0);
            Locale locale = Common.getLocaleByLan(language);
            Common.switchLanguage(mContext.getResources(), locale);
        } else {
            int language = 0;
            Locale locale = Common.getLocaleByLan(language);
            Common.switchLanguage(mContext.getResources(), locale);
        }

        Log.i("*****************LinphoneLauncherActivity**************", "--------onResume-----------");

        SipFirebaseMessagingService.initFirebase(context);

        // Polling starts here even before any login; login can start it again and logout stops it.
        ProvisionPollingService.startPollingService(context);
    }

    /**
     * Returns 0 only when the server returns a subscriber; an empty or null name, a null response
     * or any exception yields -1.
     */
    public int provision(String name, String token) {
        int ret = -1;
        try {
            // Each call makes its own HTTP client with empty arguments.
            SubscriberHttpApi subscriberHttp = new SubscriberHttpApi("", "");

            // Wi-Fi info may be null or carry a null BSSID or SSID; those fields are then sent as
            // null.
            WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

            if(name != null && !name.equals("")) {

                // Uses the same private file that login, Dial and calibration read, so keys
                // written here are what they see.
                SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);
                Subscriber subscriber = null;

                {
                    HttpParam param = new HttpParam();
                    param.setId(name);

                    // In the debug test mode a fixed value from Common is sent as BSSID instead of
                    // the connected access point's.
                    if(Common.DEBUG_SIMULAR_TEST_ACCOUNT) {
                        param.setBssid(Common.KEY_TEST_HARDCODE_MAC_STRING);
                    } else{
                        param.setBssid((null != wifiInfo && null != wifiInfo.getBSSID()) ? wifiInfo.getBSSID().toUpperCase() : null);
                    }
                    param.setAp((null != wifiInfo && null != wifiInfo.getSSID()) ? wifiInfo.getSSID().toUpperCase() : null);

                    param.setToken(token);
                    // Sends the timestamp the server issued on the previous provision for this
                    // number, or null the first time.
                    param.setAuthTimeStamp(mSharedPreferences.getString("pref_timestamp_key_" + name, null));
                    subscriber = subscriberHttp.provision(param);
                }

                if(null != subscriber) {
                    String newPwd = subscriber.getSippassword();
                    String newuser = subscriber.getNewuser();
                    String authTimeStamp = subscriber.getAuthTimeStamp();

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // The number and token are recorded on every successful call, even when no new
                    // password comes back.
                    editor.putString("pref_msisdn_key", name);

                    editor.putString("pref_token_key", token);

                    // The password and new-user value are stored under keys suffixed with the
                    // number, so "123" writes pref_passwd_key_123; an empty password keeps any
                    // earlier one.
                    if (!TextUtils.isEmpty(newPwd)) {
                        editor.putString("pref_passwd_key_" + name, newPwd);
                        editor.putString("pref_newuser_key_" + name, newuser);

                    }
                    if (!TextUtils.isEmpty(authTimeStamp)) {
                        editor.putString("pref_timestamp_key_" + name, authTimeStamp);
                    }

                    // commit writes synchronously, so login called right after (as in renewPwd)
                    // reads the new password.
                    editor.commit();

                    ret = 0;

                }


            }
        }catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * When the default account is registered, it is only switched to non-registering and stays in
     * the core; when it is not registered, its auth info, if found, and the account itself are
     * removed. With no default account nothing happens.
     */
    private void DeleteAccount() {
        Core lc = SipApplication.Companion.getCoreContext().getCore();
        if(lc.getDefaultAccount() != null) {
            Account account = lc.getDefaultAccount();

            // Captured before the params change below, since disabling registration can move the
            // state away from Ok.
            boolean unregister = account.getState() == RegistrationState.Ok;

            // Account params are changed on a clone and set back, as the core expects.
            AccountParams params = account.getParams().clone();
            params.setRegisterEnabled(false);
            account.setParams(params);

            if (!unregister) {
                Log.w("SipService", "[Account Settings] Account isn't registered, don't unregister before removing it");
                AuthInfo authInfo = account.findAuthInfo();
                if (authInfo != null) {
                    Log.i("SipService","[Account Settings] Found auth info $authInfo, removing it.");
                    lc.removeAuthInfo(authInfo);
                } else {
                    Log.w("SipService", "[Account Settings] Couldn't find matching auth info...");
                }
                lc.removeAccount(account);
            }
        }
    }

    /**
     * Same as the three-argument login with polling restarted.
     */
    public int login(String name, String domain) {
        return login(name, domain, true);
    }
    /**
     * Returns -1 for an empty name, -2 when no password was provisioned for it, and 0 otherwise,
     * whether or not the account was built.
     */
    public int login(String name, String domain, boolean isPolling) {
        Log.i("SipService","Call Sip Service's method ****** login()");

        if (TextUtils.isEmpty(name)) {
            return -1;
        }

        SharedPreferences mPreferences = mContext.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);

        String password = mPreferences.getString("pref_passwd_key_" + name,  null);
        // A password only exists after a successful provision for this same name, because the key
        // carries the name.
        if (TextUtils.isEmpty(password)) {
            return -2;
        }
        // The domain is saved for ProvisionPollingService, which renews the password with it.
        mPreferences.edit().putString("pref_domain_key", domain).commit();

        boolean mIsEchoCancellerCalibrationDone = mPreferences.getBoolean("pref_echo_canceller_key", true);
        boolean mIsEncrypted = this.mIsEncrypted;

        // Recreates the core if needed before the old default account is handled, so the new
        // account goes into the live core.
        SipApplication.Companion.ensureCoreExists(mContext, false);
        DeleteAccount();

        String displayName = null;
        // userId is never null or empty here since it starts with the non-empty prefix; the check
        // below passes whenever a password was found.
        String userId = addon_prefix + name;
        if (null != userId && 0 < userId.length() && null != password) {

            // Arguments map by position to (username, prefix, password, displayname, domain). The
            // user id is both username and display name, displayName fills the prefix slot, and
            // domain becomes the SIP domain. Registration is always over TLS.
            saveCreatedAccount(SipApplication.Companion.getCoreContext().getCore(), userId, displayName, password, userId, domain, TransportType.Tls);


            Log.d(TAG, "!!! Audio codec list:");

            // The core is fetched again here and is the one the codec and encryption changes go
            // to.
            Core mCore = SipApplication.Companion.getCoreContext().getCore();
            if (mCore != null) {
                // Encryption mode is taken from the field, so setEncryptedMode must be called
                // before login to take effect.
                mCore.setMediaEncryption((mIsEncrypted ? MediaEncryption.SRTP : MediaEncryption.None));
                final PayloadType[] types = mCore.getAudioPayloadTypes();
                for (final PayloadType pt : types) {
                    Log.d(TAG, pt.getMimeType() + "/" + pt.getClockRate() + " : " + pt.enabled());
                    // Only opus at 48000 Hz and speex at 16000 Hz are turned off; other rates of
                    // the same codecs and all other payload types keep their current state.
                    if (("opus".equals(pt.getMimeType()) && pt.getClockRate() == 48000)
                            || ("speex".equals(pt.getMimeType()) && pt.getClockRate() == 16000)
                            ) {
                        pt.enable(false);
                        Log.i(TAG, "disabled " + pt.getMimeType() + "/" + pt.getClockRate());
                    }
                }
            }
        }


        // renewPwd passes false so a renewal triggered from polling does not start polling again.
        if(isPolling){
            ProvisionPollingService.startPollingService(mContext);
        }


        return 0;
    }

    /**
     * Clears credential keys from both the private file and the package default preferences, drops
     * the default account and stops polling. Only the second commit decides the result: -1 if it
     * fails, else 0.
     */
    public int logout(String name) {
        Log.i("SipService","Call Sip Service's method ****** logout()");

        SharedPreferences mPreferences = mContext.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        // The unsuffixed keys and the account count are cleared alongside the per-number password.
        mEditor.remove("pref_passwd_key");
        mEditor.remove("pref_username_key");
        mEditor.remove("pref_domain_key");

        mEditor.putInt("pref_nb_accounts_extra", 0);


        // Only the password for this name is removed; other numbers' passwords and pref_msisdn_key
        // remain.
        String passwordKey = "pref_passwd_key_" + name;
        mEditor.remove(passwordKey);

        Boolean isSuccess = mEditor.commit();

        // The same keys are cleared a second time in the package's default preferences file.
        mPreferences = getPackageSharedPreferences();
        mEditor = mPreferences.edit();

        mEditor.remove("pref_passwd_key");
        mEditor.remove("pref_username_key");
        mEditor.remove("pref_domain_key");
        mEditor.putInt("pref_nb_accounts_extra", 0);
        mEditor.remove(passwordKey);

        isSuccess = mEditor.commit();
        SipApplication.Companion.ensureCoreExists(mContext, false);
        DeleteAccount();

        ProvisionPollingService.stopPollingService(mContext);

        if(!isSuccess) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns 0 when a call is placed and the in-call screen is started; -6 if a call or incoming
     * invite is already present, -2 if the stored number has no password, -3 if server
     * authorization fails, -4 if placing the call throws, -5 if no call appears, -1 on other
     * exceptions.
     */
    public int Dial(String connectRegion, String number, String phoneType, int colorCode, String displayname, String label, String labelnumber, String photo, String token) {
        Log.i("SipService","Call Sip Service's method ****** Dial()");
        int ret = -1;
        // mInitDialing on this shared manager is set true while the call is being created and
        // reset on nearly every exit path.
        SipServiceManager mSipServiceManager = SipServiceManager.getInstance(mContext);
        SipApplication.Companion.ensureCoreExists(mContext, false);

        Core mCore = SipApplication.Companion.getCoreContext().getCore();

        Intent intent = null;
        try{
            // First busy check: any existing call blocks dialing before the server is contacted.
            if(mCore.getCalls().length > 0) {
                Log.i("SipService","Error code(-6): Call is ongoing.");
                return -6;
            }

            SubscriberHttpApi subscriberHttp = new SubscriberHttpApi("", "");

            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);

            // The number is the one last saved by provision, not a parameter of this method.
            String msisdn = mSharedPreferences.getString("pref_msisdn_key", "");
            // With no stored number the key becomes "pref_passwd_key_", so this -2 branch is
            // tested before the empty-number branch.
            if(TextUtils.isEmpty(mSharedPreferences.getString("pref_passwd_key_" + msisdn, null))) {
                Log.i("SipService","Error code(-2): not provisioned.");
                return -2;
            } else if(msisdn == null || msisdn.equals("")) {
                mSipServiceManager.mInitDialing = false;
                Log.i("SipService","Error code(-1): please see exception above.");
                return -1;
            } else {
                HttpParam param = new HttpParam();
                param.setId(msisdn);
                // token is sent with the authorize request.
                param.setToken(token);

                // Authorization needs a non-null subscriber; the subscriber's content is not used
                // further.
                Subscriber subscriber = subscriberHttp.authorize(param);
                if(null == subscriber) {
                    Log.i("SipService", "Error code(-3): failed to authorize.");
                    return -3;
                }

            }

            Log.i("---", " prefix :" + connectRegion);

            // The target is "sip:" followed by the region prefix and the number, e.g. "sip:" +
            // "02" + "1234" gives "sip:021234".
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("sip:" + connectRegion + number));
            intent.putExtra("SouceType", "SDK");
            intent.putExtra("displayname", displayname);
            intent.putExtra("colorCode", colorCode);
            intent.putExtra("addOnLabel", label);
            intent.putExtra("addOnNumber", labelnumber);
            intent.putExtra("phoneType", phoneType);
            intent.putExtra("photo", photo);

            // The same details are stored in the private file with apply, which writes in the
            // background.
            SharedPreferences.Editor editor2 = mSharedPreferences.edit();
            editor2.putString("dial_number", "sip:" + connectRegion + number);
            editor2.putString("dial_SouceType", "SDK");
            editor2.putString("dial_displayname", displayname);
            editor2.putInt("dial_colorCode", colorCode);
            editor2.putString("dial_label", label);
            // This second put to dial_number replaces the first, so the stored value is
            // labelnumber.
            editor2.putString("dial_number", labelnumber);
            editor2.putString("dial_phoneType", phoneType);
            editor2.putString("dial_photo", photo);
            editor2.apply();
            // Must be set before the call is created, since the OutgoingInit callback reads it to
            // fill the in-call screen.
            mIntentOut = intent;


            try {
                // An incoming invite also counts as busy and gives -6.
                if (mCore.isIncomingInvitePending()) {
                    Log.i("SipService","Error code(-6): Call is ongoing.");
                    return -6;
                } else if (number.length() > 0) {
                    // With an empty number this block is skipped and the later empty-calls check
                    // returns -5.
                    mSipServiceManager.mInitDialing = true;
                    mSipServiceManager.mDialNumber = connectRegion + number;

                    // Checked again right before placing the call, since a call can have appeared
                    // since the first check.
                    if(mCore.getCalls().length > 0) {
                        Log.i("SipService","Error code(-6): Call is ongoing.");
                        return -6;
                    }

                    SipLinphoneManager.getInstance().newOutgoingCall(connectRegion + number, displayname, label, labelnumber, colorCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while creating the call gives -4 and clears the dialing flag.
                mSipServiceManager.mInitDialing = false;
                return -4;
            }

            //need to handle when there's outgoing call, also when there's incoming one

            if(mCore.getCalls().length > 0) {
                // The first call decides: if it is not ringing inbound, the in-call screen is
                // started; if it is an incoming call, the screen is not opened here.
                Call mLinphoneCall = null;
                Call[] calls = SipLinphoneManager.getLc().getCalls();
                // Calls come from SipLinphoneManager's core; the length test just above used the
                // core from SipApplication.
                if (calls.length == 0) {
                    mLinphoneCall = null;
                    mSipServiceManager.mInitDialing = false;
                } else {
                    mLinphoneCall = calls[0];
                    if (mLinphoneCall == null) {
                        mSipServiceManager.mInitDialing = false;
                    } else if (mLinphoneCall.getState()
                            != Call.State.IncomingReceived) {
                        // The OutgoingInit callback may have opened the in-call screen already;
                        // this call starts it again with the same extras.
                        startIncallActivity(mContext, mLinphoneCall, mIntentOut);
                        ret = 0;
                    } else {
                        mSipServiceManager.mInitDialing = false;
                    }
                }
            } else {
                Log.i("SipService","Error code(-5): calls pool is empty.");
                mSipServiceManager.mInitDialing = false;
                return -5;
            }

            // Any call still in IncomingReceived gets the incoming-call screen, through the
            // running CallActivity if one exists or as a new activity.
            Collection collection = new ArrayList();
            collection.add(Call.State.IncomingReceived);
            List<Call> calls = LinphoneUtils.getCallsInState(SipLinphoneManager.getLc(), collection);
            if (calls.size()>0) {
                if (CallActivity.isInstanciated()) {
                    CallActivity.instance().startIncomingCallActivity();
                } else {
                    Intent intent_incoming_call = new Intent(mContext, CallIncomingActivity.class);
                    mContext.startActivity(intent_incoming_call);
                }

            }

            // Dialing is finished here, so the flag is cleared before returning 0.
            mSipServiceManager.mInitDialing = false;

            ret = 0;

        }catch(Exception e) {
            // Exceptions outside the inner try, such as from the HTTP call, land here and give -1.
            ret = -1;
            e.printStackTrace();
            mSipServiceManager.mInitDialing = false;
        }

        if(ret == -1) {
            Log.i("SipService","Error code(-1): please see exception above.");
        }
        return ret;
    }

    /**
     * Uses the package name plus "_preferences", the file that logout, enableVoIPNotif and the FCM
     * handlers read.
     */
    public SharedPreferences getPackageSharedPreferences() {
        String packageName = mContext.getPackageName();
        return mContext.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only logs; no video screen is started.
     */
    public void startVideoActivity(Context context, Call call, Intent intent) {
        Log.w(TAG, "!!! startVideoActivity IS NOT SUPPORTED !!!");
    }




    /**
     * Extras from the given intent, typically mIntentOut, are copied so CallActivity gets the
     * display name, label and photo; a null intent or one without extras starts it with only
     * VideoEnabled set.
     */
    public void startIncallActivity(Context context, Call call, Intent intent) {
        Intent intent1 = new Intent(context, CallActivity.class);
        if(intent != null && !(intent.getExtras() == null)) {
            intent1.putExtras(intent.getExtras());
        }
        // NEW_TASK is required because the context may not be an Activity.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("VideoEnabled", false);
        context.startActivity(intent1);
    }




    /**
     * When call-log storage is missing, an empty array is returned rather than null.
     */
    public SipCallLogItem[] getCallLogByAON(String option, String msisdn) {
        SipCallLogItem[] items = null;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            List<SipCallLogItem> logs = storage.getCallsByAON(option, msisdn);
            items = logs.toArray(new SipCallLogItem[0]);
        } else {
            items = new SipCallLogItem[0];
        }
        return items;
    }

    public SipCallLogItem[] getCallLogByAONAndCaller(String option, String msisdn, String caller) {
        SipCallLogItem[] items = null;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();

        if(storage != null) {
            List<SipCallLogItem> logs = storage.getCallsByAONAndCaller(option, msisdn, caller);
            items = logs.toArray(new SipCallLogItem[0]);
        } else {
            items = new SipCallLogItem[0];
        }

        return items;
    }

    /**
     * Both a missing storage and a null list from it give an empty array.
     */
    public SipCallLogItem[] getAllCallLogs() {

        SipCallLogItem[] items = null;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            List<SipCallLogItem> logs = storage.getCalls();
            if(logs != null) {
                items = logs.toArray(new SipCallLogItem[0]);
            } else {
                items = new SipCallLogItem[0];
            }
        } else {
            items = new SipCallLogItem[0];
        }

        return items;
    }

    /**
     * Returns -1 when storage is missing, otherwise whatever the storage reports.
     */
    public int markLogAsRead(long log_id) {
        int ret = -1;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            ret = storage.markCallAsRead(log_id);
        }

        return ret;
    }

    /**
     * Same pattern as removeCallLog: -1 without storage, else the storage's result.
     */
    public int removeCallLogByAONAndCaller(String option, String msisdn, String caller) {
        int ret = -1;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            ret = storage.removeCallLogByAONAndCaller(option, msisdn, caller);
        }
        return ret;
    }

    public int removeCallLog(long id) {
        int ret = -1;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            ret = storage.removeCallLog(id);
        }
        return ret;
    }

    public int removeCallLogByAON(String option, String msisdn) {
        int ret = -1;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            ret = storage.removeCallLogByAON(option, msisdn);
        }
        return ret;
    }

    /**
     * Counts default to 0 when there is no storage.
     */
    public int getMissedCallCount(String option, String msisdn) {
        int ret = 0;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            ret = storage.getMissedCallCount(option, msisdn);
        }
        return ret;
    }

    public int getMissedUnreadCallCount() {
        int ret = 0;
        SipApplication.Companion.ensureCoreExists(mContext, false);
        CallLogStorage storage = SipApplication.Companion.getCoreContext().getCalllogStorage();
        if(storage != null) {
            ret = storage.getMissedUnreadCallCount();
        }

        return ret;
    }

    /**
     * Applies the locale to the context's resources, then to the system resources, then as the JVM
     * default locale.
     */
    public static void forceLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // Mutates the context's configuration in place before pushing it back through
        // updateConfiguration.
        updateConfiguration(conf, locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        // And update the default configs
        res = Resources.getSystem();
        updateConfiguration(res.getConfiguration(), locale);
        // The system resources are updated with the context's configuration object and the
        // context's display metrics.
        res.updateConfiguration(conf, context.getResources().getDisplayMetrics());
        Locale.setDefault(locale);
    }


//    v17 +
    public static void updateConfiguration(Configuration conf, Locale locale) {
        // API 17 and later use setLocale; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= 17)
            conf.setLocale(locale);
        else conf.locale = locale;
    }

    /**
     * Stores the language choice after applying it.
     */
    public static void setLanguage(Context context, String language) {
        setLanguage(context, language, true);
    }

    public static void setLanguage(Context context, String language, boolean store) {
        // Only "en" yields an English locale; any other value, "zh_TW" included, yields Chinese
        // (Taiwan).
        forceLocale(context,"en".equals(language) ? new Locale(language) : new Locale("zh", "TW"));
        if (store) {
            // The choice is kept in a separate preferences file from the SDK's credential data.
            SharedPreferences lang = context.getSharedPreferences("com.pelterel.siplib_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = lang.edit();
            editor.putString("lang_preference", language);
            editor.apply();
        }
    }

    /**
     * Re-applies the stored language without storing it again; when none is stored, the device
     * default decides.
     */
    public static void setLanguage(Context context) {
        int langType = getChineseLocale();
        Locale deflocale = Locale.getDefault();
        SharedPreferences lang = context.getSharedPreferences("com.pelterel.siplib_preferences", Context.MODE_PRIVATE);
        String langString = "en";
        // A default locale whose language is "tw" or "zh" maps to "zh_TW"; anything else maps to
        // "en".
        if (langType == 1 || langType == 2) {
            langString = "zh_TW";
        }
        setLanguage(context,
                lang.getString("lang_preference", langString),
                false);
    }

    /**
     * Returns the stored value when present, else the same default that setLanguage(Context)
     * picks.
     */
    public static String getLanguage(Context context) {
        int langType = getChineseLocale();
        Locale deflocale = Locale.getDefault();
        SharedPreferences lang = context.getSharedPreferences("com.pelterel.siplib_preferences", Context.MODE_PRIVATE);
        String langString = "en";
        if (langType == 1 || langType == 2) {
            langString = "zh_TW";
        }
        return  lang.getString("lang_preference", langString);
    }

    /**
     * Returns 1 for language "tw", 2 for "zh", 0 otherwise or on exception.
     */
    public static int getChineseLocale() {
        int iLocale = 0;
        try {
            Locale locale = Locale.getDefault();
            // Despite the variable name, this is the locale's language code, not its country.
            String country = locale.getLanguage();
            if (country.compareTo("tw") == 0) {
                iLocale = 1;
            } else if (country.compareTo("zh") == 0) {
                iLocale = 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            iLocale = 0;
        }
        return iLocale;
    }

    /**
     * True for every value other than exactly "en", including "zh_TW" and unknown strings.
     */
    public static boolean isChina(Context context){
        if(getLanguage(context).equals("en")){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only mIsEncrypted is read later, by login; always returns 0.
     */
    public int setEncryptedMode(boolean sms, int port) {
        mIsEncrypted = sms;
        mPort = port;
        return 0;
    }

    /**
     * Decides whether the device has hardware navigation keys, first by one model string, then by
     * reflection, then by a screen-height guess.
     */
    public static boolean hasHardNavKey(Activity context) {
        String modal = android.os.Build.MODEL;

        Log.i("SIP", "modal(hasHardNavKey) is " + modal);

        // A single model string is matched case-insensitively and short-circuits to true.
        if(modal.compareToIgnoreCase("SM-J100F") == 0){
            return true;
        }

        ViewConfiguration vc = ViewConfiguration.get(context);

        boolean result = true;

        try {
            // hasPermanentMenuKey is looked up by reflection; if that fails the catch falls back
            // to display metrics.
            Method method = Class.forName("android.view.ViewConfiguration")
                    .getMethod("hasPermanentMenuKey");
            boolean b = (Boolean) method.invoke(vc);

            result = b;

        } catch (Exception e) {
            e.printStackTrace();

            // fall back to guessing from the screen height
            DisplayMetrics metric = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metric);

            // Screens up to 1080 pixels tall are treated as having hardware keys.
            if(metric.heightPixels <= 1080) {
                result = true;
            } else {
                // Returns false when density times 48 equals 1920 minus the height, e.g. density
                // 3.0 and height 1776 give 144 = 144, so false; any mismatch gives true.
                boolean h = !(metric.density * 48 == (1920 - metric.heightPixels));
                result = h;
            }


        }
        return result;
    }

    /**
     * Re-provisions, then logs in without starting polling. domain is passed on to login,
     * so it ends up as the account domain. Returns -2 when provision fails, otherwise login's
     * result.
     */
    public int renewPwd(String msisdn, String token, String domain) {
        // provision stores the new password under this msisdn's key, which login then reads.
        if (provision(msisdn, token) == 0) {
            return login(msisdn, domain, false);
        }
        return -2;
    }

    /**
     * Returns 0 if calibration started and -2 otherwise; the outcome arrives later through the
     * listener, which stores it and tells the call handler.
     */
    public int EchoCancellerCalibration() {
        SipApplication.Companion.ensureCoreExists(mContext, false);
        // Each call replaces mListener1; only the newest listener is reachable for removal.
        mListener1 = new CoreListenerStub() {
            @Override
            public void onEcCalibrationResult(Core lc, final EcCalibratorStatus status, int delayMs) {
                // InProgress reports are ignored, so the listener stays attached until a final
                // status arrives.
                if (status == EcCalibratorStatus.InProgress) return;

                // Detaches itself so the result is handled once per calibration run.
                SipApplication.Companion.getCoreContext().getCore().removeListener(mListener1);


                SharedPreferences mPreferences = mContext.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPreferences.edit();

                // Only DoneNoEcho stores false; Done and Failed both store true.
                if (status == EcCalibratorStatus.DoneNoEcho) {
                    Log.i(TAG, "[Echo Canceller Calibration] Done, no echo");
                    editor.putBoolean("pref_echo_canceller_key", false);
                } else if (status == EcCalibratorStatus.Done) {
                    Log.i(TAG, "[Echo Canceller Calibration] Done, delay is ${delay}ms");
                    editor.putBoolean("pref_echo_canceller_key", true);
                } else if (status == EcCalibratorStatus.Failed) {
                    Log.w(TAG, "[Echo Canceller Calibration] Failed");
                    editor.putBoolean("pref_echo_canceller_key", true);
                }

                SipServiceManager mSipServiceManager = SipServiceManager.getInstance(mContext);
                // The handler gets 1 for Done, 0 for DoneNoEcho, and -1 for Failed or any other
                // status.
                int ret = -1;

                // Without a registered call handler the result is only stored, not reported.
                if(null != mSipServiceManager.getCallHandler()) {
                    if(status == EcCalibratorStatus.Done) ret = 1;
                    else if(status == EcCalibratorStatus.DoneNoEcho) ret = 0;
                    mSipServiceManager.getCallHandler().sendEcCalibrationResult(ret);
                }

                editor.commit();
            }
        };

        SipApplication.Companion.ensureCoreExists(mContext, false);
        Core mCore = SipApplication.Companion.getCoreContext().getCore();
        // The listener is attached before starting so an immediate result is not missed.
        mCore.addListener(mListener1);

        int ret = mCore.startEchoCancellerCalibration();
        if(ret==0)
            return 0;
        else
            return -2;
    }

    /**
     * Shows a full-screen, semi-transparent progress dialog only when the network is reachable;
     * otherwise progress keeps its previous value.
     */
    public void displayRegistrationInProgressDialog() {
        Core mCore = SipApplication.Companion.getCoreContext().getCore();
        if(mCore.isNetworkReachable()) {
            // mContext must be able to host a dialog, which usually means an Activity context.
            progress = ProgressDialog.show(mContext, null, null);
            ColorDrawable back = new ColorDrawable(ContextCompat.getColor(mContext, R.color.colorE));
            back.setAlpha(200);
            progress.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progress.getWindow().setBackgroundDrawable(back);
            progress.setContentView(R.layout.progress_dialog);
            progress.show();
        }
    }
    /**
     * Puts push parameters into the default account's contact URI and refreshes registration so
     * the server sees them.
     */
    private void updatePushToken() {
        Core core = SipApplication.Companion.getCoreContext().getCore();
        Config pref = SipApplication.Companion.getCorePreferences().getConfig();

        // The registration id stored by fcmOnNewToken is read from the core config's "app"
        // section.
        String regId = pref.getString("app", "push_notification_regid", null);

        String senderId = mContext.getResources().getString(R.string.push_sender_id);

        String contactInfo = null;
        // Without a stored id, or with push disabled in the core, contactInfo stays null and the
        // account's contact parameters are set to null.
        if(regId != null && core.isPushNotificationEnabled()) {
            // For sender "S" and id "R" this gives "app-id=S;pn-type=android-aon;pn-tok=R".
            contactInfo = "app-id=" + senderId + ";pn-type=android-aon;pn-tok=" + regId;

        }

        Account account = core.getDefaultAccount();

        if(null != account) {
            AccountParams params = account.getParams().clone();
            params.setContactUriParameters(contactInfo);
            account.setParams(params);
            // Registration is refreshed so the new contact parameters take effect.
            core.refreshRegisters();
        }
    }
    /**
     * Builds an account from the given credentials and transport, then attaches push parameters to
     * the core's default account.
     */
    public void saveCreatedAccount(Core mCore, String username, String prefix, String password, String displayname, String domain, TransportType transport) {
        // Default values are loaded first so the creator starts from them.
        mCore.loadConfigFromXml(SipApplication.Companion.getCorePreferences().getDefaultValuesPath());

        AccountCreator accountCreator = mCore.createAccountCreator(SipApplication.Companion.getCorePreferences().getXmlRpcServerUrl());
        accountCreator.setLanguage(Locale.getDefault().getLanguage());

        accountCreator.setUsername(username);
        accountCreator.setDomain(domain);
        accountCreator.setPassword(password);
        accountCreator.setDisplayName(displayname);
        accountCreator.setTransport(transport);

        // The proxy config is created before createAccount on the same creator.
        ProxyConfig proxyConfig = accountCreator.createProxyConfig();
        Log.i("SipService", "[Assistant] [Generic Login] Proxy config created");

        accountCreator.createAccount();

        proxyConfig.getPushNotificationConfig();
        // Runs after the account exists so the push parameters are applied to it.
        updatePushToken();
    }


    /**
     * Returns the commit result: true when the flag was written.
     */
    public boolean enableVoIPNotif(boolean status) {
        SharedPreferences mPreferences = getPackageSharedPreferences();
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("pref_enable_voip_notif", status);
        return editor.commit();
    }

    /**
     * Defaults to false, matching the default the FCM handlers use when reading the same key.
     */
    public boolean isVoIPNotifEnabled() {
        SharedPreferences mPreferences = getPackageSharedPreferences();
        return mPreferences.getBoolean("pref_enable_voip_notif", false);
    }

    /*
        FirebaseIdService
     */
    public int fcmOnNewToken(String refreshedToken) {
        // Stores the new FCM token in the core config, then pushes it into the account contact;
        // always returns 0.
        Log.i("FirebaseIdService", "[Push Notification] Refreshed token received");

        SipApplication.Companion.getCorePreferences().getConfig().setString("app", "push_notification_regid", refreshedToken);

        Context context = mContext;
        // The voip-notif flag is read here only for the log line.
        SharedPreferences mPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        boolean status = mPreferences.getBoolean("pref_enable_voip_notif", false);
        Log.i("SipService", "PackageName " + mContext.getPackageName() + ", pref_enable_voip_notif is " + status);

        // Needs the token saved just above, since updatePushToken reads it back from the config.
        updatePushToken();
        return 0;
    }
    /**
     * Logs the message, posts a notification for the data payload and for the notification body
     * when the voip-notif flag is on, then makes sure the core is running; always returns 0, even
     * for null input.
     */
    public int fcmOnMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage == null) {
            Log.i("SipService", "[Push Notification] From: FCMReceiver");
        } else {
            Log.i("SipService", "[Push Notification] From: " + remoteMessage.getFrom());
        }

        if(remoteMessage != null) {
            Log.i("SipService", "[Push Notification] priority:" + remoteMessage.getPriority() + ", original priority:" + remoteMessage.getOriginalPriority());
        } else {
            Log.i("SipService", "!!! remoteMessage is null !!!");
        }

        Context context = mContext;
        SharedPreferences mPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        boolean status = mPreferences.getBoolean("pref_enable_voip_notif", false);

        // A message with both data and a notification can post two notifications; both use id 0,
        // so the second replaces the first.
        if(remoteMessage != null) {
            if(remoteMessage.getData().size() > 0) {
                Log.d("SipService", "Message data payload: " + remoteMessage.getData());
                if(status) {
                    sendNotification(mContext, "Message data payload: " + remoteMessage.getData());
                }
            }
        }

        if(remoteMessage != null) {
            if(remoteMessage.getNotification() != null) {
                Log.d("SipService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
                if(status) {
                    sendNotification(mContext, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                }
            }
        }

        // Passes true here, unlike every other call in this class, which passes false.
        SipApplication.Companion.ensureCoreExists(mContext, true);
        return 0;
    }

    /**
     * Posts a notification that opens the incoming-call screen, and shows a toast with the same
     * text.
     */
    private void sendNotification(Context context, String messageBody) {
        Intent intent = new Intent(context, CallIncomingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the pending intent fire once; IMMUTABLE is required on newer Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "fcm_default_channel")
                .setSmallIcon(R.drawable.unknown_small)
                .setContentTitle("FCM message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setTicker(messageBody)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists updates it rather than making a second one,
            // so doing it on every message is harmless.
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        // The toast is posted through the core context's handler instead of being shown from the
        // current thread.
        SipApplication
                .Companion
                .getCoreContext()
                .getHandler()
                .post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context,
                                "push msg recv: " + messageBody,
                                Toast.LENGTH_LONG).show();
                    }

                });
    }


    /**
     * Makes sure the core exists and attaches mListener to it, for example after the core was
     * recreated.
     */
    public void checkServiceStatus(){
        SipApplication.Companion.ensureCoreExists(mContext, false);
        Core mCore = SipApplication.Companion.getCoreContext().getCore();
        mCore.addListener(mListener);
    }

    /**
     * Has no body and does nothing.
     */
    public void success() {

    }
}
