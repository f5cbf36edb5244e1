/*
 * Runs a payment in two stages on a background thread. It first posts the merchant request as a
 * URL-encoded form to the mPay PayRequest.jsp endpoint, then flattens the JSON reply into a string
 * map. That map goes to the provider service registered for the request's pay method code. The pay
 * method is checked against the static registry before any network call is made. Lookup, HTTP and
 * JSON failures reach the caller as a response with code CA01.
 */
package com.solsanor.sdk;

import android.app.Activity;
import android.util.Log;

import com.solsanor.sdk.pay.alipay.AlipayService;
import com.solsanor.sdk.pay.wechatpay.WechatPayService;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MpayService {
    private static final String TAG = "mPay Service";

    /**
     * Static, so these provider instances are shared by every MpayService object and every
     * concurrent payment.
     */
    private static Map<String, PaymentService> paymentServiceMap = new HashMap<>();

    // Pay method codes mapped to the services that complete the payment
    static {
        paymentServiceMap.put("42", new WechatPayService());
        // Codes "23" and "36" each get their own AlipayService instance.
        paymentServiceMap.put("23", new AlipayService());
        paymentServiceMap.put("36", new AlipayService());
    }

    public enum Env {
        TESTING, PRODUCTION
    }

    private String domainUrl;
    private Env env;

    public MpayService(String domainUrl) {
        this(domainUrl, Env.PRODUCTION);
    }

    public MpayService(String domainUrl, Env env) {
        this.domainUrl = domainUrl;
        this.env = env;
    }

    /**
     * Returns at once; the callback is invoked later, from the worker thread on failure or by the
     * provider service on success.
     */
    public void pay(final Activity activity, final MpayPay.Request request, final MpayPay.Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payMethod = request.getPayMethod();

                    final PaymentService paymentService = paymentServiceMap.get(payMethod);
                    if (paymentService == null) {
                        // Thrown before the HTTP request, so an unknown code costs no network call
                        // and ends as CA01 in the catch below.
                        throw new IOException("Unsupported pay method:" + payMethod);
                    }
                    String mpayPaymentResponse = doMPayPaymentRequest(request);

                    // Throws JSONException if the reply is not a JSON object; the loop then copies
                    // every top-level key with its string value into the map handed to the
                    // provider.
                    JSONObject jsonObject = new JSONObject(mpayPaymentResponse);
                    Map<String, String> paymentMap = new HashMap<>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObject.getString(key);
                        paymentMap.put(key, value);
                    }

                    // True only for TESTING; it is set on the shared provider instance, so it also
                    // applies to the next payment that uses that instance.
                    paymentService.setEnv(env == Env.TESTING);

                    // Wraps the caller's callback so the provider's response is passed through
                    // unchanged.
                    paymentService.pay(activity, paymentMap, new MpayPay.Callback() {
                        @Override
                        public void onResponse(MpayPay.Response response) {
                            callback.onResponse(response);
                        }
                    });

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Only on this failure path is a null callback tolerated: no response is built
                    // and the error is only printed.
                    if (callback != null) {
                        MpayPay.Response response = new MpayPay.Response();
                        response.setRspCode("CA01");
                        callback.onResponse(response);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the request fields as a form POST and blocks until the reply arrives, returning the
     * body text. It must run off the main thread, which pay ensures.
     */
    private String doMPayPaymentRequest(MpayPay.Request request) throws IOException {
        String version = request.getVersion();
        String merchantId = request.getMerchantId();
        String merchantTId = request.getMerchantTId();
        String orderNum = request.getOrderNum();
        String datetime = request.getDatetime();
        String amt = request.getAmt();
        String currency = request.getCurrency();
        String payMethod = request.getPayMethod();
        String cardNum = request.getCardNum();
        String locale = request.getLocale();
        String returnUrl = request.getReturnUrl();
        String notifyUrl = request.getNotifyUrl();
        String customizedData = request.getCustomizedData();
        String storeId = request.getStoreId();
        String extraField1 = request.getExtraField1();
        String extraField2 = request.getExtraField2();
        String extraField3 = request.getExtraField3();

        String salt = request.getSalt();
        String hash = request.getHash();

        // The path is appended directly, so a domainUrl ending in "/" produces a double slash
        // before MPayMobi.
        String url = domainUrl + "/MPayMobi/PayRequest.jsp";
        Log.d(TAG, "mPay pay request URL:" + url);

        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);

        // Each request value is sent under a fixed lowercase form name; salt and hash travel
        // alongside the other fields.
        List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
        nvps.add(new BasicNameValuePair("version", version));
        nvps.add(new BasicNameValuePair("merchantid", merchantId));
        nvps.add(new BasicNameValuePair("merchant_tid", merchantTId));
        nvps.add(new BasicNameValuePair("ordernum", orderNum));
        nvps.add(new BasicNameValuePair("datetime", datetime));
        nvps.add(new BasicNameValuePair("amt", amt));
        nvps.add(new BasicNameValuePair("currency", currency));
        nvps.add(new BasicNameValuePair("paymethod", payMethod));
        nvps.add(new BasicNameValuePair("customizeddata", customizedData));
        nvps.add(new BasicNameValuePair("returnurl", returnUrl));
        nvps.add(new BasicNameValuePair("notifyurl", notifyUrl));
        nvps.add(new BasicNameValuePair("locale", locale));
        nvps.add(new BasicNameValuePair("storeid", storeId));
        nvps.add(new BasicNameValuePair("cardnum", cardNum));
        nvps.add(new BasicNameValuePair("extrafield1", extraField1));
        nvps.add(new BasicNameValuePair("extrafield2", extraField2));
        nvps.add(new BasicNameValuePair("extrafield3", extraField3));
        nvps.add(new BasicNameValuePair("salt", salt));
        nvps.add(new BasicNameValuePair("hash", hash));

        httpPost.setEntity(new UrlEncodedFormEntity(nvps));

        Log.d(TAG, "mPay pay request paramters:");
        for (NameValuePair nameValuePair : nvps) {
            String name = nameValuePair.getName();
            // Card number and signing values are kept out of the log
            if ("cardnum".equals(name) || "salt".equals(name) || "hash".equals(name)) {
                Log.d(TAG, name + ":***");
            } else {
                Log.d(TAG, name + ":" + nameValuePair.getValue());
            }
        }

        CloseableHttpResponse response = httpclient.execute(httpPost);

        Log.d(TAG, "mPay pay response status code:" + response.getStatusLine().getStatusCode());

        // Any status other than 200, including other 2xx codes, is treated as a connection
        // failure. The response and client are closed before throwing so the connection is
        // released.
        if (response.getStatusLine().getStatusCode() != 200) {
            response.close();
            httpclient.close();

            throw new IOException("Can't connection to mPay payment");
        }

        // The body is read into a string before the response is closed, because closing releases
        // the entity stream.
        String mpayPaymentResponse = EntityUtils.toString(response.getEntity());
        Log.d(TAG, "mPay pay response:" + mpayPaymentResponse);

        response.close();
        httpclient.close();

        return mpayPaymentResponse;
    }
}
