package com.solsanor.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * Completes a payment in the wallet of one pay method, from the fields of the mPay server's reply.
 */
public interface PaymentService {

    /**
     * True for the wallet's testing (sandbox) environment. Set before each pay call.
     */
    void setEnv(boolean testing);

    /**
     * Hands the payment to the wallet. The callback gets the result once, on the UI thread.
     */
    void pay(Activity activity, Map<String, String> paymentMap, MpayPay.Callback callback);
}
