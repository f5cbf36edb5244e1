/*
 * Receives WeChat payment results. On creation and on each new launch it passes the intent to a
 * new WechatPayService, with this activity as the event handler. onResp then forwards the payment
 * result to a service and closes the activity.
 */
package com.solsanor.sdk.pay.wechatpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solsanor.sdk.pay.wechatpay.WechatPayService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "WXPayEntryActivity onCreate");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "WXPayEntryActivity onNewIntent");
        // Replacing the stored intent keeps a later getIntent consistent with the launch being
        // handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WechatPayService wechatPayService = new WechatPayService();
        wechatPayService.handleIntent(this, intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WechatPayService wechatPayService = new WechatPayService();
        wechatPayService.onResp(baseResp);

        // No content view is set, so the activity is finished once the result has been handed off.
        finish();
    }
}
