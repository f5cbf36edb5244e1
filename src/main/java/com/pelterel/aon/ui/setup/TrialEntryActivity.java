/*
 * Runs a trial sign-up flow inside one activity, swapping fragments in a single content container
 * as each server reply comes back. Every server call goes through mApiCoordinator with a callback
 * that hands the raw string reply to a matching handler here. Most handlers treat a null, empty or
 * "#"-prefixed reply as a failure, then read "status" and "code" from the JSON before choosing the
 * next screen or call. Two chains run through the class: a promotion path (promotion check, code
 * entry, availability, terms, account number, proxy provisioning, subscription check, web page)
 * and a choose-number path (number list, add, subscription status, pool removal, provisioning,
 * success screen). The fields mImsiList, mAddingAonNumber and mPromotionCode carry values between
 * these asynchronous steps, so each step depends on an earlier handler having set them.
 */
package com.pelterel.aon.ui.setup;

import android.content.Intent;
import android.os.Bundle;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonServiceApiCallBack;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.setup.fragment.AddAonFragment;
import com.pelterel.aon.ui.setup.fragment.ChooseAonFragment;
import com.pelterel.aon.ui.setup.fragment.OTAContentFragment;
import com.pelterel.aon.ui.setup.fragment.PromotionCodeFragment;
import com.pelterel.aon.ui.setup.fragment.SetupSuccessFragment;
import com.pelterel.aon.ui.setup.fragment.StepIndicatorFragment;
import com.pelterel.aon.ui.setup.fragment.TNCForceReadFragment;
import com.pelterel.aon.ui.setup.fragment.TrialEntryFragment;
import com.pelterel.aon.ui.setup.listener.AddAonListener;
import com.pelterel.aon.ui.setup.listener.ChooseAonListener;
import com.pelterel.aon.ui.setup.listener.OTAContentListener;
import com.pelterel.aon.ui.setup.listener.PromotionCodeListener;
import com.pelterel.aon.ui.setup.listener.ProvisionAonApiCallBack;
import com.pelterel.aon.ui.setup.listener.SetupSuccessListener;
import com.pelterel.aon.ui.setup.listener.TNCListener;
import com.pelterel.aon.ui.setup.listener.TrialEntryListener;
import com.pelterel.aon.ui.setup.listener.TrialIntroListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity implements every setup listener, so fragment and API callbacks from all steps of
 * the flow arrive here and decide the next screen.
 */
public class TrialEntryActivity extends CommonActivity implements TrialEntryListener,
        TrialIntroListener,ChooseAonListener,AddAonListener,TNCListener,ProvisionAonApiCallBack,
        AonServiceApiCallBack,SetupSuccessListener,PromotionCodeListener,OTAContentListener{


    /**
     * Pairs of {msisdn, imsi}, rebuilt by onGotAvailableAonForChoose on each reply; onChoseNumber
     * searches it, so it stays null until a choose list has been loaded.
     */
    private ArrayList<String[]>mImsiList;
    /**
     * Number picked on the add screen; it is saved in onAddAonNextClicked and read later in
     * onGotSubscriptionStatus to remove that number from the pool.
     */
    private String mAddingAonNumber;
    /**
     * Comes from the "isFixedLine" intent extra (default false); it selects the banner mode and
     * whether provisionProxy sends an IMSI.
     */
    private boolean isFixedLine;
    /**
     * Primary MSISDN from the stored user profile, read once in onCreate and sent with nearly
     * every API call of the flow.
     */
    private String mPrimaryNumber;
    /**
     * Code typed on the promotion screen, with null turned into ""; it is written to device
     * storage only when validation returns inner code "0".
     */
    private String mPromotionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_entry);

        // Intent extras set the line type here and, further down, which branch the flow starts on.
        isFixedLine = getIntent().getBooleanExtra("isFixedLine", false);
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();
        mPrimaryNumber = userProfile.getPrimaryMsisdn();

        // The banner fragment is looked up by its layout id and cast; each screen change below
        // resets its mode and buttons, and onBackPressed reads the left-button mode.
        TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        topBannerFragment.setBannerMode(isFixedLine? TopBannerFragment.BannerMode.FixedLine: TopBannerFragment.BannerMode.MobileLine);
        topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
        topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);

        // The entry fragment fills the container first, so later handlers usually replace rather
        // than add content.
        addFragment(R.id.content_fragment_container, TrialEntryFragment.getInstance(),
                FragmentTags.TrialEntry.name());

        LogManager.i("TrialEntryActivity", "service type:"+mApplication.getServiceType());
        LogManager.i("TrialEntryActivity", "trial service type:"+mApplication.getTrialServiceType());

        // Only one branch runs, in priority order: "toBeSetup" loads the number list for choosing,
        // "goTrialSub" checks the promotion program, and otherwise a promotion code already stored
        // on the device redisplays its success page. With none of these, the entry fragment stays
        // on screen.
        if(getIntent().getBooleanExtra("toBeSetup", false)){
            getTrialAonListForChoose();
        }else if(getIntent().getBooleanExtra("goTrialSub", false)){
            checkPromotionProgram();
        }else if(mApplication.getDataFromDevice("PROMOTION_CODE_PREF_KEY")!=null){
            displayPromotionCodeSuccess(mApplication.getDataFromDevice("PROMOTION_DURATION_PREF_KEY"));
        }
    }


    /**
     * Asks the server about a promotion program for the primary number as a standalone task; the
     * reply string goes to onCheckedPromotionProgram.
     */
    private void checkPromotionProgram(){
        mApiCoordinator.checkPromoProgram(new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object result) {
                onCheckedPromotionProgram((String)result);
            }
        }, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);
    }

    /**
     * The skipTrialIntro flag is captured by the callback and passed on unchanged, so the
     * availability handler knows whether to show the intro page or go straight to the terms.
     */
    private void getTrialAonList(final boolean skipTrialIntro){
        mApiCoordinator.getTrialAvaiableAon(new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object result) {
                onGotAvailableAon((String)result, skipTrialIntro);
            }
        }, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);
    }


    /**
     * Same availability API as getTrialAonList, but the reply is parsed as a list of numbers to
     * choose from rather than as a yes/no check.
     */
    private void getTrialAonListForChoose(){
        mApiCoordinator.getTrialAvaiableAon(new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object result) {
                onGotAvailableAonForChoose((String)result);
            }
        }, mPrimaryNumber, ApiCoordinator.TaskType.SingleTask);
    }




    /**
     * Routes on the inner "code" of the reply's "result" object: 0 opens the promotion code entry
     * screen, 1 opens the no-promotion content page with key "noPromotion", and any other value
     * gives an error dialog with the default error code for this API. A status other than "OK"
     * gives the generic error with no code.
     */
    private void onCheckedPromotionProgram(String result){
        // The null test comes first so startsWith is never called on null. For a reply like
        // "#TIMEOUT", the dialog shows the generic error text followed by "TIMEOUT"; for null or
        // "" nothing is appended.
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }

        String status = readJSONObjectByName(result, "status");
        String json = readJSONObjectByName(result, "result");
        // The "result" field is read as a string and parsed again to get the integer "code".
        int promotionCode = readJSONObjectIntByName(json, "code");

        if(status.equals("OK")){
            if(promotionCode==0){
                replaceFragment(R.id.content_fragment_container, PromotionCodeFragment.newInstance(), FragmentTags.OTAContent.name());

                TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
                // The code entry screen gets a Back button; onBackPressed only lets the back key
                // act when this mode is set.
                topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
                topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Back);
                topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
            }else if(promotionCode==1){
                // Confirming this page calls onOTAContentConfirm with "noPromotion", which reloads
                // availability with the intro skipped.
                replaceFragment(R.id.content_fragment_container, OTAContentFragment.getInstance(
                                                            AonApi.URL_PELTEREL_NO_PROMOTION_ENG,
                                                            AonApi.URL_PELTEREL_NO_PROMOTION_CHI,
                                                            R.array.btn_continue,
                                                            "noPromotion"),
                                                            FragmentTags.PromotionCode.name());

            }else{
                String msg = mApplication.getStringByApp(R.array.msg_api_general_error)+
                                    AonErrorCode.getDefaultApiErrorCode(AonErrorCode.KeyApi.proxy_checkPromoProg, null);
                showAlertDialog(msg,
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }else{
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                    mApplication.getStringByApp(R.array.btn_ok), true);

        }
    }

    /**
     * Decides whether a trial can start. A "FAIL" status with code PROXY_POOL_EXHAUSTED gives only
     * the quota-over dialog. Any other non-"OK" status first requests the error dialog with the
     * mapped code and then, because available is false, the quota-over dialog as well.
     */
    public void onGotAvailableAon(String result, final boolean skipTrialIntro) {
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        ArrayList<String> msisdnArrayList = new ArrayList<String>();
        String status = readJSONObjectByName(result, "status");
        String errorCode = readJSONObjectByName(result, "code");

        boolean available = true;
        if(status.equals("FAIL") &&
                errorCode.equals("PROXY_POOL_EXHAUSTED")){
            available = false;
        }else if(!status.equals("OK")){
            available = false;
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getAvailAonList),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
        if(available){
            // The trial flag and trial service type are set before moving on; provisionProxy later
            // reads the service type to choose "TRIALOTT" or "TRIALPOST".
            mApplication.setIsInTrial(true);
            mApplication.setServiceType(mApplication.getTrialServiceType());
            // Example with an empty promotion code: onPromotionCodeNextClicked calls
            // getTrialAonList(false), which shows this page; its "noPromotion" confirm calls
            // getTrialAonList(true), which reaches onTrialDescContinue and the terms screen.
            if(!skipTrialIntro){
                replaceFragment(R.id.content_fragment_container, OTAContentFragment.getInstance(
                        AonApi.URL_PELTEREL_NO_PROMOTION_ENG,
                        AonApi.URL_PELTEREL_NO_PROMOTION_CHI,
                        R.array.btn_continue,
                        "noPromotion"),
                        FragmentTags.PromotionCode.name());
            }else{
                onTrialDescContinue();
            }
        }else{
                showAlertDialog(
                    mApplication.getStringByApp(R.array.msg_trial_quotaOver),
                    mApplication.getStringByApp(R.array.btn_ok));
        }
    }

    /**
     * Turns the availability reply into a choose screen, using the same failure and pool-exhausted
     * rules as onGotAvailableAon, and records each number's IMSI in mImsiList for onChoseNumber.
     */
    public void onGotAvailableAonForChoose(String result) {
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        ArrayList<String> msisdnArrayList = new ArrayList<String>();
        // mImsiList is reset before the status checks, so a failed reply leaves it empty rather
        // than holding a previous list.
        mImsiList = new ArrayList<String[]>();
        String status = readJSONObjectByName(result, "status");
        String errorCode = readJSONObjectByName(result, "code");

        boolean available = true;
        if(status.equals("FAIL") && errorCode.equals("PROXY_POOL_EXHAUSTED")){
            available = false;
        }else if(!status.equals("OK")){
            available = false;
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getAvailAonList),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
        if(available){
            ArrayList<JSONObject>msisdnList = new ArrayList<JSONObject>();
            // Each element of the "result" array is read for "msisdn" and "imsi". A JSONException
            // skips the rest of that element, so if "imsi" is missing, the number is still listed
            // but has no pair in mImsiList, and onChoseNumber then passes a null IMSI.
            for(JSONObject j: readJSONArrayObjectByName(result, "result")){
                try{
                    msisdnArrayList.add(j.getString("msisdn"));
                    String[] msisdnImsi = {j.getString("msisdn"), j.getString("imsi")};
                    mImsiList.add(msisdnImsi);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            // The choose fragment is added when the container is empty and replaces the current
            // fragment otherwise.
            if(getSupportFragmentManager().findFragmentById(R.id.content_fragment_container)==null){
                addFragment(R.id.content_fragment_container, ChooseAonFragment.newInstance(msisdnArrayList),
                        FragmentTags.ChooseAon.name());
            }else{
                replaceFragment(R.id.content_fragment_container, ChooseAonFragment.newInstance(msisdnArrayList),
                        FragmentTags.ChooseAon.name());
            }


            // Both banner buttons are empty here, so onBackPressed ignores the back key while the
            // list is shown.
            TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
            topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
            topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
            topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
        }else{
                showAlertDialog(mApplication.getStringByApp(R.array.msg_trial_quotaOver),
                        mApplication.getStringByApp(R.array.btn_ok));
        }
    }




    /**
     * Accepting the trial starts the promotion-program check, the same entry point as the
     * "goTrialSub" extra.
     */
    @Override
    public void onAcceptTrial() {
        checkPromotionProgram();
    }

    /**
     * Skipping clears the trial flag and ends the flow through onAonServiceCheckComplete, with a
     * case chosen by the postpaid flag, no message and false as the last argument.
     */
    @Override
    public void onAcceptSkipTrial() {
        mApplication.setIsInTrial(false);
        if(mApplication.isIsSmcPostpaid()){
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.NonSubscriber_isSMCPostPaid, null, false);
        }else{
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.NonSubscriber_nonSMCPostPaid, null, false);
        }
    }


    /**
     * Both language URLs go to the terms fragment, which picks the page it shows.
     */
    @Override
    public void onTrialDescContinue() {
        String urlEn = mApplication.getAppLanguage()== AppLanguageInterface.AppLanguage.Chinese?
                AonApi.URL_PELTEREL_TRIAL_TNC_CHI: AonApi.URL_PELTEREL_TRIAL_TNC_ENG;
        replaceFragment(R.id.content_fragment_container, TNCForceReadFragment.getInstance(
                AonApi.URL_PELTEREL_TRIAL_TNC_ENG, AonApi.URL_PELTEREL_TRIAL_TNC_CHI),
                FragmentTags.TrialTNC.name());
    }

    /**
     * Accepting the terms asks for an account number and opens a serial chain (Start here, then
     * Middle in provisionProxy). Parameters are name/value pairs, for example {"subType","trial"}
     * and {"inData","{\"request_id\":123,\"msisdn\":\"<primary>\"}"}. If building the JSON throws,
     * the call is still made without inData.
     */
    @Override
    public void onTNCAccept() {
        ArrayList<String[]> parameter = new ArrayList<String[]>();
        String[] subTypePara = {"subType", "trial"};
        parameter.add(subTypePara);

        try{
            JSONObject requestJson = new JSONObject();
            requestJson.put("request_id", 123);
            requestJson.put("msisdn", mPrimaryNumber);
            LogManager.i("onTrialTNCAccept","json:"+requestJson.toString());
            String[] inDataPara = {"inData", requestJson.toString()};
            parameter.add(inDataPara);
        }catch(JSONException e){
            e.printStackTrace();
        }

        mApiCoordinator.callApi(AonApi.AON_GET_ACCOUNT_NUMBER,
                AonErrorCode.KeyApi.proxy_getActNumber,
                parameter, ApiCoordinator.TaskType.SerialTaskStart,
                new CommonActivityApiCallback() {
                    @Override
                    public void successCallback(Object result) {
                        onGotAccountNum((String)result);
                    }
                });

    }

    /**
     * On an "OK" status, "result.actnumber" and "result.uid" are read. If parsing throws,
     * accountNumber stays "" and that empty value is still stored before provisioning goes ahead.
     * A non-"OK" status shows the mapped error and stops the chain.
     */
    public void onGotAccountNum(String result) {
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String accountNumber = "";
        String uid = "";
        String status = readJSONObjectByName(result, "status");
        String errorCode = readJSONObjectByName(result, "code");
        if(status.equals("OK")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject resultObject = jsonObject.getJSONObject("result");
                accountNumber = resultObject.getString("actnumber");
                uid = String.valueOf(resultObject.getInt("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getActNumber),
                    mApplication.getStringByApp(R.array.btn_ok));
            return;
        }
        mApplication.setAccNumberForTrial(accountNumber);
        provisionProxy();
    }

    /**
     * Second step of the serial chain started in onTNCAccept. The service type set in
     * onGotAvailableAon gives "TRIALOTT" for TrialOtt and "TRIALPOST" for any other type. The
     * promotion code stored on the device is sent as well and is null when none was validated. The
     * reply goes to onProxyProvision with the same number string passed as tariffId.
     */
    private void provisionProxy(){
        UserProfileHandler userProfileHandler = UserProfileHandler.getInstance(getApplicationContext());
        UserProfile userProfile = userProfileHandler.getUserProfile();
        String trialType = mApplication.getServiceType()==AonApplication.ServiceType.TrialOtt?"TRIALOTT":"TRIALPOST";
        // fixed lines provision with a fixed IMSI, mobile lines pass none
        String fixedLineImsi = null;
        // On a mobile line fixedLineImsi stays null; only a fixed line sends the fixed IMSI.
        if(isFixedLine){
            fixedLineImsi = "454060000000000";
        }

        mApiCoordinator.provisionProxyForTrail(new CommonActivityApiCallback() {
            @Override
            public void successCallback(Object result) {
                onProxyProvision((String)result, "85200000000");
            }
        }, userProfile.getPrimaryMsisdn(), mApplication.getAppLanguage(),
                "85200000000", 1,
                fixedLineImsi, mApplication.getAccNumber(),
                mApplication.getDataFromDevice("PROMOTION_CODE_PREF_KEY"),  ApiCoordinator.TaskType.SerialTaskMiddle, trialType);
    }


    /**
     * Looks through mImsiList for the first pair whose number equals aonNumber and takes its IMSI,
     * which stays null when there is no match. This needs onGotAvailableAonForChoose to have run
     * first, or mImsiList is null.
     */
    @Override
    public void onChoseNumber(String aonNumber) {

        String imsi = null;
        for(int i=0; i<mImsiList.size();i++){
            if(mImsiList.get(i)[0].equals(aonNumber)){
                imsi = mImsiList.get(i)[1];
                break;
            }
        }
        replaceFragment(R.id.content_fragment_container, AddAonFragment.newInstance(aonNumber, imsi),
                FragmentTags.AddAon.name());
    }

    /**
     * With the debug flag set, server calls are skipped and the success screen opens at once using
     * the add fragment's theme. Otherwise a serial chain starts whose reply comes back to
     * onGotSubscriptionStatus through this activity.
     */
    @Override
    public void onAddAonNextClicked(String aonNumber, String label) {
        mAddingAonNumber = aonNumber;
        if(Debug.DEBUG_SUCCESS_SETUP_AON){
            AddAonFragment addAonFragment = (AddAonFragment)getSupportFragmentManager().findFragmentByTag(
                    FragmentTags.AddAon.name());
            replaceFragment(R.id.content_fragment_container,
                    SetupSuccessFragment.getInstance(addAonFragment.getTheme(), label, aonNumber),
                    FragmentTags.SetupSuccess.name());
        }else{
            mApiCoordinator.getSubscriptionStatus(
                    mApplication, mPrimaryNumber, this,
                    false,
                    ApiCoordinator.TaskType.SerialTaskStart);
        }
    }

    /**
     * On an "OK" status, the subscription status is fetched in simple form and handled by
     * onGotSubscriptionStatusSimple. Any other status shows the mapped provisioning error.
     */
    @Override
    public void onProxyProvision(String result, String tariffId) {
        LogManager.d("onProxyProvision", "result:"+result);
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String apiStatus = readJSONObjectByName(result, "status");
        String errorCode = readJSONObjectByName(result, "code");
        if("OK".equals(apiStatus)){
            mApiCoordinator.getSubscriptionStatusSimple(mApplication, mPrimaryNumber,
                    ApiCoordinator.TaskType.SerialTaskStart, new CommonActivityApiCallback() {
                        @Override
                        public void successCallback(Object result) {
                            onGotSubscriptionStatusSimple(mPrimaryNumber, (String)result);
                        }
                    }, 0L);
        }else{
            LogManager.w("Payment", "onProxyProvision, api result not ok");
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_proxyProvision),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
    }

    /**
     * A null, empty or "#"-prefixed reply ends the flow with the GetSubStatusApiError case,
     * passing the text after "#" as the message. Any code other than "" or PROXY_NO_RECORD_FOUND
     * is an error, so a reply with that no-record code and status "OK" still goes on to the addon
     * scan.
     */
    public void onGotSubscriptionStatusSimple(String msisdn, String status) {
        if(status==null || status.startsWith("#")
                || status.isEmpty()){
            String message = "";
            if(status!=null && status.startsWith("#")){
                message = status.substring(1);
            }
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, message, true);
            return;
        }

        String apiStatus = CommonActivity.readJSONObjectByName(status, "status");
        String errorCode = CommonActivity.readJSONObjectByName(status, "code");
        if(!errorCode.equals("") && !errorCode.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())){
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
        }else{
            if(apiStatus.equals("OK")){
                String resultJson = CommonActivity.readJSONObjectByName(status, "result");
                // "result.addon" is read as a list of JSON strings, and each string is parsed on
                // its own.
                ArrayList<String> addons = CommonActivity.readJSONArrayStringByName(resultJson, "addon");

                boolean b = false;
                for(String s: addons){
                    try {
                        JSONObject j = new JSONObject(s);
                        // Compares each addon's "msisdn" with the number passed to provisioning.
                        // An addon that fails to parse or has no msisdn is skipped, and the first
                        // match ends the search.
                        if(j.get("msisdn").equals("85200000000")){
                            b = true;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A match opens the web page activity at page 5 in a new task and finishes this
                // activity. No match ends the flow with the error case and a null message.
                if(b){
                    //go to webapp page 5

                    Intent i = new Intent(getApplicationContext(), WebappActivity.class);
                    i.putExtra("page", 5);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }else{
                    onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                            null, true);
                }

            }else{
                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                        AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
            }
        }
    }


    /**
     * Routes on the inner "code" of the validation reply. "0" stores the code and duration and
     * shows the success page. "1", "2" and "3" show the invalid-code dialog. "83" and "84"
     * continue to the availability check with the intro shown. Any other code shows the default
     * validation error.
     */
    private void onValidatedPromotionCode(String result){
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String status = readJSONObjectByName(result, "status");
        String errorCode = readJSONObjectByName(result, "code");
        String json = readJSONObjectByName(result, "result");
        // A missing or empty "result" is checked before the status, so such a reply shows the
        // generic error without a mapped code, whatever its status.
        if(json==null || json.equals("")){
            showAlertDialog((mApplication.getStringByApp(R.array.msg_api_general_error)),
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String code = readJSONObjectByName(json, "code");
        String duration = readJSONObjectByName(json, "duration");
        if(!status.equals("OK")){
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getAvailAonList),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }else if(code.equals("0")){
            // Storing both values lets onCreate redisplay the success page on a later start and
            // lets provisionProxy send the code.
            mApplication.storeDataToDevice("PROMOTION_CODE_PREF_KEY",
                    mPromotionCode);
            mApplication.storeDataToDevice("PROMOTION_DURATION_PREF_KEY",
                    duration);
            displayPromotionCodeSuccess(duration);
        }else if(code.equals("1") || code.equals("2") || code.equals("3")){
            showAlertDialog(mApplication.getStringByApp(R.array.msg_trial_invalidPromotionCode),
                    mApplication.getStringByApp(R.array.btn_ok));
        }else if(code.equals("84") || code.equals("83")){
            getTrialAonList(false);
        }else{
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getDefaultApiErrorCode(AonErrorCode.KeyApi.proxy_validatePromoCode, null),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }
    }


    // duration comes as e.g. "30D"; D and M are replaced by localized day/month units
    private void displayPromotionCodeSuccess(String duration){

        // In English a space goes before each unit, so "30D" becomes "30" + " " + day label; in
        // other languages the label follows the digits directly. Confirming this page sends key
        // "codeOK", which reloads availability and skips the intro.
        replaceFragment(R.id.content_fragment_container, OTAContentFragment.getInstance(
                AonApi.URL_PELTEREL_PROMOTION_CODE_OK_ENG,
                AonApi.URL_PELTEREL_PROMOTION_CODE_OK_CHI,
                R.array.btn_continue,
                "codeOK",
                mApplication.getAppLanguage()== AppLanguageInterface.AppLanguage.English?
                        duration.replace("D", " "+ mApplication.getStringByApp(R.array.label_promotion_dayUnit))
                                .replace("M", " "+ mApplication.getStringByApp(R.array.label_promotion_monthUnit)):
                        duration.replace("D",  mApplication.getStringByApp(R.array.label_promotion_dayUnit))
                                .replace("M", mApplication.getStringByApp(R.array.label_promotion_monthUnit))),
                FragmentTags.OTAContent.name());
    }


    /**
     * The banner's back button goes through onBackPressed, so the same Back-mode check applies to
     * it.
     */
    @Override
    public void onBackBtnClicked() {
        onBackPressed();
    }

    /**
     * The back key acts only when the banner exists and shows a Back left button. On screens that
     * set the left button to Empty, such as the entry and choose screens, back does nothing.
     */
    @Override
    public void onBackPressed() {

        TopBannerFragment topBannerFragment = (TopBannerFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
        if(topBannerFragment!=null && topBannerFragment.getLeftBtnMode()== TopBannerFragment.LeftButton.Back){
            super.onBackPressed();
        }
    }

    /**
     * Middle step of the choose-number chain. On "OK" it provisions the number with the IMSI held
     * by the add fragment and tags the call SerialTaskEnd. This relies on that fragment still
     * being found by its tag.
     */
    @Override
    public void onRemovedAonPool(String result, String aonNumber) {
        if(result==null || result.startsWith("#") ||
                result.isEmpty()){
            String message = "";
            if(result!=null && result.startsWith("#")){
                message = result.substring(1);
            }
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+message,
                    mApplication.getStringByApp(R.array.btn_ok), true);
            return;
        }
        String status = readJSONObjectByName(result, "status");
        String errorCode = readJSONObjectByName(result, "code");

        if(status.equals("OK")){
            AddAonFragment addAonFragment = (AddAonFragment)getSupportFragmentManager().findFragmentByTag(
                    FragmentTags.AddAon.name());
            SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mPrimaryNumber, 1, true);
            mApiCoordinator.provisionAon(this, mPrimaryNumber, aonNumber,
                    addAonFragment.getImsi(),
                    1,
                    ApiCoordinator.TaskType.SerialTaskEnd);
        }else{
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_removeAonPool),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }

    }

    /**
     * Only null is treated as a failure here; other replies are read directly for "status" and
     * "code".
     */
    @Override
    public void onAonProvision(String result, String aonNumber) {

        if(result==null){
            showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error),
                    mApplication.getStringByApp(R.array.btn_ok), true);
        }else{
            String status = readJSONObjectByName(result, "status");
            String errorCode = readJSONObjectByName(result, "code");

            if(status.equals("OK")){
                AddAonFragment addAonFragment = (AddAonFragment)getSupportFragmentManager().findFragmentByTag(
                        FragmentTags.AddAon.name());
                // The new number is recorded locally with the label typed on the add screen, the
                // debug colour and call-to values, and Active status.
                SecondaryNumberHandler.getInstance(mApplication).addSecondaryNumber(mPrimaryNumber, aonNumber,
                        "1906",
                        addAonFragment.getLabel(),
                        Debug.DEBUG_SN_COLOR_1,
                        Debug.DEBUG_SN_CALLTO_1,
                        true, -1L,
                        SecondaryNumber.Status.Active, "1", null,"", false);

                // The step indicator is optional, so it is updated only when found by its tag.
                StepIndicatorFragment stepIndicatorFragment = (StepIndicatorFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.StepIndicator.name());
                if(stepIndicatorFragment!=null){
                    stepIndicatorFragment.setStepMode(StepIndicatorFragment.StepMode.Complete);
                }
                replaceFragment(R.id.content_fragment_container, SetupSuccessFragment.getInstance(addAonFragment.getTheme(), addAonFragment.getLabel(),
                        addAonFragment.getNumber()), FragmentTags.SetupSuccess.name());

                mApplication.storeDataToDevice("TRIAL_END_DATETIME_PROMPT_PREF_KEY", "true");


            }else{
                showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+
                        AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_provisionAon),
                        mApplication.getStringByApp(R.array.btn_ok), true);
            }
        }
    }

    /**
     * Reply to the status query from onAddAonNextClicked. It uses the same code filter as
     * onGotSubscriptionStatusSimple; on "OK" it removes mAddingAonNumber from the pool as the
     * middle step of the chain.
     */
    @Override
    public void onGotSubscriptionStatus(String msisdn, String status, boolean checkBySimCard) {
        if(status==null){
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);

            return;
        }

        String apiStatus = CommonActivity.readJSONObjectByName(status, "status");
        String errorCode = CommonActivity.readJSONObjectByName(status, "code");
        if(!errorCode.equals("") && !errorCode.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())){
            onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                    AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
        }else{
            if(apiStatus.equals("OK")){
                mApiCoordinator.removeAonPool(this, mPrimaryNumber, mAddingAonNumber,
                        ApiCoordinator.TaskType.SerialTaskMiddle);
            }else{
                onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError,
                        AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), true);
            }
        }
    }

    /**
     * Nothing happens for this callback in this activity.
     */
    @Override
    public void onValidatedDevice(String result, String msisdn) {

    }

    /**
     * Nothing happens for this callback in this activity.
     */
    @Override
    public void onSetupAonLabelNextClicked(ArrayList<SecondaryNumber> secondaryNumbers) {

    }

    /**
     * The app checker reports back through this activity's listener methods. Any exception while
     * starting it is printed and swallowed, leaving the success screen in place.
     */
    @Override
    public void onSetupSuccessClicked() {
        try{
            AonAppChecker aonAppChecker = new AonAppChecker(this);
            aonAppChecker.addListener(this);
            aonAppChecker.checkSubscritpionStatusAfterAddAon(mPrimaryNumber, true,
                    ApiCoordinator.TaskType.SerialTaskStart, 10000L);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * "noPromotion" and "codeOK" reload availability and go straight to the terms screen.
     * "codeWrongExceed" reloads it with the intro page. Any other key does nothing.
     */
    @Override
    public void onOTAContentConfirm(String key) {
        if(key.equals("noPromotion")){
            getTrialAonList(true);
        }else if(key.equals("codeWrongExceed")){
            getTrialAonList(false);
        }else if(key.equals("codeOK")){
            getTrialAonList(true);
        }
    }

    /**
     * A null code is treated as empty. An empty code skips validation and checks availability with
     * the intro shown; a non-empty one is validated as a standalone task.
     */
    @Override
    public void onPromotionCodeNextClicked(String code) {
        mPromotionCode = code;
        if(mPromotionCode==null){
            mPromotionCode = "";
        }

        if(!mPromotionCode.equals("")){
            mApiCoordinator.validatePromoCode(new CommonActivityApiCallback() {
                @Override
                public void successCallback(Object result) {
                    onValidatedPromotionCode((String)result);
                }
            }, mPrimaryNumber, mPromotionCode, ApiCoordinator.TaskType.SingleTask);
        }else{
            getTrialAonList(false);
        }


    }
}
