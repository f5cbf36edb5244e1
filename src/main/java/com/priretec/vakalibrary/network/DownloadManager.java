/*
 * Performs HTTP GET and POST requests over HttpURLConnection and returns the response as a String,
 * a byte array or a file. The GET methods share requestGetInputStream, which opens the connection
 * with a retry loop, applies the shared timeout and an optional User-Agent, and hands back the
 * response stream for the caller to read. requestPostString sends form parameters and retries the
 * whole exchange. The two multipart methods build the multipart/form-data body by hand on the
 * request stream and accept only a 200 status. Each instance holds the retry limit and user agent;
 * the timeout settings are static and shared by all instances.
 */
package com.priretec.vakalibrary.network;

import com.priretec.aon.messaging.entity.Media;
import com.priretec.vakalibrary.FormatConverter;
import com.priretec.vakalibrary.LogManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

// use http connection to download Data
public class DownloadManager {
	
	private final static String sLogMethodName = "DownloadManager";
	private final static boolean sDebugPrintUrl2Log = true;
	private final static boolean sDebugPrintResponse2Log = true;
	
	private String mUserAgent = null;
	/**
	 * Extra attempts allowed after the first failure, so 0 means one attempt and 2 means up to
	 * three.
	 */
	private int mMaxRetryTrial = 0;
	/**
	 * Counter used by the retry loops; each loop sets it to 0 on entry and again after success.
	 */
	private int mCurrentRetryTrial = 0;
	
	private static boolean sBypassSSL = false;
	/**
	 * These are static, so setEnableTimeout and setTimeout on any instance change every instance;
	 * one value serves as both connect and read timeout.
	 */
	private static boolean sEnableTimeout = false;
	private static int sGetStringTimeoutMillisec = 10 * 1000;

	public DownloadManager(String userAgent, int maxRetryTrial) {
		// A null userAgent throws NullPointerException here; to send no User-Agent header, pass
		// null to the two-argument request overloads instead.
		mUserAgent = new String(userAgent);
		mMaxRetryTrial = maxRetryTrial;
	}
	
	public void setUserAgent(String userAgent) {
		mUserAgent = new String(userAgent);
	}
	
	public void setRetryCount(int maxRetryTrial) {
		mMaxRetryTrial = maxRetryTrial;
	}
	

	// tuning http request
	public void setEnableTimeout(boolean isEnable) {
		sEnableTimeout = isEnable;
	}

	public void setTimeout(int timeoutMillisec) {
		sGetStringTimeoutMillisec = timeoutMillisec;
	}
	
	/**
	 * Wraps the library's retry decision and, when it allows a retry, waits 2000 ms first; an
	 * interrupt during the wait is printed and the retry is still approved.
	 */
	private DefaultHttpRequestRetryHandler createHttpRequestRetryHandler(final int retryCount) {
	    final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(retryCount, false) {
	            @Override
	            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
	        		LogManager.w(sLogMethodName, "retryHandler called. [" + executionCount + "]");
	        		boolean anser = super.retryRequest(exception, executionCount, context);
	        		if (!anser) {
	        			return false;
	        		}
	        		try {
		        		Thread.sleep(2000);
	        		} catch (InterruptedException e) {
	        			e.printStackTrace();
	        		}
	        		
	        		return true;
	            }                           
	    };
	    return retryHandler;
	}

	public String requestGetString(String inUrl) throws ClientProtocolException, URISyntaxException, IOException {
		return requestGetString(inUrl, mUserAgent);
	}

	public String requestGetString(String inUrl, String userAgent) throws URISyntaxException, ClientProtocolException, IOException {
		
		InputStream inputStream = requestGetInputStream(inUrl, userAgent);
		
		// Reads the whole body into memory and then logs it in full at warning level.
		String answer = FormatConverter.inputStream2String(inputStream);
		

		LogManager.w(sLogMethodName, String.format("returned :-->%s<--", answer));
		closeGetInputStream();
		
		return answer;
	}

	public byte[] requestGetData(final String inUrl) throws URISyntaxException,
			ClientProtocolException, IOException {
		return requestGetData(inUrl, mUserAgent);
	}
	
	public byte[] requestGetData(String inUrl, String userAgent) throws URISyntaxException, ClientProtocolException, IOException {
		
		InputStream inputStream = requestGetInputStream(inUrl, userAgent);
		byte[] answer = FormatConverter.inputStream2Bytes(inputStream);
		
		closeGetInputStream();
		return answer;
	}


	
	/**
	 * Streams the GET body into fos and returns true once everything is written and flushed, or
	 * false if copying throws an IOException. fos is closed here after the connection opens, but
	 * an exception from opening leaves it open.
	 */
	public boolean requestGetFile(final String inUrl, FileOutputStream fos) throws ClientProtocolException, URISyntaxException, IOException {
		boolean anser = false;

		InputStream inputStream = requestGetInputStream(inUrl, mUserAgent);
		
		try {
			int bytesRead = 0;
			byte[] buffer = new byte[128];
			

			// read returns -1 at end of stream, which ends the loop; each pass copies up to 128
			// bytes.
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, bytesRead);
			}

			fos.flush();

			anser = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			
			try {
				fos.close();
			} catch (IOException e) {
			}

			closeGetInputStream();
		}
		

		return anser;
	}
	
	/**
	 * Retries only the steps inside the loop: URL parsing, openConnection and the request setup.
	 * getInputStream runs after the loop, so a failure while connecting or reading the status is
	 * thrown without a retry. With mMaxRetryTrial 2, the first two IOExceptions raise the counter
	 * to 1 and 2, and the third is rethrown.
	 */
	private InputStream requestGetInputStream(String inUrl, String userAgent) throws URISyntaxException, ClientProtocolException, IOException {
		HttpURLConnection urlConnection = null;

		boolean preTestOkay = false;
		
		mCurrentRetryTrial = 0;
		do {
			try {

				URL url = new URL(inUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				if (sEnableTimeout) {
					urlConnection.setConnectTimeout(sGetStringTimeoutMillisec);
					urlConnection.setReadTimeout(sGetStringTimeoutMillisec);
				}
				
				// The header is set only when userAgent is non-null; otherwise the platform
				// default is used.
				if (userAgent != null) {
					urlConnection.setRequestProperty("User-Agent", userAgent);
				}
				LogManager.w(sLogMethodName, inUrl);

				preTestOkay = true;
			} catch (ClientProtocolException e) {
				// The check comes before the increment, so the limit counts retries, not total
				// attempts.
				if (mCurrentRetryTrial >= mMaxRetryTrial) {
					throw e;
				}
				mCurrentRetryTrial++;
				LogManager.w(sLogMethodName, String.format("Retry trial " + e.getClass().getSimpleName() + " ) %d", mCurrentRetryTrial));
			} catch (IOException e) {
				// may got IOException, java.net.UnknownHostException or SocketException
				if (mCurrentRetryTrial >= mMaxRetryTrial) {
					throw e;
				}
				mCurrentRetryTrial++;
				LogManager.w(sLogMethodName, String.format("Retry trial " + e.getClass().getSimpleName() + " %d", mCurrentRetryTrial));
			}
		} while (!preTestOkay);
		
		mCurrentRetryTrial = 0;
		// Returns the response stream; the caller must read and close it.
		return urlConnection.getInputStream();
	}
	
	private void closeGetInputStream() {
	}

	/**
	 * Sends the request with the instance user agent.
	 */
	public String requestPostString(String url, String[][] params) throws DownloadManagerPostException

			,ClientProtocolException, IOException, Exception {
		return requestPostString(url, params, mUserAgent);
	}


	public static void setBypassSSL(boolean isbypass) {
		sBypassSSL = isbypass;
	}

	/**
	 * Sends one part per postDatas pair (index 0 is the field name, index 1 the value), then one
	 * part named "da" per strContents entry, then one binary part per Media. Returns the response
	 * lines joined with no separator, and throws IOException on any status other than 200. There
	 * is no retry.
	 */
	public String requestMultipartString(String url, ArrayList<String[]> postDatas, List<Media> fileContents, List<String> strContents) throws DownloadManagerPostException
	,ClientProtocolException, IOException, Exception {

		String charset = "UTF-8";
		// The boundary must not occur inside any part; the same string opens each part and,
		// followed by "--", closes the body.
		String boundary = "aon-hf8fgyw9tjk2lth8sdhgwlth0d9ghy"+"-boundary";

		URL aURL = new URL(url);

		HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
		conn.setRequestMethod("POST");
		if (sEnableTimeout) {
			conn.setConnectTimeout(sGetStringTimeoutMillisec);
			conn.setReadTimeout(sGetStringTimeoutMillisec);
		}
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);

		if (mUserAgent != null) {
			conn.setRequestProperty("User-Agent", mUserAgent);
		}

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream os = conn.getOutputStream();

		PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, charset),
				true); // autoFlush flag is set to true, so that flush is
		// automatic

		
		LogManager.w(sLogMethodName, url);

		for (int i = 0; i < postDatas.size(); i++) {
			// Each text part is "--boundary", a Content-Disposition line, a blank line, then the
			// value, all ending in CRLF.
			writer.append("--" + boundary).append("\r\n"); // append boundary
			writer.append(
					"Content-Disposition: form-data; name=\"" + postDatas.get(i)[0] + "\"")
					.append("\r\n");
			writer.append("\r\n"); // the value of current headname ends
			writer.append(postDatas.get(i)[1]).append("\r\n"); // add the value of current headname
			writer.flush();
		}

		for (int i = 0; i < strContents.size(); i++)
		{
			writer.append("--" + boundary).append("\r\n"); // append boundary
			writer.append(
					"Content-Disposition: form-data; name=\"" + "da" + "\"")
					.append("\r\n");
			writer.append("\r\n"); // the value of current headname ends
			writer.append(strContents.get(i)).append("\r\n"); // add the value of current headname
			writer.flush();
		}


		for (int i = 0; i < fileContents.size(); i++) {

			// apiFieldName becomes the form field name and getFilename the filename attribute of
			// the part.
			String fileName = fileContents.get(i).getFilename(); // get file name
			String paramName = fileContents.get(i).apiFieldName;

			writer.append("--" + boundary).append("\r\n");

			writer.append(
					"Content-Disposition: form-data; name=\""
							+ paramName
							+ "\"; filename=\"" + fileName
							+ "\"").append("\r\n");

			writer.append("Content-Type: "
							+ fileContents.get(i).getType()).append("\r\n");

			writer.append("Content-Transfer-Encoding: binary").append(
					"\r\n");

			writer.append("\r\n");
			// The writer must be flushed before raw bytes go to os, or the buffered part headers
			// would be sent after the file data.
			writer.flush();

			// File bytes bypass the writer so that they are not re-encoded as UTF-8 text.
			os.write(fileContents.get(i).getContents(), 0, fileContents.get(i).getContents().length);
			os.flush();
			writer.append("\r\n");
			writer.flush();
		}
		StringBuffer sb = new StringBuffer();
		// Adds an extra CRLF before the closing boundary, which the single-file variant leaves
		// out.
		writer.append("\r\n").flush();
		writer.append("--" + boundary + "--").append("\r\n");
		// Closing the writer also closes os and ends the request body, which must happen before
		// getResponseCode.
		writer.close();

		// Connection OK
		final int statusOK = HttpURLConnection.HTTP_OK; // 200
		int status = conn.getResponseCode();
		if (status != statusOK) {
			throw new IOException("Server returned non-OK status: " + status);
		}


		// Receive the response
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		// readLine removes line breaks, so a multi-line response comes back as one joined line.
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		rd.close();
		conn.disconnect();



		LogManager.w(sLogMethodName, String.format("returned :-->%s<--", sb.toString()));
		return sb.toString();

	}

	/**
	 * Builds the same body as requestMultipartString without the "da" string parts, and with no
	 * extra CRLF before the closing boundary.
	 */
	public String requestMultipartStringSingleFile(String url, ArrayList<String[]> postDatas, List<Media> fileContents) throws DownloadManagerPostException
			,ClientProtocolException, IOException, Exception {

		String charset = "UTF-8";
		String boundary = "aon-hf8fgyw9tjk2lth8sdhgwlth0d9ghy"+"-boundary";

		URL aURL = new URL(url);

		HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
		conn.setRequestMethod("POST");
		if (sEnableTimeout) {
			conn.setConnectTimeout(sGetStringTimeoutMillisec);
			conn.setReadTimeout(sGetStringTimeoutMillisec);
		}
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);

		if (mUserAgent != null) {
			conn.setRequestProperty("User-Agent", mUserAgent);
		}

		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream os = conn.getOutputStream();

		PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, charset),
				true); // autoFlush flag is set to true, so that flush is
		// automatic


		LogManager.w(sLogMethodName, url);

		for (int i = 0; i < postDatas.size(); i++) {
			writer.append("--" + boundary).append("\r\n"); // append boundary
			writer.append(
					"Content-Disposition: form-data; name=\"" + postDatas.get(i)[0] + "\"")
					.append("\r\n");
			writer.append("\r\n"); // the value of current headname ends
			writer.append(postDatas.get(i)[1]).append("\r\n"); // add the value of current headname
			writer.flush();
		}

		for (int i = 0; i < fileContents.size(); i++) {

			String fileName = fileContents.get(i).getFilename(); // get file name
			String paramName = fileContents.get(i).apiFieldName;

			writer.append("--" + boundary).append("\r\n");

			writer.append(
					"Content-Disposition: form-data; name=\""
							+ paramName
							+ "\"; filename=\"" + fileName
							+ "\"").append("\r\n");

			writer.append("Content-Type: "
					+ fileContents.get(i).getType()).append("\r\n");

			writer.append("Content-Transfer-Encoding: binary").append(
					"\r\n");

			writer.append("\r\n");
			writer.flush();

			os.write(fileContents.get(i).getContents(), 0, fileContents.get(i).getContents().length);
			os.flush();
			writer.append("\r\n");
			writer.flush();
		}
		StringBuffer sb = new StringBuffer();
		// The final boundary ends in "--" to mark the end of the multipart body.
		writer.append("--" + boundary + "--").append("\r\n");
		writer.close();

		// Connection OK
		final int statusOK = HttpURLConnection.HTTP_OK; // 200
		int status = conn.getResponseCode();
		if (status != statusOK) {
			throw new IOException("Server returned non-OK status: " + status);
		}


		// Receive the response
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		rd.close();
		conn.disconnect();



		LogManager.w(sLogMethodName, String.format("returned :-->%s<--", sb.toString()));
		return sb.toString();

	}

	/**
	 * Sends params as a form body and retries the whole exchange, write and read included, on
	 * IOException. Response lines are joined with "\n". The status is checked only after the body
	 * has been read, and any status other than 200 raises DownloadManagerPostException carrying
	 * that code.
	 */
	public String requestPostString(String inUrl, String[][] params, String userAgent) throws Exception {
        @SuppressWarnings("deprecation")
        List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
        
        // For {{"a","1"},{"b","2"}} this becomes "a=1&b=2&", with a trailing ampersand and no
        // encoding of names or values.
        String paramString = "";
        if (params != null) {            
            for(int i =0;i<params.length;i++){
                qparams.add(new BasicNameValuePair(params[i][0], params[i][1]));
                paramString += params[i][0] + "=" + params[i][1] + "&";
            }
            
        }

        HttpURLConnection urlConnection = null;
		
		mCurrentRetryTrial = 0;
		// Created once outside the loop, so every attempt appends to the same buffer.
		StringBuffer sb = new StringBuffer();
		boolean preTestOkay = false;
		
        do {
            try {
                URL url = new URL(inUrl);
                
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                if (sEnableTimeout) {
                    urlConnection.setConnectTimeout(sGetStringTimeoutMillisec);
                    urlConnection.setReadTimeout(sGetStringTimeoutMillisec);
                }
        		
        		if (userAgent != null) {
        			urlConnection.setRequestProperty("User-Agent", userAgent);
        		}
        		
        		urlConnection.setDoOutput(true);
        		// Opening the output stream sends the request, which is why setDoOutput must come
        		// first.
        		OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

        		wr.write(paramString);
        		wr.flush();

        		LogManager.w(sLogMethodName, inUrl + "?" + paramString);
				
				// Get the response
        		BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        		String line;
        		while ((line = rd.readLine()) != null) {
        			sb.append(line);
        			sb.append("\n");
        		}
				
        		rd.close();
        		
        		preTestOkay = true; 
            } catch (ClientProtocolException e) {
                if (mCurrentRetryTrial >= mMaxRetryTrial) {
                	throw e;
                }
                
                mCurrentRetryTrial++;
                LogManager.w(sLogMethodName, String.format("Retry trial " + e.getClass().getSimpleName() + " ) %d", mCurrentRetryTrial));
            } catch (IOException e) {
                if (mCurrentRetryTrial >= mMaxRetryTrial) {
                	throw e;
                }
                
                mCurrentRetryTrial++;
                LogManager.w(sLogMethodName, String.format("Retry trial " + e.getClass().getSimpleName() + " %d", mCurrentRetryTrial));
            }
        } while (!preTestOkay);
        mCurrentRetryTrial = 0;        

        
        // check the response status
        final int statusOK = HttpURLConnection.HTTP_OK;
		// Here getResponseCode returns the status that was already received while the body was
		// read.
		int status = urlConnection.getResponseCode();
		if (status != statusOK) {
			LogManager.e(sLogMethodName, "status error: "+status);
			throw new DownloadManagerPostException(status);
		}

        LogManager.w(sLogMethodName, String.format("returned :-->%s<--", sb.toString()));
        
        return sb.toString();
    }
}
