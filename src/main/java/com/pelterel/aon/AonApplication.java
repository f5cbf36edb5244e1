/*
 * Process-wide application object that holds shared session state in memory, saves small settings
 * to shared preferences, and acts as the SIP call handler that builds caller details and in-call
 * notifications. onCreate publishes the instance through a static field so other code can reach
 * this state. Process lifecycle callbacks mark the activity status as background or foreground and
 * save the selected secondary number. The resolved language drives string lookup from resource
 * arrays and, when SIP provisioning is on, the SIP service language. Service type, trial and
 * postpaid fields combine in isOTT, isIsSmcPostpaid, isSIPEnabled and isTrialEnd, so their setters
 * must run before those checks give meaningful answers.
 */
package com.pelterel.aon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatHandler;
import com.pelterel.aon.logic.chat.AonChatReceiver;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;
import com.pelterel.aon.logic.common.MPayHandler;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.messaging.HessianHandler;
import com.pelterel.aon.logic.storage.AonUserProfileDbHandler;
import com.pelterel.aon.logic.storage.DatabaseHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.chat.ChatDetailsFragment;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.PhoneType;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.custom.LinkSpan;
import com.pelterel.sipsdk.SipApplication;
import com.pelterel.sipsdk.SipCallHandler;
import com.pelterel.sipsdk.SipContactInfo;
import com.pelterel.sipsdk.SipServiceManager;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.CommonUtil;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The Aon App class
 */
@ReportsCrashes(
        formKey = "",
        customReportContent = {
                ReportField.USER_COMMENT,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.APP_VERSION_CODE,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT,
                ReportField.APPLICATION_LOG
        },
        mode = ReportingInteractionMode.DIALOG,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        mailTo = "crash-reports@mail.example"
)

@SuppressWarnings({"SameParameterValue"})
public class AonApplication extends SipApplication implements AppLanguageInterface, SipCallHandler, LifecycleObserver {

    // isOTT treats Post, Pre and TrialPost as non-OTT and every other value, including a type that
    // was never set, as OTT.
    public enum ServiceType {
        Otti, Ottr, Ottc,  Post,  Pre, TrialOtt, TrialPost
    }

    // Three states let isIsSmcPostpaid tell an explicit setting from none; NA means
    // setIsSmcPostpaid has not been called yet, and the answer then falls back to the service
    // type.
    private enum SmcPostpaid {
        isPostPaid, isNotPostPaid, NA
    }

    // Assigned in onCreate, so static callers that run before the application is created see null.
    public static AonApplication instance;

    private String mAccNumber;
    private int mServiceFee;
    private String mBillDate;

    // Stays Unknown until getAppLanguage or setAppLanguage resolves it; while it is Unknown,
    // getStringByApp uses the device default without caching it.
    private AppLanguageInterface.AppLanguage mAppLanguage = AppLanguageInterface.AppLanguage.Unknown;
    // Held only in memory, so it starts again at 0 whenever the process restarts.
    private int mUnreadMsgCount = 0;
    // Cleared by destroyHandlers together with the singleton handlers.
    private Bundle mPushBundle;

    // When a typeface was never set, its getter supplies the platform default (the bold default
    // for the bold one) and caches it.
    private Typeface mTypeface;
    private Typeface mBoldTypeface;
    private Typeface mLightTypeface;
    private float mFontSizeRate = 1.0f;

    private AonAppChecker.AonServiceStatus mServiceStatus;
    private String imsi;

    // True only after initializeHandlers completes without throwing and before destroyHandlers
    // runs, unless setIsHandlersInitialized overrides it.
    private boolean mIsHandlersInitialized = false;

    // Cached version name filled by getVersion; it stays null if the package lookup fails, so the
    // lookup is retried on the next call.
    private String mVersion;
    private HessianStatus mHessianStatus = HessianStatus.NA;
    private NetworkStatus mNetworkStatus;
    private SecondaryNumber mSelectedSecondaryNumber;
    private ArrayList<Bundle> mUnreadBundleList;
    // Kept as an array; getTempAttachmentPairList copies it into a new list on each call.
    private Pair<String, ChatDetailsFragment.AttachmentType>[] mTempAttachmentPairList;
    private boolean mIsTopBannerLabelMode = true;

    private AonChat mCopiedChat;
    private ArrayList<String> mChatDetailsTempTargetList;

    private SmcPostpaid mSmcPostpaid = SmcPostpaid.NA;
    private long mEnableRingTime;
    private boolean mIsEnableFixLineSip = false;
    // Gates every push of the language to the SIP service in getAppLanguage and setAppLanguage.
    private boolean mShouldProvisionSIP = false;
    private boolean mGotoCallLog = false;

    private boolean mIsInTrial = false;
    // Epoch milliseconds, as passed to DateTime in isTrialEnd; 0 means the value is not set.
    private long mTrialEnd;
    private long mTrialAonHaltdate;
    private String mAccNumberForTrial;
    private ServiceType mServiceType;
    private ServiceType mTrialServiceType;
    private boolean mIsRightAfterTrialSub = false;
    private boolean mIsTrialEnd = false;
    private boolean mIsPushTokenChanged = false;
    private boolean mIsAppReady = false;
    // Starts as an empty string rather than null.
    private String mSipHandleAfterQX = "";
    private JSONObject mEcInfoJson = null;
    private boolean mIsSyncedLang = false;


    static {
        // Loads the named native library once, when the class is first initialized, before
        // onCreate or any SIP work runs.
        System.loadLibrary("linphone");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the application has a working base context before ACRA.init
        // reads it.
        super.attachBaseContext(base);
        // Crash reports as @ReportsCrashes configures them.
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Published first so later static access through instance works from here on.
        instance = this;

        LogManager.i("AonApplication", "onCreate");

        // Registers for process-wide start and stop events, which call onAppForegrounded and
        // onAppBackgrounded; these fire for the app as a whole, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Push registration starts with the process of a signed-in user, so a token or push that
        // comes before any screen reaches AonPushHandler.
        if (UserProfileHandler.getInstance(this).getUserProfile() != null) {
            startService(new Intent(this, FCMRetryService.class));
        }
    }

    // App in Background
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        LogManager.d("App", "[AppState] onAppBackgrounded");
        // Records the background state and its time in CommonActivity's static fields, then saves
        // the selected secondary number so it can be restored if the process is killed while in
        // the background.
        CommonActivity.sActivityStatus = CommonActivity.ActivityStatus.Background;
        CommonActivity.goTobackgroundMs = System.currentTimeMillis();

        saveInstanceState();
    }

// App in foreground
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        LogManager.d("App", "[AppState] onAppForegrounded");
        // MPayHandler is notified before the activity status changes.
        MPayHandler.appDidGoForeground();

        // A return from Background becomes GotoForeground, so activities can tell a resume from
        // the background apart from a normal start; any other previous state becomes Active.
        if(CommonActivity.sActivityStatus == CommonActivity.ActivityStatus.Background) {
            LogManager.d("App", "[AppState] ActivityStatus: GotoForeground");
            CommonActivity.sActivityStatus = CommonActivity.ActivityStatus.GotoForeground;
        } else {
            LogManager.d("App", "[AppState] ActivityStatus: Active");
            CommonActivity.sActivityStatus = CommonActivity.ActivityStatus.Active;
        }

        // Saved on each transition, so the stored number follows the latest selection.
        saveInstanceState();
    }

    public void setSipHandleAfterQX(String handle) {
        mSipHandleAfterQX = handle;
    }

    public String getSipHandleAfterQX() {
        return mSipHandleAfterQX;
    }

    public JSONObject getEcInfoJson() {
        return mEcInfoJson;
    }

    public void setEcInfoJson(JSONObject json) {
        mEcInfoJson = json;
    }

    // Lets the SIP service call the SipCallHandler methods this class implements, such as
    // createInCallNotification and getContactInfo.
    public void registerSipHandler() {
        SipServiceManager.getInstance(this).registerCallHandler(this);
    }

    public void unregisterSipHandler() {
        // Removes this handler and then stops the SIP service; registerSipHandler must run again
        // before calls reach this object.
        SipServiceManager sipMgr = SipServiceManager.getInstance(this);
        sipMgr.unregisterCallHandler(this);
        sipMgr.stopService();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        LogManager.i("AonApplication", "onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        // Memory callbacks only log; no cache held here is released.
        super.onTrimMemory(level);
        LogManager.i("AonApplication", "onTrimMemory level:" + level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogManager.i("AonApplication", "onLowMemory");
    }

    // A stored "lang" preference wins: exactly "en" gives English and any other stored value gives
    // Chinese. Without a preference, the device locale decides, and anything not recognized as
    // Chinese gives English. For example, a stored "zh" gives Chinese, and no preference on an
    // en_US device gives English. SimpChinese is never returned here.
    @Override
    public AppLanguage getDefaultLanguage() {
        AppLanguage language = AppLanguage.English;

        String lang = getDataFromDevice("lang");
        if (lang != null) {
            if (lang.equals("en"))      return AppLanguage.English;
            else                        return AppLanguage.Chinese;
        } else {

            Locale locale = Locale.getDefault();
            // Locale.equals compares language, country and variant, so zh_HK fails all four
            // constant checks and matches only through the string tests; the contains test also
            // catches forms with extra parts after zh_HK.
            if (locale.equals(Locale.CHINESE) || locale.equals(Locale.TAIWAN) ||
                    locale.equals(Locale.TRADITIONAL_CHINESE) ||
                    locale.equals(Locale.SIMPLIFIED_CHINESE) ||
                    (locale.toString().equalsIgnoreCase("zh_HK") || (locale.toString().contains("zh_HK")))) {

                language = AppLanguage.Chinese;
            }
        }

        return language;
    }

    @Override
    public AppLanguage getAppLanguage() {
        // The first call resolves the default and caches it, and later calls return the cached
        // value. Both branches refresh the SIP language when provisioning is on, so a provisioning
        // flag set later still takes effect on the next call.
        if (mAppLanguage == AppLanguage.Unknown) {
            mAppLanguage = getDefaultLanguage();

            if(mShouldProvisionSIP) {
                if (mAppLanguage == AppLanguage.Chinese) {
                    SipServiceManager.setLanguage(this, "zh");
                } else {
                    SipServiceManager.setLanguage(this, "en");
                }
            }
        } else {
            if(mShouldProvisionSIP) {
                if (mAppLanguage == AppLanguage.Chinese) {
                    SipServiceManager.setLanguage(this, "zh");
                } else {
                    SipServiceManager.setLanguage(this, "en");
                }
            }

            mIsSyncedLang = true;
        }

        return mAppLanguage;
    }

    @Override
    public void setAppLanguage(AppLanguage language) {
        mAppLanguage = language;
        // Saved as "en" or "zh". Any language other than English, SimpChinese included, is stored
        // as "zh", which getDefaultLanguage reads back as Chinese.
        storeDataToDevice("lang", (language ==  AppLanguage.English) ? "en":"zh");

        if(mShouldProvisionSIP) {
            if (language == AppLanguage.Chinese) {
                SipServiceManager.setLanguage(this, "zh");
            } else {
                SipServiceManager.setLanguage(this, "en");
            }
        }
    }

    @Override
    public String getStringByLang(int arrId, AppLanguage lang) {

        // The resource array is indexed by language: English 0, Chinese 1, SimpChinese 2, and
        // Unknown falls back to 0. The array must have an entry at the index used, or the lookup
        // throws ArrayIndexOutOfBoundsException.
        String[] strTexts = getResources().getStringArray(arrId);

        int index = 0;
        if (lang == AppLanguage.English) {
            index = 0;
        } else if (lang == AppLanguage.Chinese) {
            index = 1;
        } else if (lang == AppLanguage.SimpChinese) {
            index = 2;
        }

        return strTexts[index];
    }

    @Override
    public String getStringByApp(int arrId) {

        // Uses the same index scheme as getStringByLang with the cached language; while it is
        // Unknown, the default is used for this call only and the SIP language is left untouched.
        AppLanguage lang = mAppLanguage;
        if (lang == AppLanguage.Unknown) lang = getDefaultLanguage();

        String[] strTexts = getResources().getStringArray(arrId);

        int index = 0;
        if (lang == AppLanguage.English) {
            index = 0;
        } else if (lang == AppLanguage.Chinese) {
            index = 1;
        } else if (lang == AppLanguage.SimpChinese) {
            index = 2;
        }

        return strTexts[index];
    }

    // Creates each singleton handler, then opens the database. Any exception propagates before the
    // flag is set, so the flag reports true only when every step succeeded. destroyHandlers undoes
    // these steps.
    public void initializeHandlers() throws Exception {
        // Each singleton receives the application context rather than an activity.
        Context hKey = getApplicationContext();

        AonChatHandler.getInstance(hKey);
        AonChatReceiver.getInstance(hKey);
        AonChatRoomHandler.getInstance(hKey);
        SecondaryNumberHandler.getInstance(hKey);
        UserProfileHandler.getInstance(hKey);
        HessianHandler.getInstance(hKey);
        AonUserProfileDbHandler.getInstance(hKey);

        DatabaseHandler.openDatabase();

        LogManager.v("AonApp", "all singleton handlers initiated.");
        mIsHandlersInitialized = true;
    }

    // Destroys each singleton, closes the database and drops the pending push bundle;
    // initializeHandlers must run again before the handlers are used.
    public void destroyHandlers(){
        AonChatHandler.destroyInstance();
        AonChatReceiver.destroyInstance();
        AonChatRoomHandler.destroyInstance();
        SecondaryNumberHandler.destroyInstance();
        UserProfileHandler.destroyInstance();
        AonUserProfileDbHandler.destroyInstance();
        HessianHandler.destroyInstance();

        DatabaseHandler.closeDatabase();

        LogManager.v("AonApp", "all singleton handlers destroyed.");

        mIsHandlersInitialized = false;
        mPushBundle = null;
    }

    public void setGotoCallLog(boolean isGoto){
        mGotoCallLog = isGoto;
    }

    public boolean getGotoCallLog(){
        return mGotoCallLog;
    }

    public void saveInstanceState(){
        // Stores only the msisdn of the selected secondary number, or null when none is selected,
        // in the private INS_AON file. commit writes synchronously, so the calling thread waits
        // until the write finishes.
        SharedPreferences data = this.getSharedPreferences("INS_AON", 0);
        SharedPreferences.Editor editor = data.edit();

        SecondaryNumber currentSN = getSelectedSecondaryNumber();
        String msisdn = (currentSN == null)?null:currentSN.getMsisdn();
        editor.putString("getSelectedSecondaryNumber", msisdn);

        editor.commit();
    }

    // Reverses saveInstanceState: a stored msisdn is looked up through SecondaryNumberHandler,
    // fetched here with a null context, and a missing key clears the selection.
    public void loadInstanceState(){
        SharedPreferences data = this.getSharedPreferences("INS_AON", 0);
        String msisdn = data.getString("getSelectedSecondaryNumber", null);
        if (msisdn == null) {
            this.setSelectedSecondaryNumber(null);
        } else {
            SecondaryNumberHandler handler = SecondaryNumberHandler.getInstance(null);
            SecondaryNumber sn = handler.getSecondaryNumber(msisdn);
            this.setSelectedSecondaryNumber(sn);
        }
    }

    public SecondaryNumber getSelectedSecondaryNumber() {
        return mSelectedSecondaryNumber;
    }

    public void setSelectedSecondaryNumber(SecondaryNumber selectedSecondaryNumber) {
        this.mSelectedSecondaryNumber = selectedSecondaryNumber;
    }

    // Key-value helpers over the private AON preferences file, each written with a synchronous
    // commit.
    public void storeDataToDevice(String key, String value){
        SharedPreferences settings = this.getSharedPreferences("AON", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getDataFromDevice(String key){
        SharedPreferences setting = this.getSharedPreferences("AON", 0);
        return setting.getString(key, null);
    }

    public void setLongToDevice(String key, long value){
        SharedPreferences settings = this.getSharedPreferences("AON", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    // Missing keys read as 0 here and in getIntFromDevice, so a stored 0 and an absent key look
    // the same; getDataFromDevice returns null instead.
    public long getLongFromDevice(String key){
        SharedPreferences setting = this.getSharedPreferences("AON", 0);
        return setting.getLong(key, 0);
    }

    public void setIntToDevice(String key, int value){
        SharedPreferences settings = this.getSharedPreferences("AON", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntFromDevice(String key){
        SharedPreferences setting = this.getSharedPreferences("AON", 0);
        return setting.getInt(key, 0);
    }


    public HessianStatus getHessianStatus() {
        return mHessianStatus;
    }

    public void setHessianStatus(HessianStatus hessianStatus) {
        this.mHessianStatus = hessianStatus;
    }

    // Returns the version name, or an empty string if the package lookup fails; unlike getVersion,
    // it is not cached.
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo = this.getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // Returns 0 when the package lookup fails.
    public int getAppVersionCode() {
        try {
            PackageInfo pInfo = this.getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }


    public Bundle getPushBundle() {
        return mPushBundle;
    }

    public void setPushBundle(Bundle bundle) {
        this.mPushBundle = bundle;
    }


    public int getUnreadMsgCount() {
        return mUnreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.mUnreadMsgCount = unreadMsgCount;
    }

    // Adds one with no upper bound; only setUnreadMsgCount lowers the count.
    public void increaseUnreadMsgCount() {
        this.mUnreadMsgCount += 1;
    }

    public float getFontSizeRate() {
        return mFontSizeRate;
    }

    public void setFontSizeRate(float rate) {
        this.mFontSizeRate = rate;
    }

    public Typeface getTypeface() {
        // Falls back to Typeface.DEFAULT and caches it, so after setTypeface(null) the next read
        // restores the default.
        if (mTypeface == null) {
            mTypeface = Typeface.DEFAULT;
        }

        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
    }

    public Typeface getLightTypeface() {

        if (mLightTypeface == null) {
            LogManager.i("getLightTypeface", "create light type face");
            mLightTypeface = Typeface.DEFAULT;
        }

        return mLightTypeface;
    }

    public void setLightTypeface(Typeface typeface) {
        this.mLightTypeface = typeface;
    }


    public Typeface getBoldTypeface() {

        if (mBoldTypeface == null) {
            LogManager.i("getBoldTypeface", "create bold type face");
            mBoldTypeface = Typeface.DEFAULT_BOLD;
        }

        return mBoldTypeface;
    }

    public void setBoldTypeface(Typeface typeface) {
        this.mBoldTypeface = typeface;
    }


    public String getIMSI() {
        // Reads the IMSI through CommonUtil once and caches it; a null result is read again on
        // every call.
        if (imsi == null) {
            setIMSI(CommonUtil.getIMSI(this));
        }
        return imsi;
    }


    public void setIMSI(String imsi) {
        this.imsi = imsi;
    }


    public AonAppChecker.AonServiceStatus getServiceStatus() {
        return mServiceStatus;
    }

    public void setServiceStatus(AonAppChecker.AonServiceStatus serviceStatus) {
        mServiceStatus = serviceStatus;
    }


    public boolean isHandlersInitialized() {
        return mIsHandlersInitialized;
    }

    public void setIsHandlersInitialized(boolean isHandlersInitialized) {
        this.mIsHandlersInitialized = isHandlersInitialized;
    }

    public String getVersion() {
        if (mVersion == null) {
            PackageInfo pInfo;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                mVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return mVersion;
    }

    public NetworkStatus getNetworkStatus() {
        return mNetworkStatus;
    }

    public void setNetworkStatus(NetworkStatus status) {
        mNetworkStatus = status;
    }

    public ArrayList<Bundle> getUnreadBundleList() {
        // Created on first access, so this never returns null; if setUnreadBundleList stored null,
        // the next call replaces it with a new empty list.
        if (mUnreadBundleList == null) mUnreadBundleList = new ArrayList<>();

        return mUnreadBundleList;
    }

    public void setUnreadBundleList(ArrayList<Bundle> bundleList) {
        mUnreadBundleList = bundleList;
    }

    public void cleanUnreadBundleList() {
        // Empties the list in place, so every reference obtained earlier from getUnreadBundleList
        // also sees it empty.
        if (mUnreadBundleList != null) mUnreadBundleList.clear();
    }

    public ArrayList<Pair<String, ChatDetailsFragment.AttachmentType>> getTempAttachmentPairList() {
        // Returns a new list on each call, so callers can change it without affecting the stored
        // pairs.
        ArrayList<Pair<String, ChatDetailsFragment.AttachmentType>> tempAttachList = new ArrayList<>(Arrays.asList(mTempAttachmentPairList));
        return tempAttachList;
    }

    public void setTempAttachmentPairList(ArrayList<Pair<String, ChatDetailsFragment.AttachmentType>> pairList) {
        // Copied into an array, so later changes to the passed list are not seen here.
        mTempAttachmentPairList = pairList.toArray(new Pair[pairList.size()]);
    }


    public boolean isTopBannerLabelMode() {
        return mIsTopBannerLabelMode;
    }

    public void setIsTopBannerLabelMode(boolean isTopBannerLabelMode) {
        this.mIsTopBannerLabelMode = isTopBannerLabelMode;
    }

    // Returns true as soon as any char is in the CJK Unified Ideographs block; null or empty input
    // gives false. Chars from other CJK blocks, such as fullwidth punctuation, do not count, so
    // "中abc" is true and "，" alone is false.
    public boolean isChineseString(String str) {
        if (str == null) return false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.UnicodeBlock.of(str.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    // Accepts anything Double.parseDouble parses, such as "1e3", "NaN", "Infinity" and numbers
    // with surrounding spaces. A null argument throws NullPointerException, which this method does
    // not catch.
    public boolean isNumberString(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }


    public AonChat getCopiedChat() {
        return mCopiedChat;
    }

    public void setCopiedChat(AonChat copyedChat) {
        this.mCopiedChat = copyedChat;
    }

    public boolean isOTT() {
        // Debug switches are checked first, and forcing OTT beats forcing non-OTT when both are
        // set.
        if (Debug.DEBUG_OTT_USER) return true;
        if (Debug.DEBUG_FORCE_NOT_OTT_USER) return false;

        if (mServiceType == ServiceType.Post || mServiceType == ServiceType.Pre || mServiceType == ServiceType.TrialPost) {
            return false;
        } else {
            return true;
        }
    }


    public ArrayList<String> getChatDetailsTempTargetList() {
        // Created on first access, like the unread bundle list, so callers never receive null.
        if (mChatDetailsTempTargetList == null)
            mChatDetailsTempTargetList = new ArrayList<>();

        return mChatDetailsTempTargetList;
    }

    public void setChatDetailsTempTargetList(ArrayList<String> chatDetailsTempTargetList) {
        mChatDetailsTempTargetList = chatDetailsTempTargetList;
    }


    // Splits on newlines and rebuilds the text one line at a time. On a line with a bullet char,
    // everything up to and including the first bullet is dropped, and a BulletSpan with a 15 pixel
    // gap covers the rest; other lines are kept whole. Each line gets a trailing newline that the
    // span does not cover, so "a\n• b" becomes "a\n" plus a bulleted " b\n". Trailing empty lines
    // are lost, because split drops them.
    public CharSequence setBulletPoint(String orgText){

        CharSequence bulletText = "";
        String[] allTextItems = orgText.split("\n");
        LogManager.i("setBulletPoint", "allTextItems:" + Arrays.toString(allTextItems));
        for (String text: allTextItems) {
            LogManager.i("setBulletPoint", "text:" + text);
            int num = text.indexOf("\u2022");
            SpannableString result = null;
            if (num != -1) {
                text = text.substring(num+1);
                result = new SpannableString(text + "\n");
                result.setSpan(new BulletSpan(15), 0, text.length(), 0);
            } else {
                result = new SpannableString(text + "\n");
            }
            // TextUtils.concat keeps the spans of each piece, which joining plain strings would
            // lose.
            bulletText = TextUtils.concat(bulletText, result);
        }

        return bulletText;
    }


    // Handles bullets the same way as setBulletPoint and also attaches the given link span to the
    // last occurrence of the localized "here" label in each line. The one span object passed in is
    // set on every line that contains the label.
    public CharSequence setBulletPointWithLink(String orgText, LinkSpan secureDetailLinkSpan){

        CharSequence bulletText = "";
        String[] allTextItems = orgText.split("\n");
        for (String text: allTextItems) {
            LogManager.i("setBulletPoint", "text:" + text);
            int num = text.indexOf("\u2022");
            SpannableString result = null;
            if (num != -1) {
                text = text.substring(num+1);
                result = new SpannableString(text + "\n");
                result.setSpan(new BulletSpan(15), 0, text.length(), 0);
            } else {
                result = new SpannableString(text + "\n");
            }

            String paymentHereString = getStringByApp(R.array.label_here);
            // Searched in the text after the bullet is stripped, so the index matches offsets in
            // result.
            int paymentHereIndex = text.lastIndexOf(paymentHereString);
            LogManager.i("setBulletPoint", "paymentHereIndex:" + paymentHereIndex);
            if (paymentHereIndex >= 0) {
                result.setSpan(secureDetailLinkSpan, paymentHereIndex, (paymentHereIndex + paymentHereString.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }


            bulletText = TextUtils.concat(bulletText, result);
        }

        return bulletText;
    }




    public String getAccNumber() {
        // While in trial, including when the debug trial switch is on, this returns the trial
        // account number instead of the stored one.
        if (isInTrial()) {
            return getAccNumberForTrial();
        } else {
            LogManager.i("getAccNumber", mAccNumber);
            return mAccNumber;
        }
    }

    public void setAccNumber(String accNumber) {
        mAccNumber = accNumber;
    }



    public ServiceType getServiceType() {
        return mServiceType;
    }

    public void setServiceType(ServiceType type) {
        mServiceType = type;
    }


    public int getServiceFee() {
        return mServiceFee;
    }

    public void setServiceFee(int fee) {
        mServiceFee = fee;
    }

    public boolean isIsSmcPostpaid() {
        // A debug hardcode wins. Next comes an explicit setIsSmcPostpaid value. With none set, the
        // answer is the opposite of isOTT, so a Post user without an explicit flag counts as
        // postpaid and an Otti user does not.
        if (Debug.DEBUG_HARDCODE_IS_SMC_POSTPAID) {
            return (Debug.DEBUG_IS_SMC_POSTPAID) ? true : false;
        }

        if (mSmcPostpaid == SmcPostpaid.isPostPaid) {
            return true;
        }
        else if (mSmcPostpaid == SmcPostpaid.NA) {
            return !isOTT();
        } else {
            return false;
        }
    }

    public void setIsSmcPostpaid(boolean isPostpaid) {
        // Once this is called, the fallback to isOTT no longer applies; nothing here sets the flag
        // back to NA.
        if (isPostpaid) {
            mSmcPostpaid = SmcPostpaid.isPostPaid;
        } else {
            mSmcPostpaid = SmcPostpaid.isNotPostPaid;
        }
    }

    public String getBillDate() {
        return mBillDate;
    }

    public void setBillDate(String billDate) {
        mBillDate = billDate;
    }

    public long getEnableRingTime() {
        return mEnableRingTime;
    }

    public void setEnableRingTime(long enableRingTime) {
        mEnableRingTime = enableRingTime;
    }

    // Finds the caller in contacts. Only when that contact has a photo path does it build a new
    // notification with the photo as the large icon; otherwise, or if decoding or building throws,
    // the notification passed in is returned unchanged.
    @Override
    public Notification createInCallNotification(Context context, String phoneFrom, String title, String msg, int iconId, Bitmap largeIcon, Notification currentNotfication) {
        LogManager.i("createInCallNotfication", "phoneFrom:" + phoneFrom + ", title:" + title + ", msg:" + msg);

        Bitmap callerPhoto = null;

        ContactsCoordinator coordinator = new ContactsCoordinator(context, this);

        // The prefix is the four chars after an optional "sip:" and an optional "+":
        // "sip:+85291234567" gives "8529", and "91234567" gives "9123". oaNumber drops only the
        // "sip:" scheme.
        String oaNumber = phoneFrom;
        String oaPfx = "";
        if (phoneFrom.startsWith("sip:")) {
            if (phoneFrom.substring(4).startsWith("+")) {
                oaPfx = phoneFrom.substring(5, 9);
            } else {
                oaPfx = phoneFrom.substring(4, 8);
            }
            oaNumber = phoneFrom.substring(4);
        } else {
            if (phoneFrom.startsWith("+")) {
                oaPfx = phoneFrom.substring(1, 5);
            } else {
                oaPfx = phoneFrom.substring(0, 4);
            }
        }

        Contact contact = coordinator.getContact(oaNumber, oaPfx, true);

        // An empty id is passed when no contact matched.
        String mCalledOAContactPic = coordinator.getContactImagePathById((contact == null) ? "" : contact.getContact_id());
        if(!TextUtils.isEmpty(mCalledOAContactPic)){

            ContentResolver mCR = context.getContentResolver();
            try {
                LogManager.i("createInCallNotification", "");
                // resizeBitmap downsamples the photo toward a 640 by 480 target before it is used
                // as the large icon.
                callerPhoto = resizeBitmap(mCR, Uri.parse(mCalledOAContactPic), 640,480);
                NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context);
                noBuilder.setContentTitle(title)
                        .setContentText(msg)
                        .setLargeIcon(callerPhoto)
                        .setSmallIcon(iconId)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis());
                NotificationManager nonMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 26 a notification needs a channel. The channel is created once, with
                // vibration, and reused by id on later calls; its settings cannot be changed after
                // creation, so a changed pattern here does not reach devices that already have the
                // channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationChannel notificationChannel;
                    String FcmNotifId = "AONFcmNotifId";
                    String FcmNotifName = "AON";
                    int FcmNotifImportance = NotificationManager.IMPORTANCE_DEFAULT;
                    if(nonMgr.getNotificationChannel(FcmNotifId) == null) {
                        notificationChannel = new NotificationChannel(FcmNotifId, FcmNotifName, FcmNotifImportance);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        nonMgr.createNotificationChannel(notificationChannel);
                    }
                    noBuilder.setChannelId(FcmNotifId);
                }
                return noBuilder.build();

            } catch (Exception e) {
                Log.e("Exception", e.getMessage(),e);
            }
        }
        return currentNotfication;
    }

    // Reads the image twice from two separate streams: first only its size, then the pixels at a
    // reduced sample size. For a 3000 by 2000 image and a 640 by 480 target, the ratios are 4 and
    // 4, so the scale is 4 and the bitmap decodes at about 750 by 500. An image smaller than the
    // target gives ratios of 0, which are raised to 1, so no downscaling happens. The decoder
    // rounds inSampleSize down to a power of two.
    public static Bitmap resizeBitmap(ContentResolver mCr, Uri uri, int w, int h) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inJustDecodeBounds = true;
        InputStream boundsIn = mCr.openInputStream(uri);
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeStream(boundsIn, null, opts);
        if (boundsIn != null) boundsIn.close();
        // Sample size is the larger of the height and width ratios, at least 1.
        int scale = 1;
        int hraw = opts.outHeight;
        int wraw = opts.outWidth;
        int ht = (int) ((float) hraw / (float) h);
        int wd = (int) ((float) wraw / (float) w);
        if (ht <= 0) ht = 1;
        if (wd <= 0) wd = 1;
        if (wd > ht) {
            scale = wd;
        } else {
            scale = ht;
        }
        opts.inSampleSize = scale;
        opts.inPurgeable = true;
        opts.inJustDecodeBounds = false;
        // A fresh stream is opened because the bounds pass already read the first one.
        InputStream decodeIn = mCr.openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(decodeIn, null, opts);
        if (decodeIn != null) decodeIn.close();

        return b;
    }


    @Override
    public void sendEcCalibrationResult(int delay) { }


    // Builds the caller display for a SIP call. The first of the user's secondary numbers whose
    // prefix equals the caller's prefix is chosen, and it supplies the colour code and the add-on
    // label and number. Contacts supply the name, the phone type and the photo. The user profile
    // must be loaded, because its primary msisdn selects the secondary numbers.
    @Override
    public SipContactInfo getContactInfo(String phoneFrom, String phoneTo, final long startCallTime, final ImageView view) {
        LogManager.i("AonApplication", "getContactInfo, phoneFrom:" + phoneFrom + ", phoneTo:" + phoneTo + ", time:" + startCallTime);

        UserProfile up = UserProfileHandler.getInstance(this).getUserProfile();
        ArrayList<SecondaryNumber> callingSNs = SecondaryNumberHandler.getInstance(this).getSecondaryNumber(up.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);

        String callToNumber = phoneTo.substring(7);

        // A "sip:" address is cut down to the part before "@", so "sip:+85291234567@host" becomes
        // "+85291234567".
        String oaNumber = phoneFrom;
        if (phoneFrom.startsWith("sip:")) {
            oaNumber = phoneFrom.substring(4, phoneFrom.length());
            if(oaNumber.contains("@")) {
                oaNumber = oaNumber.substring(0, oaNumber.indexOf("@"));
            }
            LogManager.i("AonApplication", "getContactInfo, phoneFrom contain 'sip:', after foramt:"+  oaNumber);
        }

        // The prefix is again the four chars after an optional "+", which is "8529" for the
        // example above.
        String pfx = "";
        if (oaNumber.startsWith("sip:")) {
            if (oaNumber.substring(4).startsWith("+")) {
                pfx = oaNumber.substring(5, 9);
            } else {
                pfx = oaNumber.substring(4, 8);
            }
        } else {
            if (oaNumber.startsWith("+")) {
                pfx = oaNumber.substring(1, 5);
            } else {
                pfx = oaNumber.substring(0, 4);
            }
        }

        SecondaryNumber callToSN = null;
        for (SecondaryNumber sn : callingSNs) {
            LogManager.i("AonApplication", "getContactInfo, sn.getPrefix() vs phoneFromPrefix:" + sn.getPrefix() + " vs " + pfx );
            if (sn.getPrefix().equals(pfx)) {
                callToSN = sn;
                break;
            }
        }

        String type = "";
        int colorCode = 0;  //0:orange, 1:purple, 2:blue, 3:green
        String displayName = "";
        String addOnLabel = "";
        String addOnNumber = "";


        // With no matching secondary number, the name is the localized no-caller-ID label, and the
        // add-on line shows the first secondary number with prefix "1902", if there is one. Type
        // stays empty and the colour code stays 0.
        if (callToSN == null) {
            LogManager.i("AonApplication", "getContactInfo,callToSN = null.");
            displayName = getStringByApp(R.array.label_no_cli_name);
            for (SecondaryNumber sn : callingSNs) {
                if (sn.getPrefix().equals("1902")) {
                    addOnLabel = sn.getLabel();
                    addOnNumber = PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn());
                    break;
                }
            }
            return new SipContactInfo(type, colorCode, displayName, addOnLabel, addOnNumber, "");

        } else {

            // Themes map to the colour codes noted above; any other theme keeps 0.
            if (callToSN.getTheme() == AonTheme.Orange) {
                colorCode = 0;
            } else if (callToSN.getTheme() == AonTheme.Blue) {
                colorCode = 2;
            } else if (callToSN.getTheme() == AonTheme.Purple) {
                colorCode = 1;
            } else if (callToSN.getTheme() == AonTheme.Green) {
                colorCode = 3;
            }

            ContactsCoordinator coordinator = new ContactsCoordinator(this, this);
            ArrayList<Contact> cList = coordinator.getContactDetailsByNumber(oaNumber, pfx);
            // Only the first contact returned is used.
            Contact contact = (cList == null || cList.size() == 0) ? null : cList.get(0);

            Bitmap contactBitmap = null;
            if (contact != null) {
                RawContact rcWanted = null;
                // The raw contact whose number contains the caller number without its leading "+"
                // supplies the phone type, so "+85291234567" matches a stored "85291234567" or
                // "+85291234567".
                for (RawContact rc : contact.getRawContactList()) {
                    LogManager.i("AonApplication", "getContactInfo, rc number:" + rc.getNumber() + ", phoneFrom:" + oaNumber);
                    String number;
                    if (oaNumber.startsWith("+")) {
                        number = oaNumber.substring(1);
                    } else {
                        number = oaNumber;
                    }
                    if (rc.getNumber().contains(number)) {
                        rcWanted = rc;
                        break;
                    }
                }
                if (rcWanted != null) {
                    PhoneType phoneType = PhoneType.getPhoneType(rcWanted.getPhoneType());
                    // getAppLanguage also refreshes the SIP language when provisioning is on, as a
                    // side effect of choosing the label.
                    if (getAppLanguage() == AppLanguage.Chinese) {
                        type = phoneType.getChinese();
                    } else {
                        type = phoneType.getEnglish();
                    }
                }


                displayName = contact.getFirstName() + ' ' + contact.getLastName();
                contactBitmap = coordinator.getContactImageById(contact.getContact_id(), true);

            } else {
                type = getStringByApp(R.array.msg_call_log_type);

                // oaNumber was already stripped of the scheme and host above, so this step changes
                // a copy only when the scheme appeared twice.
                String originalNumber = new String(oaNumber);
                if (originalNumber.startsWith("sip:")) {
                    originalNumber = originalNumber.substring(4);
                    if (originalNumber.indexOf("@") != -1) {
                        originalNumber = originalNumber.substring(0, originalNumber.indexOf("@"));
                    }
                }
                // A number longer than four chars shows as a formatted number, unless it is "+"
                // plus exactly four chars. "+8529" and "1234" show the no-caller-ID label with no
                // type, while "12345" is formatted.
                if (originalNumber.length() > 4) {
                    if (!originalNumber.startsWith("+") || originalNumber.length() != 5) {
                        displayName = PhoneNumUtil.displayPhoneNumIgnorePrefix(callToSN, originalNumber);
                    } else {
                        displayName = getStringByApp(R.array.label_no_cli_name);
                        type = "";
                    }
                } else {
                    displayName = getStringByApp(R.array.label_no_cli_name);
                    type = "";
                }
            }

            addOnLabel = callToSN.getLabel();
            addOnNumber = PhoneNumUtil.displayAonNumIgnorePrefix(callToSN, callToSN.getMsisdn());
            LogManager.i("AonApplication", "getContactInfo, type:" + type + ", colorCode:" + colorCode + ", displayName:" + displayName + ", addOnLabel:" + addOnLabel + ", addOnNumber:" + addOnNumber );

            // The default drawable is used when the contact has no image, but the view is updated
            // only when a contact was found.
            if (contactBitmap == null) {
                contactBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_contact_photo_edit);
            }
            if (view != null && contact != null) {
                view.setImageBitmap(contactBitmap);
            }

            return new SipContactInfo(type, colorCode, displayName, addOnLabel, addOnNumber, "");
        }

    }

    //Just for debug
    public void printMethodStack() {
        // Logs each frame of the current thread's stack, innermost first, including frames from
        // capturing the stack itself.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        LogManager.d("methodStack", "--- printMethodStack ---");
        for (int i = 0; i < stack.length; i++) {
            final StackTraceElement methodElement = stack[i];
            final String methodName = methodElement.getMethodName();
            LogManager.d("methodStack", methodElement.getClassName() + "." + methodName +", line" + methodElement.getLineNumber());
        }


    }

    public boolean isEnableFixLineSip() {
        return mIsEnableFixLineSip;
    }

    public void setEnableFixLineSip(boolean enableFixLineSip) {
        mIsEnableFixLineSip = enableFixLineSip;
    }

    public boolean isSIPEnabled(SecondaryNumber sn) {
        // A debug switch forces true. OTT users always get SIP; other users get it only for a
        // fixed-line number while fixed-line SIP is enabled, so a null number gives false for a
        // non-OTT user.
        if (Debug.DEBUG_FORCE_SIP_ENABLE) return true;
        boolean isFixLineNumber = (sn != null) ? sn.isFixLineNumber() : false;
        if (!isOTT()) {
            return isFixLineNumber && isEnableFixLineSip();
        } else {
            return true;
        }
    }


    public boolean isMMSEnabled(SecondaryNumber sn){
        // A debug switch disables MMS outright. Otherwise MMS is off for EC and fixed-line numbers
        // and on for everything else, including a null number.
        if (Debug.DEBUG_IS_MMS_DISABLE) return false;
        if(sn != null && sn.isEcNumber()){
            return false;
        }
        boolean isFixLineNumber = (sn != null) ? sn.isFixLineNumber() : false;
        if(isFixLineNumber){
            return false;
        }
        return true;
    }

    public boolean isShouldProvisionSIP() {
        return mShouldProvisionSIP;
    }

    public void setShouldProvisionSIP(boolean shouldProvisionSIP) {
        mShouldProvisionSIP = shouldProvisionSIP;
    }


    public boolean isInTrial() {
        LogManager.i("isInTrial", "mIsInTrial:" + mIsInTrial);

        // The debug trial switch overrides the stored flag; each call logs the stored value.
        if (Debug.DEBUG_IS_TRIAL) {
            return true;
        } else {
            return mIsInTrial;
        }
    }

    public void setIsInTrial(boolean isInTrial) {
        this.mIsInTrial = isInTrial;
    }

    public long getTrialEnd() {
        return mTrialEnd;
    }

    public void setTrialEnd(long trialEnd) {
        this.mTrialEnd = trialEnd;
    }

    public long getTrialAonHaltdate() {
        return mTrialAonHaltdate;
    }

    public void setTrialAonHaltdate(long trialAonHaltdate) {
        this.mTrialAonHaltdate = trialAonHaltdate;
    }

    public boolean isTrialEnd() {
        // An explicit end flag wins. Otherwise a non-zero halt date is the deadline ahead of the
        // trial end, and with both at 0 the trial is not over. The trial has ended once now is
        // after the deadline, or when a debug switch forces it. For example, a halt date of
        // yesterday returns true even if the trial end is next week.
        if (mIsTrialEnd) {
            return true;
        } else {
            DateTime endDateTime = null;
            if (getTrialAonHaltdate() != 0) {
                LogManager.i("isTrialEnd", "haltdate");
                endDateTime = new DateTime(getTrialAonHaltdate());
            } else if (getTrialEnd() != 0) {
                LogManager.i("isTrialEnd", "trial end");
                endDateTime = new DateTime(getTrialEnd());
            } else if (getTrialEnd() == 0) {
                return false;
            }

            DateTime nowDateTime = new DateTime();
            LogManager.i("isTrialEnd", "nowDateTime:" + nowDateTime + ", endDateTime:" + endDateTime);
            if (Debug.DEBUG_IS_TRIAL_END || nowDateTime.isAfter(endDateTime)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void setIsTrialEnd(boolean isTrialEnd) {
        this.mIsTrialEnd = isTrialEnd;
    }

    public boolean isRightAfterTrialSub() {
        return mIsRightAfterTrialSub;
    }

    public void setIsRightAfterTrialSub(boolean isRightAfterTrialSub) {
        this.mIsRightAfterTrialSub = isRightAfterTrialSub;
    }

    public boolean isPushTokenChanged() {
        // Always reported as changed, regardless of the stored flag
        return true;
    }

    public void setIsPushTokenChanged(boolean isPushTokenChanged) {
        this.mIsPushTokenChanged = isPushTokenChanged;
    }

    // Private; reached only through getAccNumber while in trial.
    private String getAccNumberForTrial(){
        LogManager.i("getAccNumberForTrial", mAccNumberForTrial);

        return mAccNumberForTrial;
    }

    public void setAccNumberForTrial(String accNumberForTrial){
        mAccNumberForTrial = accNumberForTrial;
    }


    public ServiceType getTrialServiceType() {
        return mTrialServiceType;
    }

    public void setTrialServiceType(ServiceType trialServiceType) {
        this.mTrialServiceType = trialServiceType;
    }

    public boolean isAppReady() {
        return mIsAppReady;
    }

    public void setIsAppReady(boolean mIsAppReady) {
        this.mIsAppReady = mIsAppReady;
    }


    // The application starts at NA, and only setHessianStatus changes the value here.
    public enum HessianStatus {
        NA, LoggedIn, Idled
    }
}
