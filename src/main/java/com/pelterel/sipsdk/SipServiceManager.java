/*
 * A process-wide facade over SipService, used by the app and by the SDK's own services.
 * getInstance lazily builds one shared instance. Most methods log and return -1 (null or false for
 * lookups) when no SipService is set; otherwise they delegate to it. The class also keeps state
 * between calls: the latest context, the registered call and Firebase handlers, the contact
 * details of the last Dial, and incoming-call data for getIncomingCallIntent.
 */
package com.pelterel.sipsdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;

public class SipServiceManager 
{

	public static final String TAG = "SipServiceManager";
	
	/**
	 * Replaced on every getInstance call. displayCustomToast checks whether it is an Activity to
	 * decide how to show a message.
	 */
	private Context mContext;
	
    /**
     * Only getInstance sets this, and stopService clears it.
     */
    private static SipServiceManager _SipService = null;
    private static final String SIPSERVICE_NAME = "com.pelterel.sipsdk.ISipService";
    private static boolean mIsDebug = false;

	private SipService mSipService;
    private SipCallHandler mCallHandler = null;
    private SipFirebaseMessagingHandler mFirebaseMsgHandler = null;

    public static final String ACTION_CALLSTATE_CHANGED = "com.pelterel.ACTION_SIPCALL_STATE_CHANGED";
    public static final String EXTRA_CALLLOG = "CALLLOG";
    
    /**
     * Dial fills this and setIncomingCallData clears it. It therefore describes the last outgoing
     * call unless an incoming call has arrived since.
     */
    private SipContactInfo mSipContact;
    
    public static final int CALLER_ID_WIDTH = 640;
    public static final int CALLER_ID_HEIGHT = 480;
    
    /**
     * Set by setIncomingCallData and read back by getIncomingCallIntent.
     */
    private String mCallFrom = null;
    private String mCallTo = null;
    private long mCallTime = 0;
    
    public boolean mInitDialing;
    
    public String mDialNumber;
    
    /**
     * The first call builds the instance and its SipService from the given context. Later calls
     * keep the same SipService, swap in the new context and ask the service to check its status.
     * After stopService, the next call builds a fresh SipService.
     */
    public static SipServiceManager getInstance(final Context c) {
    	if(_SipService==null){
    		_SipService = new SipServiceManager();
    		_SipService.mSipService = new SipService(c);
        	_SipService.mContext = c;
    	}
    	else{
    		_SipService.mContext = c;
    		_SipService.mSipService.checkServiceStatus();
    	}

        return _SipService;
    }
    
    /**
     * Only the static reference is dropped. This object and its SipService are not shut down here,
     * and callers that still hold a reference can go on using it.
     */
    public void stopService() {
    	_SipService = null;
    }
    
    /**
     * Returns -1 when no SipService is set; any other value comes from SipService.
     */
    public int provision(String aNumber, String aPINCode){
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	return mSipService.provision(aNumber, aPINCode);
    }

    public int login(String msisdn, String domain) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
		
    	return mSipService.login(msisdn, domain);
    }


	/**
	 * Only msisdn, token and domain are passed on; timestamp is accepted but not forwarded.
	 */
	public int renewPwd(String msisdn,String token,String domain,String timestamp){
		if (mSipService == null) {
			Log.e(TAG, "renewPwd: Sip service not connected");
			return -1;
		}

		return mSipService.renewPwd(msisdn,token,domain);
	}

    public int logout(String account) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	return mSipService.logout(account);
    }
    public int setEncryptedMode(boolean isSecure, int lscUpdateTimerInterval) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	return mSipService.setEncryptedMode(isSecure,lscUpdateTimerInterval);
    }

    /**
     * The flag is static, so it survives stopService and applies to every instance.
     */
    public static void setDebugMode(boolean isDebug) {
    	mIsDebug = isDebug;
    }
    
    public static boolean getDebugMode() {
    	return mIsDebug;
    }
    
    public int Dial(String connectRegion, String number, String phoneType, int colorCode, String displayname, String label, String labelnumber, String photo, String token) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	// The contact is recorded before dialing, so getCurrentSipContact reflects this attempt
    	// even if Dial returns an error.
    	mSipContact = new SipContactInfo(phoneType, colorCode, displayname, label, labelnumber, photo);
    	return mSipService.Dial(connectRegion, number, phoneType, colorCode, displayname, label, labelnumber, photo ,token);
    }

    public void registerCallHandler(SipCallHandler handler) {
    	mCallHandler = handler;
    }

    /**
     * Clears the single handler slot, whatever handler is passed.
     */
    public void unregisterCallHandler(SipCallHandler handler) {
    	mCallHandler = null;
    }
    
    public SipCallHandler getCallHandler() {
    	return mCallHandler;
    }
    
    public SipCallLogItem[] getCallLogByAON(String xIdentity, String xAON) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return null;
    	}
    	return mSipService.getCallLogByAON(xIdentity, xAON);
    }

    /**
     * Passes a null identity to the three-argument form; the two-argument getCallLogByAONAndCaller
     * below does the same.
     */
    public SipCallLogItem[] getCallLogByAON(String xAON) {
    	return getCallLogByAON(null, xAON);
    }

    public SipCallLogItem[] getCallLogByAONAndCaller(String xIdentity, String xAON, String xCaller) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return null;
    	}
    	return mSipService.getCallLogByAONAndCaller(xIdentity, xAON, xCaller);
    }
    
    public SipCallLogItem[] getCallLogByAONAndCaller(String xAON, String xCaller) {
    	return getCallLogByAONAndCaller(null, xAON, xCaller);
    }

    public SipCallLogItem[] getAllCallLogs() {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return null;
    	}
    	return mSipService.getAllCallLogs();
    }
    
    public int removeCallLogByAON(String xIdentity, String xAON) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
		return mSipService.removeCallLogByAON(xIdentity, xAON);
    }
    
    public int removeCallLogByAONAndCaller(String xIdentity, String xAON, String xCaller) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
		return mSipService.removeCallLogByAONAndCaller(xIdentity, xAON, xCaller);
    }

	public int removeCallLog(long id) {
		if (mSipService == null) {
			Log.e(TAG, "Sip service not connected");
			return -1;
		}
		return mSipService.removeCallLog(id);
	}
    
    public int getMissedCallCount(String xIdentity, String xAON) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	return mSipService.getMissedCallCount(xIdentity, xAON);
    }
    
    public int getMissedUnreadCallCount() {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	return mSipService.getMissedUnreadCallCount();
    }
    
    public int markLogAsRead(long id) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
		return mSipService.markLogAsRead(id);
    }
    
    public static void setLanguage(Context context, String xLanguage){
    	SipService.setLanguage(context, xLanguage);
    }
    
    /**
     * Decodes an image scaled down to roughly fit maxWidth by maxHeight. A first pass with
     * inJustDecodeBounds reads only the dimensions. The stream is then opened again for the real
     * decode, because the first one has been consumed. Both streams are closed even when decoding
     * throws.
     */
    public static Bitmap resizeBitmap(ContentResolver cr, Uri currImageURI, final int maxWidth, final int maxHeight) throws IOException {

		Bitmap b = null; 
		BitmapFactory.Options opts = null;
		opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inJustDecodeBounds = true;  

		InputStream boundsIn = cr.openInputStream(currImageURI);
		try {
			BitmapFactory.decodeStream(boundsIn, null, opts);
		} finally {
			if (boundsIn != null) boundsIn.close();
		}
       
		// Example: a 2000 x 1500 image with limits 640 x 480 gives ratios of 3.125 and 3.125,
		// which truncate to samples of 3.
		float heightRatio = (float)opts.outHeight / maxHeight;
		float widthRatio = (float)opts.outWidth / maxWidth;
	    int hightSample = (int)heightRatio;      
	    int widthSample = (int)widthRatio;
	    
	    // An image smaller than the limits gives ratios below 1, which truncate to 0. The sample
	    // is raised to 1, so the image is decoded at full size.
	    if(hightSample <= 0) hightSample = 1;
	    if(widthSample <= 0) widthSample = 1;
	    
	    // The larger sample is used so both dimensions come within the limit. For example, 1280 x
	    // 480 gives a width sample of 2 and a height sample of 1, so inSampleSize is 2.
	    if(widthSample > hightSample)
	    	opts.inSampleSize = widthSample;
	    else
	    	opts.inSampleSize = hightSample;
	    

		
		opts.inPurgeable = true;
		opts.inJustDecodeBounds = false;  
		InputStream decodeIn = cr.openInputStream(currImageURI);
		try {
			b = BitmapFactory.decodeStream(decodeIn, null, opts);
		} finally {
			if (decodeIn != null) decodeIn.close();
		}
			
		return b;

	}

    /**
     * dataset is used as the Toast duration. From an Activity context, the toast is posted to that
     * activity's UI thread. From any other context, NotificationActivity is started to show it,
     * with the message and duration in the "prompt" and "length" extras it reads.
     */
    public void displayCustomToast(final String aMsg, final int dataset) {

		if (mContext instanceof Activity)
			((Activity)mContext).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, aMsg, dataset).show();
						}  
					}
					);
		else {
			final Intent it = new Intent();
			it.setClass(mContext, NotificationActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
			// context such as a service or the application.
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("prompt", aMsg);
			it.putExtra("length", dataset);

			mContext.startActivity(it);
		}
    }
    
    public SipContactInfo getCurrentSipContact() {
    	return mSipContact;
    }
    
    /**
     * The intent is built without a target or action, so the caller must set one before starting
     * it. Its extras carry the data from setIncomingCallData plus FromIncomingCall set to true.
     */
    public Intent getIncomingCallIntent() {
    	Intent i = new Intent();
    	i.putExtra("callFrom", mCallFrom);
    	i.putExtra("callTo", mCallTo);
    	i.putExtra("CallTime", mCallTime);
    	i.putExtra("FromIncomingCall", true);
    	return i;
    }
    
    public void setIncomingCallData(String callFrom, String callTo, long CallTime) {
    	this.mCallFrom = callFrom;
    	this.mCallTo = callTo;
    	this.mCallTime = CallTime;
    	// Clearing the contact keeps details from an earlier Dial from being shown for this
    	// incoming call.
    	mSipContact = null;
    }

    public int EchoCancellerCalibration() {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	return mSipService.EchoCancellerCalibration();
    }
    /**
     * Returns 0 when SipService reports success, -2 when it reports failure, and -1 when no
     * SipService is set.
     */
    public int enableVoIPNotif(boolean enable) {
    	if (mSipService == null) {
    		Log.e(TAG, "Sip service not connected");
    		return -1;
    	}
    	if (mSipService.enableVoIPNotif(enable)) {
    		return 0;
	}
	return -2;
    }

    public boolean isVoIPNotifEnabled() {
	if (mSipService == null) {
		Log.e(TAG, "Sip service not connected");
		return false;
	}
	return mSipService.isVoIPNotifEnabled();
    }

    public int fcmOnNewToken(String token) {
        if (mSipService == null) {
            Log.e(TAG, "Sip service not connected");
            return -1;
        }
        // The registered handler sees the token before SipService does; the return value comes
        // only from SipService.
        if (mFirebaseMsgHandler != null) {
            mFirebaseMsgHandler.onNewToken(token);
        }
        return mSipService.fcmOnNewToken(token);
    }

    public int fcmOnMessageReceived(RemoteMessage message) {
        if (mSipService == null) {
            Log.e(TAG, "Sip service not connected");
            return -1;
        }
        // Same order as fcmOnNewToken: the handler first, then SipService, whose result is
        // returned.
        if (mFirebaseMsgHandler != null) {
            mFirebaseMsgHandler.onMessageReceived(message);
        }
        return mSipService.fcmOnMessageReceived(message);
    }

    public void registerFirebaseMsgHandler(SipFirebaseMessagingHandler handler) {
        mFirebaseMsgHandler = handler;
    }

    /**
     * Like unregisterCallHandler, this clears the slot regardless of the argument.
     */
    public void unregisterFirebaseMsgHandler(SipFirebaseMessagingHandler handler) {
        mFirebaseMsgHandler = null;
    }

    public SipFirebaseMessagingHandler getFirebaseMsgHandler() {
        return mFirebaseMsgHandler;
    }
}
