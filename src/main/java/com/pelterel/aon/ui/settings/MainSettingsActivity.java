/*
 * Hosts the settings screen: it swaps fragments into the content container and keeps the top
 * banner in step with whichever fragment is showing. The account view is built from two chained
 * calls: a wallet-balance check whose success triggers a subscription-status request, whose
 * response fills or refreshes SettingsAccountFragment. A successful top-up in WebappActivity sets
 * mIsAfterTopUP and reruns that chain, so the open account view is updated in place. Picking a
 * secondary number opens the fee-summary fragment and then fetches its payment history, which is
 * filtered and formatted before being handed to that fragment.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonServiceApiCallBack;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.setup.QuickTourActivity;
import com.pelterel.aon.ui.setup.WebappActivity;
import com.pelterel.aon.ui.setup.fragment.CheckBalanceFragment;
import com.pelterel.aon.ui.setup.fragment.QuickTourFragment;
import com.pelterel.aon.ui.setup.fragment.QuickTourListener;
import com.pelterel.aon.ui.setup.fragment.TNCFragment;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the settings and account fragments and as the callback target for the
 * payment, service and fee-summary APIs, so clicks and network results are all routed through this
 * activity.
 */
public class MainSettingsActivity extends CommonActivity implements OnMainSettingsClickedListener, OnSettingsAccountClickedListener, PaymentApiCallBack, AonServiceApiCallBack, GetFeeSummaryCallBack, QuickTourListener{

    private String mAccountNextBillDate;
    /**
     * Total add-on charge in whole currency units, computed in onGotSubscriptionStatus as fee
     * times add-on count divided by 100 with integer truncation.
     */
    private int mAccountAmount;
    /**
     * Wallet balance in whole units, from cents with truncation: for example, 12550 cents becomes
     * 125.
     */
    private int mAccountBalance;
    /**
     * Set only when the top-up flow returns RESULT_OK; onGotSubscriptionStatus reads it to choose
     * between an in-place update and a fresh fragment, and always clears it.
     */
    private boolean mIsAfterTopUP = false;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited mIsKilledApp flag is set, setup stops before any layout is inflated.
        if(mIsKilledApp) return;
        
        setContentView(R.layout.activity_main);
        
        // On recreation the fragment manager restores the existing fragments, so adding the
        // settings fragment again would stack a duplicate; banner setup is likewise done only on
        // first creation.
        if(savedInstanceState==null){
            TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.Settings);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
            
            Fragment settingsFragment = new MainSettingsFragment();
            addFragment(R.id.content_fragment_container, settingsFragment, FragmentTags.MainSettings.name());
            
            // The showAccount extra only starts the balance request; the account fragment replaces
            // the settings list later, when the subscription-status response arrives.
            if(getIntent().getBooleanExtra("showAccount", false)) {
                onAccountClicked();
            }
        }
        
    }
    
    protected void onResume(){
        super.onResume();
    }
    
    protected void onDestroy(){
        super.onDestroy();
        if(mIsKilledApp) {
        }
    }
    
    public void onBackBtnClicked(){
        super.onBackBtnClicked();
        // The banner's back button runs through the same fragment-aware logic as the system back
        // key.
        onBackPressed();
    }
    
    public void onBackPressed(){
        // Back handling depends on which fragment currently fills the content container, because
        // each case must restore a different banner for the screen it returns to.
        Fragment fg = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        if(fg instanceof SettingsLanguageFragment || fg instanceof SettingsAccountFragment || fg instanceof TNCFragment
                || fg instanceof MainSettingsAboutFragment){
            // Language / Account / T&C / AboutPage
            super.onBackPressed();
            // change banner to main setting
            TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            // Sub-pages opened from the main list return to it, so the banner goes back to the
            // plain Settings mode.
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.Settings);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        } else if(fg instanceof  SettingsServiceFeeSummaryFragment){
            super.onBackPressed();
            // change banner to my account
            TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            // The fee summary is opened from the account view, so the banner returns to MyAccount
            // and the secondary number attached in onSecondaryNumberClicked is cleared.
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MyAccount);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
            topBannerFragment.setSnForServiceFeeSum(null);
            
        } else if(fg instanceof QuickTourFragment){
            super.onBackPressed();
            // The quick-tour page hides the banner container, so it has to be made visible again
            // after popping.
            View topBannerFragmentContainer = findViewById(R.id.top_banner_fragment_container);
            topBannerFragmentContainer.setVisibility(View.VISIBLE);
        } else {
            // Any other fragment, such as the main settings list, closes the activity.
            finish();
        }
    }
    
    /**
     * Request code passed by both top-up buttons and matched in onActivityResult.
     */
    public static int REQUEST_TOPUP_CHOOSE_PAYMENT = 108;
    public static int REQUEST_TOPUP_PAYMENT = 208;
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the payment chooser is acted on; other request codes and
        // results are ignored.
        if (requestCode == REQUEST_TOPUP_CHOOSE_PAYMENT){
            if (resultCode == Activity.RESULT_OK) {
                mIsAfterTopUP = true;
                dismissLoadingDialog();
                // The loading dialog is replaced, then the balance and subscription calls run
                // again, so the account view shows the new balance.
                showLoadingDialog(true);
                onAccountClicked();
            }
        }
    }

    public void onNextQuickTour() {
    }
    
    @Override
    public void onLanguageClicked() {
        replaceFragment(R.id.content_fragment_container, new SettingsLanguageFragment(), FragmentTags.SettingsLanuage.name());
        // change banner to language
        TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.Language);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
    }

    @Override
    public void onServiceWebsiteClicked() {
        // url
        String serviceWebLinkUrl = "";
        // Any language other than English selects the Chinese site.
        if(mApplication.getAppLanguage()==AppLanguageInterface.AppLanguage.English){
            serviceWebLinkUrl = AonApi.SERVICE_WEBSITE_ENG;
        } else serviceWebLinkUrl = AonApi.SERVICE_WEBSITE_CHI;

        // go to web site
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceWebLinkUrl));
        startActivity(browserIntent);

    }

    @Override
    public void onTncClicked() {
        String url;
        if(mApplication.getAppLanguage()==AppLanguageInterface.AppLanguage.English){
            url = AonApi.URL_TNC_ENG;
        } else {
            url = AonApi.URL_TNC_CHI;
        }

        TNCFragment.Type type = TNCFragment.Type.General;

        // For trial users both the URL and the fragment type are overridden, so the trial terms
        // are shown in the Trial_NoBtn mode.
        if(mApplication.isInTrial()){

            if(mApplication.getAppLanguage()==AppLanguageInterface.AppLanguage.English){
                url = AonApi.URL_PELTEREL_TRIAL_TNC_ENG;
            } else {
                url = AonApi.URL_PELTEREL_TRIAL_TNC_CHI;
            }

            type = TNCFragment.Type.Trial_NoBtn;
        }

        LogManager.d("MainSettingActivity","onTncClicked: "+url);
        replaceFragment(R.id.content_fragment_container,TNCFragment.getInstance(url, type), FragmentTags.TNC.name());

        // change banner to T&C
        TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.TNC);
    }
    
    @Override
    public void onPpClicked() {
        String url;
        if(mApplication.getAppLanguage()==AppLanguageInterface.AppLanguage.English){
            url = AonApi.URL_GooglePP_ENG;
        } else {
            url = AonApi.URL_GooglePP_CHI;
        }
        
        replaceFragment(R.id.content_fragment_container,TNCFragment.getInstance(url, TNCFragment.Type.GooglePP), FragmentTags.TNC.name());

        // change banner to PP
        TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.PP);
    }

    @Override
    public void onAccountClicked() {
        // First step of the account flow: the balance result arrives in onCheckWalletBalance,
        // which starts the second request.
        ApiCoordinator.getInstance(getApplicationContext()).checkWalletBalance(
                this,
                UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getDeviceId(),
                mApplication.getAccNumber(),
                "12987",
                ApiCoordinator.TaskType.SerialTaskStart);
    }
    
    @Override
    public void onTopup1Clicked() {
        // The two top-up buttons differ only in planCode; SINGLE_TOP reuses a WebappActivity
        // already on top rather than stacking a new one, and the result comes back through
        // onActivityResult.
        Intent intent = new Intent (getApplicationContext(), WebappActivity.class);
        intent.putExtra("page", 10);
        intent.putExtra("planCode", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_TOPUP_CHOOSE_PAYMENT);
        
    }
    
    @Override
    public void onTopup2Clicked() {
        Intent intent = new Intent (getApplicationContext(), WebappActivity.class);
        intent.putExtra("page", 10);
        intent.putExtra("planCode", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_TOPUP_CHOOSE_PAYMENT);
    }

    // wallet balance

    @Override
    public void onCheckWalletBalance(String data) {
        // A null, empty or "#"-prefixed response counts as failure, with the null check first so
        // the string calls are safe. Any text after "#" is appended to the general error message,
        // so "#timeout" appends "timeout".
        if(data==null||data.startsWith("#")||data.isEmpty()){
            String msg = "";
            if(data!=null&&data.startsWith("#"))msg=data.substring(1);
            showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_api_general_error)+msg,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String status = readJSONObjectByName(data, "status");
        String errorCode = readJSONObjectByName(data, "code");

        CheckBalanceFragment fg = (CheckBalanceFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.CheckWalletBalance.name());
        // Only status "OK" continues the chain; otherwise the code field is mapped to a
        // displayable error for the wallet-balance API.
        if("OK".equals(status)){
            int banlanceInCent = readJSONObjectIntByName(data,"balance");
            mAccountBalance = banlanceInCent/100;
            // Second step of the account flow; its response is delivered to
            // onGotSubscriptionStatus.
            ApiCoordinator.getInstance(getApplicationContext()).getSubscriptionStatus(
                    mApplication,
                    UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn(),
                    this,
                    false,
                    ApiCoordinator.TaskType.SerialTaskEnd);
        } else {
            showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.payment_checkOttWalletBalance),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
    }

    // check account (subscription status)
    @Override
    public void onGotSubscriptionStatus(String msisdn, String response, boolean isAppInOpenService) {
        // A missing response is reported as a subscription-status API error with no code.
        if (response == null) {
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
            return;
        }

        // Try to read JSON Response
        String status = CommonActivity.readJSONObjectByName(response, "status");
        String errorCode = CommonActivity.readJSONObjectByName(response, "code");

        // Check for error except NO-RECORD-FOUND
        if (!errorCode.equals("") && !errorCode.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
            // There is error except NO-RECORD-FOUND, so raise error
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), true);

            return;
        }

        // Handle subscription status response
        if (status.equals("OK")) {
            String result = CommonActivity.readJSONObjectByName(response, "result");

            String subType = CommonActivity.readJSONObjectByName(result, "type");
            // The fee is also stored on the application object, so it outlives this activity.
            int fee = CommonActivity.readJSONObjectIntByName(result, "fee");
            mApplication.setServiceFee(fee);
            ArrayList<String> addOnList = CommonActivity.readJSONArrayStringByName(result, "addon");

            // The multiplication comes before the division so that cents are combined before
            // truncation: a fee of 3800 with two add-ons gives 7600 / 100 = 76.
            mAccountAmount= fee*addOnList.size()/100;

            // get next bill date from login
            String nextBillDate = mApplication.getBillDate();

            if(nextBillDate!=null&&!nextBillDate.equals("")){
                String dateFromServer = nextBillDate;
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");
                DateTime reNewalDT = fmt.parseDateTime(dateFromServer);
                fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
                nextBillDate = fmt.print(reNewalDT);
            }
            // A fresh account fragment is created unless this is a post-top-up refresh and the
            // account fragment is still showing. The flag is cleared on both paths, so a later
            // refresh never shows the success dialog again.
            if(mIsAfterTopUP==false || !(getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) instanceof SettingsAccountFragment)){
                mIsAfterTopUP=false;
                replaceFragment(R.id.content_fragment_container,
                        SettingsAccountFragment.getInstance(String.valueOf(mAccountBalance),nextBillDate,String.valueOf(mAccountAmount)),
                        FragmentTags.SettingsAccount.name());
            } else {
                mIsAfterTopUP=false;
                // The in-place path keeps the existing fragment and shows a top-up success message
                // instead of rebuilding the screen.
                SettingsAccountFragment accountFragment = (SettingsAccountFragment)getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
                if(accountFragment!=null){
                    accountFragment.updateAccountInfo(String.valueOf(mAccountBalance),nextBillDate,String.valueOf(mAccountAmount));
                    showAlertDialog(
                            mApplication.getStringByApp(R.array.msg_payment_topup_success),
                            mApplication.getStringByApp(R.array.btn_ok));
                }
            }
            // change banner to my account
            TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MyAccount);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        } else {
            // There is error
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
        }
    }
    
    /**
     * These callbacks are required by the implemented interfaces, and this screen takes no action
     * on them.
     */
    @Override
    public void onGotAccountNum(String data) {
    }
    
    @Override
    public void onTopupWallet(String data) {
    }
    
    @Override
    public void onDonePayment(String payStatus) {
    }

    @Override
    public void onValidatedDevice(String msisdn, String status) {

    }

    @Override
    public void onSecondaryNumberClicked(SecondaryNumber number) {
        BehaviorCoordinator coor =  new BehaviorCoordinator(getApplicationContext(), mApplication);
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();

        // Each visit to a number's fee summary is counted under the ServiceSummary behavior for
        // the primary number before navigation.
        coor.increaseBehaviorCount(userProfile.getPrimaryMsisdn(), mApplication.isOTT(), BehaviorCoordinator.Behavior.ServiceSummary);

        // formate date
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMdd");

        // This screen formats the date as dd-MM-yyyy, unlike the dd/MM/yyyy used for the account
        // view; a null or empty date is passed through as is.
        String nextBillDate = number.getNextBillDate();
        if(nextBillDate!=null&&!nextBillDate.equals("")){
            DateTime reNewalDT = fmt.parseDateTime(nextBillDate);
            fmt = DateTimeFormat.forPattern("dd-MM-yyyy");
            nextBillDate = fmt.print(reNewalDT);
        }
        SettingsServiceFeeSummaryFragment fg = SettingsServiceFeeSummaryFragment.getInstance(nextBillDate);

        // change banner
        TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        // The banner is given the selected number, and onBackPressed clears it again when leaving
        // the fee summary.
        topBannerFragment.setSnForServiceFeeSum(number);
        topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.ServiceFeeSummary);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        replaceFragment(R.id.content_fragment_container, fg, FragmentTags.ServiceFeeSummary.name());

        // The request is sent after the fragment is placed, so onGotFeeSummary can find it by its
        // ServiceFeeSummary tag.
        ApiCoordinator.getInstance(getApplicationContext()).getFeeSummary(this, userProfile.getPrimaryMsisdn(), number.getAonId(), number.getMsisdn(), ApiCoordinator.TaskType.SingleTask);
    }

    @Override
    public void onGotFeeSummary(String data) {
        // Uses the same failure convention as the wallet-balance callback: null, empty or "#" plus
        // a message.
        if(data==null||data.startsWith("#")||data.isEmpty()){
            String msg = "";
            if(data!=null&&data.startsWith("#"))msg=data.substring(1);
            showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_api_general_error)+msg,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String status = CommonActivity.readJSONObjectByName(data, "status");
        String errorCode = CommonActivity.readJSONObjectByName(data, "code");
        
        if("OK".equals(status)){
            String result = CommonActivity.readJSONObjectByName(data, "result");
            // Each payment-history entry becomes a pair of display date and amount string, in the
            // order received.
            ArrayList<JSONObject> paymentHistory  = CommonActivity.readJSONArrayObjectByName(result, "paymenthistory");
            ArrayList<String[]> list = new ArrayList<String[]>();
            for(JSONObject obj : paymentHistory){
                try {
                    String payDateAndTime = obj.getString("datetime");
                    int payAmountInCent = obj.getInt("amount");
                    // formate date
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyyMMddHHmmss");
                    DateTimeFormatter fmtOut = DateTimeFormat.forPattern("dd-MM-yyyy");
                    DateTime payDateTime  = fmt.parseDateTime(payDateAndTime);
                    DateTime today = new DateTime();
                    Duration daysAgo = new Duration(payDateTime, today);
                    // getStandardDays truncates, so a payment 60 days and 23 hours old counts as
                    // 60 and is kept. A timestamp in the future gives a negative duration and is
                    // also kept.
                    if(daysAgo.getStandardDays()>60){ // only shows payments of the last 60 days
                        continue;
                    }
                    
                    String payDate = fmtOut.print(payDateTime);
                    // The amount is in cents and is truncated to whole dollars: 12550 becomes
                    // "HK$125".
                    String payAmount = "HK$"+String.valueOf(payAmountInCent/100);
                    String[] sets = new String[2];
                    sets[0]=payDate;
                    sets[1]=payAmount;

                    list.add(sets);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SettingsServiceFeeSummaryFragment fg = (SettingsServiceFeeSummaryFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.ServiceFeeSummary.name());
            // If the user has already left the fee summary, the fragment is gone and the parsed
            // list is dropped.
            if(fg!=null){
                fg.updateAdapter(list);
            }
        } else {
            showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_api_general_error) + AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getFeeSummary),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
    }

    @Override
    public void onQuickTourClicked() {
        Intent intent = new Intent(this, QuickTourActivity.class);
        startActivity(intent);

    }

    @Override
    public void onDoneQuickTour() {
        // Finishing the tour reuses the back logic, which pops the tour fragment and makes the
        // banner visible again.
        onBackPressed();
    }

    @Override
    public void onRattingClicked() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        String urlPara = "";
        // Only Chinese selects the zh_hk store language; every other language uses English.
        if(mApplication.getAppLanguage()== AppLanguageInterface.AppLanguage.Chinese) urlPara="&hl=zh_hk";
        else urlPara="&hl=en";
        try {
            // The market scheme opens the store app; if no app can handle it, the same listing
            // opens as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName+urlPara)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName+urlPara)));
        }
    }

    @Override
    public void onAboutClicked() {
        // The banner is not changed here; going back from About resets it to Settings mode.
        replaceFragment(R.id.content_fragment_container, new MainSettingsAboutFragment(), FragmentTags.MainSettingsAbout.name());
    }

    @Override
    public void onShareClicked() {
        // A plain-text send intent with the localized invitation message, started without a
        // chooser wrapper.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, mApplication.getStringByApp(R.array.msg_tellAFriend_msg));
        share.setType("text/plain");
        startActivity(share);
    }

    @Override
    public void onFAQClicked() {
        String faqUrl;
        // Chinese selects the Chinese FAQ, and any other language falls back to the English page.
        if(mApplication.getAppLanguage()== AppLanguageInterface.AppLanguage.Chinese) faqUrl=AonApi.FAQ_WEBSITE_CHI;
        else faqUrl = AonApi.FAQ_WEBSITE_ENG;

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)));
    }
}
