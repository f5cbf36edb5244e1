/*
 * Runs SIP provisioning, login, logout and dialling on background AsyncTasks and reports each
 * result code to a SipListener on the UI thread. As the SIP service's call handler, it also builds
 * in-call notifications and caller details. For those it looks up the caller in the contacts and
 * matches the add-on number by a four-digit prefix. SIP is enabled in the constructor only for OTT
 * users or users with a fixed-line add-on. A static flag lets only one dial run at a time across
 * all instances.
 */
package com.pelterel.aon.ui.dial;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.PhoneType;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.sipsdk.SipCallHandler;
import com.pelterel.sipsdk.SipCallLogItem;
import com.pelterel.sipsdk.SipContactInfo;
import com.pelterel.sipsdk.SipServiceManager;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Drives SIP provisioning, login, logout and dialling through SipServiceManager, and answers its
 * call-handler callbacks with in-call notifications and caller details. Every public action but
 * logout returns at once unless mIsInitialized is true, because mSipServiceManager is only set in
 * that case.
 */
public class SipCoordinator implements SipCallHandler {

	/**
	 * Static, so it is shared by every instance, and each constructor call overwrites it with its
	 * own argument.
	 */
	private static AonApplication mApplication;
	private static SipCoordinator mSipCoordinator;
	/**
	 * Decided once in the constructor; it gates every public action except logout.
	 */
	private boolean mIsInitialized = false;
	private SipListener mListener;
	/**
	 * Domain sent with each login request.
	 */
	private String mDomain = "sip.example";
	private Context mContext;
	private SipServiceManager mSipServiceManager;
	/**
	 * Static, so a dial started from any instance blocks dials from all others until the Dial
	 * task's onPostExecute clears it.
	 */
	private static boolean mIsDialInprogress = false;

	/**
	 * The cached instance is built only when it or the application is missing, but a new instance
	 * is returned on every call. Each caller therefore gets its own context and listener, while
	 * the static application and dial flag are shared.
	 */
	public static SipCoordinator getInstance(Context context,
			SipListener listener, AonApplication application) {

		if (mSipCoordinator == null || mApplication == null) {
			LogManager.d("SipCoordinator", "1.1.5 SIP getInstance 1");
			mSipCoordinator = new SipCoordinator(context, listener,
					application);
		} else {
			LogManager.d("SipCoordinator", "1.1.5 SIP getInstance 2");
		}

		return new SipCoordinator(context, listener, application);
	}

	/**
	 * Only registers with SipServiceManager as call handler when shouldInitSIP succeeds; otherwise
	 * mSipServiceManager stays null.
	 */
	private SipCoordinator(Context context, SipListener listener,
			AonApplication application) {
		this.mContext = context;
		this.mApplication = application;

		// Frame 4 of the current stack trace is logged to name the caller; this branch only logs.
		if (context == null) {
			LogManager.d(
					"SipCoordinator",
					"constructor context is null, callby "
							+ Thread.currentThread().getStackTrace()[4]
									.getMethodName());
		} else {
			LogManager.d("SipCoordinator", "constructor context is not null");
		}

		// The stack walk is used only for logging; with no application, SIP is left disabled.
		if (mApplication == null) {
			StackTraceElement[] stackTraceElements = Thread.currentThread()
					.getStackTrace();
			String from = stackTraceElements[5].getMethodName();
			StackTraceElement stackTraceElement = stackTraceElements[5];
			String result = "";
			for (StackTraceElement ste : stackTraceElements) {
				result += ste.getMethodName() + ", ";
			}
			LogManager.d("SipCoordinator",
					"constructor application is null, callby " + from
							+ ":" + stackTraceElement.getLineNumber());
			mIsInitialized = false;
		} else {
			LogManager
					.d("SipCoordinator", "constructor application is not null");
			mIsInitialized = shouldInitSIP();
		}
		this.mListener = listener;
		LogManager.d("SipCoordinator", "mIsInitialized = " + mIsInitialized);
		if (mIsInitialized) {

			mSipServiceManager = SipServiceManager.getInstance(context);
			mSipServiceManager.registerCallHandler(this);
			SipServiceManager.setDebugMode(false);
		}
	}
	
	public void changeLang(AppLanguageInterface.AppLanguage appLanguage){
		
	}

	public void setListener(SipListener listener) {
		this.mListener = listener;
	}

	/**
	 * Token is passed as the second task parameter; the result code arrives through
	 * onPostProvision.
	 */
	public void provision(String msisdn, String token) {
		if (!mIsInitialized) {
			return;
		}

		SipExecutor executor = new SipExecutor(SipAction.Provision);
		executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msisdn,
				token);
	}

	public void login(String msisdn) {
		if (!mIsInitialized) {
			return;
		}

		SipExecutor executor = new SipExecutor(SipAction.Login);
		executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msisdn);
	}

	public void logout(String msisdn) {
		// A user who has just left SIP (Ott2Post) no longer initialises a coordinator, yet is the
		// one to log out: the SIP service is reached all the same.
		if (!mIsInitialized) {
			mSipServiceManager = SipServiceManager.getInstance(mContext);
		}

		// Runs even when SIP was never initialised, using the manager fetched above, which is not
		// registered as call handler.
		SipExecutor executor = new SipExecutor(SipAction.Logout);
		executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msisdn);
	}

	/**
	 * Returns false when no user profile exists; otherwise true if the app is OTT or the primary
	 * number has a fixed-line add-on.
	 */
	private boolean shouldInitSIP() {
		UserProfileHandler userProfileHandler = UserProfileHandler
				.getInstance(mContext);
		UserProfile userProfile = userProfileHandler.getUserProfile();

		if (userProfile == null) {
			return false;
		}
		SecondaryNumberHandler secHandler = SecondaryNumberHandler
				.getInstance(mContext);
		boolean hasAddOn = secHandler.hasFixLineAon(mContext,
				userProfile.getPrimaryMsisdn());
		return mApplication.isOTT() || hasAddOn ? true : false;
	}

	public static void stopSipService(Context context) {

	}

	/**
	 * Both arguments are ignored; the result is always the placeholder contact drawable.
	 */
	public Bitmap getContactImage(String phoneNumber, String contactName) {

		Bitmap contactBitmap;

		contactBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.btn_contact_photo_edit);

		return contactBitmap;
	}

	/**
	 * The nine arguments are passed in this order as task parameters and read back by index in the
	 * Dial case of doInBackground.
	 */
	public void dial(String msisdn, String phoneFrom, String color,
			String callto, String callToDisplayName, String phoneType,
			String addOnNumber, String addOnLabel, String avatarPathUri) {

		if (!mIsInitialized) {
			return;
		}

		// Silently drops the request while an earlier dial has not yet reached onPostExecute.
		if (mIsDialInprogress) {
			return;
		}
		mIsDialInprogress = true;
		String displayName = "";
		// Null or empty display names fall back to the dialled number, so the SIP layer always
		// gets a non-empty name when callto is set.
		if (callToDisplayName == null || callToDisplayName.equals("")) {
			displayName = callto;
		} else {
			displayName = callToDisplayName;
		}

		mApplication.isInTrial();
		SipExecutor executor = new SipExecutor(SipAction.Dial);
		executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msisdn,
				phoneFrom, color, callto, displayName, phoneType, addOnNumber,
				addOnLabel, avatarPathUri);
	}

	/**
	 * Each instance runs one action, and the action decides how params are read. Results are
	 * always delivered to the coordinator's current listener.
	 */
	private class SipExecutor extends AsyncTask<String, Void, Integer> {

		private SipAction mAction;
		private String mMsisdn;
		private String mToken;

		public SipExecutor(SipAction action) {
			this.mAction = action;
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * The first parameter is always the user's number, with the 852 prefix removed. Failed
		 * provision, login and logout calls are turned into result code 999.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			int resultCode;

			mMsisdn = params[0];
			mMsisdn = PhoneNumUtil.remove852(mMsisdn);

			switch (mAction) {
			case Provision:

				// Provision expects params as (msisdn, token).
				mToken = params[1];

				LogManager.i("SipExecutor", "provision msisdn:" + mMsisdn);

				try {
					resultCode = mSipServiceManager.provision(mMsisdn, mToken);
				} catch (Exception e) {
					LogManager.i("SipExecutor", "provision err:" + e.getMessage());
					e.printStackTrace();
					resultCode = 999;
				}
				break;

			case Login:
				LogManager.i("SipExecutor", "login msisdn:" + mMsisdn
						+ ", mDomain:" + mDomain);
				try {
					resultCode = mSipServiceManager.login(mMsisdn, mDomain);
				} catch (Exception e) {
					LogManager.i("SipExecutor", "login err:" + e.getMessage());
					e.printStackTrace();
					resultCode = 999;
				}

				break;

			case Logout:

				LogManager.i("SipExecutor", "logout msisdn:" + mMsisdn);

				try {
					resultCode = mSipServiceManager.logout(mMsisdn);
				} catch (Exception e) {
					e.printStackTrace();
					resultCode = 999;
				}
				break;

			case Dial:

				// For Dial the token sent is the first parameter as passed in, before the 852
				// prefix was stripped from mMsisdn.
				mToken = params[0];
				String phoneFrom = params[1];
				String color = params[2];
				int colorInt;
				String callTo = params[3];
				String callToDisplayName = params[4];
				String phoneType = params[5];
				String addOnNumber = params[6];
				String addOnLabel = params[7];

				// Theme colour codes map to SDK colour indexes: Orange 0, Purple 1, Blue 2, Green
				// 3. Anything unrecognised also gives 0, the same mapping that getContactInfo uses
				// for themes.
				if (AonTheme.Blue.getColorCode().equals(color)) {
					colorInt = 2;
				} else if (AonTheme.Purple.getColorCode().equals(color)) {
					colorInt = 1;
				} else if (AonTheme.Orange.getColorCode().equals(color)) {
					colorInt = 0;
				} else if (AonTheme.Green.getColorCode().equals(color)) {
					colorInt = 3;
				} else {
					colorInt = 0;
				}

				String avatarPathUri = params[8];
				// The callee number gets the same prefix stripping as the caller's own number.
				String synFormatCallTo = PhoneNumUtil.remove852(callTo);

				LogManager.d(
						"SIP",
						"dial..." + phoneFrom + ", dialTo:" + synFormatCallTo
								+ ", phoneType:" + phoneType + ", color:"
								+ colorInt + ", displayName:"
								+ callToDisplayName + ", title:" + addOnLabel
								+ ", addOnNumber:" + addOnNumber
								+ ", photo:" + avatarPathUri + ", token:" + mToken);
				resultCode = mSipServiceManager.Dial(phoneFrom, synFormatCallTo,
						phoneType, colorInt, callToDisplayName, addOnLabel,
						addOnNumber, avatarPathUri, mToken);
				break;

			default:
				resultCode = 999;
				break;
			}
			return resultCode;
		}

		/**
		 * Runs on the UI thread after doInBackground, so the listener callbacks may touch views.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			switch (mAction) {
			case Provision:
				mListener.onPostProvision(result);
				LogManager.i("SipExecutor", "Provision:" + result);
				break;

			case Login:

				mListener.onPostLogin(result);

				LogManager.i("SipExecutor", "Login:" + result);
				break;

			case Logout:
				mListener.onPostLogout(result);
				LogManager.i("SipExecutor", "Logout:" + result);
				break;

			case Dial:
				LogManager.i("SipExecutor", "Dial:" + result);
				mListener.onPostDial(result);
				// The call log is read here only to log its size.
				SipCallLogItem[] logItem = mSipServiceManager
						.getAllCallLogs();

				// Clearing the flag here re-enables dial(); it is reset only after a Dial task
				// finishes.
				mIsDialInprogress = false;
				LogManager.i("SipExecutor",
						"calllog items size:" + logItem.length);
				break;

			default:
				break;
			}
		}
	}

	public enum SipAction {
		Provision, Login, Logout, Dial;
	}

	/**
	 * Returns the passed-in notification unchanged unless the caller has a contact photo. Only
	 * then is a new ongoing notification built around that photo.
	 */
	@Override
	public Notification createInCallNotification(Context context, String phoneFrom,
			String title, String msg, int icon, Bitmap bitmap,
			Notification notification) {

		Notification mNoti = notification;

		LogManager.i("createInCallNotfication", "phoneFrom:" + phoneFrom
				+ ", title:" + title + ", msg:" + msg);
		ContactsCoordinator cc = new ContactsCoordinator(mContext,
				mApplication);

		String phoneFormat = "";

		// The lookup prefix is the four characters after an optional "sip:" and "+". For example,
		// "sip:+85291234567" gives "8529" and "91234567" gives "9123"; numbers shorter than that
		// throw.
		if (phoneFrom.startsWith("sip:")) {
			phoneFormat = phoneFrom.substring(4);
			if (phoneFormat.startsWith("+")) {
				phoneFormat = phoneFrom.substring(5, 9);
			} else {
				phoneFormat = phoneFrom.substring(4, 8);
			}
			phoneFrom = phoneFrom.substring(4);

		} else {
			if (phoneFrom.startsWith("+")) {
				phoneFormat = phoneFrom.substring(1, 5);
			} else {
				phoneFormat = phoneFrom.substring(0, 4);
			}
		}

		// The number passed on keeps any leading "+" but loses the "sip:" scheme.
		Contact contact = cc.getContact(phoneFrom, phoneFormat, true);

		String contact_id = "";
		if (contact != null) {
			contact_id = contact.getContact_id();
		} else {
			contact_id = "";
		}
		// A missing contact means an empty id, and an empty photo path skips the custom
		// notification.
		String photoPath = cc.getContactImagePathById(contact_id);
		if (!TextUtils.isEmpty(photoPath)) {

			ContentResolver cr = context.getContentResolver();
			try {
				LogManager.i("createInCallNotification", "");
				Bitmap bMap = resizeBitmap(cr, Uri.parse(photoPath), 640,
						480);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context);
				mBuilder.setContentTitle(title)
						.setContentText(msg)
						.setLargeIcon(bMap)
						.setSmallIcon(icon)
						.setAutoCancel(false)
						.setOngoing(true)
						.setWhen(System.currentTimeMillis());

				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// On Android O and later a channel is required; it is created once with vibration
				// and reused afterwards.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

					String channelId = "AONFcmNotifId";

					if(mNotificationManager.getNotificationChannel(channelId) == null){

						String channelName = "AON";
						int importance = NotificationManager.IMPORTANCE_DEFAULT;

						NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

						mChannel.enableVibration(true);
						long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
						mChannel.setVibrationPattern(pattern);

						mNotificationManager.createNotificationChannel(mChannel);
					}

					mBuilder.setChannelId(channelId);
				}

					mNoti = mBuilder.build();
			} catch (Exception e) {
			
				// Any failure, such as an unreadable photo URI, is logged, and the original
				// notification is returned.
				Log.e("Exception", e.getMessage(), e);
			}
		}

		return mNoti;
	}

	/**
	 * Decodes the image twice: once for its bounds only, then at a reduced sample size. A new
	 * stream is opened for the second pass because the first one has been consumed.
	 */
	public static Bitmap resizeBitmap(ContentResolver cr, Uri selectedImage,
			int maxBitmapWidth, int maxBitmapHeight) throws IOException {

		// create the options
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		// just decode the bounds
		opts.inJustDecodeBounds = true;
		InputStream in = cr.openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, opts);

		// get the original size
		int orignalHeight = opts.outHeight;
		int orignalWidth = opts.outWidth;
		// initialization of the scale
		int resizeScale = 1;
		// calculate the scale from the ratio of original to maximum size
		int heightRatio = (int) ((float) orignalHeight / maxBitmapHeight);
		int widthRatio = (int) ((float) orignalWidth / maxBitmapWidth);
		// A ratio below 1 (image smaller than the limit) becomes 1, so small images are never
		// scaled up.
		if (heightRatio <= 0)
			heightRatio = 1;

		if (widthRatio <= 0)
			widthRatio = 1;

		// now we check if we need to resize the bitmap
		// we need to resize if the original height or width
		// is bigger than the final image
		if (heightRatio > 1 || widthRatio > 1) {
			// if height has to be scaled more, we use the height ratio
			// this will ensure that our final image will be maximum
			// in the bitmap, we can't overflow the size
			if (heightRatio > widthRatio) {
				// The larger ratio wins, so both dimensions end at or below their limits.
				resizeScale = heightRatio;
			} else {
				resizeScale = widthRatio;
			}
		}
		opts.inSampleSize = resizeScale;
		in.close();

		// now we create the bitmap from the stream provided
		// using the options we calculated above
		opts.inPurgeable = true;
		// Turning bounds-only mode off makes the second decode return pixels.
		opts.inJustDecodeBounds = false;
		in = cr.openInputStream(selectedImage);
		Bitmap resizedBitmap = BitmapFactory.decodeStream(in, null, opts);

		in.close();

		return resizedBitmap;
	}

	/**
	 * Builds what the in-call screen shows: phone type, theme colour index, caller name, add-on
	 * label and add-on number. The add-on is the user's secondary number whose prefix matches the
	 * first four digits of the caller.
	 */
	@Override
	public SipContactInfo getContactInfo(String phoneFrom, String phoneTo,
			long startTime, ImageView imageView) {

		String type = "";
		int color = 0;
		String name = "";
		String msisdn = "";
		Bitmap img = null;

		String phoneFormat = "";
		String phoneToPre = "";
		LogManager.i("SipCoordinator", "getContactInfo, phoneFrom:"
				+ phoneFrom + ", phoneTo:" + phoneTo + ", time:" + startTime);
		LogManager.i("SipCoordinator",
				"getContactInfo, mContext null?" + (mContext == null));

		UserProfileHandler userProfileHandler = UserProfileHandler
				.getInstance(mContext);
		UserProfile userProfile = userProfileHandler.getUserProfile();

		SecondaryNumberHandler snHandler = SecondaryNumberHandler
				.getInstance(mContext);

		// Needs a stored user profile; the secondary numbers come back sorted by id.
		ArrayList<SecondaryNumber> snList = snHandler.getSecondaryNumber(
				userProfile.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);

		phoneToPre = phoneTo.substring(7);

		// Strips the "sip:" scheme and any "@domain", so "sip:91234567@host" becomes "91234567"
		// before the prefix is taken.
		if (phoneFrom.startsWith("sip:")) {
			phoneFrom = phoneFrom.substring(4, phoneFrom.length());
			if (phoneFrom.contains("@")) {
				phoneFrom = phoneFrom.substring(0, phoneFrom.indexOf("@"));
			}
			LogManager.i("SipCoordinator",
					"getContactInfo, phoneFrom contain 'sip:', after foramt:"
							+ phoneFrom);
		}

		if (phoneFrom.startsWith("sip:")) {
			phoneFormat = phoneFrom.substring(4);
			if (phoneFormat.startsWith("+")) {
				phoneFormat = phoneFrom.substring(5, 9);
			} else {
				phoneFormat = phoneFrom.substring(4, 8);
			}

		} else {
			if (phoneFrom.startsWith("+")) {
				phoneFormat = phoneFrom.substring(1, 5);
			} else {
				phoneFormat = phoneFrom.substring(0, 4);
			}
		}

		SecondaryNumber callToSN = null;
		// The first secondary number whose prefix equals the caller's four-digit prefix becomes
		// the add-on in use.
		for (SecondaryNumber sn : snList) {

			LogManager.i("SipCoordinator",
					"getContactInfo, sn.getPrefix() vs phoneFromPrefix:"
							+ sn.getPrefix() + " vs " + phoneFormat);
			if (sn.getPrefix().equals(phoneFormat)) {
				callToSN = sn;
				break;
			}
		}

		Contact c = null;
		// Without a match the caller is shown as no-CLI, and the add-on number with prefix "1902"
		// is shown if one exists. If none exists, the label and number stay empty.
		if (callToSN == null) {
			LogManager.i("SipCoordinator", "getContactInfo,callToSN = null.");
			color = 0;
			name = mApplication.getStringByApp(R.array.label_no_cli_name);
			// no matching add-on number: show the "1902" add-on number instead
			String addOnLabel = "";
			for (SecondaryNumber sn : snList) {
				if (sn.getPrefix().equals("1902")) {
					addOnLabel = sn.getLabel();
					msisdn = PhoneNumUtil.displayAonNumIgnorePrefix(sn,
							sn.getMsisdn());
					break;
				}
			}
			return new SipContactInfo(type, color, name, addOnLabel, msisdn,
					"");
		} else {

			// Same colour indexes as the Dial task: Orange 0, Purple 1, Blue 2, Green 3, otherwise
			// 0.
			if (callToSN.getTheme() == AonTheme.Orange) {
				color = 0;
			} else if (callToSN.getTheme() == AonTheme.Blue) {
				color = 2;
			} else if (callToSN.getTheme() == AonTheme.Purple) {
				color = 1;
			} else if (callToSN.getTheme() == AonTheme.Green) {
				color = 3;
			} else {
				color = 0;
			}

			img = null;

			if (mApplication == null) {
				LogManager
						.i("SipCoordinator",
								"mApplication is null?"
										+ (mApplication == null));
			} else {
				LogManager.i("SipCoordinator", "mApplication is not null");
			}
			ContactsCoordinator cc = new ContactsCoordinator(mContext,
					mApplication);

			// Only the first contact returned is used.
			ArrayList<Contact> cList = cc.getContactDetailsByNumber(phoneFrom,
					phoneFormat);

			if (cList != null && cList.size() != 0) {
				c = cList.get(0);
			}
			if (c != null) {

				RawContact rawContact = null;

				for (RawContact rc : c.getRawContactList()) {

					LogManager.i("SipCoordinator",
							"getContactInfo, rc number:" + rc.getNumber()
									+ ", phoneFrom:" + phoneFrom);
					String phoneFromTemp = "";
					// Raw numbers are matched by substring with any leading "+" dropped, so
					// "+85291234567" matches a stored "85291234567".
					if (phoneFrom.startsWith("+")) {
						phoneFromTemp = phoneFrom.substring(1);
					} else {
						phoneFromTemp = phoneFrom;
					}
					if (rc.getNumber().contains(phoneFromTemp)) {
						rawContact = rc;
						break;
					}
				}
				// The phone type label follows the app language, Chinese or English; it stays
				// empty when no raw contact matched.
				if (rawContact != null) {
					PhoneType pt = PhoneType.getPhoneType(rawContact
							.getPhoneType());

					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
						type = pt.getChinese();
					} else {
						type = pt.getEnglish();
					}

				}
				name = c.getFirstName() + " " + c.getLastName();
				img = cc.getContactImageById(c.getContact_id(), true);
			} else {
				String callLogType = mApplication
						.getStringByApp(R.array.msg_call_log_type);
				String phoneFrom1 = new String(phoneFrom);
				if (phoneFrom1.startsWith("sip:")) {
					phoneFrom1 = phoneFrom1.substring(4);
					if (phoneFrom1.indexOf("@") != -1) {
						phoneFrom1 = phoneFrom1.substring(0,
								phoneFrom1.indexOf("@"));
					}
				}
				// Callers of four characters or fewer, or "+" with four digits, are shown as
				// no-CLI. Longer numbers are formatted against the matched add-on and tagged with
				// the call-log type label.
				if (phoneFrom1.length() > 4) {
					if (phoneFrom1.startsWith("+") && phoneFrom1.length() == 5) {
						name = mApplication
								.getStringByApp(R.array.label_no_cli_name);
					} else {
						name = PhoneNumUtil.displayPhoneNumIgnorePrefix(
								callToSN, phoneFrom1);
						type = callLogType;
					}
				} else {
					name = mApplication
							.getStringByApp(R.array.label_no_cli_name);
				}
			}
		}
		// Reached only with a matched add-on, since the no-match case has already returned.
		String label = callToSN.getLabel();
		String addOnNumber = PhoneNumUtil.displayAonNumIgnorePrefix(callToSN,
				callToSN.getMsisdn());

		LogManager.i("SipCoordinator", "getContactInfo, type:" + type
				+ ", colorCode:" + color + ", displayName:" + name
				+ ", addOnLabel:" + label + ", addOnNumber:" + addOnNumber);

		// The placeholder drawable is used whenever no contact image was found.
		if (img == null) {
			img = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.btn_contact_photo_edit);
		}
		// The image view is updated only for a known contact, so unknown callers keep whatever the
		// view already shows.
		if(imageView != null){
			if(c != null){
				imageView.setImageBitmap(img);
			}
		}

		return new SipContactInfo(type, color, name, label, addOnNumber,
				"");
	}
	
	

	public static boolean isDialInprogress() {
		return mIsDialInprogress;
	}

	/**
	 * Lets other code clear or set the shared dial guard outside the Dial task's own reset.
	 */
	public static void setIsDialInprogress(boolean isDialInprogress) {
		mIsDialInprogress = isDialInprogress;
	}
	
	@Override
	public void sendEcCalibrationResult(int quality) {

	}
}
