/*
 * Turns a mPay server reply into an Alipay payment. If the reply carries a refusal code, or the
 * order string is missing, the payment ends at once. Otherwise the order string goes to
 * PayTask.payV2, and the resultStatus it returns is mapped to an RSP_ code. Every path ends by
 * posting the Response to the UI thread.
 */
package com.solsanor.sdk.pay.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.PaymentService;

import java.util.Map;

/**
 * Pays through the Alipay SDK (pay methods "23", Alipay CN, and "36", Alipay HK) with the order
 * string from the mPay server's reply. Must be called off the UI thread, as the SDK call blocks
 * until the wallet answers.
 */
public class AlipayService implements PaymentService {
    private static final String TAG = "mPay AlipayService";

    /** Reply field holding the signed Alipay order string. */
    public static final String KEY_ORDER_INFO = "orderinfo";

    /**
     * Only pay reads it; it is false until setEnv is called.
     */
    private boolean testing;

    @Override
    public void setEnv(boolean testing) {
        this.testing = testing;
    }

    @Override
    public void pay(final Activity activity, Map<String, String> paymentMap, final MpayPay.Callback callback) {
        String rspCode = paymentMap.get("rspcode");
        String orderInfo = paymentMap.get(KEY_ORDER_INFO);
        final MpayPay.Response response = new MpayPay.Response();

        // A missing rspcode does not count as a refusal: such a reply goes on to the order string
        // check.
        if (rspCode != null && !MpayPay.RSP_SUCCESS.equals(rspCode)) {
            // The mPay server refused the request: its code is passed on.
            response.setRspCode(rspCode);
        } else if (orderInfo == null || orderInfo.isEmpty()) {
            response.setRspCode(MpayPay.RSP_FAILED);
        } else {
            // Only a testing service switches the SDK to its sandbox; otherwise the environment
            // the app set stays.
            boolean wasSandBox = EnvUtils.isSandBox();
            if (testing) {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            }
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // Switches back to online only if this call moved the SDK to sandbox, so an app
            // already in sandbox is left there.
            if (testing && !wasSandBox) {
                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
            }
            // A null result, or a result without resultStatus, leaves resultStatus null, and that
            // falls through to RSP_FAILED below.
            String resultStatus = result == null ? null : result.get("resultStatus");
            Log.d(TAG, "Alipay resultStatus:" + resultStatus);

            if ("9000".equals(resultStatus)) {
                response.setRspCode(MpayPay.RSP_SUCCESS);
            } else if ("6001".equals(resultStatus)) {
                response.setRspCode(MpayPay.RSP_CANCELLED);
            } else {
                response.setRspCode(MpayPay.RSP_FAILED);
            }
        }

        // The early-refusal and missing-order paths are posted here too, so the callback always
        // arrives on the UI thread, whatever thread pay ran on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
