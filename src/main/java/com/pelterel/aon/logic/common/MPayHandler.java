/*
 * Launches third-party wallet payments through the MPay SDK and reports the outcome to one
 * listener. canPay checks whether the wallet app is installed, and redirect opens its store page.
 * pay signs the order fields, starts the payment and maps the response code to a listener call.
 * All state is static and shared: the last listener passed to pay, the in-payment flags and the
 * start time. appDidGoForeground must run on a thread with a Looper when the app returns to the
 * foreground; it reports a cancel if no response has arrived within two seconds.
 */
package com.pelterel.aon.logic.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.mobiletech.mpay.client.MerchantClient;
import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.MpayService;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Config;
import com.priretec.vakalibrary.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MPayHandler {
	public enum PaymentMethod {
		AlipayCN(23)
		,AlipayHK(36)
		,WechatPay(42)
		;
		public final int value; private PaymentMethod(int value) { this.value = value; }
		/**
		 * Returns the numeric value as text, e.g. WechatPay gives "42", which pay sends as the pay
		 * method.
		 */
		public String toString() { return "" + value; }
	}
	
	public interface OnMPayCompletedListener {
		void onPaymentSucceed();
		void onPaymentFailed();
		void onPaymentCancelled();
	}
	
	/**
	 * True from the launch in pay until a response or the foreground timeout ends the payment.
	 */
	public static boolean isInThirdPartyPayment;
	public static boolean paymentContinue;
	/**
	 * pay sets this to the current time, and a cancel or success response resets it to
	 * Long.MAX_VALUE; other outcomes leave it set.
	 */
	public static long mPaymentStartTime = Long.MAX_VALUE;
	private static OnMPayCompletedListener callback;
	
	
	public static boolean canPay(Context context, PaymentMethod paymentMethod) {
		switch (paymentMethod) {
			case WechatPay: 
				return CommonUtil.isAppInstalled(context, "com.tencent.mm");
			case AlipayCN:
				return CommonUtil.isAppInstalled(context, "com.eg.android.AlipayGphone");
			case AlipayHK:
				return CommonUtil.isAppInstalled(context, "hk.alipay.wallet");
			default:
				return false;
		}
	}
	
	public static void redirect(Activity activity, PaymentMethod paymentMethod) {
		switch (paymentMethod) {
			case WechatPay: 
				CommonUtil.callMarketPlace(activity, "com.tencent.mm");
				break;
			case AlipayCN:
				CommonUtil.callMarketPlace(activity, "com.eg.android.AlipayGphone");
				break;
			case AlipayHK:
				CommonUtil.callMarketPlace(activity, "hk.alipay.wallet");
				break;
			default:
				break;
		}
	}
	

	public static void pay(Activity activity, PaymentMethod paymentMethod, String orderNumber, double amount, OnMPayCompletedListener callback) {
		// This overwrites any earlier listener, so if pay is called again before the first payment
		// responds, both outcomes go to the newer listener.
		MPayHandler.callback = callback;
		
		MPayHandler.mPaymentStartTime = System.currentTimeMillis();
		
		final MpayService mpay = new MpayService(AonApi.SERVER); // the server setting
		
		EnvUtils.setEnv(Config.MPAY_ENVIRONMENT);
		
		final String bizContent =  "";
        final String currency = "HKD";
        final String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        final String locale = "en_US";
        final String merchantTid = "001";
        final String merchantId = "YOUR_MPAY_MERCHANT_ID";
        final String notifyUrl = Config.MPAY_NOTIFIY_URL;
        final String returnUrl = Config.MPAY_RETURN_URL;
        final String storeId = "001";
        // Formats to one decimal place with a dot, e.g. 12.34 becomes "12.3".
        final String tnxAmount = String.format(Locale.US, "%.1f", amount);;
        final String version = "5.0";
        final String payMethod = paymentMethod.toString();
        final String md5Key = "YOUR_MPAY_MD5_KEY";
        final String encryptionKey = "YOUR_MPAY_ENCRYPTION_KEY";
        
        // The TreeMap keeps keys sorted, and genHash joins the values in that order, so adding or
        // renaming a key changes the hashed text.
        TreeMap<String, String> genData = new TreeMap<String, String>();
        genData.put("amt", tnxAmount);
        genData.put("currency", currency);
        genData.put("datetime", dateTime);
        genData.put("locale", locale);
        genData.put("merchant_tid", merchantTid);
        genData.put("merchantid", merchantId);
        genData.put("notifyurl", notifyUrl);
        genData.put("ordernum", orderNumber);
        genData.put("paymethod", payMethod);
        genData.put("returnurl", returnUrl);
        genData.put("storeid", storeId);
		String hash = genHash(genData, md5Key, encryptionKey);
        
		Log.d("VAKATEST", "HASHHHHH: " + hash);
		
        
        final MpayPay.Request request = new MpayPay.Request(version, merchantId, storeId, orderNumber, dateTime, 
        		tnxAmount, currency, payMethod, bizContent, returnUrl, notifyUrl, 
        		locale, merchantTid, "", "", "", "", md5Key, hash);
            
        
        // Set just before the launch so appDidGoForeground can tell a payment is pending;
        // paymentContinue stays false until a response arrives.
        isInThirdPartyPayment = true;
        paymentContinue = false;
        mpay.pay(activity, request, new MpayPay.Callback() {
        	@Override public void onResponse(MpayPay.Response response) {
        		paymentContinue = true;
        		isInThirdPartyPayment = false;
        		
        		Log.d("MPAYTEST", "response: " + response);
        		// Null or empty codes count as failures; "CA03" maps to cancelled, "100" to
        		// success, and any other code to failure.
        		if (response == null || response.getRspCode() == null || response.getRspCode().isEmpty()) {
        			Log.d("MPAYTEST", "Invalid response");
        			if (MPayHandler.callback != null) {
            			MPayHandler.callback.onPaymentFailed();
            		}
        		}
        		else if (response != null && "CA03".equals(response.getRspCode())) {
        			mPaymentStartTime = Long.MAX_VALUE;
        			if (MPayHandler.callback != null) {
            			MPayHandler.callback.onPaymentCancelled();
            		}
        		}
        		else if (response != null && "100".equals(response.getRspCode())) {
        			mPaymentStartTime = Long.MAX_VALUE;
        			if (MPayHandler.callback != null) {
            			MPayHandler.callback.onPaymentSucceed();
            		}
        		}
        		else {        		
        			Log.d("MPAYTEST", "on response, " + response.toString());
        			if (MPayHandler.callback != null) {
            			MPayHandler.callback.onPaymentFailed();
            		}
        		}
        	}
        });
	}
	
	
	private static String genHash(Map<String, String> params, String secretKey, String encryptKey) {
		String hash;
		String field;
		String plainText="";
		
		// Only the values are joined, in key order; field collects the key names just for the log
		// line. Example: amt "12.3" followed by currency "HKD" gives a plainText that starts
		// "12.3HKD".
		List<String> keyList = new ArrayList<String>(params.keySet());

        // process plain text for hash generation
        Collections.sort(keyList);
	    field = "";
        for(String key: keyList){
            String value = params.get(key);	    
            field+=key;
               plainText += value;
        }

        hash = new MerchantClient().genHashRequestV5(plainText,secretKey,encryptKey);
        Log.d("VAKATEST", "genHash field:"+field+", plainText:"+plainText+", hash:"+hash);
        
        return hash;
	}
	
	public static void appDidGoForeground() {
		if (!isInThirdPartyPayment) return;
		
		// new Handler() binds to the calling thread's Looper and throws if that thread has none.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() { 
		     public void run() { 
		    	 // A response within the two-second delay sets paymentContinue and clears
		    	 // isInThirdPartyPayment, which suppresses this cancel report.
		    	 if (isInThirdPartyPayment && !paymentContinue) {
		    		 if (callback != null) {
		     			callback.onPaymentCancelled();
		     		}
		    		 isInThirdPartyPayment = false;
		    	 }
		     } 
		}, 2000); 

		
		
	}
}
