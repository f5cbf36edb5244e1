/*
 * Runs one payment or plan-upgrade flow and picks its first screen from the "type" extra: a
 * network warning, plan choices, plan details, a web upgrade activity, or a direct PCI card
 * registration. Once the terms are accepted, the flow either charges the wallet directly or
 * registers with the PCI gateway. The gateway path opens the card web page or hands off to
 * MPayHandler, then verifies the ecr in pciRedirectBack and tops up the wallet. onTopupWallet then
 * upgrades, provisions or shows the balance, and onPaymentSuccess starts the activation status
 * check. mType, mPlanType, mEcr, mAccountNum and the plan and app ids are fields shared by these
 * steps, and each step's asynchronous reply starts the next.
 */
package com.pelterel.aon.ui.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonServiceApiCallBack;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.MPayHandler;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.setup.fragment.CheckBalanceFragment;
import com.pelterel.aon.ui.setup.fragment.MessageFragment;
import com.pelterel.aon.ui.setup.fragment.NetworkInvalidFragment;
import com.pelterel.aon.ui.setup.fragment.PaymentFragment;
import com.pelterel.aon.ui.setup.fragment.PaymentStartFragment;
import com.pelterel.aon.ui.setup.fragment.PaymentSuccessFragment;
import com.pelterel.aon.ui.setup.fragment.PlanChoicesFragment;
import com.pelterel.aon.ui.setup.fragment.PlanDetailsFragment;
import com.pelterel.aon.ui.setup.fragment.StepIndicatorFragment;
import com.pelterel.aon.ui.setup.fragment.TNCForceReadFragment;
import com.pelterel.aon.ui.setup.fragment.TNCFragment;
import com.pelterel.aon.ui.setup.listener.CheckBalanceListener;
import com.pelterel.aon.ui.setup.listener.MessageListener;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;
import com.pelterel.aon.ui.setup.listener.PaymentCallBack;
import com.pelterel.aon.ui.setup.listener.PaymentSuccessListener;
import com.pelterel.aon.ui.setup.listener.PlanChoicesListener;
import com.pelterel.aon.ui.setup.listener.PlanDetailsListener;
import com.pelterel.aon.ui.setup.listener.ProvisionAonApiCallBack;
import com.pelterel.aon.ui.setup.listener.TNCListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;
import com.priretec.vakalibrary.smc.SmcManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener of every fragment it hosts and the API callback interfaces. Most
 * ApiCoordinator calls pass this activity as the callback, so their replies arrive in the on...
 * methods below.
 */
public class PaymentActivity extends CommonActivity implements PaymentApiCallBack,TNCListener,PaymentCallBack,AonServiceApiCallBack,ProvisionAonApiCallBack,PaymentSuccessListener,CheckBalanceListener,
        PlanChoicesListener,PlanDetailsListener,MessageListener{

    private ApiCoordinator mApiCoordinator;
    private PaymentCoordinator mPaymentCoordinator;
    private WebView mWebview;
    /**
     * Account number sent as uid in the gateway calls. It is taken from mApplication at creation,
     * fetched by getAccountNum when null or empty, and overwritten by the account-number replies.
     */
    private String mAccountNum;
    /**
     * Come from the planId and appId extras. When both are missing they default to 12987, and
     * loadPCIPayment rewrites them once a plan type has been chosen.
     */
    private String mPlanId;
    private String mAppId;
    private String mPrimaryNumber;
    private UserProfile mProfile;
    /**
     * Gateway reference from the PCI registration reply or pciRedirectBack. topupWallet sends it,
     * and the success and balance screens show it. It stays empty on the direct wallet path.
     */
    private String mEcr = "";

    /**
     * getStringExtra replaces these empty defaults, with null when the extra is absent. Only the
     * InvalidNetwork types read them, for the web upgrade and the status check.
     */
    private String mInvalidNetworkPN = "";
    private String mInvalidNetworkSN = "";

    /**
     * When false, leaving a TNC document with back turns the banner's Back button on again.
     */
    private boolean mIsNeedSelectPlan = false;
    /**
     * Set by the wallet balance check. It is true when the balance covers the fee, and then
     * onProxyProvision shows the plan-type success screen with no bank reference.
     */
    private boolean mIsDirectlyDeduct = false;
    /**
     * Read from the isAonDeletedByServer extra. In trial upgrades it chooses fresh provisioning
     * over changing the existing contract plan.
     */
    private boolean mIsAonDeletedAlreadyInServer = false;


    /**
     * Request codes for UpgradePlanWebViewActivity. onActivityResult branches on them, and
     * onNetworkInvalidOK reuses the first two so an upgrade finished after the network screen is
     * handled like the direct flow.
     */
    public static final int REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID = 101;
    public static final int REQUEST_UPGRADE_DAY_TO_YEAR_POSTPAID = 102;
    public static final int REQUEST_INVALID_NETWORK_UPGRADE_TRIAL = 130;
    private static final String sWebviewUASuffix = "/"+"AonAndroidClient";
    /**
     * "visa" opens the card web page, and "alipay_hk", "alipay_cn" and "wechat_pay" go through
     * MPayHandler. Any other value makes loadPCIPayment show the general error once registration
     * succeeds.
     */
    private String mPaymentMethod = "visa";
    private Handler handler = null;

    /**
     * Constant names double as the "type" intent extra. The InvalidNetwork types are used when an
     * upgrade has to wait for the user to switch to mobile data on a Pelterel SIM.
     */
    public enum PaymentType {
        NonSub_SmcPostPaid,
        NonSub_NonSmcPostPaid,
        Topup,
        ExtendAon,
        AddAonDayPlan,
        AddAonYearPlan,
        TrialUpgradePlan,
        TrialUpgradePlanNotExpired,
        TrialUpgradePlanProvision,
        UpgradePlanDayToYearPostPaid,
        UpgradePlanDayToYearOtt,
        /**
         * onCreate opens these four types, and NonSub_SmcPostPaid, on the network screen.
         * Instances of this activity start themselves with two of these types when mobile data is
         * not in use.
         */
        InvalidNetwork_UpgradeD2Y,
        InvalidNetwork_UpgradeTrial,
        InvalidNetwork_AddAon,
        InvalidNetwork_UpgradeTrialNotExpired

    }

    /**
     * Stays None until a plan is picked. Day, Year or DayToYear then sets the plan ids in
     * loadPCIPayment, the wallet fee, and which upgrade or provisioning call follows the top-up.
     */
    private enum PlanType {
        None,
        Day,
        Year,
        DayToYear
    }


    private PlanType mPlanType = PlanType.None;

    /**
     * Read from the sn_imsi extra for TrialUpgradePlan and TrialUpgradePlanProvision only, and
     * passed to provisionAonDay and provisionAonYear. It is null for the other types.
     */
    private String mSecondaryNumberImsi = null;
    /**
     * Stays null when the type extra is missing or matches no constant. onCreate then falls
     * through to loadPCIPayment(true).
     */
    private PaymentType mType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIsKilledApp comes from CommonActivity. When it is set, nothing below runs, so the
        // coordinators, profile and ids stay unset.
        if (mIsKilledApp){
            return;
        }

        mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
        mPaymentCoordinator = PaymentCoordinator.getInstance(getApplicationContext());
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        mProfile = userProfileHandler.getUserProfile();
        // The primary number read from the profile is the subscriber that every account, top-up
        // and provisioning call below acts on.
        mPrimaryNumber = mProfile.getPrimaryMsisdn();
        mAccountNum = mApplication.getAccNumber();

        setContentView(R.layout.activity_service_payment);
        mPlanId = getIntent().getStringExtra("planId");
        mAppId = getIntent().getStringExtra("appId");
        mIsAonDeletedAlreadyInServer = getIntent().getBooleanExtra("isAonDeletedByServer",false);
        mInvalidNetworkPN = getIntent().getStringExtra("invalidNetworkPn");
        mInvalidNetworkSN = getIntent().getStringExtra("invalidNetworkSn");
        // Compares the extra with constant names one by one. The AddAon types also fix mPlanType,
        // and the two trial types read the IMSI extra.
        String checkType = getIntent().getStringExtra("type");
        if(checkType != null){
            if(checkType.equals(PaymentType.NonSub_SmcPostPaid.name())){
                mType = PaymentType.NonSub_SmcPostPaid;
            }else if(checkType.equals(PaymentType.NonSub_NonSmcPostPaid.name())){
                mType = PaymentType.NonSub_NonSmcPostPaid;
            }else if(checkType.equals(PaymentType.Topup.name())){
                mType = PaymentType.Topup;
            }else if(checkType.equals(PaymentType.ExtendAon.name())){
                mType = PaymentType.ExtendAon;
            }else if (checkType.equals(PaymentType.AddAonDayPlan.name())){
                mType = PaymentType.AddAonDayPlan;
                mPlanType = PlanType.Day;
            }else if(checkType.equals(PaymentType.AddAonYearPlan.name())){
                mType = PaymentType.AddAonYearPlan;
                mPlanType = PlanType.Year;
            }else if(checkType.equals(PaymentType.TrialUpgradePlan.name())){
                mType = PaymentType.TrialUpgradePlan;
                mSecondaryNumberImsi = getIntent().getStringExtra("sn_imsi");
            }else if(checkType.equals(PaymentType.TrialUpgradePlanProvision.name())){
                mType = PaymentType.TrialUpgradePlanProvision;
                mSecondaryNumberImsi = getIntent().getStringExtra("sn_imsi");
            }else if(checkType.equals(PaymentType.TrialUpgradePlanNotExpired.name())){
                mType = PaymentType.TrialUpgradePlanNotExpired;
            }else if(checkType.equals(PaymentType.UpgradePlanDayToYearPostPaid.name())){
                mType = PaymentType.UpgradePlanDayToYearPostPaid;
            }else if(checkType.equals(PaymentType.UpgradePlanDayToYearOtt.name())){
                mType = PaymentType.UpgradePlanDayToYearOtt;
            }else if(checkType.equals(PaymentType.InvalidNetwork_UpgradeD2Y.name())){
                mType = PaymentType.InvalidNetwork_UpgradeD2Y;
            }else if(checkType.equals(PaymentType.InvalidNetwork_AddAon.name())){
                mType = PaymentType.InvalidNetwork_AddAon;
            }else if(checkType.equals(PaymentType.InvalidNetwork_UpgradeTrial.name())){
                mType = PaymentType.InvalidNetwork_UpgradeTrial;
            }else if(checkType.equals(PaymentType.InvalidNetwork_UpgradeTrialNotExpired.name())){
                mType = PaymentType.InvalidNetwork_UpgradeTrialNotExpired;
            }
        }
        // A missing paymentMethod extra keeps the visa card flow.
        String paymentType = getIntent().getStringExtra("paymentMethod");
        if(paymentType != null){
            mPaymentMethod = paymentType;
        }else{
            mPaymentMethod = "visa";
        }


        // The ids default to 12987, the Day plan id in loadPCIPayment, only when both are absent.
        // If one is present, the other stays null.
        if(mPlanId == null && mAppId == null){
            mPlanId = "12987";
            mAppId = "12987";
            mIsNeedSelectPlan = false;
        }
        LogManager.i("PaymentActivity", "mType:" + mType);

        // On recreation the fragment manager restores the earlier fragments, so the banner set-up
        // and first screen run only on first creation.
        if(savedInstanceState == null){

            TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            tb.setBannerMode(TopBannerFragment.BannerMode.MainPage);
            tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
            tb.setRightBtnMode(TopBannerFragment.RightButton.Empty);

            // These types start on the screen that asks the user to leave Wi-Fi.
            // NetworkInvalidFragment answers through onNetworkInvalidOK or onNetworkInavlidCancel.
            if(mType == PaymentType.NonSub_SmcPostPaid || mType == PaymentType.InvalidNetwork_UpgradeTrial || mType == PaymentType.InvalidNetwork_UpgradeD2Y
               || mType == PaymentType.InvalidNetwork_AddAon || mType == PaymentType.InvalidNetwork_UpgradeTrialNotExpired){
                addFragment(R.id.content_fragment_container, NetworkInvalidFragment.getInstance(), FragmentTags.PaymentIntroduce.name());
                tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);

            }else if(mType == PaymentType.NonSub_NonSmcPostPaid){
                // Plan choices report back through onPlanChoicesRegisterClicked, which routes
                // non-trial types to PaymentStartFragment.
                addFragment(R.id.content_fragment_container, PlanChoicesFragment.newInstance(PlanChoicesFragment.Type.Payment), FragmentTags.PlanChoices.name());

            }else if(mType == PaymentType.TrialUpgradePlan || mType == PaymentType.TrialUpgradePlanProvision ){
                // Both trial types share the plan-choice screen. onPlanChoicesRegisterClicked
                // sends them to plan details and then to the terms.
                addFragment(R.id.content_fragment_container, PlanChoicesFragment.newInstance(PlanChoicesFragment.Type.TrialUpgradePlan), FragmentTags.PlanChoices.name());

            }else if(mType == PaymentType.TrialUpgradePlanNotExpired){
                // SMC postpaid users on mobile data with a Pelterel SIM upgrade through the web
                // flow. All others are sent to a new instance of this activity in
                // InvalidNetwork_UpgradeTrialNotExpired mode. In both cases this instance adds no
                // content fragment of its own.
                if(mApplication.isIsSmcPostpaid()){
                    NetworkManager nm = new NetworkManager(getApplicationContext());
                    SmcManager smcManager = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
                    NetworkStatus ns = nm.getStatusNow();
                    String pn = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn();
                    SecondaryNumberHandler snh = SecondaryNumberHandler.getInstance(getApplicationContext());
                    // Takes the first entry of the secondary-number lookup for this primary
                    // number, so the lookup must return at least one entry.
                    SecondaryNumber sn = (SecondaryNumber) snh.getSecondaryNumber(pn, 12, false).get(0);

                    // Counts as mobile data only when Wi-Fi is off and not connecting and the SIM
                    // check passes. Otherwise a second instance is started on the network screen.
                    if ((!ns.isWifiOn() && !ns.isWifiConnecting()) && smcManager.isUsingPelterelSim(getApplicationContext(), 1)){
                        LogManager.d("PaymentActivity", "TrialUpgradePlanNotExpired  isSMCPostPaid and SMC_SIM_HK");
                        Intent upgrade = new Intent(getApplicationContext(), UpgradePlanWebViewActivity.class);
                        upgrade.putExtra("pn", pn);
                        upgrade.putExtra("sn", sn.getMsisdn());
                        // The outcome comes back in onActivityResult under
                        // REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID.
                        startActivityForResult(upgrade, REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID);

                    } else {
                        LogManager.d("PaymentActivity", "PaymentType.TrialUpgradePlanNotExpired  isSMCPostPaid but not SMC_SIM_HK");
                        // The new instance starts in InvalidNetwork_UpgradeTrialNotExpired mode
                        // and carries pn and sn in the invalidNetwork extras for its retry. It is
                        // started without a result.
                        Intent upgrade = new Intent(getApplicationContext(), PaymentActivity.class);
                        upgrade.putExtra("type", PaymentType.InvalidNetwork_UpgradeTrialNotExpired.name());
                        upgrade.putExtra("invalidNetworkPn",pn);
                        upgrade.putExtra("invalidNetworkSn",sn.getMsisdn());
                        startActivity(upgrade);
                    }

                }else{
                    addFragment(R.id.content_fragment_container, PlanChoicesFragment.newInstance(PlanChoicesFragment.Type.TrialUpgradePlanNotExpired), FragmentTags.PlanChoices.name());
                }

            }else if(mType == PaymentType.UpgradePlanDayToYearOtt){
                // mPlanType becomes DayToYear only when the user presses Next on this screen.
                addFragment(R.id.content_fragment_container, PlanDetailsFragment.newInstance(PlanDetailsFragment.PlanType.DayToYear), FragmentTags.PlanDetails.name());

            }else if(mType == PaymentType.UpgradePlanDayToYearPostPaid){
                // Unlike the trial case, this type skips the SMC-postpaid test and always chooses
                // between the web upgrade and the network screen.
                NetworkManager nm = new NetworkManager(getApplicationContext());
                SmcManager smcManager = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
                NetworkStatus ns = nm.getStatusNow();
                String pn = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn();
                if ((!ns.isWifiOn() && !ns.isWifiConnecting()) && smcManager.isUsingPelterelSim(getApplicationContext(), 1)){
                    LogManager.d("PaymentActivity", "PaymentType.UpgradePlanDayToYearPostPaid  isSMCPostPaid and SMC_SIM_HK");
                    Intent upgrade = new Intent(getApplicationContext(), UpgradePlanWebViewActivity.class);
                    upgrade.putExtra("pn", pn);
                    // The secondary number comes from the one selected in the application, not
                    // from a lookup.
                    upgrade.putExtra("sn", mApplication.getSelectedSecondaryNumber().getMsisdn());
                    upgrade.putExtra("d2yUpgrade", true);
                    startActivityForResult(upgrade, REQUEST_UPGRADE_DAY_TO_YEAR_POSTPAID);
                }else{
                    LogManager.d("PaymentActivity", "PaymentType.UpgradePlanDayToYearPostPaid  isSMCPostPaid but not SMC_SIM_HK");
                    Intent upgrade = new Intent(getApplicationContext(), PaymentActivity.class);
                    upgrade.putExtra("type", PaymentType.InvalidNetwork_UpgradeD2Y.name());
                    upgrade.putExtra("invalidNetworkPn",pn);
                    upgrade.putExtra("invalidNetworkSn",mApplication.getSelectedSecondaryNumber().getMsisdn());
                    startActivity(upgrade);
                }
            }else{
                // Reached by Topup, ExtendAon, both AddAon types and a null mType. They register
                // with the gateway at once and add the payment screen along with the step
                // indicator.
                loadPCIPayment(true);
            }
        }

        // Runs after the first screen is chosen. The reply arrives in onGotAccountNum, which only
        // stores the number.
        if(mAccountNum == null || mAccountNum.equals("")){
            getAccountNum();
        }

        // Test success flow
        if (Debug.DEBUG_SUCCESS_PAYMENT) {
            // When Debug.DEBUG_SUCCESS_PAYMENT is set, the activation step starts at once,
            // whatever screen was added above.
            onPaymentSuccess();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any callbacks still posted to handler so none run while paused. onDestroy does the
        // same before calling super.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();

        if(mIsKilledApp)
            return;
    }

    /**
     * Posts the dialog with runOnUiThread so it can be called from a network callback.
     * getPaymentErrorMessage picks the text from the gateway code and the vbv code.
     */
    private void onPaymentFailed(final String code, final String vbvcode){
        LogManager.w("Payment", "onPaymentFailed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(getPaymentErrorMessage(code, vbvcode),
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
        });
    }

    /**
     * The ecr argument is not read. pciRedirectBack stored the same value in mEcr before its
     * verify call, so the field carries it. D2Y OTT upgrades always send app id 13029, the Year
     * plan id, and the reply goes to onTopupWallet.
     */
    public void onPaymentGatewaySuccess(String ecr){
        LogManager.d("Payment", "onPaymentGatewaySuccess");
        if(mType == PaymentType.UpgradePlanDayToYearOtt){
            mApiCoordinator.topupWallet(this, mProfile.getDeviceId(), mAccountNum, "13029", mPlanId, mEcr, ApiCoordinator.TaskType.SerialTaskStart);
        }else {
            mApiCoordinator.topupWallet(this, mProfile.getDeviceId(), mAccountNum, mAppId, mPlanId, mEcr, ApiCoordinator.TaskType.SerialTaskStart);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Only the card-type layout gets the card-type menu. Other views keep whatever super
        // added.
        if (v == findViewById(R.id.payment_form_cardType_layout)) {
            inflater.inflate(R.menu.menu_payment_card_type, menu);
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Reads the current content fragment and the banner's left button to decide whether back
        // may leave the screen.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);

        TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        LogManager.i("PaymentActivity", "onBackPressed left btn:" + tb.getLeftBtnMode());

        // Leaving a terms document puts back the step indicator and plain banner that onPPClicked
        // and onTNCClicked removed, then lets super.onBackPressed run.
        if(f instanceof TNCFragment) {
            addFragment(R.id.step_fragment_container, StepIndicatorFragment.getInstance(StepIndicatorFragment.StepMode.Payment), FragmentTags.StepIndicator.name());
            tb.setBannerMode(TopBannerFragment.BannerMode.MainPage);
            tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);

            if (!mIsNeedSelectPlan)
                tb.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            tb.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        }else if(tb.getLeftBtnMode() == TopBannerFragment.LeftButton.Back)
            ;
        else
            return;

        LogManager.i("PaymentActivity", "onBackPressed super");

        super.onBackPressed();
        return;
    }

    @Override
    public void onBackBtnClicked() {
        onBackPressed();
    }

    /**
     * Maps gateway failure codes to messages, with a null code or vnum giving the general error.
     * The branches are checked in order, so VBV_ERR_COMPLETE with vnum "7" gives invalid card info
     * before the generic VBV_ERR_COMPLETE case gives a bank error.
     */
    private String getPaymentErrorMessage(String code, String vnum) {
        if (code == null || vnum == null) {
            return mApplication.getStringByApp(R.array.msg_api_general_error);

        } else if (code.equals("VBV_ERR_COMPLETE") && vnum.equals("7")) {
            return mApplication.getStringByApp(R.array.msg_ccpayment_invalid_info);

        } else if (code.equals("VBV_ERR_INIT")) {
            return mApplication.getStringByApp(R.array.msg_ccpayment_system_busy);

        } else if (code.equals("VBV_ERR_COMPLETE") && (vnum.equals("??")
                || vnum.equalsIgnoreCase("%3F%3F")
                || vnum.equals("INCORRECT_LOGIN")
                || vnum.equals("INCORRECT_HASH")
                || vnum.equals("NOT_FOUND"))) {
            return mApplication.getStringByApp(R.array.msg_ccpayment_system_busy);

        } else if (code.equals("VBV_ERR_COMPLETE")) {
            return mApplication.getStringByApp(R.array.msg_ccpayment_bank_error);

        }else{
            return mApplication.getStringByApp(R.array.msg_api_general_error);
        }
    }

    /**
     * Clears the loading dialog and both buttons before showing success, so back cannot leave the
     * screen.
     */
    private void displaySuccess() {
        dismissLoadingDialog();

        TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        tb.setBannerMode(TopBannerFragment.BannerMode.MainPage);
        tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        tb.setRightBtnMode(TopBannerFragment.RightButton.Empty);

        replaceFragment(R.id.step_fragment_container, StepIndicatorFragment.getInstance(StepIndicatorFragment.StepMode.Payment), FragmentTags.StepIndicator.name());
        // Example: with DayToYear the D2Y success screen shows mEcr. Every other plan type gets
        // getInstance(false, "", mEcr).
        replaceFragment(R.id.content_fragment_container,
                mPlanType == PlanType.DayToYear ? 
                        PaymentSuccessFragment.getInstanceForD2YUpgrade(mEcr) : PaymentSuccessFragment.getInstance(false, "", mEcr), 
                FragmentTags.PaymentSuccess.name());
    }

    /**
     * Shared by every upgrade and provisioning callback made from onTopupWallet and the wallet
     * check. errorCode names the call so that a failure shows a code from the matching API.
     */
    private void onUpgradedPlan(String response, final String ecr, AonErrorCode.KeyApi errorCode) {
        // A null or empty reply, or one starting with "#", shows the general error with the text
        // after "#" appended. Example: "#timeout" appends "timeout".
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String message = response != null && response.startsWith("#") ? response.substring(1) : "";
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        CommonActivity.readJSONObjectByName(response, "code");
        String status = CommonActivity.readJSONObjectByName(response, "status");
        // Stores the caller's ecr before displaySuccess reads mEcr for the success screen. The
        // direct wallet path passes an empty one.
        mEcr = ecr;
        if (status.equals("OK")) {
            // Marks SIP as not provisioned after a successful plan change. The web upgrade result
            // for trials in onActivityResult stores the same value.
            mApplication.storeDataToDevice("sipProvisioned", "N");
            displaySuccess();

        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) +
                    AonErrorCode.getDefaultApiErrorCode(errorCode, null),
                    mApplication.getStringByApp(R.array.btn_ok));
        }
    }

    /**
     * Used when the wallet paid directly: it shows the success screen without a bank reference
     * and, unlike displaySuccess(), leaves the step indicator unchanged.
     */
    private void displaySuccess(String planType) {
        dismissLoadingDialog();

        TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        tb.setBannerMode(TopBannerFragment.BannerMode.MainPage);
        tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        tb.setRightBtnMode(TopBannerFragment.RightButton.Empty);

        replaceFragment(R.id.content_fragment_container, PaymentSuccessFragment.getInstance(true, planType, ""), FragmentTags.PaymentSuccess.name());
    }
    
    /**
     * Single task whose reply goes to this activity's onGotAccountNum.
     */
    public void getAccountNum(){
        mApiCoordinator.getAccountNum(this, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);

    }
    /**
     * Reply handler for the trial-upgrade account fetch started in onTNCAccept. It reads the
     * account number the same way as onGotAccountNum and then continues to the card registration.
     */
    private void onGotAccountNumForTrialUpgrade(String response){
        String code = CommonActivity.readJSONObjectByName(response, "code");
        String status = CommonActivity.readJSONObjectByName(response, "status");
        if (status.equals("OK")) {
            // mAccountNum first holds the status text. The result object's actnumber then replaces
            // it, and if that parsing throws, the exception is only printed and the status text
            // stays.
            mAccountNum = CommonActivity.readJSONObjectByName(response, "status");
            try {
                JSONObject jsonobject = new JSONObject(response);
                jsonobject = jsonobject.getJSONObject("result");
                mAccountNum = jsonobject.getString("actnumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With the account number known, the registration replaces the terms screen with the
            // payment page.
            loadPCIPayment(false);

        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) +
                            AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getActNumber),
                    mApplication.getStringByApp(R.array.btn_ok));
        }
    }
    @Override
    public void onGotAccountNum(String response) {
        // Uses the same null, empty and "#" error convention as onUpgradedPlan.
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String message = response != null && response.startsWith("#") ? response.substring(1) : "";
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String code = CommonActivity.readJSONObjectByName(response, "code");
        String status = CommonActivity.readJSONObjectByName(response, "status");
        if (status.equals("OK")) {
            // Same parsing as the trial handler, but it only stores the number and starts no next
            // step.
            mAccountNum = CommonActivity.readJSONObjectByName(response, "status");
            try {
                JSONObject jsonobject = new JSONObject(response);
                jsonobject = jsonobject.getJSONObject("result");
                mAccountNum = jsonobject.getString("actnumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) +
                            AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getActNumber),
                    mApplication.getStringByApp(R.array.btn_ok));
        }
    }

    @Override
    public void onDonePayment(String response) {
    }

    /**
     * Reply to topupWallet, which onPaymentGatewaySuccess calls after the gateway confirms the
     * ecr. On status OK it dispatches on mType to the upgrade, provisioning, balance screen or
     * subscription-status step.
     */
    @Override
    public void onTopupWallet(String response) {
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String error = response != null && response.startsWith("#") ? response.substring(1) : "";
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + error,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String code = CommonActivity.readJSONObjectByName(response, "code");
        String status = CommonActivity.readJSONObjectByName(response, "status");

        if (status.equals("OK")) {
            LogManager.d("onTopupWallet", "mPlanType: " + mType + ", mAccountNum:" + mAccountNum);

            // Both trial types and D2Y OTT upgrade an existing line. The action depends on
            // mPlanType, and when mPlanType is None nothing is called.
            if (mType == PaymentType.TrialUpgradePlan || mType == PaymentType.TrialUpgradePlanNotExpired || mType == PaymentType.UpgradePlanDayToYearOtt) {

                SecondaryNumberHandler snh = SecondaryNumberHandler.getInstance(getApplicationContext());
                // Takes the first secondary number the lookup returns for the primary number.
                // sn.getAonId must parse as an int for the provisioning calls.
                SecondaryNumber sn = (SecondaryNumber) snh.getSecondaryNumber(mPrimaryNumber, 1, true).get(0);
                // Captures mEcr now, so each callback passes onUpgradedPlan the reference of this
                // payment.
                final String ecr = mEcr;
                if (mPlanType == PlanType.Day) {
                    // Without server-side deletion the contract plan is changed from trial to Day.
                    // Otherwise the add-on is provisioned again with the stored IMSI and its
                    // existing id.
                    if (!mIsAonDeletedAlreadyInServer) {
                         mApiCoordinator.upgardeContractPlanT2D(new CommonActivityApiCallback() {
                            @Override
                            public void successCallback(Object response) {
                                onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_changePlanAonT2D);
                            }
                        }, mPrimaryNumber, sn, mAccountNum, AonApplication.ServiceType.Otti, ApiCoordinator.TaskType.SingleTask);


                    } else {
                        mApiCoordinator.provisionAonDay(new CommonActivityApiCallback() {
                            @Override
                            public void successCallback(Object response) {
                                onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_proxyProvision);
                            }
                        }, mPrimaryNumber, sn.getMsisdn(), mSecondaryNumberImsi, Integer.parseInt(sn.getAonId()), mAccountNum, ApiCoordinator.TaskType.SingleTask,"OTTI");
                    }
                } else if (mPlanType == PlanType.Year) {


                    if (!mIsAonDeletedAlreadyInServer) {
                         mApiCoordinator.upgardeContractPlanT2Y(new CommonActivityApiCallback() {
                            @Override
                            public void successCallback(Object response) {
                                onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_changePlanAonT2Y);
                            }
                        }, mPrimaryNumber, sn, mAccountNum, AonApplication.ServiceType.Otti, ApiCoordinator.TaskType.SingleTask);


                    } else  {
                        mApiCoordinator.provisionAonYear(new CommonActivityApiCallback() {
                            @Override
                            public void successCallback(Object response) {
                                onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_provisionAonYear);
                            }
                        }, mPrimaryNumber, sn.getMsisdn(), mSecondaryNumberImsi, Integer.parseInt(sn.getAonId()), mAccountNum, ApiCoordinator.TaskType.SingleTask,"OTTI");
                    }
                } else if (mPlanType == PlanType.DayToYear) {
                    // D2Y uses the application's selected secondary number and service type
                    // instead of the lookup above.
                    mApiCoordinator.upgardeContractPlanD2Y(new CommonActivityApiCallback() {
                        @Override
                        public void successCallback(Object response) {
                            onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_changePlanAonD2Y);
                        }
                    }, mPrimaryNumber, mApplication.getSelectedSecondaryNumber(), mAccountNum, mApplication.getServiceType(), ApiCoordinator.TaskType.SingleTask);
                }


            }else if (mType == PaymentType.TrialUpgradePlanProvision){

                // Provision-type trials always provision, Day or Year, and never change a contract
                // plan. Both branches report failures under proxy_proxyProvision.
                SecondaryNumberHandler snh = SecondaryNumberHandler.getInstance(getApplicationContext());
                SecondaryNumber sn = (SecondaryNumber) snh.getSecondaryNumber(mPrimaryNumber, 1, true).get(0);
                final String ecr = mEcr;
                if (mPlanType == PlanType.Day) {
                    mApiCoordinator.provisionAonDay(new CommonActivityApiCallback() {
                        @Override
                        public void successCallback(Object response) {
                            onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_proxyProvision);
                        }
                    }, mPrimaryNumber, sn.getMsisdn(), mSecondaryNumberImsi, Integer.parseInt(sn.getAonId()), mAccountNum, ApiCoordinator.TaskType.SingleTask,"OTTI");
                } else if (mPlanType == PlanType.Year) {
                    mApiCoordinator.provisionAonYear(new CommonActivityApiCallback() {
                        @Override
                        public void successCallback(Object response) {
                            onUpgradedPlan((String) response, ecr, AonErrorCode.KeyApi.proxy_proxyProvision);
                        }
                    }, mPrimaryNumber, sn.getMsisdn(), mSecondaryNumberImsi, Integer.parseInt(sn.getAonId()), mAccountNum, ApiCoordinator.TaskType.SingleTask,"OTTI");
                }
            }else if(mType == PaymentType.Topup || mType == PaymentType.ExtendAon){
                // Top-up and extend end on the balance screen with the plan id and bank reference.
                // CheckBalanceFragment gets true only for Day plans.
                CheckBalanceFragment checkBlsFrag = CheckBalanceFragment.getInstance(mPlanType == PlanType.Day ? true : false);
                replaceFragment(R.id.content_fragment_container, checkBlsFrag , FragmentTags.CheckWalletBalance.name());
                checkBlsFrag.setTopupSuccessView(null, mPlanId, mEcr);

                TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                tb.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
                tb.setRightBtnMode(TopBannerFragment.RightButton.Empty);
                // No API call follows in this branch, so onPostCallApi is called here.
                onPostCallApi();
            } else {
                // Other types, such as NonSub_NonSmcPostPaid and the AddAon types, continue in
                // onGotSubscriptionStatus. SerialTaskMiddle follows the SerialTaskStart given to
                // topupWallet.
                mApiCoordinator.getSubscriptionStatus(mApplication, mPrimaryNumber, this, false, ApiCoordinator.TaskType.SerialTaskMiddle);
            }

        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) +
                            AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_topupOttWallet),
                    mApplication.getStringByApp(R.array.btn_ok));
        }
    }

    @Override
    public void onCheckWalletBalance(String response) {
    }

    @Override
    public void onGotSubscriptionStatus(String msisdn, String response, boolean isDeprovisioned) {
        if (response == null) {
            // A null reply gives the error case with no code text.
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
            return;
        }

        String code = CommonActivity.readJSONObjectByName(response, "code");
        String status = CommonActivity.readJSONObjectByName(response, "status");

        // An empty code or PROXY_NO_RECORD_FOUND counts as usable. The second means the primary
        // number has no subscription record, so the id list is skipped.
        if (code.equals("") || code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
            if (status.equals("OK")) {
                String result = CommonActivity.readJSONObjectByName(response, "result");
                String serviceProviderID = CommonActivity.readJSONObjectByName(result, "type");

                // Pick the lowest add-on id not yet in use
                int aonId = 1;
                // Collects existing add-on ids and raises aonId until it is free. Example: ids [1,
                // 2, 4] give 3, and no record at all gives 1.
                if(!code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
                    ArrayList<String> addonListStr = CommonActivity.readJSONArrayStringByName(result, "addon");
                    ArrayList<Integer> addOnIdList = new ArrayList<Integer>();
                    for (String addon : addonListStr) {
                        // An add-on whose id can't be parsed is added as -1, which never matches a
                        // candidate starting at 1.
                        int id = -1;
                        try {
                            id = new JSONObject(addon).getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        addOnIdList.add(id);
                    }
                    LogManager.i("onGotSubscriptionStatus", addOnIdList.toString());
                    while (addOnIdList.contains(aonId)) {
                        aonId += 1;
                    }
                }
                // Example: service type "ottr" in any case gives OTTR, and a null or unmatched
                // type gives OTTI. The non-Year branch repeats this choice.
                if(mPlanType == PlanType.Year){
                    String addonName = "OTTI";
                    if(serviceProviderID != null && serviceProviderID.equalsIgnoreCase("OTTR")){
                        addonName = "OTTR";
                    }else if(serviceProviderID != null && serviceProviderID.equalsIgnoreCase("OTTC")){
                        addonName = "OTTC";
                    }

                    mApiCoordinator.provisionAonYear(new CommonActivityApiCallback() {
                        @Override
                        public void successCallback(Object response) {
                            // The secondary number is the fixed string 85200000000, with a null
                            // IMSI and the new aonId. SerialTaskEnd closes the serial chain.
                            onProxyProvision((String) response, "85200000000");
                        }

                        @Override
                        public void failCallback(CommonApiCallback.ErrorType failType, String message) {
                            // Failures are routed into onProxyProvision, where a null or
                            // "#"-prefixed message turns into the general error dialog.
                            onProxyProvision(message, null);
                        }
                    }, mPrimaryNumber, "85200000000", null, aonId, mAccountNum, ApiCoordinator.TaskType.SerialTaskEnd, addonName);

                }else{

                    String addonName = "OTTI";
                    if(serviceProviderID != null && serviceProviderID.equalsIgnoreCase("OTTR")){
                        addonName = "OTTR";
                    }else if(serviceProviderID != null && serviceProviderID.equalsIgnoreCase("OTTC")){
                        addonName = "OTTC";
                    }
                    // Non-Year plans call provisionProxy with this activity as callback, adding
                    // the app language and the same fixed number, id and add-on name.
                    mApiCoordinator.provisionProxy(this, mPrimaryNumber, mApplication.getAppLanguage(),
                            "85200000000", aonId, null, mAccountNum, ApiCoordinator.TaskType.SerialTaskEnd, addonName);
                }

            } else {
                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                        AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
            }
        } else {
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                    AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
        }
    }

    /**
     * Last step of the add-on provisioning. The imsi argument is not read.
     */
    @Override
    public void onProxyProvision(String response, String imsi) {
        LogManager.d("onProxyProvision", "result:" + response);
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String message = response != null && response.startsWith("#") ? response.substring(1) : "";
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String status = CommonActivity.readJSONObjectByName(response, "status");
        String code = CommonActivity.readJSONObjectByName(response, "code");

        if (("OK".equals(status))) {
            // AddAon types end on the post-check balance view. It shows the bank reference when
            // the card path set mEcr, and otherwise an empty reference.
            if(mType == PaymentType.AddAonDayPlan || mType == PaymentType.AddAonYearPlan){
                CheckBalanceFragment checkBlsFrag = CheckBalanceFragment.getInstance(mPlanType == PlanType.Day ? true : false);
                replaceFragment(R.id.content_fragment_container, checkBlsFrag , FragmentTags.PaymentSuccess.name(), false, null);

                LogManager.e("payment", "mEcr:" + mEcr);
                if (mEcr == null || mEcr.equals("")){
                    checkBlsFrag.setPostCheckView(checkBlsFrag.getView(),"");
                } else {
                    checkBlsFrag.setPostCheckViewWithBankRef(checkBlsFrag.getView(),mEcr);
                }

            }else{
                // mIsDirectlyDeduct, set by the wallet check, picks the success screen. The
                // gateway path gets the screen with mEcr.
                if(!mIsDirectlyDeduct){
                    displaySuccess();
                }else {
                    displaySuccess("");
                }

            }

        } else {
            LogManager.w("Payment", "onProxyProvision, api result not ok");
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) +
                            AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyProvision),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
    }

    @Override
    public void onAonProvision(String response, String code) {
    }

    @Override
    public void onValidatedDevice(String response, String errorMsg) {
    }

    @Override
    public void onRemovedAonPool(String response, String email) {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public void onMessageNextClicked(String tag) {
    }

    /**
     * Handles the web upgrade activity's result. Result 321 is treated as success, 320 shows the
     * general error and keeps this activity open, and any other result finishes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID) {
            if (resultCode == 321) {
                // Only the trial upgrade stores sipProvisioned "N" before activation. The D2Y
                // branch goes straight to onPaymentSuccess.
                mApplication.storeDataToDevice("sipProvisioned", "N");
                onPaymentSuccess();
            }else if(resultCode == 320){
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error), mApplication.getStringByApp(R.array.btn_ok));
            }else{
                finish();
            }

        } else if (requestCode == REQUEST_UPGRADE_DAY_TO_YEAR_POSTPAID) {
            if (resultCode == 321) {
                onPaymentSuccess();

            } else if(resultCode == 320){
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error), mApplication.getStringByApp(R.array.btn_ok));

            } else {
                finish();
            }

        }else if (requestCode == REQUEST_INVALID_NETWORK_UPGRADE_TRIAL) {
            // The network-screen trial upgrade passes only 321 back to its caller and finishes.
            // Other results leave this activity on the network screen.
            if (resultCode == 321){
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public void onPaymentSuccess() {
        // Makes sure the application handlers exist before the check runs. A failure is only
        // printed and activation goes on.
        if (!mApplication.isHandlersInitialized()) {
            try {
                mApplication.initializeHandlers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            AonAppChecker appChecker = new AonAppChecker(this);
            appChecker.addListener(this);

            String title = mApplication.getStringByApp(R.array.msg_activating);
            MessageFragment ff = MessageFragment.newInstance(title, "", "activating");
            // Adds the message when the container is empty, as after the early web upgrade launch
            // in onCreate, and replaces the current screen otherwise.
            if (getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) == null) {
                addFragment(R.id.content_fragment_container, ff, FragmentTags.Message.name());
            } else {
                replaceFragment(R.id.content_fragment_container, ff, FragmentTags.Message.name());
            }

            TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            tb.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
            tb.setRightBtnMode(TopBannerFragment.RightButton.Empty);
            tb.setBannerMode(TopBannerFragment.BannerMode.MainPage);
            // sIsDeprovisionInProgress is a static flag inherited from CommonActivity and is set
            // before the check is scheduled.
            sIsDeprovisionInProgress = true;
            // Every branch schedules the same check of the primary number with a delay argument of
            // 10000.
            if(!mApplication.isOTT()){

                if(mType == PaymentType.TrialUpgradePlan || mType == PaymentType.TrialUpgradePlanNotExpired || mType == PaymentType.TrialUpgradePlanProvision){
                    appChecker.checkSubscritpionStatusWithDelay(mPrimaryNumber, true, ApiCoordinator.TaskType.SingleTask, 10000);

                }else {
                    appChecker.checkSubscritpionStatusWithDelay(mPrimaryNumber, true, ApiCoordinator.TaskType.SingleTask, 10000);
                }
            }else {
                appChecker.checkSubscritpionStatusWithDelay(mPrimaryNumber, true, ApiCoordinator.TaskType.SingleTask, 10000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentStartClicked(boolean isDayPlan) {
        if(isDayPlan){
            mPlanType = PlanType.Day;
        }else {
            mPlanType = PlanType.Year;
        }

        String urlEng = "";
        String urlChi = "";
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
            urlChi = AonApi.URL_TNC_CHI;
        } else {
            urlEng = AonApi.URL_TNC_ENG;
        }
        replaceFragment(R.id.content_fragment_container, TNCForceReadFragment.getInstance(AonApi.URL_TNC_ENG, AonApi.URL_TNC_CHI), FragmentTags.TNC.name());
    }

    /**
     * Leaves the network-invalid screen only when Wi-Fi is off and not connecting and the Pelterel
     * SIM check passes. Otherwise nothing happens and the user stays on the screen. Each type
     * reuses the request code of the matching direct flow, so onActivityResult treats the outcome
     * the same way.
     */
    @Override
    public void onNetworkInvalidOK() {

        // Takes a fresh network snapshot on each press, so the user can turn Wi-Fi off and press
        // again.
        NetworkManager nm = new NetworkManager(getApplicationContext());
        SmcManager smcManager = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
        NetworkStatus ns = nm.getStatusNow();
        boolean isSMC_SIM_HK = false;

        if ((!ns.isWifiOn() && !ns.isWifiConnecting()) && smcManager.isUsingPelterelSim(getApplicationContext(),
                1)){
            isSMC_SIM_HK = true;
        }

        if (isSMC_SIM_HK == true) {
            if(mType == PaymentType.InvalidNetwork_AddAon){
                // Add-on hands off to AddAonActivity as SMC postpaid and closes this instance
                // without waiting for a result.
                Intent addOn = new Intent(getApplicationContext(), AddAonActivity.class);
                addOn.putExtra("isSMCPostPaid", true);
                startActivity(addOn);
                finish();
            }else if(mType == PaymentType.InvalidNetwork_UpgradeTrial){
                // The trial upgrade uses REQUEST_INVALID_NETWORK_UPGRADE_TRIAL, whose handler
                // passes a 321 result on to this activity's caller.
                Intent upgrade = new Intent(this, UpgradePlanWebViewActivity.class);
                upgrade.putExtra("sn", mInvalidNetworkSN);
                upgrade.putExtra("pn", mInvalidNetworkPN);
                upgrade.putExtra("d2yUpgrade", false);
                startActivityForResult(upgrade, REQUEST_INVALID_NETWORK_UPGRADE_TRIAL);
            }else if(mType == PaymentType.InvalidNetwork_UpgradeD2Y){
                Intent upgrade = new Intent(this, UpgradePlanWebViewActivity.class);
                upgrade.putExtra("sn", mInvalidNetworkSN);
                upgrade.putExtra("pn", mInvalidNetworkPN);
                upgrade.putExtra("d2yUpgrade", true);
                startActivityForResult(upgrade, REQUEST_UPGRADE_DAY_TO_YEAR_POSTPAID);
            }else if(mType == PaymentType.InvalidNetwork_UpgradeTrialNotExpired){
                Intent upgrade = new Intent(this, UpgradePlanWebViewActivity.class);
                upgrade.putExtra("sn", mInvalidNetworkSN);
                upgrade.putExtra("pn", mInvalidNetworkPN);
                upgrade.putExtra("d2yUpgrade", false);
                startActivityForResult(upgrade, REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID);
            }
        }
    }

    @Override
    public void onNetworkInavlidCancel() {
        // Cancel finishes add-on at once. The trial upgrade reports 320 to the caller, the same
        // code the web upgrade uses for failure.
        if(mType == PaymentType.InvalidNetwork_AddAon){
            finish();
        }else if(mType == PaymentType.InvalidNetwork_UpgradeTrial){
            setResult(320);
            finish();
        }else if(mType == PaymentType.InvalidNetwork_UpgradeD2Y){
            // D2Y and unexpired-trial cancels stay open and check the subscription status of the
            // passed primary number. The result returns through the listener.
            AonAppChecker appChecker = new AonAppChecker(this);
            appChecker.addListener(this);
            appChecker.checkSubscritpionStatus(mInvalidNetworkPN, true);
        }else if(mType == PaymentType.InvalidNetwork_UpgradeTrialNotExpired){
            AonAppChecker appChecker = new AonAppChecker(this);
            appChecker.addListener(this);
            appChecker.checkSubscritpionStatus(mInvalidNetworkPN, true);
        }
    }

    @Override
    public void onPreCheckBalanceNewMobileClick(boolean isDayPlan) {
        // Maps the Day flag to a plan-details type and reuses onPlanDetailsNextClicked, which
        // opens the terms and sets mPlanType.
        PlanDetailsFragment.PlanType type = isDayPlan ? PlanDetailsFragment.PlanType.Day : PlanDetailsFragment.PlanType.Year;

        onPlanDetailsNextClicked(type);
    }

    @Override
    public void onPreCheckBalanceExistingNumberClick(boolean isDayPlan) {
        // Only one URL is filled in, depending on language, so urlChi + urlEng gives the chosen
        // stores link.
        String urlEng = "";
        String urlChi = "";
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
            urlChi = AonApi.URL_PELTEREL_STORES_CHI;
        } else {
            urlEng = AonApi.URL_PELTEREL_STORES_ENG;
        }

        String msg = mApplication.getStringByApp(R.array.msg_add_existing_number_desc);
        showLinkifyDialog(msg,
                mApplication.getStringByApp(R.array.btn_ok),
                mApplication.getStringByApp(R.array.label_pelterel_stores),
                urlChi + urlEng);
    }

    @Override
    public void onPostCheckBalanceClick() {
        // The post-check button on the balance screen leads into activation.
        onPaymentSuccess();
    }

    @Override
    public void onTopupSuccessClick() {
        // RESULT_OK tells the caller the top-up finished.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPPClicked(String url) {
        // Shows the privacy document full screen. It removes the step indicator and switches the
        // banner to PP with a language button, and onBackPressed restores both.
        replaceFragment(R.id.content_fragment_container,
                TNCFragment.getInstance(url, TNCFragment.Type.PP), FragmentTags.TNC.name());
        removeFragment(FragmentTags.StepIndicator.name());

        TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        tb.setRightBtnMode(TopBannerFragment.RightButton.Language);
        tb.setBannerMode(TopBannerFragment.BannerMode.PP);
    }

    @Override
    public void onTNCClicked(String url) {
        replaceFragment(R.id.content_fragment_container,
                TNCFragment.getInstance(url, TNCFragment.Type.General), FragmentTags.TNC.name());
        removeFragment(FragmentTags.StepIndicator.name());

        TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        tb.setRightBtnMode(TopBannerFragment.RightButton.Language);
        tb.setBannerMode(TopBannerFragment.BannerMode.TNC);
    }

    @Override
    public void onTNCAccept() {
        // NonSub_NonSmcPostPaid and D2Y OTT check the wallet first and may skip card payment.
        // Trial types fetch the account number before registering, and every other type registers
        // directly, replacing the terms screen.
        if (mType == PaymentType.NonSub_NonSmcPostPaid || mType == PaymentType.UpgradePlanDayToYearOtt){
            mPaymentCoordinator.checkWalletBalance(mAccountNum,
                    new CheckWalletBalanceBe4CreditCardPaymentCallBack());
            
        }else if(mType == PaymentType.TrialUpgradePlanProvision || mType == PaymentType.TrialUpgradePlan || mType == PaymentType.TrialUpgradePlanNotExpired){
            mApiCoordinator.getAccountNumForTrialUpgrade(new CommonActivityApiCallback() {
                @Override
                public void successCallback(Object response) {
                    onGotAccountNumForTrialUpgrade((String)response);
                }
            }, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);
        }else {
            loadPCIPayment(false);
        }
    }

    @Override
    public void onPlanChoicesRegisterClicked(boolean isDay) {
        // Non-trial types go to the payment start screen, which reports through
        // onPaymentStartClicked. Trial types go to plan details, which reports through
        // onPlanDetailsNextClicked.
        if(mType != PaymentType.TrialUpgradePlan && mType != PaymentType.TrialUpgradePlanProvision && mType != PaymentType.TrialUpgradePlanNotExpired){
            PaymentStartFragment psf = PaymentStartFragment.getInstance(isDay ? PaymentStartFragment.Type.DayPlan : PaymentStartFragment.Type.YearPlan);
            if (getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) == null) {
                addFragment(R.id.content_fragment_container, psf, FragmentTags.PaymentStart.name());
            } else {
                replaceFragment(R.id.content_fragment_container, psf, FragmentTags.PaymentStart.name());
            }
        }else {
            replaceFragment(R.id.content_fragment_container,
                    PlanDetailsFragment.newInstance(isDay), FragmentTags.PlanDetails.name());
        }
    }

    @Override
    public void onPlanDetailsNextClicked(PlanDetailsFragment.PlanType type) {
        // The terms screen is shown first and the plan type is set in the same call, before any
        // acceptance can arrive.
        replaceFragment(R.id.content_fragment_container, TNCForceReadFragment.getInstance(AonApi.URL_TNC_ENG, AonApi.URL_TNC_CHI), FragmentTags.TNC.name());
        switch (type) {
            case Day:
                mPlanType = PlanType.Day;
                break;
            case Year:
                mPlanType = PlanType.Year;
                break;
            case DayToYear:
                mPlanType = PlanType.DayToYear;
                break;
        }
    }

    /**
     * Registers the payment with the PCI gateway and opens the chosen method. isAddFragment is
     * true only from onCreate, where the content container starts empty.
     */
    private void loadPCIPayment(final boolean isAddFragment){
        // Once a plan type is known, Day uses 12987 and Year or DayToYear use 13029 for both ids.
        // When it is None, the intent ids or the defaults are kept.
        if (mPlanType != PlanType.None){
            mAppId = (mPlanType == PlanType.Day ? "12987" : "13029");
            mPlanId = (mPlanType == PlanType.Day ? "12987" : "13029");
            switch (mPlanType){
                case Day:
                    mAppId = "12987";
                    mPlanId = "12987";
                    break;
                case Year:
                    mAppId = "13029";
                    mPlanId = "13029";
                    break;
                case DayToYear:
                    mAppId = "13029";
                    mPlanId = "13029";
                    break;
            }
        }

        // Registration parameters in order: uid, appid, planid and the URL-encoded redirect. If
        // encoding throws, the list goes out without return_url.
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[] {"uid", mAccountNum});
        list.add(new String[] {"appid", mAppId});
        list.add(new String[] {"planid", mPlanId});
        try {
            list.add(new String[] {"return_url", URLEncoder.encode(AonApi.SMC_CREDIT_CARD_REDIRECT, "UTF-8")});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mApiCoordinator.callApi(AonApi.AON_PCI_PAYMENT_REGISTER, AonErrorCode.KeyApi.payment_pci_register,
                list, ApiCoordinator.TaskType.SingleTask, new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object response) {
                // The whole reply is held in "error". A null or empty reply shows the general
                // error without the flag the "#" handlers pass.
                String error = (String)response;
                if (error == null || error.isEmpty()) {
                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                            mApplication.getStringByApp(R.array.btn_ok), false);
                    return;
                }

                String status = CommonActivity.readJSONObjectByName(error, "status");
                // A non-OK status stops here unless Debug.DEBUG_PAYMENT_FORCE_SUCCESS is set.
                if (!("OK".equals(status)) && !Debug.DEBUG_PAYMENT_FORCE_SUCCESS) {
                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                            mApplication.getStringByApp(R.array.btn_ok), false);
                    return;
                }

                // The registration's ecr is stored in mEcr now, because later steps and
                // pciRedirectBack read the field.
                String ecr = CommonActivity.readJSONObjectByName(error, "ecr");
                mEcr = ecr;
                String vnum = CommonActivity.readJSONObjectByName(error, "vnum");
                // Any language other than English is sent as zh.
                String language = (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English ? "en" : "zh");

                if ("visa".equals(mPaymentMethod)) {
                    // The card page URL carries ecr, vnum and language plus fixed OS and region
                    // parameters.
                    PaymentFragment pf = PaymentFragment.getInstance(AonApi.SMC_CREDIT_CARD_PAYMENT + "?ecr=" + ecr +
                            "&vnum=" + vnum + "&lang=" + language + "&osVersion=4&osType=android&globalRegion=HK");
                    // On first creation the payment page is added with the step indicator and a
                    // Back button. Later calls replace the current screen and leave the banner as
                    // it is.
                    if (isAddFragment){
                        addFragment(R.id.content_fragment_container, pf, FragmentTags.Payment.name());

                        StepIndicatorFragment siFrg = StepIndicatorFragment.getInstance(StepIndicatorFragment.StepMode.Payment);
                        addFragment(R.id.step_fragment_container, siFrg, FragmentTags.StepIndicator.name());

                        TopBannerFragment tb = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                        tb.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
                    }else {
                        replaceFragment(R.id.content_fragment_container, pf, FragmentTags.Payment.name());
                    }
                } else {
                    // Example: plan id 13029 charges 368.00 and 12987 charges 48.00. An unknown
                    // plan id shows the general error before any payment starts.
                    double amount = 0.00;

                    switch (mPlanId) {
                        case "12987":
                            amount = 48.00;
                            break;

                        case "12989":
                            amount = 98.00;
                            break;

                        case "13029":
                            amount = 368.00;
                            break;

                        default:
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                                    mApplication.getStringByApp(R.array.btn_ok), false);
                            return;
                    }

                    MPayHandler.PaymentMethod payment = null;
                    // Maps the method string to MPayHandler's enum. Unknown strings stop with the
                    // general error, as unknown plan ids do.
                    switch (mPaymentMethod) {
                        case "alipay_hk":
                            payment = MPayHandler.PaymentMethod.AlipayHK;
                            break;

                        case "alipay_cn":
                            payment = MPayHandler.PaymentMethod.AlipayCN;
                            break;

                        case "wechat_pay":
                            payment = MPayHandler.PaymentMethod.WechatPay;
                            break;

                        default:
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                                    mApplication.getStringByApp(R.array.btn_ok), false);
                            return;
                    }

                    // Runs the mobile payment with the registration's ecr and the amount chosen
                    // above.
                    MPayHandler.pay(PaymentActivity.this,
                            payment,
                            ecr,
                            amount,
                            new MPayHandler.OnMPayCompletedListener() {
                                @Override
                                public void onPaymentSucceed() {
                                    // Success shows the loading dialog and starts the ecr
                                    // verification in pciRedirectBack.
                                    showLoadingDialog(true);
                                    pciRedirectBack(ecr);
                                }

                                @Override
                                public void onPaymentFailed() {
                                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                                            mApplication.getStringByApp(R.array.btn_ok), false);
                                }

                                @Override
                                public void onPaymentCancelled() {
                                    // Cancel returns RESULT_CANCELED with the starting intent and
                                    // closes the activity.
                                    if (getIntent() != null) {
                                        setResult(RESULT_CANCELED, getIntent());
                                    }
                                    finish();
                                }
                            });
                }
            }
        });
    }

    /**
     * Callback for the wallet check in onTNCAccept. It forwards the loading hooks to the activity
     * and ignores every reply except the balance.
     */
    class CheckWalletBalanceBe4CreditCardPaymentCallBack implements PaymentApiCallBack {

        @Override
        public void onPreCallApi() {
            PaymentActivity.this.onPreCallApi();
        }

        @Override
        public void onPostCallApi() {
            PaymentActivity.this.onPostCallApi();
        }

        @Override
        public void onApiNetworkError() {
            PaymentActivity.this.onApiNetworkError();
        }

        @Override
        public void onDonePayment(String response) {

        }

        @Override
        public void onGotAccountNum(String response) {

        }

        @Override
        public void onTopupWallet(String response) {

        }

        @Override
        public void onCheckWalletBalance(String response) {
            // Uses the same null, empty and "#" error handling as the other reply handlers.
            if (response == null || response.startsWith("#") || response.isEmpty()) {
                String message = response != null && response.startsWith("#") ? response.substring(1) : "";
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + message,
                        mApplication.getStringByApp(R.array.btn_ok), true);
                return;
            }

            String status = CommonActivity.readJSONObjectByName(response, "status");
            String code = CommonActivity.readJSONObjectByName(response, "code");
            if ("OK".equals(status)) {
                // The balance is compared with an integer fee: 500 for Day and 36000 for Year or
                // DayToYear.
                int walletBalance = CommonActivity.readJSONObjectIntByName(response, "balance");
                int serviceFee = 500;
                if (mPlanType == PlanType.Year || mPlanType == PlanType.DayToYear) {
                    serviceFee = 36000;
                }

                LogManager.i(" onCheckWalletBalance", "balance:" + walletBalance + ", fee:" + serviceFee);
                // Example: a balance of 600 on a Day plan deducts directly, while 400 falls
                // through to card payment. Equal amounts also deduct directly.
                if (walletBalance >= serviceFee) {
                    LogManager.i(" onCheckWalletBalance", "111");
                    mIsDirectlyDeduct = true;
                    if(mPlanType == PlanType.DayToYear){
                        // A direct D2Y upgrade skips the gateway, so onUpgradedPlan gets an empty
                        // ecr.
                        mApiCoordinator.upgardeContractPlanD2Y(new CommonActivityApiCallback() {
                            @Override
                            public void successCallback(Object response) {
                                onUpgradedPlan((String) response, "", AonErrorCode.KeyApi.proxy_changePlanAonD2Y);
                            }
                        }, mPrimaryNumber, mApplication.getSelectedSecondaryNumber(), mAccountNum, mApplication.getServiceType(), ApiCoordinator.TaskType.SingleTask);

                    }else{
                        // Other plans go to onGotSubscriptionStatus and then provisioning,
                        // starting a new serial chain with SerialTaskStart.
                        mApiCoordinator.getSubscriptionStatus(mApplication, mPrimaryNumber, PaymentActivity.this, false, ApiCoordinator.TaskType.SerialTaskStart);
                    }

                } else {
                    LogManager.i(" onCheckWalletBalance", "222");
                    // Ends the loading state of the check and registers for card payment,
                    // replacing the terms screen.
                    onPostCallApi();
                    mIsDirectlyDeduct = false;
                    loadPCIPayment(false);
                }

            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) +
                                AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance),
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }

    /**
     * Verifies a gateway ecr after the card page or a mobile payment and stores it in mEcr. A
     * confirmed payment continues to onPaymentGatewaySuccess, and a failure shows the mapped
     * error.
     */
    public void pciRedirectBack(final String ecr) {
        mEcr = ecr;
        ArrayList<String[]> list = new ArrayList<String[]>();
        list.add(new String[] {"uid", mAccountNum});
        list.add(new String[] {"appid", mAppId});
        list.add(new String[] {"ecr", ecr});

        // Card payments verify through the card endpoint and the mobile methods through the MPay
        // one. Both report errors under payment_pci_register.
        String url = "visa".equals(mPaymentMethod) ? AonApi.SMC_CREDIT_CARD_VERIFY_ECR : AonApi.SMC_CREDIT_CARD_VERIFY_MPAY_ECR;

        mApiCoordinator.callApi(url,
                AonErrorCode.KeyApi.payment_pci_register, list,
                ApiCoordinator.TaskType.SingleTask,
                new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object response) {
                        String result = (String)response;
                        if (result == null || result.isEmpty()) {
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                                    mApplication.getStringByApp(R.array.btn_ok), false);
                            return;
                        }

                        String status = CommonActivity.readJSONObjectByName(result, "status");
                        String code = CommonActivity.readJSONObjectByName(result, "code");
                        // The gateway's vbvCode becomes the vnum that getPaymentErrorMessage
                        // compares.
                        String vnum = CommonActivity.readJSONObjectByName(result, "vbvCode");                        
                        // The debug force-success flag is checked before the reply codes, so it
                        // bypasses WAITING and failure handling.
                        if (Debug.DEBUG_PAYMENT_FORCE_SUCCESS) {
                            onPaymentGatewaySuccess(ecr);

                        } else if ("WAITING".equals(code)) {
                            // Poll again every 10 seconds, for up to 10 minutes after the payment started
                            long timeSpent = System.currentTimeMillis() - MPayHandler.mPaymentStartTime;
                            if (timeSpent < 10 * 60 * 1000) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                          pciRedirectBack(ecr);
                                    }
                                }, 10000);

                            } else {
                                // After the time limit a still-waiting payment is reported as
                                // failed with code WAITING, which getPaymentErrorMessage maps to
                                // the general error.
                                onPaymentFailed(code, vnum);
                            }

                        } else if (!("OK".equals(status))) {
                            // A non-OK status with any code other than WAITING fails at once.
                            onPaymentFailed(code, vnum);

                        } else {
                            onPaymentGatewaySuccess(ecr);
                        }
                    }
                });
    }
}
