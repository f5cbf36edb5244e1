/*
 * Shows the device's contacts in one of four modes and lets the user search them and tick them
 * singly or all at once. Contacts load off the UI thread in GetContactTask, which builds a
 * per-contact adapter, or in NewChat mode a per-raw-contact adapter, and attaches it to the list.
 * Import mode first shows an intro message, and setImportView switches to the list and starts the
 * load. Every onResume reloads unless the intro is showing, passing the current selection on.
 * Search text filters whichever adapter is active and resets select-all. The window's soft input
 * mode is set to adjust-resize while resumed and restored on pause.
 */
package com.pelterel.aon.ui.contacts;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleEditText;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.custom.KeyboardHideListener;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class DeviceContactsListFragment extends AonThemeFragment {
	/**
	 * The mode picks the contact source and the adapter. Import reads getContactsWithoutPrifx.
	 * Restore and ExistingAonContact read getContactsList with the prefix. NewChat uses either
	 * source, depending on isEcNumber, and shows raw contacts. Import and ExistingAonContact hide
	 * select-all, and only Restore shows the description text.
	 */
	public enum Mode {
		Import,
		Restore,
		NewChat,
		ExistingAonContact
	}
	
	private Mode mMode;
	private ContactsCoordinator mCoordinator;
	/**
	 * Captured in onCreate so onPause can put back whatever mode the activity had before this
	 * fragment resized the window.
	 */
	private int mOrigSoftInputMode;
	private FlexibleEditText mSearchEdit;
	private View mSearchLayout;
	private ListView mListView;
	private ImageView mDimImage;
	private RelativeLayout mCheckBoxLayout;
	private ImageView mCheckBoxImage;
	
	private DeviceContactListAdapter mAdapter;
	private DeviceRawContactListAdapter mRawAdapter;
	/**
	 * Created on the first finished load and reused afterwards; detached in onPreExecute and
	 * re-added in onPostExecute of each load.
	 */
	private SearchTextWatcher mSearchTextWatcher = null;
	private SecondaryNumber mSecondaryNumber;
	/**
	 * Mirrors the select-all checkbox; cleared by a search and by the adapter's onCancelSelecteAll
	 * callback as well as by the checkbox itself.
	 */
	private boolean mIsSelectedAll = false;
	/**
	 * Set by every search; the next GetContactTask then keeps the list visible instead of swapping
	 * in the loading layout, and onPostExecute clears it.
	 */
	private boolean mSkipLoadingView = false;
	/**
	 * Holds the unfiltered list from the most recent load; it is assigned on the background thread
	 * in doInBackground.
	 */
	public ArrayList<Object> mCurrentContactList;
	
	/**
	 * The mode travels as its enum name, e.g. Mode.NewChat becomes "NewChat", and onCreate turns
	 * it back with Mode.valueOf, so the stored string must match a constant exactly.
	 */
	public static DeviceContactsListFragment getInstance(Mode mode) {
		DeviceContactsListFragment fragment = new DeviceContactsListFragment();
		Bundle args = new Bundle();
		args.putString("mode", mode.name());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both values are read before super.onCreate, relying on mActivity already being available
		// at this point.
		mMode = Mode.valueOf(getArguments().getString("mode"));
		mOrigSoftInputMode = mActivity.getWindow().getAttributes().softInputMode;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_contacts_list, container, false);
		// When isAppKilled is true the layout is returned without any setup, and onResume likewise
		// returns early.
		if(isAppKilled()) {
			return view;
		}
		
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		mCoordinator = new ContactsCoordinator(mContext, mApplication);
		// Import starts on the intro; the list is only set up later through setImportView.
		if(mMode == Mode.Import) {
			setImportIntroduceView(view);
		} else {
			setView(view);
		}
		return view;
	}
	
	/**
	 * True while the Import intro is showing; it stops onResume from starting a load.
	 * setImportIntroduceView sets it and setView clears it.
	 */
	public boolean sIsIntro = false;
	private boolean mIsLoadingContact = false;
	@Override
	public void onResume() {
		super.onResume();
		if(isAppKilled()) {
			return;
		}
		// Adjust-resize makes the window shrink above the soft keyboard while this fragment is
		// resumed.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The previous selection is handed to the new adapter. In NewChat mode mAdapter is never
		// assigned, so an empty list is passed and raw-contact selections are not carried over.
		ArrayList<Contact> list = new ArrayList<Contact>();
		if(mAdapter != null) {
			list = mAdapter.getSelectedContacts();
		}
		
		if(!sIsIntro) {
			new GetContactTask(list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mActivity.getWindow().setSoftInputMode(mOrigSoftInputMode);
	}
	
	/**
	 * Shows the main layout, hides the intro and binds every view and listener. It is called from
	 * onCreateView, setImportView and updateUITheme, so it must tolerate running again on the same
	 * view.
	 */
	public void setView(View parentView) {
		if(parentView == null) {
			return;
		}
		parentView.findViewById(R.id.device_contacts_list_main_layout).setVisibility(View.VISIBLE);
		parentView.findViewById(R.id.device_contacts_list_indroduce).setVisibility(View.GONE);
		sIsIntro = false;
		
		// The theme colour string goes through Color.parseColor for the select-all text, the
		// divider and the checked checkbox fill, so it must be a format parseColor accepts, such
		// as "#RRGGBB", or an IllegalArgumentException follows.
		final String color = mSecondaryNumber.getTheme().getColorCode();
		mSearchEdit = (FlexibleEditText) parentView.findViewById(R.id.device_contacts_list_serach_edit);
		mSearchLayout = parentView.findViewById(R.id.device_contacts_list_search_layout);
		mListView = (ListView) parentView.findViewById(R.id.device_contacts_list_listview);
		mDimImage = (ImageView) parentView.findViewById(R.id.device_contacts_list_dim_image);
		((TextView)parentView.findViewById(R.id.device_contacts_list_empty_text)).setText(
				mApplication.getStringByApp(R.array.msg_contact_list_empty));
		((TextView)parentView.findViewById(R.id.device_contacts_list_empty_text)).setVisibility(View.GONE);
		((TextView)parentView.findViewById(R.id.device_contacts_list_selectAll_text)).setText(
				mApplication.getStringByApp(R.array.label_contact_selectAll));
		((TextView)parentView.findViewById(R.id.device_contacts_list_selectAll_text)).setTextColor(Color.parseColor(color));
		((FlexibleTextView)parentView.findViewById(R.id.device_contacts_list_selectAll_text)).setFontType(AonFontType.Light);
		((ImageView)parentView.findViewById(R.id.device_contacts_list_search_divider)).setImageDrawable(new ColorDrawable(Color.parseColor(color)));
		
		((TextView)parentView.findViewById(R.id.device_contacts_list_desc)).setText(
				mApplication.getStringByApp(R.array.msg_contact_restoreDesc));
		parentView.findViewById(R.id.device_contacts_list_desc).setVisibility(
				(mMode == Mode.Restore) ? View.VISIBLE : View.GONE);
		mCheckBoxLayout = (RelativeLayout) parentView.findViewById(R.id.device_contacts_list_selectAll_checkbox_layout);
		mCheckBoxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
		mCheckBoxImage = (ImageView) parentView.findViewById(R.id.device_contacts_list_selectAll_checkbox_image);
		mCheckBoxImage.setVisibility(View.INVISIBLE);
		
		mSearchEdit.setHint(mApplication.getStringByApp(R.array.label_search_hint));
		mSearchEdit.setFontType(AonFontType.Light);
		
		// Without select-all, the search layout's left margin is set to 0.
		if((mMode == Mode.Import) || (mMode == Mode.ExistingAonContact)) {
			mCheckBoxLayout.setVisibility(View.GONE);
			parentView.findViewById(R.id.device_contacts_list_selectAll_text).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchLayout.getLayoutParams();
			params.leftMargin = 0;
			mSearchLayout.setLayoutParams(params);
		}
		
		// Gaining focus shows the dim overlay; losing it hides the overlay and closes the
		// keyboard.
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					onFocusSearchEdit();
				} else {
					onOutFocusSearchEdit();
				}
			}
		});
		
		// A tap anywhere on the search layout dims the list and forces the keyboard open, not only
		// a tap on the edit field itself.
		mSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFocusSearchEdit();
				forceShowKeyboard(mSearchEdit);
			}
		});
		
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Because && binds tighter than ||, the test is search action, or done action, or
				// an Enter key-down. Returning false lets the default editor handling still run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
					    actionId == EditorInfo.IME_ACTION_DONE ||
					    event.getAction() == KeyEvent.ACTION_DOWN &&
					        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					onOutFocusSearchEdit();
				}
				return false;
			}
		});
		
		// Hiding the keyboard, as reported by FlexibleEditText, leaves search mode the same way
		// losing focus does.
		mSearchEdit.addListener(new KeyboardHideListener() {
			@Override
			public void onKeyboardHide() {
				onOutFocusSearchEdit();
			}
		});
		
		// Clicks are ignored until a load has created the adapter for the current mode.
		mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((mMode != Mode.NewChat) ? (mAdapter == null) : (mRawAdapter == null)) {
					return;
				}
				// Checking fills the box with the theme colour, shows the tick and checks every
				// contact; unchecking restores the outline drawable, hides the tick and unchecks
				// all.
				if(!mIsSelectedAll) {
					v.setBackgroundColor(Color.parseColor(color));
					mCheckBoxImage.setVisibility(View.VISIBLE);
					if(mMode != Mode.NewChat) {
						mAdapter.checkAllContact();
					} else {
						mRawAdapter.checkAllContact();
					}
					mIsSelectedAll = true;
				} else {
					v.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
					mCheckBoxImage.setVisibility(View.INVISIBLE);
					if(mMode != Mode.NewChat) {
						mAdapter.uncheckAllContact();
					} else {
						mRawAdapter.uncheckAllContact();
					}
					mIsSelectedAll = false;
				}
			}
		});
	}
	
	private void onFocusSearchEdit() {
		LogManager.i("DeviceContactsListFragment", "onFocusSearchEdit");
		mDimImage.setVisibility(View.VISIBLE);
	}
	
	private void onOutFocusSearchEdit() {
		LogManager.i("DeviceContactsListFragment", "onOutFocusSearchEdit");
		mDimImage.setVisibility(View.GONE);
		forceCloseKeyboard(mSearchEdit);
	}
	
	/**
	 * Only afterTextChanged acts. Because the watcher is removed during a load, edits made while
	 * the adapter is being replaced do not reach the filter.
	 */
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			LogManager.d("search", "edit text:"+s);
			refreshSearchResult(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
	}
	
	/**
	 * An empty query shows the dim overlay as on focus, while any text hides it so the results can
	 * be seen. Filtering runs through the adapter's Filter, which Android applies asynchronously.
	 * The select-all views are looked up again from the root view and reset to unchecked.
	 */
	private void refreshSearchResult(Editable s) {
		View view = getView();
		if(view == null) {
			return;
		}
		
		if(s.length() == 0) {
			mDimImage.setVisibility(View.VISIBLE);
		} else {
			mDimImage.setVisibility(View.GONE);
		}
		
		mSkipLoadingView = true;
		if(mMode != Mode.NewChat) {
			mAdapter.getFilter().filter(s.toString());
		} else {
			mRawAdapter.getFilter().filter(s.toString());
		}
		
		mCheckBoxLayout = (RelativeLayout) view.findViewById(R.id.device_contacts_list_selectAll_checkbox_layout);
		mCheckBoxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
		mCheckBoxImage = (ImageView) view.findViewById(R.id.device_contacts_list_selectAll_checkbox_image);
		mCheckBoxImage.setVisibility(View.INVISIBLE);
		mIsSelectedAll = false;
	}
	
	/**
	 * Returns an empty list when there is no per-contact adapter, as before the first load or in
	 * NewChat mode.
	 */
	public ArrayList<Contact> getSelectedContactList() {
		if(mAdapter != null)
			return mAdapter.getSelectedContacts();
		else
			return new ArrayList<Contact>();
	}
	
	/**
	 * Returns the raw contacts checked in the NewChat adapter.
	 */
	public ArrayList<RawContact> getSelectedRawContactList() {
		return mRawAdapter.getSelectedContacts();
	}
	
	/**
	 * Fills the _PREFIX_ and _LABEL_ placeholders of the hint. For example, a template "Import to
	 * _PREFIX_ (_LABEL_)" with prefix "9" and label "Work" becomes "Import to 9 (Work)".
	 */
	public void setImportIntroduceView(View parentView) {
		if(parentView == null) {
			return;
		}
		
		sIsIntro = true;
		String message = mApplication.getStringByApp(R.array.msg_contact_importHint)
			.replace("_PREFIX_", mSecondaryNumber.getPrefix())
			.replace("_LABEL_", mSecondaryNumber.getLabel());
		
		TextView introduceTxt = (TextView) parentView.findViewById(R.id.device_contacts_list_indroduce);
		introduceTxt.setText(message);
		introduceTxt.setVisibility(View.VISIBLE);
		parentView.findViewById(R.id.device_contacts_list_main_layout).setVisibility(View.GONE);
	}
	
	/**
	 * setView clears sIsIntro first, so later resumes also reload. The load starts with an empty
	 * selection.
	 */
	public void setImportView(View parentView) {
		setView(parentView);
		new GetContactTask(new ArrayList<Contact>()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground reads contacts and
	 * builds the adapter on a pool thread. The String argument is ignored.
	 */
	private class GetContactTask extends AsyncTask<String, Void, Boolean> {
		ArrayList<Contact> mSelectedContacts;
		
		public GetContactTask(ArrayList<Contact> selectedContacts) {
			this.mSelectedContacts = selectedContacts;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsLoadingContact = true;
			if(mSearchTextWatcher != null) {
				mSearchEdit.removeTextChangedListener(mSearchTextWatcher);
			}
			
			// The loading layout replaces the list unless a search has happened since the last
			// load.
			if(!mSkipLoadingView) {
				mListView.setVisibility(View.GONE);
				View view = DeviceContactsListFragment.this.getView();
				if(view == null) {
					return;
				}
				view.findViewById(R.id.device_contacts_list_loading_layout).setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			ArrayList deviceContactList;
			if(mMode == Mode.Import) {
				deviceContactList = mCoordinator.getContactsWithoutPrifx();
			} else if(mMode == Mode.Restore) {
				deviceContactList = mCoordinator.getContactsList(mSecondaryNumber.getPrefix());
			} else if(mMode == Mode.ExistingAonContact) {
				deviceContactList = mCoordinator.getContactsList(mSecondaryNumber.getPrefix());
			} else {
				if(mSecondaryNumber.isEcNumber()) {
					deviceContactList = mCoordinator.getContactsWithoutPrifx();
				} else {
					deviceContactList = mCoordinator.getContactsList(mSecondaryNumber.getPrefix());
				}
			}
			LogManager.d("DeviceContactsListFragment", "deviceContactList:"+deviceContactList.size());
			mCurrentContactList = deviceContactList;
			
			// Aon contacts are hidden in every per-contact mode except ExistingAonContact.
			if(mMode != Mode.NewChat) {
				boolean hideAonContact = (mMode != Mode.ExistingAonContact);
				mAdapter = new DeviceContactListAdapter(
						mContext,
						R.layout.list_item_device_contacts,
						deviceContactList,
						mApplication,
						new DeviceContactListListener() {
							
							@Override
							public void onStartLoadContact() {
								
							}
							
							// A single pick finishes at once through the host activity's done
							// handler; the host must be a CommonActivity.
							@Override
							public void onSingleItemSelected() {
								((CommonActivity)mActivity).onDoneBtnClicked();
							}
	
							@Override
							public void onEndLoadContact() {
								
							}
	
							// When the adapter reports that select-all is cancelled, the checkbox
							// views are reset to unchecked, skipping the reset if the view is
							// already gone.
							@Override
							public void onCancelSelecteAll() {
								View view = DeviceContactsListFragment.this.getView();
								if(view == null) {
									return;
								}
								mCheckBoxLayout = (RelativeLayout) view.findViewById(R.id.device_contacts_list_selectAll_checkbox_layout);
								mCheckBoxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
								mCheckBoxImage = (ImageView) view.findViewById(R.id.device_contacts_list_selectAll_checkbox_image);
								mCheckBoxImage.setVisibility(View.INVISIBLE);
								mIsSelectedAll = false;
							}
						},
						hideAonContact,
						mSelectedContacts);
			} else {
				// Flattens contacts into one row per raw contact with matching indexes in both
				// lists. For example, A with raw a1 and a2 plus B with b1 gives rows a1, a2, b1
				// and pairs (A,a1), (A,a2), (B,b1). A contact with no raw contacts yields no row.
				ArrayList<Pair<Contact,RawContact>> contactList = new ArrayList<Pair<Contact,RawContact>>();
				ArrayList<Object> rawContactList = new ArrayList<Object>();
				for(int i = 0; i < deviceContactList.size(); i++) {
					Contact contact = (Contact) deviceContactList.get(i);
					for(int j = 0; j < contact.getRawContactList().size(); j++) {
						RawContact rawContact = (RawContact) contact.getRawContactList().get(j);
						contactList.add(new Pair<Contact,RawContact>(contact, rawContact));
						rawContactList.add(rawContact);
					}
				}
				mRawAdapter = new DeviceRawContactListAdapter(
						mContext,
						R.layout.list_item_device_raw_contacts,
						rawContactList,
						contactList,
						mApplication,
						new DeviceContactListListener() {
							
							@Override
							public void onStartLoadContact() {
								
							}
							
							// In NewChat mode a single pick does nothing, and the selection is
							// read later through getSelectedRawContactList.
							@Override
							public void onSingleItemSelected() {
								
							}
	
							@Override
							public void onEndLoadContact() {
								
							}
	
							@Override
							public void onCancelSelecteAll() {
								View view = DeviceContactsListFragment.this.getView();
								if(view == null) {
									return;
								}
								mCheckBoxLayout = (RelativeLayout) view.findViewById(R.id.device_contacts_list_selectAll_checkbox_layout);
								mCheckBoxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
								mCheckBoxImage = (ImageView) view.findViewById(R.id.device_contacts_list_selectAll_checkbox_image);
								mCheckBoxImage.setVisibility(View.INVISIBLE);
								mIsSelectedAll = false;
							}
						});
			}
			// onPostExecute does not use this result; it reads the adapter fields instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mAdapter == null) {
				LogManager.w("DeviceContactsListFragment", "mAdapter == null");
			}
			
			if(mMode != Mode.NewChat) {
				mListView.setAdapter(mAdapter);
			} else {
				mListView.setAdapter(mRawAdapter);
			}
			
			if(!mSkipLoadingView) {
				mListView.setVisibility(View.VISIBLE);
				View view = DeviceContactsListFragment.this.getView();
				if(view != null) {
					view.findViewById(R.id.device_contacts_list_loading_layout).setVisibility(View.GONE);
				}
			}
			
			// Cleared here, but the afterTextChanged call below sets it again whenever the search
			// field still holds text.
			mSkipLoadingView = false;
			mIsLoadingContact = true;
			
			// If a query survived the reload, it is applied to the new adapter at once so the list
			// matches the search text.
			if(mSearchTextWatcher == null) {
				mSearchTextWatcher = new SearchTextWatcher();
			}
			mSearchEdit.addTextChangedListener(mSearchTextWatcher);
			if((mSearchEdit.getText() != null) && (mSearchEdit.getText().length() > 0)) {
				mSearchTextWatcher.afterTextChanged(mSearchEdit.getEditableText());
			}
			
		}
		
	}
	
	/**
	 * Re-reads the selected secondary number and rebuilds the views. In Import mode this always
	 * returns to the intro, even if the list was showing.
	 */
	@Override
	public void updateUITheme() {
		super.updateUITheme();
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		if(mMode != Mode.Import) {
			setView(getView());
		} else {
			setImportIntroduceView(getView());
		}
	}
}
