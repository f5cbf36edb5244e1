package com.mobiletech.mpay.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the mPay merchant client library (no registry serves it): signs a payment request.
 * The hash is the lower-case hex SHA-256 of the request's field values (in the caller's order)
 * followed by the secret key and the encryption key. It only signs: it pays nothing and makes no
 * payment succeed.
 */
public class MerchantClient {

    public String genHashRequestV5(String plainText, String secretKey, String encryptKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((plainText + secretKey + encryptKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
