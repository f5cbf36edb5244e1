/*
 * Inflates one view that holds both menu layouts and shows only the one for the mode in its
 * arguments. The factory writes the menu, mode and counting flag into the arguments, onCreate
 * reads them back, and onCreateView wires the clicks, labels and badges. The unread count is
 * stored on the application through get/setUnreadMsgCount, so every screen's menu shows the same
 * value; the missed-call count is kept in this fragment. Hosts refresh the badges later through
 * updateUnreadMsgCount and updateNewMissedCount, and changeLanguage re-applies the labels.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.listener.OnMainMenuClickedListener;
import com.pelterel.aon.ui.comm.listener.OnMenuClickedListener;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.recents.CallLogCoordinator;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

/**
 * Bottom menu of the main screens. MenuMode.Five shows Keypad, Recents, Contacts, SMS and
 * Voicemail and reports taps to the host's OnMenuClickedListener; MenuMode.Two is the main page's
 * menu with Settings and Add number, reported to its OnMainMenuClickedListener. The entry of the
 * current screen is shown selected. The SMS entry carries the unread-message badge and Recents the
 * new-missed-call badge.
 */
public class BottomMenuFragment extends CommonFragment {

	/**
	 * The entry shown selected; NA matches no entry, so nothing is selected.
	 */
	public static enum Menu {
		NA, Keypad, Recents, Contacts, SMS, Voicemail
	}

	public static enum MenuMode {
		Five, Two
	}

	/**
	 * Filled from the arguments in onCreate. These defaults stay only when no arguments were set.
	 */
	private Menu mMenu = Menu.NA;
	private MenuMode mMenuMode = MenuMode.Five;
	/**
	 * With true the fragment counts the unread messages itself when its view is made. A host that
	 * passes false (the dial pad) calls updateUnreadMsgCount itself. The new missed calls are
	 * counted whenever the view is made.
	 */
	private boolean mIsCountOnCreate = true;

	private OnMenuClickedListener mMenuListener;
	private OnMainMenuClickedListener mMainMenuListener;

	private FlexibleTextView mUnreadMsgBadge;
	private FlexibleTextView mNewMissedBadge;
	/**
	 * Held only here, not on the application. It is 0 until counted, and in Two mode it stays 0
	 * unless a host calls updateNewMissedCount.
	 */
	private int mNewMissedCount = 0;

	/**
	 * Shorthand for Five mode with the unread count taken when the view is made.
	 */
	public static BottomMenuFragment newInstance(Menu menu) {
		return newInstance(menu, MenuMode.Five, true);
	}

	public static BottomMenuFragment newInstance(Menu menu, MenuMode mode) {
		return newInstance(menu, mode, true);
	}

	/**
	 * The values travel in the arguments bundle as enum names, so they survive the system
	 * recreating the fragment from its arguments.
	 */
	public static BottomMenuFragment newInstance(Menu menu, MenuMode mode, boolean isCountOnCreate) {
		BottomMenuFragment fragment = new BottomMenuFragment();
		Bundle args = new Bundle();
		args.putString("menu", menu.name());
		args.putString("menuMode", mode.name());
		args.putBoolean("isCountOnCreate", isCountOnCreate);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host takes the listener of the menu it shows; the other one stays null.
		if (activity instanceof OnMenuClickedListener) {
			mMenuListener = (OnMenuClickedListener) activity;
		}
		if (activity instanceof OnMainMenuClickedListener) {
			mMainMenuListener = (OnMainMenuClickedListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// valueOf throws for a string that is not a constant name. The factory always stores
		// name() values, so only arguments set by other means could fail here.
		if (getArguments() != null) {
			mMenu = Menu.valueOf(getArguments().getString("menu", Menu.NA.name()));
			mMenuMode = MenuMode.valueOf(getArguments().getString("menuMode", MenuMode.Five.name()));
			mIsCountOnCreate = getArguments().getBoolean("isCountOnCreate", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bottom_menu, container, false);
		// When the app was killed, the bare layout is returned with no listeners. The badge fields
		// stay null, so later showBadge calls do nothing.
		if (isAppKilled()) return v;

		View fiveLayout = v.findViewById(R.id.bottom_menu_five_layout);
		View twoLayout = v.findViewById(R.id.bottom_menu_two_layout);
		// Both layouts live in the same view. The entries and badges of the hidden layout are
		// still found and wired below.
		fiveLayout.setVisibility(mMenuMode == MenuMode.Five ? View.VISIBLE : View.GONE);
		twoLayout.setVisibility(mMenuMode == MenuMode.Two ? View.VISIBLE : View.GONE);

		mUnreadMsgBadge = (FlexibleTextView) v.findViewById(R.id.bottom_menu_sms_badge);
		mNewMissedBadge = (FlexibleTextView) v.findViewById(R.id.bottom_menu_recents_badge);

		setMenuEntry(v, R.id.bottom_menu_keypad_layout, Menu.Keypad);
		setMenuEntry(v, R.id.bottom_menu_recents_layout, Menu.Recents);
		setMenuEntry(v, R.id.bottom_menu_contacts_layout, Menu.Contacts);
		setMenuEntry(v, R.id.bottom_menu_sms_layout, Menu.SMS);
		setMenuEntry(v, R.id.bottom_menu_voicemail_layout, Menu.Voicemail);

		// Settings and Add number report only to the main-menu listener; with no such listener the
		// tap does nothing.
		v.findViewById(R.id.bottom_menu_settings_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mMainMenuListener != null) mMainMenuListener.onMenuMainSettingsClicked();
			}
		});
		v.findViewById(R.id.bottom_menu_add_aon_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mMainMenuListener != null) mMainMenuListener.onMenuAddAonClicked();
			}
		});

		setTexts(v);

		// Example: Five mode with isCountOnCreate false (the dial pad) skips the message count and
		// shows whatever count the application already holds, but still counts the missed calls.
		// Two mode counts neither.
		if (mMenuMode == MenuMode.Five) {
			if (mIsCountOnCreate) countUnreadMsg();
			countNewMissed();
		}
		// Runs in both modes. In Two mode the unread badge shows the application's stored count
		// and the missed badge gets 0, so it is hidden.
		showBadge(mUnreadMsgBadge, mApplication.getUnreadMsgCount());
		showBadge(mNewMissedBadge, mNewMissedCount);
		return v;
	}

	private void setMenuEntry(View root, int layoutId, final Menu menu) {
		View entry = root.findViewById(layoutId);
		// The entry of the screen shown now stays selected.
		entry.setSelected(menu == mMenu);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mMenuListener == null) return;
				switch (menu) {
					case Keypad:
						mMenuListener.onMenuKeypadClicked();
						break;
					case Recents:
						mMenuListener.onMenuRecentsClicked();
						break;
					case Contacts:
						mMenuListener.onMenuContactsClicked();
						break;
					case SMS:
						mMenuListener.onMenuSMSClicked();
						break;
					case Voicemail:
						mMenuListener.onMenuVoicemailClicked();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Called from onCreateView and again from changeLanguage. Every label is re-read through
	 * getStringByApp, so calling it again after a language change redraws all seven labels.
	 */
	private void setTexts(View v) {
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_keypad_text)).setText(mApplication.getStringByApp(R.array.label_menu_keypad));
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_recents_text)).setText(mApplication.getStringByApp(R.array.label_menu_recents));
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_contacts_text)).setText(mApplication.getStringByApp(R.array.label_menu_contacts));
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_sms_text)).setText(mApplication.getStringByApp(R.array.label_menu_sms));
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_voicemail_text)).setText(mApplication.getStringByApp(R.array.label_settings_voice_mail));
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_settings_text)).setText(mApplication.getStringByApp(R.array.label_setting_title));
		((FlexibleTextView) v.findViewById(R.id.bottom_menu_add_aon_text)).setText(mApplication.getStringByApp(R.array.label_menu_add_aon));
	}

	/**
	 * Counts the unread messages of the selected number into the application (the hosts that get
	 * a message set the same count before calling updateUnreadMsgCount).
	 */
	private void countUnreadMsg() {
		SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();
		// With no selected number the stored count is left as it was, not reset to 0.
		if (sn == null) return;
		// A new coordinator is made on each call, and its SQL total overwrites the application's
		// value.
		ChatRoomListCoordinator coordinator = new ChatRoomListCoordinator(mContext, mActivity);
		mApplication.setUnreadMsgCount(coordinator.countTotalUnreadMessageBySql(sn));
	}

	private void countNewMissed() {
		SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();
		// Unlike countUnreadMsg, having no selected number resets the missed count to 0.
		if (sn == null) {
			mNewMissedCount = 0;
			return;
		}
		try {
			// The application's trial flag goes to the coordinator. Only the size of the returned
			// list is used, and a null list counts as 0.
			CallLogCoordinator coordinator = new CallLogCoordinator(mApplication.isInTrial());
			ArrayList<?> list = coordinator.getMissedNewCallLog(mApplication, mContext, sn);
			mNewMissedCount = (list == null) ? 0 : list.size();
		} catch (Exception e) {
			// Without call-log access there is nothing to count.
			LogManager.w("BottomMenuFragment", "countNewMissed: " + e);
			mNewMissedCount = 0;
		}
	}

	/**
	 * Recounts the selected number's unread messages and shows them on the SMS entry. Called
	 * before the view exists (the dial pad does so right after adding the menu), the view shows
	 * that count when it is made.
	 */
	public void updateUnreadMsgCount() {
		// Ignored while the inherited mApplication is null. Otherwise the count is stored even
		// when the badge does not exist yet.
		if (mApplication == null) return;
		countUnreadMsg();
		showBadge(mUnreadMsgBadge, mApplication.getUnreadMsgCount());
	}

	/**
	 * Recounts the selected number's new missed calls; the host calls it after marking them seen.
	 */
	public void updateNewMissedCount() {
		// The same guard as updateUnreadMsgCount. This recount ignores the mode and the counting
		// flag.
		if (mApplication == null) return;
		countNewMissed();
		showBadge(mNewMissedBadge, mNewMissedCount);
	}

	/**
	 * Hides the badge for 0 or a negative count and caps its text: 7 shows "7", 100 shows "99+". A
	 * null badge, as on a killed-app view, is skipped.
	 */
	private void showBadge(FlexibleTextView badge, int count) {
		if (badge == null) return;
		if (count > 0) {
			badge.setText(count > 99 ? "99+" : String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage appLanguage) {
		// Without a view there is nothing to relabel; the next onCreateView sets the labels
		// anyway.
		if (getView() != null) setTexts(getView());
	}
}
