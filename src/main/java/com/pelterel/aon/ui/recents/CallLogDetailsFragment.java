/*
 * Shows the call history and header for one phone number. It reads the number, name, contact id
 * and time window from the arguments or saved state, then checks whether the number or contact id
 * matches saved contacts. It loads call entries either from the SIP source or from the regular
 * call log, depending on the selected secondary number. setView then builds the header: the
 * contact's photo and number list for a known contact, or a call/chat bar with add-contact actions
 * otherwise. updateUITheme reruns setView with the current theme, and the hosting activity must
 * implement CallLogDetailsListener.
 */
package com.pelterel.aon.ui.recents;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.chat.ChatDetailsActivity;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.contacts.RawContactListAdapter;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.custom.FlowLayout;
import com.pelterel.aon.ui.dial.SipCoordinator;
import com.pelterel.aon.ui.dial.SipListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.util.ArrayList;

public class CallLogDetailsFragment extends AonThemeFragment {
	
	private ListView mListView;
	private CallLogDetailsAdapter mAdapter;
	private Contact mContact;
	private CallLogCoordinator mCoordinator;
	private ContactsCoordinator mContactsCoordinator;
	private String mTargetNumber;
	private String mContactId;
	/**
	 * Inclusive upper bound of the call-time window passed to the coordinator; the constructor
	 * sets it to 0 until arguments or saved state are read.
	 */
	private long mUptoTimeInclusive;
	private long mFromTimeInclusive;

	private ImageView mContactImage;
	
	private String mFirstName;
	private String mLastName;
	
	private SipListener mListener;
	private SipCoordinator mSipCoordinator;
	
	/**
	 * Stores the listener and obtains the SIP coordinator. If the raw-contact adapter already
	 * exists, it receives the coordinator now. Otherwise setView passes mSipCoordinator to the
	 * adapter's constructor, so calling this before setView is enough.
	 */
	public void initSip(SipListener listener) {
		this.mListener = listener;
		this.mSipCoordinator = SipCoordinator.getInstance(mContext, mListener, mApplication);
		LogManager.i("initSip", "mSipCoordinator == null?" + (mSipCoordinator == null));
		LogManager.i("initSip", "mListener == null?" + (mListener == null));
		if (mRawContactAdapter != null) {
			mRawContactAdapter.setSipCoordinator(mSipCoordinator);
		}
	}

	private View mAddToNewContactLayout;
	private View mAddToExistingContactLayout;
	private View mMobileLayout;
	
	private ImageView mMobileCallBtn;
	private TextView mMobileLabel;
	private TextView mMobileText;
	private ImageView mMobileChatBtn;
	
	private RawContactListAdapter mRawContactAdapter;
	private ListView mRawContactListView;
	/**
	 * True when the number lookup or the contact-id lookup found at least one contact; this flag
	 * chooses the header branch in setView.
	 */
	private boolean mIsContact;
	
	private SecondaryNumber mSecondaryNumber;
	private ChatRoomListCoordinator mChatroomListCoordinator;
	
	/**
	 * Theme colour code parsed with Color.parseColor for the mobile label; mSuffix selects the
	 * themed button drawables.
	 */
	private String mColor;
	private String mSuffix;
	
	private FlexibleTextView mFirstNameText;
	private FlexibleTextView mLastNameText;

	/**
	 * Packs the values into arguments that onCreateView reads back. The display name is stored
	 * under "firstName" and no "lastName" key is written, so mLastName starts as null.
	 */
	public static CallLogDetailsFragment newInstance(String targetNumber, String displayName, long fromTime, long uptoTime, SipListener listener, String contactId) {
		CallLogDetailsFragment fragment = new CallLogDetailsFragment();
		Bundle args = new Bundle();
		args.putString("targetNumber", targetNumber);
		args.putString("firstName", displayName);
		args.putLong("uptoTimeInclusive", uptoTime);
		args.putLong("fromTimeInclusive", fromTime);
		args.putString("contactId", contactId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public CallLogDetailsFragment() {
		mUptoTimeInclusive = 0;
		mFromTimeInclusive = 0;
	}
	
	private CallLogDetailsListener mCLDListener;

	/**
	 * The host activity must implement CallLogDetailsListener; the add-contact click handlers call
	 * it.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			// If the cast fails, a ClassCastException naming the activity is thrown.
			mCLDListener = (CallLogDetailsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CallLogDetailsListener");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_calllog_details, container, false);
		
		// Returns the inflated but unpopulated layout, so no field below is set on this path.
		if (isAppKilled())
			return rootView;
		
		// The same keys are written by onSaveInstanceState, so a recreated fragment restores the
		// values it last held rather than the original arguments.
		if (savedInstanceState == null) {
			mTargetNumber = getArguments().getString("targetNumber");
			mFirstName = getArguments().getString("firstName");
			mLastName = getArguments().getString("lastName");
			mUptoTimeInclusive = getArguments().getLong("uptoTimeInclusive");
			mFromTimeInclusive = getArguments().getLong("fromTimeInclusive");
			mContactId = getArguments().getString("contactId");
		} else {
			mTargetNumber = savedInstanceState.getString("targetNumber");
			mFirstName = savedInstanceState.getString("firstName");
			mLastName = savedInstanceState.getString("lastName");
			mUptoTimeInclusive = savedInstanceState.getLong("uptoTimeInclusive");
			mFromTimeInclusive = savedInstanceState.getLong("fromTimeInclusive");
			mContactId = savedInstanceState.getString("contactId");
		}
		
		mContactsCoordinator = new ContactsCoordinator(mContext, mApplication);
		
		
		ArrayList<Contact> contacts = mContactsCoordinator.getContactDetailsByNumber(mTargetNumber);
		// An empty or "0" contact id counts as no id. The contact found by id is appended after
		// the number matches, so a number match stays at index 0.
		if (mContactId != null && !mContactId.equals("") && !mContactId.equals("0")) {
			Contact contact = mContactsCoordinator.getContactDetailsById(mContactId);
			contacts.add(contact);
		}

		if (contacts.size() != 0) {
			mIsContact = true;
		} else {
			mIsContact = false;
		}
		
		if (mIsContact) {
			LogManager.i("CallLogDetailsFragment", "mTargetNumber:" + mTargetNumber);
			// The first match is looked up again by its contact id, and that result becomes
			// mContact.
			mContact = contacts == null ? null : contacts.get(0);
			
			mContact = mContact == null ? mContact : mContactsCoordinator.getContactDetailsById(mContact.getContact_id());
			LogManager.i("CallLogDetailsFragment", "Contact:" + mContact);
		}
		
		mChatroomListCoordinator = new ChatRoomListCoordinator(mContext, mActivity);
		
		mCoordinator = new CallLogCoordinator(mApplication.isInTrial());
		// The SIP path needs the user profile's token and the secondary number's prefix. Both
		// paths filter by the same inclusive time window and matched contact.
		if (mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber())) {
			UserProfile profile = UserProfileHandler.getInstance(mContext).getUserProfile();
			mAdapter = new CallLogDetailsAdapter(mContext, -1, 
					mCoordinator.getSIPCallDetailsByNumber(
							mContext, mApplication, mTargetNumber, profile.getSmcToken(), mFromTimeInclusive, mUptoTimeInclusive, mContact, mApplication.getSelectedSecondaryNumber().getPrefix())
					, mActivity);
		} else {
			mAdapter = new CallLogDetailsAdapter(mContext, -1,
					mCoordinator.getCallDetailsByNumber(mApplication, mContext, mTargetNumber, mFromTimeInclusive, mUptoTimeInclusive, mContact), mActivity);
		}
		
		// Set only once here; updateUITheme replaces it with the currently selected secondary
		// number.
		if (mSecondaryNumber == null)
			mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		
		mSuffix = mSecondaryNumber.getTheme().getSuffix();
		mColor = mSecondaryNumber.getTheme().getColorCode();
		
		setView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("targetNumber", mTargetNumber);
		outState.putString("firstName", mFirstName);
		outState.putString("lastName", mLastName);
		outState.putLong("uptoTimeInclusive", mUptoTimeInclusive);
		outState.putLong("fromTimeInclusive", mFromTimeInclusive);
		outState.putString("contactId", mContactId);
	}
	
	/**
	 * Can run more than once: updateUITheme calls it with the current root view. It returns early
	 * when that view is null.
	 */
	private void setView(View rootView) {
		
		if (rootView == null) {
			return;
		}
		
		// For a known contact, its stored names replace the name taken from the arguments.
		if (mIsContact) {
			mFirstName = mContact.getFirstName();
			mLastName = mContact.getLastName();
		}
		if (mFirstName == null) 
			mFirstName = "";
		
		if (mLastName == null) 
			mLastName = "";
		
		mFirstNameText = makeNameTextView("firstname");
		mLastNameText = makeNameTextView("lastname");
		
		ViewGroup displayName = (ViewGroup) rootView.findViewById(R.id.calllog_details_display_name_layout);
		// Removes the name views added by an earlier call so that repeated calls do not stack
		// duplicate name views.
		displayName.removeView(displayName.findViewWithTag("firstname"));
		displayName.removeView(displayName.findViewWithTag("lastname"));
		// For Chinese the last name goes first, so only the insertion order changes.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			displayName.addView(mLastNameText);
			displayName.addView(mFirstNameText);
		} else {
			displayName.addView(mFirstNameText);
			displayName.addView(mLastNameText);
		}
		
		LogManager.d("CallLogDetailsFragment", mFirstName + ", " + mLastName);

		// Names are shown only for a contact with at least one non-empty name. Otherwise the
		// formatted number is shown, or the no-caller-ID label when the number is empty, only "+",
		// or only the secondary number's prefix.
		if (mIsContact && ((!((mFirstName == null) || ((mFirstName != null) && mFirstName.equals("")))) || (!((mLastName == null) || ((mLastName != null) && mLastName.equals("")))))) {
			mFirstNameText.setText(mFirstName);
			mLastNameText.setText(mLastName);
			// Chinese text in either name sets both names to Regular; otherwise the first name is
			// Bold and the last name is Regular.
			if (mApplication.isChineseString(mFirstName) || mApplication.isChineseString(mLastName)) {
				mFirstNameText.setFontType(AonFontType.Regular);
				mLastNameText.setFontType(AonFontType.Regular);
			} else {
				mFirstNameText.setFontType(AonFontType.Bold);
				mLastNameText.setFontType(AonFontType.Regular);
			}
		} else {
			String number = PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, mTargetNumber);
			LogManager.d("CallLogDetailsFragment", "number: " + number);
					
			if (number.equals("") || number.trim().equals("+") || number.trim().equals(mSecondaryNumber.getPrefix())){
				mFirstNameText.setText(mApplication.getStringByApp(R.array.label_no_cli_name));
			} else {
				mFirstNameText.setText(number);
			}
		}
		
		mMobileLayout = rootView.findViewById(R.id.calllog_details_mobile_layout);
		mMobileCallBtn = (ImageView) rootView.findViewById(R.id.calllog_details_mobile_call_btn);
		mMobileChatBtn = (ImageView) rootView.findViewById(R.id.calllog_details_mobile_chat_btn);
		mMobileLabel = (TextView) rootView.findViewById(R.id.calllog_details_mobile_label);
		mMobileText = (TextView) rootView.findViewById(R.id.calllog_details_mobile_text);
		
	
		mContactImage = (ImageView) rootView.findViewById(R.id.calllog_details_image);
		
		
		mListView = (ListView) rootView.findViewById(R.id.calllog_details_list);
		mListView.setVisibility(View.VISIBLE);
		
		mRawContactListView = (ListView) rootView.findViewById(R.id.calllog_details_numbers_listview);

		mListView.setAdapter(mAdapter);
		
		// Known contact: shows the photo, hides the single-number call bar and lists all the
		// contact's numbers through RawContactListAdapter.
		if (mIsContact && mContact != null) {
			mContactImage.setImageBitmap(mContactsCoordinator.getContactImageById(mContact.getContact_id(), true));
			mMobileLayout.setVisibility(View.GONE);
			
			mRawContactAdapter = new RawContactListAdapter(mContext, R.layout.list_item_raw_contacts, mContact.getRawContactList(), mActivity, mApplication, mTargetNumber, mSipCoordinator, mFirstName + " " + mLastName);
			
			// The target and each stored number are normalised the same way, so numbers that
			// differ only in the removed prefix or 852 part still match.
			String target = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(mTargetNumber));
			
			for (RawContact rc : mContact.getRawContactList()) {
				String number = PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(rc.getNumber()));
				
				LogManager.d("calllogDetails", "rc: " + number + ", t:" + target);
							
				// Only the first matching number is highlighted; the loop stops at the first
				// match.
				if (target.equals(number)) {
					LogManager.d("calllogDetails", "found highlight for:" + target);
					mRawContactAdapter.setHighlightItem(rc);
					break;
				}
			}

			mRawContactListView.setAdapter(mRawContactAdapter);
			
			rootView.findViewById(R.id.calllog_details_numbers_layout).setVisibility(View.GONE);
			
		} else {
			
			
			// No contact: builds the call/chat bar and the add-contact actions for the raw number.
			String number = PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, mTargetNumber);
			
			if (number.equals("") || number.trim().equals("+")) {	// hide call bar if no number to call
				
				mMobileLayout.setVisibility(View.GONE);
				rootView.findViewById(R.id.calllog_details_divider).setVisibility(View.GONE);
				
			} else {
				mMobileLayout.setVisibility(View.VISIBLE);
				
				mMobileCallBtn.setVisibility(View.VISIBLE);
				mMobileChatBtn.setVisibility(View.VISIBLE);
				mMobileLabel.setText(mApplication.getStringByApp(R.array.label_contact_phoneHint));

				// The span covers the whole number text, so a tap anywhere on it dials through
				// CallOnClickListener.
				SpannableString spanString = new SpannableString(number);
				spanString.setSpan(new CustomClickableSpan(mTargetNumber), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mMobileText.setText(spanString);
								
				// Color.parseColor throws IllegalArgumentException if the theme's colour code
				// cannot be parsed.
				mMobileLabel.setTextColor(Color.parseColor(mColor));
				mMobileCallBtn.setImageDrawable(new ClickEffectDrawable(mContext, "btn_contact_call", mSuffix));
				mMobileChatBtn.setImageDrawable(new ClickEffectDrawable(mContext, "btn_contact_chat", mSuffix));
				
				mMobileText.setOnClickListener(new CallOnClickListener(mTargetNumber));
				((View) mMobileCallBtn.getParent()).setOnClickListener(new CallOnClickListener(mTargetNumber));
				((View) mMobileChatBtn.getParent()).setOnClickListener(new ChatOnClickListener(removePrefix(mTargetNumber), mSecondaryNumber.getMsisdn()));
				
				
				mAddToNewContactLayout = rootView.findViewById(R.id.calllog_details_add_new_contact_layout);
				mAddToNewContactLayout.setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.calllog_details_add_new_contact_text)).setText(mApplication.getStringByApp(R.array.btn_createNewContact));
				AonTheme theme = mSecondaryNumber.getTheme();
				((TextView) rootView.findViewById(R.id.calllog_details_add_new_contact_text)).setTextColor(getTextColorStateList(theme));
				
				mAddToNewContactLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The host activity handles creating the contact; this fragment only
						// passes the number on.
						mCLDListener.onAddNewContactClicked(mTargetNumber);
					}
					
				});
				
				mAddToExistingContactLayout = rootView.findViewById(R.id.calllog_details_add_to_existing_contact_layout);
				mAddToExistingContactLayout.setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.calllog_details_add_to_existing_contact_text)).setText(mApplication.getStringByApp(R.array.btn_addToExistingContact));
				((TextView) rootView.findViewById(R.id.calllog_details_add_to_existing_contact_text)).setTextColor(getTextColorStateList(theme));
				
				mAddToExistingContactLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCLDListener.onAddToExistingContactClicked(mTargetNumber);
					}
				});
			
			}
		}
	}
	
	
	/**
	 * Returns null unchanged. A number starting with the secondary prefix loses exactly four
	 * characters, whatever the prefix's length.
	 */
	private String removePrefix(String input) {
		if (input == null) 
			return input;
		if (input.startsWith(mSecondaryNumber.getPrefix())) {
			return input.substring(4);
		} else {
			return input;
		} 
	}
	
	
	/**
	 * Opens a chat with the number. It reuses an existing one-to-one room when one exists,
	 * otherwise it starts a new chat.
	 */
	private class ChatOnClickListener implements View.OnClickListener {

		String mNumber = "";
		String mSnMsisdn = "";
		
		public ChatOnClickListener(String number, String sn_msisdn) {
			// A leading "+" is dropped before PhoneNumUtil.removePrefix runs, so that helper sees
			// the number without it.
			mNumber = number;
			if (mNumber.startsWith("+"))
				mNumber = mNumber.substring(1);
			
			mNumber = PhoneNumUtil.removePrefix(mNumber);
			mSnMsisdn = sn_msisdn;
		}
		
		@Override
		public void onClick(View view) {
			// Chat opens only while the currently selected secondary number is Active; otherwise
			// the tap does nothing.
			if (mApplication.getSelectedSecondaryNumber().getStatus() != SecondaryNumber.Status.Active) {
				return;
			}
			
	        Intent intent = new Intent(mActivity, ChatDetailsActivity.class);
	        
	    	ArrayList<String> members = new ArrayList<String>();
			members.add(mSnMsisdn);
			members.add(mNumber);
			
			// Finds the rooms that contain both this user's MSISDN and the other number.
			ArrayList<AonChatRoom> chatrooms = mChatroomListCoordinator.getChatRoom(members);
			
			String chatroomId = "";
			// Only rooms with at most two members count. If several qualify, the last one in the
			// list wins because the loop keeps overwriting chatroomId.
			for (int i = 0; i < chatrooms.size(); i++)
				if (chatrooms.get(i).getMembers().size() <= 2) {
					chatroomId = String.valueOf(chatrooms.get(i).getId());
				}
				
			// An existing room opens by id; otherwise ChatDetailsActivity gets isAdd and the
			// number so it can create a room.
			if (!chatroomId.equals(""))
				intent.putExtra("chatroomId", chatroomId);
			else {
				intent.putExtra("isAdd", true);
				intent.putExtra("number", mNumber);
			}
	        
	        startActivity(intent);
		}
		
	}
	
	/**
	 * Dials the number. It uses SIP when the secondary number has SIP enabled; otherwise it asks
	 * the host activity to dial.
	 */
	private class CallOnClickListener implements View.OnClickListener {

		String mNumber;
		
		
		public CallOnClickListener(String number) {
			mNumber = number ;
		}
		
		@Override
		public void onClick(View view) {
			// Calling is blocked unless the selected secondary number is Active.
			if (mApplication.getSelectedSecondaryNumber().getStatus() != SecondaryNumber.Status.Active) {
				return;
			}
			
			boolean isOTT = false;
			
			if (mApplication.isOTT() || Debug.DEBUG_OTT_USER) {
				isOTT = true;
			}
			
			NetworkManager nm =  new NetworkManager(mContext);
			NetworkStatus ns = nm.getStatusNow();
			
			// The dial string depends on the secondary prefix, the current roaming state, SIP and
			// trial flags, and whether the secondary number is an EC number.
			String phoneForDial = 
					 PhoneNumUtil.getPhoneForDial(mNumber, mSecondaryNumber.getPrefix(), ns.isRoamingOn(), 
					mApplication.isSIPEnabled(mSecondaryNumber), mApplication.isInTrial(), mSecondaryNumber.isEcNumber());
			
			LogManager.d("CallLogDetailsFragment", "dial out as:" + phoneForDial);
			
			if (mApplication.isSIPEnabled(mSecondaryNumber)) {
				// The dial string is passed for both of its parameters, and the unformatted number
				// is passed separately.
				dialBySIP(mApplication.getSelectedSecondaryNumber(), mNumber, phoneForDial, phoneForDial, mSipCoordinator);
			} else {
				// The host activity is cast to CommonActivity, so the fragment must be hosted by
				// one on this path.
				if (mActivity != null) {
					((CommonActivity) mActivity).requestDial(phoneForDial);
				}
			}
		}
	}
	
	/**
	 * Makes the number text a tap target that reuses CallOnClickListener.
	 */
	private class CustomClickableSpan extends ClickableSpan {

		String mNumber;
		CallOnClickListener mListener;
		
		public CustomClickableSpan(String number) {
			mNumber = number;
			
			mListener = new CallOnClickListener(mNumber);
		}
		
		@Override
		public void onClick(View widget) {
			mListener.onClick(widget);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setShadowLayer(10f, 1f, 1f, Color.WHITE);
		}
	}

	/**
	 * Re-reads the selected secondary number and its theme, rebuilds the header views on the
	 * current root and refreshes both lists.
	 */
	@Override
	public void updateUITheme() {
		super.updateUITheme();
		
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		mSuffix = mSecondaryNumber.getTheme().getSuffix();
		mColor = mSecondaryNumber.getTheme().getColorCode();
		
		setView(getView());
		
		mAdapter.notifyDataSetChanged();
		if (mRawContactAdapter != null) {
			mRawContactAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Converts dp to pixels and truncates the result, e.g. 6 dp at density 1.5 gives 9 px.
	 */
	private int dpToPx(Resources res, int dp){
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,res.getDisplayMetrics());
	}

	/**
	 * Builds a single-line name view that ends with an ellipsis. Its tag lets setView find and
	 * remove it on the next rebuild.
	 */
	private FlexibleTextView makeNameTextView(String tag) {
		FlexibleTextView nameText = new FlexibleTextView(mContext);
		nameText.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));
		nameText.setPadding(0, 0, dpToPx(getResources(), 6), 0);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		nameText.setMaxLines(1);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX stops the size from being scaled
		// again.
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.recent_details_common_fontsize));
		
		nameText.setTag(tag);
		
		return nameText;
	}

}
