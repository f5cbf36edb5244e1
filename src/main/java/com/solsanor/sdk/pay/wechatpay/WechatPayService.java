/*
 * Sends a WeChat pay request built from the mPay reply and returns before WeChat answers. The
 * answer comes back later through handleIntent and onResp, which map WeChat's errCode to an RSP_
 * code. pay must run first, because it sets the shared appId and pendingCallback. A refused reply,
 * or a request that cannot be sent, ends at once through respond.
 */
package com.solsanor.sdk.pay.wechatpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.PaymentService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Pays through the WeChat OpenSDK (pay method "42") with the prepay fields from the mPay server's
 * reply. WeChat answers through WXPayEntryActivity, which makes its own WechatPayService, so the
 * app id and the pending callback are kept statically.
 */
public class WechatPayService implements PaymentService {
    private static final String TAG = "mPay WechatPayService";

    private static String appId;
    /**
     * Only one payment can be pending at a time: a second pay call replaces the first callback,
     * and the first is then never called.
     */
    private static MpayPay.Callback pendingCallback;

    /**
     * Only logged; it does not change the request that is sent.
     */
    private boolean testing;

    @Override
    public void setEnv(boolean testing) {
        // The OpenSDK has no sandbox of its own: the mPay reply already names the test merchant.
        this.testing = testing;
    }

    @Override
    public void pay(Activity activity, Map<String, String> paymentMap, final MpayPay.Callback callback) {
        String rspCode = paymentMap.get("rspcode");
        if (rspCode != null && !MpayPay.RSP_SUCCESS.equals(rspCode)) {
            // The mPay server refused the request: its code is passed on.
            respond(activity, callback, rspCode);
            return;
        }

        // Fields absent from the reply stay null, and checkArgs judges them below.
        PayReq req = new PayReq();
        req.appId = paymentMap.get("appid");
        req.partnerId = paymentMap.get("partnerid");
        req.prepayId = paymentMap.get("prepayid");
        req.nonceStr = paymentMap.get("noncestr");
        req.timeStamp = paymentMap.get("timestamp");
        req.packageValue = paymentMap.get("package");
        req.sign = paymentMap.get("sign");

        // Stored before sending, because the answer reaches onResp on another instance, and that
        // instance can find them only here.
        appId = req.appId;
        pendingCallback = callback;

        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        // The && means sendReq is never called when checkArgs rejects the request.
        boolean sent = req.checkArgs() && api.sendReq(req);
        Log.d(TAG, "WeChat pay request sent:" + sent + (testing ? " (testing)" : ""));
        if (!sent) {
            // WeChat is missing or refused the request: it will never answer.
            pendingCallback = null;
            respond(activity, callback, MpayPay.RSP_FAILED);
        }
    }

    public void handleIntent(Activity activity, Intent intent, IWXAPIEventHandler handler) {
        // Uses the static appId from the last pay call; before any pay call it is null.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.handleIntent(intent, handler);
    }

    /**
     * Passes WeChat's pay result to the callback of the pending payment, once.
     */
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "WeChat response type:" + baseResp.getType() + " errCode:" + baseResp.errCode);
        MpayPay.Callback callback = pendingCallback;
        // Other response types are dropped, and so is any pay response that arrives after the
        // callback was used or cleared, so each payment is answered once.
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || callback == null) {
            return;
        }
        pendingCallback = null;

        MpayPay.Response response = new MpayPay.Response();
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            response.setRspCode(MpayPay.RSP_SUCCESS);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            response.setRspCode(MpayPay.RSP_CANCELLED);
        } else {
            response.setRspCode(MpayPay.RSP_FAILED);
        }
        // Runs on the thread that called onResp; unlike respond, it is not posted.
        callback.onResponse(response);
    }

    /**
     * Posts to the UI thread so that early failures arrive the same way as the callbacks of
     * AlipayService.
     */
    private static void respond(Activity activity, final MpayPay.Callback callback, String rspCode) {
        final MpayPay.Response response = new MpayPay.Response();
        response.setRspCode(rspCode);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
