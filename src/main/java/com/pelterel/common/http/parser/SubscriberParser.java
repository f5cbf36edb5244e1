/*
 * Every public method starts from granted(), which parses the text and keeps it only when result
 * is "success". The Subscriber methods then copy fixed keys into setters, the boolean methods need
 * only that check, and parserBssidList reads an array. Text that is not a JSON object throws
 * JSONException instead of giving null.
 */
package com.pelterel.common.http.parser;

import com.pelterel.domain.BSSID;
import com.pelterel.domain.BSSIDList;
import com.pelterel.domain.Subscriber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the subscriber HTTP API. Every answer carries "result": "success" when
 * the server granted the request; any other result gives null (or false).
 */
public class SubscriberParser {

    private static JSONObject granted(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        // optString gives "" for a missing result, so an answer without one counts as refused.
        return "success".equals(json.optString("result")) ? json : null;
    }

    public static Subscriber parser(String content) throws JSONException {
        JSONObject json = granted(content);
        if (json == null) {
            return null;
        }
        Subscriber subscriber = new Subscriber();
        // A missing key leaves its field null; a number or boolean value is stored as its text, so
        // 5 becomes "5".
        subscriber.setId(json.optString("msisdn", null));
        subscriber.setToken(json.optString("token", null));
        subscriber.setSippassword(json.optString("sip_pw", null));
        subscriber.setSipts(json.optString("sipts", null));
        subscriber.setNewuser(json.optString("newuser", null));
        subscriber.setAuthTimeStamp(json.optString("sip_timestamp", null));
        subscriber.setAddress_code(json.optString("address_code", null));
        subscriber.setUsertype(json.optString("usertype", null));
        subscriber.setExpiredate(json.optString("expiredate", null));
        subscriber.setRegistered_slot(json.optString("registered_slot", null));
        subscriber.setEmpty_slot(json.optString("empty_slot", null));
        subscriber.setBasic_slot(json.optString("basic_slot", null));
        subscriber.setCli_display(json.optString("cli_display", null));
        subscriber.setTransID(json.optString("transID", null));
        subscriber.setTimestamp(json.optString("timestamp", null));
        return subscriber;
    }

    /**
     * Only the result is checked; the rest of the answer is ignored.
     */
    public static boolean parserUpdate(String content) throws JSONException {
        return granted(content) != null;
    }

    /**
     * Same check as parserUpdate.
     */
    public static boolean parserNumberVerify(String content) throws JSONException {
        return granted(content) != null;
    }

    /**
     * parserVerify, parserPairingSetup and parserPairing all go through parser, so every field it
     * knows is filled from these answers too.
     */
    public static Subscriber parserVerify(String content) throws JSONException {
        return parser(content);
    }

    public static Subscriber parserPairingSetup(String content) throws JSONException {
        return parser(content);
    }

    public static Subscriber parserPairing(String content) throws JSONException {
        return parser(content);
    }

    /** The SIP password answer of aon/sip_pw.php. */
    public static Subscriber parserPwd(String content) throws JSONException {
        return parser(content);
    }

    /** The answer of aon/sip_auth.php: null when the call is not authorised. */
    public static Subscriber parserAuth(String content) throws JSONException {
        return parser(content);
    }

    public static BSSIDList parserBssidList(String content) throws JSONException {
        JSONObject json = granted(content);
        if (json == null) {
            return null;
        }
        // BSSIDList is an ArrayList, so the entries keep the order of the JSON array.
        BSSIDList list = new BSSIDList();
        JSONArray array = json.optJSONArray("bssid_list");
        // A missing or non-array bssid_list gives an empty list, not null. An element that is not
        // an object makes getJSONObject throw, so the whole list fails.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BSSID bssid = new BSSID();
            bssid.setCredID(item.optString("credID", null));
            bssid.setTransID(item.optString("transID", null));
            bssid.setBSSID(item.optString("BSSID", null));
            bssid.setAP(item.optString("AP", null));
            bssid.setTimestamp(item.optString("timestamp", null));
            bssid.setType(item.optString("type", null));
            list.add(bssid);
        }
        return list;
    }
}
