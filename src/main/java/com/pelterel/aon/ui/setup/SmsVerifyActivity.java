/*
 * Runs first-time setup for a phone number: a quick tour, then trial content, number entry, an SMS
 * PIN check and creation of a user profile. onCreate picks the entry path from intent extras. From
 * there, each step's API callback opens the next fragment or calls the next method:
 * onOTAContentConfirm, onMsisdnConfirmed, onVerifiedPN, requestPin, onPinConfirmed, getDeviceId,
 * then onSuccessConfirmed. The number returned by the PIN request is kept in mMsisdn and reused by
 * every later call, so it is saved and restored with the instance state.
 */
package com.pelterel.aon.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.setup.fragment.OTAContentFragment;
import com.pelterel.aon.ui.setup.fragment.RegisterNumberFragment;
import com.pelterel.aon.ui.setup.fragment.StepIndicatorFragment;
import com.pelterel.aon.ui.setup.fragment.VerifyPinFragment;
import com.pelterel.aon.ui.setup.listener.OTAContentListener;
import com.pelterel.aon.ui.setup.listener.VerifyMsisdnListener;
import com.priretec.vakalibrary.LogManager;

/**
 * Acts as listener for both the number/PIN fragments and the trial-content fragment, so fragments
 * report user actions back here rather than calling APIs themselves.
 */
public class SmsVerifyActivity extends CommonActivity implements VerifyMsisdnListener,
        OTAContentListener {

    // Manager
    private ApiCoordinator mApiCoordinator = null;
    /**
     * Created fresh for each activity instance, unlike mApiCoordinator, which is fetched as an
     * application-wide instance.
     */
    private SetupCoordinator mSetupCoordinator = null;

    // Global Variables
    private String mMsisdn = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class sets mIsKilledApp, setup stops before the layout and both
        // coordinators are created, so later callbacks must not run in that state.
        if (mIsKilledApp) {return;}
        setContentView(R.layout.activity_sms_verify);

        mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
        mSetupCoordinator = new SetupCoordinator();

        // Fragments are built only on first creation; on recreation the fragment manager restores
        // them and mMsisdn comes back through onRestoreInstanceState.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("backFromQuickTour", false)) {
                onDoneQuickTour();

            } else if (getIntent().getBooleanExtra("isShowSuccessOnly", false) == false) {
                // Start with QuickTour Activity
                Intent i = new Intent(this, QuickTourActivity.class);
                i.putExtra("fromSmsVerify", true);
                startActivity(i);
                // This activity finishes as it launches the quick tour, so it is not left behind
                // the tour; the tour is told it came from here through "fromSmsVerify".
                finish();

            } else {
                // Success-only mode: the screen opens straight on the verified-PIN success view,
                // with a banner that has no buttons.
                TopBannerFragment topBannerFragment = (TopBannerFragment)
                        getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
                topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);

                VerifyPinFragment verifyPinFragment = new VerifyPinFragment();
                addFragment(R.id.content_fragment_container,
                        verifyPinFragment, FragmentTags.VerifyPin.name());
                verifyPinFragment.setSuccessView();
                // This local listener replaces the activity's own onSuccessConfirmed for this
                // path, so no registration or profile check runs here; only the success action
                // does anything.
                verifyPinFragment.setListener(new VerifyMsisdnListener() {
                    @Override
                    public void onSuccessConfirmed() {
                        // Start Aon Activity
                        Intent aonIntent = new Intent(SmsVerifyActivity.this, AddAonActivity.class);
                        // Clearing the task means Back from the next screen cannot return to any
                        // setup screen.
                        aonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        aonIntent.putExtra("setupLabel", true);
                        startActivity(aonIntent);
                        finish();
                    }

                    @Override
                    public void onMsisdnConfirmed(String msisdn) {

                    }

                    @Override
                    public void onPinConfirmed(String pin) {

                    }
                });

                addFragment(R.id.step_fragment_container,
                        StepIndicatorFragment.getInstance(StepIndicatorFragment.StepMode.Auth),
                        FragmentTags.StepIndicator.name());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mIsKilledApp) {return;}

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("msisdn", mMsisdn);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMsisdn =savedInstanceState.getString("msisdn");
    }

    /******************************************************************************
     *
     *
     *
     * Interface Implementation
     *
     *
     *
     *******************************************************************************/

    /*****************************************************************************
     * For VerifyMsisdnListener
     *****************************************************************************/
    @Override
    public void onMsisdnConfirmed(final String msisdn) {

        CommonApiCallback commonApiCallback = new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object object) {
                String response = (String) object;
                onVerifiedPN(msisdn, response);
            }
        };
        // The entered number gets the "852" prefix for the status lookup, e.g. "91234567" becomes
        // "85291234567"; the callback hands the raw string response to onVerifiedPN.
        mApiCoordinator.getSubscriptionStatusSimple(mApplication, "852" + msisdn,
                ApiCoordinator.TaskType.SingleTask, commonApiCallback, 0);

    }

    /**
     * Routes on the subscription-status response: a failure report goes to the checker's API-error
     * case, code "82" to the RegisterPnWithAon case, and anything else continues to the SMS PIN
     * request.
     */
    private void onVerifiedPN(String msisdn, String recordedValue) {
        String errorValue = "";
        // The null test runs first so the later string calls are safe. A response starting with
        // "#" carries an error value after the mark, e.g. "#X12" gives "X12". A null or empty
        // response passes an empty error value.
        if (recordedValue == null || recordedValue.startsWith("#") ||
                recordedValue.isEmpty()) {

            if (recordedValue != null && recordedValue.startsWith("#")) {
                errorValue = recordedValue.substring(1);
            }
            onAonServiceCheckComplete( AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                    errorValue,
                    true);
            return;
        }
        readJSONObjectByName(recordedValue, "status");
        // The response is read as JSON, and only its "code" field decides the branch below.
        String errorCode = readJSONObjectByName(recordedValue, "code");

        if (errorCode.equals("82")) {
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.RegisterPnWithAon, "", true);
        } else {
            requestPin(msisdn);
        }
    }

    /**
     * Asks the server to send a PIN to the number in the app's current language; only on success
     * does the screen move to PIN entry.
     */
    private void requestPin(String msisdn) {

        CommonApiCallback callback = new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object o) {
                VerifyPinFragment verifyPinFragment = new VerifyPinFragment();
                replaceFragment(R.id.content_fragment_container,
                        verifyPinFragment,
                        FragmentTags.VerifyPin.name(),
                        true,
                        FragmentTags.VerifyPin.name());

                // The stored number comes from the API result, not from the msisdn argument;
                // validatePin, getDeviceId and appRegister all use this value later.
                mMsisdn = (String) o;

                TopBannerFragment topBannerFragment = (TopBannerFragment)
                        getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                // PIN entry gets a Back button in the banner; onBackPressed restores the language
                // button when leaving this fragment.
                topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            }

            @Override
            public void failCallback(ErrorType type, String errorCode) {
                // An invalid number gets its own message; any other error shows the general
                // message with a code mapped for the submit-number API.
                if ("INVALID_PARAM".equals(errorCode)) {
                    showAlertDialog(
                            mApplication.getStringByApp(R.array.msg_auth_invalid_no),
                            mApplication.getStringByApp(R.array.btn_ok));
                    onPostCallApi();
                } else {
                    showAlertDialog(
                            mApplication.getStringByApp(R.array.msg_api_general_error) +
                                    AonErrorCode.getCode(errorCode,
                                            AonErrorCode.KeyApi.auth_submitMsisdn),
                            mApplication.getStringByApp(R.array.btn_ok));
                }
            }

            @Override
            public void onPreCallApi() {
                // Both hooks forward to the activity, so the activity's own progress handling
                // wraps this request.
                SmsVerifyActivity.this.onPreCallApi();
            }

            @Override
            public void onPostCallApi() {
                SmsVerifyActivity.this.onPostCallApi();
            }
        };

        UserProfileHandler.getInstance(getApplicationContext()).requestPin(
                msisdn,
                mApplication.getAppLanguage(),
                ApiCoordinator.TaskType.SingleTask,
                callback);
    }

    /**************************************************************************
     * CommonActivity implementation
     *************************************************************************/
    @Override
    public void onBackPressed() {
        // The current content fragment decides what Back does; after that branch the base class
        // handles the press as usual.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);

        if (fragment instanceof RegisterNumberFragment) {
            LogManager.i("onBackBtnClicked", "RegisterNumberFragment");


        } else if (fragment instanceof VerifyPinFragment) {
            LogManager.i("onBackBtnClicked", "VerifyPinFragment");

            TopBannerFragment topBannerFragment = (TopBannerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            // Leaving PIN entry puts back the banner used on the number-entry screen: language
            // button on the right, nothing on the left.
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Language);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);

        } else if (fragment instanceof OTAContentFragment) {
            // On the first setup screen, Back closes the activity.
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onBackBtnClicked() {
        super.onBackBtnClicked();
        // The banner's back button runs the same fragment-specific logic as the system Back key.
        onBackPressed();
    }

    /*****************************************************************************
     * For VerifyMsisdnListener
     ****************************************************************************/
    /*
     *
     * When User input and verify their PIN
     * @param pin : input Pin
     */
    @Override
    public void onPinConfirmed(String pin) {
        // Starts a serial task chain: PIN validation is the start, and the device-ID request in
        // getDeviceId is the middle step, fed with the token returned here.
        UserProfileHandler.getInstance(getApplicationContext()).validatePin(
                mMsisdn,
                pin,
                ApiCoordinator.TaskType.SerialTaskStart,
                new CommonApiCallback() {
                    @Override
                    public void successCallback(Object object) {
                        final String token = (String) object;
                        getDeviceId(token);
                    }

                    @Override
                    public void failCallback(ErrorType errorType, String errorCode) {
                        // A rejected PIN shows a retry message; other failures show the general
                        // message with the default verify-PIN code, and the server code is not
                        // passed on.
                        if ("USER_NOT_AUTH".equals(errorCode)) {
                            showAlertDialog(
                                    mApplication.getStringByApp(R.array.msg_verify_pin_failed),
                                    mApplication.getStringByApp(R.array.btn_ok));
                            onPostCallApi();
                        } else {
                            showAlertDialog(
                                    mApplication.getStringByApp(R.array.msg_api_general_error) +
                                            AonErrorCode.getDefaultApiErrorCode(
                                                    AonErrorCode.KeyApi.auth_verifyPin,
                                                    null),
                                    mApplication.getStringByApp(R.array.btn_ok));
                        }
                    }

                    @Override
                    public void onPreCallApi() {
                        SmsVerifyActivity.this.onPreCallApi();
                    }

                    @Override
                    public void onPostCallApi() {
                        SmsVerifyActivity.this.onPostCallApi();
                    }
                }
        );
    }

    /**
     * Requests a device ID for the 852-prefixed stored number, using the PIN token and the SIM
     * IMSI. On success it builds the local user profile from the same number, token and IMSI, then
     * continues to onSuccessConfirmed.
     */
    private void getDeviceId(final String token) {
        UserProfileHandler.getInstance(getApplicationContext()).getDeviceId(
                PhoneNumUtil.add852(mMsisdn),
                token,
                mApplication.getIMSI(),
                ApiCoordinator.TaskType.SerialTaskMiddle,
                new CommonApiCallback() {
                    @Override
                    public void successCallback(Object object) {
                        String deviceId = (String) object;

                        mSetupCoordinator.createUserProfile(
                                PhoneNumUtil.add852(mMsisdn),
                                deviceId,
                                token,
                                mApplication.getIMSI());
                        onSuccessConfirmed();
                    }

                    @Override
                    public void failCallback(ErrorType errorType, String errorCode) {
                        // A server error code is mapped through AonErrorCode; when there is no
                        // code, the default code for the register-user API is shown.
                        if (errorCode != null) {
                            showAlertDialog(
                                    mApplication.getStringByApp(R.array.msg_api_general_error) +
                                            AonErrorCode.getCode(errorCode,
                                                    AonErrorCode.KeyApi.aonServer_registerUserAon),
                                    mApplication.getStringByApp(R.array.btn_ok));
                        } else {
                            showAlertDialog(
                                    mApplication.getStringByApp(R.array.msg_api_general_error) +
                                            AonErrorCode.getDefaultApiErrorCode(
                                                    AonErrorCode.KeyApi.aonServer_registerUserAon,
                                                    null),
                                    mApplication.getStringByApp(R.array.btn_ok));
                        }
                    }

                    @Override
                    public void onPreCallApi() {
                        SmsVerifyActivity.this.onPreCallApi();
                    }

                    @Override
                    public void onPostCallApi() {
                        SmsVerifyActivity.this.onPostCallApi();
                    }
                }
        );
    }

    /**
     *
     * When the user profile is created, register the app and check the Aon profile
     */
    @Override
    public void onSuccessConfirmed() {
        // An empty value is stored under "sipProvisioned" before registration starts.
        mApplication.storeDataToDevice("sipProvisioned", "");
        // App registration runs as a hidden task, so it does not drive the progress hooks that the
        // visible steps use.
        mApiCoordinator.appRegister(
                null,
                mApplication.getAppVersion(),
                mMsisdn,
                ApiCoordinator.TaskType.HiddenTask);

        try {
            // The checker reports back to this activity as its listener and checks the profile
            // that getDeviceId just created; any exception is only printed.
            AonAppChecker aonAppChecker = new AonAppChecker(this);
            aonAppChecker.addListener(this);
            aonAppChecker.checkAonProfile(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************
     * When the quick tour is done
     *****************************************************************************/
    public void onDoneQuickTour() {
        // Shows the trial content with an English and a Chinese URL and a "next" button label;
        // this fragment is the one where Back finishes the activity.
        replaceFragment(R.id.content_fragment_container,
                OTAContentFragment.getInstance(
                        AonApi.URL_PELTEREL_TRIAL_ENG,
                        AonApi.URL_PELTEREL_TRIAL_CHI,
                        R.array.btn_next, ""),
                FragmentTags.OTAContent.name(),
                true,
                FragmentTags.OTAContent.name());

        TopBannerFragment topBannerFragment = (TopBannerFragment)
                getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.RightBtn);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Language);

        // The banner container is made visible here, after its buttons are set, whichever path
        // reached this screen.
        findViewById(R.id.top_banner_fragment_container).setVisibility(View.VISIBLE);
    }

    /*****************************************************************************
     * For OTAContentListener
     *****************************************************************************/
    @Override
    public void onOTAContentConfirm(String msisdn) {
        // Moves from trial content to number entry; the msisdn argument is not used here.
        replaceFragment(R.id.content_fragment_container,
                new RegisterNumberFragment(),
                FragmentTags.RegisterNumber.name(),
                true,
                FragmentTags.RegisterNumber.name());
        TopBannerFragment topBannerFragment = (TopBannerFragment)
                getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.RightBtn);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Language);

        findViewById(R.id.top_banner_fragment_container).setVisibility(View.VISIBLE);
    }

}
