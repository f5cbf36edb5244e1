/*
 * Wraps each subscriber service call as a form POST through an HttpApi built over a fresh pooled
 * client, then parses the reply with the matching SubscriberParser method. Each call joins a base
 * URL from getApiBaseUrl or getSipAuthApiBaseUrl with an endpoint path and sends its parameters
 * through doHttpsPost. It then calls toString() on the returned SmcPhoneType and hands that string
 * to the parser. Exceptions from the request or from parsing propagate to the caller unchanged.
 */
package com.pelterel.common.http;

import android.text.TextUtils;
import android.util.Log;

import com.pelterel.common.http.parser.SubscriberParser;
import com.pelterel.domain.BSSIDList;
import com.pelterel.domain.HttpParam;
import com.pelterel.domain.SmcPhoneType;
import com.pelterel.domain.Subscriber;
import com.pelterel.sipsdk.SipServiceManager;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * An implementation of the Sip HTTP API. This provides access to the various
 * auxiliary services provided by Sip.
 */
public class SubscriberHttpApi {

    public static final boolean DEBUG = true;
    public static final boolean PARSER_DEBUG = true;

    /**
     * Endpoint paths relative to the base URL. They are public and not final, so a caller can
     * repoint one instance's endpoints. Three calls share URL_API_REG and tell the server which
     * operation they mean through the Action field.
     */
    public String URL_API_REG = "cdgw_api.php";

    public String URL_API_SETUP = "subscriber_setup.php";
    public String URL_API_VERIFY = "subscriber_setup_verify.php";
    public String URL_API_PAIRING_SETUP = "bssid_pairing_setup.php";
    public String URL_API_PAIRING = "bssid_pairing.php";
    public String URL_API_BSSID_LIST = "bssid_list.php";
    public String URL_API_CLI_DISPLAY = "cli_display_config.php";


    /**
     * Created in the constructor and used only to build mHttpApi.
     */
    private final DefaultHttpClient mHttpClient;

    /**
     * Set once in the constructor; every request method below goes through it.
     */
    private HttpApi mHttpApi = null;

    /**
     * Each instance creates its own client and connection pool. Only clientVersion is passed on to
     * HttpApiWithBasicAuth.
     */
    public SubscriberHttpApi(String clientId, String clientVersion) {

        // Use Sip HTTP Client by default
        mHttpClient = AbstractHttpApi.createHttpClient();



        mHttpApi = new HttpApiWithBasicAuth(mHttpClient,  clientVersion);
    }

    /**
     * Both modes use the server base setting (AonApi.SERVER). It ends in "/", so the endpoint
     * paths can be concatenated directly.
     */
    private String getApiBaseUrl() {
        if (SipServiceManager.getDebugMode()) {
            return com.pelterel.aon.config.AonApi.SERVER + "/";
        }else{
            return com.pelterel.aon.config.AonApi.SERVER + "/";
        }
    }

    /**
     * The SIP auth base, the same server base setting as getApiBaseUrl().
     */
    private String getSipAuthApiBaseUrl() {
        if (SipServiceManager.getDebugMode()) {
            return com.pelterel.aon.config.AonApi.SERVER + "/";
        }else{
            return com.pelterel.aon.config.AonApi.SERVER + "/";
        }
    }

    /**
     * Registers the subscriber with the given access point.
     */
    public Subscriber subscriber(HttpParam params) throws Exception {
        // Sends Action "Reg" with msisdn, token, BSSID and AP. The reply goes to
        // SubscriberParser.parser, which deRegister and keepAliveRegister also use.
        return SubscriberParser.parser(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_REG,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken()),
                new BasicNameValuePair("BSSID", params.getBssid()),
                new BasicNameValuePair("AP", params.getAp()),
                new BasicNameValuePair("Action", "Reg")).toString());
    }

    /**
     * Same endpoint with Action "DeReg"; only msisdn and token are sent, with no access point
     * fields.
     */
    public Subscriber deRegister(HttpParam params) throws Exception {
        return SubscriberParser.parser(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_REG,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken()),
                new BasicNameValuePair("Action", "DeReg")).toString());
    }

    /**
     * Sends the Reg fields plus SIPTS, taken from getSippwts, with Action "KeepAlive".
     */
    public Subscriber keepAliveRegister(HttpParam params) throws Exception {
        return SubscriberParser.parser(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_REG,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken()),
                new BasicNameValuePair("BSSID", params.getBssid()),
                new BasicNameValuePair("AP", params.getAp()),
                new BasicNameValuePair("SIPTS", params.getSippwts()),
                new BasicNameValuePair("Action", "KeepAlive")).toString());
    }

    /**
     * Posts to the bare base URL with no endpoint path appended, and sends subscriberID and
     * MACaddress instead of the msisdn and token pair; parserUpdate turns the reply into the
     * boolean.
     */
    public boolean subscriberUpdate(String subscriberID, String macID) throws Exception {
        return SubscriberParser.parserUpdate(mHttpApi.doHttpsPost(
                getApiBaseUrl(),
                new BasicNameValuePair("subscriberID", subscriberID),
                new BasicNameValuePair("MACaddress", macID)).toString());
    }

    /**
     * Sends no token, only msisdn, title, name and language. parserNumberVerify turns the reply
     * into a boolean, the same parser subscriberCliDisplay uses.
     */
    public boolean subscriberSetup(HttpParam params) throws Exception {
        return SubscriberParser.parserNumberVerify(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_SETUP,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("title", params.getTitle()),
                new BasicNameValuePair("name", params.getName()),
                new BasicNameValuePair("language", params.getLanguage())).toString());
    }

    /**
     * Sends msisdn, the code from params, and a device field that is always "Android";
     * parserVerify builds the Subscriber.
     */
    public Subscriber subscriberVerify(HttpParam params) throws Exception {
        return SubscriberParser.parserVerify(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_VERIFY,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("device", "Android"),
                new BasicNameValuePair("code", params.getCode())).toString());
    }

    /**
     * Sends only msisdn and token to the pairing setup endpoint and parses the reply with
     * parserPairingSetup.
     */
    public Subscriber subscriberPairingSetup(HttpParam params) throws Exception {
        return SubscriberParser.parserPairingSetup(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_PAIRING_SETUP,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken())).toString());
    }

    /**
     * Adds BSSID and AP to msisdn and token, like the Reg call, but posts to the pairing endpoint.
     */
    public Subscriber subscriberPairing(HttpParam params) throws Exception {
        return SubscriberParser.parserPairing(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_PAIRING,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken()),
                new BasicNameValuePair("BSSID", params.getBssid()),
                new BasicNameValuePair("AP", params.getAp())).toString());
    }

    /**
     * Returns a BSSIDList instead of a Subscriber, built by parserBssidList from the reply.
     */
    public BSSIDList subscriberBSSIDList(HttpParam params) throws Exception {
        return SubscriberParser.parserBssidList(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_BSSID_LIST,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken())).toString());
    }

    /**
     * Sends the cli_display value from params along with msisdn and token; the boolean comes from
     * parserNumberVerify.
     */
    public boolean subscriberCliDisplay(HttpParam params) throws Exception {
        return SubscriberParser.parserNumberVerify(mHttpApi.doHttpsPost(
                getApiBaseUrl() + URL_API_CLI_DISPLAY,
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken()),
                new BasicNameValuePair("cli_display",params.getCli_display())).toString());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so sip_timestamp is sent only when the stored
     * timestamp has at least one character; for example "" leaves the field out instead of sending
     * it empty.
     */
    public Subscriber provision(HttpParam params) throws Exception {
        SmcPhoneType content;
        if (TextUtils.isEmpty(params.getAuthTimeStamp())) {
            content = mHttpApi.doHttpsPost(
                    getSipAuthApiBaseUrl() + "aon/sip_pw.php",
                    new BasicNameValuePair("msisdn", params.getId()),
                    new BasicNameValuePair("token", params.getToken()));
        } else {
            content = mHttpApi.doHttpsPost(
                    getSipAuthApiBaseUrl() + "aon/sip_pw.php",
                    new BasicNameValuePair("msisdn", params.getId()),
                    new BasicNameValuePair("token", params.getToken()),
                    new BasicNameValuePair("sip_timestamp", params.getAuthTimeStamp()));
        }
        Log.i("----", " --- provision content received");
        return SubscriberParser.parserPwd(content.toString());
    }
    /**
     * Uses the SIP auth base URL.
     */
    public Subscriber authorize(HttpParam params) throws Exception {
        SmcPhoneType content = mHttpApi.doHttpsPost(
                getSipAuthApiBaseUrl() + "aon/sip_auth.php",
                new BasicNameValuePair("msisdn", params.getId()),
                new BasicNameValuePair("token", params.getToken()));
        Log.i("----", " --- authorize content received");
        return SubscriberParser.parserAuth(content.toString());
    }
}
