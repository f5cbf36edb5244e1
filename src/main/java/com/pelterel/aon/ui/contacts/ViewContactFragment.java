/*
 * Shows one phone contact, looked up by id, with its name, photo and phone numbers, and lets the
 * user call or chat with those numbers. The contact id comes from the fragment arguments or the
 * saved state in onCreateView, and onSaveInstanceState writes it back. Each onResume or updateView
 * call rebuilds the screen through setView, which reloads the contact from ContactsCoordinator.
 * The click listeners act only while the selected secondary number is Active. Calls go either to
 * the host activity's dialer or to SIP.
 */
package com.pelterel.aon.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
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
import com.pelterel.aon.ui.chat.ChatDetailsActivity;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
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

public class ViewContactFragment extends AonThemeFragment {
	private ContactsCoordinator mContactCoordinator;
	private String   mContactId;
	private ListView mListView;
	private ImageView mMobileChatBtn, mHomeChatBtn, mWorkChatBtn, mMobileCallBtn, mWorkCallBtn, mHomeCallBtn;
	private Contact mContact;
	private FlexibleTextView mFirstNameText, mLastNameText;
	private TextView mWorkNumber, mHomeNumber, mMobileNumber;
	private RawContactListAdapter mAdapter;
	/**
	 * Cached copy of the application's selected secondary number; it is refreshed only in
	 * onCreateView and updateUITheme, and its theme supplies the label and button colors.
	 */
	private SecondaryNumber mSecondaryNumber;
	private ChatRoomListCoordinator mChatroomListCoordinator;
	/**
	 * Assigned only in initSip, so initSip has to run before setView builds the list adapter and
	 * before a call click, or both receive null.
	 */
	private SipCoordinator mSipCoordinator;
	
	
	private SipListener mListener;

	public void initSip(SipListener listener){
		mListener = listener;
		mSipCoordinator = SipCoordinator.getInstance(mContext, mListener,mApplication);
	}

	/**
	 * Stores the id under "contactId", the same key that onCreateView and onSaveInstanceState use;
	 * the listener argument is not stored here.
	 */
	public static ViewContactFragment newInstance(String id, SipListener listener) {
		ViewContactFragment f = new ViewContactFragment();
		Bundle args = new Bundle();
		args.putString("contactId", id);
		f.setArguments(args);
		return f;
	}
	
	public ViewContactFragment() {}


	@Override
	public void onAttach(Activity activity) {
		// 連接Activity
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 呼叫super. onCreate()
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 建立View物件
		View view = inflater.inflate(R.layout.fragment_view_contacts, container, false);
		// If the app process was killed, the view is returned without any coordinator or contact
		// state, and onResume returns early for the same check.
		if (isAppKilled()) { return view; }
		// A restored fragment takes the id from its saved state, which may differ from the
		// original arguments after updateContactId.
		if (savedInstanceState == null) {
			mContactId = getArguments().getString("contactId");
		}else{
			mContactId = savedInstanceState.getString("contactId");
		}
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		mContactCoordinator = new ContactsCoordinator(mContext, mApplication );
		mChatroomListCoordinator = new ChatRoomListCoordinator(mContext,mActivity);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAppKilled()) { return; }
		// getView() returns the view built in onCreateView, so every resume reloads the contact
		// and redraws it.
		View view = getView();
		setView(view);
	}
	/**
	 * Only the id and the contact data change here; the screen keeps the old contact until
	 * updateView or the next onResume calls setView.
	 */
	public void updateContactId(int id){
		mContactId = String.valueOf(id);
		mContact = mContactCoordinator.getContactDetailsById(mContactId);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 呼叫super. onSaveInstanceState()
		super.onSaveInstanceState(outState);
		outState.putString("contactId",mContactId);
	}
	/**
	 * Needs mContact, the three number TextViews and the call and chat buttons to be set by
	 * setView first. Raw contacts with null or empty numbers are skipped. When two raw contacts
	 * share a type, the later one wins: with mobile "0912" then "0933", the row shows "0933" and
	 * its listeners dial "0933".
	 */
	private void setNumbersView(View view){
		String colorCode = mSecondaryNumber.getTheme().getSuffix();
		
		// The texts are cleared first because the emptiness checks below decide whether each row
		// is shown.
		mHomeNumber.setText("");
		mWorkNumber.setText("");
		mMobileNumber.setText("");
		ArrayList<RawContact> contactList = mContact.getRawContactList();
		for (int i = 0; i < contactList.size(); i++ ){
			RawContact rawContact = contactList.get(i);
			if (rawContact.getNumber() != null && !rawContact.getNumber().equals("")) {
				int phoneType = rawContact.getPhoneType();
				switch (phoneType) {
				case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
					mHomeNumber.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, rawContact.getNumber()));
					mHomeNumber.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
					mHomeCallBtn.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
					mMobileNumber.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, rawContact.getNumber()));
					mMobileNumber.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
					mMobileCallBtn.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
					// Only the mobile row gets a chat listener; it pairs the number with this
					// secondary number's MSISDN.
					mMobileChatBtn.setOnClickListener(new ChatOnClickListener(rawContact.getNumber(),mSecondaryNumber.getMsisdn()));
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
					mWorkNumber.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, rawContact.getNumber()));
					mWorkNumber.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
					mWorkCallBtn.setOnClickListener(new CallOnClickListener(rawContact.getNumber()));
					break;
				}
			}
		}
		if (mHomeNumber.getText().length() == 0) {
			view.findViewById(R.id.contact_view_home_layout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.contact_view_home_layout).setVisibility(View.VISIBLE);
			mHomeCallBtn.setImageDrawable(new ClickEffectDrawable(mContext,"btn_contact_call",colorCode));
		}
		if (mWorkNumber.getText().length() == 0) {
			view.findViewById(R.id.contact_view_work_layout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.contact_view_work_layout).setVisibility(View.VISIBLE);
			mWorkCallBtn.setImageDrawable(new ClickEffectDrawable(mContext,"btn_contact_call",colorCode));
		}
		if (mMobileNumber.getText().length() == 0) {
			view.findViewById(R.id.contact_view_mobile_layout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.contact_view_mobile_layout).setVisibility(View.VISIBLE);
			mMobileCallBtn.setImageDrawable(new ClickEffectDrawable(mContext,"btn_contact_call",colorCode));
			mMobileChatBtn.setImageDrawable(new ClickEffectDrawable(mContext,"btn_contact_chat",colorCode));
		}
		// The outer numbers layout is hidden only when all three rows are empty.
		if (mHomeNumber.getText().length() == 0 && mWorkNumber.getText().length() == 0 && mMobileNumber.getText().length() == 0) {
			view.findViewById(R.id.contact_view_numbers_layout).setVisibility(View.GONE);
		} 
	}
	private void setView(View view){
		// getView() is null before onCreateView and after the view is destroyed, so updateView
		// then does nothing.
		if(view == null){ 
			return; 
		}
		// Color.parseColor throws IllegalArgumentException for a code it cannot parse, so the
		// theme's color code must be a valid color string.
		String colorCode = mSecondaryNumber.getTheme().getColorCode();

		mContact = mContactCoordinator.getContactDetailsById(mContactId);
		mFirstNameText = makeNameTextView("firstname");
		mLastNameText = makeNameTextView("lastname");

		ViewGroup nameTextContainer = (ViewGroup) view.findViewById(R.id.contact_view_display_name_layout);
		// New name views are made on each call, so the container is cleared first to keep the
		// names from piling up.
		nameTextContainer.removeAllViews();

		// In Chinese the last name comes before the first name; every other language puts the
		// first name first.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese){
			nameTextContainer.addView(mLastNameText);
			nameTextContainer.addView(mFirstNameText);
		}else{
			nameTextContainer.addView(mFirstNameText);
			nameTextContainer.addView(mLastNameText);
		}

		mWorkNumber = (TextView) view.findViewById(R.id.contact_view_work_text);
		mHomeNumber = (TextView) view.findViewById(R.id.contact_view_home_text);
		mMobileNumber = (TextView) view.findViewById(R.id.contact_view_mobile_text);

		mListView = (ListView) view.findViewById(R.id.contact_view_numbers_listview);
		mFirstNameText.setText(mContact.getFirstName());
		mLastNameText.setText(mContact.getLastName());


		// A first name is shown in bold only when neither name contains Chinese text; otherwise
		// both names use the regular weight.
		if ( mApplication.isChineseString(mContact.getFirstName()) || mApplication.isChineseString(mContact.getLastName())){
			mLastNameText.setFontType(AonFontType.Regular);
			mFirstNameText.setFontType(AonFontType.Regular);
		}else{
			mLastNameText.setFontType(AonFontType.Regular);
			mFirstNameText.setFontType(AonFontType.Bold);
		}

		// When the contact has no photo, the edit-photo drawable is shown in its place.
		Bitmap bitmap = mContactCoordinator.getContactImageById(mContactId,false);
		if(bitmap != null){
			((ImageView) (view.findViewById(R.id.contact_view_image))).setImageBitmap(bitmap);
		}else{
			((ImageView) (view.findViewById(R.id.contact_view_image))).setImageResource(R.drawable.btn_contact_photo_edit);
		}

		//Show number of each type
		mMobileChatBtn = (ImageView) view.findViewById(R.id.contact_view_mobile_chat_btn);
		mWorkChatBtn = (ImageView) view.findViewById(R.id.contact_view_work_chat_btn);
		mHomeChatBtn = (ImageView) view.findViewById(R.id.contact_view_home_chat_btn);
		
		mMobileCallBtn = (ImageView) view.findViewById(R.id.contact_view_mobile_call_btn);
		mWorkCallBtn = (ImageView) view.findViewById(R.id.contact_view_work_call_btn);
		mHomeCallBtn = (ImageView) view.findViewById(R.id.contact_view_home_call_btn);
		
		((TextView) (view.findViewById(R.id.contact_view_home_label))).setText(mApplication.getStringByApp(R.array.label_phone_type_home));
		((TextView) (view.findViewById(R.id.contact_view_work_label))).setText(mApplication.getStringByApp(R.array.label_phone_type_work));
		((TextView) (view.findViewById(R.id.contact_view_mobile_label))).setText(mApplication.getStringByApp(R.array.label_phone_type_mobile));
		
		((TextView) (view.findViewById(R.id.contact_view_home_label))).setTextColor(Color.parseColor(colorCode));
		((TextView) (view.findViewById(R.id.contact_view_work_label))).setTextColor(Color.parseColor(colorCode));
		((TextView) (view.findViewById(R.id.contact_view_mobile_label))).setTextColor(Color.parseColor(colorCode));

		// Of the chat buttons, only the mobile one is visible; the work and home ones stay
		// INVISIBLE, so they still take up space.
		mMobileChatBtn.setVisibility(View.VISIBLE);
		mWorkChatBtn.setVisibility(View.INVISIBLE);
		mHomeChatBtn.setVisibility(View.INVISIBLE);

		mMobileChatBtn.setVisibility(View.VISIBLE);
		mWorkCallBtn.setVisibility(View.VISIBLE);
		mHomeCallBtn.setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.contact_view_call_button).setVisibility(View.GONE);
		view.findViewById(R.id.contact_view_sms_button).setVisibility(View.GONE);

		if(mContact.getRawContactList()!=null){

			// The adapter gets the raw contacts, the SIP coordinator and a display name such as
			// "Ann Lee" built from first name, space and last name, and renders each number as a
			// list row.
			mAdapter = new RawContactListAdapter( mContext,
					R.layout.list_item_raw_contacts,
					mContact.getRawContactList(),
					mActivity, mApplication, null, mSipCoordinator, 
					mContact.getFirstName() + " " + mContact.getLastName()
					);

			mListView.setAdapter(mAdapter);


		}
		// The fixed home, work and mobile rows are hidden, so the numbers appear only through the
		// list adapter.
		view.findViewById(R.id.contact_view_numbers_layout).setVisibility(View.GONE);
		
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates by the int cast: 6 dp at
	 * density 2.0 gives 12 px, and at 1.5 it gives 9 px.
	 */
	private int dpToPx(Resources resources, int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, resources.getDisplayMetrics());
	}
	/**
	 * Each name is one line cut with an ellipsis, with 6 dp of right padding to separate the two
	 * names; the tag string labels which name the view holds.
	 */
	private FlexibleTextView makeNameTextView(String text){
		FlexibleTextView textView = new FlexibleTextView(mContext);
		FlowLayout.LayoutParams textParam = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParam);
		textView.setPadding(0, 0, dpToPx(getResources(), 6), 0);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setMaxLines(1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.contact_details_number_fontsize));
		textView.setTag(text);
		return textView;
	}
	public void updateView(){
		setView(getView());
	}
	@Override
	public void updateUITheme() {
		super.updateUITheme();
		// Only the cached number is refreshed; colors that setView already applied change only
		// when setView runs again.
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		
	}

	/**
	 * Dials one stored number, converted by PhoneNumUtil.getPhoneForDial using the number's
	 * prefix, the current roaming state, SIP enablement, trial state and the EC flag.
	 */
	private class CallOnClickListener implements View.OnClickListener {

		String mNumber;
		public CallOnClickListener(String number){
			mNumber = number;
		}

		@Override
		public void onClick(View arg0) {
			// The status check reads the application's current selection, while the dial settings
			// below use the cached mSecondaryNumber.
			if(mApplication.getSelectedSecondaryNumber().getStatus() != SecondaryNumber.Status.Active){
				return;
			}
			if (mApplication.isOTT()){
			}else{
				if(Debug.DEBUG_OTT_USER){
				}
			}

			// Roaming is read at click time, so the dial string follows the network state when the
			// user taps.
			NetworkManager networkManager = new NetworkManager(mContext);
			NetworkStatus status = networkManager.getStatusNow();

			String dialNumber = PhoneNumUtil.getPhoneForDial(mNumber,
					mSecondaryNumber.getPrefix(),
					status.isRoamingOn(),
					mApplication.isSIPEnabled(mSecondaryNumber),
					mApplication.isInTrial(),
					mSecondaryNumber.isEcNumber());

			LogManager.d("ViewContactFragment","dial out as:"+dialNumber);
			// Without SIP the host activity must be a CommonActivity, or the cast fails. With SIP,
			// both the raw and the converted numbers are passed, along with the name shown on
			// screen.
			if(!mApplication.isSIPEnabled(mSecondaryNumber)){
				if(mActivity != null){
					((CommonActivity)mActivity).requestDial(dialNumber);
				}
			}else{
				dialBySIP(mApplication.getSelectedSecondaryNumber(),
						mNumber,
						dialNumber,
						mFirstNameText.getText()+" "+mLastNameText.getText(),mSipCoordinator
						);
			}
		}
	}
	/**
	 * Opens ChatDetailsActivity for a one-to-one chat with a number, reusing an existing room when
	 * one is found.
	 */
	private class ChatOnClickListener implements View.OnClickListener {

		String mNumber = "";
		String mSnMsisdn = "";
		public ChatOnClickListener(String number,String snMsisdn){
			mNumber = number;
			// The number is normalized once, at construction: "+85291234567" loses its leading "+"
			// to become "85291234567", and then PhoneNumUtil.removePrefix is applied.
			if (mNumber.startsWith("+")) mNumber = mNumber.substring(1);
			mNumber = PhoneNumUtil.removePrefix(mNumber);
			mSnMsisdn = snMsisdn;
		}

		@Override
		public void onClick(View arg0) {
			if(mApplication.getSelectedSecondaryNumber().getStatus() != SecondaryNumber.Status.Active){
				return;
			}
			
			Intent intent;
			intent = new Intent(mActivity,ChatDetailsActivity.class);

				
			ArrayList<String> members = new ArrayList<>();
			members.add(mSnMsisdn);
			members.add(mNumber);
			// Rooms are looked up by the pair of this secondary number's MSISDN and the contact
			// number.
			ArrayList<AonChatRoom> rooms = mChatroomListCoordinator.getChatRoom(members );
			String chatroomId="";
			// Rooms with more than two members are group chats and are skipped; when several rooms
			// qualify, the last one in the list is used.
			for (int i = 0; i < rooms.size(); i++){
				if (rooms.get(i).getMembers().size() <= 2){
					chatroomId = String.valueOf(rooms.get(i).getId());
				}
			}
			// With no matching room, the activity gets "isAdd" and the number so it can create
			// one.
			if (!chatroomId.equals("")){
				intent.putExtra("chatroomId", chatroomId);
			}else{
				intent.putExtra("isAdd", true);
				intent.putExtra("number", mNumber);
			}
			startActivity(intent);
		}
	}

}
