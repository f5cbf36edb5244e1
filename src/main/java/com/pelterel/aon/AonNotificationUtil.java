/*
 * Builds and posts Android notifications for incoming pushes and keeps the list of unread push
 * bundles on the application object. setMessageNotification appends a bundle to that list and then
 * calls setBigNotification. setBigNotification groups the list by the "da" key, takes the group of
 * the most recently added bundle, and posts one notification under an id fixed per AON prefix, so
 * newer messages for the same number replace the older notification. clearNotification cancels
 * that same id and drops the number's bundles from the unread list. setNoticeNotification posts
 * standalone notices under time-of-day ids. Sound and vibration follow the device ringer and
 * vibrate settings unless the instance was built silent, and on Android O and later both posting
 * paths use one shared channel.
 */
package com.pelterel.aon;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.core.app.NotificationCompat;

import com.pelterel.aon.config.Config;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.storage.DatabaseHandler;
import com.pelterel.aon.ui.comm.activity.DummyActivity;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;

public class AonNotificationUtil {
	/**
	 * Intent extra key for the triggering bundle. setBigNotification writes the same literal
	 * "push" directly rather than using this constant.
	 */
	public static final String EXTRA_PUSH_BUNDLE = "push";

	/**
	 * Working copy of the application's unread list. setMessageNotification refreshes it, and
	 * setBigNotification reads it, so setBigNotification must only run after that refresh.
	 */
	private ArrayList<Bundle> mBundleList;
	/**
	 * Fetched lazily on first use by shouldRing or shouldVibrate, then reused.
	 */
	private AudioManager mAudioManager;
	private AonApplication mApplication;
	private Context mContext;

	/**
	 * When true, shouldRing and shouldVibrate both return false, so notifications are posted
	 * without sound or vibration regardless of device settings.
	 */
	private boolean mIsSilent = false;

	public AonNotificationUtil(Context context, AonApplication application , boolean isSilent) {
		mApplication = application;
		mContext = context;
		mIsSilent = isSilent;
	}

	/**
	 * Leaves mIsSilent at false, so sound and vibration follow the device settings.
	 */
	public AonNotificationUtil(Context context, AonApplication application) {
		mApplication = application;
		mContext = context;
	}
	/**
	 * When the application already holds a list, it is appended to in place and then stored back.
	 * The bundle also becomes the application's current push bundle before the grouped
	 * notification is built.
	 */
	public void setMessageNotification(Bundle bundle) {
		mBundleList = mApplication.getUnreadBundleList();
		if (mBundleList == null) {
			mBundleList = new ArrayList<Bundle>();
		} else {
			LogManager.i("AonNotificationUtil", "setNotification UnreadBundle size:"+mBundleList.size());
		}
		// The new bundle goes at the end, and setBigNotification treats the last element as the
		// latest message when it picks which AON to show.
		mBundleList.add(bundle);
		mApplication.setUnreadBundleList(mBundleList);
		mApplication.setPushBundle(bundle);
		LogManager.i("setNotification", "bundle size:"+mBundleList.size());
		setBigNotification(bundle,mContext);	

	}

	/**
	 * Notice notification
	 *
	 * @param bundle push bundle
	 * @param type   NoticeType
	 */
	public void setNoticeNotification(Bundle bundle, NoticeType type) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

		Intent intentNotification = new Intent(mContext, DummyActivity.class);
		intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentNotification.putExtra("isNoticePush", true); // indicate it is
															// for notice
		intentNotification.putExtra("type", type.name());

		intentNotification.putExtra("url", bundle.getString("url"));

		intentNotification.putExtra("msgId", bundle.getString("msgId"));
		// Milliseconds since local midnight serve as the request code. Calls in different
		// milliseconds therefore get different PendingIntents and keep their own extras, and
		// FLAG_CANCEL_CURRENT replaces any earlier intent that has the same code.
		int requestId = nextNoticeRequestCode();
        PendingIntent pIntentNotification = PendingIntent.getActivity(mContext, requestId,
    			intentNotification, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


		Bitmap largeIcon;
		// The large icon follows the app language: the Chinese variant for Chinese, the English
		// variant for every other language.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese)
			largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_notification_large_zh);
		else
			largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_notification_large_en);

		String title = bundle.getString("title");
		String message = bundle.getString("message");
		long when = System.currentTimeMillis();

		builder.setContentTitle(title)
		.setContentText(message)
		.setLargeIcon(largeIcon)
		.setSmallIcon(R.drawable.icon_notification_small2)
		.setOngoing(false)
		.setAutoCancel(true)
		.setWhen(when)
		.setContentIntent(pIntentNotification);

		if(shouldVibrate()){
			builder.setVibrate(Config.VIBRATE_PATTERN);
		}
		if(shouldRing()){
			builder.setSound(uri);
		}
		DateTime dt = new DateTime();
		// The id is also milliseconds of the day (0 to 86,399,999), so notices posted at different
		// moments stack instead of replacing one another.
		int nextId = dt.getMillisOfDay();
		LogManager.d("notif", "next id:" + nextId + ", "+ nextId);
		NotificationManager notificationManager = ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		// Must run before build() so that on Android O and later the notification carries the
		// channel id.
		useAonChannel(builder, notificationManager);
		notificationManager.notify(nextId,builder.build());
	}

	/**
	 * Builds one notification for the AON that received the newest bundle. It uses a
	 * single-message layout when that AON has one unread bundle and a summary layout when it has
	 * several.
	 */
	private void setBigNotification(Bundle bundle,Context context) {

		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		/*
		 * Group the bundles into different map with the 'da' key. Also choose
		 * the last 'da' value which indicates which AON is the latest message
		 */
		HashMap<String, ArrayList<Bundle>> notificationMap = new HashMap<String, ArrayList<Bundle>>();
		String da = null;
		String lastDa = null;
		// Example: bundles with da A, B, A in that order give the map A→[1st, 3rd] and B→[2nd],
		// with lastDa = A.
		for (int i=0; i < mBundleList.size(); i++) {
			Bundle b = mBundleList.get(i);
			da = b.getString("da");
			if (!notificationMap.containsKey(da)) {
				notificationMap.put(da, new ArrayList<Bundle>());
			}
			notificationMap.get(da).add(b);
			if (i == mBundleList.size() - 1) {
				lastDa = da;
			}
		}

		// Null when lastDa matches none of the user's secondary numbers. The code below then falls
		// back to empty labels and the empty prefix.
		SecondaryNumber aon = getAon(lastDa,context);
		
		// Never null here, because setMessageNotification has just added at least one bundle and
		// lastDa is that bundle's key.
		ArrayList<Bundle> msgForAonList = notificationMap.get(lastDa);

		String contentTitle = null;
		String contentText = null;
		String tickerText = null;
        Long when = (long) 0;
		int size = msgForAonList.size();
		// Only the last bundle of the group shapes the title, text, ticker and timestamp. Earlier
		// bundles count only toward the size.
		for (int i=0; i<size; i++) {
			Bundle b = msgForAonList.get(i);
			String oa = b.getString("oa");
			if (i == size - 1) {
				// set the content text
				contentText = b.getString("message");
				// set the content title
				contentTitle = getTitle(aon, oa, b.getString("senderName"),da,context); 

				// set the ticker text
				String notificationTicker = mApplication.getStringByApp(R.array.msg_notification_sticker).replace("##1", contentTitle == null ? "" : contentTitle);
				tickerText = notificationTicker;
				
				// set timestamp
				String sentDateStr = b.getString("sentDate");
				LogManager.d("notif", "sentDateStr:"+sentDateStr);
				// The date is parsed in the device's default time zone. If parsing fails, when
				// stays 0.
				try {
					String pattern = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
					Date date = sdf.parse(sentDateStr);
					when = date.getTime();
					LogManager.d("notif", "timestamp:"+when);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		}
		LogManager.d("notif", "msg count:"+msgForAonList.size());
		// The summary layout replaces the title and text: the title becomes the app name, "##1"
		// becomes the count and "##2" becomes the AON label. For example, three unread bundles
		// give "3" for "##1".
		if (msgForAonList.size() != 1) {
			contentTitle = mApplication.getStringByApp(R.array.app_name);
			contentText = mApplication.getStringByApp(R.array.msg_notification_multiple_bottom_text).replace("##1", String.valueOf(msgForAonList.size()));
			contentText = contentText.replace("##2", aon == null ? "" : aon.getLabel());
		}
		 
		Intent intentNotification = new Intent(context, DummyActivity.class);
		intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Only the bundle that triggered this call is attached, even when the notification
		// summarizes several messages.
		intentNotification.putExtra("push", bundle);
		PendingIntent pIntentNotification = PendingIntent.getActivity(context, nextNoticeRequestCode(),
				intentNotification, PendingIntent.FLAG_CANCEL_CURRENT	| PendingIntent.FLAG_IMMUTABLE);
		
		Bitmap largeIcon;
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese)
			largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_large_zh);
		else
			largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_large_en);

		builder.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setLargeIcon(largeIcon)
				.setSmallIcon(R.drawable.icon_notification_small2)
				.setTicker(tickerText)
				.setOngoing(false)
				.setAutoCancel(true)
				.setWhen(when)
				.setContentIntent(pIntentNotification);

		if(shouldVibrate()){
			builder.setVibrate(Config.VIBRATE_PATTERN);
		}
		if(shouldRing()){
			builder.setSound(uri);
		}
		NotificationManager notificationManager = ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		useAonChannel(builder, notificationManager);
		String aonPrefix = "";
		if (aon != null) {
			aonPrefix = aon.getPrefix();
		}
		// Posting under the fixed per-prefix id replaces any earlier notification for the same
		// prefix, and clearNotification cancels that same id.
		int nextId = nextNotificationId(aonPrefix);

		notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
		notificationManager.notify(nextId,builder.build());

	}

	/**
	 * On API 26 and later, creates the "AONFcmNotifId" channel once, when the lookup finds none,
	 * and assigns it to the builder. The system keeps a channel's first settings, so editing the
	 * pattern here does not change a channel that already exists. Below API 26 the builder is left
	 * unchanged.
	 */
	private void useAonChannel(NotificationCompat.Builder builder, NotificationManager notificationManager) {
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if(notificationManager.getNotificationChannel("AONFcmNotifId") == null) {
				NotificationChannel aonChannel = new NotificationChannel("AONFcmNotifId",
						"AON",
						NotificationManager.IMPORTANCE_DEFAULT);
				aonChannel.enableVibration(true);
				long[] pattern = { 100, 200, 300, 400, 500, 400, 300, 200, 400 };
				aonChannel.setVibrationPattern(pattern);
				notificationManager.createNotificationChannel(aonChannel);
			}
			builder.setChannelId("AONFcmNotifId");
		}
	}
	/**
	 * Opens the database only if it was closed and closes it again afterwards, leaving it in the
	 * state it was found. It returns the first secondary number whose msisdn equals aon, or null
	 * when none matches or aon is null.
	 */
	private SecondaryNumber getAon(String aon,Context context) {
		SecondaryNumber secNumber = null;

		UserProfileHandler upHandler = UserProfileHandler.getInstance(context);
		boolean isDatabaseOpen = DatabaseHandler.isDatabaseOpen();
		if (!isDatabaseOpen) {
			DatabaseHandler.openDatabase();
		}
		UserProfile userProfile = upHandler.getUserProfile();
		SecondaryNumberHandler secNumHandler = SecondaryNumberHandler.getInstance(context);
		ArrayList<SecondaryNumber> secNumList = secNumHandler.getSecondaryNumber(userProfile.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);
		if (!isDatabaseOpen) {
			DatabaseHandler.closeDatabase();
		}
		for (SecondaryNumber tmp : secNumList) {
			LogManager.d("notif","compare? "+tmp.getMsisdn() +"/"+aon);
			if (tmp.getMsisdn().equals(aon)) {
				secNumber = tmp;
				break;
			}
		}
		return secNumber;
	}	
	
	/**
	 * Joins the resolved sender name with the AON label in brackets. For example, sender "X" and
	 * label "Work" give "X [Work] ". With no matching AON, only the sender name is returned, and
	 * null names become "".
	 */
	private String getTitle(SecondaryNumber secNumber, String oa, String senderName, String da ,Context context) {


		String senderNameTmp = getSenderName(context, oa, senderName,da);

		if (senderNameTmp == null)
			senderNameTmp = "";
		
		String about;
		if (secNumber != null) {
			about = " [" + secNumber.getLabel() + "] ";
		} else {
			about = "";
		}
		return senderNameTmp+about;		
	}
	
	/**
	 * Cancels the notification id that nextNotificationId gives this prefix. It then rebuilds the
	 * unread list, despite the variable name, keeping only the bundles whose "da" differs from
	 * this number's msisdn.
	 */
	public void clearNotification(SecondaryNumber number, Context context) {
		LogManager.i("AonNotificationUtil", "clearNotification:"+number.getMsisdn());

		String aonPrefix = number.getPrefix();
		String aon = number.getMsisdn();

		NotificationManager notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));

		int nextId = 0;
		if (aonPrefix.equals("1902")) {
			nextId = 378295;
		} else if (aonPrefix.equals("1903")) {
			nextId = 378296;
		} else if (aonPrefix.equals("1904")) {
			nextId = 378297;
		} else {
			nextId = 378298;
		}
		notificationManager.cancel(nextId);

		ArrayList<Bundle> unreadList = mApplication.getUnreadBundleList();
		ArrayList<Bundle> unreadListToRemove = new ArrayList<Bundle>();

		Iterator<Bundle> iter = unreadList.iterator();
		while(iter.hasNext()){
			Bundle bundle = iter.next();
			String da = bundle.getString("da");
			if (!da.equals(aon)) {
				unreadListToRemove.add(bundle);
			}
		}
		// The filtered list replaces the application's list, so getUneadMessageCount returns 0 for
		// this number afterwards.
		mApplication.setUnreadBundleList(unreadListToRemove);
		LogManager.i("AonNotificationUtil", "clearNotification unread list size after clear:"+unreadListToRemove.size()+", "+number.getMsisdn());
	}
	
	/**
	 * Counts the unread bundles addressed to this number. Bundles without "da" never match,
	 * because equals(null) is false.
	 */
	public int getUneadMessageCount(SecondaryNumber number) {
		int count = 0;
		ArrayList<Bundle> unreadList = mApplication.getUnreadBundleList();
		for (int i=0; i < unreadList.size(); i++) {
			Bundle bundle = unreadList.get(i);
			String da = bundle.getString("da");
			if (number.getMsisdn().equals(da)) {
				count++;
			}
		}
		return count;
	}
	
	private int nextNotificationId(String aonPrefix) {
		// One fixed id per AON prefix, matching the ids cancelled in clearNotification()
		int nextId = 0; 
		if (aonPrefix.equals("1902")) {
			nextId = 378295;
		} else if (aonPrefix.equals("1903")) {
			nextId = 378296;
		} else if (aonPrefix.equals("1904")) {
			nextId = 378297;
		} else {
			// Any other prefix shares 378298, including the empty prefix used when no AON matched.
			nextId = 378298;
		}
		
		return nextId;		
	}
	
	/**
	 * Seconds since the epoch modulo 31,536,000 (the seconds in a 365-day year). The result lies
	 * in 0 to 31,535,999 and always fits in an int.
	 */
	private int nextRequestCode() {
		long unixTime = System.currentTimeMillis() / 1000L;
		int nextId = (int) (unixTime % 31536000);
		LogManager.d("notif", "next id:" + unixTime + ", "+ nextId);
		return nextId;
	}
	
	/**
	 * Milliseconds since local midnight (Joda DateTime), in 0 to 86,399,999. Both posting paths
	 * use it as the PendingIntent request code.
	 */
	private int nextNoticeRequestCode() {
		DateTime dt = new DateTime();
		return dt.getMillisOfDay();
	}
	
	/**
	 * Starts from the sender name carried in the push and replaces it only when a matching phone
	 * contact is found. The sender address is prefixed with the prefix of the secondary number
	 * matching da, so prefix "1902" and sender "12345" are looked up as "190212345".
	 */
	private String getSenderName(Context context, String addressToSearch, String senderName, String da) {
		String senderNameTmp = senderName;

		LogManager.d("notif", "getSenderName senderMsisdn:"+addressToSearch+", senderName:"+senderName+", receiverMsisdn:"+da);
		UserProfileHandler upHandler = UserProfileHandler.getInstance(context);
		boolean isDatabaseOpen = DatabaseHandler.isDatabaseOpen();
		if (!isDatabaseOpen) {
			DatabaseHandler.openDatabase();
		}
		UserProfile userProfile = upHandler.getUserProfile();
		SecondaryNumberHandler secNumHandler = SecondaryNumberHandler.getInstance(context);
		ArrayList<SecondaryNumber> secNumList = secNumHandler.getSecondaryNumber(userProfile.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);
		if (!isDatabaseOpen) {
			DatabaseHandler.closeDatabase();
		}
		String aonPrefix = "";
		for (SecondaryNumber sec : secNumList) {
			LogManager.d("notif", "compare? " + sec.getMsisdn() + "/" + da);
			if (sec.getMsisdn().equals(da)) {
				aonPrefix = sec.getPrefix();
				break;
			}
		}
		addressToSearch = aonPrefix + addressToSearch;
		LogManager.d("notif", "search:" + addressToSearch);
		boolean isNumeric = true;
		// If the combined address contains any non-digit, such as "+" or letters, the contact
		// lookup is skipped and the push's own sender name is returned.
		for (int i=0; i<addressToSearch.length(); i++) {
			if (!Character.isDigit(addressToSearch.charAt(i)))
				isNumeric = false;
		}
		
		if (!isNumeric) {
			return senderNameTmp;
		}
		
		Cursor pCur = null;
		try {
			// PhoneLookup's filter URI matches contacts by phone number, and the encoded address
			// is appended as the last path segment.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(addressToSearch));
			String[] projection = { ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.Contacts.DISPLAY_NAME };
			ContentResolver cr = context.getContentResolver();
			if (cr != null) { 
				pCur = cr.query(uri, projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				if (pCur != null) {
					while (pCur.moveToNext()) {
						int column = pCur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.NUMBER);
						String phone = pCur.getString(column);
						
						LogManager.w("Info", "Contact phone:" + phone);
						// Only contacts whose stored number begins with the AON prefix are
						// accepted, and the first one in localized display-name order wins. With
						// an empty prefix, the first row always matches.
						if (phone.startsWith(aonPrefix)) {

							int columnId = pCur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
							String id = pCur.getString(columnId);
							// A structured "given family" name is preferred, with DISPLAY_NAME as
							// the fallback.
							senderNameTmp = getContactNameIfExist(id);
							if (senderNameTmp == null) {
								LogManager.w("Info", "Contact name with display name");
								column = pCur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
								senderNameTmp = pCur.getString(column);
							}
							LogManager.w("Info", "Contact Name : " + senderNameTmp);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// If anything throws during the lookup, the name set so far is returned, starting from
			// the push's sender name.
			e.printStackTrace();
		} finally {
			if (pCur != null)
				pCur.close();
		}
		return senderNameTmp;
	}
	
	
	/**
	 * Builds "given family" from the structured name, with missing parts turned into empty
	 * strings. For example, a missing given name and family "Lee" give " Lee".
	 * getContactNameStructure always returns an array, so the result is never null.
	 */
	public String getContactNameIfExist(String id) {
		String contactName = null;
		String[] names = getContactNameStructure(id);
		if (names != null) {
			if (names[0] == null)
				names[0] = "";
			
			if (names[2] == null)
				names[2] = "";
			
			contactName = names[0] + " " + names[2];	
		}
		return contactName;
	}
	
	
	/**
	 * Returns a four-element array in the order given, middle, family, suffix. When several name
	 * rows exist, the last row in given-name order wins, and a null cursor leaves all four entries
	 * null. It queries through mContext, not the caller's context.
	 */
	private String[] getContactNameStructure(String id) {
		String[] result = new String[4];

		String whereName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
		String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				id };
		Cursor nameCur = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName,
				whereNameParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

		if (nameCur != null) {
			while (nameCur.moveToNext()) {
				String given = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				String family = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
				String middle = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
				String suffix = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));

				result[0] = given;
				result[1] = middle;
				result[2] = family;
				result[3] = suffix;
			}
			nameCur.close();
		} else {
			LogManager.w("getContactNameStructure", "cursor is null, contact_id:" + id);
		}

		return result;
	}	
	
	/**
	 * Rings only for a non-silent instance whose ringer is in normal mode. Silent and vibrate
	 * modes give false.
	 */
	private boolean shouldRing(){
		if(mIsSilent) return false;
		if(mAudioManager == null){
			mAudioManager = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE );
		}
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
	
	/**
	 * Maps the notification vibrate setting to a decision. ON vibrates, OFF does not, and
	 * ONLY_SILENT vibrates in vibrate or normal ringer mode but not in silent mode. Any other
	 * value gives false.
	 */
	private boolean shouldVibrate(){
		if(mIsSilent) return false;
		if(mAudioManager == null){
			mAudioManager = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE);
		}
		boolean shouldVibrate = false;
		LogManager.i("shouldVibrate", "vibrate setting:"+mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		switch(mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)){
		case AudioManager.VIBRATE_SETTING_ON:
			shouldVibrate = true;
			break;
		case AudioManager.VIBRATE_SETTING_OFF:
			break;
		case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
			if(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE 
					|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ){
				shouldVibrate = true;
			}
			break;
		}
		return shouldVibrate;
	}
	
	/**
	 * Enum for the four different type of notice.
	 *
	 */
	public enum NoticeType {
		/**
		 * The constant's name() is put into the notice intent as the "type" extra.
		 */
		LaunchApp, InternalBrowser, ExternalBrowser, DisplayImage;
	}
}
