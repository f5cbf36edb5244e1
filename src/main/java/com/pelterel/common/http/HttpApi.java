package com.pelterel.common.http;

import com.pelterel.common.http.parser.Parser;
import com.pelterel.domain.SmcPhoneType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Common HTTP API for accessing Sip services.
 */
public interface HttpApi {

    /**
     * Takes a prepared request and a parser for the response body.
     */
    SmcPhoneType doHttpRequest(HttpRequestBase httpRequest,
                               Parser<? extends SmcPhoneType> parser) throws Exception, IOException;

    /**
     * In AbstractHttpApi, a 200 response returns the body wrapped as SmcPhoneType, and any other
     * status throws.
     */
    SmcPhoneType doHttpsPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException;

    SmcPhoneType doHttpPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException;

    String doHttpConnectionPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException;

    SmcPhoneType doHttpConnecitonPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException;

    /**
     * Creates an {@link HttpGet} object given a URI and a list of parameters.
     *
     * @param uri the request URI
     * @param nameValuePairs parameters for the call
     * @return the object
     */
    HttpGet createHttpGet(String uri, NameValuePair... nameValuePairs);

    /**
     * Creates an {@link HttpPost} object given a URI and a list of parameters.
     *
     * @param uri the request URI
     * @param nameValuePairs parameters for the call
     * @return the object
     */
    HttpPost createHttpPost(String uri, NameValuePair... nameValuePairs);

    /**
     * The interface declares only the overload that takes a boundary; the single-argument overload
     * exists only on AbstractHttpApi.
     */
    HttpURLConnection createHttpURLConnectionPost(URL connectUrl, String boundary) throws Exception, IOException;

}
