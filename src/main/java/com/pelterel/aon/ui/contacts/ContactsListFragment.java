/*
 * Shows the contact list for the selected secondary number, with a search bar that filters it and
 * a button that adds a contact. onCreateView builds the coordinator and reads the selected number,
 * then setView binds the views and listeners. onResume loads contacts in a background task:
 * GetContactTask on first load, which creates the adapter, or UpdateListTask afterwards, which
 * refreshes it. Text typed into the search box filters mContacts through the coordinator into the
 * adapter, and focus changes move the layout between a centered state and a left-aligned editing
 * state. mIsLoadingContact is set while either task runs and blocks the add-contact click.
 */
package com.pelterel.aon.ui.contacts;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.pelterel.aon.ui.custom.FlexibleEditText;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.custom.KeyboardHideListener;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class ContactsListFragment extends AonThemeFragment {
    /**
     * Full, unfiltered list from the last fetch. It stays null until a task's doInBackground
     * assigns it, and until then text changes only toggle the dim overlay.
     */
    private ArrayList<Object> mContacts = null;
    private ContactsCoordinator mCoordinator;
    private ListView mListView;
    private ContactListAdapter mAdapter;
    private ImageView mAddContactImage;
    private ImageView mDimImage;
    private View mSearchLayout;
    private FlexibleEditText mSearchEdit;
    private FlexibleTextView mCancelText;
    private ImageView mSearchImage;
    private OnContactsListClickListener mListener;
    private SecondaryNumber mSecondaryNumber;
    /**
     * Set in each task's onPreExecute and cleared in its onPostExecute, including the early
     * returns there. While it is true, the add-contact click is ignored.
     */
    private boolean mIsLoadingContact = false;

    public ContactsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. A failed cast is rethrown with a
            // message that names the activity.
            mListener = (OnContactsListClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactsListClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        // When the app was killed the view is returned with no fields set. onPause and onResume
        // check isAppKilled before touching those fields.
        if (isAppKilled()) {
            return view;
        }
        
        // Both fields must be set before setView, which reads the theme colour and suffix from
        // mSecondaryNumber.
        mCoordinator = new ContactsCoordinator(mContext, mApplication);
        mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
        setView(view);
        
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAppKilled()) {
            return;
        }
        // Closes the keyboard, drops focus and hides the dim overlay, so a paused fragment does
        // not keep the active-search look.
        forceCloseKeyboard(mSearchEdit);
        mSearchEdit.clearFocus();
        mDimImage.setVisibility(View.GONE);
    }

    /**
     * Also called from updateUITheme with getView(), so a null view returns without changes.
     * Colours and drawables come from the current secondary number's theme.
     */
    private void setView(View v) {
        if (v == null) {
            return;
        }
        String color = mSecondaryNumber.getTheme().getColorCode();
        mSearchEdit = (FlexibleEditText) v.findViewById(R.id.contacts_list_serach_edit);
        mSearchLayout = v.findViewById(R.id.contacts_list_search_layout);
        mListView = (ListView) v.findViewById(R.id.contacts_list_listview);
        mDimImage = (ImageView) v.findViewById(R.id.contacts_list_dim_image);
        mSearchImage = (ImageView) v.findViewById(R.id.contacts_list_search_image);
        mCancelText = (FlexibleTextView) v.findViewById(R.id.contacts_list_cancel_button);
        
        ((TextView) v.findViewById(R.id.contacts_list_empty_text)).setText(mApplication.getStringByApp(R.array.msg_contact_list_empty));
        mAddContactImage = (ImageView) v.findViewById(R.id.contacts_list_newcontact_image);
        // The click listener sits on the image's parent, so the whole container reacts to taps,
        // not only the image.
        mAddContactImage.setBackgroundDrawable(new ClickEffectDrawable(mContext, "btn_contact_add", mSecondaryNumber.getTheme().getSuffix(), false));
        ((View) mAddContactImage.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while a task is loading are dropped, not queued.
                if (!mIsLoadingContact) {
                    mListener.onAddContactClicked();
                }
            }
        });
        ((ImageView) v.findViewById(R.id.contacts_list_search_divider)).setImageDrawable(new ColorDrawable(Color.parseColor(color)));
        mSearchEdit.setHint(mApplication.getStringByApp(R.array.label_search_hint));
        mSearchEdit.setFontType(AonFontType.Light);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The overlay tracks whether the text is non-empty: typing "a" shows it and
                // deleting back to "" hides it.
                if (s.length() > 0) {
                    mDimImage.setVisibility(View.VISIBLE);
                } else {
                    mDimImage.setVisibility(View.GONE);
                }

                ArrayList<Object> contacts = null;
                if (mContacts == null) {
                    return;
                } else {
                    // Each change filters the full mContacts, not the previous result, so deleting
                    // characters widens the matches again. Only the adapter receives the filtered
                    // list; mContacts is left as fetched.
                    contacts = mCoordinator.searchContacts(mContacts, s.toString());
                    if (mAdapter != null) {
                        mAdapter.refreshList(contacts);
                    }
                }
            }
        });
        
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus drives the layout: gaining it switches to the editing layout, losing it
                // restores the idle one.
                if (hasFocus) {
                    focusSearchEdit();
                } else {
                    outfocusSearchEdit();
                }
            }
        });
        
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key event is null when the action comes from an IME action button
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN)
                                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // Search, Done or an Enter key-down collapse the search bar. Returning false
                    // leaves the event unconsumed, so default handling still runs.
                    outfocusSearchEdit();
                }
                return false;
            }
        });
        // Hiding the keyboard also collapses the search bar, even while the edit text keeps its
        // text.
        mSearchEdit.addListener(new KeyboardHideListener() {
            
            @Override
            public void onKeyboardHide() {
                outfocusSearchEdit();
            }
        });
        
        // A tap anywhere in the search layout focuses the edit text and opens the keyboard. The
        // focus listener then switches to the editing layout.
        mSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchEdit.requestFocus();
                forceShowKeyboard(mSearchEdit);
            }
        });
        mCancelText.setText(mApplication.getStringByApp(R.array.btn_cancel));
        mCancelText.setFontType(AonFontType.Light);
        mCancelText.setTextColor(getTextColorStateList(mSecondaryNumber.getTheme()));
        mCancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel collapses the bar and clears the text. The clear fires afterTextChanged
                // with "", which hides the dim and gives the adapter the filter result for empty
                // text.
                outfocusSearchEdit();
                mSearchEdit.setText("");
            }
        });
    }


    /**
     * Editing layout: the icon moves to the parent's left edge and the edit text sits to its
     * right, vertically centered. The add button is hidden and Cancel is shown.
     */
    private void focusSearchEdit() {
        LogManager.i("ContactsListFragment", "focusSearchEdit");
        mDimImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams searchImageParam = (RelativeLayout.LayoutParams) mSearchImage.getLayoutParams();
        // addRule with 0 as the anchor removes that rule, here the icon's LEFT_OF link to the edit
        // text.
        searchImageParam.addRule(RelativeLayout.LEFT_OF, 0);
        searchImageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mSearchImage.setLayoutParams(searchImageParam);
        RelativeLayout.LayoutParams searchEditParam = (RelativeLayout.LayoutParams) mSearchEdit.getLayoutParams();
        searchEditParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        searchEditParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        searchEditParam.addRule(RelativeLayout.RIGHT_OF, mSearchImage.getId());
        mAddContactImage.setVisibility(View.GONE);
        mCancelText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Idle layout: this reverses focusSearchEdit rule by rule, putting the icon left of a
     * horizontally centered edit text. If the edit text had focus, clearFocus fires the focus
     * listener, which runs this method once more. In that nested call the edit text has no focus,
     * so its clearFocus stops there.
     */
    private void outfocusSearchEdit() {
        LogManager.i("ContactsListFragment", "outfocusSearchEdit");
        mDimImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams searchImageParam = (RelativeLayout.LayoutParams) mSearchImage.getLayoutParams();
        searchImageParam.addRule(RelativeLayout.LEFT_OF, mSearchEdit.getId());
        searchImageParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        mSearchImage.setLayoutParams(searchImageParam);
        RelativeLayout.LayoutParams searchEditParam = (RelativeLayout.LayoutParams) mSearchEdit.getLayoutParams();
        searchEditParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        searchEditParam.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        searchEditParam.addRule(RelativeLayout.RIGHT_OF, 0);
        mAddContactImage.setVisibility(View.VISIBLE);
        mCancelText.setVisibility(View.GONE);
        mSearchEdit.clearFocus();
        forceCloseKeyboard(mSearchEdit);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (isAppKilled()) {
            return;
        }
        
        // The first load, when there is no adapter or it is empty, builds an adapter and shows the
        // loading layout. Otherwise only the data is refetched: with 12 contacts already shown,
        // UpdateListTask runs.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            new GetContactTask().execute();
        } else {
            new UpdateListTask().execute();
        }
        // Clearing the text resets any leftover filter and dim overlay through afterTextChanged.
        mSearchEdit.setText("");
    }

    /**
     * Public entry for reloading contacts into the existing adapter without the loading layout.
     */
    public void updateAdapter() {
        LogManager.i("ContactsListFragment", "updateAdapter");
        new UpdateListTask().execute();
    }
    
    /**
     * First-load task: it fetches contacts, creates the adapter and attaches it to the list, or
     * shows the empty text.
     */
    class GetContactTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View v = getView();
            if (v == null) {
                return;
            }
            
            // The loading layout appears only when nothing is displayed yet.
            if (v != null && (mAdapter == null || mAdapter.getCount() == 0)) {
                v.findViewById(R.id.contacts_list_loading_layout).setVisibility(View.VISIBLE);
            }
            mIsLoadingContact = true;
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            // Both fields are assigned on the background thread. The new adapter is attached to
            // the ListView only in onPostExecute.
            mContacts = mCoordinator.getContactsList(mSecondaryNumber.getPrefix());
            
            mAdapter = new ContactListAdapter(mContext, -1, mContacts, mApplication);
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            View v = getView();
            if (v == null) {
                // With no view left, only the flag is reset. mContacts and mAdapter keep the
                // fetched data for a later onResume.
                mIsLoadingContact = false;
                return;
            }
            v.findViewById(R.id.contacts_list_loading_layout).setVisibility(View.GONE);
            
            // A null or empty adapter hides the list and shows the empty-list message instead.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                v.findViewById(R.id.contacts_list_empty_text).setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                v.findViewById(R.id.contacts_list_empty_text).setVisibility(View.GONE);
                mListView.setAdapter(mAdapter);
                mListView.invalidate();
            }
            mIsLoadingContact = false;
        }
    }
    
    /**
     * Refresh task: it refetches contacts and pushes them into the existing adapter, without a
     * loading layout.
     */
    class UpdateListTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsLoadingContact = true;
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            // Only the contact data is refetched here; the adapter built by GetContactTask is
            // reused.
            mContacts = mCoordinator.getContactsList(mSecondaryNumber.getPrefix());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Before any GetContactTask has created an adapter, mAdapter is null and the refresh
            // is skipped.
            if (mAdapter != null) {
                mAdapter.refreshList(mContacts);
            }
            mListView.setVisibility(View.VISIBLE);
            
            // Attaches the adapter if the list has none yet.
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mAdapter);
            }
            
            View v = getView();
            if (v == null) {
                mIsLoadingContact = false;
                return;
            }
            
            // An adapter with zero items hides the list and shows the empty text. A null adapter
            // falls to the else branch, which leaves the list visible and hides the text.
            if ((mAdapter != null && mAdapter.getCount() == 0)) {
                mListView.setVisibility(View.GONE);
                v.findViewById(R.id.contacts_list_empty_text).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.contacts_list_empty_text).setVisibility(View.GONE);
            }
            mIsLoadingContact = false;
        }
    }
    
    @Override
    public void updateUITheme() {
        super.updateUITheme();
        // Re-reads the selected number so setView applies its theme. The contact list is not
        // reloaded here.
        mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
        setView(getView());
    }
    
    /**
     * Lets the host check whether a contacts task is running.
     */
    public boolean isLoadingContact() {
        return mIsLoadingContact;
    }
}
