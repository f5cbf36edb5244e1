/*
 * Gives each messaging or SIP failure kind a short code and formats it in brackets for display
 * text; receive failures have no code and format as empty text.
 */
package com.pelterel.aon;

public enum AonError {
        SendSMSFail("e06"),
        SendMMSFail("e07"),
        ReceiveMMSFail(""),
        ReceiveSMSFail(""),
        SipProvisionTokenInvalid("e08-1"),
        SipProvisionOther("e08-2"),
        SipLoginFail("e09"),
        SipLogoutFail("e10");

        private String mErrorCode;

        private AonError(String errorCode) {
            mErrorCode = errorCode;
        }

        public String getErrorCode() {
            // An empty code yields "" rather than "[]".
            if (mErrorCode.equals(""))
                return "";
            return "[" + mErrorCode + "]";
        }
}
