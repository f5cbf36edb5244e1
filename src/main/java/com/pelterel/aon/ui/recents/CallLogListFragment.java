/*
 * Shows the current secondary number's call log in a list with two tabs, All and Missed, plus an
 * edit mode for selecting entries to delete. onCreateView and onResume bind views through setView;
 * onResume then starts GetCallLogListTask, which loads both lists in the background and hands them
 * to the list on the UI thread. The two tab listeners only swap between the lists kept by the last
 * load. Edit mode moves the right tab button through Edit, Select all and Delete, and the chosen
 * entries go to the host activity through CallLogListListener.
 */
package com.pelterel.aon.ui.recents;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

/**
 * use the {@link CallLogListFragment#newInstance} factory method to create an
 * instance of this fragment.
 */

public class CallLogListFragment extends AonThemeFragment {


    /**
     * True while entries can be checked; setView reads it to choose which buttons to bind, and
     * updateAdapterList and the load task copy it into each new adapter.
     */
    private boolean mIsEdit = false;
    /**
     * True when the All tab is selected. The load task reads it when it finishes, not when it
     * starts, to decide which list to show.
     */
    private boolean mIsAllCalllog = true;
    /**
     * Set in onPreExecute only when both views exist, and cleared at the end of every
     * onPostExecute, including failed loads.
     */
    private boolean mIsLoadingCallLog = false;

    private ListView mListView;
    private View mProgressLayout;
    private TextView mTabRightText;
    private TextView mTabLeftText;
    private TextView mTabAllCalllogsText;
    private TextView mTabMissedCalllogsText;

    private CallLogListListener mListener;
    private CallLogAdapter mAdapter;
    private CallLogCoordinator mCoordinator;
    private SecondaryNumber mSecondaryNumber;
    /**
     * Both lists are replaced as a whole by each finished load. They are never cleared, so a tab
     * switch before the first load shows an empty list.
     */
    private ArrayList<Object> mAllCallLogList = new ArrayList<Object>();
    private ArrayList<Object> mMissedCallLogList = new ArrayList<Object>();

    /**
     * Obtained in onAttach and passed to every adapter this class creates.
     */
    private ImageCache mMemoryCache;


    /**
     * Use this factory method to create a new instance of this fragment.
     * 
     * @return A new instance of fragment CallLogListFragment.
     */
    public static CallLogListFragment newInstance() {
	CallLogListFragment fragment = new CallLogListFragment();
	return fragment;
    }

    public CallLogListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
	    // The host activity must implement the listener, since the adapters and the delete button
	    // report to it.
	    mListener = (CallLogListListener) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString()
		    + " must implement OnChatRoomListClickedListener");
	}

	// Get memory class of this device, exceeding this amount will throw an
	// OutOfMemory exception.
	final int memClass = ((ActivityManager) activity
		.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

	// Use 1/8th of the available memory for this memory cache.
	final int cacheSize = 1024 * 1024 * memClass / 8;

	// Initialise cache
	try {
	    // With a memory class of 64 the cache limit is 1024 * 1024 * 64 / 8 = 8388608 bytes.
	    // ImageCache applies the size only when it first builds its shared instance.
	    mMemoryCache = ImageCache.getInstance(cacheSize);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public CallLogAdapter getAdapter() {
	return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// Inflate the layout for this fragment
	View view = inflater.inflate(R.layout.fragment_call_log_list,
		container, false);

	// When the app reports it was killed, the view is returned unbound and mCoordinator stays
	// null.
	if (isAppKilled()) {
	    return view;
	}
	mCoordinator = new CallLogCoordinator(mApplication.isInTrial());
	mSecondaryNumber = mApplication.getSelectedSecondaryNumber();

	setView(view);

	return view;
    }

    @Override
    public void onResume() {
	super.onResume();
	if (isAppKilled()) {
	    return;
	}
	// Runs before the reload so that images are fetched again for the fresh adapters.
	mMemoryCache.clearCache();
	mIsEdit = false;
	setView(getView());
	refreshCallLogList();

    }
    public void refreshCallLogList () {
	// Passing !mIsAllCalllog makes the task fill mAdapter with the list for the visible tab and
	// tempAdapter with the other list. The thread pool executor lets several loads run at once,
	// and the last one to finish sets both lists.
	GetCallLogListTask callLogTask = new GetCallLogListTask(!mIsAllCalllog);
	callLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void setView(View view) {

	// Called from onResume with getView(), which can be null.
	if (view == null)
	    return;

	mListView = (ListView) view.findViewById(R.id.call_log_list_listview);
	TextView emptyText = ((TextView) view.findViewById(R.id.call_log_list_empty_text));
	emptyText.setText(mApplication.getStringByApp(R.array.msg_call_log_list_empty));

	mProgressLayout = view.findViewById(R.id.call_log_list_loading_layout);

	mTabRightText = (TextView) view.findViewById(R.id.call_log_list_tab_right_text);
	mTabLeftText = (TextView) view.findViewById(R.id.call_log_list_tab_left_text);
	int themeColor = Color.parseColor(mApplication.getSelectedSecondaryNumber().getColor());
	mTabLeftText.setTextColor(themeColor);
	mTabRightText.setTextColor(themeColor);

	mTabAllCalllogsText = (TextView) view.findViewById(R.id.call_log_list_tab_allCalllog_text);
	mTabMissedCalllogsText = (TextView) view.findViewById(R.id.call_log_list_tab_missedCalllog_text);
	mTabAllCalllogsText.setText(mApplication.getStringByApp(R.array.label_all));
	mTabMissedCalllogsText.setText(mApplication.getStringByApp(R.array.label_missed));


	// Any theme outside the four cases leaves the value at 0, and setBackgroundResource(0) removes
	// the background.
	int drawable = 0;
	switch (mApplication.getSelectedSecondaryNumber().getTheme()) {
	case Orange:
	    drawable = R.drawable.shape_rect_calllog_tab_orange;
	    break;
	case Green:
	    drawable = R.drawable.shape_rect_calllog_tab_green;
	    break;
	case Blue:
	    drawable = R.drawable.shape_rect_calllog_tab_blue;
	    break;
	case Purple:
	    drawable = R.drawable.shape_rect_calllog_tab_purple;
	    break;
	default:
	    break;
	}
	View tabPhoneNumView = view.findViewById(R.id.call_log_list_tab);
	View tabFrameView = view.findViewById(R.id.call_log_list_tab_frame);
	tabPhoneNumView.setBackgroundResource(drawable);
	tabFrameView.setBackgroundResource(drawable);

	mTabAllCalllogsText.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// Leaving edit mode before the swap keeps checked rows from carrying over to the other
		// tab's adapter.
		if (mIsEdit) {
		    cancelEditMode(getView());
		}

		mIsAllCalllog = true;
		updateTab();

		// This shows the list kept by the last load, and the list is empty until a load has
		// finished.
		updateAdapterList(mAllCallLogList);
	    }
	});
	mTabMissedCalllogsText.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		if (mIsEdit) {
		    cancelEditMode(getView());
		}

		mIsAllCalllog = false;
		updateTab();

		updateAdapterList(mMissedCallLogList);
	    }
	});

	updateTab();

	// setView runs again after cancelEditMode, so this branch is what restores the Edit label and
	// its listener.
	if (!mIsEdit) {
	    mTabRightText.setText(mApplication.getStringByApp(R.array.btn_edit));
	    mTabLeftText.setVisibility(View.INVISIBLE);

	    if (mAdapter != null)
		mAdapter.setIsEditMode(false);

	    mTabRightText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    mIsEdit = true;
		    // mAdapter is null if Edit is tapped before updateAdapterList or a load has set it.
		    mAdapter.setIsEditMode(true);

		    setEditView(getView());
		}
	    });
	} else {
	    if (mAdapter != null)
		mAdapter.setIsEditMode(true);

	    setEditView(view);
	}

    }

    /**
     * The selected tab is marked by swapping the theme colour and white between text and
     * background. The Missed branch reads mMissedCallLogList, which stays empty until a load has
     * set it. With no missed calls the right button is hidden, since there is nothing to edit.
     */
    private void updateTab() {
	int themeColor = Color.parseColor(mApplication.getSelectedSecondaryNumber().getColor());
	if (mIsAllCalllog) {
	    mTabAllCalllogsText.setTextColor(Color.WHITE);
	    mTabMissedCalllogsText.setTextColor(themeColor);
	    mTabAllCalllogsText.setBackgroundColor(themeColor);
	    mTabMissedCalllogsText.setBackgroundColor(Color.WHITE);
	    mTabRightText.setVisibility(View.VISIBLE);
	} else {
	    mTabAllCalllogsText.setTextColor(themeColor);
	    mTabMissedCalllogsText.setTextColor(Color.WHITE);
	    mTabAllCalllogsText.setBackgroundColor(Color.WHITE);
	    mTabMissedCalllogsText.setBackgroundColor(themeColor);
	    // The All tab always keeps the button visible, while the Missed tab hides it when that
	    // list is empty.
	    if (mMissedCallLogList.size() == 0) {
	      mTabRightText.setVisibility(View.INVISIBLE);
	    }else {
	      mTabRightText.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Puts the buttons into their first edit state: the right button selects all and the left
     * button cancels. A later select all moves the right button on to Delete through
     * updateTabButtons(true).
     */
    private void setEditView(View view) {
	mTabRightText.setText(mApplication.getStringByApp(R.array.label_calllog_selectAll));
	mTabLeftText.setVisibility(View.VISIBLE);
	mTabLeftText.setText(mApplication.getStringByApp(R.array.btn_cancel));

	mTabRightText.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mAdapter.checkAllCallLog();
		updateTabButtons(true);
	    }
	});

	mTabLeftText.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		cancelEditMode(getView());
	    }
	});
    }

    @Override
    public void updateUITheme() {
	super.updateUITheme();

	mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
    }

    /**
     * With isEdit true the right button turns into Delete. With false it returns to Select all,
     * whose click checks every entry and calls back here with true.
     */
    public void updateTabButtons(boolean isEdit) {
	if (isEdit) {
	    mTabRightText.setText(mApplication.getStringByApp(R.array.btn_aonSetting_delete));
	    mTabRightText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		    // A click with nothing selected does nothing. The boolean tells the listener whether
		    // the selection covers the whole list.
		    if (mAdapter.isSelectedAll()) {
			mListener.onDoneSelection(mAdapter.getSelectedCallLogList(), true);

		    } else if (mAdapter.isSelectedSome()) {
			mListener.onDoneSelection(mAdapter.getSelectedCallLogList(), false);
		    }
		}
	    });
	} else {
	    mTabRightText.setText(mApplication.getStringByApp(R.array.label_calllog_selectAll));
	    mTabRightText.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    mAdapter.checkAllCallLog();
		    updateTabButtons(true);

		}
	    });
	    if (!mIsAllCalllog) {
		LogManager.i("CallLogListFragment", "missedCallLogList size:" + mMissedCallLogList.size());
	    }
	}
    }

    public void reGetCallLogList() {
	GetCallLogListTask callLogTask = new GetCallLogListTask(!mIsAllCalllog);
	callLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Each call builds a new adapter over the given list. Checked states held by the old adapter
     * are dropped, and the edit flag is copied over.
     */
    public void updateAdapterList(ArrayList<Object> list) {
	mAdapter = new CallLogAdapter(mContext, -1, list, mActivity,
		mMemoryCache, mListener);
	mAdapter.setIsEditMode(mIsEdit);
	mListView.setAdapter(mAdapter);
    }

    /**
     * Unchecks before the buttons are reset so the adapter holds no selection once edit mode ends.
     * The closing setView call, with mIsEdit now false, restores the Edit button.
     */
    public void cancelEditMode(View view) {
	mIsEdit = false;
	mAdapter.uncheckAllCallLog();
	updateTabButtons(false);
	mAdapter.setIsEditMode(false);

	setView(view);
    }


    public boolean isLoadingCallLog() {
	return mIsLoadingCallLog;
    }


    /**
     * Loads the All and Missed lists together in every run. The constructor flag only chooses
     * which of them goes into mAdapter, while the other goes into tempAdapter.
     */
    class GetCallLogListTask extends
    AsyncTask<String, Void, Boolean> {

	private ArrayList<CallLogListItem> mResultMissedList;
	private ArrayList<CallLogListItem> mResultAllList;
	boolean isGettingMissedCallLog = false;
	CallLogAdapter tempAdapter;

	public GetCallLogListTask (boolean isGettingMissedCallLog) {
	    this.isGettingMissedCallLog = isGettingMissedCallLog;
	}
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    // The progress view appears only while the list is hidden, so a refresh over a list
	    // already on screen does not cover it.
	    if (mListView != null && mProgressLayout != null) {
		if (mListView.getVisibility() == View.GONE) mProgressLayout.setVisibility(View.VISIBLE);
		mIsLoadingCallLog = true;
	    }
	}

	@Override
	protected Boolean doInBackground(String... args) {
	    // A false result makes onPostExecute skip all view updates and only reset the loading
	    // flag.
	    if(mApplication == null) return false;

	    // mAdapter is replaced here on the background thread, before the secondary number check,
	    // so the adapter on screen and mAdapter can differ until onPostExecute.
	    mAdapter = new CallLogAdapter(mContext, -1,
		    new ArrayList<Object>(), mActivity, mMemoryCache, mListener);
	    mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
	    if (mSecondaryNumber == null) {
		return false;
	    }
	    tempAdapter = new CallLogAdapter(mContext, -1,
		    new ArrayList<Object>(), mActivity, mMemoryCache, mListener);
	    if (mApplication.isSIPEnabled(mSecondaryNumber)) {
		ContactsCoordinator coordinator = new ContactsCoordinator(mActivity.getApplicationContext(), mApplication);
		ArrayList<Object> contactList = coordinator.getContactsList(mApplication.getSelectedSecondaryNumber().getPrefix());
		UserProfile profile = UserProfileHandler.getInstance(mContext).getUserProfile();
		String prefix = PhoneNumUtil.remove852(mSecondaryNumber.getMsisdn());
		// The requested list is passed mAdapter and the other list tempAdapter. For example, with
		// isGettingMissedCallLog true the missed query receives mAdapter and the all query
		// receives tempAdapter with false.
		if (isGettingMissedCallLog) {
		    mResultMissedList = mCoordinator.getSIPCallDetailsByPrefix(mActivity.getApplicationContext(),
				mApplication, mSecondaryNumber.getPrefix(), prefix,
				profile.getPrimaryMsisdn(), profile.getSmcToken(), mAdapter, contactList, isGettingMissedCallLog);
		    mResultAllList = mCoordinator.getSIPCallDetailsByPrefix(mActivity.getApplicationContext(),
				mApplication, mSecondaryNumber.getPrefix(), prefix,
				profile.getPrimaryMsisdn(), profile.getSmcToken(), tempAdapter, contactList, false);
		} else {
		    mResultAllList = mCoordinator.getSIPCallDetailsByPrefix(mActivity.getApplicationContext(),
				mApplication, mSecondaryNumber.getPrefix(), prefix,
				profile.getPrimaryMsisdn(), profile.getSmcToken(), mAdapter, contactList, isGettingMissedCallLog);
		    mResultMissedList = mCoordinator.getSIPCallDetailsByPrefix(mActivity.getApplicationContext(),
				mApplication, mSecondaryNumber.getPrefix(), prefix,
				profile.getPrimaryMsisdn(), profile.getSmcToken(), tempAdapter, contactList, true);
		}
	    } else {
		// Non-SIP numbers are looked up by prefix only, without contacts or profile tokens.
		if (isGettingMissedCallLog) {
		    mResultMissedList = mCoordinator.getCallDetailsByPrefix(mApplication, mContext,
				mSecondaryNumber.getPrefix(), mAdapter, isGettingMissedCallLog);
		    mResultAllList = mCoordinator.getCallDetailsByPrefix(mApplication, mContext,
				mSecondaryNumber.getPrefix(), tempAdapter, false);
		} else {
		    mResultAllList = mCoordinator.getCallDetailsByPrefix(mApplication, mContext,
				mSecondaryNumber.getPrefix(), mAdapter, isGettingMissedCallLog);
		    mResultMissedList = mCoordinator.getCallDetailsByPrefix(mApplication, mContext,
				mSecondaryNumber.getPrefix(), tempAdapter, true);
		}
		LogManager.d("GetCallLogListTask", "mResultMissedList size:" + mResultMissedList.size());
		LogManager.d("GetCallLogListTask", "mResultAllList size:" + mResultAllList.size());
	    }
	    return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    LogManager.d("GetCallLogListTask", "result:"+result+", isGettingMissedCallLog:"+isGettingMissedCallLog
		    +", mIsAllCalllog:"+mIsAllCalllog);
	    if (result) {
		mAdapter.setIsEditMode(mIsEdit);
		tempAdapter.setIsEditMode(mIsEdit);
		// The adapter that ends up shown is the one that matches mIsAllCalllog now. If a missed
		// load was started and the user switched to All before it finished, tempAdapter (the all
		// list) is shown and becomes mAdapter, so the edit and delete buttons act on the visible
		// list.
		if (isGettingMissedCallLog) {
		    mAllCallLogList = mCoordinator.insertDateTimeInList(tempAdapter, mResultAllList);
		    mMissedCallLogList = mCoordinator.insertDateTimeInList(mAdapter, mResultMissedList);
		    LogManager.d("GetCallLogListTask", "mMissedCallLogList:" + String.valueOf(mMissedCallLogList));
		    if (mIsAllCalllog) {
			mListView.setAdapter(tempAdapter);
			mAdapter = tempAdapter;
		    }else {
			mListView.setAdapter(mAdapter);
		    }
		}else {
		    mAllCallLogList = mCoordinator.insertDateTimeInList(mAdapter, mResultAllList);
		    mMissedCallLogList = mCoordinator.insertDateTimeInList(tempAdapter, mResultMissedList);
		    LogManager.d("GetCallLogListTask", "mMissedCallLogList:" + String.valueOf(mMissedCallLogList));
		    if (mIsAllCalllog) {
			mListView.setAdapter(mAdapter);
		    }else {
			mListView.setAdapter(tempAdapter);
			mAdapter = tempAdapter;
		    }
		}

		// Reverses the progress state that onPreExecute set up for a hidden list.
		if (mListView.getVisibility() == View.GONE) {
		    mProgressLayout.setVisibility(View.GONE);
		    mListView.setVisibility(View.VISIBLE);
		}
		View view = getView();
		if (view !=null) {
		    // An empty All list hides both the list and the tab bar and shows the empty text
		    // instead, whichever tab is selected.
		    if (mAllCallLogList.size() == 0) {
			mListView.setVisibility(View.GONE);
			view.findViewById(R.id.call_log_list_tab_layout).setVisibility(View.GONE);
			view.findViewById(R.id.call_log_list_empty_text).setVisibility(View.VISIBLE);
		    }else {
			mListView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.call_log_list_tab_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.call_log_list_empty_text).setVisibility(View.GONE);
		    }
		    // The right button's visibility is checked against missed calls only after loads that
		    // were started for the Missed tab.
		    if (isGettingMissedCallLog){
			if(mMissedCallLogList.size() == 0){
			    view.findViewById(R.id.call_log_list_tab_right_text).setVisibility(View.GONE);
			}else {
			    view.findViewById(R.id.call_log_list_tab_right_text).setVisibility(View.VISIBLE);
			}
		    }
		}
		mListener.onCallLogListLoaded();
	    }
	    // Also reached when result is false, so isLoadingCallLog never stays true after a run.
	    mIsLoadingCallLog = false;

	}
    }

    /**
     * Opens the detail screen for one entry. Built with the no-argument constructor, it sends a
     * null name, a null number and time 0 until the setters fill them in.
     */
    class CallLogOnClickListener implements View.OnClickListener {

	private String displayName = null;
	private String number = null;
	long uptoTimeInclusive = 0;

	public CallLogOnClickListener() {
	}

	public CallLogOnClickListener(String displayName, String number,
		long uptoTimeInclusive) {
	    super();
	    this.displayName = displayName;
	    this.number = number;
	    this.uptoTimeInclusive = uptoTimeInclusive;
	}

	@Override
	public void onClick(View v) {
	    LogManager.i("CallLogOnClickListener", "displayName:" + displayName + ", number:"
		    + number);
	    // The three extras travel under fixed string keys that the detail activity must read back
	    // under the same names.
	    Intent intent = new Intent(mActivity, CallLogDetailsActivity.class);
	    intent.putExtra("displayName", displayName);
	    intent.putExtra("number", number);
	    intent.putExtra("uptoTimeInclusive", uptoTimeInclusive);
	    startActivity(intent);
	}

	public void setDisplayName(String displayName) {
	    this.displayName = displayName;
	}

	public void setNumber(String number) {
	    this.number = number;
	}

	public void setUpToTimeInclusive(long uptoTimeInclusive) {
	    this.uptoTimeInclusive = uptoTimeInclusive;
	}
    }
}
