/*
 * Sends the app's HTTP requests to its back-end endpoints on background AsyncTasks and reports
 * each outcome to listener callbacks on the main thread. Most public methods build a parameter
 * list or a JSON inData string. They pass it either to CallApiTask, which switches on an ApiType
 * to pick the endpoint and the typed listener method, or through callApi to CommonCallApiTask,
 * which hands the raw response to a CommonApiCallback; a few upload and alias calls run their own
 * AsyncTask. Both task classes check connectivity first and may sleep before the request. They
 * then send it with the shared DownloadManager, or read canned text from assets when
 * Debug.DEBUG_USE_DUMMY_API is set. TaskType decides which tasks fire onPreCallApi and
 * onPostCallApi, so a chain of calls shows one start and one end.
 */
package com.pelterel.aon.ui.comm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Xml;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonApplication.ServiceType;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonErrorCode.KeyApi;
import com.pelterel.aon.AonPushHandler;
import com.pelterel.aon.AonServiceApiCallBack;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.CommonApiCallback.ErrorType;
import com.pelterel.aon.logic.common.ConnectivityChecker;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.TlsSniSocketFactory;
import com.pelterel.aon.ui.comm.listener.ApiCallBack;
import com.pelterel.aon.ui.settings.DeprovisionAonCallBack;
import com.pelterel.aon.ui.settings.GetFeeSummaryCallBack;
import com.pelterel.aon.ui.settings.SettingsApiCallBack;
import com.pelterel.aon.ui.setup.listener.CheckSmcPostpaidCallBack;
import com.pelterel.aon.ui.setup.listener.GetAonApiCallBack;
import com.pelterel.aon.ui.setup.listener.PaymentApiCallBack;
import com.pelterel.aon.ui.setup.listener.ProvisionAonApiCallBack;
import com.pelterel.aon.ui.setup.listener.ReactiveAonCallBack;
import com.priretec.aon.messaging.entity.Media;
import com.priretec.vakalibrary.AppLanguageInterface.AppLanguage;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.DownloadManager;
import com.priretec.vakalibrary.network.DownloadManagerPostException;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApiCoordinator {

	/**
	 * Singleton slot filled by the first getInstance call; the public constructor can still create
	 * separate instances that do not replace it.
	 */
	private static ApiCoordinator sApiCoordinator;
	public static final String API_NETWORK_ERROR = "NETWORK_ERR";
	
	LogManager mLogManager;
	DownloadManager mDownloadManager;
	/**
	 * Used by both task classes for the connectivity check and by the dummy readers to open
	 * assets; it is the context given to the constructor.
	 */
	Context mContext;
	AonPushHandler mPushHandler;
	
	/**
	 * Controls callback bracketing in both task classes: onPreCallApi fires only for
	 * SerialTaskStart and SingleTask, and only when a network is present, while onPostCallApi
	 * fires only for SerialTaskEnd and SingleTask. SerialTaskMiddle and HiddenTask get neither, so
	 * a chain Start, Middle, End shows the listener one start and one end.
	 */
	public enum TaskType {SingleTask, SerialTaskStart, SerialTaskMiddle, SerialTaskEnd, HiddenTask};
	/**
	 * Lazily creates the shared instance; after the first call the context argument is ignored and
	 * the instance built with the first context is returned.
	 */
	public static ApiCoordinator getInstance(Context context) {
		
		if (sApiCoordinator != null) {
			return sApiCoordinator;
		}
		else {
			sApiCoordinator = new ApiCoordinator(context);
			return sApiCoordinator;
		}
		
	}
	/**
	 * Builds the User-Agent as AddOnNumber/Android/<device model>/<versionName>; if the package
	 * lookup fails the version stays empty and the agent ends with a slash. The DownloadManager
	 * created here, with its timeout enabled, is shared by every request this instance sends
	 * except the statistics upload.
	 */
	public ApiCoordinator(Context context) {
		
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String userAgent = "AddOnNumber/Android/" + android.os.Build.MODEL+"/"+version;
		mDownloadManager = new DownloadManager(userAgent, 3);
		mDownloadManager.setEnableTimeout(true);
		mDownloadManager.setTimeout(40000);
		mContext = context;
		
	}
	

	/**
	 * Selects inside CallApiTask the endpoint URL, the error key, which positional string
	 * arguments become which request fields, and the typed listener method that receives the
	 * result. Callers must pass the arguments in the order the matching doInBackground case reads
	 * them.
	 */
	public enum ApiType {
		ValidateDevice, 
		SmcAppManagement,
		SmcAppRegister,
		GetAvailableAon,
		ProvisionProxy,
		RemoveAonPool,
		ProvisionAon,
		UpdateAonSettings,
		GetAccountNum,
		TopUpWallet,
		CheckWalletBalance,
		CheckSMCPostPaid,
		DeprovisionProxy,
		ReactivateProxy,
		GetFeeSummary,
		GetTrailStauts,
		ReactivateD2Y,
		ReactivateY2D,
	}
	

	/**
	 * Starts a ValidateDevice task with msisdn, token and deviceId in that order;
	 * onValidatedDevice later gets the msisdn and body on success, or null and a #-prefixed error
	 * key on failure.
	 */
	public void validateDevice(String msisdn, String mSmcToken, String deviceId,
			AonServiceApiCallBack callback, TaskType taskType) {
		
		CallApiTask callApiTask = new CallApiTask(ApiType.ValidateDevice, callback, taskType);
		// From API 11 plain execute() runs AsyncTasks one at a time on a serial executor, so
		// executeOnExecutor with the thread pool lets this request run alongside others; older
		// releases fall back to execute(). The same branch is repeated by the other CallApiTask
		// starters below.
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					msisdn, mSmcToken, deviceId);
		}
		else {
			callApiTask.execute(msisdn, mSmcToken, deviceId);
		}
		
	}
	
	/**
	 * Convenience overload that calls the full version with no delay before the request.
	 */
	public void getSubscriptionStatus(final AonApplication aonApplication, final String msisdn, 
			final AonServiceApiCallBack callback, final boolean isAfterSubscription,
			TaskType taskType) {
		getSubscriptionStatus(aonApplication, msisdn, 
				callback, isAfterSubscription,
				taskType, 0);
	}
	
	/**
	 * Queries the service status endpoint and translates the CommonApiCallback outcome into
	 * AonServiceApiCallBack calls. A failure becomes onApiNetworkError when no network was found,
	 * otherwise onGotSubscriptionStatus(null, errorCode, false). delayBeforeCallMs is slept in the
	 * background task before the request is sent.
	 */
	public void getSubscriptionStatus(final AonApplication aonApplication, final String msisdn, 
			final AonServiceApiCallBack callback, 
			final boolean isAfterSubscription,
			TaskType taskType,
			long delayBeforeCallMs) {
		final String api = AonApi.AON_GET_SERVICE_STATUS_NEW;
		final String request_id = "123";
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"request_id", request_id});
		// Only AppLanguage.Chinese maps to zh; any other language, SimpChinese included, is sent
		// as en. The same mapping is used by the other lang fields below.
		params.add(new String[]{"lang", aonApplication.getAppLanguage()==AppLanguage.Chinese?"zh":"en"});
		LogManager.i("ApiCoordinator", "getSubscriptionStatus do in bg : "
				+ "msisdn:" + msisdn + ", request_id:" + request_id);
		
		// a result stored by the splash screen is used once instead of calling the server
		if (aonApplication != null) {
			try {
				// The stored value is cleared before it is checked, so a splash result is consumed
				// at most once. When one is used the callback runs synchronously on the caller's
				// thread, no request is sent, and onPreCallApi and onPostCallApi are not called.
				String strFromSplash = aonApplication.getDataFromDevice("SplashGetQx");
				aonApplication.storeDataToDevice("SplashGetQx", "");
				if (strFromSplash != null && strFromSplash.length()>0) {
					LogManager.i("ApiCoordinator", "getSubscriptionStatus use stored result from SplashGetQx");
					callback.onGotSubscriptionStatus(msisdn, strFromSplash, isAfterSubscription);
					return;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// getInstance returns the shared instance, which is not this object if this one was built
		// directly with the constructor.
		this.getInstance(mContext).callApi(api, KeyApi.proxy_getServiceStatus,  params, taskType, 
				new CommonApiCallback() {
					
					@Override
					public void successCallback(Object result) {
						String resultStr = (String) result;
						if (resultStr == null) {
							// A null body reports null msisdn and result, with isAfterSubscription
							// passed as false.
							callback.onGotSubscriptionStatus(null, null, false);
						}else {
							callback.onGotSubscriptionStatus(msisdn, resultStr, isAfterSubscription);
						}
					}
					
					@Override
					public void onPreCallApi() {
						callback.onPreCallApi();
						
					}
					
					@Override
					public void onPostCallApi() {
						callback.onPostCallApi();
						
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						if (errorType == ErrorType.NoNetwork) {
							callback.onApiNetworkError();
						}
						else {
							callback.onGotSubscriptionStatus(null, errorCode, false);
						}
						
					}
				}, delayBeforeCallMs);
	}
	
	/**
	 * Same request as getSubscriptionStatus without the splash cache; results go straight to a
	 * CommonApiCallback and a null body becomes failCallback(ResultEmpty) with an empty code.
	 */
	public void getSubscriptionStatusSimple(
			final AonApplication aonApplication, 
			final String msisdn, 
			TaskType taskType,
			final CommonApiCallback callbackForResult,
			long delayBeforeCallMs) {
		final String api = AonApi.AON_GET_SERVICE_STATUS_NEW;
		final String request_id = "123";
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"request_id", request_id});
		params.add(new String[]{"lang", aonApplication.getAppLanguage()==AppLanguage.Chinese?"zh":"en"});
		LogManager.i("ApiCoordinator", "getSubscriptionStatus Simple do in bg : "
				+ "msisdn:" + msisdn + ", request_id:" + request_id);
		
		this.getInstance(mContext).callApi(
				api, 
				KeyApi.proxy_getServiceStatus,  
				params, 
				taskType, 
				new CommonApiCallback() {
					
					@Override
					public void successCallback(Object result) {
							String resultStr = (String) result;
							if (resultStr == null) {
								callbackForResult.failCallback(ErrorType.ResultEmpty, "");
							}else {
								callbackForResult.successCallback(result);
							}
					}
					
					@Override
					public void onPreCallApi() {
						callbackForResult.onPreCallApi();
						
					}
					
					@Override
					public void onPostCallApi() {
						callbackForResult.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
							callbackForResult.failCallback(errorType, errorCode);
						
					}
				}, delayBeforeCallMs);
	}
	
	/**
	 * Fetches AON_EC_INFO_JSON with GET; CommonCallApiTask sends only the URL on GET, so the empty
	 * list has no effect on the request. Error codes are derived from the proxy_getServiceStatus
	 * key.
	 */
	public void getEcInfoJson(
			TaskType taskType,
			final CommonApiCallback callbackForResult,
			long delayBeforeCallMs) {
		final String api = AonApi.AON_EC_INFO_JSON;
		
		ArrayList<String[]> params = new ArrayList<String[]>();
		
		this.getInstance(mContext).callApiGet(
				api, 
				KeyApi.proxy_getServiceStatus,  
				params, 
				taskType, 
				new CommonApiCallback() {
					
					@Override
					public void successCallback(Object result) {
							String resultStr = (String) result;
							if (resultStr == null) {
								callbackForResult.failCallback(ErrorType.ResultEmpty, "");
							}else {
								callbackForResult.successCallback(result);
							}
					}
					
					@Override
					public void onPreCallApi() {
						callbackForResult.onPreCallApi();
						
					}
					
					@Override
					public void onPostCallApi() {
						callbackForResult.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
							callbackForResult.failCallback(errorType, errorCode);
						
					}
				}, delayBeforeCallMs);
	}
	
	/**
	 * Posts primaryMsisdn, easyNumber and request_id to the EC activation endpoint. A non-null
	 * body is passed through unparsed; on a null body or any failure the caller's onPostCallApi is
	 * called before failCallback.
	 */
	public void activateEcNum(
			String primaryMsisdn,
			String ecNum,
			TaskType taskType, 
			final CommonApiCallback callback, 
			long delaySeconds) {
		
		final String api = AonApi.AON_ACTIVATE_EC;
		final String request_id = "123";		
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"primaryMsisdn", primaryMsisdn});
		params.add(new String[]{"easyNumber", ecNum});
		params.add(new String[]{"request_id", request_id});
		
		LogManager.i("ApiCoordinator", "getEcActivateStatus do in bg : "
				+ "primaryMsisdn:" + primaryMsisdn + ", ecNum: " + ecNum
				+ "request_id:" + request_id);
			
		this.getInstance(mContext).callApi(api, 
				KeyApi.proxy_getServiceStatus, 
				params, 
				taskType, 
				new CommonApiCallback() {
				
					@Override
					public void successCallback(Object result) {
							String resultStr = (String) result;
							if (resultStr == null) {
								callback.onPostCallApi();
								callback.failCallback(ErrorType.ResultEmpty, "");
							}else {
								callback.successCallback(result);
								
							}
					}
				
					@Override
					public void onPreCallApi() {
						callback.onPreCallApi();
					}
				
					@Override
					public void onPostCallApi() {
						callback.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						callback.onPostCallApi();
						callback.failCallback(errorType, errorCode);
					}
				
					}, delaySeconds);
		
	}
	
	
	/**
	 * Posts the alias change and treats the call as successful only when the JSON reply has status
	 * OK. Otherwise failCallback gets ErrorType.Fail with the reply's code field, or
	 * ErrorType.Excpetion with an empty code when the body is not a JSON object. successCallback
	 * receives the raw body string, not the parsed object.
	 */
	public void setEcNumberAlias(
			String primaryMsisdn, 
			String ecMsisdn, 
			String ecAlias,
			TaskType taskType, 
			final CommonApiCallback callback, 
			long delaySeconds) {
		
		final String api = AonApi.AON_EC_SET_ALIAS;
		final String request_id = "123";		
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", primaryMsisdn});
		params.add(new String[]{"cn_msisdn", ecMsisdn});
		params.add(new String[]{"cn_alias", ecAlias});
		params.add(new String[]{"request_id", request_id});
		
		LogManager.i("ApiCoordinator", "setEcNumberAlias do in bg : "
				+ "primaryMsisdn:" + primaryMsisdn + ", ecNum: " + ecMsisdn
				+ "request_id:" + request_id);
			
		this.getInstance(mContext).callApi(api, 
				KeyApi.proxy_general, 
				params, 
				taskType, 
				new CommonApiCallback() {
				
					@Override
					public void successCallback(Object result) {
							String resultStr = (String) result;
							if (resultStr == null) {
								callback.failCallback(ErrorType.ResultEmpty, "");
							}else {
								try {
									JSONObject j_Result = new JSONObject(resultStr);
									String status = j_Result.optString("status");
									if ("OK".equals(status)){
										callback.successCallback(result);
									}
									else {
										// optString with a default means a reply such as
										// {"status":"ERR"} without a code field yields an empty
										// code.
										String errorCode = j_Result.optString("code", "");
										callback.failCallback(ErrorType.Fail, errorCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
									callback.failCallback(ErrorType.Excpetion, "");
								}	
								
							}
					}
				
					@Override
					public void onPreCallApi() {
						callback.onPreCallApi();
					}
				
					@Override
					public void onPostCallApi() {
						callback.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						callback.failCallback(errorType, errorCode);
					}
				
					}, delaySeconds);
		
	}
	

	/**
	 * Posts the route flag for one EC number and applies the same status OK rule as
	 * setEcNumberAlias: OK passes the raw body on, anything else fails with the reply's code, and
	 * an unparsable body fails with ErrorType.Excpetion.
	 */
	public void setEcNumberRoute(
			String primaryMsisdn, 
			String ecMsisdn, 
			boolean enabled,
			TaskType taskType, 
			final CommonApiCallback callback, 
			long delaySeconds) {
		
		final String api = AonApi.API_SET_EC_ROUTE;
		final String request_id = "123";		
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"primaryMsisdn", primaryMsisdn});
		params.add(new String[]{"cnMsisdn", ecMsisdn});
		// true is sent as 1 and false as 0.
		String cnRouteStr = enabled ? "1" : "0";
		params.add(new String[]{"cnRoute", cnRouteStr});
		
		params.add(new String[]{"request_id", request_id});
		
		LogManager.i("ApiCoordinator", "setEcNumberRoute do in bg : "
				+ "primaryMsisdn:" + primaryMsisdn + ", ecNum: " + ecMsisdn
				+ "request_id:" + request_id);
			
		this.getInstance(mContext).callApi(api, 
				KeyApi.proxy_general, 
				params, 
				taskType, 
				new CommonApiCallback() {
				
					@Override
					public void successCallback(Object result) {
							String resultStr = (String) result;
							if (resultStr == null) {
								callback.failCallback(ErrorType.ResultEmpty, "");
							}else {
								try {
									JSONObject j_Result = new JSONObject(resultStr);
									String status = j_Result.optString("status");
									if ("OK".equals(status)){
										callback.successCallback(result);
									}
									else {
										String errorCode = j_Result.optString("code", "");
										callback.failCallback(ErrorType.Fail, errorCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
									callback.failCallback(ErrorType.Excpetion, "");
								}	
								
							}
					}
				
					@Override
					public void onPreCallApi() {
						callback.onPreCallApi();
					}
				
					@Override
					public void onPostCallApi() {
						callback.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						callback.failCallback(errorType, errorCode);
					}
				
					}, delaySeconds);
		
	}
	
	/**
	 * Chains two requests: the EC activation status, then, on a non-null body, the document status
	 * through getEcDocStatus with the same taskType and delay. The caller's successCallback
	 * receives a String[2]; a null body at either step becomes failCallback(ResultEmpty), and a
	 * failure at either step is forwarded unchanged.
	 */
	public void getEcActivateStatus(
			final String pn,
			final String ecNum,
			final TaskType taskType, 
			final CommonApiCallback callback, 
			final long delaySeconds) {
		
		final String api = AonApi.AON_GET_EC_STATUS;
		final String request_id = "123";		
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"primaryMsisdn", pn});
		params.add(new String[]{"easyNumber", ecNum});
		params.add(new String[]{"request_id", request_id});
		
		LogManager.i("ApiCoordinator", "getEcActivateStatus do in bg : "
				+ "primaryMsisdn:" + pn + ", ecNum: " + ecNum
				+ "request_id:" + request_id);
			
		this.getInstance(mContext).callApi(api, 
				KeyApi.proxy_getServiceStatus, 
				params, 
				taskType, 
				new CommonApiCallback() {
				
					@Override
					public void successCallback(Object result) {
							final String resultStr = (String) result;
							if (resultStr == null) {
								callback.failCallback(ErrorType.ResultEmpty, "");
							}else {
								
								// Set before the second request starts, so the onPostCallApi that
								// CommonCallApiTask calls right after successCallback is
								// swallowed; the document status callback forwards onPostCallApi
								// instead, once the whole chain is done.
								mDocStatusStarted = true;
								// the activation status is returned together with the document status
								getEcDocStatus(pn, ecNum, taskType, new CommonApiCallback() {

									@Override
									public void successCallback(Object result) {
										String resultAONStr = (String) result;
										if (resultAONStr == null) {
											callback.failCallback(ErrorType.ResultEmpty, "");
										}else {
											// Index 0 holds the activation status body and index 1
											// the document status body.
											String resultForApp[] = {resultStr, resultAONStr};
											callback.successCallback(resultForApp);
											
										}
										
									}

									@Override
									public void failCallback(ErrorType errorType, String errorCode) {
										callback.failCallback(errorType, errorCode);
									}

									@Override
									public void onPreCallApi() {
										
									}

									@Override
									public void onPostCallApi() {
										callback.onPostCallApi();
									}
									
								}, delaySeconds);
							}
					}
				
					@Override
					public void onPreCallApi() {
						callback.onPreCallApi();
					}
				
					// Lives in this anonymous callback, so each getEcActivateStatus call has its
					// own flag; it stays false on the failure and null-body paths.
					private boolean mDocStatusStarted = false;
				
					// Forwarded here only when the document status call was not started, so the
					// caller's onPostCallApi fires once.
					@Override
					public void onPostCallApi() {
						if (!mDocStatusStarted) {
							callback.onPostCallApi();
						}
						
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						callback.failCallback(errorType, errorCode);
					}
				
					}, delaySeconds);
		
	}
	
	/**
	 * Posts only msisdn and request_id; ecNum appears in the log line but is not sent. A non-null
	 * body is passed through and a null one becomes failCallback(ResultEmpty).
	 */
	public void getEcDocStatus(
			String primaryMsisdn,
			String ecNum,
			TaskType taskType, 
			final CommonApiCallback callback, 
			long delaySeconds) {
		
		final String api = AonApi.API_SET_EC_CHECK_DOC;
		final String request_id = "123";		
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", primaryMsisdn});
		params.add(new String[]{"request_id", request_id});
		
		LogManager.i("ApiCoordinator", "getEcDocStatus do in bg : "
				+ "primaryMsisdn:" + primaryMsisdn + ", ecNum: " + ecNum
				+ "request_id:" + request_id);
			
		this.getInstance(mContext).callApi(api, 
				KeyApi.proxy_getServiceStatus, 
				params, 
				taskType, 
				new CommonApiCallback() {
				
					@Override
					public void successCallback(Object result) {
							String resultStr = (String) result;
							if (resultStr == null) {
								callback.failCallback(ErrorType.ResultEmpty, "");
							}else {
								callback.successCallback(result);
								
							}
					}
				
					@Override
					public void onPreCallApi() {
						callback.onPreCallApi();
					}
				
					@Override
					public void onPostCallApi() {
						callback.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						callback.failCallback(errorType, errorCode);
					}
				
					}, delaySeconds);
		
	}
	
	/**
	 * Starts an SmcAppManagement task as GET. The five values fill the ##1 to ##5 placeholders of
	 * the SMC_APP_MANAGEMENT URL in order: imei, the fixed AddOnNumbers, the formatted device id,
	 * appVersion and apnType. onPostExecute has no listener method for this type, so the callback
	 * can only receive onPreCallApi, onApiNetworkError or onPostCallApi.
	 */
	public void appManagement(ApiCallBack callback, String imei, 
			String deviceId, String appVersion, String apnType, TaskType taskType) {
		// Every whitespace character becomes an underscore before the value is substituted into
		// the URL, so "ab cd" becomes "ab_cd".
		String deviceIdFormatted = deviceId.replaceAll("\\s", "_");
		CallApiTask callApiTask = new CallApiTask(ApiType.SmcAppManagement, callback, false, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					imei, "AddOnNumbers", deviceIdFormatted, appVersion, apnType);
		}
		else {
			callApiTask.execute(imei, "AddOnNumbers", deviceIdFormatted, appVersion, apnType);
		}
		
	}
	
	/**
	 * Fills ##1 with imei and ##2 with deviceId in the SMC_APP_REGISTER URL and sends it as GET;
	 * unlike appManagement, the device id is used without whitespace replacement.
	 */
	public void appRegister(ApiCallBack callback, String imei, String deviceId, TaskType taskType) {
		CallApiTask callApiTask = new CallApiTask(ApiType.SmcAppRegister, callback, false, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					imei, deviceId);
		}
		else {
			callApiTask.execute(imei, deviceId);
		}
		
	}
	
	/**
	 * Posts request_id 123 and msisdn; onGotAvailableAon receives the body, or a #-prefixed error
	 * key on failure.
	 */
	public void getAvailableAon(GetAonApiCallBack callback, String msisdn, TaskType taskType) {
		CallApiTask callApiTask = new CallApiTask(ApiType.GetAvailableAon, callback, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					msisdn);
		}
		else {

			callApiTask.execute(msisdn);
		}
	}
	
	/**
	 * Serialises every secondary number into the addon array of a JSON inData string and posts it
	 * with the UpdateAonSettings task; onSettingsUpdated gets the reply or a #-prefixed error key.
	 * A JSONException stops the method before any task is started, so the listener is then never
	 * called.
	 */
	public void updateAonSettings(SettingsApiCallBack callback, String msisdn, 
			ArrayList<SecondaryNumber> secNums, TaskType taskType) {
		
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			object.put("request_id", 1);
			object.put("msisdn", msisdn);
			for (int i=0; i<secNums.size(); i++) {
				JSONObject objSecNum = new JSONObject();
				SecondaryNumber secNum = secNums.get(i);
				if (secNum.isEcNumber()) {
					// EC numbers are sent with the fixed id 101 instead of their own AON id.
					objSecNum.put("id", "101");
				}
				else {
					objSecNum.put("id", secNum.getAonId());
				}
				
				objSecNum.put("msisdn", secNum.getMsisdn());
				// The flag is inverted: showing the caller id sends cli 0, hiding it sends 1.
				objSecNum.put("cli", secNum.isShowCallId() ? "0" : "1");
				// Only the exact string VM sends 1; any other target sends 0.
				objSecNum.put("callroutetoVM", secNum.getIncomingCallsTo().equals("VM") ? "1" : "0");
				
				
				String aliasStr = secNum.getLabel();
				try {
					// The label is URL-encoded inside the JSON value, so a label "My Line" is sent
					// as "My+Line"; if encoding throws, that entry is sent without an alias key.
					objSecNum.put("alias", URLEncoder.encode(aliasStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
			
					e.printStackTrace();
				}
				
				array.put(objSecNum);
			}
			object.put("addon", array);
			LogManager.i("updateAonSettings", "json:" + object.toString());
			
			CallApiTask callApiTask = new CallApiTask(ApiType.UpdateAonSettings, callback, taskType);
			if (Build.VERSION.SDK_INT >= 11) {
				callApiTask.executeOnExecutor(
						CallApiTask.THREAD_POOL_EXECUTOR, object.toString());

			}
			else {

				callApiTask.execute(object.toString());
			}
		
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Sends only id, msisdn and alias for each number through the same UpdateAonSettings endpoint
	 * and listener, leaving out entries whose msisdn ends in 00000000.
	 */
	public void updateAonLabel(SettingsApiCallBack callback, String msisdn, 
			ArrayList<SecondaryNumber> secNums, TaskType taskType) {
		
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			object.put("request_id", 1);
			object.put("msisdn", msisdn);
			for (int i=0; i<secNums.size(); i++) {
				JSONObject objSecNum = new JSONObject();
				SecondaryNumber secNum = secNums.get(i);
				if (secNum.getMsisdn().endsWith("00000000")) {
					// numbers ending in 00000000 are not sent
					continue;
				}
				
				objSecNum.put("id", secNum.getAonId());
				objSecNum.put("msisdn", secNum.getMsisdn());
				
				String aliasStr = secNum.getLabel();
				try {
					objSecNum.put("alias", URLEncoder.encode(aliasStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
			
					e.printStackTrace();
				}
				
				array.put(objSecNum);
			}
			object.put("addon", array);
			LogManager.i("updateAonSettings", "json:" + object.toString());
			
			// This constructor makes doInBackground sleep 10000 ms before the request and passes
			// false as the isAfterSub flag.
			CallApiTask callApiTask = new CallApiTask(false, ApiType.UpdateAonSettings, callback, taskType, 10000);
			if (Build.VERSION.SDK_INT >= 11) {
				callApiTask.executeOnExecutor(
						CallApiTask.THREAD_POOL_EXECUTOR, object.toString());

			}
			else {

				callApiTask.execute(object.toString());
			}
		
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Builds the proxy provisioning inData JSON, promote_code included, and posts it through
	 * callApi, so the raw body reaches the CommonApiCallback. The addon entry is only added when
	 * actMobileNum is non-null.
	 */
	public void provisionProxyForTrail(final CommonApiCallback callback, String msisdn, AppLanguage appLanguage, 
				String actMobileNum, int aonId, String imsi, String actNum, String promotionCode, TaskType taskType,
				String type) {
		final String api = AonApi.AON_PROVISION_PROXY;
		final KeyApi keyApi = KeyApi.proxy_proxyProvision;
		final String request_id = "123";
		String language = "0";
		// Chinese and any unmatched language send 0, English sends 1, SimpChinese sends 2.
		if (appLanguage == AppLanguage.Chinese) {
			language = "0";
		}
		else if (appLanguage == AppLanguage.English) {
			language = "1";
		}
		else if (appLanguage == AppLanguage.SimpChinese) {
			language = "2";
		}
			
		try {
			JSONObject json_inData = new JSONObject();
			JSONObject json_subnumb = new JSONObject();
			JSONArray json_subnumbs = new JSONArray();
			
			
			if (actMobileNum != null) {
				
				json_subnumb.put("id", aonId);
				json_subnumb.put("msisdn", actMobileNum);
				json_subnumb.put("imsi", imsi);
				json_subnumbs.put(json_subnumb);
				
				json_inData.put("addon", json_subnumbs);
				
			}
			// request_id is sent as the number 123, not as a string.
			json_inData.put("request_id", Integer.parseInt(request_id));
			json_inData.put("msisdn", msisdn);
			json_inData.put("lang", language);			
			json_inData.put("type", type);	
			json_inData.put("action", "");
			json_inData.put("actnumber", actNum);
			json_inData.put("regdate", "");
			json_inData.put("contract_end", "");
			json_inData.put("promote_code", promotionCode);

			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_inData.toString()});		
			
			callApi(api, keyApi, params, taskType, callback);

			
			LogManager.i("proxyProvision", "json:" + json_inData.toString());

		} catch (JSONException e1) {

			e1.printStackTrace();
		}		
	}
	
	
	/**
	 * Posts request_id 123, msisdn and an addon array of id and msisdn per secondary number with
	 * the DeprovisionProxy task; onDeprovisionAon gets the result. An empty list sends an empty
	 * addon array.
	 */
	public void deprovisionAon(DeprovisionAonCallBack callback, String msisdn,
			ArrayList<SecondaryNumber> secNums, TaskType taskType) {
		JSONObject object = new JSONObject();
		JSONObject objSecNum = null;
		JSONArray array = new JSONArray();
		try {
			for (SecondaryNumber secNum : secNums) {
				objSecNum = new JSONObject();
				objSecNum.put("id", secNum.getAonId());
				objSecNum.put("msisdn", secNum.getMsisdn());
				array.put(objSecNum);
			}
			object.put("request_id", 123);
			object.put("msisdn", msisdn);
			object.put("addon", array);
			CallApiTask callApiTask = new CallApiTask(ApiType.DeprovisionProxy, callback, taskType);
			if (Build.VERSION.SDK_INT >= 11) {
				callApiTask.executeOnExecutor(
						CallApiTask.THREAD_POOL_EXECUTOR, object.toString());
	
			}
			else {
	
				callApiTask.execute(object.toString());
			}
			LogManager.i("deprovisionAon", "json:" + object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same inData as deprovisionAon and picks the reactivation ApiType from
	 * isYearPlanTarget and the plan of the first secondary number. secNums must not be empty:
	 * get(0) would throw IndexOutOfBoundsException, which the JSONException handler does not
	 * catch.
	 */
	public void reactiveAon(ReactiveAonCallBack callback, String msisdn,
			ArrayList<SecondaryNumber> secNums, boolean isYearPlanTarget, TaskType taskType) {
		JSONObject object = new JSONObject();
		JSONObject objSecNum = null;
		JSONArray array = new JSONArray();
		
		try {
			for (SecondaryNumber secNum : secNums) {
				objSecNum = new JSONObject();
				objSecNum.put("id", secNum.getAonId());
				objSecNum.put("msisdn", secNum.getMsisdn());
				array.put(objSecNum);
			}
			object.put("request_id", 123);
			object.put("msisdn", msisdn);
			object.put("addon", array);
			
			// the api is chosen from the target plan and the current plan of the first number
			ApiType apiType = ApiType.ReactivateProxy;
			// Decision table: a year target with plan D, or a day target with any plan other than
			// D, uses ReactivateProxy; a year target with another plan uses ReactivateY2D; a day
			// target with plan D uses ReactivateD2Y. For example, false with plan D fails the
			// first three tests and reaches ReactivateD2Y.
			if (isYearPlanTarget && "D".equals(secNums.get(0).getPlan())) {
				apiType = ApiType.ReactivateProxy;
				CallApiTask callApiTask = new CallApiTask(apiType, callback, taskType);
				if (Build.VERSION.SDK_INT >= 11) {
					callApiTask.executeOnExecutor(
							CallApiTask.THREAD_POOL_EXECUTOR, object.toString());
		
				}
				else {
		
					callApiTask.execute(object.toString());
				}
			}
			else if (!isYearPlanTarget && !"D".equals(secNums.get(0).getPlan())){
				apiType = ApiType.ReactivateProxy;
				CallApiTask callApiTask = new CallApiTask(apiType, callback, taskType);
				if (Build.VERSION.SDK_INT >= 11) {
					callApiTask.executeOnExecutor(
							CallApiTask.THREAD_POOL_EXECUTOR, object.toString());
		
				}
				else {
		
					callApiTask.execute(object.toString());
				}
			}
			else if (isYearPlanTarget) {
				apiType = ApiType.ReactivateY2D;
				CallApiTask callApiTask = new CallApiTask(apiType, callback, taskType);
				if (Build.VERSION.SDK_INT >= 11) {
					callApiTask.executeOnExecutor(
							CallApiTask.THREAD_POOL_EXECUTOR, object.toString());
		
				}
				else {
		
					callApiTask.execute(object.toString());
				}
			}else {
				apiType = ApiType.ReactivateD2Y;
				CallApiTask callApiTask = new CallApiTask(apiType, callback, taskType);
				if (Build.VERSION.SDK_INT >= 11) {
					callApiTask.executeOnExecutor(
							CallApiTask.THREAD_POOL_EXECUTOR, object.toString());
		
				}
				else {
		
					callApiTask.execute(object.toString());
				}
			}
			LogManager.i("reactivate", "json:" + object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Posts the primary and secondary numbers with request_id 1; onRemovedAonPool gets secondary
	 * as its second argument on success and null on failure.
	 */
	public void removeAonPool(ProvisionAonApiCallBack callback, String primary, String secondary, TaskType taskType) {
		CallApiTask callApiTask = new CallApiTask(ApiType.RemoveAonPool, callback, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					primary, secondary);
		}
		else {
			callApiTask.execute(primary, secondary);
		}	
	}
	
	/**
	 * Posts an inData with one addon entry for the secondary number. secondary is also passed as
	 * the second task argument, which onAonProvision receives on success; it gets null on failure.
	 */
	public void provisionAon(ProvisionAonApiCallBack callback, String primary, 
			String secondary, String imsi, int aonId, TaskType taskType) {
		JSONObject json_result = null;
		JSONObject json_subnumb = null;
		JSONArray json_subnumbs = null;
		try {
			json_result = new JSONObject();
			json_subnumb = new JSONObject();
			json_subnumbs = new JSONArray();
			
			json_subnumb.put("id", aonId);
			json_subnumb.put("msisdn", secondary);
			json_subnumb.put("imsi", imsi);
			json_subnumbs.put(json_subnumb);
			
			json_result.put("request_id", 123);
			// primary is passed through PhoneNumUtil.add852 before it is sent; provisionAonYear
			// and provisionAonDay do the same.
			json_result.put("msisdn", PhoneNumUtil.add852(primary));
			json_result.put("addon", json_subnumbs);
			CallApiTask callApiTask = new CallApiTask(ApiType.ProvisionAon, callback, taskType);
			if (Build.VERSION.SDK_INT >= 11) {
				callApiTask.executeOnExecutor(
						CallApiTask.THREAD_POOL_EXECUTOR, 
						json_result.toString(), 
						secondary);
			}
			else {
				callApiTask.execute(json_result.toString(), secondary);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Posts the year-plan provisioning inData through callApi, always as SingleTask, so the
	 * callback gets onPreCallApi when a network is present and onPostCallApi after the result.
	 */
	public void provisionAonYear(CommonApiCallback callback, 
			String primary, String secondary, String imsi, int aonId, 
			String actNum, TaskType taskType, String type) {
		
		try {
			JSONObject json_inData = new JSONObject();
			JSONObject json_subnumb = new JSONObject();
			JSONArray json_subnumbs = new JSONArray();
			
			
			json_subnumb.put("id", aonId);
			json_subnumb.put("msisdn", secondary);
			json_subnumb.put("imsi", imsi);
			json_subnumbs.put(json_subnumb);
			
			json_inData.put("request_id", 123);
			json_inData.put("msisdn", PhoneNumUtil.add852(primary));
			json_inData.put("addon", json_subnumbs);
			json_inData.put("actnumber", actNum);
			json_inData.put("type", type);

			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_inData.toString()});		
			LogManager.d("provisionAonYear", "inData:" + json_inData.toString());
			callApi(AonApi.AON_PROVISION_AON_YEAR, KeyApi.proxy_provisionAonYear, 
					params, TaskType.SingleTask, callback);

		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	
	
	
	/**
	 * Same inData as provisionProxyForTrail without promote_code, sent with the ProvisionProxy
	 * task; actMobileNum is the second task argument and comes back as the msisdn argument of
	 * onProxyProvision.
	 */
	public void provisionProxy(ProvisionAonApiCallBack callback, String msisdn, AppLanguage appLanguage, 
			String actMobileNum, int aonId, String imsi, String actNum, TaskType taskType,
			String type) {
		final String api = AonApi.AON_PROVISION_PROXY;
		final KeyApi keyApi = KeyApi.proxy_proxyProvision;
		final String request_id = "123";
		String language = "0";
		if (appLanguage == AppLanguage.Chinese) {
			language = "0";
		}
		else if (appLanguage == AppLanguage.English) {
			language = "1";
		}
		else if (appLanguage == AppLanguage.SimpChinese) {
			language = "2";
		}
			
		try {
			JSONObject json_inData = new JSONObject();
			JSONObject json_subnumb = new JSONObject();
			JSONArray json_subnumbs = new JSONArray();
			
			
			if (actMobileNum != null) {
				
				json_subnumb.put("id", aonId);
				json_subnumb.put("msisdn", actMobileNum);
				json_subnumb.put("imsi", imsi);
				json_subnumbs.put(json_subnumb);
				
				json_inData.put("addon", json_subnumbs);
				
			}
			json_inData.put("request_id", Integer.parseInt(request_id));
			json_inData.put("msisdn", msisdn);
			json_inData.put("lang", language);			
			json_inData.put("type", type);	
			json_inData.put("action", "");
			json_inData.put("actnumber", actNum);
			json_inData.put("regdate", "");
			json_inData.put("contract_end", "");
			
			
			CallApiTask callApiTask = new CallApiTask(ApiType.ProvisionProxy, callback, taskType);
			
			if (Build.VERSION.SDK_INT >= 11) {
				callApiTask.executeOnExecutor(
						CallApiTask.THREAD_POOL_EXECUTOR, 
						json_inData.toString(), actMobileNum);
			}
			else {
				callApiTask.execute(json_inData.toString(), actMobileNum);
			}
			LogManager.i("proxyProvision", "json:" + json_inData.toString());

		} catch (JSONException e1) {

			e1.printStackTrace();
		}		
	}
	
	/**
	 * Mirror of provisionAonYear that posts to the proxy provisioning endpoint with the
	 * proxy_proxyProvision error key; it also always runs as SingleTask.
	 */
	public void provisionAonDay(CommonApiCallback callback, 
			String primary, String secondary, String imsi, int aonId, 
			String actNum, TaskType taskType, String type) {		
		try {
			JSONObject json_inData = new JSONObject();
			JSONObject json_subnumb = new JSONObject();
			JSONArray json_subnumbs = new JSONArray();
			
			
			json_subnumb.put("id", aonId);
			json_subnumb.put("msisdn", secondary);
			json_subnumb.put("imsi", imsi);
			json_subnumbs.put(json_subnumb);
			
			json_inData.put("request_id", 123);
			json_inData.put("msisdn", PhoneNumUtil.add852(primary));
			json_inData.put("addon", json_subnumbs);
			json_inData.put("actnumber", actNum);
			json_inData.put("type", type);

			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_inData.toString()});		
			LogManager.d("provisionAonDay", "inData:" + json_inData.toString());
			callApi(AonApi.AON_PROVISION_PROXY, KeyApi.proxy_proxyProvision, 
					params, TaskType.SingleTask, callback);

		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Wraps request_id 123 and msisdn in inData and posts it with the GetAccountNum task;
	 * onGotAccountNum receives the body or a #-prefixed error key.
	 */
	public void getAccountNum(PaymentApiCallBack callback, String msisdn, TaskType taskType) {
		JSONObject json_result = null;
		
		try {
			json_result = new JSONObject();

			json_result.put("request_id", 123);
			json_result.put("msisdn", msisdn);
			
			LogManager.i("getAccountNum", "json:" + json_result.toString());
			CallApiTask callApiTask = new CallApiTask(ApiType.GetAccountNum, callback, taskType);
			if (Build.VERSION.SDK_INT >= 11) {
				callApiTask.executeOnExecutor(
						CallApiTask.THREAD_POOL_EXECUTOR, 
						json_result.toString());
			}
			else {
				callApiTask.execute(json_result.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Sends the same inData as getAccountNum through callApi, so the raw body or failure reaches a
	 * CommonApiCallback instead of a PaymentApiCallBack.
	 */
	public void getAccountNumForTrialUpgrade(CommonApiCallback callback, String msisdn, TaskType taskType) {
		JSONObject json_result = null;
		
		try {
			json_result = new JSONObject();

			json_result.put("request_id", 123);
			json_result.put("msisdn", msisdn);
			
			LogManager.i("getAccountNumForTrialUpgrade", "json:" + json_result.toString());
			
			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_result.toString()});			
			
			callApi(AonApi.AON_GET_ACCOUNT_NUMBER, KeyApi.proxy_getActNumber, 
						params, 
						taskType, 
						callback);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}	
	
	
	/**
	 * Task arguments are deviceId, actNum, planId, planId and ecr; the TopUpWallet case sends them
	 * as deviceId, actnumber, appid, planid and ecr, so appid and planid carry the same value.
	 */
	public void topupWallet(PaymentApiCallBack callback, String deviceId, String actNum, 
			String type, String planId, String ecr, TaskType taskType) {
		LogManager.i("topupWallet", "deviceId:" + deviceId + 
				", accountNum:" + actNum + ", appid:" 
				+ planId + ", planid:" + planId + ", ecr:" + ecr);
		
		CallApiTask callApiTask = new CallApiTask(ApiType.TopUpWallet, callback, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					deviceId, actNum, planId, planId, ecr);
		}
		else {
			callApiTask.execute(deviceId, actNum, planId, planId, ecr);
		}
	}
	
	/**
	 * Posts deviceId, uid, appid and request_id. delayTimeSec is forwarded to CommonCallApiTask,
	 * which passes it unchanged to Thread.sleep, so it counts milliseconds.
	 */
	public void storeTopupWallet(CommonApiCallback callback, String deviceId, String uidNum, 
			String type, TaskType taskType, long delayTimeSec) {
		LogManager.i("storeTopupWallet", "deviceId:" + deviceId + 
				", accountNum:" + uidNum + ", appid:" 
				+ type);
		
		String api = AonApi.AON_STORE_TOPUP_WALLET;
		KeyApi keyApi = KeyApi.payment_topupStoreOttWallet;
		ArrayList<String[]> params = new ArrayList<String[]>(); 
				
		params.add(new String[]{"deviceId", deviceId});
		params.add(new String[]{"uid", uidNum});
		params.add(new String[]{"appid", type});
		final String request_id = "123";
		params.add(new String[]{"request_id", request_id});
		
		this.getInstance(mContext).callApi(api, 
				keyApi, 
				params, 
				taskType, 
				callback,
				delayTimeSec);
	}
	
	/**
	 * Posts to the same wallet balance endpoint as checkWalletBalance, but with a caller-given
	 * appid and a request_id, and returns the raw body through a CommonApiCallback.
	 */
	public void checkWalletBalanceCommon(CommonApiCallback callback, String deviceId, 
			String actNum, String appId, TaskType taskType, long delayTimeSec) {
		LogManager.i("checkWalletBalance", "deviceId:" + deviceId 
				+ ", accountNum:" + actNum + ", appid:" + appId);
		
		final KeyApi keyApi = KeyApi.payment_checkOttWalletBalance;
		
		final String api = AonApi.AON_CHECK_WALLET_BALANCE;
		final String request_id = "123";
		ArrayList<String[]> params = new ArrayList<String[]>(); 
		params.add(new String[]{"deviceId", deviceId});
		params.add(new String[]{"actnumber", actNum});
		params.add(new String[]{"appid", appId});
		params.add(new String[]{"request_id", request_id});
		this.getInstance(mContext).callApi(api, keyApi, params, taskType, callback, delayTimeSec);
	}
	
	public void checkWalletBalance(PaymentApiCallBack callback, String deviceId, 
			String accountNo, String type, TaskType taskType) {
		LogManager.i("checkWalletBalance", "deviceId:" + deviceId 
				+ ", accountNum:" + accountNo + ", appid:12987");
		// appid is always the fixed value 12987 here.
		CallApiTask callApiTask = new CallApiTask(ApiType.CheckWalletBalance, callback, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					deviceId, accountNo, "12987");
		}
		else {
			callApiTask.execute(deviceId, accountNo,  "12987");
		}
	}
	
	/**
	 * Posts msisdn with the CheckSMCPostPaid task; onCheckSmcPostpaidCallBack gets the body or a
	 * #-prefixed error key.
	 */
	public void checkSmcPostpaid(CheckSmcPostpaidCallBack callback, String msisdn, TaskType taskType) {
		LogManager.i("checkSmcPostpaid", "msisdn:" + msisdn);
		CallApiTask callApiTask = new CallApiTask(ApiType.CheckSMCPostPaid, callback, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					msisdn);
		}
		else {
			callApiTask.execute(msisdn);
		}
	}
	
	/**
	 * Arguments are read by position: msisdn goes out as msisdn, smcNum as id and id as aon, with
	 * request_id 1 added; onGotFeeSummary receives the result.
	 */
	public void getFeeSummary(GetFeeSummaryCallBack callback, String msisdn, String smcNum, String id, TaskType taskType) {
		CallApiTask callApiTask = new CallApiTask(ApiType.GetFeeSummary, callback, taskType);
		if (Build.VERSION.SDK_INT >= 11) {
			callApiTask.executeOnExecutor(
					CallApiTask.THREAD_POOL_EXECUTOR, 
					msisdn, smcNum, id);
		}
		else {
			callApiTask.execute(msisdn, smcNum, id);
		}
	}
	
	/**
	 * Posts to the service status endpoint with subType trial; the same string is also given to
	 * callApi, where it only changes which dummy asset is read.
	 */
	public void getTrialAonList(CommonApiCallback callback, String msisdn,
			TaskType taskType) {
		LogManager.i("getTrialAonList", "msisdn: " + msisdn );
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"request_id", "123"});
		params.add(new String[]{"subType", "trial"});
		
		callApi(AonApi.AON_GET_SERVICE_STATUS_NEW, KeyApi.proxy_getServiceStatus, 
				params, 
				taskType, 
				callback,
				"trial");
	}
	
	/**
	 * Same as getTrialAonList with subType depro, in the request fields and in the dummy asset
	 * name.
	 */
	public void getDeprovisionedAonList(CommonApiCallback callback, String msisdn,
			TaskType taskType) {
		LogManager.i("getDeprovisionedAonList", "msisdn: " + msisdn );
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"request_id", "123"});
		params.add(new String[]{"subType", "depro"});
		
		callApi(AonApi.AON_GET_SERVICE_STATUS_NEW, KeyApi.proxy_getServiceStatus, 
				params, 
				taskType, 
				callback,
				"depro");
	}
	
	/**
	 * Posts to the available-AON endpoint with subType trial; in dummy mode this reads an asset
	 * named after that endpoint with -trial appended.
	 */
	public void getTrialAvaiableAon(CommonApiCallback callback, String msisdn,
			TaskType taskType) {
		LogManager.i("getTrialAvailableAon", "msisdn: " + msisdn );
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"subType", "trial"});
		params.add(new String[]{"request_id", "123"});
		
		callApi(AonApi.AON_GET_AVAILABLE_AON, KeyApi.proxy_getAvailAonList, 
				params, 
				taskType, 
				callback,
				"trial");
	}
	
	/**
	 * Registers the push token together with fixed platform, appId, username and key fields; the
	 * raw response goes to the CommonApiCallback.
	 */
	public void getNoticeDeviceId(CommonApiCallback callback, String msisdn, AppLanguage appLanguage,
			String token, String appVer, String osVersion, TaskType taskType) {
		LogManager.i("getNoticeDeviceId", "token: " + token + ", msisdn:" + msisdn );
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"platform", "Android"});
		params.add(new String[]{"lang", appLanguage==AppLanguage.Chinese?"zh":"en"});
		params.add(new String[]{"pnToken", token});
		params.add(new String[]{"appVer", appVer});
		params.add(new String[]{"osVersion", osVersion});
		params.add(new String[]{"appId", "AON"});
		params.add(new String[]{"username", "aonuser"});
		params.add(new String[]{"key", "YOUR_PUSH_SERVICE_KEY"});
		
		callApi(AonApi.SMC_PUSH_REGISTER_NOTICE_TOKEN, KeyApi.push_register_notice_device, 
				params, 
				taskType, 
				callback);
	}
	
	/**
	 * Updates the device record for push notices with the same fixed fields as registration plus
	 * deviceId; appLanguage must not be null, because its name is read for the log line.
	 */
	public void updateNoticeDeviceInfo(CommonApiCallback callback, String deviceId, String msisdn, 
			AppLanguage appLanguage, String appVer, String osVersion, String token, TaskType taskType) {
		LogManager.i("updateNoticeDeviceInfo", "deviceId: " + deviceId + 
				", lang?" + appLanguage.name());
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"deviceId", deviceId});
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"platform", "Android"});
		params.add(new String[]{"lang", appLanguage==AppLanguage.Chinese?"zh":"en"});	
		params.add(new String[]{"appVer", appVer});
		params.add(new String[]{"osVersion", osVersion});
		params.add(new String[]{"appId", "AON"});
		params.add(new String[]{"username", "aonuser"});
		params.add(new String[]{"key", "YOUR_PUSH_SERVICE_KEY"});
		params.add(new String[]{"pnToken", token});
		
		callApi(AonApi.SMC_PUSH_UPDATE_NOTICE_DEVICE_INFO, KeyApi.push_update_device_info, 
				params, 
				taskType, 
				callback);
	}
	
	/**
	 * Sends a new push token for an existing deviceId with the fixed appId, username and key
	 * fields.
	 */
	public void updateNoticePushToken(CommonApiCallback callback, String deviceId, String token, TaskType taskType) {
		LogManager.i("updateNoticePushToken", "token: " + token + ", deviceid:" + deviceId);
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"deviceId", deviceId});
		params.add(new String[]{"appId", "AON"});
		params.add(new String[]{"username", "aonuser"});
		params.add(new String[]{"key", "YOUR_PUSH_SERVICE_KEY"});
		params.add(new String[]{"pnToken", token});
		
		callApi(AonApi.SMC_PUSH_UPDATE_NOTICE_TOKEN, KeyApi.push_update_token, 
				params, 
				taskType, 
				callback);
	}
	
	/**
	 * Posts only msgId to the clicked-notice endpoint.
	 */
	public void updateNoticePushClicked(CommonApiCallback callback, String msgId, TaskType taskType) {
		LogManager.i("updateNoticePushClicked", "msgId: " + msgId);
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msgId", msgId});
		
		callApi(AonApi.SMC_PUSH_CLICKED, KeyApi.push_notice_clicked, 
				params, 
				taskType, 
				callback);
	}
	
	/**
	 * Sends the device details to AON_PUSH_UPDATE_NOTICE_DEVICE_INFO under the aonServer_general
	 * error key, with no lang, token, appId, username or key fields.
	 */
	public void updateAonNoticeDeviceInfo(CommonApiCallback callback, String deviceId, String msisdn, 
			 String appVer, String osVersion, TaskType taskType) {
		LogManager.i("updateAonNoticeDeviceInfo", "aonDeviceId: " + deviceId 
				);
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"deviceId", deviceId});
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"platform", "Android"});
		params.add(new String[]{"appVer", appVer});
		params.add(new String[]{"osVersion", osVersion});
		
		
		callApi(AonApi.AON_PUSH_UPDATE_NOTICE_DEVICE_INFO, KeyApi.aonServer_general, 
				params, 
				taskType, 
				callback);
	}
	
	
	
	/**
	 * Wraps request_id 123 and msisdn in inData and posts it; the raw reply goes to the
	 * CommonApiCallback.
	 */
	public void checkPromoProgram(CommonApiCallback callback, String msisdn, TaskType taskType) {
		JSONObject json_result = null;
		
		try {
			json_result = new JSONObject();

			json_result.put("request_id", 123);
			json_result.put("msisdn", msisdn);
			
			LogManager.i("checkPromoProgram", "json:" + json_result.toString());
			
			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_result.toString()});			
			
			callApi(AonApi.AON_CHECK_PROMO_PROGRAM, KeyApi.proxy_checkPromoProg, 
					params, 
					taskType, 
					callback);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}	
	
	/**
	 * Same as checkPromoProgram with the promotion code added as promote_code.
	 */
	public void validatePromoCode(CommonApiCallback callback, String msisdn, String promoCode, TaskType taskType) {
		JSONObject json_result = null;
		
		try {
			json_result = new JSONObject();

			json_result.put("request_id", 123);
			json_result.put("msisdn", msisdn);
			json_result.put("promote_code", promoCode);

			
			LogManager.i("validatePromoCode", "json:" + json_result.toString());
			
			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_result.toString()});			
			
			callApi(AonApi.AON_VALIDATE_PROMO_CODE, KeyApi.proxy_validatePromoCode, 
					params, 
					taskType, 
					callback);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}	
	
	/**
	 * The three upgarde methods differ only in the endpoint and error key they hand to
	 * upgradeContractPlan.
	 */
	public void upgardeContractPlanD2Y(CommonApiCallback callback, 
			String primary, SecondaryNumber secondary, 
			String accountNum, ServiceType serviceType,
			TaskType taskType) {
		upgradeContractPlan(callback, primary, secondary, 
				accountNum, AonApi.AON_UPGRADE_PLAN_D2Y, 
				KeyApi.proxy_changePlanAonD2Y, serviceType, 
				taskType);
	}
	
	public void upgardeContractPlanT2D(CommonApiCallback callback, 
			String primary, SecondaryNumber secondary, 
			String accountNum, ServiceType serviceType,
			TaskType taskType) {
		upgradeContractPlan(callback, primary, secondary, 
				accountNum, AonApi.AON_UPGRADE_PLAN_T2D, 
				KeyApi.proxy_changePlanAonT2D, serviceType, 
				taskType);
	}
	
	public void upgardeContractPlanT2Y(CommonApiCallback callback, 
			String primary, SecondaryNumber secondary, 
			String accountNum, ServiceType serviceType,
			TaskType taskType) {
		upgradeContractPlan(callback, primary, secondary, 
				accountNum, AonApi.AON_UPGRADE_PLAN_T2Y, 
				KeyApi.proxy_changePlanAonT2Y, serviceType, 
				taskType);
	}
	
	/**
	 * Builds inData with request_id, the primary msisdn, one addon entry for the secondary number
	 * and actnumber, then posts it through callApi.
	 */
	private void upgradeContractPlan(CommonApiCallback callback, 
			String primary, SecondaryNumber secondary, 
			String accountNum, String api, KeyApi keyApi,
			ServiceType serviceType,
			TaskType taskType) {
		try {
			
			JSONArray json_subnumbs = new JSONArray();
			JSONObject json_subnumb = new JSONObject();
			
			json_subnumb.put("id", secondary.getAonId());
			json_subnumb.put("msisdn", secondary.getMsisdn());
			json_subnumbs.put(json_subnumb);
			
			JSONObject json_result = new JSONObject();
			
			json_result.put("request_id", 123);
			json_result.put("msisdn", primary);
			json_result.put("addon", json_subnumbs);
			json_result.put("actnumber", accountNum);
			// type is added only for Ottc, Otti and Ottr; a null serviceType or any other value
			// leaves the field out.
			if (serviceType != null) {
				switch (serviceType) {
				
				case Ottc:
					json_result.put("type", "OTTC");
					break;
				case Otti:
					json_result.put("type", "OTTI");
					break;
				case Ottr:
					json_result.put("type", "OTTR");
					break;
				default:
					break;
				}
			}
			
			
			LogManager.i("upgradeContractPlan", "json:" + json_result.toString());						
			
			ArrayList<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"inData", json_result.toString()});
			
			callApi(api, keyApi, params, 
					taskType, callback);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts an UploadStatTask with the JSON string, on the thread pool from API 11 and with
	 * execute() before that.
	 */
	public void uploadStatistic(CommonApiCallback callback, String jsonData) {
		UploadStatTask uploadStatTask = new UploadStatTask(callback);
		if (Build.VERSION.SDK_INT >= 11) {
			uploadStatTask.executeOnExecutor(
				UploadStatTask.THREAD_POOL_EXECUTOR, 
				jsonData);
		}
		else {

			uploadStatTask.execute(jsonData);
		}
		
	}
	
	/**
	 * Posts a string as a text/plain UTF-8 body to API_STAT_UPLOAD with its own HttpClient instead
	 * of the shared DownloadManager. successCallback always receives a string, either the response
	 * body or the text of a ClientProtocolException or IOException; failCallback, onPreCallApi and
	 * onPostCallApi are never called.
	 */
	protected class UploadStatTask extends AsyncTask <String, Void, String>{

	
		CommonApiCallback callback;
		public UploadStatTask(CommonApiCallback callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				LogManager.i("UploadStatTask", "start...");
				
				
				// A new connection manager and client are built for each upload; only the https
				// scheme on port 443 is registered, with TlsSniSocketFactory, so the upload URL
				// must use https.
				HttpParams mHttpParams = new BasicHttpParams();
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(
			            new Scheme("https", new TlsSniSocketFactory(), 443));
				ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);
				HttpClient httpClient = new DefaultHttpClient(connectionManager, mHttpParams);
				
				HttpPost post = new HttpPost(AonApi.API_STAT_UPLOAD);
				// The first argument is sent verbatim as the body, so the task must be started
				// with at least one string.
				StringEntity body = new StringEntity((String) param[0], "UTF-8");
				body.setContentType("text/plain");
				post.setEntity(body);
				
				LogManager.i("UploadStatTask", "post done...");
				
				HttpResponse response = httpClient.execute(post);
				HttpEntity httpEntity = response.getEntity();
				
				String backInfo = EntityUtils.toString(httpEntity);
				return backInfo;
				

			} catch (ClientProtocolException e) {
				LogManager.w("UploadStatTask", "exception " + e);
				return e.toString();
			} catch (IOException e) {
				LogManager.w("UploadStatTask", "exception " + e);
				return e.toString();
			}
			
			
		}

	

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogManager.i("UploadStatTask", "onPostExecute result:" + result);
			// Runs on the main thread with whatever doInBackground returned, body or exception
			// text alike.
			callback.successCallback(result);
			
		}


		
	}
	/**
	 * Runs one typed request. onPreExecute checks connectivity, doInBackground fills mApi and
	 * mParams from the positional arguments for mType and sends the request, and onPostExecute
	 * casts mCallback to the listener interface for mType and reports the body or an error key.
	 * Like any AsyncTask, an instance can be executed only once.
	 */
	protected class CallApiTask extends AsyncTask<String, Void, Boolean>{
		/**
		 * Written in onPreExecute on the main thread and read in doInBackground and onPostExecute;
		 * AsyncTask orders these calls, so the background thread sees the value.
		 */
		private boolean mIsNetworkNotAvailable=false;
		
		private ApiType mType;
		private ApiCallBack mCallback;
		private ArrayList<String[]> mParams;
		/**
		 * Response body; only meaningful when doInBackground returned true.
		 */
		private String mResultString;
		private String mSmcToken;
		private String mPin;
		private String mPaymentECR;
		private String mMsisdn;
		private boolean mIsAfterSub;
		/**
		 * Filled from AonErrorCode when the request throws; it stays empty otherwise, including
		 * when the task skipped the request because it was offline.
		 */
		private String mDefaultErrorCode = "";
		private String mApi;
		/**
		 * Key used to derive the default error code; it stays null for any type without a case in
		 * doInBackground.
		 */
		private KeyApi mErrorKeyApi;
		/**
		 * POST unless a constructor sets false; the GET path uses only the URL and ignores
		 * mParams.
		 */
		private boolean mIsPost = true;
		/**
		 * Milliseconds to sleep before the request; only the five-argument constructor sets it.
		 */
		private long mDelayMS = 0;
		
		private TaskType mTaskType = TaskType.SerialTaskStart;
		
		public CallApiTask(ApiType type, ApiCallBack callback, TaskType taskType) {
			mType = type;
			mCallback = callback;
			mParams = new ArrayList<String[]>();
			
			mTaskType = taskType;
		}

		/**
		 * Lets the caller choose GET, which the SMC calls use because their values are placed into
		 * the URL.
		 */
		public CallApiTask(ApiType type, ApiCallBack callback, boolean isPost,
				TaskType taskType) {
			mType = type;
			mCallback = callback;
			mParams = new ArrayList<String[]>();
			mIsPost = isPost;
			
			mTaskType = taskType;
		}
		
		public CallApiTask(boolean isAfterSub, ApiType type, ApiCallBack callback,
				TaskType taskType) {
			mType = type;
			mCallback = callback;
			mParams = new ArrayList<String[]>();
			mIsAfterSub = isAfterSub;
			
			mTaskType = taskType;
		}
		
		public CallApiTask(boolean isAfterSub, ApiType type, ApiCallBack callback,
				TaskType taskType, long delayB4Call) {
			mType = type;
			mCallback = callback;
			mParams = new ArrayList<String[]>();
			mIsAfterSub = isAfterSub;
			
			mTaskType = taskType;
			mDelayMS = delayB4Call;
		}

		/**
		 * Returns true when the request finished without an exception and false otherwise; the
		 * content of the body is not inspected here.
		 */
		@Override
		protected Boolean doInBackground(String... param) {
			// Offline tasks skip the request; onPostExecute then reports onApiNetworkError.
			if (mIsNetworkNotAvailable) {
				return false;
			}
			
			// Each case reads param by index, so the array must be at least as long as the highest
			// index used, e.g. three entries for ValidateDevice or five for TopUpWallet. A shorter
			// array throws ArrayIndexOutOfBoundsException here, outside the try block below, so it
			// is not turned into an error code.
			switch (mType) {
			case ValidateDevice:
				mApi = AonApi.AON_VALIDATE_DEVICE;
				mErrorKeyApi = KeyApi.aonServer_validateDevice;
				// mMsisdn is passed back to onValidatedDevice on success.
				mMsisdn = param[0];
				mParams.add(new String[]{"msisdn", param[0]});
				mParams.add(new String[]{"token", param[1]});
				mParams.add(new String[]{"deviceId", param[2]});
				
				LogManager.i("ApiCoordinator", "ValidateDevice do in bg : "
						+ "msisdn:" + param[0] + ", token:***" 
						+ ", deviceId:" + param[2]);
				break;
				
			case SmcAppManagement:
				mErrorKeyApi = KeyApi.smcAppManagement;
				mApi = AonApi.SMC_APP_MANAGEMENT;
				// Placeholders are replaced in order ##1 to ##5 with param[0] to param[4], so a
				// template "x?a=##1&b=##2" with values p and q becomes "x?a=p&b=q".
				mApi = mApi.replace("##1", param[0]);
				mApi = mApi.replace("##2",  param[1]);
				mApi = mApi.replace("##3", param[2]);
				mApi = mApi.replace("##4", param[3]);
				mApi = mApi.replace("##5", param[4]);
				
				break;
				
			case SmcAppRegister:
				mErrorKeyApi = KeyApi.smcAppRegister;
				mApi = AonApi.SMC_APP_REGISTER;
				mApi = mApi.replace("##1", param[0]);
				mApi = mApi.replace("##2",  param[1]);
				break;
				
			case GetAvailableAon:
				mErrorKeyApi = KeyApi.proxy_getAvailAonList;
				mApi = AonApi.AON_GET_AVAILABLE_AON;
				mParams.add(new String[]{"request_id", "123"});
				mParams.add(new String[]{"msisdn", param[0]});
				
				LogManager.i("ApiCoordinator", "GetAvailableAon do in bg : "
						+ "reqest_id:" + "123" + ", msisdn:" + param[0]);
				break;
				
			case ProvisionProxy:
				mErrorKeyApi = KeyApi.proxy_proxyProvision;
				mApi = AonApi.AON_PROVISION_PROXY;
				mParams.add(new String[]{"inData", param[0]});
				mMsisdn = param[1];
				LogManager.i("ApiCoordinator", "ProvisionProxy do in bg : "
						+ "inData:" + param[0]);
				break;
				
			case UpdateAonSettings:
				mErrorKeyApi = KeyApi.proxy_aonSettingUpdate;
				mApi = AonApi.AON_UPDATE_SETTINGS;
				mParams.add(new String[]{"inData", param[0]});
				
				LogManager.i("ApiCoordinator", "UpdateAonSettings do in bg : "
						+ "inData:" + param[0]);
				break;
				
			case RemoveAonPool:
				mErrorKeyApi = KeyApi.proxy_removeAonPool;
				mApi = AonApi.AON_REMOVE_AON_POOL;
				mParams.add(new String[]{"request_id", "1"});
				mParams.add(new String[]{"primaryMsisdn", param[0]});
				mParams.add(new String[]{"secondaryMsisdn", param[1]});
				mMsisdn = param[1];
				LogManager.d("ApiCoordinator", "RemoveAonPool primaryMsisdn:" + param[0] + ", secondaryMsisdn:"
						+ param[1] + " requset_id:" + "1");
				break;
				
			case ProvisionAon:
				mApi = AonApi.AON_PROVISION_AON;
				mErrorKeyApi = KeyApi.proxy_provisionAon;
				mParams.add(new String[]{"inData", param[0]});
				mMsisdn = param[1];
				LogManager.d("ApiCoordinator", "ProvisionAon inData:" + param[0]);
				break;
				
			case GetAccountNum:
				mApi = AonApi.AON_GET_ACCOUNT_NUMBER ;
				mParams.add(new String[]{"inData", param[0]});
				mErrorKeyApi = KeyApi.proxy_getActNumber;
				LogManager.d("ApiCoordinator", "GetAccountNum inData:" + param[0]);
				break;
				
			case TopUpWallet:
				mApi = AonApi.AON_TOPUP_WALLET;
				mErrorKeyApi = KeyApi.payment_topupOttWallet;
				mParams.add(new String[]{"deviceId", param[0]});
				mParams.add(new String[]{"actnumber", param[1]});
				mParams.add(new String[]{"appid", param[2]});
				mParams.add(new String[]{"planid", param[3]});
				mParams.add(new String[]{"ecr", param[4]});
				break;
				
			case CheckWalletBalance:
				mErrorKeyApi = KeyApi.payment_checkOttWalletBalance;
				mApi = AonApi.AON_CHECK_WALLET_BALANCE;
				mParams.add(new String[]{"deviceId", param[0]});
				mParams.add(new String[]{"actnumber", param[1]});
				mParams.add(new String[]{"appid", param[2]});
				break;
				
			case CheckSMCPostPaid:
				mErrorKeyApi = KeyApi.aonServer_isSmcPostpaidCust;
				mApi = AonApi.AON_IS_SMC_POSTPAID;
				mParams.add(new String[]{"msisdn", param[0]});
				break;
				
			case DeprovisionProxy:
				mErrorKeyApi = KeyApi.proxy_proxyDeprovision;
				mApi = AonApi.AON_DPROVISION_PROXY;
				mParams.add(new String[]{"inData", param[0]});
				break;
				
			case ReactivateProxy:
				mErrorKeyApi = KeyApi.proxy_proxyReactivate;
				mApi = AonApi.AON_REACTIVATE_PROXY;
				mParams.add(new String[]{"inData", param[0]});
				break;
			case ReactivateD2Y:
				mErrorKeyApi = KeyApi.proxy_proxyReactivateYear;
				mApi = AonApi.AON_REACTIVATE_YEAR;
				mParams.add(new String[]{"inData", param[0]});
				break;
			case ReactivateY2D:
				mErrorKeyApi = KeyApi.proxy_proxyReactivateDay;
				mApi = AonApi.AON_REACTIVATE_DAY;
				mParams.add(new String[]{"inData", param[0]});
				break;
			case GetFeeSummary:
				mErrorKeyApi = KeyApi.proxy_getFeeSummary;
				mApi = AonApi.AON_GET_FEE_SUMMARY;
				mParams.add(new String[]{"msisdn", param[0]});
				mParams.add(new String[]{"request_id", "1"});
				mParams.add(new String[]{"id", param[1]});
				mParams.add(new String[]{"aon", param[2]});
				break;
			// Any ApiType without a case, such as GetTrailStauts, leaves mApi and mErrorKeyApi
			// null.
			default:
				break;
			}
			

			try {
				// The flag is set statically on DownloadManager, so it applies to all of its
				// users, not only this request.
				DownloadManager.setBypassSSL(false);
				
				if (Debug.DEBUG_USE_DUMMY_API) {
					if (mDelayMS>0) {
						try {
							LogManager.i("ApiCoordinator", "going to sleep for: " + mDelayMS);
							Thread.sleep(mDelayMS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Dummy mode ignores mIsPost and mParams; the asset is chosen only from mApi.
					mResultString = getDummyApiResult(mApi);
					
					
				}
				else {
					if (mDelayMS>0) {
						try {
							LogManager.i("ApiCoordinator", "going to sleep for: " + mDelayMS);
							Thread.sleep(mDelayMS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (mIsPost) {
						// mParams is converted with the outer arrayList2Array, which returns null
						// for an empty list.
						mResultString = mDownloadManager.requestPostString(mApi, arrayList2Array(mParams));
					}
					else {
						// GET requests send only the URL; for the SMC types it already holds the
						// substituted values.
						mResultString = mDownloadManager.requestGetString(mApi);
					}
					
				}
				
				
				
				// Reached even when the response string is null; only an exception leads to false.
				return true;
			} catch (ClientProtocolException e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			} catch (DownloadManagerPostException e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			} catch (IOException e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			} catch (Exception e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			}
			
			return false;
		}
		
		
		
		/**
		 * Runs on the main thread. mCallback must implement the listener interface matching mType,
		 * otherwise the cast throws ClassCastException; a null mCallback skips every notification.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			
			LogManager.d("ApiCoordinator", mType.name() + " mResultString:" + mResultString);
				
			if (mCallback != null) {
				// Being offline takes precedence over the result: only onApiNetworkError is
				// called, with no type-specific call, though onPostCallApi still follows for
				// SingleTask and SerialTaskEnd.
				if (mIsNetworkNotAvailable) {
					mCallback.onApiNetworkError();
					
				}
				else if (result) {

					// Success path: the raw body goes to the type's listener method, with mMsisdn
					// where the signature takes a number; SmcAppManagement and SmcAppRegister have
					// no listener call.
					switch(mType) {
					case ValidateDevice:
						((AonServiceApiCallBack)mCallback).onValidatedDevice(mMsisdn, mResultString);
						break;
					case SmcAppManagement:
						break;
					case SmcAppRegister:
						break;
					case GetAvailableAon:
						((GetAonApiCallBack)mCallback).onGotAvailableAon(mResultString);
						break;
					case ProvisionProxy:
						((ProvisionAonApiCallBack)mCallback).onProxyProvision(mResultString, mMsisdn);
						break;
					case RemoveAonPool:
						((ProvisionAonApiCallBack)mCallback).onRemovedAonPool(mResultString, mMsisdn);
						break;
					case ProvisionAon:
						((ProvisionAonApiCallBack)mCallback).onAonProvision(mResultString, mMsisdn);
						break;
					case UpdateAonSettings:
						((SettingsApiCallBack)mCallback).onSettingsUpdated(mResultString);
						break;
					case GetAccountNum:
						((PaymentApiCallBack)mCallback).onGotAccountNum(mResultString);
						break;
					case TopUpWallet:
						((PaymentApiCallBack)mCallback).onTopupWallet(mResultString);
						break;
					case CheckWalletBalance:
						((PaymentApiCallBack)mCallback).onCheckWalletBalance(mResultString);
						break;
					case CheckSMCPostPaid:
						((CheckSmcPostpaidCallBack)mCallback).onCheckSmcPostpaidCallBack(mResultString);
						break;
					case DeprovisionProxy:
						((DeprovisionAonCallBack)mCallback).onDeprovisionAon(mResultString);
						break;
					case ReactivateD2Y:
					case ReactivateY2D:
					case ReactivateProxy:
						((ReactiveAonCallBack)mCallback).onReactiveAon(mResultString);
						break;
					case GetFeeSummary:
						((GetFeeSummaryCallBack)mCallback).onGotFeeSummary(mResultString);
						break;
					}
				}
				else{
					
					// Failures go to the same listener method as successes, with the error key
					// prefixed by #: a key K is passed as #K, and an empty key as #.
					String displayKey = mDefaultErrorCode;
					displayKey = "#" + displayKey;
					
					
					switch(mType) {
					case ValidateDevice:		
						((AonServiceApiCallBack)mCallback).onValidatedDevice(null, displayKey);
						break;
					case SmcAppManagement:
						
						break;
					case SmcAppRegister:
						
						break;
					case GetAvailableAon:
						((GetAonApiCallBack)mCallback).onGotAvailableAon(displayKey);
						break;
					case ProvisionProxy:
						((ProvisionAonApiCallBack)mCallback).onProxyProvision(displayKey, null);
						break;
					case RemoveAonPool:						
						((ProvisionAonApiCallBack)mCallback).onRemovedAonPool(displayKey, null);
						break;
					case ProvisionAon:
						((ProvisionAonApiCallBack)mCallback).onAonProvision(displayKey, null);
						break;
					case UpdateAonSettings:
						((SettingsApiCallBack)mCallback).onSettingsUpdated(displayKey);
						break;
					case GetAccountNum:
						((PaymentApiCallBack)mCallback).onGotAccountNum(displayKey);
						break;
					case TopUpWallet:
						((PaymentApiCallBack)mCallback).onTopupWallet(displayKey);
						break;
					case CheckWalletBalance:
						((PaymentApiCallBack)mCallback).onCheckWalletBalance(displayKey);
						break;
					case CheckSMCPostPaid:
						((CheckSmcPostpaidCallBack)mCallback).onCheckSmcPostpaidCallBack(displayKey);
						break;
					case DeprovisionProxy:
						((DeprovisionAonCallBack)mCallback).onDeprovisionAon(displayKey);
						break;
					case ReactivateD2Y:
					case ReactivateY2D:
					case ReactivateProxy:
						((ReactiveAonCallBack)mCallback).onReactiveAon(displayKey);
						break;
					case GetFeeSummary:
						((GetFeeSummaryCallBack)mCallback).onGotFeeSummary(displayKey);
					}
				}
				
				// Sent after the result for SingleTask and SerialTaskEnd, so the end signal
				// follows the data.
				if (mTaskType == TaskType.SerialTaskEnd || mTaskType == TaskType.SingleTask) {
					mCallback.onPostCallApi();
				}
			}
			
			
		}

		/**
		 * Decides, before the background work, whether mobile data or Wi-Fi is on; if the
		 * connectivity check throws, the flag stays false and the request is attempted.
		 */
		@Override
		protected void onPreExecute() {
			LogManager.i("CallApiTask", "onPreExecute TaskType:" + mTaskType.name());
			try {
				ConnectivityChecker checker = new ConnectivityChecker();
				NetworkStatus status = checker.getNetworkStatus(mContext);
				if (status.isMobileDataOn() || status.isWifiOn()) {
					mIsNetworkNotAvailable = false;
				}
				else
					mIsNetworkNotAvailable = true;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			// onPreCallApi is skipped when offline, so a listener can receive onApiNetworkError
			// and onPostCallApi without an earlier onPreCallApi.
			if (!mIsNetworkNotAvailable 
					&& mCallback !=null 
					&& (mTaskType == TaskType.SerialTaskStart
						 || mTaskType == TaskType.SingleTask)) {
				mCallback.onPreCallApi();
			}
		}
		
	}
	
	/**
	 * Copies the first two entries of each String[] into a rows-by-2 array in list order, e.g.
	 * [{msisdn,x},{request_id,123}] becomes a 2 by 2 array; an empty list gives null, which
	 * requestPostString then receives.
	 */
	private String[][] arrayList2Array(ArrayList<String[]> list) {
		String[][] returnArray = null;
		if (list.size() == 0) {
			return null;
		}
		else {
			returnArray = new String[list.size()][2];
			for (int i = 0; i<list.size(); i++) {
				returnArray[i][0] = list.get(i)[0];
				returnArray[i][1] = list.get(i)[1];
			}
			return returnArray;
		}
		
	}
	
	/**
	 * Generic request task started by every callApi overload. It posts mParams to mApi or fetches
	 * mApi with GET, then hands the raw body to successCallback, or an ErrorType and code to
	 * failCallback. Unlike CallApiTask, it needs no ApiType or listener cast.
	 */
	protected class CommonCallApiTask extends AsyncTask<Void, Void, Boolean>{
		private boolean mIsNetworkNotAvailable=false;
		
		private CommonApiCallback mCallback = null;
		private String mApi = null;
		private ArrayList<String[]> mParams = null;
		private boolean mUsePost = false;
		private String mResultString;
		/**
		 * Passed unchanged to Thread.sleep, so it counts milliseconds: 2000 waits two seconds.
		 */
		private long mDelayB4Call = 0;
		private String mDefaultErrorCode = "";
		private KeyApi mErrorKeyApi=null;
		/**
		 * Appended to the dummy asset name when set; real requests do not use it.
		 */
		private String mSubType = null;
		
		private TaskType mTaskType = TaskType.SingleTask;
		
		public CommonCallApiTask(CommonApiCallback callback, 
				String api, KeyApi keyApi, 
				ArrayList<String[]> params,
				boolean usePost,
				TaskType taskType) {
			mCallback = callback;
			mApi = api;
			mParams = params;
			mUsePost = usePost;
			mTaskType = taskType;
			mDelayB4Call = 0;
			mErrorKeyApi = keyApi;
		}
		
		public CommonCallApiTask(CommonApiCallback callback, 
				String api, KeyApi keyApi,
				ArrayList<String[]> params,
				boolean usePost,
				TaskType taskType,
				long delayB4Call) {
			mCallback = callback;
			mApi = api;
			mParams = params;
			mUsePost = usePost;
			mTaskType = taskType;
			mDelayB4Call = delayB4Call;
			mErrorKeyApi = keyApi;
		}
		
		public CommonCallApiTask(CommonApiCallback callback, 
				String api, KeyApi keyApi,
				ArrayList<String[]> params,
				boolean usePost,
				TaskType taskType,
				long delayB4Call,
				String subType) {
			mCallback = callback;
			mApi = api;
			mParams = params;
			mUsePost = usePost;
			mTaskType = taskType;
			mDelayB4Call = delayB4Call;
			mSubType = subType;
			mErrorKeyApi = keyApi;
		}
		
		public CommonCallApiTask(CommonApiCallback callback, 
				String api,KeyApi keyApi,
				ArrayList<String[]> params,
				boolean usePost,
				TaskType taskType,
				String subType) {
			mCallback = callback;
			mApi = api;
			mParams = params;
			mUsePost = usePost;
			mTaskType = taskType;
			mDelayB4Call = 0;
			mSubType = subType;
			mErrorKeyApi = keyApi;
		}
		
		@Override
		protected Boolean doInBackground(Void... param) {
			LogManager.i("CommonCallApiTask", "doInBackground mIsNetworkNotAvailable:" + mIsNetworkNotAvailable);
			if (mIsNetworkNotAvailable) {
				return false;
			}
			
			// The sleep comes after the offline check, so an offline task fails at once without
			// waiting; an interrupted sleep still goes on to the request.
			if (mDelayB4Call > 0) {
				try {
					LogManager.i("ApiCoordinator", "going to sleep for: " + mDelayB4Call);
					Thread.sleep(mDelayB4Call);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				
				DownloadManager.setBypassSSL(false);
				
				if (Debug.DEBUG_USE_DUMMY_API) {
					
					if (mSubType == null) { 
						mResultString = getDummyApiResult(mApi);}
					else {
						mResultString = getDummyApiResult(mApi, mSubType);
					}
					
				}
				else {
					
					if (mUsePost) {
						mResultString = mDownloadManager.requestPostString(mApi,
								arrayList2Array(mParams));
					} else {
						mResultString = mDownloadManager.requestGetString(mApi);
					}

				}

				return true;
			} catch (ClientProtocolException e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			} catch (DownloadManagerPostException e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			} catch (IOException e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			} catch (Exception e) {
				mDefaultErrorCode = AonErrorCode.getDefaultApiErrorCode(mErrorKeyApi, e);
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			LogManager.i("CommonCallApiTask", "onPostExecute " + "success:" + result);

			// With no callback nothing is reported, not even onPostCallApi.
			if (mCallback == null)
				return;

			
			// The failure type is NoNetwork when onPreExecute found no link and Excpetion
			// otherwise; in the offline case the code is empty because no request ran.
			if (!result) {
				
				ErrorType errorType = null;
				if (mIsNetworkNotAvailable) {
					errorType = ErrorType.NoNetwork;
				} else {
					errorType = ErrorType.Excpetion;
				}
				
				if (mDefaultErrorCode != null) {
					// Every # is removed from the code, so #K becomes K.
					mDefaultErrorCode = mDefaultErrorCode.replace("#", "");
				}
				mCallback.failCallback(errorType, mDefaultErrorCode);
			} else {
				// The body can be null; wrappers such as getSubscriptionStatusSimple turn a null
				// into ResultEmpty.
				mCallback.successCallback(mResultString);
			}

			if (mTaskType == TaskType.SerialTaskEnd
					|| mTaskType == TaskType.SingleTask) {
				mCallback.onPostCallApi();
			}

			

		}
		
		

		@Override
		protected void onPreExecute() {
			LogManager.i("CommonCallApiTask", "onPreExecute TaskType:" + mTaskType.name());
			
			// Unlike CallApiTask, an exception from the connectivity check is not caught here and
			// propagates out of onPreExecute.
			ConnectivityChecker checker = new ConnectivityChecker();
			NetworkStatus status = checker.getNetworkStatus(mContext);
			if (status.isMobileDataOn() || status.isWifiOn()) {
				mIsNetworkNotAvailable = false;
			} else
				mIsNetworkNotAvailable = true;
			

			if (!mIsNetworkNotAvailable
					&& mCallback != null
					&& (mTaskType == TaskType.SerialTaskStart || mTaskType == TaskType.SingleTask)) {
				mCallback.onPreCallApi();
			}
		}

		/**
		 * Shadows the outer helper inside this task: a null list gives an empty array and an empty
		 * list a zero-row array, so requestPostString never receives null from here.
		 */
		private String[][] arrayList2Array(ArrayList<String[]> list) {
			String[][] returnArray = null;
			if (list == null) {
				return new String[0][0];
			} else {
				returnArray = new String[list.size()][2];
				for (int i = 0; i < list.size(); i++) {
					returnArray[i][0] = list.get(i)[0];
					returnArray[i][1] = list.get(i)[1];
				}
				return returnArray;
			}

		}

	}
	
	
	/**
	 * Walks every start tag and returns the text of the last element whose name matches, ignoring
	 * case, so for <a><B>1</B><b>2</b></a> and name b it returns 2. It returns an empty string
	 * when nothing matches, and on a parse error it returns whatever was found before the error.
	 * The bytes come from getBytes with the platform default charset, and the parser is given no
	 * encoding.
	 */
	public static String readXMLResultByName(String xmlString, String name) {
		String result = "";

		XmlPullParser xmlpullparser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(xmlString.getBytes());

		try {
			xmlpullparser.setInput(is, null);
			int eventType = xmlpullparser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

			
				switch (eventType) {

				case XmlPullParser.START_TAG:
					if (xmlpullparser.getName().equalsIgnoreCase(name)) {
						result = xmlpullparser.nextText();
					}
					break;
				}

				eventType = xmlpullparser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Returns the top-level value for name as a string, so a number 5 comes back as "5". It
	 * returns an empty string when the text is not a JSON object or the key is missing.
	 */
	public static String readJSONObjectByName(String jsonString, String name) {
		String result = "";
		
		try {
			JSONObject jO = new JSONObject(jsonString);
			
			result = jO.getString(name);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Static, so shared by all instances; each matching dummy read increments its counter and
	 * nothing in this class resets it.
	 */
	public static int DUMMY_GET_SERVICE_STATUS_COUNT=0;
	public static int DUMMY_GET_SERVICE_STATUS_TRIAL_COUNT=0;
	
	/**
	 * Maps an endpoint URL to an asset path: strip a trailing .do or .php, keep the text after the
	 * last slash, then append a sequence number and .txt. For example a/b/getServiceStatus.do
	 * becomes dummyApi/getServiceStatus0.txt, and the next call reads getServiceStatus1.txt;
	 * getEcServiceStatus shares that counter, and other endpoints always use 0. If the asset
	 * cannot be opened, the result is an empty string.
	 */
	private String getDummyApiResult(String apiName) {
		if (apiName.endsWith(".do")) {
			apiName = apiName.substring(0, apiName.length()-3);
		}
		if (apiName.endsWith(".php")) {
			apiName = apiName.substring(0, apiName.length()-4);
		}
		if (apiName.contains("/")) {
			apiName = apiName.substring(apiName.lastIndexOf("/")+1);
		}
		
		int seq = 0;
		// each service status call reads the next numbered dummy file
		if (apiName.contains("getServiceStatus")
				|| apiName.contains("getEcServiceStatus")) {
			seq = DUMMY_GET_SERVICE_STATUS_COUNT;
			DUMMY_GET_SERVICE_STATUS_COUNT ++;
		}
		
		StringBuilder builder=new StringBuilder();
		try {
			String fileName = "dummyApi/"+apiName + seq + ".txt" ;
			InputStream fIn = mContext.getAssets().open(fileName);
			LogManager.w("dummyAPi", fileName);
			BufferedReader in=new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
			String aux="";
			// Each line is re-terminated with a newline, so the result ends with one even if the
			// file does not.
			while ((aux=in.readLine())!=null) {
			builder.append(aux+"\n");
			}
			in.close();
			LogManager.w("dummyAPi", builder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}
	
	/**
	 * Same mapping, but -subType is appended after the extension is stripped and before the path
	 * is cut, so a/getServiceStatus.do with trial gives dummyApi/getServiceStatus-trial0.txt. Only
	 * names containing getServiceStatus-trial advance the trial counter; a depro status request
	 * reads sequence 0 and leaves DUMMY_GET_SERVICE_STATUS_COUNT untouched.
	 */
	private String getDummyApiResult(String apiName, String subType) {
		if (apiName.endsWith(".do")) {
			apiName = apiName.substring(0, apiName.length()-3);
		}
		if (apiName.endsWith(".php")) {
			apiName = apiName.substring(0, apiName.length()-4);
		}
		
		if (subType != null) {
			apiName = apiName + "-" + subType;
		}
		
		if (apiName.contains("/")) {
			apiName = apiName.substring(apiName.lastIndexOf("/")+1);
		}
		
		int seq = 0;
		// each trial service status call reads the next numbered dummy file
		if (apiName.contains("getServiceStatus-trial")) {
			seq = DUMMY_GET_SERVICE_STATUS_TRIAL_COUNT;
			DUMMY_GET_SERVICE_STATUS_TRIAL_COUNT ++;
		}
		
		StringBuilder builder=new StringBuilder();
		try {
			String fileName = "dummyApi/"+apiName + seq + ".txt" ;
			InputStream fIn = mContext.getAssets().open(fileName);
			LogManager.w("dummyAPi", fileName);
			BufferedReader in=new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
			String aux="";
			while ((aux=in.readLine())!=null) {
			builder.append(aux+"\n");
			}
			in.close();
			LogManager.w("dummyAPi", builder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}
	
	/**
	 * Sends the image as the multipart file field idImage, named idImage.jpg with type image/jpg,
	 * together with request_id. Success only means the request returned and the body parsed as a
	 * JSON object; the result field, or an empty string when absent, becomes retUrl. Started with
	 * execute(), so from API 11 it runs on the serial executor, and the callback gets no
	 * onPreCallApi or onPostCallApi.
	 */
	public void uploadEcIdDoc(
			final byte[] bytesOfImage,
			TaskType taskType,
			final CommonApiCallback callback) {
		LogManager.i("ApiCoordinator", "uploadEcIdDoc");
		new AsyncTask<Void, Void, Boolean>() {
			String retUrl = null;
			
			// retUrl is written on the background thread and read here; AsyncTask makes
			// doInBackground's writes visible to onPostExecute.
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success == false) {
					callback.failCallback(ErrorType.Fail, AonErrorCode.getDefaultApiErrorCode(KeyApi.ec_upload_doc, null));
				}
				else {
					callback.successCallback(retUrl);
				}
				
			};

			protected void onPreExecute() {
				super.onPreExecute();
			}
			protected Boolean doInBackground(Void... params) {
				String api = AonApi.API_SET_EC_UPLOAD_ID;
				ArrayList<String[]> generalparams = new ArrayList<String[]>();
				generalparams.add(new String[]{"request_id", "123"});
				ArrayList<Media> list = new ArrayList<Media>();

				Media imgMedia = new Media("", "");
				imgMedia.setContents(bytesOfImage);
				
				imgMedia.setFilename("idImage.jpg");
				imgMedia.setType("image/jpg");
				imgMedia.apiFieldName = "idImage";
				list.add(imgMedia);
				String apiResult;
				try {
					apiResult = mDownloadManager.requestMultipartStringSingleFile(api, generalparams, list);
					JSONObject jO = new JSONObject(apiResult);
					String statusStr = jO.optString("status", "");
					retUrl = jO.optString("result", "");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		}.execute();
	}
	
	/**
	 * Posts request_id, msisdn, the AON id and number and a zh or en lang, and succeeds only when
	 * the JSON reply's status is OK, after which successCallback gets null. Any other status, a
	 * parse error or a network exception leads to failCallback with ErrorType.Fail and the default
	 * code for set_alias_auto. In dummy mode the reply is read from the asset for
	 * AON_SET_ALIAS_AUTO instead.
	 */
	public void setAonAliasAuto(
			final String pn,
			final String aon,
			final String aonId,
			final AppLanguage lang,
			final CommonApiCallback callback) {
		LogManager.i("ApiCoordinator", "setAonAliasAuto");
		new AsyncTask<Void, Void, Boolean>() {
			
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success == false) {
					callback.failCallback(ErrorType.Fail, AonErrorCode.getDefaultApiErrorCode(KeyApi.set_alias_auto, null));
				}
				else {
					callback.successCallback(null);
				}
				
			};

			protected void onPreExecute() {
				super.onPreExecute();
			}
			protected Boolean doInBackground(Void... params) {
				String api = AonApi.AON_SET_ALIAS_AUTO;
				ArrayList<String[]> generalparams = new ArrayList<String[]>();
				generalparams.add(new String[]{"request_id", "123"});
				generalparams.add(new String[]{"msisdn", pn});
				generalparams.add(new String[]{"id", aonId});
				generalparams.add(new String[]{"aonMsisdn", aon});
				generalparams.add(new String[]{"lang", (lang==AppLanguage.Chinese)?"zh":"en"});
				String apiResult;
				
				if (Debug.DEBUG_USE_DUMMY_API) {
					try {
						apiResult = getDummyApiResult(api);
						JSONObject jO = new JSONObject(apiResult);
						String statusStr = jO.optString("status", "");
						boolean isOk = statusStr.equals("OK");
						
						return isOk;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						
						// Uses the outer arrayList2Array; the list here always has five entries,
						// so it is never converted to null.
						apiResult = mDownloadManager.requestPostString(api, 
								arrayList2Array(generalparams));
						
						JSONObject jO = new JSONObject(apiResult);
						String statusStr = jO.optString("status", "");
						boolean isOk = statusStr.equals("OK");
						
						return isOk;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				return false;
			}

		}.execute();
	}
	
	/**
	 * Same flow as uploadEcIdDoc against API_SET_EC_UPLOAD_DOC, sending the image under the field
	 * photoImage as photoImage.jpg.
	 */
	public void uploadEcPhotoDoc(
			final byte[] bytesOfImage,
			TaskType taskType,
			final CommonApiCallback callback) {
		LogManager.i("ApiCoordinator", "uploadEcPhotoDoc");
		new AsyncTask<Void, Void, Boolean>() {
			String retUrl = null;
			
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success == false) {
					callback.failCallback(ErrorType.Fail, 
							AonErrorCode.getDefaultApiErrorCode(KeyApi.ec_upload_doc, null));
				}
				else {
					callback.successCallback(retUrl);
				}
				
			};

			protected void onPreExecute() {
				super.onPreExecute();
			}
			protected Boolean doInBackground(Void... params) {
				String api = AonApi.API_SET_EC_UPLOAD_DOC;
				ArrayList<String[]> generalparams = new ArrayList<String[]>();
				generalparams.add(new String[]{"request_id", "123"});
				ArrayList<Media> list = new ArrayList<Media>();

				Media imgMedia = new Media("", "");
				imgMedia.setContents(bytesOfImage);
				
				imgMedia.setFilename("photoImage.jpg");
				imgMedia.setType("image/jpg");
				imgMedia.apiFieldName = "photoImage";
				list.add(imgMedia);
				String apiResult;
				try {
					apiResult = mDownloadManager.requestMultipartStringSingleFile(api, generalparams, list);
					JSONObject jO = new JSONObject(apiResult);
					String statusStr = jO.optString("status", "");
					retUrl = jO.optString("result", "");
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		}.execute();
	}
		
	
	/**
	 * Posts the service status request with no delay and no splash cache; a null body becomes
	 * failCallback(ResultEmpty) with the default proxy_getServiceStatus code rather than an empty
	 * code.
	 */
	public void getServiceStatus(final AonApplication aonApplication, final String msisdn, TaskType taskType,
			final CommonApiCallback callback) {
		final String api = AonApi.AON_GET_SERVICE_STATUS_NEW;
		final String request_id = "123";
		ArrayList<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"msisdn", msisdn});
		params.add(new String[]{"request_id", request_id});
		params.add(new String[]{"lang", aonApplication.getAppLanguage()==AppLanguage.Chinese?"zh":"en"});
		
		LogManager.i("ApiCoordinator", "getServiceStatus");
		this.getInstance(mContext).callApi(api, KeyApi.proxy_getServiceStatus,  params, taskType, new CommonApiCallback() {
			
			@Override
			public void successCallback(Object result) {
				String resultStr = (String) result;
				if (resultStr == null) {
					callback.failCallback(ErrorType.ResultEmpty, AonErrorCode.getDefaultApiErrorCode(KeyApi.proxy_getServiceStatus, null));
				}else {
					callback.successCallback(resultStr);
				}
				
			}
			
			@Override
			public void onPreCallApi() {
				callback.onPreCallApi();
				
			}
			
			@Override
			public void onPostCallApi() {
				callback.onPostCallApi();
				
			}
			
			@Override
			public void failCallback(ErrorType errorType, String errorCode) {
				callback.failCallback(errorType, errorCode);
				
			}
		});
	}
	
	/**
	 * Each overload wraps its arguments in a new CommonCallApiTask and starts it on the thread
	 * pool; all but callApiGet use POST. executeOnExecutor exists only from API 11, and unlike the
	 * CallApiTask starters these calls have no version check.
	 */
	public void callApi(final String api, final KeyApi errorKeyApi,  final ArrayList<String[]> params,final TaskType taskType,CommonApiCallback callback) {
		 CommonCallApiTask asyncTask = new CommonCallApiTask(callback, api, errorKeyApi, params, true, taskType);
		 asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * delaySec is handed on unchanged and slept as milliseconds.
	 */
	public void callApi(final String api, final KeyApi errorKeyApi,  final ArrayList<String[]> params,final TaskType taskType,CommonApiCallback callback, long delaySec) {
		 CommonCallApiTask asyncTask = new CommonCallApiTask(callback, api, errorKeyApi, params, true, taskType, delaySec);
		 asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * GET variant: params are stored in the task but not sent, since only the URL is requested.
	 */
	public void callApiGet(final String api, final KeyApi errorKeyApi,  final ArrayList<String[]> params,final TaskType taskType,CommonApiCallback callback, long delaySec) {
		 CommonCallApiTask asyncTask = new CommonCallApiTask(callback, api, errorKeyApi, params, false, taskType, delaySec);
		 asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * subType only changes the dummy asset name; it adds no request parameter.
	 */
	public void callApi(final String api, final KeyApi errorKeyApi, final  ArrayList<String[]> params,final TaskType taskType,CommonApiCallback callback, String subType) {
		 CommonCallApiTask asyncTask = new CommonCallApiTask(callback, api, errorKeyApi, params, true, taskType, subType);
		 asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void callApi(final String api, KeyApi errorKeyApi, final ArrayList<String[]> params,final TaskType taskType,CommonApiCallback callback, long delaySec, String subType) {
		 CommonCallApiTask asyncTask = new CommonCallApiTask(callback, api, errorKeyApi, params, true, taskType, delaySec, subType);
		 asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private String getDefaultErrorCode(String apiName, Exception e) {
		return "";
	}
	
	public void validateDevice(String msisdn, String mSmcToken, String deviceId,
			CommonApiCallback callback, TaskType taskType) {
	}
	
}
