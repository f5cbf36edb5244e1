/*
 * Runs the steps for adding an AON to the user's primary number. The screen has a top banner, an
 * optional step indicator and one content fragment that is swapped as each fragment listener or
 * API callback fires. In the direct path, the form for a chosen number goes through a
 * subscription-status read that picks a slot id, then a pool removal, a provision call and a local
 * save before the success screen. The web-chooser path instead polls status until an addon not yet
 * stored locally appears. The wallet path checks the balance, then tops up with retries, opens
 * payment, or provisions and shows the new balance.
 */
package com.pelterel.aon.ui.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonServiceApiCallBack;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.settings.SettingsApiCallBack;
import com.pelterel.aon.ui.setup.fragment.AddAonFragment;
import com.pelterel.aon.ui.setup.fragment.CheckBalanceFragment;
import com.pelterel.aon.ui.setup.fragment.ChooseAonFragment;
import com.pelterel.aon.ui.setup.fragment.PlanChoicesFragment;
import com.pelterel.aon.ui.setup.fragment.PreSetupAonLabelFragment;
import com.pelterel.aon.ui.setup.fragment.SetupAonLabelFragment;
import com.pelterel.aon.ui.setup.fragment.SetupSuccessFragment;
import com.pelterel.aon.ui.setup.fragment.StepIndicatorFragment;
import com.pelterel.aon.ui.setup.fragment.TNCForceReadFragment;
import com.pelterel.aon.ui.setup.listener.AddAonListener;
import com.pelterel.aon.ui.setup.listener.CheckBalanceListener;
import com.pelterel.aon.ui.setup.listener.ChooseAonListener;
import com.pelterel.aon.ui.setup.listener.DoneChooseAonListener;
import com.pelterel.aon.ui.setup.listener.GetAonApiCallBack;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;
import com.pelterel.aon.ui.setup.listener.PlanChoicesListener;
import com.pelterel.aon.ui.setup.listener.PreSetupAonLabelListener;
import com.pelterel.aon.ui.setup.listener.ProvisionAonApiCallBack;
import com.pelterel.aon.ui.setup.listener.SetupSuccessListener;
import com.pelterel.aon.ui.setup.listener.TNCListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;
import com.priretec.vakalibrary.smc.SmcManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener and API interface it implements points back here, so each server reply lands in
 * one of its methods, and that method picks the next fragment or call. The inner callback classes
 * read the same fields (primary number, plan type) and use the activity's dialogs.
 * StoreTopupWalletCallback and CheckWalletCallBack forward their pre/post call hooks to the
 * activity so the loading state stays in one place; CheckWalletCallBackForStoreTopUpAfterProvision
 * leaves its hooks empty and ends loading itself.
 */
public class AddAonActivity extends CommonActivity
        implements
        AddAonListener,
        GetAonApiCallBack,
        ProvisionAonApiCallBack,
        SetupSuccessListener,
        ChooseAonListener,
        AonServiceApiCallBack,
        PaymentApiCallBack,
        SettingsApiCallBack,
        CheckBalanceListener,
        TNCListener,
        PreSetupAonLabelListener,
        DoneChooseAonListener,
        PlanChoicesListener {
    /**
     * Request code passed to startActivityForResult when ChooseAonWebViewActivity is opened.
     * onActivityResult acts only on results that carry this code.
     */
    public static final int REQUEST_CHOOSE_AON_WEB = 12334;
    /**
     * Result codes that onActivityResult expects back from the web chooser. RESULT_CHOSE_AON
     * starts the reload loop and RESULT_CHOOSE_AON_CANCELLED reloads status at once. Any other
     * result code finishes this activity.
     */
    public static final int RESULT_CHOSE_AON = 123;
    public static final int RESULT_CHOOSE_AON_CANCELLED = 124;
    /**
     * Static, so it outlives this instance. It is set when the web chooser reports a chosen number
     * and read by the next onCreate, which then opens label setup directly. It is cleared at the
     * end of each onCreate that gets past the killed-app check, so it affects one launch only.
     */
    private static boolean sSkipThankYouForPostpaidInapp = false;
    private ApiCoordinator mApiCoordinator;
    private String mPrimaryNumber;
    /**
     * Number from AddAonFragment. It is kept from onAddAonNextClicked until the
     * subscription-status reply arrives, which passes it to removeAonPool.
     */
    private String mAddingAonNumber;
    /**
     * Addon slot id that is sent to provisionAon and saved with the new secondary number. It
     * starts at 1 and is changed only by onGotSubscriptionStatus. That method either takes a
     * placeholder slot's id or counts upward past the ids already taken. It is never reset, so a
     * second run counts on from the last value.
     */
    private int mId = 1;
    /**
     * Starts from the "prefix" extra, or 1902 when the extra is missing. In the non-list path it
     * is raised by one for each stored secondary number; for example, two stored numbers turn 1902
     * into 1904. onAonProvision saves it as a string with the new number.
     */
    private int mPrefix;
    private boolean isFromSecondaryNumberList = false;
    private boolean isSetupLabel = false;
    private boolean isPreSetupLabel = false;
    private UserProfile mProfile;
    /**
     * Filled only in the non-list path of onCreate. Only its size is read, to raise mPrefix.
     */
    private ArrayList<SecondaryNumber> mSecondaryNumberList;
    /**
     * Numbers and labels submitted from the label screen. onSettingsUpdated loops over this list,
     * so onSetupAonLabelNextClicked must set it before the update reply arrives.
     */
    private ArrayList<SecondaryNumber> mSetupLabelList;
    /**
     * Pairs of [msisdn, imsi] from the available-number reply. They are saved across recreation so
     * onChoseNumber can still find the IMSI for the number the user taps.
     */
    private ArrayList<String[]> mImsiList;
    private int mCheckBalanceRetry = 0;
    /**
     * Chooses between day and year plan. It sets the balance threshold, the top-up code, the
     * payment type and which provision call runs. It comes from the "isDayPlan" extra (default
     * true) and is overwritten when the user picks a plan.
     */
    private boolean mIsDayPlan = true;
    private boolean isChooseAONByWeb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIsKilledApp comes from the base activity. When it is set, nothing below runs: fields
        // stay unset and the static skip flag is not cleared.
        if (mIsKilledApp) {

            return;
        }
        setContentView(R.layout.activity_add_aon);

        mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
        mPrefix = getIntent().getIntExtra("prefix", 1902);
        mSecondaryNumberList = new ArrayList<>();
        if (savedInstanceState != null) {
            // Only the pair list needs restoring by hand. The fragment manager restores the
            // fragments, and every add below is guarded by a null savedInstanceState.
            mImsiList = (ArrayList<String[]>) savedInstanceState.getSerializable("imsiList");
        }
        /* read parameter */
        isFromSecondaryNumberList = getIntent().getBooleanExtra("fromSecondaryNumberList", false);
        isSetupLabel = getIntent().getBooleanExtra("setupLabel", false);
        isPreSetupLabel = getIntent().getBooleanExtra("preSetupLabel", false);
        boolean isSMCPostpaid = getIntent().getBooleanExtra("isSMCPostPaid", false);
        mProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
        mIsDayPlan = getIntent().getBooleanExtra("isDayPlan", true);
        mPrimaryNumber = mProfile.getPrimaryMsisdn();

        NetworkManager networkManager = new NetworkManager(getApplicationContext());
        SmcManager smcManager = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
        // Network status is read once here. It feeds the web-chooser condition in both branches
        // below.
        NetworkStatus networkStatus = networkManager.getStatusNow();
        TopBannerFragment topBannerFragment = (TopBannerFragment) this.getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        LogManager.d("AddAonDayPlan", "isFromSecondaryNumberList:" + isFromSecondaryNumberList);
        LogManager.d("AddAonDayPlan", "AddAonActivity.sSkipThankYouForPostpaidInapp:" + AddAonActivity.sSkipThankYouForPostpaidInapp);
        // The setup flow, with step indicator. The else branch serves launches from the
        // secondary-number list, which start at plan choice or at the web chooser.
        if (isFromSecondaryNumberList == false) {
            if (savedInstanceState == null) {
                this.addFragment(R.id.step_fragment_container, StepIndicatorFragment.getInstance(StepIndicatorFragment.StepMode.ServiceSetup), FragmentTags.StepIndicator.name());


                // Order matters: the post-web-chooser flag wins over the preSetupLabel and
                // setupLabel extras. The number list is fetched only when none of them apply.
                if (sSkipThankYouForPostpaidInapp) {
                    this.addFragment(R.id.content_fragment_container, SetupAonLabelFragment.newInstance(), FragmentTags.SetupAonLabel.name());

                } else if (isPreSetupLabel) {
                    this.addFragment(R.id.content_fragment_container, PreSetupAonLabelFragment.getInstance(), FragmentTags.PreSetupAonLabel.name());
                } else if (!isSetupLabel) {

                    // False whenever Wi-Fi is on or connecting, and then the SIM check is not
                    // called. Otherwise the value is the result of the SmcManager SIM check.
                    boolean isInternetMode = (networkStatus.isWifiOn() || networkStatus.isWifiConnecting() ? false : smcManager.isUsingPelterelSim(this.getApplicationContext(), 1));
                    // Postpaid SMC users, or any non-OTT app, pick the number in a web view when
                    // internet mode is on. Everyone else gets the list from getAvailableAon, whose
                    // reply arrives in onGotAvailableAon.
                    if ((isSMCPostpaid || !this.mApplication.isOTT()) && isInternetMode) {
                        Intent intent = new Intent(this, ChooseAonWebViewActivity.class);
                        intent.putExtra("pn", mPrimaryNumber);
                        this.startActivityForResult(intent, REQUEST_CHOOSE_AON_WEB);
                    } else {
                        mApiCoordinator.getAvailableAon(this, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);
                    }

                } else {
                    // The setupLabel extra without preSetupLabel goes straight to label entry.
                    this.addFragment(R.id.content_fragment_container, SetupAonLabelFragment.newInstance(), FragmentTags.SetupAonLabel.name());
                }
            }
            // Reloaded on every create, including recreation, so mPrefix is rebuilt each time from
            // the stored numbers rather than saved state.
            mSecondaryNumberList = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mPrimaryNumber, 1, true);

            for (int i = 0; i < mSecondaryNumberList.size(); i++) {
                mPrefix++;
            }
        } else {

            // Same web-chooser condition as in the setup branch, written out inline.
            if ((isSMCPostpaid || !this.mApplication.isOTT()) && !networkStatus.isWifiOn() && !networkStatus.isWifiConnecting() && smcManager.isUsingPelterelSim(this.getApplicationContext(), 1)) {
                if (savedInstanceState == null) {
                    Intent intent = new Intent(this, ChooseAonWebViewActivity.class);
                    intent.putExtra("pn", mPrimaryNumber);
                    this.startActivityForResult(intent, REQUEST_CHOOSE_AON_WEB);
                }
            } else {
                if (savedInstanceState == null) {
                    // Plan choice leads to onPlanChoicesRegisterClicked. Only this branch gives
                    // the banner a back button, so the user can leave before choosing a plan.
                    this.addFragment(R.id.content_fragment_container, PlanChoicesFragment.newInstance(PlanChoicesFragment.Type.Payment), FragmentTags.PlanChoices.name());
                }
                topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
                topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
            }

        }
        // Cleared after use so later launches show the normal flow again.
        sSkipThankYouForPostpaidInapp = false;
    }

    /**
     * Fetches the trial list of available numbers and passes the reply string to
     * onGotAvailableAon. It therefore ends on the same chooser screen as getAvailableAon.
     */
    private void getTrialAonList() {
        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
        mApiCoordinator.getTrialAvaiableAon(new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object result) {
                String response = (String) result;
                onGotAvailableAon(response);
            }
        }, profile.getPrimaryMsisdn(), ApiCoordinator.TaskType.SingleTask);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pairs so the restore in onCreate finds them after the activity is recreated.
        outState.putSerializable("imsiList", mImsiList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsKilledApp) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the web chooser request is handled here; other request codes do nothing beyond the
        // base call.
        if (requestCode == REQUEST_CHOOSE_AON_WEB) {
            if (resultCode == RESULT_CHOOSE_AON_CANCELLED) {
                LogManager.d("AddAonDayPlan", "cancelled from webview");
                // A cancel from the web view still reloads the service status, with delay 0, so
                // the checker decides what to show next.
                showLoadingDialog(true);
                reloadServiceStatus(false);
            } else if (resultCode == RESULT_CHOSE_AON) {
                LogManager.d("AddAonDayPlan", "done from webview");
                // Set before the reload, so the next onCreate of this activity opens label setup
                // instead of choosing a number again.
                sSkipThankYouForPostpaidInapp = true;
                showLoadingDialog(true);
                reloadUntilNewAonReady();
            } else {

                // Any other result, such as the system cancel code after pressing back in the web
                // view, leaves the flow.
                this.finish();
            }

        }
    }

    /**
     * get available aon list
     */
    @Override
    public void onGotAvailableAon(String result) {

        // Null is tested first so the startsWith and isEmpty calls never see null. A reply that
        // starts with "#" carries an error code after the sign; for example, "#E1" appends "E1" to
        // the general error message.
        if (result == null || result.startsWith("#") || result.isEmpty()) {
            String returningCode = "";
            if (result != null && result.startsWith("#")) {
                returningCode = result.substring(1);
            }
            showAlertDialog(this.mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, this.mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            ArrayList<String> numberList = new ArrayList<>();
            // Replaced on each reply, so pairs from an older list never remain.
            mImsiList = new ArrayList<>();
            String status = readJSONObjectByName(result, "status");
            String code = readJSONObjectByName(result, "code");
            if (status.equals("OK")) {
                ArrayList<JSONObject> resultJSONObjectList = new ArrayList<>();
                resultJSONObjectList = readJSONArrayObjectByName(result, "result");
                for (JSONObject obj : resultJSONObjectList) {
                    try {
                        // The msisdn is added to the list before imsi is read. An entry that has a
                        // number but no imsi therefore still appears in the chooser while its pair
                        // is skipped, and onChoseNumber then passes a null IMSI for it.
                        numberList.add(obj.getString("msisdn"));
                        String[] msisdnImsi = new String[2];
                        msisdnImsi[0] = obj.getString("msisdn");
                        msisdnImsi[1] = obj.getString("imsi");
                        mImsiList.add(msisdnImsi);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                // After this alert the method goes on to show the chooser, with an empty list.
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getAvailAonList),
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
            // addFragment when the container is empty, as on first load. Otherwise
            // replaceFragment, for example when coming from the balance screen.
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
            if (fragment == null) {
                this.addFragment(R.id.content_fragment_container, ChooseAonFragment.newInstance(numberList), FragmentTags.ChooseAon.name());
            } else {
                this.replaceFragment(R.id.content_fragment_container, ChooseAonFragment.newInstance(numberList), FragmentTags.ChooseAon.name());
            }
            // Banner buttons are cleared. onBackPressed also ignores back while the chooser is
            // showing.
            TopBannerFragment topBannerFragment = (TopBannerFragment) this.getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);


        }
    }

    /**
     * if "next" button of {@link AddAonFragment} is clicked then check whether addition of new aon is ok
     */
    @Override
    public void onAddAonNextClicked(String aonNumber, String label) {
        // Stored for onGotSubscriptionStatus, which runs later and needs it for the pool removal.
        mAddingAonNumber = aonNumber;
        // Debug switch: skips all API calls and jumps to the success screen using the form's theme
        // and the given label and number.
        if (Debug.DEBUG_SUCCESS_SETUP_AON) {
            StepIndicatorFragment fragment = (StepIndicatorFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.StepIndicator.name());
            fragment.setStepMode(StepIndicatorFragment.StepMode.Complete);
            fragment.setHeightWrapContent();
            AddAonFragment fragment1 = (AddAonFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.AddAon.name());
            this.replaceFragment(R.id.content_fragment_container, SetupSuccessFragment.getInstance(fragment1.getTheme(), label, aonNumber), FragmentTags.SetupSuccess.name());

        } else {
            // Opens the serial chain status → pool removal → provision, tagged start, middle and
            // end. The reply arrives in onGotSubscriptionStatus.
            mApiCoordinator.getSubscriptionStatus(mApplication, mPrimaryNumber, this,  false, ApiCoordinator.TaskType.SerialTaskStart);
        }
    }

    /**
     * proxy Provision
     */
    @Override
    public void onProxyProvision(String result, String aonNumber) {
        if (result == null) {
            String returningCode = "";
            if (result != null && result.startsWith("#")) {
                returningCode = result.substring(1);
            }
            showAlertDialog(this.mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, this.mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            String statusProvision = readJSONObjectByName(result, "status");
            String codeProvision = readJSONObjectByName(result, "code");
            // On OK the number is removed from the pool as a middle step, and the reply goes to
            // onRemovedAonPool. Any other status shows the provision error code.
            if (statusProvision.equals("OK")) {
                SecondaryNumberListActivity.sDonotDestroyHandlers = true;
                mApiCoordinator.removeAonPool(this, mPrimaryNumber, aonNumber, ApiCoordinator.TaskType.SerialTaskMiddle);
            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(codeProvision, AonErrorCode.KeyApi.proxy_proxyProvision), mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }

    @Override
    public void onRemovedAonPool(String result, String aonNumber) {
        if (result == null || result.startsWith("#") || result.isEmpty()) {
            String returningCode = "";
            if (result != null && result.startsWith("#")) {
                returningCode = result.substring(1);
            }
            showAlertDialog(this.mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, this.mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            String status = readJSONObjectByName(result, "status");
            String code = readJSONObjectByName(result, "code");
            // The IMSI comes from the AddAonFragment found by its tag, so that form must still be
            // in the fragment manager. mId was chosen earlier in the chain by
            // onGotSubscriptionStatus.
            if (status.equals("OK")) {
                AddAonFragment fragment = (AddAonFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.AddAon.name());
                ArrayList<SecondaryNumber> addonArray = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mPrimaryNumber, 1, true);
                // The end task closes the chain opened in onAddAonNextClicked. The reply arrives
                // in onAonProvision.
                mApiCoordinator.provisionAon(this, mPrimaryNumber, aonNumber, fragment.getImsi(), mId, ApiCoordinator.TaskType.SerialTaskEnd);

            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_removeAonPool), mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }

    @Override
    public void onAonProvision(String result, String aonNumber) {
        // With no reply there is no code to append, so only the general message is shown.
        if (result == null) {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error), mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            String status = readJSONObjectByName(result, "status");
            String code = readJSONObjectByName(result, "code");
            if (status.equals("OK")) {
                AddAonFragment fragment = (AddAonFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.AddAon.name());
                // Saves the new number locally under the primary number. It uses mPrefix as its
                // prefix, mId as its id, the form's label and Active status, so the stored list
                // matches what was provisioned.
                SecondaryNumberHandler.getInstance(mApplication).addSecondaryNumber(mPrimaryNumber, aonNumber, String.valueOf(mPrefix), fragment.getLabel(),
                        Debug.DEBUG_SN_COLOR_1, Debug.DEBUG_SN_CALLTO_1, true, -1L, SecondaryNumber.Status.Active, String.valueOf(mId), null, "", false);
                // The step indicator is added only in the non-list path of onCreate, hence the
                // null check.
                StepIndicatorFragment stepIndicatorFragment = (StepIndicatorFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.StepIndicator.name());
                if (stepIndicatorFragment != null) {
                    stepIndicatorFragment.setStepMode(StepIndicatorFragment.StepMode.Complete);
                }
                // The success screen takes theme, label and number from the form, not from the API
                // reply.
                this.replaceFragment(R.id.content_fragment_container, SetupSuccessFragment.getInstance(fragment.getTheme(), fragment.getLabel(), fragment.getNumber()), FragmentTags.SetupSuccess.name());


            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_provisionAon), mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }

    @Override
    public void onSetupSuccessClicked() {
        try {
            // The inherited success flag is set before the status check starts.
            sIsAddedAonSuccess = true;

            AonAppChecker aonAppChecker = new AonAppChecker(this);
            aonAppChecker.addListener(this);
            // Runs the post-add status check after a 10000 ms delay, with this activity as
            // listener. Any exception while building or starting it is printed, and the screen
            // stays as it is.
            aonAppChecker.checkSubscritpionStatusAfterAddAon(mPrimaryNumber, true, ApiCoordinator.TaskType.SerialTaskStart, 10000L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackBtnClicked() {
        super.onBackBtnClicked();
        // Routes the banner back button through onBackPressed so the same blocking rules apply to
        // both.
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed on the chooser, on the success screen, and on balance screens of type
        // PostCheck, TopupSuccess or Fail; other screens use default back. With no content
        // fragment at all, back does nothing.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        if (fragment != null) {
            if (fragment instanceof ChooseAonFragment) {

            } else if (fragment instanceof SetupSuccessFragment) {

            } else if (fragment instanceof CheckBalanceFragment) {
                CheckBalanceFragment cbf = (CheckBalanceFragment) fragment;
                CheckBalanceFragment.Type type = cbf.getType();
                if (type == CheckBalanceFragment.Type.PostCheck) {

                } else if (type == CheckBalanceFragment.Type.TopupSuccess) {

                } else  if (type == CheckBalanceFragment.Type.Fail){

                } else {
                    // Only a balance screen of any other type goes back normally.
                    super.onBackPressed();
                }
            } else {

                super.onBackPressed();
            }

        }

    }

    @Override
    public void onChoseNumber(String number) {
        String imsi = null;
        // Linear search of the pairs; the first match wins, and imsi stays null if the number has
        // no pair. mImsiList must already be filled by onGotAvailableAon or restored from saved
        // state.
        for (int i = 0; i < mImsiList.size(); i++) {
            if (mImsiList.get(i)[0].equals(number)) {
                imsi = mImsiList.get(i)[1];
                break;
            }
        }
        // The form is tagged AddAon. Later steps look it up by this tag for the IMSI, label, theme
        // and number.
        this.replaceFragment(R.id.content_fragment_container, AddAonFragment.newInstance(number, imsi), FragmentTags.AddAon.name());

        // The height is restored only when the step indicator exists; in the list path it does
        // not.
        StepIndicatorFragment stepIndicatorFragment = (StepIndicatorFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.StepIndicator.name());
        if (stepIndicatorFragment != null) {
            stepIndicatorFragment.restoreHeight();
        }

    }

    @Override
    public void onGotSubscriptionStatus(String number, String response, boolean isDoneTask) {
        // Reply to the status call from onAddAonNextClicked. A null reply is reported as a status
        // API error with no code.
        if (response == null) {
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
        } else {
            boolean isSuccess = false;
            String status = readJSONObjectByName(response, "status");
            String code = readJSONObjectByName(response, "code");
            // Goes on only when there is no code or the code is the no-record one, and then only
            // if status is OK. Every other case reports the mapped code.
            if (code.equals("") || code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
                if (status.equals("OK")) {
                    String result = readJSONObjectByName(response, "result");
                    String primary = readJSONObjectByName(result, "type");
                    ArrayList<String> addonNumberList = new ArrayList<>();
                    addonNumberList = readJSONArrayStringByName(result, "addon");
                    ArrayList<Integer> idList = new ArrayList<>();
                    // Collects each addon id; an addon whose JSON fails to parse adds -1. A
                    // placeholder addon ends the loop early, and its id becomes mId.
                    for (String obj : addonNumberList) {
                        int id = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(obj);
                            id = jsonObject.getInt("id");
                            String msisdn = readJSONObjectByName(obj, "msisdn");
                            // a placeholder number ending in zeros marks a reserved slot whose id is reused
                            if (msisdn.endsWith("00000000")) {
                                isSuccess = true;
                                mId = id;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Skipped for the placeholder match because of the break, so that id is
                        // never in the list.
                        idList.add(id);
                    }
                    LogManager.i("onEcrValidated", idList.toString());
                    if (!isSuccess) {
                        // No placeholder: mId moves up from its current value past the taken ids.
                        // For example, ids [1, 2, 4] with mId 1 give 3.
                        while (idList.contains(mId)) {
                            mId++;
                        }
                    }
                    // Middle step of the chain. The number removed from the pool is the one
                    // entered in the form.
                    mApiCoordinator.removeAonPool(this, mPrimaryNumber, mAddingAonNumber, ApiCoordinator.TaskType.SerialTaskMiddle);
                } else {
                    onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                }
            } else {

                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
            }

        }
    }

    @Override
    public void onPreCheckBalanceNewMobileClick(boolean isNewMobile) {
        // The new-mobile choice shows the terms fragment with its English and Chinese URLs.
        // Accepting it leads to onTNCAccept.
        this.replaceFragment(R.id.content_fragment_container, TNCForceReadFragment.getInstance(AonApi.URL_TNC_ENG, AonApi.URL_TNC_CHI), FragmentTags.TNC.name());
    }

    @Override
    public void onPreCheckBalanceExistingNumberClick(boolean isNewMobile) {
        String url = "";
        // Chinese app language picks the Chinese stores link; any other language gets the English
        // one.
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
            url = AonApi.URL_PELTEREL_STORES_CHI;
        } else {
            url = AonApi.URL_PELTEREL_STORES_ENG;
        }
        this.showLinkifyDialog(mApplication.getStringByApp(R.array.msg_add_existing_number_desc),
                mApplication.getStringByApp(R.array.btn_ok),
                mApplication.getStringByApp(R.array.label_pelterel_stores), url);
    }


    @Override
    public void onPostCheckBalanceClick() {
        // Same list fetch as in onCreate; the reply goes to onGotAvailableAon.
        mApiCoordinator.getAvailableAon(this, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);
    }


    @Override
    public void onPlanChoicesRegisterClicked(boolean isDayPlan) {
        // The plan is stored first, because the balance threshold and later provisioning read
        // mIsDayPlan.
        mIsDayPlan = isDayPlan;
        CheckBalanceFragment fragment = CheckBalanceFragment.getInstance(isDayPlan);
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        // Add or replace depends on whether the container is empty, as on the list path's first
        // screen.
        if (currentFragment == null) {
            this.addFragment(R.id.content_fragment_container, fragment, FragmentTags.CheckWalletBalance.name());
        } else {
            this.replaceFragment(R.id.content_fragment_container, fragment, FragmentTags.CheckWalletBalance.name());
        }
    }

    @Override
    public void onCheckWalletBalance(String response) {
        // Handles the balance reply from onTNCAccept, which passed this activity as callback.
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String returningCode = "";
            if (response != null && response.startsWith("#")) {
                returningCode = response.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, this.mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            String status = readJSONObjectByName(response, "status");
            String code = readJSONObjectByName(response, "code");
            CheckBalanceFragment fragment = (CheckBalanceFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.CheckWalletBalance.name());
            if ("OK".equals(status)) {
                int balance = readJSONObjectIntByName(response, "balance");//in cents
                LogManager.i(" onCheckWalletBalance", "balance:" + balance);
                // The threshold depends on the plan: 500 for a day plan, 36000 for a year plan.
                // For example, 499 on a day plan is not enough and 500 is enough.
                boolean isBalanceSufficient = balance < (mIsDayPlan ? 500 : 36000) ? false : true;
                if (isBalanceSufficient == false) {
                    showAlertDialog("",
                            mApplication.getStringByApp(mIsDayPlan ? R.array.msg_addNew_insufficientBlance : R.array.msg_addNew_insufficientBlance_year),
                            mApplication.getStringByApp(R.array.btn_yes),
                            mApplication.getStringByApp(R.array.btn_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Yes" with an Ottr or Ottc service type on a day plan tops
                                    // up the wallet through StoreTopupWalletCallback. All other
                                    // cases open PaymentActivity instead.
                                    if ((mApplication.getServiceType() == AonApplication.ServiceType.Ottr
                                            || mApplication.getServiceType() == AonApplication.ServiceType.Ottc) && mIsDayPlan) {
                                        String topupCode = mIsDayPlan ? "12987" : "13029";
                                        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                                        // The first top-up attempt has no delay; retries inside
                                        // the callback wait longer each time.
                                        mApiCoordinator.storeTopupWallet(new StoreTopupWalletCallback(), profile.getDeviceId(), mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskStart, 0L);

                                    } else {
                                        // Ends the loading state before leaving. Then it opens
                                        // payment as a new task with the day or year type and
                                        // closes this screen.
                                        onPostCallApi();
                                        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("type", mIsDayPlan ? PaymentActivity.PaymentType.AddAonDayPlan.name() : PaymentActivity.PaymentType.AddAonYearPlan.name());
                                        startActivity(intent);
                                        finish();
                                    }


                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } else {
                    // Enough balance: reads the status through CheckWalletCallBack, which picks a
                    // slot id and provisions.
                    mApiCoordinator.getSubscriptionStatus(mApplication, mPrimaryNumber, new CheckWalletCallBack(), false, ApiCoordinator.TaskType.SerialTaskStart);
                }

            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                + AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance),
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }


    @Override
    public void onSetupAonLabelNextClicked(ArrayList<SecondaryNumber> list) {
        // Kept for onSettingsUpdated, which reads the list when the update reply arrives.
        mSetupLabelList = list;
        mApiCoordinator.updateAonLabel(this, mPrimaryNumber, list, ApiCoordinator.TaskType.SingleTask);
    }


    @Override
    public void onDonePayment(String response) {


    }


    @Override
    public void onSettingsUpdated(String response) {
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String returningCode = "";
            if (response != null && response.startsWith("#")) {
                returningCode = response.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, this.mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            String code = readJSONObjectByName(response, "code");
            String status = readJSONObjectByName(response, "status");
            String result = readJSONObjectByName(response, "result");
            // On OK, each entry is saved locally and collected as a SuccessAon, with its theme
            // name, for the success screen.
            if (status.equals("OK")) {
                StepIndicatorFragment fragment = (StepIndicatorFragment) this.getSupportFragmentManager().findFragmentByTag(FragmentTags.StepIndicator.name());
                if (fragment != null) {
                    fragment.setStepMode(StepIndicatorFragment.StepMode.Complete);
                }

                ArrayList<SuccessAon> successList = new ArrayList<>();
                // Needs mSetupLabelList to be set, which onSetupAonLabelNextClicked does before
                // calling the update.
                for (SecondaryNumber sn : mSetupLabelList) {
                    successList.add(new SuccessAon(sn.getMsisdn(), sn.getLabel(), sn.getTheme().name()));
                    SecondaryNumberHandler.getInstance(getApplicationContext()).updateSecondaryNumber(sn);
                }
                // Success screen for one or more numbers. The banner is then cleared so the user
                // cannot go back into label entry from it.
                this.replaceFragment(R.id.content_fragment_container, SetupSuccessFragment.getInstance(successList), FragmentTags.SetupSuccess.name());
                TopBannerFragment topBannerFragment = (TopBannerFragment) this.getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
                topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_aonSettingUpdate), mApplication.getStringByApp(R.array.btn_ok));
            }

        }
    }


    public void onAfterProvision(String response) {
        // Reply from provisionAonDay or provisionAonYear in
        // StoreTopupWalletCallback.provisionOttr.
        if (response == null) {
            String returningCode = "";
            if (response != null && response.startsWith("#")) {
                returningCode = response.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, this.mApplication.getStringByApp(R.array.btn_ok), true);
        } else {
            String status = readJSONObjectByName(response, "status");
            String code = readJSONObjectByName(response, "code");
            if (status.equals("OK")) {
                String topupCode = "12987";
                // Balance read by primary number as the end task of the chain. The reply only
                // updates the balance view.
                mApiCoordinator.checkWalletBalance(new CheckWalletCallBackForStoreTopUpAfterProvision(), mPrimaryNumber, mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskEnd);

            } else {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyProvision),
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }

    @Override
    public void onTNCAccept() {
        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
        String topupCode = "12987";
        // Balance read by device id; the reply goes to this activity's onCheckWalletBalance.
        mApiCoordinator.checkWalletBalance(this, profile.getDeviceId(), mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskStart);
    }

    @Override
    public void onTopupWallet(String response) {
    }


    @Override
    public void onPreSetupAonLabelNextClick() {
        // Label entry replaces the pre-label screen but keeps the PreSetupAonLabel tag.
        this.replaceFragment(R.id.content_fragment_container, SetupAonLabelFragment.newInstance(), FragmentTags.PreSetupAonLabel.name(), false, "");
    }

    @Override
    public void onValidatedDevice(String response, String result) {

    }

    @Override
    public void onGotAccountNum(String response) {

    }


    /**
     * Call "getSubStatus" API until a new AON is shown and then hand the status over to AonAppChecker
     */
    private void reloadUntilNewAonReady() {

        // Each poll waits 10000 ms before the status call. The reply is compared with the addons
        // stored locally.
        mApiCoordinator.getSubscriptionStatusSimple(mApplication, mPrimaryNumber, ApiCoordinator.TaskType.SerialTaskStart, new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object result) {
                String response = (String) result;
                String status = readJSONObjectByName(response, "status");
                String code = readJSONObjectByName(response, "code");
                if (status.equals("OK")) {
                    boolean isAonChange = false;
                    String strResult = readJSONObjectByName(response, "result");
                    ArrayList<String> addonList = new ArrayList<>();
                    addonList = readJSONArrayStringByName(strResult, "addon");

                    // The local list is read on every poll, so any number stored between polls
                    // counts as already known.
                    ArrayList<SecondaryNumber> addonArray = SecondaryNumberHandler.getInstance(getApplicationContext()).getSecondaryNumber(mPrimaryNumber, 1, true);

                    // an addon missing from the local list is the newly added AON
                    for (String obj : addonList) {
                        String msisdnAon = readJSONObjectByName(obj, "msisdn");
                        boolean isFind = false;
                        for (SecondaryNumber sn : addonArray) {
                            if (sn.getMsisdn().equals(msisdnAon)) {
                                isFind = true;
                                break;
                            }
                        }
                        if (!isFind) {
                            isAonChange = true;
                            break;
                        }
                    }
                    // No new number yet: poll again. There is no attempt limit while the status
                    // stays OK.
                    if (!isAonChange) {
                        reloadUntilNewAonReady();
                    } else {
                        // Loading ends before the handover to the checker.
                        AddAonActivity.this.onPostCallApi();
                        AonAppChecker aonAppChecker = new AonAppChecker(AddAonActivity.this);

                        aonAppChecker.addListener(AddAonActivity.this);
                        // The flag is set on the checker before it is handed the reply this poll
                        // fetched.
                        aonAppChecker.reloadUntilNewAonReady = true;
                        aonAppChecker.onGotSubscriptionStatus(mPrimaryNumber, response, false);
                    }


                } else {
                    // A non-OK status ends the loop through failCallback, with the default error
                    // code for the status API.
                    failCallback(CommonApiCallback.ErrorType.Fail, AonErrorCode.getDefaultApiErrorCode(AonErrorCode.KeyApi.proxy_getServiceStatus, null));
                }
            }
        }, 10000L);
    }

    /**
     * isShowCountdown true waits 10000 ms before the check; false runs it at once. In both cases
     * results come back to this activity as the checker's listener.
     */
    private void reloadServiceStatus(boolean isShowCountdown) {
        AonAppChecker aonAppChecker = new AonAppChecker(AddAonActivity.this);

        aonAppChecker.addListener(AddAonActivity.this);
        aonAppChecker.checkSubscritpionStatusAfterAddAon(mPrimaryNumber,  false, ApiCoordinator.TaskType.SingleTask, isShowCountdown ? 10000L : 0L);

    }

    @Override
    public void onTopupSuccessClick() {

    }

    /**
     * done choose aon from webview
     */
    @Override
    public void onDoneChooseAon() {
        // Web chooser done: reload the status after the 10000 ms wait.
        reloadServiceStatus(true);
    }

    /**
     * Tops up the wallet, waits until the balance covers the plan, then provisions.
     * topupTrialCount is shared by successCallback and failCallback, so null, non-OK and failed
     * replies together get three attempts.
     */
    private class StoreTopupWalletCallback extends CommonApiCallback {
        /**
         * For example, count 1 retries after 30000 ms, count 2 after 40000 ms, and count 3 stops
         * with an alert.
         */
        private int topupTrialCount = 0;

        @Override
        public void successCallback(Object result) {
            topupTrialCount++;
            String response = (String) result;
            // A null reply counts as a failed attempt.
            if (response == null) {
                if (topupTrialCount >= 3) {
                    showAlertWithBackHomeDialog(mApplication.getStringByApp(R.array.msg_topup_fail),
                            mApplication.getStringByApp(R.array.btn_ok));
                } else {
                    String topupCode = mIsDayPlan ? "12987" : "13029";
                    UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                    // Retries with this same instance, so the counter carries over.
                    mApiCoordinator.storeTopupWallet(this, profile.getDeviceId(), mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskStart, 30000 + (topupTrialCount - 1) * 10000);
                }
            } else {
                String status = readJSONObjectByName(response, "status");
                String code = readJSONObjectByName(response, "code");
                if ("OK".equals(status)) {
                    // Top-up accepted: poll the balance until it reaches the plan threshold.
                    mApiCoordinator.checkWalletBalanceCommon(new CommonApiCallback() {
                        // Count of balance replies for this instance; each retry passes the same
                        // instance, so the count persists.
                        private int callCount = 0;

                        @Override
                        public void successCallback(Object result) {
                            callCount++;
                            String response = (String) result;
                            if (response == null || response.startsWith("#") || response.isEmpty()) {
                                String returningCode = "";
                                if (response != null && response.startsWith("#")) {
                                    returningCode = response.substring(1);
                                }
                                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, mApplication.getStringByApp(R.array.btn_ok), true);
                            } else {
                                String status = readJSONObjectByName(response, "status");
                                String code = readJSONObjectByName(response, "code");
                                if ("OK".equals(status)) {
                                    int balance = readJSONObjectIntByName(response, "balance");//in cents
                                    LogManager.i(" onCheckWalletBalance", "~balance:" + balance);
                                    // Same thresholds as the first check: 500 for a day plan,
                                    // 36000 for a year plan.
                                    boolean isBalanceSufficient = balance < (mIsDayPlan ? 500 : 36000) ? false : true;
                                    if (isBalanceSufficient) {
                                        provisionOttr();
                                    } else {
                                        LogManager.i("onCheckWalletBalance", "~callCount: " + callCount);
                                        if (callCount >= 3) {
                                            showAlertWithBackHomeDialog(mApplication.getStringByApp(R.array.msg_topup_fail),
                                                    mApplication.getStringByApp(R.array.btn_ok));
                                        } else {
                                            String topupCode = "12987";
                                            // The delay grows with the count: 1 gives 40000 ms and
                                            // 2 gives 50000 ms. The third reply that is still not
                                            // enough shows the top-up failure dialog.
                                            mApiCoordinator.checkWalletBalanceCommon(this, mPrimaryNumber, mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskMiddle, 30000 + (callCount) * 10000);
                                        }
                                    }

                                } else {
                                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                                    + AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance),
                                            mApplication.getStringByApp(R.array.btn_ok), true);
                                }
                            }
                        }

                        @Override
                        public void failCallback(ErrorType errorType, String errorMessage) {
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                            + errorMessage,
                                    mApplication.getStringByApp(R.array.btn_ok));
                        }

                        @Override
                        public void onPreCallApi() {
                            AddAonActivity.this.onPreCallApi();
                        }

                        @Override
                        public void onPostCallApi() {
                            AddAonActivity.this.onPostCallApi();
                        }
                    }, mPrimaryNumber, mApplication.getAccNumber(), "12987", ApiCoordinator.TaskType.SerialTaskMiddle, 0L);
                } else {
                    // A non-OK top-up reply counts the same as a null one.
                    if (topupTrialCount >= 3) {
                        showAlertWithBackHomeDialog(mApplication.getStringByApp(R.array.msg_topup_fail),
                                mApplication.getStringByApp(R.array.btn_ok));
                    } else {
                        String topupCode = mIsDayPlan ? "12987" : "13029";
                        UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                        mApiCoordinator.storeTopupWallet(this, profile.getDeviceId(), mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskStart, 30000 + (topupTrialCount - 1) * 10000);
                    }
                }

            }

        }

        /**
         * Reads the status to choose a free slot id and a plan option, then provisions by plan.
         * The reply goes to onAfterProvision.
         */
        private void provisionOttr() {

            mApiCoordinator.getSubscriptionStatusSimple(mApplication, mPrimaryNumber, ApiCoordinator.TaskType.SerialTaskMiddle, new CommonActivityApiCallback() {
                @Override
                public void successCallback(Object result) {
                    String response = (String) result;
                    if (response == null) {
                        onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
                    } else {
                        String code;
                        String status = readJSONObjectByName(response, "status");
                        code = readJSONObjectByName(response, "code");
                        if (code.equals("") || code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
                            if (status.equals("OK")) {

                                String result1 = readJSONObjectByName(response, "result");
                                String primary = readJSONObjectByName(result1, "type");
                                ArrayList<String> addonNumberList = new ArrayList<>();
                                addonNumberList = readJSONArrayStringByName(result1, "addon");
                                ArrayList<Integer> idList = new ArrayList<>();
                                // Parse failures add -1. That never blocks the search below,
                                // because the search starts at 1.
                                for (String obj : addonNumberList) {
                                    int id = -1;
                                    try {
                                        JSONObject jsonObject = new JSONObject(obj);
                                        id = jsonObject.getInt("id");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    idList.add(id);
                                }
                                LogManager.i("onGotSubscriptionStatus", idList.toString());

                                // lowest id not yet taken by an addon
                                int min = 1;

                                // For example, ids [1, 2, 3] give 4, and ids [2, 3] give 1.
                                while (idList.contains(min)) {
                                    min++;
                                }

                                String option;
                                // Type is compared ignoring case. Anything other than OTTR or
                                // OTTC, including a missing type, becomes OTTI.
                                if (primary != null && primary.equalsIgnoreCase("OTTR")) {
                                    option = "OTTR";
                                } else if (primary != null && primary.equalsIgnoreCase("OTTC")) {
                                    option = "OTTC";
                                } else {
                                    option = "OTTI";
                                }
                                // Day and year provisioning take the same arguments: a fixed
                                // number literal, a null IMSI, the free id and the account number.
                                if (mIsDayPlan) {
                                    LogManager.d("AddAonActivity", "provisionAonDay1...");
                                    mApiCoordinator.provisionAonDay(new CommonActivityApiCallback() {
                                        @Override
                                        public void successCallback(Object result) {
                                            LogManager.d("AddAonActivity", "provisionAonDay2 callback...");

                                            String response = (String) result;
                                            onAfterProvision(response);

                                        }
                                    }, mPrimaryNumber, "85200000000", null, min, mApplication.getAccNumber(), ApiCoordinator.TaskType.SerialTaskMiddle, option);
                                } else {
                                    LogManager.d("AddAonActivity", "provisionAonYear2...");
                                    mApiCoordinator.provisionAonYear(new CommonActivityApiCallback() {
                                        @Override
                                        public void successCallback(Object result) {
                                            LogManager.d("AddAonActivity", "provisionAonYear2 callback...");
                                            String response = (String) result;
                                            onAfterProvision(response);

                                        }
                                    }, mPrimaryNumber, "85200000000", null, min, mApplication.getAccNumber(), ApiCoordinator.TaskType.SerialTaskMiddle, option);
                                }

                            } else {
                                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                            }
                        } else {

                            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                        }
                    }
                }
            }, 0L);

        }

        @Override
        public void failCallback(ErrorType errorType, String errorMessage) {
            LogManager.d("AddAonActivity", "failCallback");
            // Transport failures use the shared counter too. The third one ends with a general
            // error alert that includes the message, not the top-up failure dialog.
            topupTrialCount++;
            if (topupTrialCount >= 3) {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                + errorMessage,
                        mApplication.getStringByApp(R.array.btn_ok));
            } else {
                String topupCode = mIsDayPlan ? "12987" : "13029";
                UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                mApiCoordinator.storeTopupWallet(this, profile.getDeviceId(), mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskStart, 30000 + (topupTrialCount - 1) * 10000);
            }
        }

        @Override
        public void onPreCallApi() {
            AddAonActivity.this.onPreCallApi();
        }

        @Override
        public void onPostCallApi() {
            AddAonActivity.this.onPostCallApi();
        }
    }
    /**
     * Balance callback used after OTT provisioning; it shows the balance on the post-check view.
     * Only onCheckWalletBalance does anything, and the pre/post hooks are empty, so loading is
     * ended by a direct call below.
     */
    class CheckWalletCallBackForStoreTopUpAfterProvision implements PaymentApiCallBack {


        @Override
        public void onTopupWallet(String response) {

        }

        @Override
        public void onDonePayment(String response) {

        }

        @Override
        public void onCheckWalletBalance(String response) {
            if (response == null || response.startsWith("#") || response.isEmpty()) {
                String returningCode = "";
                if (response != null && response.startsWith("#")) {
                    returningCode = response.substring(1);
                }
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, mApplication.getStringByApp(R.array.btn_ok), true);
            } else {
                String status = readJSONObjectByName(response, "status");
                String code = readJSONObjectByName(response, "code");
                // Reuses the balance fragment already showing; otherwise a new one is put in.
                Fragment fragment = AddAonActivity.this.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
                if ("OK".equals(status)) {
                    int balance = readJSONObjectIntByName(response, "balance");//in cents
                    if (fragment instanceof CheckBalanceFragment) {
                        CheckBalanceFragment fragment1 = (CheckBalanceFragment) fragment;
                        DecimalFormat df = new DecimalFormat("00");
                        // Formats cents as whole units with two decimal digits: 1234 gives "12.34"
                        // and 5 gives "0.05".
                        fragment1.setPostCheckView(null, String.valueOf(balance / 100) + "." + df.format(balance % 100));
                    } else {
                        // The new fragment uses the current plan type.
                        CheckBalanceFragment fragment1 = CheckBalanceFragment.getInstance(mIsDayPlan);
                        replaceFragment(R.id.content_fragment_container, fragment1, FragmentTags.CheckWalletBalance.name());
                        DecimalFormat df = new DecimalFormat("00");
                        fragment1.setPostCheckView(null, String.valueOf(balance / 100) + "." + df.format(balance % 100));
                    }
                  // Ends loading here because this class's own onPostCallApi is empty.
                  AddAonActivity.this.onPostCallApi();
                } else {

                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                    + AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance),
                            mApplication.getStringByApp(R.array.btn_ok), true);
                }
            }
        }

        @Override
        public void onGotAccountNum(String response) {

        }

        @Override
        public void onApiNetworkError() {

        }

        @Override
        public void onPreCallApi() {
        }

        @Override
        public void onPostCallApi() {
        }
    }
    /**
     * Status callback for the path where the balance is enough. It picks the lowest free slot id,
     * provisions (proxy call for a day plan, year call otherwise), checks that the new addon
     * appears, then shows the balance. Its hooks forward to the activity.
     */
    class CheckWalletCallBack implements AonServiceApiCallBack, ProvisionAonApiCallBack, PaymentApiCallBack {


        @Override
        public void onGotSubscriptionStatus(String number, String response, boolean isDoneTask) {
            if (response == null) {
                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
            } else {
                String code;
                String status = readJSONObjectByName(response, "status");
                code = readJSONObjectByName(response, "code");
                // Same code and status gate as the activity's onGotSubscriptionStatus.
                if (code.equals("") || code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
                    if (status.equals("OK")) {
                        String result = readJSONObjectByName(response, "result");
                        String primary = readJSONObjectByName(result, "type");
                        ArrayList<String> addonNumberList = new ArrayList<>();
                        addonNumberList = readJSONArrayStringByName(result, "addon");
                        ArrayList<Integer> idList = new ArrayList<>();
                        for (String obj : addonNumberList) {
                            int id = -1;
                            try {
                                JSONObject jsonObject = new JSONObject(obj);
                                id = jsonObject.getInt("id");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            idList.add(id);
                        }
                        LogManager.i("onGotSubscriptionStatus", idList.toString());

                        // lowest id not yet taken by an addon
                        int min = 1;

                        // Lowest id not in use; for example, [1, 3] gives 2.
                        while (idList.contains(min)) {
                            min++;
                        }
                        // OTTI unless the type matches OTTR or OTTC, ignoring case.
                        String option = "OTTI";
                        if (primary != null && primary.equalsIgnoreCase("OTTR")) {
                            option = "OTTR";
                        } else if (primary != null && primary.equalsIgnoreCase("OTTC")) {
                            option = "OTTC";
                        }
                        if (mIsDayPlan) {
                            // The day plan passes this object, so the reply goes to this class's
                            // onProxyProvision.
                            mApiCoordinator.provisionProxy(this, mPrimaryNumber, mApplication.getAppLanguage(), "85200000000", min, null, mApplication.getAccNumber(), ApiCoordinator.TaskType.SerialTaskMiddle, option);
                        } else {
                            LogManager.d("AddAonActivity", "provisionAonYear...");
                            mApiCoordinator.provisionAonYear(new CommonActivityApiCallback() {
                                @Override
                                public void successCallback(Object result) {
                                    LogManager.d("AddAonActivity", "provisionAonYear callback...");
                                    // Inside this class, the unqualified call resolves to its own
                                    // onProxyProvision, so both plan types continue the same way.
                                    onProxyProvision((String) result, "85200000000");
                                }
                            }, mPrimaryNumber, "85200000000", null, min, mApplication.getAccNumber(), ApiCoordinator.TaskType.SerialTaskMiddle, option);
                        }

                    } else {
                        onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                    }
                } else {

                    onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                }

            }
        }

        @Override
        public void onProxyProvision(String response, String aonNumber) {
            LogManager.d("onProxyProvision", "result:" + response);
            if (response == null || response.startsWith("#") || response.isEmpty()) {
                String returningCode = "";
                if (response != null && response.startsWith("#")) {
                    returningCode = response.substring(1);
                }
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, mApplication.getStringByApp(R.array.btn_ok), true);
            } else {
                String status = readJSONObjectByName(response, "status");
                String code = readJSONObjectByName(response, "code");
                if ("OK".equals(status)) {
                    // Provision OK: read the status once, with no delay, to confirm the addon
                    // exists.
                    mApiCoordinator.getSubscriptionStatusSimple(mApplication, mPrimaryNumber, ApiCoordinator.TaskType.SerialTaskStart, new CommonActivityApiCallback() {
                        @Override
                        public void successCallback(Object result) {
                            onGotSubscriptionStatusSimple(mPrimaryNumber, (String) result);
                        }
                    }, 0L);
                } else {
                    LogManager.w("Payment", "onProxyProvision, api result not ok");
                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                    + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyProvision),
                            mApplication.getStringByApp(R.array.btn_ok), true);
                }
            }
        }

        @Override
        public void onAonProvision(String response, String aonNumber) {

        }

        @Override
        public void onValidatedDevice(String result, String response) {

        }

        @Override
        public void onRemovedAonPool(String result, String response) {

        }

        @Override
        public void onPreCallApi() {
            AddAonActivity.this.onPreCallApi();
        }

        @Override
        public void onPostCallApi() {
            AddAonActivity.this.onPostCallApi();
        }

        @Override
        public void onApiNetworkError() {
            AddAonActivity.this.onApiNetworkError();
        }

        public void onGotSubscriptionStatusSimple(String msisdn, String response) {
            if (response == null) {
                LogManager.w("AddAonActivity", "onGotSubscriptionStatusSimple result null");
                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
            } else {
                String code;
                String status = readJSONObjectByName(response, "status");
                code = readJSONObjectByName(response, "code");
                if (code.equals("") || code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
                    if (status.equals("OK")) {
                        String result = readJSONObjectByName(response, "result");
                        ArrayList<String> addonArray = new ArrayList<>();
                        addonArray = readJSONArrayStringByName(result, "addon");
                        boolean isAddonFound = false;
                        // Looks for an addon whose msisdn equals the number sent in the provision
                        // call. Entries without an msisdn are skipped by the catch, and equals
                        // matches only a string value.
                        for (String obj : addonArray) {
                            try {
                                JSONObject jsonObject = new JSONObject(obj);
                                Object obj2 = jsonObject.get("msisdn");
                                if (obj2.equals("85200000000")) {
                                    isAddonFound = true;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                        // Not found is reported as a status API error with no code.
                        if (!isAddonFound) {
                            AddAonActivity.this.onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, true);
                        } else {
                            UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
                            String topupCode = "12987";
                            // Found: read the balance by device id. The reply comes to this
                            // class's onCheckWalletBalance, as the end task.
                            mApiCoordinator.checkWalletBalance(this, profile.getDeviceId(), mApplication.getAccNumber(), topupCode, ApiCoordinator.TaskType.SerialTaskEnd);
                        }


                    } else {

                        onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                    }
                } else {

                    onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
                }
            }
        }

        @Override
        public void onCheckWalletBalance(String response) {
            if (response == null || response.startsWith("#") || response.isEmpty()) {
                String returningCode = "";
                if (response != null && response.startsWith("#")) {
                    returningCode = response.substring(1);
                }
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + returningCode, mApplication.getStringByApp(R.array.btn_ok), true);
            } else {
                String status = readJSONObjectByName(response, "status");
                String code = readJSONObjectByName(response, "code");
                // A new balance fragment is created for every reply and shown only when the status
                // is OK.
                CheckBalanceFragment checkBalanceFragment = CheckBalanceFragment.getInstance(mIsDayPlan);
                if ("OK".equals(status)) {
                    int balance = readJSONObjectIntByName(response, "balance");//in cents
                    LogManager.i(" onCheckWalletBalance", "balance:" + balance + ", fee:" + mApplication.getServiceFee());
                    TopBannerFragment topBannerFragment = (TopBannerFragment) AddAonActivity.this.getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                    topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                    topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
                    topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
                    // Banner buttons are cleared before the balance fragment replaces the current
                    // screen.
                    replaceFragment(R.id.content_fragment_container, checkBalanceFragment, FragmentTags.CheckWalletBalance.name());
                    DecimalFormat df = new DecimalFormat("00");
                    // Same cents formatting; for example, 36000 gives "360.00".
                    checkBalanceFragment.setPostCheckView(null, String.valueOf(balance / 100) + "." + df.format(balance % 100));
                    // Resolves to this class's onPostCallApi, which forwards to the activity.
                    onPostCallApi();
                } else {

                    showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
                                    + AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance),
                            mApplication.getStringByApp(R.array.btn_ok), true);
                }
            }

        }

        @Override
        public void onTopupWallet(String result) {

        }

        @Override
        public void onDonePayment(String result) {

        }

        @Override
        public void onGotAccountNum(String result) {

        }
    }
}
