/*
 * Groups the types that a payment passes through. The caller builds a Request holding every form
 * field, a PaymentService hands the server's reply to a wallet, and the outcome comes back as a
 * Response through Callback. rspCode holds either the mPay server's own refusal code, passed on
 * unchanged, or one of the RSP_ constants set by a service. A Request cannot be changed once
 * built, while a Response is filled through its setter.
 */
package com.solsanor.sdk;

/**
 * The mPay payment request, its result and the callback that receives the result.
 */
public class MpayPay {

    /** Result codes given in Response.rspCode. */
    public static final String RSP_SUCCESS = "100";
    /** The request could not reach the mPay server, or its reply could not be read. */
    public static final String RSP_REQUEST_ERROR = "CA01";
    /** The wallet did not complete the payment. */
    public static final String RSP_FAILED = "CA02";
    /** The user cancelled the payment in the wallet. */
    public static final String RSP_CANCELLED = "CA03";

    /**
     * The form fields of one mPay payment request. Salt and hash are made by the caller.
     */
    public static class Request {
        /**
         * Every field is a String, the amount and the datetime included, and only the constructor
         * sets them, so a Request never changes after it is built.
         */
        private String version;
        private String merchantId;
        private String storeId;
        private String orderNum;
        private String datetime;
        private String amt;
        private String currency;
        private String payMethod;
        private String customizedData;
        private String returnUrl;
        private String notifyUrl;
        private String locale;
        private String merchantTId;
        private String cardNum;
        private String extraField1;
        private String extraField2;
        private String extraField3;
        /**
         * salt and hash are stored as given; nothing here computes them or checks them against the
         * other fields.
         */
        private String salt;
        private String hash;

        /**
         * Takes all nineteen fields in declaration order. Since every argument is a String,
         * swapping two of them still compiles, so callers must keep to this order.
         */
        public Request(String version, String merchantId, String storeId, String orderNum, String datetime,
                       String amt, String currency, String payMethod, String customizedData, String returnUrl,
                       String notifyUrl, String locale, String merchantTId, String cardNum, String extraField1,
                       String extraField2, String extraField3, String salt, String hash) {
            this.version = version;
            this.merchantId = merchantId;
            this.storeId = storeId;
            this.orderNum = orderNum;
            this.datetime = datetime;
            this.amt = amt;
            this.currency = currency;
            this.payMethod = payMethod;
            this.customizedData = customizedData;
            this.returnUrl = returnUrl;
            this.notifyUrl = notifyUrl;
            this.locale = locale;
            this.merchantTId = merchantTId;
            this.cardNum = cardNum;
            this.extraField1 = extraField1;
            this.extraField2 = extraField2;
            this.extraField3 = extraField3;
            this.salt = salt;
            this.hash = hash;
        }

        /**
         * There is one plain getter per field and no setter.
         */
        public String getVersion() {
            return version;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getAmt() {
            return amt;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public String getCustomizedData() {
            return customizedData;
        }

        public String getReturnUrl() {
            return returnUrl;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getLocale() {
            return locale;
        }

        public String getMerchantTId() {
            return merchantTId;
        }

        public String getCardNum() {
            return cardNum;
        }

        public String getExtraField1() {
            return extraField1;
        }

        public String getExtraField2() {
            return extraField2;
        }

        public String getExtraField3() {
            return extraField3;
        }

        public String getSalt() {
            return salt;
        }

        public String getHash() {
            return hash;
        }
    }

    /**
     * The result of a payment: rspCode is RSP_SUCCESS, RSP_CANCELLED, or a failure code.
     */
    public static class Response {
        /**
         * Stays null until setRspCode is called; AlipayService and WechatPayService set it on
         * every path before the callback sees it.
         */
        private String rspCode;

        public String getRspCode() {
            return rspCode;
        }

        public void setRspCode(String rspCode) {
            this.rspCode = rspCode;
        }

        @Override
        public String toString() {
            // Shows only the code; a cancelled payment prints Response{rspCode=CA03}.
            return "Response{rspCode=" + rspCode + "}";
        }
    }

    /**
     * Receives one Response per pay call. The shown services post it to the UI thread, except
     * WechatPayService.onResp, which calls it on whichever thread called onResp.
     */
    public interface Callback {
        void onResponse(Response response);
    }
}
