/*
 * Decides what a user whose trial number has ended sees, working from the service status the
 * server returns. onCreate loads the profile and its first stored secondary number, then asks for
 * the service status. onGotServerTime measures the server time against the trial end plus seven
 * days. Once the window has passed, or the deprovision status is M, it shows TrialEndFragment
 * without an upgrade. Inside the window it either shows the upgrade variant (SMC postpaid) or
 * opens PaymentActivity. Results return through onActivityResult, and a successful upgrade leads
 * to an activating message and a subscription check that registers this activity as its listener.
 */
package com.pelterel.aon.ui.setup;

import android.content.Intent;
import android.os.Bundle;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.setup.fragment.MessageFragment;
import com.pelterel.aon.ui.setup.fragment.TrialEndFragment;
import com.pelterel.aon.ui.setup.fragment.UpgradeTrialPlanSuccessFragment;
import com.pelterel.aon.ui.setup.listener.MessageListener;
import com.pelterel.aon.ui.setup.listener.TrialEndListener;
import com.pelterel.aon.ui.setup.listener.UpgradeTrialPlanSuccessListener;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;
import com.priretec.vakalibrary.smc.SmcManager;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class TrialEndActivity extends CommonActivity implements TrialEndListener, UpgradeTrialPlanSuccessListener, MessageListener {

    /**
     * Request codes for the screens started here, plus result codes that
     * UpgradePlanWebViewActivity sets directly so that onActivityResult can tell success (321)
     * from cancel (320).
     */
    public static final int REQUEST_UPGRADE_TRIAL_NUMBER = 123;
    public static final int REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID = 124;
    public static final int RESULT_UPGRADE_TRIAL_NUMBER_CANCEL = 320;
    public static final int RESULT_UPGRADE_TRIAL_NUMBER_OK = 321;

    private UserProfile mUserProfile;
    /**
     * Loaded once in onCreate and reused afterwards for display text, labels and the number passed
     * to the fragments.
     */
    private SecondaryNumber mSecondaryNumber;
    /**
     * Becomes true when the status response has no addon entries or the first addon's flag is D
     * (case-insensitive), and is forwarded to PaymentActivity as isAonDeletedByServer.
     */
    private boolean mIsAonDeletedAlreadyInServer = false;
    /**
     * IMSI of the first addon in the status response, sent to PaymentActivity as sn_imsi; it stays
     * empty when the response has no addons.
     */
    private String mSecondaryNumberImsi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trial_entry);
        mUserProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
        // Takes only the first entry of the returned list, so a stored secondary number must exist
        // before this screen opens.
        mSecondaryNumber = SecondaryNumberHandler.getInstance(getApplicationContext()).getSecondaryNumber(mUserProfile.getPrimaryMsisdn(),
                1, false).get(0);

        // Both banner buttons start Empty, which makes onBackPressed ignore back presses on this
        // screen.
        TopBannerFragment topBannerFrg = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFrg.setBannerMode(TopBannerFragment.BannerMode.MainPage);
        topBannerFrg.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        topBannerFrg.setRightBtnMode(TopBannerFragment.RightButton.Empty);

        // Nothing goes into the content container until this request answers and onGotServerTime
        // picks a path.
        getServerTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_UPGRADE_TRIAL_NUMBER) {
            // On success, PaymentActivity's ecr extra goes to the success fragment together with
            // one-element lists holding the number in display form and its label; data must be
            // non-null for this code.
            if (resultCode == RESULT_UPGRADE_TRIAL_NUMBER_OK) {
                String ecr = data.getStringExtra("ecr");
                ArrayList<String> labelList = new ArrayList<String>();
                ArrayList<String> numbList = new ArrayList<String>();
                numbList.add(PhoneNumUtil.displayAonNumIgnorePrefix(mSecondaryNumber, mSecondaryNumber.getMsisdn()));
                labelList.add(mSecondaryNumber.getLabel());
                replaceFragment(R.id.content_fragment_container,
                        UpgradeTrialPlanSuccessFragment.newInstance(ecr, labelList, numbList),
                        FragmentTags.UpgradeTrialSuccess.name());
            }
        } else if (requestCode == REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID) { // smc
            // The postpaid path skips the success fragment and goes straight to activation, and a
            // cancel closes the screen. Any other code, such as the web view's RESULT_OK on back,
            // changes nothing.
            if (resultCode == RESULT_UPGRADE_TRIAL_NUMBER_OK) {
                onUpgradeTrialPlanSuccessNextClicked();
            } else if(resultCode == RESULT_UPGRADE_TRIAL_NUMBER_CANCEL){
                finish();
            }
        }
    }

    /**
     * Sends the primary MSISDN with subType trial as form pairs, overrides only the success
     * callback, and expects the response as a String.
     */
    private void getServerTime() {
        String primaryMsisdn = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn();
        ArrayList<String[]> sendData = new ArrayList<String[]>();
        sendData.add(new String[]{"msisdn", primaryMsisdn});
        sendData.add(new String[]{"subType", "trial"});
        sendData.add(new String[]{"request_id", "123"});
        mApiCoordinator.callApi(AonApi.AON_GET_SERVICE_STATUS_NEW,
                AonErrorCode.KeyApi.proxy_getServiceStatus,
                sendData,
                ApiCoordinator.TaskType.SingleTask,
                new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object retObj) {
                        onGotServerTime((String) retObj);
                    }
                },
                "trial");
    }

    private void onGotServerTime(String respText) {
        // A null, empty or '#'-prefixed response ends here with only a dialog. Text after '#' is
        // appended to the general error, so '#timeout' appends 'timeout'.
        if (respText == null || respText.startsWith("#") || respText.isEmpty()) {
            String errorMsg = "";
            if (respText != null && respText.startsWith("#")) {
                errorMsg = respText.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorMsg, mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String statusCode = readJSONObjectByName(respText, "code");
        String statusString = readJSONObjectByName(respText, "status");
        String resultString = readJSONObjectByName(respText, "result");

        // Accepts either spelling of the server-time key, trying serverTime first.
        String serverTime = readJSONObjectByName(resultString, "serverTime");
        if (serverTime == null || serverTime.length() == 0) {
            serverTime = readJSONObjectByName(resultString, "server_time");
        }
        String contractEndTime = readJSONObjectByName(resultString, "contract_end");

        // Only the first addon entry is read; any later entries are ignored.
        ArrayList<JSONObject> addonList = readJSONArrayObjectByName(resultString, "addon");

        String haltDate = "";
        String deprovisionStatus = "";
        if (addonList.size() == 0) {
            mIsAonDeletedAlreadyInServer = true;
        } else {
            mSecondaryNumberImsi = readJSONObjectByName(addonList.get(0).toString(), "imsi");

            String aonFlag = readJSONObjectByName(addonList.get(0).toString(), "flag");
            if (aonFlag.equalsIgnoreCase("D")) {
                mIsAonDeletedAlreadyInServer = true;
            }
            deprovisionStatus = readJSONObjectByName(addonList.get(0).toString(), "deprovision_status");

            haltDate = readJSONObjectByName(addonList.get(0).toString(), "haltdate");
        }

        // An empty string becomes the current device time through stringToDateTime, so a missing
        // server time falls back to the local clock.
        DateTime serverDateTime = stringToDateTime(serverTime);
        DateTime contractEndDateTime = stringToDateTime(contractEndTime);
        DateTime trialEndDateTime = null;
        // A non-empty halt date takes priority over contract end as the trial end.
        if (haltDate != null && haltDate.length() > 0) {
            trialEndDateTime = stringToDateTime(haltDate);
            LogManager.i("TrialEndActivity", "haltdate:" + trialEndDateTime);
        } else {
            trialEndDateTime = stringToDateTime(contractEndTime);
            LogManager.i("TrialEndActivity", "contractEndDateTime:" + contractEndDateTime);
        }
        LogManager.i("TrialEndActivity", "serverDateTime:" + serverDateTime);
        LogManager.i("TrialEndActivity", "trialEndDateTime:" + trialEndDateTime + ",de:" + deprovisionStatus);

        //check if >7 days
        DateTime trialEndDateTimePlus7Days = trialEndDateTime.plusDays(7);
        // isAfter is strict: if the trial ends at midnight of day D, a server time of exactly
        // midnight on D+7 still counts as within, while one second later counts as past.
        boolean isExceed7Days = serverDateTime.isAfter(trialEndDateTimePlus7Days);
        // Deprovision status M forces the expired path whatever the times are.
        if (isExceed7Days || "M".equals(deprovisionStatus)) {
            LogManager.i("TrialEndActivity", "is exceed 7 days");

            // false selects the no-upgrade variant of TrialEndFragment, while
            // keepAonAndUpgradePlan passes true.
            addFragment(R.id.content_fragment_container,
                    TrialEndFragment.getInstance(false, mSecondaryNumber.getMsisdn()), FragmentTags.TrialEnd.name());
        } else {
            LogManager.i("TrialEndActivity", "within 7 days");
            ArrayList<SecondaryNumber> snList = new ArrayList<SecondaryNumber>();
            snList.add(mSecondaryNumber);
            keepAonAndUpgradePlan(snList, mUserProfile.getPrimaryMsisdn());
        }
    }

    /**
     * Parses the fixed pattern of 14 digits for year, month, day, hour, minute and second with no
     * separators. An empty string gives the current time, other text Joda cannot match makes it
     * throw IllegalArgumentException, and the input must not be null.
     */
    private DateTime stringToDateTime(String timeString) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");
        DateTime dataTime = null;
        if (timeString.equals("")) {
            dataTime = new DateTime();
        } else {
            dataTime = formatter.parseDateTime(timeString);
        }

        return dataTime;
    }

    private void deprovisionAon(ArrayList<SecondaryNumber> snList, String primaryNumber) {
        // Records the first number and the deprovisioning flag in fields CommonActivity declares,
        // then hands the whole list to the coordinator with this activity as context.
        mDeprovisionSn = snList.get(0);
        mIsDeprovisioningTrial = true;
        mApiCoordinator.deprovisionAon(this, primaryNumber, snList, ApiCoordinator.TaskType.SingleTask);
    }

    private void keepAonAndUpgradePlan(ArrayList<SecondaryNumber> snList, String primaryNumber) {
        // SMC postpaid users get the upgrade variant of TrialEndFragment, whose register action
        // comes back as onRegisterClicked(true). Everyone else goes to PaymentActivity under
        // request 123.
        if (mApplication.isIsSmcPostpaid()) {
            addFragment(R.id.content_fragment_container,
                    TrialEndFragment.getInstance(true, mSecondaryNumber.getMsisdn()), FragmentTags.TrialEnd.name());
        } else {
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra("type", PaymentActivity.PaymentType.TrialUpgradePlan.name());
            intent.putExtra("isAonDeletedByServer", mIsAonDeletedAlreadyInServer);
            intent.putExtra("sn_imsi", mSecondaryNumberImsi);
            startActivityForResult(intent, REQUEST_UPGRADE_TRIAL_NUMBER);
        }
    }

    @Override
    public void onRegisterClicked(boolean isD2YUpgradePlan) {
        // true comes from the upgrade variant of the fragment; false means the user does not
        // upgrade.
        if (isD2YUpgradePlan) { // only for smc
            NetworkManager networkManager = new NetworkManager(getApplicationContext());
            SmcManager smcManager = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
            NetworkStatus networkStatus = networkManager.getStatusNow();

            String primaryMsisdn = mUserProfile.getPrimaryMsisdn();
            SecondaryNumberHandler snHandler = SecondaryNumberHandler.getInstance(getApplicationContext());
            // Only the first returned entry is used, so the list must not be empty.
            ArrayList<SecondaryNumber> snList = snHandler.getSecondaryNumber(primaryMsisdn, 12, false);
            SecondaryNumber sn = snList.get(0);

            // The web upgrade opens only when Wi-Fi is neither on nor connecting and the
            // SmcManager SIM check passes. Otherwise PaymentActivity opens in invalid-network
            // mode; both return under request 124.
            if (!networkStatus.isWifiOn() && !networkStatus.isWifiConnecting() &&
                    smcManager.isUsingPelterelSim(getApplicationContext(), 1) == true) {
                LogManager.d("TrialEndActivity", "onRegisterClicked  isSMCPostPaid and SMC_SIM_HK");
                Intent upgradePlanIntent = new Intent(getApplicationContext(), UpgradePlanWebViewActivity.class);
                upgradePlanIntent.putExtra("pn", primaryMsisdn);
                upgradePlanIntent.putExtra("sn", sn.getMsisdn());
                startActivityForResult(upgradePlanIntent, REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID);
            } else {
                LogManager.d("TrialEndActivity", "onRegisterClicked  isSMCPostPaid but not SMC_SIM_HK");
                Intent paymentIntent = new Intent(getApplicationContext(), PaymentActivity.class);
                paymentIntent.putExtra("type", PaymentActivity.PaymentType.InvalidNetwork_UpgradeTrial.name());
                paymentIntent.putExtra("invalidNetworkPn", primaryMsisdn);
                paymentIntent.putExtra("invalidNetworkSn", sn.getMsisdn());
                startActivityForResult(paymentIntent, REQUEST_UPGRADE_TRIAL_NUMBER_POSTPAID);
            }
        } else {
            // Declining clears the trial-not-ended preference, then either deprovisions the stored
            // numbers or, when none are stored, marks the number deleted and goes straight to
            // activation.
            mApplication.storeDataToDevice("TRIAL_NOT_ENDED_PREF_KEY", "false");

            UserProfile userProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            SecondaryNumberHandler snHandler = SecondaryNumberHandler.getInstance(getApplicationContext());
            ArrayList<SecondaryNumber> snList = snHandler.getSecondaryNumber(userProfile.getPrimaryMsisdn(), 1, true);
            if (snList != null && snList.size() > 0) {
                deprovisionAon(snList, userProfile.getPrimaryMsisdn());
            } else {
                mIsDeletedAon = true;
                mApplication.setIsInTrial(false);
                MessageFragment msgFragment = MessageFragment.newInstance(mApplication.getStringByApp(R.array.msg_activating),
                        "", "activating");
                // Adds when the container is empty and replaces otherwise, so only one content
                // fragment is ever held.
                if (getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) == null) {
                    addFragment(R.id.content_fragment_container, msgFragment, FragmentTags.Message.name());
                } else {
                    replaceFragment(R.id.content_fragment_container, msgFragment, FragmentTags.Message.name());
                }
                TopBannerFragment topBannerFrg = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                topBannerFrg.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
                topBannerFrg.setRightBtnMode(TopBannerFragment.RightButton.Empty);
                topBannerFrg.setBannerMode(TopBannerFragment.BannerMode.MainPage);

                AonAppChecker appChecker = new AonAppChecker(this);
                appChecker.addListener(this);
                // The activity is registered as the checker's listener, so what follows the check
                // is driven from that callback.
                appChecker.checkSubscritpionStatusAfterDeleteAon(userProfile.getPrimaryMsisdn(), true, ApiCoordinator.TaskType.SerialTaskStart);
            }
        }
    }

    @Override
    public void onBackPressed() {

        getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        TopBannerFragment topBannerFrg = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);

        LogManager.i("TrialEndActivity", "onBackPressed left btn:" + topBannerFrg.getLeftBtnMode());
        // Back is swallowed unless the banner's left button is Back; every path in this class sets
        // it to Empty.
        if (topBannerFrg.getLeftBtnMode() == TopBannerFragment.LeftButton.Back) {
            LogManager.i("TrialEndActivity", "onBackPressed super");
            super.onBackPressed();
        }
    }

    @Override
    public void onUpgradeTrialPlanSuccessNextClicked() {
        // Shared end step after an upgrade: it shows the activating message, clears the in-trial
        // flag and the account number, and runs the subscription check after 10 * 1000 ms, which
        // is 10 seconds.
        MessageFragment msgFragment = MessageFragment.newInstance(mApplication.getStringByApp(R.array.msg_activating),
                "", "activating");
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) == null) {
            addFragment(R.id.content_fragment_container, msgFragment, FragmentTags.Message.name());
        } else {
            replaceFragment(R.id.content_fragment_container, msgFragment, FragmentTags.Message.name());
        }
        TopBannerFragment topBannerFrg = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFrg.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        topBannerFrg.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        topBannerFrg.setBannerMode(TopBannerFragment.BannerMode.MainPage);

        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();
        mApplication.setIsInTrial(false);

        AonAppChecker appChecker = new AonAppChecker(this);
        appChecker.addListener(this);
        appChecker.checkSubscritpionStatusWithDelay(userProfile.getPrimaryMsisdn(), true, ApiCoordinator.TaskType.SingleTask, 10 * 1000L);

        mApplication.setAccNumber(null);
    }

    @Override
    public void onMessageNextClicked(String tag) {

    }
}
