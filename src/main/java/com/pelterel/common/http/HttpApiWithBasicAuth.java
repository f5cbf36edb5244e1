/*
 * Adds no behaviour of its own: both request methods hand straight to AbstractHttpApi, and any
 * exception from it reaches the caller unchanged.
 */
package com.pelterel.common.http;

import com.pelterel.common.http.parser.Parser;
import com.pelterel.domain.SmcPhoneType;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP API over the shared client; the second argument goes out as the client version
 * (User-Agent) of every request.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

    public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
        super(httpClient, clientVersion);
    }

    @Override
    public SmcPhoneType doHttpRequest(HttpRequestBase httpRequest,
                                      Parser<? extends SmcPhoneType> parser) throws Exception, IOException {
        // The parser passed in turns the response into the returned value.
        return executeHttpRequest(httpRequest, parser);
    }

    /** Posts the pairs as a form and returns the response body. */
    @Override
    public String doHttpConnectionPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException {
        // Whatever doHttpPost returns is turned to text with toString(); for an HttpContent that
        // gives the body back.
        return doHttpPost(url, nameValuePairs).toString();
    }
}
