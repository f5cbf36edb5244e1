package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (no registry serves the SDK). It is billing: there is no
 * Alipay wallet here to take the money, so every order ends unpaid. It reads the order string
 * (key=value pairs joined by '&') and answers "4000" (payment failed) with a memo saying why;
 * it never answers "9000" (paid).
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers resultStatus, memo and result, as the SDK does.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // isShowPayLoading is ignored here, while the SDK shows a loading view when it is true.
        int fields = 0;
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                if (pair.indexOf('=') > 0) {
                    fields++;
                }
            }
        }

        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        if (fields == 0) {
            result.put("memo", "order string has no fields");
        } else {
            result.put("memo", "order of " + fields + " fields from " + activity.getPackageName()
                    + " not paid: no Alipay wallet here (" + EnvUtils.getEnv().name().toLowerCase() + ")");
        }
        return result;
    }
}
