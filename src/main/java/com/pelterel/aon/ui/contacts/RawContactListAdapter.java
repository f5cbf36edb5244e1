/*
 * Renders one row per phone number of a contact, each showing the number, its phone type label, a
 * call button and a chat button, all tinted with the theme of the currently selected secondary
 * number. getView inflates or recycles a row through ViewHolder and highlights the matching
 * number. It makes the number text itself clickable, and binds fresh call and chat listeners on
 * every pass. A call first checks that the selected secondary number is Active, then builds a dial
 * string and hands it either to the hosting CommonActivity or, when SIP is enabled, to
 * SipCoordinator after a confirmation dialog. A chat opens ChatDetailsActivity on an existing
 * one-to-one room or asks it to create one. The rows come from mItems, which refreshList replaces.
 */
package com.pelterel.aon.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.chat.ChatDetailsActivity;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.dial.SipCoordinator;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.util.ArrayList;

public class RawContactListAdapter extends ArrayAdapter<RawContact> {

	private Context mContext = null;
	private AonApplication mApplication = null;
	private Activity mActivity = null;
	private SipCoordinator mSipCoordinator = null;
	/**
	 * Backing list read by getCount and getView; the adapter's count and rows come from this field
	 * rather than from the list held by ArrayAdapter.
	 */
	private ArrayList<RawContact> mItems = null;
	/**
	 * Compared with each row's raw number using equals, so the stored and compared strings must
	 * use the same formatting to match.
	 */
	private String mHighlightNumber = "";
	/**
	 * When non-null, its id decides the highlight and overrides mHighlightNumber, because its
	 * check runs later in getView.
	 */
	private RawContact mHighlightItem = null;
	private static final int INDEX_ROW = 0;
	private static final int CONTACT_ROW = 1;
	/**
	 * Passed to SipCoordinator.dial as the display name argument for every SIP call made from this
	 * list.
	 */
	private String mDisplayName;
	private ChatRoomListCoordinator mChatRoomListCoordinator = null;
	

	/**
	 * Leaves mItems null, so refreshList must supply a list before getCount or getView run.
	 */
	public RawContactListAdapter(Context context, int textViewResourceId,
			Activity pActivity, AonApplication pApplication,
			String pHighlightNumber, SipCoordinator pSipCoordinator,
			String pDisplayName) {
		super(context, textViewResourceId);
		mContext = context;
		mApplication = pApplication;
		mHighlightNumber = pHighlightNumber;
		mActivity = pActivity;
		mChatRoomListCoordinator = new ChatRoomListCoordinator(mContext,mActivity);
		mSipCoordinator = pSipCoordinator;
		mDisplayName = pDisplayName;
		LogManager.i("RawContactListAdapter",
				"constructor1 sip coordinator null?" + (mSipCoordinator == null));
	}

	/**
	 * Keeps the caller's list by reference in mItems; later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public RawContactListAdapter(Context context, int resource,
			ArrayList<RawContact> rawContactList, Activity pActivity,
			AonApplication pApplication, String pHighlightNumber, SipCoordinator pSipCoordinator,
			String pDisplayName) {
		super(context, resource, rawContactList);
		mContext = context;
		mApplication = pApplication;
		mHighlightNumber = pHighlightNumber;
		mActivity = pActivity;
		mChatRoomListCoordinator = new ChatRoomListCoordinator(mContext,mActivity);
		mItems = rawContactList;
		mSipCoordinator = pSipCoordinator;
		LogManager.i("RawContactListAdapter",
				"constructor2 mItems size:" + mItems.size());
		LogManager.i("RawContactListAdapter",
				"constructor2 sip coordinator null?" + (mSipCoordinator == null));
		mDisplayName = pDisplayName;
	}

	public void setHighlightItem(RawContact pItem) {
		mHighlightItem = pItem;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	public void setSipCoordinator(SipCoordinator pSipCoordinator) {
		mSipCoordinator = pSipCoordinator;
	}

	public SipCoordinator getSipCoordinator() {
		return mSipCoordinator;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		getItemViewType(position);

		View v = convertView;

		ViewHolder holder;
		// A null convertView means no row to recycle, so the layout is inflated and its child
		// views are cached in a ViewHolder tag.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(getContext());
			holder = new ViewHolder();
			v = li.inflate(R.layout.list_item_raw_contacts, null);

			holder.numberText = (FlexibleTextView) v
					.findViewById(R.id.raw_contact_text);
			holder.typeText = (FlexibleTextView) v
					.findViewById(R.id.raw_contact_label);
			holder.callBtn = (ImageView) v
					.findViewById(R.id.raw_contact_call_btn);
			holder.msgBtn = (ImageView) v
					.findViewById(R.id.raw_contact_chat_btn);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final RawContact rawContact = mItems.get(position);
		
		// The theme color string goes through Color.parseColor, so it must be in a format that
		// method accepts, such as "#RRGGBB".
		String colorCode = mApplication.getSelectedSecondaryNumber()
				.getTheme().getColorCode();
		
		String suffix = mApplication.getSelectedSecondaryNumber().getTheme()
				.getSuffix();
		
		if (rawContact.getNumber().equals(mHighlightNumber)) {
			holder.numberText.setTextColor(Color.parseColor(colorCode));
		} else {
			holder.numberText.setTextColor(Color.BLACK);
		}

		// The visible text is a display form of the number, while the span and listeners keep the
		// raw number for dialing.
		String number = PhoneNumUtil.displayPhoneNumIgnorePrefix(
				mApplication.getSelectedSecondaryNumber(), rawContact.getNumber());
		SpannableString ss = new SpannableString(number);
		ClickableSpan customClickableSpan = new CustomClickableSpan(
				rawContact.getNumber());
		// The span covers the whole text, and LinkMovementMethod is required for a ClickableSpan
		// to receive taps at all.
		ss.setSpan(customClickableSpan, 0, number.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.numberText.setText(ss);
		holder.numberText.setMovementMethod(LinkMovementMethod.getInstance());

		PhoneType phoneType = PhoneType.getPhoneType(rawContact.getPhoneType());
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			holder.typeText.setText(phoneType.getChinese());
		} else if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
			holder.typeText.setText(phoneType.getSChinese());
		} else if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
			holder.typeText.setText(phoneType.getEnglish());
		}
		holder.typeText.setTextColor(Color.parseColor(colorCode));

		// Applied after the number check, so with mHighlightNumber matching row A and
		// mHighlightItem being row B, A ends up black and B gets the theme color.
		if (mHighlightItem != null) {
			if (mHighlightItem.getId().equals(rawContact.getId())) {
				holder.numberText.setTextColor(Color.parseColor(colorCode));
			} else {
				holder.numberText.setTextColor(Color.BLACK);
			}
		}

		// Drawables are rebuilt on each bind with the current theme suffix, so a recycled row
		// picks up a changed theme.
		holder.callBtn.setImageDrawable(new ClickEffectDrawable(mContext, "btn_contact_call",suffix));
		holder.msgBtn.setImageDrawable(new ClickEffectDrawable(mContext, "btn_contact_chat",suffix));
			
		// Listeners go on both each button and its parent view, so a tap on the area around a
		// button acts like a tap on the button.
		holder.msgBtn.setVisibility(View.VISIBLE);
		((View)holder.callBtn.getParent()).setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
		((View)holder.msgBtn.getParent()).setOnClickListener(new ChatOnClickListener(rawContact.getNumber(), mApplication.getSelectedSecondaryNumber().getMsisdn()));
		
		holder.callBtn.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
		holder.msgBtn.setOnClickListener(new ChatOnClickListener(rawContact.getNumber(), mApplication.getSelectedSecondaryNumber().getMsisdn()));

		return v;
	}

	private class ViewHolder {
		FlexibleTextView numberText;
		FlexibleTextView typeText;
		ImageView callBtn;
		ImageView msgBtn;
		ImageView divider;
	}

	/**
	 * Shared by the call button, its parent and CustomClickableSpan, so all three start a call the
	 * same way.
	 */
	private class CallOnClickListener implements View.OnClickListener {
		String mNumber = "";

		public CallOnClickListener(String pNumber) {
			mNumber = pNumber;
		}

		@Override
		public void onClick(View v) {
			// Calls are ignored unless the selected secondary number is Active.
			if(mApplication.getSelectedSecondaryNumber().getStatus() != SecondaryNumber.Status.Active ){
				return;
			}
			boolean isSIP = mApplication.isOTT();
			if(Debug.DEBUG_OTT_USER){
				isSIP = false;
			}
			
			NetworkManager mNetworkManager = new NetworkManager(mContext);
            NetworkStatus netStatus = mNetworkManager.getStatusNow();
            // The dial string depends on the number's prefix, current roaming status, SIP
            // enablement, trial state and the EC flag.
            String dialNumber = PhoneNumUtil.getPhoneForDial(mNumber,mApplication.getSelectedSecondaryNumber().getPrefix(),
                    netStatus.isRoamingOn(),mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber()) , mApplication.isInTrial(),mApplication.getSelectedSecondaryNumber().isEcNumber());
            LogManager.d("rawContactList", "dial out as:" + dialNumber);
            
			// Without SIP the activity dials directly; this cast requires the host activity to be
			// a CommonActivity.
			if( !mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber()) ) {
			if ( mActivity != null )
				((CommonActivity) mActivity).requestDial(dialNumber);
			} 
			else {
				// Final copies let the dialog's click listener, which runs later, read these
				// values.
				final String finalNumber = dialNumber;
				
				final UserProfile profile = UserProfileHandler.getInstance(mContext).getUserProfile();
				
				LogManager.d("rawContactList", "CallOnClick profile is null?"+(profile == null));
				LogManager.d("rawContactList", "CallOnClick sip coordinator is null?"+(mSipCoordinator == null));
						
				
				ContactsCoordinator contactsCoordinator = new ContactsCoordinator(mContext,mApplication);
				// The contact lookup only feeds the photo path and phone type for the call screen;
				// with no contact found, an empty id is passed.
				Contact contact = contactsCoordinator.getContact(mNumber, mApplication.getSelectedSecondaryNumber().getPrefix(), false);
				String contactImagePath = contactsCoordinator.getContactImagePathById(contact == null ? "" : contact.getContact_id());
				String contactPhoneType = contactsCoordinator.getContactPhoneType(contact, mNumber,mApplication);
				final SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();
				final String photoPath = contactImagePath;
				final String phoneType = contactPhoneType;
				
				
				
				((CommonActivity)mActivity).showDontShowAgainAlertDialog("",
						mApplication.getStringByApp(R.array.msg_dial_fixlineWarn),
						mApplication.getStringByApp(R.array.btn_ok),
						mApplication.getStringByApp(R.array.btn_cancel),
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Runs only when the user confirms the dialog, using the profile
								// and secondary number captured before it was shown.
								mSipCoordinator.dial(profile.getSmcToken(), sn.getPrefix(), sn.getTheme().getColorCode(), finalNumber, mDisplayName, phoneType,PhoneNumUtil.displayAonNumIgnorePrefix(sn,sn.getMsisdn()),sn.getLabel(),photoPath);
								
							}
							
				}
				, mApplication.getStringByApp(R.array.label_dontShowAgain),sn.getPrefix(),
        		"DONTSHOW_FIXLINE_WARN_DIALOG_PREF_KEY");


			}
		}
	}
	
	/**
	 * Makes a tap on the number text behave exactly like the call button by delegating to a
	 * CallOnClickListener for the same raw number.
	 */
	private class CustomClickableSpan extends ClickableSpan {
		CallOnClickListener mListener;
		String mNumber = "";
		
		public CustomClickableSpan(String pNumber){
			mNumber = pNumber;
			mListener = new CallOnClickListener(mNumber);
		}
		
		@Override
		public void onClick(View textView){
			mListener.onClick(textView);
		}
		
		@Override
		public void updateDrawState(TextPaint ds){
	        // Overriding without calling super drops ClickableSpan's default link color and
	        // underline, leaving the number looking like plain text with a white shadow.
	        ds.setShadowLayer(10, 1, 1, Color.WHITE);
	    }
	}
	
	private class ChatOnClickListener implements View.OnClickListener{
		String mNumber = "";
		String mSnMsisdn = "";
		

		/**
		 * The number is normalized before matching chat room members: a leading "+" is stripped,
		 * then PhoneNumUtil.removePrefix is applied.
		 */
		public ChatOnClickListener(String pNumber,String pMsisdn) {
			mNumber = pNumber;
			if(mNumber.startsWith("+")){
				mNumber = mNumber.substring(1);
			}
			mNumber = PhoneNumUtil.removePrefix(mNumber);
			mSnMsisdn = pMsisdn;
		}

		@Override
		public void onClick(View v) {
			LogManager.i("ChatOnClickListener", "mNumber:"+mNumber);
			if (mApplication.getSelectedSecondaryNumber().getStatus() != SecondaryNumber.Status.Active) {
				return;
			}

			// Like the call path, an inactive selected secondary number blocks the chat before
			// this intent is built.
			Intent intent = new Intent(mActivity,ChatDetailsActivity.class);

			// The member list pairs the selected secondary number's MSISDN with the contact
			// number, and it is used to look up existing rooms.
			ArrayList<String> members = new ArrayList<String>();
			members.add(mSnMsisdn);
			members.add(mNumber);

			ArrayList<AonChatRoom> chatrooms = mChatRoomListCoordinator.getChatRoom(members);
			
			// Reuse the last one-to-one room with this number, if any
			String existingId = "";
			// Any room with at most two members counts, and later matches overwrite earlier ones,
			// so the last such room in the returned order is reused.
			for(int i =0;i<chatrooms.size();i++){
				if(chatrooms.get(i).getMembers().size() <=2){
					existingId = String.valueOf(chatrooms.get(i).getId());
				}
			}
			
			// An empty id means no one-to-one room was found, so ChatDetailsActivity is told to
			// add a new room for the number instead.
			if(!existingId.equals("")){
				intent.putExtra("chatroomId", existingId);
			}else{
				intent.putExtra("isAdd", true);
				intent.putExtra("number", mNumber);
			}

			mActivity.startActivity(intent);

		}

	}

	private ArrayList<RawContact> getItems() {
		return mItems;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference and does not copy it, then redraws the rows; a null list fails
	 * at the size log.
	 */
	public void refreshList(ArrayList<RawContact> rawContactList) {
		LogManager.i("refershList", "list size:" + rawContactList.size());
		mItems = rawContactList;
		this.notifyDataSetChanged();
	}

	/**
	 * Every row uses the same layout, so a single view type is reported and any recycled row fits
	 * any position.
	 */
	@Override
	public int getItemViewType(int pos) {
		return CONTACT_ROW;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
