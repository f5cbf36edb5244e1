/*
 * Runs a phone dial pad. The typed number is kept raw in mNumber and shown in an auto-fitting text
 * field, spaced and sometimes truncated behind a leading "...". Pressing call dials it through the
 * activity's requestDial or over SIP, depending on the selected secondary number. Key taps, the
 * plus long press and backspace edit mNumber, and NumberTextWatcher reacts to each text change by
 * moving the backspace button and cutting the display to three lines. Each digit tap, unless a
 * pending skip tag suppresses it, also starts SearchContactNameTask, which matches the number
 * against a contact list that LoadContactTask fills on start and CleanContactTask drops on stop,
 * coordinated through mContactsLock, mLoadingContact and mLoadGeneration.
 */
package com.pelterel.aon.ui.dial;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.pelterel.aon.R;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.pelterel.aon.ui.custom.FlexibleEditText;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialPadFragment extends AonThemeFragment {

	/**
	 * Resource id used only as a view tag key on mNumText. A Boolean false stored there means the
	 * next text change was written by this class, so the watcher and key handler skip it once and
	 * reset the tag to true.
	 */
	private final int TAG_KEY_NEED_UI_UPDATE = R.id.about_chat;
	private SecondaryNumber mSecondaryNumber;

	private FlexibleEditText mNumText;
	private TextView mContactNameText;
	private FlexibleTextView mCallText;
	private ImageButton mBackspaceBtn;

	private View m0Btn;
	private View m1Btn;
	private View m2Btn;
	private View m3Btn;
	private View m4Btn;
	private View m5Btn;
	private View m6Btn;
	private View m7Btn;
	private View m8Btn;
	private View m9Btn;
	private View mStarBtn;
	private View mWellBtn;

	private LruCache<Integer, Drawable> mDrawableCache;

	private SipListener mListener = null;
	private SipCoordinator mSipCoordinator;

	/**
	 * Contacts for the selected prefix, replaced by LoadContactTask and nulled by
	 * CleanContactTask. SearchContactNameTask reads it under mContactsLock, and null gives no
	 * search hits.
	 */
	private ArrayList<Object> mAonContacts = null;
	private final Object mContactsLock = new Object();
	/**
	 * Incremented on the UI thread at every load start; CleanContactTask compares a snapshot with
	 * it to tell whether a newer load began after it was queued.
	 */
	private volatile int mLoadGeneration = 0;
	/**
	 * True from LoadContactTask.onPreExecute to its onPostExecute; background searches and
	 * cleanups poll it once a second until it drops.
	 */
	private boolean mLoadingContact = false;

	/**
	 * Raw dialled characters without display spacing or "..." truncation; this, not the text
	 * field, is what gets dialled and searched.
	 */
	private String mNumber = "";
	/**
	 * Number of the last non-EC call, put back into the pad when the call button is pressed on an
	 * empty pad.
	 */
	private String mLastCalledNumber = "";

	private AonTheme mTheme;

	/**
	 * Set for 2000 ms after a dial attempt by setEnableDial, so repeated taps on the call button
	 * are ignored.
	 */
	private boolean mIsDisabledDial = false;
	/**
	 * Set when refreshStatus dims the call button; the call click does nothing while it is true.
	 */
	private boolean mIsDisabledDialBtn = false;

	public void setActivity(DialPadActivity activity) {
		mActivity = activity;
	}

	/**
	 * Supplies the coordinator that the call click hands to dialBySIP, so it has to run before a
	 * SIP call is placed.
	 */
	public void initSip(SipListener listener) {
		mListener = listener;
		mSipCoordinator = SipCoordinator
				.getInstance(mContext, mListener, mApplication);
	}

	public static DialPadFragment newInstance(SipListener listener) {
		DialPadFragment f = new DialPadFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each return to the foreground starts with an empty pad, then re-reads the selected number's
	 * status to enable or dim the call button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mNumText != null) {
			mNumText.setText("");
			mBackspaceBtn.setVisibility(View.INVISIBLE);
		}
		mNumber = "";
		refreshStatus();
	}

	/**
	 * Loads contacts in the background unless the app is marked killed or a load is already
	 * running, so this path never starts two overlapping loads.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (((CommonActivity) mActivity).isKilledApp()) {
			return;
		}
		if (mLoadingContact) {
			return;
		}
		new LoadContactTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Drops the contact list when the fragment stops; the task waits for any running load to
	 * finish first.
	 */
	@Override
	public void onStop() {
		super.onStop();
		new CleanContactTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * The dial button is enabled for an Active number, or for any EC number whatever its status.
	 * With no selected number nothing changes.
	 */
	public void refreshStatus() {
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		if (mSecondaryNumber == null) {
			return;
		}
		LogManager.d("RefreshStatus", mSecondaryNumber.getStatus().toString());

		if (mSecondaryNumber.getStatus() != SecondaryNumber.Status.Active && !mSecondaryNumber.isEcNumber()) {
			setEnableDialButton(false);
		} else {
			setEnableDialButton(true);
		}
	}

	/**
	 * Disabling schedules a Timer that re-enables after 2000 ms. The re-enable call runs on the
	 * Timer's thread and only clears the flag, and each disable creates its own Timer.
	 */
	private void setEnableDial(boolean isEnableDial) {
		mIsDisabledDial = !isEnableDial;
		if (!isEnableDial) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					LogManager.i("DialPadFragment", "enable dial again");
					setEnableDial(true);
				}
			}, 2000);
		}
	}

	/**
	 * Before the view exists this returns without touching mIsDisabledDialBtn, so the state is
	 * applied on a later refreshStatus.
	 */
	private void setEnableDialButton(boolean isEnableDialButton) {

		View layout = getView();
		if (layout == null)
			return;

		mIsDisabledDialBtn = !isEnableDialButton;
		if (!isEnableDialButton) {
			layout.findViewById(R.id.dialpad_call_layout)
					.setBackgroundResource(R.drawable.shape_btn_red_dim);
		} else {
			layout.findViewById(R.id.dialpad_call_layout)
					.setBackgroundResource(R.drawable.btn_red_style);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_dialpad, container,
				false);

		// When the app is marked killed, the bare layout is returned with no listeners, so the
		// keys do nothing.
		if(isAppKilled()){
			return layout;
		}
		setView(layout);

		return layout;
	}

	/**
	 * Also called by updateUITheme on the existing view, so everything here runs twice. Click
	 * listeners are simply replaced, while the text watcher is guarded by the plain view tag
	 * further down.
	 */
	private void setView(View layout) {
		if (layout == null) {
			return;
		}

		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		mTheme = mSecondaryNumber.getTheme();

		mNumText = (FlexibleEditText) layout
				.findViewById(R.id.dialpad_number_text);
		int fontsize = getResources().getDimensionPixelSize(
				R.dimen.dial_number_min_fontsize);
		mNumText.setAutoFit(fontsize);
		mNumText.setFontType(AonFontType.Light);

		mContactNameText = (TextView) layout
				.findViewById(R.id.dialpad_contact_name_text);
		mBackspaceBtn = (ImageButton) layout
				.findViewById(R.id.dialpad_backspace_btn);

		mCallText = (FlexibleTextView) layout.findViewById(R.id.dial_call_text);

		mCallText.setText(mApplication.getStringByApp(R.array.btn_call));
		mCallText.setFontType(AonFontType.Light);
		mSecondaryNumber.getColor().startsWith("#");
		// The theme suffix selects the themed artwork that ClickEffectDrawable uses for each key
		// and for backspace.
		String suffix = mTheme.getSuffix();

		m0Btn = layout.findViewById(R.id.dialpad_0_btn);
		m1Btn = layout.findViewById(R.id.dialpad_1_btn);
		m2Btn = layout.findViewById(R.id.dialpad_2_btn);
		m3Btn = layout.findViewById(R.id.dialpad_3_btn);
		m4Btn = layout.findViewById(R.id.dialpad_4_btn);
		m5Btn = layout.findViewById(R.id.dialpad_5_btn);
		m6Btn = layout.findViewById(R.id.dialpad_6_btn);
		m7Btn = layout.findViewById(R.id.dialpad_7_btn);
		m8Btn = layout.findViewById(R.id.dialpad_8_btn);
		m9Btn = layout.findViewById(R.id.dialpad_9_btn);
		mStarBtn = layout.findViewById(R.id.dialpad_star_btn);
		mWellBtn = layout.findViewById(R.id.dialpad_well_btn);

		m0Btn.setOnClickListener(new NumOnClickListener("0"));
		m1Btn.setOnClickListener(new NumOnClickListener("1"));
		m2Btn.setOnClickListener(new NumOnClickListener("2"));
		m3Btn.setOnClickListener(new NumOnClickListener("3"));
		m4Btn.setOnClickListener(new NumOnClickListener("4"));
		m5Btn.setOnClickListener(new NumOnClickListener("5"));
		m6Btn.setOnClickListener(new NumOnClickListener("6"));
		m7Btn.setOnClickListener(new NumOnClickListener("7"));
		m8Btn.setOnClickListener(new NumOnClickListener("8"));
		m9Btn.setOnClickListener(new NumOnClickListener("9"));
		// Star and hash keys only work when SIP is disabled
		if (!mApplication.isSIPEnabled(mSecondaryNumber)) {
		mStarBtn.setOnClickListener(new NumOnClickListener("*"));
		mWellBtn.setOnClickListener(new NumOnClickListener("#"));
		}

		m0Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_0", suffix, false));
		m1Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_1", suffix, false));
		m2Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_2", suffix, false));
		m3Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_3", suffix, false));
		m4Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_4", suffix, false));
		m5Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_5", suffix, false));
		m6Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_6", suffix, false));
		m7Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_7", suffix, false));
		m8Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_8", suffix, false));
		m9Btn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_9", suffix, false));
		if (!mApplication.isSIPEnabled(mSecondaryNumber)) {
		mStarBtn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_asterisk", suffix, false));
		mWellBtn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_numpad_num", suffix, false));
		} 
		else {
			// With SIP enabled, the star key shows disabled artwork and the hash key loses its
			// background, matching their missing click listeners.
			mStarBtn.setBackgroundResource(R.drawable.btn_dial_numpad_asterisk_disable);
			mWellBtn.setBackgroundResource(0);
		}

		mBackspaceBtn.setBackgroundDrawable(new ClickEffectDrawable(mContext,
				"btn_dial_backspace", suffix, true, true));

		// Long press on 0 appends '+' to both the display and mNumber. It returns true, so no '0'
		// click follows.
		layout.findViewById(R.id.dialpad_0_btn).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						mNumText.setText(mNumText.getText().toString() + '+');

						if (mBackspaceBtn.getVisibility() != View.VISIBLE) {
							mBackspaceBtn.setVisibility(View.VISIBLE);
						}

						mNumber = mNumber + '+';
						LogManager.i("DialPadFragment", "mNumber:" + mNumber);
						return true;
					}
				});

		layout.findViewById(R.id.dialpad_number_text_layout)
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// Registering, opening and then unregistering gives the view a context
						// menu only for this long-press gesture.
						mActivity.registerForContextMenu(view);
						mActivity.openContextMenu(view);
						mActivity.unregisterForContextMenu(view);

						return true;
					}
				});

		mNumText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mActivity.registerForContextMenu(view);
				mActivity.openContextMenu(view);
				mActivity.unregisterForContextMenu(view);
				return true;
			}
		});

		layout.findViewById(R.id.dialpad_backspace_clickable_area)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On an empty display nothing is deleted; only the visibility check below
						// runs.
						if (mNumText.getText().length() > 0) {
							if (mNumber.length() > 0) {
								mNumber = mNumber.subSequence(0,
										mNumber.length() - 1).toString();
							} else {
								mNumber = "";
							}

							// The display is truncated: the visible tail after "..." is looked up
							// in the shortened mNumber. When it is found at an index pos of at
							// least 1, the character at pos - 1 is shown in front and the last
							// visible character is dropped, sliding the window one step left.
							// Otherwise the full number is redrawn with spaces.
							if (mNumText.getText().toString()
									.startsWith("...")) {
								boolean lastOne = false;

								// Tag true makes the watcher process the text about to be set, so
								// it can truncate again if the text still needs more than three
								// lines.
								mNumText.setTag(TAG_KEY_NEED_UI_UPDATE, true);

								String text = mNumText.getText().toString()
										.substring(3);
								int pos = mNumber.lastIndexOf(text);

								String start = "";
								if (pos < 1) {
									lastOne = true;
								} else {
									start = String.valueOf(mNumber
											.charAt(pos - 1));
								}

								if (lastOne == false) {
									mNumText.setText("..."
											+ start
											+ text.subSequence(0,
													text.length() - 1));
								} else {
									mNumText
											.setText(PhoneNumUtil
													.displayPhoneNumAddSpaceOnly(
															mSecondaryNumber
																	.getPrefix(),
															mNumber));
								}
							} else {
								mNumText.setText(PhoneNumUtil
										.displayPhoneNumAddSpaceOnly(
												mSecondaryNumber.getPrefix(),
												mNumber));
							}
						}

						if (mNumText.getText().length() == 0) {
							mBackspaceBtn.setVisibility(View.INVISIBLE);
						}

						LogManager.i("DialPadFragment", "mNumber:" + mNumber);
					}
				});

		layout.findViewById(R.id.dialpad_backspace_clickable_area)
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						mNumText.setText("");
						mNumber = "";
						mBackspaceBtn.setVisibility(View.INVISIBLE);
						LogManager.i("DialPadFragment", "mNumber:" + mNumber);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});

		mBackspaceBtn.setVisibility(View.INVISIBLE);
		layout.findViewById(R.id.dialpad_call_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When Debug.DEBUG_HARDCODE_CHATROOM is set, the call button only logs
						// chat room queries for the selected number and never dials.
						if (Debug.DEBUG_HARDCODE_CHATROOM) {
							Toast.makeText(mContext, "ENABLED DEBUG CHATROOM",
									Toast.LENGTH_LONG).show();
							ChatRoomListCoordinator mChatRoomListCoordinator = new ChatRoomListCoordinator(
									mContext, mActivity);

							LogManager
									.i("TestMethodTask",
											"start to use old method to query chatroom");
							ArrayList<AonChatRoom> chatroomList1 = mChatRoomListCoordinator
									.getChatRoom(mSecondaryNumber.getMsisdn());
							LogManager.d("TestMethodTask",
									"---old method done---");
							LogManager.i("TestMethodTask",
									"chatroomList1 size: "
											+ chatroomList1.size());

							LogManager
									.i("TestMethodTask",
											"start to use new method to query chatroom");
							ArrayList<AonChatRoom> chatroomList2 = mChatRoomListCoordinator
									.getChatRoomWithLastMessage(mSecondaryNumber
											.getMsisdn());
							LogManager.d("TestMethodTask",
									"---new method done---");
							LogManager.i("TestMethodTask",
									"chatroomList2 size: "
											+ chatroomList2.size());
							for (int i = 0; i < 10; i++)
								LogManager.i("TestMethodTask", chatroomList2
										.get(i).toString());
							return;
						}
						LogManager.i("DialPadFragment", "mIsDisabledDial:"
								+ mIsDisabledDial);
						// Either the dial cooldown or the dimmed button makes the tap a no-op.
						if (mIsDisabledDial || mIsDisabledDialBtn) {
							return;
						}
						String trimText = mNumber;
						LogManager.i("DialPadFragment", "dial num:" + trimText);
						// Empty pad: it is refilled with the last called number instead of
						// dialling, so a second tap redials.
						if (trimText == null || trimText.length() == 0) {
							setNumber(mLastCalledNumber);
							return;
						}
						// Starts the 2000 ms cooldown before any checks; the invalid-number branch
						// below lifts it at once.
						setEnableDial(false);

						// A number equal to the bare prefix, or to "852" alone, is rejected with
						// an alert.
						if (trimText.equals(mSecondaryNumber.getPrefix())
								|| trimText.equals("852")) {
							((CommonActivity) mActivity)
									.showAlertDialog(
											mApplication
													.getStringByApp(R.array.err_dial_invalid_phone),
											mApplication
													.getStringByApp(R.array.btn_ok),
											false);
							setEnableDial(true);
							return;
						}

						NetworkManager networkManager = new NetworkManager(
								mContext);
						NetworkStatus status = networkManager.getStatusNow();

						// Roaming state, SIP, trial and EC flags all feed the conversion from the
						// typed text to the string that is actually dialled.
						String phoneForDial = PhoneNumUtil
								.getPhoneForDial(
										trimText,
										mSecondaryNumber.getPrefix(),
										status.isRoamingOn(),
										mApplication
												.isSIPEnabled(mSecondaryNumber),
										mApplication.isInTrial(),
										mSecondaryNumber != null
												&& mSecondaryNumber
														.isEcNumber());
						if (trimText.length() > 0) {
							// EC numbers hand the raw mNumber to requestDial, skip the converted
							// string and SIP, and leave mLastCalledNumber unchanged.
							if (mSecondaryNumber != null
									&& mSecondaryNumber.isEcNumber()) {
								((CommonActivity) mActivity)
										.requestDial(mNumber);
								return;
							}
							boolean isOttUser = false;
							if (mApplication.isOTT() || Debug.DEBUG_OTT_USER) {
								isOttUser = true;
							}
							LogManager.i("DialPadFragment", "isOtt?"
									+ isOttUser);
							if (!mApplication.isSIPEnabled(mSecondaryNumber)) {
								// Dial through the phone app
								if (mActivity != null) {
									((CommonActivity) mActivity)
											.requestDial(phoneForDial);
								}

							} else {
								dialBySIP(mSecondaryNumber, trimText, phoneForDial,
										mContactNameText.getText().toString(),
										mSipCoordinator);

							}
							// Recorded after both the phone-app and SIP paths.
							mLastCalledNumber = mNumber;
						}
					}
				});

		// The plain tag (no key) marks that the watcher is attached, so re-running setView through
		// updateUITheme does not add a second one.
		if (mNumText.getTag() == null || (Boolean) mNumText.getTag() == false) {
			LogManager.d("DialPadFragment", "add TextChagnedListener");
			mNumText.addTextChangedListener(new NumberTextWatcher(mBackspaceBtn));
			mNumText.setTag(true);
		}

		// Runs once after the next layout and then removes itself. If the text takes more than
		// three lines, it keeps the text up to the end of the third line minus three characters
		// and appends "...". For example, a third line ending at offset 30 keeps characters 0 to
		// 26 plus "...", 30 characters in all.
		mNumText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						LogManager.d("DialPadFragment","getlinecount "+ mNumText.getLineCount());
						if (mNumText.getLineCount() > 3) {
							int pos = mNumText.getLayout().getLineEnd(2);
							CharSequence shorttext = mNumText.getText()
									.subSequence(0, pos - 3);
							shorttext = shorttext + "...";
							mNumText.setText(shorttext);
						}
						mNumText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * Only logs the measured text width against the view width and line count.
	 */
	private void getTextWidth() {
		if (mNumText != null) {
			float textLength = mNumText.getPaint().measureText(mNumText.getText()
					.toString());
			LogManager.i("DialPadFragment", "getTextWidth" + " length:"
					+ textLength + ", TextView width:" + mNumText.getWidth()
					+ ", measuredWidth:" + mNumText.getMeasuredWidth()
					+ ", line:" + mNumText.getLineCount());
		}
	}

	/**
	 * Re-reads the selected number, then rebuilds listeners and themed key artwork on the existing
	 * view.
	 */
	@Override
	public void updateUITheme() {
		super.updateUITheme();
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		setView(getView());
	}

	// =============================================================
	// = NumOnClickListener
	// =============================================================
	private class NumOnClickListener implements View.OnClickListener {

		/**
		 * Character this key appends, one of 0 to 9, '*' or '#'.
		 */
		String num;

		public NumOnClickListener(String num) {
			this.num = num;
		}

		@Override
		public void onClick(View v) {
			// mNumber always grows by the full key; only the display may be truncated.
			mNumber = mNumber + num;
			// A false skip tag suppresses the contact search for this tap and is reset to true.
			// Otherwise a search starts with the new number and the prefix.
			if (mNumText.getTag(TAG_KEY_NEED_UI_UPDATE) != null
					&& (Boolean) mNumText.getTag(TAG_KEY_NEED_UI_UPDATE) == false) {
				mNumText.setTag(TAG_KEY_NEED_UI_UPDATE, true);
			} else {
				new SearchContactNameTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								mNumber, mSecondaryNumber.getPrefix());
			}
			String str = PhoneNumUtil.displayPhoneNumAddSpaceOnly(
					mSecondaryNumber.getPrefix(), mNumber);

			// A truncated display just gets the key appended, leaving the watcher to drop a
			// leading character if the three-line limit is passed. Otherwise the whole number is
			// re-spaced.
			if (mNumText.getText().toString().startsWith("...")) {
				mNumText.setText(mNumText.getText().toString() + num);
			} else {
				mNumText.setText(str);
			}

			if (mBackspaceBtn.getVisibility() != View.VISIBLE) {
				mBackspaceBtn.setVisibility(View.VISIBLE);
			}
			LogManager.i("DialPadFragment", "mNumber:" + mNumber + ", >"
					+ mNumText.getText() + "<");
		}
	}

	/**
	 * Returns the raw number, not the displayed text.
	 */
	public String getNumber() {
		LogManager.i("DialPadFragment", "getNumber :" + mNumber);
		return mNumber;
	}

	/**
	 * Normalises the input with trimNumberExceptPlus before storing and displaying it. Needs the
	 * view to exist, since mNumText is used without a null check.
	 */
	public void setNumber(String number) {
		LogManager.i("DialPadFragment", "setNumber :" + number);
		mNumber = PhoneNumUtil.trimNumberExceptPlus(number);

		mNumText.setText(PhoneNumUtil.displayPhoneNumAddSpaceOnly(mSecondaryNumber.getPrefix(), mNumber));

		if (mBackspaceBtn != null) {
			if (mNumText.length() > 0) {
				mBackspaceBtn.setVisibility(View.VISIBLE);
			} else {
				mBackspaceBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	// =============================================================
	// = NumberTextWatcher
	// =============================================================
	private class NumberTextWatcher implements TextWatcher {

		/**
		 * Layout params object taken from the backspace button once and edited in place on every
		 * change.
		 */
		private RelativeLayout.LayoutParams mBackBtnLayoutParams;

		public NumberTextWatcher(View backBtn) {
			mBackBtnLayoutParams = (RelativeLayout.LayoutParams) backBtn
					.getLayoutParams();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Nothing to do
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			LogManager.d("DialPadFragment", "onTextChanged s= " + s);

			// Skips the one change produced by this watcher's own setText below, resetting the tag
			// so the next change is handled.
			if (mNumText.getTag(TAG_KEY_NEED_UI_UPDATE) != null
					&& (Boolean) mNumText.getTag(TAG_KEY_NEED_UI_UPDATE) == false) {
				mNumText.setTag(TAG_KEY_NEED_UI_UPDATE, true);
				return;
			}

			if (s != null && s.length() > 0) {
				getTextWidth();
				LogManager.w("DialPadFragment", "getlinecount :"
						+ mNumText.getLineCount());
				if (mNumText.getLineCount() > 0) {
					// With two or more lines, backspace aligns with the top of the number text;
					// with one line it is centred vertically.
					if (mNumText.getLineCount() >= 2) {
						mBackBtnLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
								mNumText.getId());
						mBackspaceBtn.setLayoutParams(mBackBtnLayoutParams);
					} else {
						mBackBtnLayoutParams.addRule(RelativeLayout.ALIGN_TOP,
								RelativeLayout.TRUE);
						mBackBtnLayoutParams.addRule(
								RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);
						mBackspaceBtn.setLayoutParams(mBackBtnLayoutParams);
					}
				}

				String str = s.toString();

				// Over three lines, the first three characters become "...", so "1234 5678" turns
				// into "...4 5678". If the text is already truncated, one more leading character
				// goes, so "...4 5678" becomes "... 5678".
				if (mNumText.getLineCount() > 3) {
					// Remove the first char
					if (str.startsWith("...") == false) {
						str = "..."
								+ str.subSequence(3, mNumText.length());

						mNumText.setTag(TAG_KEY_NEED_UI_UPDATE, false);
						LogManager.d("DialPadFragment",
								"onTextChanged going to set text: ..." + str);
						mNumText.setText(str);
					} else {
						str = str.substring(3);

						mNumText.setTag(TAG_KEY_NEED_UI_UPDATE, false);
						LogManager.d("DialPadFragment",
								"onTextChanged going to set text2: " + "..."
										+ str.substring(1));
						mNumText.setText("..." + str.substring(1));
					}
				}
			} else {
				// Empty text also clears the contact name.
				mContactNameText.setText("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Nothing to do
		}
	};

	// =============================================================
	// = SearchContactNameTask
	// =============================================================
	private class SearchContactNameTask extends
			AsyncTask<String, Void, Boolean> {
		/**
		 * Number this search started with; onPostExecute compares it with mNumber to drop stale
		 * results.
		 */
		private String phoneNumber = null;
		private String contactName = null;

		@Override
		protected Boolean doInBackground(String... param) {
			boolean isDone = true;
			phoneNumber = null;
			contactName = null;


			if (param == null || param.length == 0) {
				return isDone;
			}

			if (param[0] == null) {
				return isDone;
			} else {
				phoneNumber = param[0];

				String myPhoneNum = param[1];

				// Wait contact loaded
				while (mLoadingContact) {
					try {
						LogManager.w("DialPadF", "   Sleep. SearchContactNameTask");
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}

				LogManager.w("DialPadF", "   changed num? " + mNumber + " vs " + phoneNumber);
				if (mNumber == null || mNumber.equals(phoneNumber) == false) {
					// DialPad phone num has been changed already
					return isDone;
				}

				// Non-breaking spaces (code 160) become ordinary spaces before trimming, so they
				// do not block the prefix or contact match.
				char whiteSpaceChar = 160;
				String nums = phoneNumber.replace(String.valueOf(whiteSpaceChar), " ");
				nums = nums.trim();

				// The prefix is stripped here and added back to both queries below, so a number
				// typed with or without the prefix builds the same query.
				if (nums.startsWith(myPhoneNum)) {
				nums = nums.substring(myPhoneNum.length());
				}

				// Hong Kong numbers are also searched with the 852 country code
				String alternative_phoneNum = null;
				// When PhoneNumUtil.isHongKongNum accepts the number, a second form is searched
				// too. "85291234567" and "+85291234567" both search as "91234567" and
				// "85291234567", and "91234567" adds "85291234567".
				if (PhoneNumUtil.isHongKongNum(nums)) {
					if (nums.startsWith("852")) {
						alternative_phoneNum = nums;
						nums = nums.substring(3);
					} else if (nums.startsWith("+852")) {
						alternative_phoneNum = nums.substring(1);
						nums = nums.substring(4);
					} else {
						alternative_phoneNum = "852" + nums;
					}
				}

				// Both queries carry the prefix in front and must equal a stored raw contact
				// number exactly.
				String query0 = myPhoneNum + nums;
				String query1 = null;
				if (alternative_phoneNum != null) {
					query1 = myPhoneNum + alternative_phoneNum;
				}
				LogManager.w("DialPadF", "   Search " + query0);
				LogManager.w("DialPadF", "   Search " + query1);

				boolean isfound = false;

				Contact foundContact = null;
				Contact contact = null;

				// Holding the lock keeps CleanContactTask and the start of LoadContactTask from
				// clearing the list during the scan.
				synchronized (mContactsLock) {
					if (mAonContacts != null) {
						for (Object c: mAonContacts) {
							contact = (Contact) c;
							ArrayList<RawContact> rcl = contact.getRawContactList();
							// A contact without a raw contact list ends the whole scan, not just
							// that contact.
							if (rcl == null) {
								break;
							}

							for (RawContact r: rcl) {
								if (r.getNumber().equals(query0)
										|| (query1!= null && r.getNumber().equals(query1))) {
									isfound = true;
									break;
								}
							}

							if (isfound) {
								break;
							}
						}
					}
				}

				// contact still holds the last contact scanned when nothing matched, so only
				// isfound decides the result.
				if (isfound) {
					foundContact = contact;
				}

				if (foundContact != null) {
					contactName = "";
					String firstName = foundContact.getFirstName();
					String lastName = foundContact.getLastName();

					// The name is "first last" when both parts are non-empty, otherwise the first
					// name, otherwise the last name. If the last name is null or empty as well,
					// nothing is shown.
					if (firstName != null && firstName.length() > 0
							&& lastName != null && lastName.length() > 0) {
						contactName = firstName + " " + lastName;
					} else if (firstName != null && firstName.length() > 0) {
						contactName = firstName;
					} else {
						contactName = lastName;
					}
					LogManager.w("DialPadF", "SearchContactNameTask, contactName: " + contactName);
				}
			}

			return isDone;
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			LogManager.w("DialPadF", "   changed num? " + mNumber + " vs " + phoneNumber);
			// Repeats the staleness check on the UI thread, since mNumber may have changed while
			// the background work ran.
			if (mNumber == null || mNumber.equals(phoneNumber) == false) {
				// DialPad phone num has been changed already
				return;
			}

			LogManager.w("DialPadF", "SearchContactNameTask setText");

			if (contactName != null && contactName.equals("") == false) {
				mContactNameText.setText(contactName);
			} else if (mContactNameText.getText().toString().equals("") == false) {
				mContactNameText.setText("");
			}
			LogManager.w("DialPadF", "End SearchContactNameTask");
		}

		@Override
		protected void onPreExecute() {
			LogManager.w("DialPadF", "Start SearchContactNameTask");
		}

		@Override
		protected void onProgressUpdate(Void... arg0) {
			// Nothing to do.
		}
	}

	/**
	 * Fetches the contact list for the selected number's prefix on a pool thread. onPreExecute
	 * bumps mLoadGeneration and raises mLoadingContact on the UI thread, so waiting tasks see the
	 * flag before the load starts.
	 */
	private class LoadContactTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean isDone = true;

			// The old list is cleared and dropped under the lock before the slow fetch, so
			// searches find no contacts, rather than old ones, until the fetch finishes.
			synchronized (mContactsLock) {
				if (mAonContacts != null) {
					mAonContacts.clear();
					mAonContacts = null;
				}
			}

			ContactsCoordinator contactsCoordinator = new ContactsCoordinator(
					mActivity.getApplicationContext(), mApplication);

			mAonContacts = contactsCoordinator
					.getContactsList(mApplication.getSelectedSecondaryNumber()
							.getPrefix());

			return isDone;
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
 
			// Set is_loading contact to false
			mLoadingContact = false;

			LogManager.w("DialPadF", "End LoadContactTask");
		}

		@Override
		protected void onPreExecute() {
			LogManager.w("DialPadF", "Start LoadContactTask");
			mLoadGeneration++;

			// Set is_loading contact to true
			mLoadingContact = true;
		}

		@Override
		protected void onProgressUpdate(Void... arg0) {
			// Nothing to do.
		}
	}

	/**
	 * Drops the contact list after any running load ends, but only if no load started after this
	 * task was queued. If mLoadGeneration is 3 at onStop and a restart raises it to 4 before the
	 * check, the new list is kept.
	 */
	private class CleanContactTask extends AsyncTask<Void, Void, Boolean> {

		private int mGeneration;

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean isDone = true;

			// Wait for loading
			while (mLoadingContact) {
				try {
					LogManager.w("DialPadF", "   Sleep. CleanContactTask");
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}

			synchronized (mContactsLock) {
				if (mGeneration == mLoadGeneration && mAonContacts != null) {
					mAonContacts.clear();
					mAonContacts = null;
				}
			}

			return isDone;
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			LogManager.w("DialPadF", "End CleanContactTask");
		}

		@Override
		protected void onPreExecute() {
			LogManager.w("DialPadF", "Start CleanContactTask");
			mGeneration = mLoadGeneration;
		}
	}
}
