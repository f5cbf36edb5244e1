/*
 * Reads the secondary numbers of one primary MSISDN from SecondaryNumberHandler into an
 * ArrayAdapter. It reloads them when the view is made, on every resume and before every status
 * check. Each row's unread count is queried by SQL when the row is drawn, so notifyDataSetChanged
 * alone refreshes the counts. The status check runs once per fragment, with its flag kept across
 * recreation in the saved state. It ends in exactly one of three listener callbacks.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.listener.OnSecondaryNumberClickedListener;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

/**
 * The main page's list of the user's secondary numbers (at most four), each with its label,
 * colour, number, status and unread message count, and its dial and SMS buttons. Every callback
 * to the host's OnSecondaryNumberClickedListener comes after the number it concerns has been made
 * the selected secondary number of the application.
 */
public class SecondaryNumberListFragment extends CommonFragment {
	private static final String TAG = "SecondaryNumberListFragment";

	/**
	 * Taken from the arguments; the key under which the numbers are loaded.
	 */
	private String mPrimaryMsisdn;
	private OnSecondaryNumberClickedListener mListener;
	private SecondaryNumberListAdapter mAdapter;
	/**
	 * Made in onCreateView and used by every getView to count each number's unread messages.
	 */
	private ChatRoomListCoordinator mChatRoomListCoordinator;
	/**
	 * The status prompts run once when the list is first shown; later the host asks for them
	 * through recheckExpiry.
	 */
	private boolean mIsExpiryChecked = false;

	public static SecondaryNumberListFragment newInstance(String primaryMsisdn) {
		SecondaryNumberListFragment fragment = new SecondaryNumberListFragment();
		Bundle args = new Bundle();
		args.putString("primaryMsisdn", primaryMsisdn);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is rethrown with the activity's name, so a host that does not implement the
		// interface fails at attach with a readable message.
		try {
			mListener = (OnSecondaryNumberClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSecondaryNumberClickedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be present, so the fragment has to be made through newInstance.
		mPrimaryMsisdn = getArguments().getString("primaryMsisdn");
		// Restoring the flag keeps the status prompts from showing again after the fragment is
		// recreated.
		if (savedInstanceState != null) {
			mIsExpiryChecked = savedInstanceState.getBoolean("isExpiryChecked", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_secondary_number_list, container, false);
		// On a killed app the adapter and coordinator stay null. onResume returns early,
		// recheckExpiry and updateUnreadCount skip on the null adapter, and getAdapter returns
		// null.
		if (isAppKilled()) return v;
		mChatRoomListCoordinator = new ChatRoomListCoordinator(mContext, mActivity);
		mAdapter = new SecondaryNumberListAdapter(mContext, new ArrayList<SecondaryNumber>());
		ListView listView = (ListView) v.findViewById(R.id.secondary_number_list);
		listView.setAdapter(mAdapter);
		loadNumbers();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAppKilled()) return;
		// Labels, colours and counts may have changed on the screens opened from here.
		loadNumbers();
		// The flag is set before the check, so a callback that opens another screen does not
		// trigger the check again when this one resumes.
		if (!mIsExpiryChecked) {
			mIsExpiryChecked = true;
			recheckExpiry();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isExpiryChecked", mIsExpiryChecked);
	}

	private void loadNumbers() {
		// A null result leaves the list empty. clear and addAll change the backing list that was
		// given to the adapter in onCreateView.
		ArrayList<SecondaryNumber> list = SecondaryNumberHandler.getInstance(mContext).getSecondaryNumber(mPrimaryMsisdn, SecondaryNumber.FIELD_ID, true);
		mAdapter.clear();
		if (list != null) {
			mAdapter.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		LogManager.d(TAG, "loadNumbers: " + mAdapter.getCount());
	}

	/**
	 * Null before onCreateView has run, or when the app was killed.
	 */
	public ArrayAdapter<SecondaryNumber> getAdapter() {
		return mAdapter;
	}

	/**
	 * Opens a number as a tap on its row does, for example from a missed-call notification.
	 */
	public void gotoAon(SecondaryNumber sn, int position) {
		// The same order as a row tap: the selection is set first, then the callback receives the
		// given position.
		mApplication.setSelectedSecondaryNumber(sn);
		mListener.onSecondaryNumberClicked(position);
	}

	/**
	 * Recounts the unread messages shown on every row.
	 */
	public void updateUnreadCount() {
		// Nothing is recounted directly here; redrawing the rows makes each getView run its SQL
		// count again.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the numbers and reports their state: numbers expired past the grace period go to
	 * onSecondaryNumberExpiry with their labels and display numbers, otherwise a suspended number
	 * (or one expired within the grace period) gives onSecondaryNumberSuspend, otherwise
	 * onSecondaryNumberAllActive.
	 */
	public void recheckExpiry() {
		if (mAdapter == null) return;
		loadNumbers();
		ArrayList<String> expiryLabels = new ArrayList<String>();
		ArrayList<String> expiryNumbers = new ArrayList<String>();
		SecondaryNumber firstExpired = null;
		SecondaryNumber firstSuspended = null;
		// Example: A is Expired with isExpireGracePeriod true, B is Suspend, and C is Expired with
		// it false. A becomes firstExpired and its label and number are collected; B is the first
		// non-grace match, so it becomes firstSuspended. Because firstExpired is set, A is
		// selected and onSecondaryNumberExpiry receives only A's label and number.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			SecondaryNumber sn = mAdapter.getItem(i);
			if (sn.getStatus() == SecondaryNumber.Status.Expired && sn.isExpireGracePeriod()) {
				if (firstExpired == null) firstExpired = sn;
				expiryLabels.add(sn.getLabel());
				expiryNumbers.add(PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn()));
			} else if (sn.getStatus() == SecondaryNumber.Status.Suspend
					|| sn.getStatus() == SecondaryNumber.Status.Expired) {
				if (firstSuspended == null) firstSuspended = sn;
			}
		}
		LogManager.i(TAG, "recheckExpiry expired:" + expiryNumbers.size() + ", suspended:" + (firstSuspended != null));
		// Expiry takes priority over suspension. The first matching number in list order becomes
		// the selected one before the callback. When every number is active, the selection is left
		// unchanged.
		if (firstExpired != null) {
			mApplication.setSelectedSecondaryNumber(firstExpired);
			mListener.onSecondaryNumberExpiry(expiryLabels, expiryNumbers);
		} else if (firstSuspended != null) {
			mApplication.setSelectedSecondaryNumber(firstSuspended);
			mListener.onSecondaryNumberSuspend();
		} else {
			mListener.onSecondaryNumberAllActive();
		}
	}

	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage appLanguage) {
		// Rows fetch their texts through getStringByApp in getView, so a redraw shows the new
		// language.
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	private String getStatusText(SecondaryNumber sn) {
		// A null status, or any status not listed, gives "", and getView then hides the status
		// view.
		if (sn.getStatus() == null) return "";
		switch (sn.getStatus()) {
			case Suspend:
				return mApplication.getStringByApp(R.array.label_aon_status_suspend);
			case Expired:
				return mApplication.getStringByApp(R.array.label_aon_status_expired);
			case Pending:
				return mApplication.getStringByApp(R.array.label_aon_status_pending);
			default:
				return "";
		}
	}

	/**
	 * An inner class, so rows can reach the fragment's listener, coordinator and mApplication. It
	 * reuses recycled row views but looks up each child view again on every bind.
	 */
	private class SecondaryNumberListAdapter extends ArrayAdapter<SecondaryNumber> {

		public SecondaryNumberListAdapter(Context context, ArrayList<SecondaryNumber> items) {
			super(context, R.layout.list_item_secondary_number, items);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_secondary_number, parent, false);
			}
			final SecondaryNumber sn = getItem(position);

			// The theme's colour code must be a string that Color.parseColor accepts, such as
			// "#RRGGBB", or drawing the row throws.
			view.findViewById(R.id.secondary_number_colour).setBackgroundColor(Color.parseColor(sn.getTheme().getColorCode()));
			((FlexibleTextView) view.findViewById(R.id.secondary_number_label_text)).setText(sn.getLabel());
			((FlexibleTextView) view.findViewById(R.id.secondary_number_msisdn_text)).setText(
					PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn()));

			FlexibleTextView statusText = (FlexibleTextView) view.findViewById(R.id.secondary_number_status_text);
			String status = getStatusText(sn);
			statusText.setText(status);
			statusText.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);

			FlexibleTextView unreadText = (FlexibleTextView) view.findViewById(R.id.secondary_number_unread_text);
			// One SQL query per visible row on every redraw.
			int unread = mChatRoomListCoordinator.countTotalUnreadMessageBySql(sn);
			unreadText.setText(String.valueOf(unread));
			unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

			FlexibleTextView dialBtn = (FlexibleTextView) view.findViewById(R.id.secondary_number_dial_btn);
			dialBtn.setText(mApplication.getStringByApp(R.array.btn_call));
			// Listeners are set again on each bind because a recycled row view may have shown
			// another number. sn and position are captured for this row.
			dialBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApplication.setSelectedSecondaryNumber(sn);
					mListener.onSecondaryNumberDialClicked(position);
				}
			});
			FlexibleTextView smsBtn = (FlexibleTextView) view.findViewById(R.id.secondary_number_sms_btn);
			smsBtn.setText(mApplication.getStringByApp(R.array.label_menu_sms));
			smsBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApplication.setSelectedSecondaryNumber(sn);
					mListener.onSecondaryNumberSmsClicked(position);
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApplication.setSelectedSecondaryNumber(sn);
					mListener.onSecondaryNumberClicked(position);
				}
			});
			return view;
		}
	}
}
