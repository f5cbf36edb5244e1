/*
 * Serves the SIP layer as its call handler. It registers itself on each broadcast, then supplies
 * caller details for incoming calls. For each caller it takes a four-digit prefix from the number
 * (after an optional "sip:" and "+"). That prefix selects one of the user's secondary numbers, and
 * the rest of the number is looked up in the contacts. createInCallNotification replaces the SIP
 * layer's notification only when the contact has an image. getContactInfo returns the type label,
 * colour code, display name and secondary-number details, and may also set the contact photo on a
 * view. Both callbacks read the context and application stored by onReceive, so they rely on a
 * broadcast having been received first.
 */
package com.pelterel.aon;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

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
import com.pelterel.sipsdk.SipContactInfo;
import com.pelterel.sipsdk.SipServiceManager;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

//Broadcast receiver to receive in call event
public class BootReceiver extends BroadcastReceiver implements SipCallHandler {

	/**
	 * Set by onReceive and read by both SIP callbacks; they stay null until this receiver has
	 * handled a broadcast.
	 */
	Context mContext;
	AonApplication mApplication;
	@Override
	public void onReceive(Context context, Intent intent) {
		LogManager.i("BootReceiver", "onReceive");
		// Registering this instance makes the SIP service call back into createInCallNotification
		// and getContactInfo for later calls.
		SipServiceManager.getInstance(context.getApplicationContext()).registerCallHandler(this);
		mContext = context;
		mApplication = ((AonApplication)context.getApplicationContext());
	}

	@Override
	public Notification createInCallNotification(Context ctx, String phoneFrom, String phoneTo, String time, int smallIcon, Bitmap largeIcon, Notification notification) {
		LogManager.i("createInCallNotfication", "phoneFrom:"+phoneFrom+", title:"+phoneTo+", msg:"+time);

		String phoneFromPrefix = "";
		ContactsCoordinator contactsCoordinator = new ContactsCoordinator(mContext, mApplication);

		// The prefix is four characters after an optional "sip:" and an optional "+":
		// "sip:+12345678" gives "1234", "98765432" gives "9876". The number needs at least four
		// characters after those markers or substring throws.
		if (phoneFrom.startsWith("sip:"))  {
			if (phoneFrom.substring(4).startsWith("+")) {
				phoneFromPrefix = phoneFrom.substring(5,9);
			}else {
				phoneFromPrefix = phoneFrom.substring(4,8);
			}
			// Only "sip:" is dropped for the lookup; a leading "+" and any "@" part stay in
			// phoneFrom.
			phoneFrom = phoneFrom.substring(4);
		}else {
			if (phoneFrom.startsWith("+")) {
				phoneFromPrefix = phoneFrom.substring(1,5);
			}else {
				phoneFromPrefix = phoneFrom.substring(0, 4);
			}
		}

		Contact contact = contactsCoordinator.getContact(phoneFrom, phoneFromPrefix, true);
		String path = null;
		// With no matching contact the path is empty, which takes the early return below.
		if (contact == null) {
			path = "";
		}else {
			path = contactsCoordinator.getContactImagePathById(contact.getContact_id());
		}

		// No contact, or a contact without an image path, returns the notification passed in
		// unchanged.
		if (TextUtils.isEmpty(path)) {
			return notification;
		}

		ContentResolver contentResolver = ctx.getContentResolver();
		Bitmap imgBitmap;

		try {
			LogManager.i("createInCallNotification", "");
			// The photo is decoded scaled toward 640 by 480, so a large image is not loaded into
			// the notification at full size.
			imgBitmap = resizeBitmap(contentResolver, Uri.parse(path), 640, 480);
			NotificationCompat.Builder inCallNotfication = new NotificationCompat.Builder( ctx );
			inCallNotfication.setContentTitle( phoneTo ).setContentText( time )
			.setLargeIcon(imgBitmap)
			.setSmallIcon( smallIcon ).setAutoCancel( false ).setWhen( System.currentTimeMillis() );
			notification = inCallNotfication.build();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
		}
		return notification;
	}

	/**
	 * Decodes in two passes: first only the image bounds, then the pixels with a sample size equal
	 * to the larger of the integer width and height ratios, never below 1. For example, 2560x1920
	 * against 640x480 gives ratios 4 and 4, so inSampleSize is 4, while 1000x300 gives 1 and 0,
	 * both raised to 1, so full size. Returns null when BitmapFactory cannot decode the data.
	 */
	public static Bitmap resizeBitmap(ContentResolver resolver, Uri uri, int maxWidth, int maxHeight) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		InputStream boundsIn = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(boundsIn, null, options);
		if (boundsIn != null) boundsIn.close();
		// Truncation rounds down, so the result can stay larger than the maximum (1000/640 = 1.56
		// becomes 1). A side shorter than the maximum gives 0, which is raised to 1 next.
		int heightRatio = (int)((float) options.outHeight / maxHeight);
		int widthRatio = (int)((float) options.outWidth / maxWidth);
		heightRatio = heightRatio > 0 ? heightRatio : 1;
		widthRatio = widthRatio >0 ? widthRatio : 1;
		if(widthRatio > heightRatio) {
			options.inSampleSize = widthRatio;
		} else {
			options.inSampleSize = heightRatio;
		}
		options.inPurgeable = true;
		options.inJustDecodeBounds = false;

		// A fresh stream is opened because the bounds pass consumed the first one.
		InputStream decodeIn = resolver.openInputStream(uri);
		Bitmap result =  BitmapFactory.decodeStream(decodeIn, null, options);
		if (decodeIn != null) decodeIn.close();

		return result;
	}

	/**
	 * Builds the caller details for the SIP call screen. The caller's four-digit prefix picks the
	 * first secondary number with that prefix, which supplies the colour code and the add-on label
	 * and number. The remaining digits are matched against contacts to get the name and phone
	 * type. If no secondary number matches, a no-caller-ID result is returned early. If a contact
	 * matches and a view is given, the contact photo is set on contactImageView as a side effect.
	 */
	@Override
	public SipContactInfo getContactInfo(String phoneFrom, String phoneTo, long time, ImageView contactImageView) {
		String type = "";
		int colorCode = 0;
		String displayName = "";
		String addOnLabel = "";
		String addOnNumber = "";
		SecondaryNumber callToSN = null;

		LogManager.i("SipCoordinator", "getContactInfo, phoneFrom:"+phoneFrom+", phoneTo:"+phoneTo+", time:"+time);
		LogManager.i("SipCoordinator", "getContactInfo, mContext null?"+(mContext==null));
		UserProfileHandler upHandler = UserProfileHandler.getInstance(mContext);
		UserProfile uProf = upHandler.getUserProfile();
		SecondaryNumberHandler snHandler = SecondaryNumberHandler.getInstance(mContext);
		// The prefix search below takes the first secondary number in this list's order whose
		// prefix matches.
		ArrayList<SecondaryNumber> secondaryNumberList = snHandler.getSecondaryNumber(uProf.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);

		String partialPhoneTo = phoneTo.substring(7);

		String phoneFromFormated = phoneFrom;
		// Removes "sip:" and everything from the first "@", so "sip:+12345678@x" becomes
		// "+12345678".
		if (phoneFrom.startsWith("sip:"))  {
			phoneFromFormated = phoneFrom.substring(4,phoneFrom.length());
			if (phoneFromFormated.contains("@")) {
				phoneFromFormated = phoneFromFormated.substring(0,phoneFromFormated.indexOf("@"));
			}
			LogManager.i("SipCoordinator", "getContactInfo, phoneFrom contain 'sip:', after foramt:"+phoneFromFormated);
		}

		String phoneFromPrefix = "";
		// The prefix is the first four characters after an optional "+": "+12345678" gives "1234".
		// At least four characters must follow, or substring throws.
		if (phoneFromFormated.startsWith("sip:"))  {
			if (phoneFromFormated.substring(4).startsWith("+")) {
				phoneFromPrefix = phoneFromFormated.substring(5,9);
			}else {
				phoneFromPrefix = phoneFromFormated.substring(4,8);
			}
		}else {
			if (phoneFromFormated.startsWith("+")) {
				phoneFromPrefix = phoneFromFormated.substring(1,5);
			}else {
				phoneFromPrefix = phoneFromFormated.substring(0, 4);
			}
		}

		for (SecondaryNumber sn : secondaryNumberList) {
			LogManager.i("SipCoordinator", "getContactInfo, sn.getPrefix() vs phoneFromPrefix:"+sn.getPrefix()+" vs "+phoneFromPrefix);
			if (sn.getPrefix().equals(phoneFromPrefix)) {
				callToSN = sn;
				break;
			}
		}

		// No secondary number has this prefix. The caller gets the no-caller-ID label, an empty
		// type and colour code 0. The secondary number with prefix "1902", if present, fills the
		// add-on label and number; otherwise both stay empty.
		if (callToSN == null) {
			LogManager.i("SipCoordinator", "getContactInfo,callToSN = null.");
			displayName = mApplication.getStringByApp(R.array.label_no_cli_name);
			SecondaryNumber ownSN = null;
			for (SecondaryNumber sn : secondaryNumberList) {
				if (sn.getPrefix().equals("1902")) {
					ownSN = sn;
					addOnNumber = PhoneNumUtil.displayAonNumIgnorePrefix(ownSN, ownSN.getMsisdn());
					addOnLabel = ownSN.getLabel();
					break;
				}
			}
			return new SipContactInfo(type, colorCode, displayName, addOnLabel, addOnNumber, "");
		}else {
			// Theme to colour code: Orange 0, Purple 1, Blue 2, Green 3. Any other theme keeps the
			// initial 0.
			if (callToSN.getTheme() == AonTheme.Orange) {
				colorCode = 0;
			} else if (callToSN.getTheme() == AonTheme.Blue){
				colorCode = 2;
			}else if (callToSN.getTheme() == AonTheme.Purple){
				colorCode = 1;
			}else if (callToSN.getTheme() == AonTheme.Green){
				colorCode = 3;
			}
		}

		if (mApplication == null) {
			LogManager.i("SipCoordinator", "mApplication is null?"+(mApplication==null)); 
		}else {
			LogManager.i("SipCoordinator", "mApplication is not null"); 
		}
		ContactsCoordinator coord = new ContactsCoordinator(mContext, mApplication);
		// Only the first contact found for this number and prefix is used; a null or empty list
		// sends the caller to the unknown-number branch.
		ArrayList<Contact> getCoorList = coord.getContactDetailsByNumber(phoneFromFormated, phoneFromPrefix);
		Contact thisContactDetails = null;
		if (getCoorList != null && getCoorList.size() != 0) {
			thisContactDetails = getCoorList.get(0);
		}

		if (thisContactDetails != null) {
			RawContact thisRawContact = null;
			String phoneFromForMatch  = "";
			for (Iterator<RawContact> i = thisContactDetails.getRawContactList().iterator(); i.hasNext();) {
				RawContact rawContact = i.next();
				LogManager.i("SipCoordinator", "getContactInfo, rc number:"+rawContact.getNumber()+", phoneFrom:"+phoneFromFormated);
				// The caller's number is compared without its leading "+", so "+12345678" matches
				// a stored "0012345678" through contains. The first raw contact that matches wins.
				if (phoneFromFormated.startsWith("+")) {
					phoneFromForMatch = phoneFromFormated.substring(1);
				}else {
					phoneFromForMatch = phoneFromFormated;
				}
				if (rawContact.getNumber().contains(phoneFromForMatch)) {
					thisRawContact = rawContact;
					break;
				}
			}
			if (thisRawContact != null) {
				// The matched raw contact's phone type is shown in Chinese when that is the app
				// language, otherwise in English. Without a match the type stays empty, but the
				// contact name is still used.
				PhoneType pType = PhoneType.getPhoneType(thisRawContact.getPhoneType());
				if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
					type = pType.getChinese();
				}else {
					type = pType.getEnglish();
				}
			}
			displayName = thisContactDetails.getFirstName()+" "+thisContactDetails.getLastName();
		} else {
			// Unknown caller: the type becomes the call-log label and the name is the number
			// itself, unless too little is left once the prefix is removed.
			String msgCallLogType = mApplication.getStringByApp(R.array.msg_call_log_type);
			String phoneFromNemric = new String(phoneFromFormated);
			if (phoneFromNemric.startsWith("sip:")) {
				phoneFromNemric = phoneFromNemric.substring(4);
				if (phoneFromNemric.indexOf("@") != -1) {
					phoneFromNemric = phoneFromNemric.substring(0,phoneFromNemric.indexOf("@"));
				}
			}
			// Drops the four prefix characters, so "123456789012" leaves "56789012". Four or fewer
			// characters in total become empty.
			if (phoneFromNemric.length() > 4) {
				phoneFromNemric = phoneFromNemric.substring(4);
				PhoneNumUtil.remove852(phoneFromNemric);
				PhoneNumUtil.displayPhoneNumIgnorePrefix(callToSN, phoneFromNemric);
			} else {
				displayName = mApplication.getStringByApp(R.array.label_no_cli_name);
				phoneFromNemric = "";
			}
			// Four or fewer remaining characters (for example "12345678" leaving "5678"), or a "+"
			// followed by four characters, count as no caller ID.
			if (phoneFromNemric.length() <= 4) {
				displayName = mApplication.getStringByApp(R.array.label_no_cli_name);
			} else if (phoneFromNemric.startsWith("+") && phoneFromNemric.length() == 5){
				displayName = mApplication.getStringByApp(R.array.label_no_cli_name);
			}else {
				// Otherwise the remaining digits are formatted against the matched secondary
				// number for display.
				type = msgCallLogType;
				displayName = PhoneNumUtil.displayPhoneNumIgnorePrefix(callToSN, phoneFromNemric);
			}
		}
		// callToSN is non-null here because the null case returned earlier.
		addOnLabel = callToSN.getLabel();
		addOnNumber = PhoneNumUtil.displayAonNumIgnorePrefix(callToSN, callToSN.getMsisdn());
		LogManager.i("SipCoordinator", "getContactInfo, type:"+type+", colorCode:"+colorCode+", displayName:"+displayName+", addOnLabel:"+addOnLabel+", addOnNumber:"+addOnNumber);

		// The photo is set only when a view was given and a contact matched.
		if (contactImageView != null && thisContactDetails != null) {
			contactImageView.setImageBitmap(coord.getContactImageById(thisContactDetails.getContact_id(), true));
		}
		return new SipContactInfo(type, colorCode, displayName, addOnLabel, addOnNumber, "");
	}

	@Override
	public void sendEcCalibrationResult(int result) {

	}


}
