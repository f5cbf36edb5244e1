/*
 * Drives the screen shown when a user's secondary numbers are suspended or past their grace
 * period, letting the user either extend (reactivate) a number on a day or year plan or dispose of
 * numbers. onCreate shows either an expiry confirmation or a chooser for suspended numbers. The
 * chooser's pick fills mExtendList or mDisposeList and sets mIsDayPlan, and the later asynchronous
 * callbacks read these fields. Extending runs terms acceptance and a wallet balance check, then
 * reactivation, an automatic top-up-and-recheck chain, or a payment activity whose OK result
 * re-enters the balance check. Disposing calls deprovision, then clears call logs, contacts and
 * possibly the stored token before a subscription recheck.
 */
package com.pelterel.aon.ui.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.recents.CallLogCoordinator;
import com.pelterel.aon.ui.settings.DeprovisionAonCallBack;
import com.pelterel.aon.ui.setup.fragment.CheckBalanceFragment;
import com.pelterel.aon.ui.setup.fragment.DisposeAonConfirmFragment;
import com.pelterel.aon.ui.setup.fragment.HandleSuspendedAonFragment;
import com.pelterel.aon.ui.setup.fragment.StepIndicatorFragment;
import com.pelterel.aon.ui.setup.fragment.TNCForceReadFragment;
import com.pelterel.aon.ui.setup.fragment.TNCFragment;
import com.pelterel.aon.ui.setup.listener.AonExpiredListener;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;
import com.pelterel.aon.ui.setup.listener.PaymentCallBack;
import com.pelterel.aon.ui.setup.listener.ReactiveAonCallBack;
import com.pelterel.aon.ui.setup.listener.TNCListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

/**
 * Serves as the callback object passed to ApiCoordinator calls and AonAppChecker, so API results
 * arrive in the on... methods below. Several interface methods are left empty because this screen
 * does not act on those events.
 */
public class AonExpiredActivity extends CommonActivity implements AonExpiredListener, DeprovisionAonCallBack, PaymentCallBack,
        PaymentApiCallBack, ReactiveAonCallBack, TNCListener {
    /**
     * Numbers chosen for disposal. onHandleSuspendedAonNextClicked sets one number and
     * onConfirmDisposeExpiredAon sets the expiry list. The field is read again when the
     * deprovision result arrives and by removeAonLocally.
     */
    private ArrayList<SecondaryNumber> mDisposeList;
    /**
     * Numbers to reactivate, set to a single entry by onHandleSuspendedAonNextClicked. It is sent
     * to reactiveAon and listed by showExtendSuccessView, so it must be set before either runs.
     */
    private ArrayList<SecondaryNumber> mExtendList;
    private ApiCoordinator mApiCoordinator;
    /**
     * Primary number read once in onCreate from the stored profile. It is passed to the
     * deprovision, reactivation and follow-up balance calls.
     */
    private String mPrimaryNumber;
    /**
     * Plan choice. True gives the day plan, with balance threshold 500 and plan id 12987. False
     * gives threshold 36000 and plan id 13029.
     */
    private boolean mIsDayPlan = true;
    /**
     * One-shot guard read by onPostCallApi: while it is true, the next onPostCallApi clears it and
     * leaves the loading dialog up. It starts true, so the first onPostCallApi after creation also
     * skips the dismiss. onCheckWalletBalance sets it again before starting the top-up chain.
     */
    private boolean mSkipNextDismissLoading = true;
    /**
     * Profile cached in onCreate. onTNCAccept takes the device id from it, while other methods
     * re-read the profile from UserProfileHandler.
     */
    private UserProfile mProfile;


    /**
     * Request code for PaymentActivity, matched in onActivityResult to resume the extend flow
     * after a successful payment.
     */
    private int REQUEST_EXTEND_PAYMENT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has set mIsKilledApp, all setup is skipped: no layout is set, and
        // the coordinator, profile and primary number stay unset.
        if (mIsKilledApp)
            return;
        setContentView(R.layout.activity_add_aon);
        mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        mProfile = userProfileHandler.getUserProfile();
        mPrimaryNumber = mProfile.getPrimaryMsisdn();
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores the existing ones, so adding them again would stack a second copy.
        if (savedInstanceState == null) {
            // The banner starts with no side buttons. onHandleSuspendedAonNextClicked and
            // onBackPressed later switch the left button to Back.
            TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);

            // An intent with expiry set to true carries the label and number lists that the
            // ExceedGracePeriod confirmation shows. Otherwise the user first picks a suspended
            // number to extend or dispose.
            if (getIntent().getBooleanExtra("expiry", false)) {
                ArrayList<String> expiryLabelList = getIntent().getStringArrayListExtra("expiryLabelList");
                ArrayList<String> expiryNumberList = getIntent().getStringArrayListExtra("expiryNumberList");
                DisposeAonConfirmFragment disposeAonConfirmFragment = DisposeAonConfirmFragment.getInstance(DisposeAonConfirmFragment.DisposeType.ExceedGracePeriod, expiryLabelList, expiryNumberList);
                addFragment(R.id.content_fragment_container, disposeAonConfirmFragment, FragmentTags.DisposeAonConfirmFragment.name());
            } else {
                HandleSuspendedAonFragment handleSuspendedAonFragment = new HandleSuspendedAonFragment();
                addFragment(R.id.content_fragment_container, handleSuspendedAonFragment, FragmentTags.DisposeAonFragment.name());
            }
        }


    }

    /**
     * Callback for the wallet top-up chain, used when a day-plan balance is short on an Ottr or
     * Ottc service. Each response increments topupTrialCount. A null or non-OK result retries with
     * this same instance, so the count carries over, and the third failed attempt shows the top-up
     * failure alert. On OK it rechecks the balance and reactivates once the balance reaches the
     * plan fee.
     */
    private class StoreTopupWalletCallback extends CommonApiCallback {
        /**
         * Per-instance attempt counter. onCheckWalletBalance creates a fresh callback for each
         * top-up chain, so each chain starts at zero.
         */
        private int topupTrialCount = 0;

        @Override
        public void successCallback(Object result) {
            topupTrialCount++;
            String response = (String) result;
            // A null response counts as a failed attempt. The last retry argument grows with the
            // count: after attempt 1 it is (1-1)*10000+30000 = 30000, after attempt 2 it is 40000,
            // and attempt 3 ends the chain.
            if (response == null) {
                if (topupTrialCount >= 3) {
                    showAlertWithBackHomeDialog(mApplication.getStringByApp(R.array.msg_topup_fail), mApplication.getStringByApp(R.array.btn_ok));
                } else {
                    UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
                    UserProfile userProfile = userProfileHandler.getUserProfile();
                    mApiCoordinator.storeTopupWallet(this, userProfile.getDeviceId(), mApplication.getAccNumber(), "12987", ApiCoordinator.TaskType.SerialTaskStart, (topupTrialCount - 1) * 10000 + 30000);
                }
                return;
            }

            String status = readJSONObjectByName(response, "status");
            String code = readJSONObjectByName(response, "code");
            // On OK the balance is re-read with last argument 30000 before reactivation. The
            // nested callback keeps its own callCount.
            if ("OK".equals(status)) {
                mApiCoordinator.checkWalletBalanceCommon(new CommonApiCallback() {
                    private int callCount = 0;

                    @Override
                    public void successCallback(Object result) {
                        // callCount counts balance responses for this one nested instance, which
                        // passes itself back as the callback on each recheck.
                        callCount++;
                        String response = (String) result;

                        // Null, empty or '#'-prefixed responses end the chain with a general
                        // error, and for '#' the text after it is appended as the error code.
                        // Checking null first keeps startsWith from running on a null.
                        if (response == null || response.startsWith("#") || response.isEmpty()) {
                            String errorCode = "";
                            if (response != null && response.startsWith("#")) {
                                errorCode = response.substring(1);
                            }
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
                            return;
                        }

                        String status = CommonActivity.readJSONObjectByName(response, "status");
                        String code = CommonActivity.readJSONObjectByName(response, "code");
                        if ("OK".equals(status)) {
                            int balance = readJSONObjectIntByName(response, "balance");
                            LogManager.i(" onCheckWalletBalance", "~balance:" + balance);
                            // The plan fee: 500 for the day plan, 36000 otherwise, the same
                            // thresholds onCheckWalletBalance uses.
                            boolean isWalletBalanceEnough = balance >= (mIsDayPlan ? 500 : 36000) ? true : false;

                            // A short balance is rechecked with last argument
                            // callCount*10000+30000. That gives 40000 after the first short read
                            // and 50000 after the second, and the third short read shows the
                            // top-up failure alert.
                            if (!isWalletBalanceEnough) {
                                LogManager.i("onCheckWalletBalance", "~callCount: " + callCount);
                                if (callCount >= 3) {
                                    showAlertWithBackHomeDialog(mApplication.getStringByApp(R.array.msg_topup_fail), mApplication.getStringByApp(R.array.btn_ok));
                                } else {
                                    mApiCoordinator.checkWalletBalanceCommon(this,
                                            mPrimaryNumber, mApplication.getAccNumber(), "12987",
                                            ApiCoordinator.TaskType.SerialTaskMiddle, callCount * 10000 + 30000);
                                }
                                return;
                            }
                            // With enough balance, reactivation runs as the SerialTaskEnd call
                            // with the activity as callback, so the result reaches onReactiveAon.
                            mApiCoordinator.reactiveAon(AonExpiredActivity.this, mPrimaryNumber, mExtendList, mIsDayPlan, ApiCoordinator.TaskType.SerialTaskEnd);
                        } else {
                            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance), mApplication.getStringByApp(R.array.btn_ok), true);
                        }
                    }

                    // A failed balance call is not retried; it only shows the error message.
                    @Override
                    public void failCallback(ErrorType type, String errorMessage) {
                        showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorMessage, mApplication.getStringByApp(R.array.btn_ok));
                    }

                    // The loading hooks are forwarded to the activity, so its
                    // mSkipNextDismissLoading guard governs these nested calls too.
                    @Override
                    public void onPreCallApi() {
                        AonExpiredActivity.this.onPreCallApi();
                    }

                    @Override
                    public void onPostCallApi() {
                        AonExpiredActivity.this.onPostCallApi();
                    }
                }, mPrimaryNumber, mApplication.getAccNumber(), "12987", ApiCoordinator.TaskType.SerialTaskMiddle, (30000));
            } else if (topupTrialCount >= 3) {
                showAlertWithBackHomeDialog(mApplication.getStringByApp(R.array.msg_topup_fail), mApplication.getStringByApp(R.array.btn_ok));
            } else {
                UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
                UserProfile userProfile = userProfileHandler.getUserProfile();
                mApiCoordinator.storeTopupWallet(this, userProfile.getDeviceId(), mApplication.getAccNumber(), "12987", ApiCoordinator.TaskType.SerialTaskStart, (topupTrialCount - 1) * 10000 + 30000);
            }

        }

        /**
         * The count is incremented before the comparison, so the same three-attempt limit applies.
         * The last failure shows the error message rather than the back-home alert.
         */
        @Override
        public void failCallback(ErrorType type, String errorMessage) {
            if (++topupTrialCount >= 3) {
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorMessage, mApplication.getStringByApp(R.array.btn_ok));
            } else {
                UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
                UserProfile userProfile = userProfileHandler.getUserProfile();
                mApiCoordinator.storeTopupWallet(this, userProfile.getDeviceId(), mApplication.getAccNumber(), "12987", ApiCoordinator.TaskType.SerialTaskStart, (topupTrialCount - 1) * 10000 + 30000);
            }
        }

        @Override
        public void onPreCallApi() {
            AonExpiredActivity.this.onPreCallApi();
        }

        @Override
        public void onPostCallApi() {
            AonExpiredActivity.this.onPostCallApi();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mIsKilledApp)
            return;
    }

    /**
     * Final step of disposal, shown by DeleteAonTask after local cleanup. Pressing OK closes the
     * dialog and starts a subscription status check tagged SerialTaskStart, with this activity as
     * listener. Exceptions there are only printed.
     */
    private void promptDeleteSuccess(boolean isDeleteAll) {
        String msg = "";
        msg = mApplication.getStringByApp(R.array.msg_AonExpired_dispose_success);
        DialogInterface.OnClickListener positiveLis = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    AonAppChecker aonAppChecker = new AonAppChecker(AonExpiredActivity.this);
                    UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
                    UserProfile userProfile = userProfileHandler.getUserProfile();
                    aonAppChecker.addListener(AonExpiredActivity.this);
                    aonAppChecker.checkSubscritpionStatusAfterDeleteAon(userProfile.getPrimaryMsisdn(), true, ApiCoordinator.TaskType.SerialTaskStart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        showAlertDialog("", msg, mApplication.getStringByApp(R.array.btn_ok), null, positiveLis, null);
    }

    /**
     * Records the plan for the later balance check and payment, then replaces the content with the
     * force-read terms fragment built from both language URLs. The flow continues in onTNCAccept.
     */
    @Override
    public void onConfirmExtendAon(boolean isDayPlan) {
        mIsDayPlan = isDayPlan;
        String url;
        url = AonApi.URL_TNC_ENG;
        if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
            url = AonApi.URL_TNC_CHI;
        }
        TNCForceReadFragment tncFragment = TNCForceReadFragment.getInstance(AonApi.URL_TNC_ENG, AonApi.URL_TNC_CHI);
        replaceFragment(R.id.content_fragment_container, tncFragment, FragmentTags.TNC.name(), true, FragmentTags.TNC.name());
    }


    /**
     * Routes the fragment's back button through onBackPressed, so the same fragment-specific
     * restoring applies.
     */
    @Override
    public void onBackBtnClicked() {
        onBackPressed();
    }

    /**
     * Only RESULT_OK from the extend payment resumes the flow. It re-enters onTNCAccept, which
     * rechecks the balance rather than reactivating directly, so reactivation still depends on the
     * balance reaching the plan fee. Any other result leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EXTEND_PAYMENT) {
            if (resultCode == RESULT_OK) {
                this.onTNCAccept();
            }
        }
    }

    /**
     * Inspects the fragment in the content container before the default back handling runs.
     * Leaving a TNCFragment re-adds the payment step indicator and resets the banner, undoing what
     * onTNCClicked and onPPClicked changed. Leaving a DisposeAonConfirmFragment first starts the
     * post-extend subscription check.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        if (fragment != null) {
            if (fragment instanceof TNCFragment) {
                addFragment(R.id.step_fragment_container, StepIndicatorFragment.getInstance(StepIndicatorFragment.StepMode.Payment), FragmentTags.StepIndicator.name());
                TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            } else if (fragment instanceof DisposeAonConfirmFragment) {
                onExtendSuccess();
            }
        }
        super.onBackPressed();
    }

    /**
     * Asks for confirmation before deprovisioning mDisposeList as a single task; the result
     * arrives in onDeprovisionAon. The cancel listener does nothing, and exceptions from the call
     * are only printed.
     */
    public void showAlertToConfirmDisposeAON() {
        DialogInterface.OnClickListener positiveLis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    mApiCoordinator.deprovisionAon(AonExpiredActivity.this, mPrimaryNumber, mDisposeList, ApiCoordinator.TaskType.SingleTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        showAlertDialog("", mApplication.getStringByApp(R.array.label_setting_deleteNumber_removeLabel), mApplication.getStringByApp(R.array.btn_confirm), mApplication.getStringByApp(R.array.btn_cancel), positiveLis, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Builds the display lists from mExtendList, one label and one formatted number per entry in
     * list order, and replaces the content with a Success confirmation.
     */
    public void showExtendSuccessView() {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<String> numbers = new ArrayList<String>();
        for (SecondaryNumber el : mExtendList) {
            labels.add(el.getLabel());
            numbers.add(PhoneNumUtil.displayPhoneNumIgnorePrefix(el, el.getMsisdn()));
        }

        DisposeAonConfirmFragment disposeAonConfirmFragment = DisposeAonConfirmFragment.getInstance(DisposeAonConfirmFragment.DisposeType.Success, labels, numbers);
        replaceFragment(R.id.content_fragment_container, disposeAonConfirmFragment, FragmentTags.ExtendAonConfirmFragment.name());
        disposeAonConfirmFragment.setExtendSuccessView(disposeAonConfirmFragment.getView(), null);
    }

    /**
     * A dispose confirmation from the fragment passes through one more confirm dialog before any
     * API call.
     */
    @Override
    public void onConfirmDisposeSome() {
        showAlertToConfirmDisposeAON();
    }

    /**
     * Handles the deprovision result. Null, empty or '#'-prefixed text shows a general error, with
     * the part after '#' appended as the code. On status OK it starts a LogoutAONHessTask for the
     * disposed numbers, stores sipProvisioned as N, deletes call logs and removes contacts. Other
     * statuses show the code mapped for proxyDeprovision.
     */
    @Override
    public void onDeprovisionAon(String jsonResponse) {
        if (jsonResponse == null || jsonResponse.startsWith("#") || jsonResponse.isEmpty()) {
            String errorCode = "";
            if (jsonResponse != null && jsonResponse.startsWith("#")) {
                errorCode = jsonResponse.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String code = readJSONObjectByName(jsonResponse, "code");
        String status = readJSONObjectByName(jsonResponse, "status");
        if (status.equals("OK")) {
            new LogoutAONHessTask(mDisposeList, false).execute();
            mApplication.storeDataToDevice("sipProvisioned", "N");

            // remove call logs of the currently selected secondary number
            int count = 0;
            CallLogCoordinator callLogCoordinator = new CallLogCoordinator(mApplication.isInTrial());
            // Logs are deleted only for the selected secondary number: through the SIP log when
            // SIP is enabled for it, otherwise by its prefix. With no selection, count stays 0.
            if (mApplication.getSelectedSecondaryNumber() != null) {
                if (mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber())) {
                    LogManager.i("onDeprovisionAon",
                            "delete sip call log of " + mApplication.getSelectedSecondaryNumber().getPrefix());
                    count = callLogCoordinator.deleteSIPCallLog(getApplicationContext(),
                            mApplication.getSelectedSecondaryNumber());
                } else {
                    LogManager.i("onDeprovisionAon",
                            "delete normal call log of " + mApplication.getSelectedSecondaryNumber().getPrefix());
                    count = callLogCoordinator.deleteCallLog(getApplicationContext(),
                            mApplication.getSelectedSecondaryNumber().getPrefix());
                }
            }
            LogManager.i("onDeprovisionAon", "delete call log result: " + count);
            removeAonLocally(mDisposeList);
        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyDeprovision), mApplication.getStringByApp(R.array.btn_ok));
        }
    }

    /**
     * Gathers each disposed number's contacts by prefix on the calling thread, keeping only
     * non-empty lists, then hands them to DeleteAonTask on the thread pool. The number lists are
     * read after deprovisioning, so they reflect what is left.
     */
    private void removeAonLocally(ArrayList<SecondaryNumber> disposeList) {
        ContactsCoordinator contactsCoordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
        ArrayList<Object> list = new ArrayList<Object>();
        for (SecondaryNumber n : mDisposeList) {
            LogManager.d("removeAonLocally", "aon:" + n.getMsisdn());
            ArrayList contactsList = contactsCoordinator.getContactsList(n.getPrefix());
            if (contactsList != null && contactsList.size() > 0) {
                LogManager.d("removeAonLocally", "count:" + contactsList.size());
                list.add(contactsList);
            }
        }

        SecondaryNumberHandler secondaryNumberHandler = SecondaryNumberHandler.getInstance(getApplicationContext());
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();
        ArrayList<SecondaryNumber> activeNumberList = secondaryNumberHandler.getActiveSecondaryNumber(userProfile.getPrimaryMsisdn(), 1, true);
        ArrayList<SecondaryNumber> suspendedNumberList = secondaryNumberHandler.getSuspendSecondaryNumber(userProfile.getPrimaryMsisdn(), 1, true, false);

        // For example, 0 active and 0 suspended numbers gives true and the task clears the smc
        // token; any remaining number keeps it.
        boolean needClearSmcToken = activeNumberList.size() + suspendedNumberList.size() == 0;

        DeleteAonTask task = new DeleteAonTask(list, mDisposeList, needClearSmcToken);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes raw contacts off the UI thread. onPreExecute shows the loading dialog, and
     * onPostExecute closes it and shows the success prompt. mList holds one contact list per
     * disposed number, typed as Object.
     */
    private class DeleteAonTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<Object> mList;
        ContactsCoordinator coordinator;
        boolean mNeedClearSmcToken = false;

        public DeleteAonTask(ArrayList<Object> list, ArrayList<SecondaryNumber> disposeList) {
            coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
            mList = list;
        }

        public DeleteAonTask(ArrayList<Object> contactsList, ArrayList<SecondaryNumber> disposeList, boolean needClearSmcToken) {
            coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
            mList = contactsList;
            mNeedClearSmcToken = needClearSmcToken;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs only when removeAonLocally found no remaining numbers. The profile is saved
            // back with a null token.
            if (mNeedClearSmcToken) {
                UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
                UserProfile userProfile = userProfileHandler.getUserProfile();
                userProfile.setSmcToken(null);
                userProfileHandler.updateUserProfile(userProfile);
            }

            BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(getApplicationContext(), mApplication);
            // Counts a successful delete for the primary number, then sets mIsDeletedAon before
            // prompting.
            behaviorCoordinator.increaseBehaviorCount(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), BehaviorCoordinator.Behavior.DeleteThisNumberWithAPISuccess);
            dismissLoadingDialog();
            mIsDeletedAon = true;
            promptDeleteSuccess(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each element is cast back to a list. Entries that are not a Contact are skipped, and
            // each raw contact of a Contact is deleted by its id.
            for (Object obj : mList) {
                ArrayList<Object> contactsList = (ArrayList<Object>) obj;
                for (Object obj2 : contactsList) {
                    if (obj2 instanceof Contact) {
                        Contact contact = (Contact) obj2;
                        LogManager.d("deleteAon", "removing raw contact of contact:" + contact.getFirstName() + "," + contact.getLastName());

                        for (RawContact raw : contact.getRawContactList()) {
                            coordinator.deleteRawContact(raw.getRawContactId());
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Left empty, so the payment-done event has no effect here; payment outcomes come back through
     * onActivityResult.
     */
    @Override
    public void onDonePayment(String tnx) {

    }

    /**
     * Shows the general terms page without the step indicator and with the language button.
     * onBackPressed re-adds the indicator and resets the banner when this fragment is left.
     */
    @Override
    public void onTNCClicked(String url) {
        replaceFragment(R.id.content_fragment_container, TNCFragment.getInstance(url, TNCFragment.Type.General), FragmentTags.TNC.name());
        removeFragment(FragmentTags.StepIndicator.name());
        TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Language);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.TNC);
    }

    /**
     * Same as onTNCClicked, but for the PP type and banner mode.
     */
    @Override
    public void onPPClicked(String url) {
        replaceFragment(R.id.content_fragment_container, TNCFragment.getInstance(url, TNCFragment.Type.PP), FragmentTags.TNC.name());
        removeFragment(FragmentTags.StepIndicator.name());
        TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Language);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.PP);
    }

    /**
     * Result of the balance check started by onTNCAccept, after the same null, '#' and empty
     * guard. An OK balance at or above the plan fee reactivates at once. A short balance on an
     * Ottr or Ottc day plan starts the automatic top-up chain, and any other shortfall offers
     * PaymentActivity. Non-OK statuses show the code mapped for checkOttWalletBalance.
     */
    @Override
    public void onCheckWalletBalance(String jsonResponse) {
        if (jsonResponse == null || jsonResponse.startsWith("#") || jsonResponse.isEmpty()) {
            String errorCode = "";
            if (jsonResponse != null && jsonResponse.startsWith("#")) {
                errorCode = jsonResponse.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String status = readJSONObjectByName(jsonResponse, "status");
        String code = readJSONObjectByName(jsonResponse, "code");
        CheckBalanceFragment fragment = (CheckBalanceFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.CheckWalletBalance.name());
        if ("OK".equals(status)) {
            int balance = readJSONObjectIntByName(jsonResponse, "balance");
            // Example: on the day plan a balance of 499 is short of 500, while 500 is enough.
            int totalFee = (mIsDayPlan ? 500 : 36000);
            boolean isWalletBalanceEnough = balance >= totalFee;
            LogManager.d("AonExpiredActivity", "onCheckWalletBalance balance: " + balance + ", totalFee: " + totalFee);
            if (isWalletBalanceEnough) {
                mApiCoordinator.reactiveAon(AonExpiredActivity.this, mPrimaryNumber, mExtendList, mIsDayPlan, ApiCoordinator.TaskType.SingleTask);
            } else {
                // Year plans and other service types are not topped up automatically here; they
                // get the payment prompt instead.
                if ((mApplication.getServiceType() == AonApplication.ServiceType.Ottr
                        || mApplication.getServiceType() == AonApplication.ServiceType.Ottc) && mIsDayPlan) {
                    // Set so that the next onPostCallApi leaves the loading dialog showing while
                    // the top-up chain starts. The first attempt passes 0; retries pass 30000 and
                    // upward.
                    mSkipNextDismissLoading = true;
                    UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
                    UserProfile userProfile = userProfileHandler.getUserProfile();
                    mApiCoordinator.storeTopupWallet(new StoreTopupWalletCallback(), userProfile.getDeviceId(), mApplication.getAccNumber(), "12987", ApiCoordinator.TaskType.SerialTaskStart, 0L);
                } else {
                    showAlertDialog("", mApplication.getStringByApp(mIsDayPlan ? R.array.msg_addNew_insufficientBlance : R.array.msg_addNew_insufficientBlance_year)
                            , mApplication.getStringByApp(R.array.btn_yes), mApplication.getStringByApp(R.array.btn_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The plan and app ids get the same value for either plan:
                                    // 12987 for both on the day plan, 13029 for both otherwise.
                                    // The request code lets onActivityResult resume on RESULT_OK.
                                    Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                                    intent.putExtra("type", PaymentActivity.PaymentType.ExtendAon.name());
                                    intent.putExtra("planId", mIsDayPlan ? "12987" : "13029");
                                    intent.putExtra("appId", !mIsDayPlan ? "13029" : "12987");
                                    startActivityForResult(intent, REQUEST_EXTEND_PAYMENT);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // No further call follows in this branch, so the loading dialog is closed
                    // here.
                    this.dismissLoadingDialog();
                }
            }
        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.payment_checkOttWalletBalance), mApplication.getStringByApp(R.array.btn_ok), true);
        }

    }

    @Override
    public void onPaymentStartClicked(boolean isDayPlan) {

    }

    @Override
    public void onGotAccountNum(String account) {

    }

    @Override
    public void onNetworkInavlidCancel() {

    }

    @Override
    public void onNetworkInvalidOK() {

    }

    @Override
    public void onPreCheckBalanceNewMobileClick(boolean isDayPlan) {

    }

    @Override
    public void onPreCheckBalanceExistingNumberClick(boolean isDayPlan) {

    }

    @Override
    public void onTopupWallet(String response) {

    }

    /**
     * Called after an API call. It dismisses the loading dialog unless the one-shot skip flag is
     * set; in that case it only clears the flag.
     */
    @Override
    public void onPostCallApi() {
        if (mSkipNextDismissLoading) {
            mSkipNextDismissLoading = false;
            return;
        }
        this.dismissLoadingDialog();
    }

    /**
     * Final step of extending. Status OK shows the success list built from mExtendList; other
     * statuses show the code mapped for proxyReactivate.
     */
    @Override
    public void onReactiveAon(String response) {
        if (response == null || response.startsWith("#") || response.isEmpty()) {
            String errorCode = "";
            if (response != null && response.startsWith("#")) {
                errorCode = response.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String code = readJSONObjectByName(response, "code");
        String status = readJSONObjectByName(response, "status");
        String result = readJSONObjectByName(response, "result");
        if (status.equals("OK")) {
            showExtendSuccessView();
        } else {
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyReactivate), mApplication.getStringByApp(R.array.btn_ok));
        }
    }


    /**
     * Starts the subscription status check that follows an extension, with this activity
     * registered as the checker's listener. onBackPressed also runs it when leaving a
     * DisposeAonConfirmFragment.
     */
    @Override
    public void onExtendSuccess() {
        AonAppChecker aonAppChecker = new AonAppChecker(this);
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();
        aonAppChecker.addListener(AonExpiredActivity.this);
        aonAppChecker.checkSubscritpionStatusAfterExtendAon(userProfile.getPrimaryMsisdn(), true, ApiCoordinator.TaskType.SerialTaskStart);
    }

    /**
     * Turns the chooser's pick into a one-number flow. Extending records the plan and sets
     * mExtendList; disposing sets mDisposeList. Either way a confirmation of the matching type
     * shows that number's label and formatted number, and the banner gains a Back button.
     */
    @Override
    public void onHandleSuspendedAonNextClicked(SecondaryNumber secondaryNumber, boolean isExtend, boolean isDayPlan) {
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<String> numbers = new ArrayList<String>();
        labels.add(secondaryNumber.getLabel());
        numbers.add(PhoneNumUtil.displayPhoneNumIgnorePrefix(secondaryNumber, secondaryNumber.getMsisdn()));
        if (isExtend) {
            mIsDayPlan = isDayPlan;
            mExtendList = new ArrayList<SecondaryNumber>();
            mExtendList.add(secondaryNumber);
            DisposeAonConfirmFragment disposeAonConfirmFragment = DisposeAonConfirmFragment.getInstance(isDayPlan ? DisposeAonConfirmFragment.DisposeType.ExtendDayPlan : DisposeAonConfirmFragment.DisposeType.ExtendYearPlan, labels, numbers);
            replaceFragment(R.id.content_fragment_container, disposeAonConfirmFragment, FragmentTags.ExtendAonConfirmFragment.name(), true, FragmentTags.ExtendAonConfirmFragment.name());
        } else {
            mDisposeList = new ArrayList<SecondaryNumber>();
            mDisposeList.add(secondaryNumber);
            DisposeAonConfirmFragment disposeAonConfirmFragment = DisposeAonConfirmFragment.getInstance(DisposeAonConfirmFragment.DisposeType.Some, labels, numbers);
            replaceFragment(R.id.content_fragment_container, disposeAonConfirmFragment, FragmentTags.DisposeAonConfirmFragment.name(), true, FragmentTags.DisposeAonConfirmFragment.name());
        }
        TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
    }

    /**
     * Disposes of the expiry numbers returned for the primary number in one call. It stores them
     * in mDisposeList so that onDeprovisionAon and removeAonLocally act on the same numbers.
     */
    @Override
    public void onConfirmDisposeExpiredAon() {
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();
        SecondaryNumberHandler secondaryNumberHandler = SecondaryNumberHandler.getInstance(getApplicationContext());
        ArrayList<SecondaryNumber> secondaryNumberList = secondaryNumberHandler.getExpirySecondaryNumber(userProfile.getPrimaryMsisdn(), 1, true, true);
        mDisposeList = secondaryNumberList;
        mApiCoordinator.deprovisionAon(AonExpiredActivity.this, mPrimaryNumber, secondaryNumberList, ApiCoordinator.TaskType.SingleTask);
    }

    /**
     * Runs after terms acceptance and after a successful payment. It checks the wallet balance for
     * the chosen plan's id using the cached device id, and the result goes to
     * onCheckWalletBalance.
     */
    @Override
    public void onTNCAccept() {
        String planId = mIsDayPlan ? "12987" : "13029";
        mApiCoordinator.checkWalletBalance(AonExpiredActivity.this, mProfile.getDeviceId(), mApplication.getAccNumber(), planId, ApiCoordinator.TaskType.SingleTask);
    }

}
