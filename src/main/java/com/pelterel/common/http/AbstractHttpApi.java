/*
 * Sends form-encoded requests through a shared Apache HttpClient and turns each reply into an
 * HttpContent object or an exception. createHttpClient and createHttpParams build the pooled
 * client that is handed to the constructor. createHttpPost and createHttpGet build requests that
 * carry the User-Agent header and leave out pairs whose value is null. executeHttpRequest sends
 * them, and the do… methods map the status code: only a 200 reply returns, carrying the whole body
 * as a string, and every other status consumes the entity and throws an Exception. A separate
 * HttpURLConnection path (createHttpURLConnectionPost, doHttpConnecitonPost) does not use the
 * pooled client.
 */
package com.pelterel.common.http;

import android.util.Log;

import com.pelterel.common.http.parser.Parser;
import com.pelterel.domain.HttpContent;
import com.pelterel.domain.SmcPhoneType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Concrete subclasses must supply doHttpRequest and the String-returning doHttpConnectionPost from
 * HttpApi, since this class does not define them.
 */
public abstract class AbstractHttpApi implements HttpApi {
    private static final String TAG = "VoIP_Phone";
    private static final String DEFAULT_CLIENT_VERSION = "AONSipLib";
    private static final String CLIENT_VERSION_HEADER = "User-Agent";
    /**
     * In seconds; each use multiplies it by 1000, giving 60000 ms for the connect and socket
     * timeouts.
     */
    private static final int TIMEOUT = 60;
    /**
     * Shared by every request from this instance. Its connection manager pools connections, so
     * each error path consumes the entity before throwing to let the connection be reused.
     */
    private final DefaultHttpClient mHttpClient;
    private final String mClientVersion;

    /**
     * A null clientVersion falls back to "AONSipLib", so every request built here carries a
     * non-null User-Agent value.
     */
    public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
        mHttpClient = httpClient;
        if (clientVersion != null) {
            mClientVersion = clientVersion;
        } else {
            mClientVersion = DEFAULT_CLIENT_VERSION;
        }
    }

    /**
     * Sends the request and maps the status; the parser argument is not read. 401, 400 and 404
     * throw with the status line as the message (e.g. "HTTP/1.1 404 Not Found"), while 500 and any
     * unlisted code throw a fixed message.
     */
    public SmcPhoneType executeHttpRequest(HttpRequestBase httpRequest,
                                           Parser<? extends SmcPhoneType> parser) throws Exception,
            IOException {

        Log.i(TAG, "HTTP doHttpRequest: " + httpRequest.getURI());

        HttpResponse response = executeHttpRequest(httpRequest);

        Log.i(TAG, String.format(
                "HTTP executed HttpRequest for: %s", httpRequest.getURI()
                        .toString()));

        String execption = "";
        int code = response.getStatusLine().getStatusCode();
        switch (code) {
            // Throw an exception denoting an unknown problem encountered
            default:
                Log.i(TAG,
                        "Default case for status code reached: "
                                + response.getStatusLine().toString());
                // Every code not listed below lands here, including 2xx codes other than 200 such
                // as 201 or 204, and 3xx codes, since redirects are not followed.
                response.getEntity().consumeContent();
                execption = "Error connecting to Foursquare: " + code
                        + ". Try again later.";
                throw new Exception(execption);

            // Throw an exception indicating that the Foursquare service is
            // currently unavailable
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                execption = "Foursquare is down. Try again later.";
                response.getEntity().consumeContent();
                Log.i(TAG, "HTTP Code: 500");
                throw new Exception(execption);

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                execption = response.getStatusLine().toString();
                response.getEntity().consumeContent();
                Log.i(TAG, "HTTP Code: 401");
                throw new Exception(execption);

            // The whole body is returned, as doHttpPost does
            case HttpURLConnection.HTTP_OK:
                // EntityUtils.toString reads the body to the end, which also frees the connection,
                // so no consumeContent call is needed on this path.
                return new HttpContent(EntityUtils.toString(response.getEntity()));
            case HttpURLConnection.HTTP_BAD_REQUEST:
                execption = response.getStatusLine().toString();
                response.getEntity().consumeContent();
                Log.i(TAG, "HTTP Code: 400");
                throw new Exception(execption);

            // The requested resource was not found, so throw an exception
            case HttpURLConnection.HTTP_NOT_FOUND:
                execption = response.getStatusLine().toString();
                response.getEntity().consumeContent();
                Log.i(TAG, "HTTP Code: 404");
                throw new Exception(execption);
        }
    }


    /**
     * Posts the pairs as a UTF-8 form body. 401, 404 and every code other than 200 consume the
     * entity and throw an Exception whose message is the status line; a ParseException while
     * reading a 200 body is rethrown as a plain Exception with the same message.
     */
    @Override
    public SmcPhoneType doHttpPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException {

        Log.i(TAG, "doHttpPost: "+url + "  nameValuePairs is "+nameValuePairs);

        HttpPost httpPost;

        httpPost = createHttpPost(url, nameValuePairs);
        Log.i(TAG, String.format("executed HttpRequest for: %s", httpPost.getURI().toString()));
        HttpResponse response = executeHttpRequest(httpPost);

        String execption = "";
        String jsonString = "";
        Log.i(TAG, " 2 response "+ response);

        int code = response.getStatusLine().getStatusCode();
        switch (code) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                execption = response.getStatusLine().toString();
                response.getEntity().consumeContent();
                throw new Exception(execption);
            default:
                execption = response.getStatusLine().toString();
                response.getEntity().consumeContent();
                throw new Exception(execption);

            case HttpURLConnection.HTTP_OK:
                try {
                      jsonString = EntityUtils.toString(response.getEntity());
                    Log.i(TAG, "content received");
                    System.out.println("max length" + jsonString.length());
                    return new HttpContent(jsonString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }

            // The requested resource was not found, so throw an exception
            case HttpURLConnection.HTTP_NOT_FOUND:
                execption = response.getStatusLine().toString();
                response.getEntity().consumeContent();
                throw new Exception(execption);
        }

    }

    @Override
    public SmcPhoneType doHttpsPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException {

        Log.i(TAG, "111 doHttpsPost  ");

        HttpPost httpPost;

        httpPost = createHttpPost(url, nameValuePairs);


        HttpResponse response = executeHttpRequest(httpPost);

        Log.i(TAG, "response "+ response);

        int statusCode = response.getStatusLine().getStatusCode();
        String jsonString = "";
        switch (statusCode) {

            case HttpURLConnection.HTTP_OK:
                try {
                      jsonString = EntityUtils.toString(response.getEntity());
                    Log.i(TAG, "content received");
                    System.out.println("max length" + jsonString.length());
                    return new HttpContent(jsonString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                response.getEntity().consumeContent();
                throw new Exception(response.getStatusLine().toString());

            case HttpURLConnection.HTTP_NOT_FOUND:
                response.getEntity().consumeContent();
                throw new Exception(response.getStatusLine().toString());

            // Reached for any status other than 200, 401 or 404, including 3xx replies, because
            // createHttpClient turns off redirect following.
            default:
                response.getEntity().consumeContent();
                throw new Exception(response.getStatusLine().toString());
        }

    }

    /**
     * Uses HttpURLConnection instead of the pooled client. The pairs are only logged by name and
     * never written to the request, two fixed request properties are set, and the method always
     * returns null. getInputStream waits for the reply and throws an IOException for a status of
     * 400 or higher, which propagates to the caller.
     */
    @Override
    public SmcPhoneType doHttpConnecitonPost(String url, NameValuePair... nameValuePairs) throws Exception, IOException {

        Log.i(TAG, "doHttpConnecitonPost: " + url);

        URL connect = new URL(url);
        HttpURLConnection conn = createHttpURLConnectionPost(connect);
        for (NameValuePair param:nameValuePairs) {
            Log.i(TAG, "name:" + param.getName());
        }
        conn.setRequestProperty("login", "<LOGIN>");
        conn.setRequestProperty("password", "<PASSWORD>");

        conn.connect();
        conn.getInputStream();
        return null;
    }

    /**
     * Before each execute, closeExpiredConnections drops pooled connections whose keep-alive has
     * run out instead of reusing them; stale checking is disabled in createHttpParams. On
     * IOException the request is aborted, which frees its connection, and the same exception is
     * rethrown.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
            throws IOException {
        Log.i(TAG, String
                .format("executing HttpRequest for: %s", httpRequest
                        .getURI().toString()));

        try {
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(httpRequest);
        } catch (IOException e) {
            httpRequest.abort();
            throw e;
        }
    }

    @Override
    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
        Log.i(TAG, "creating HttpGet for: " + url);
        String query = URLEncodedUtils.format(stripNulls(nameValuePairs),
                "UTF-8");
        url += "?" + query;
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        Log.i(TAG,
                "Created: " + httpGet.getRequestLine());
        return httpGet;
    }

    /**
     * Sends the same filtered pairs as a UTF-8 application/x-www-form-urlencoded body instead of a
     * query. The checked UnsupportedEncodingException is turned into an IllegalArgumentException;
     * UTF-8 is a required charset.
     */
    @Override
    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
        Log.i(TAG, "creating HttpPost for: " + url);

        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
        try {
            UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(stripNulls(nameValuePairs), "UTF-8");
            httpPost.setEntity(encodedFormEntity);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unable to encode http parameters.");
        }

        Log.i(TAG, "Created: " + httpPost.getRequestLine());

        return httpPost;
    }
    /**
     * Returns an opened but not yet connected POST connection with a 60000 ms connect timeout,
     * keep-alive and a multipart Content-Type. Caching is off and output is enabled, so a body can
     * be written before connect or getInputStream.
     */
    public HttpURLConnection createHttpURLConnectionPost(URL connectUrl) throws IOException{

        HttpURLConnection conn;

        conn = (HttpURLConnection) connectUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        conn.setConnectTimeout(TIMEOUT*1000);

        conn.setRequestMethod("POST");
        conn.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;");

        return conn;
    }

    /**
     * Same setup as the one-argument overload but without the Connection and Content-Type headers.
     * boundary is not read here, so the caller sets any Content-Type that carries it.
     */
    public HttpURLConnection createHttpURLConnectionPost(URL connectUrl, String boundary) throws IOException {

        HttpURLConnection conn;

        conn = (HttpURLConnection) connectUrl.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        conn.setConnectTimeout(TIMEOUT*1000);

        conn.setRequestMethod("POST");
        conn.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);
        return conn;
    }

    /**
     * Builds a new list that keeps only pairs with a non-null value, in their original order; an
     * empty-string value is kept. Both request builders rely on it, so optional parameters passed
     * as null simply drop out.
     */
    private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < nameValuePairs.length; i++) {
            NameValuePair param = nameValuePairs[i];
            if (param.getValue() != null) {
                Log.i(TAG, "Param: " + param.getName());
                params.add(param);
            }
        }
        return params;
    }

    /**
     * Registers http on port 80 and https on port 443. Automatic redirects are off, so a 3xx reply
     * reaches the status switches as an error. Connections are pooled through
     * ThreadSafeClientConnManager, so one client can serve several threads.
     */
    public static final DefaultHttpClient createHttpClient() {
        SchemeRegistry registry = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        SocketFactory ss = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("http", sf, 80));
        registry.register(new Scheme("https", ss, 443));

        HttpParams params = createHttpParams();

        HttpClientParams.setRedirecting(params, false);
        params.setParameter(DEFAULT_CLIENT_VERSION, CLIENT_VERSION_HEADER);
        // Create and initialize our ClientConnectionManager
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, registry);

        return new DefaultHttpClient(manager, params);
    }

    /**
     * Connect and socket timeouts are both 60 × 1000 = 60000 ms: the first limits establishing the
     * socket, the second each wait for data. The socket buffer is 8192 bytes.
     */
    private static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params,
                TIMEOUT * 1000);
        HttpConnectionParams.setSoTimeout(params,
                TIMEOUT * 1000);
        HttpConnectionParams.setSocketBufferSize(params,
                8192);

        return params;
    }

}
