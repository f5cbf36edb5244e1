/*
 * Lets the user give a label to each active secondary number that has none, then passes the edited
 * numbers to the host through AddAonListener.onSetupAonLabelNextClicked. onCreateView loads the
 * user's secondary numbers and keeps those that need a label, or all of them when
 * Debug.DEBUG_FORCE_SETUP_LABEL is set. It shows them through MyArrayAdapter with a hint footer.
 * Edits are written straight into the SecondaryNumber objects: a row's focus listener records the
 * number being edited in mFocusSN, and the text watcher copies the typed text onto it and into the
 * adapter's label map. After each edit the watcher rechecks the map and enables Next only when no
 * label is empty.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleEditText;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.setup.listener.AddAonListener;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SetupAonLabelFragment extends CommonFragment
{
    /**
     * Set in onAttach; receives the edited list when Next is clicked.
     */
    private AddAonListener mListener;
    private Button mNextButton;
    private ListView mListView;
    private MyArrayAdapter mAdapter;
    private ArrayList<SecondaryNumber> mSnList;
    private UserProfile mUserProfile;
    /**
     * The rows to label. The adapter holds this same list, so label edits show up in what Next
     * passes on.
     */
    private ArrayList<SecondaryNumber> mSetupList;
    private boolean mIsNextBtnEnable = false;
    /**
     * The number whose label field last gained focus. The text watchers write the typed text into
     * this object, not into the row they were created for.
     */
    private SecondaryNumber mFocusSN = null;

    public static SetupAonLabelFragment newInstance()
    {
        SetupAonLabelFragment fragment = new SetupAonLabelFragment();
        return fragment;
    }

    public SetupAonLabelFragment()
    {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (AddAonListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement AddAonListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_setup_aon_label, container, false);
        if (isAppKilled())
            return view;
        mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
        // Loads the secondary numbers that belong to the user's primary MSISDN.
        mSnList = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mUserProfile.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);
        mSetupList = new ArrayList<SecondaryNumber>();
        for(SecondaryNumber sn: mSnList)
        {
            // A number needs setup only if its label is empty and it is Active. An Active number
            // labelled "Home" is skipped, and so is an unlabelled inactive one. The debug flag
            // bypasses both tests.
            if((sn.getLabel().equals("") && sn.getStatus() == SecondaryNumber.Status.Active) || Debug.DEBUG_FORCE_SETUP_LABEL)
            {
                mSetupList.add(sn);
            }
        }
        mNextButton = (Button) view.findViewById(R.id.setup_aon_label_next);
        mListView = (ListView) view.findViewById(R.id.setup_aon_label_listview);
        mAdapter = new MyArrayAdapter(mContext, R.layout.list_item_setup_aon_label, mSetupList);
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View footerView =  mInflater.inflate(R.layout.layout_setup_aon_label_list_footer, null, false);
        TextView textView = (TextView)footerView.findViewById(R.id.setup_aon_label_hint);
        textView.setText(mApplication.getStringByApp(R.array.msg_add_aon_hint));
        // The footer is added before setAdapter, the order ListView requires for footers on older
        // platforms.
        mListView.addFooterView(footerView);
        mListView.setAdapter(mAdapter);
        // Next starts dim, and only the watcher can enable it. With an empty list no row is ever
        // edited, so it stays dim and clicks do nothing.
        setNextBtnEnable(false);
        mNextButton.setText(mApplication.getStringByApp(R.array.btn_next));
        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Logging happens before the gate, so clicks on the dim button are logged too.
            	LogManager.i("SetupAonLabelFragment", "adapter items:" + mAdapter.getItems());
            	if(!mIsNextBtnEnable)
            		return;
                // Passes the adapter's list itself, which holds the labels the watchers wrote.
                mListener.onSetupAonLabelNextClicked(mAdapter.getItems());
            }
        });
        return view;
    }
    
    private void setNextBtnEnable(boolean enable)
	{
		if(enable)
		{
			mNextButton.setBackgroundResource(R.drawable.btn_red_style);
		}
        else
        {
        	mNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
        }
        mIsNextBtnEnable = enable;
	}

    /**
     * Adapter over the rows to label, with two maps keyed by MSISDN. mLabelMapping holds each
     * number's current label, and mTextWatcherMapping holds one watcher per number, all created up
     * front in the constructor.
     */
    class MyArrayAdapter extends ArrayAdapter<SecondaryNumber>
    {
    	ArrayList<SecondaryNumber> mItems;
    	private AonTheme mTheme;
    	private HashMap<String, String> mLabelMapping;
    	private HashMap<String, MyTextWatcher> mTextWatcherMapping;
    	
        public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<SecondaryNumber> objects)
        {
            super(context, textViewResourceId, objects);
            mItems = objects;
            mLabelMapping = new HashMap<String, String>();
            mTextWatcherMapping = new HashMap<String, MyTextWatcher>();
            for(int i = 0; i < mItems.size(); i++)
            {
            	mLabelMapping.put(mItems.get(i).getMsisdn(), mItems.get(i).getLabel());
            	mTextWatcherMapping.put(mItems.get(i).getMsisdn(), new MyTextWatcher());
            }
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }
        
        @Override
        public int getViewTypeCount() {
            // Reports at least one view type even for an empty list, because ListView needs a
            // count of one or more.
            return Math.max(1, mItems.size());
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {   
            ViewHolder holder = null;

            if (convertView == null )
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_setup_aon_label, null);
                holder.cardLayout = (RelativeLayout)convertView.findViewById(R.id.add_aon_card_layout);
                holder.nameEdit = (FlexibleEditText)convertView.findViewById(R.id.add_aon_card_label_edit);
                holder.numberText = (FlexibleTextView)convertView.findViewById(R.id.add_aon_card_number_text);
                // The watcher is chosen by the row's number only when a new view is inflated. A
                // recycled view keeps its first watcher, which still works because every watcher
                // edits mFocusSN rather than a fixed number.
                holder.watcher = mTextWatcherMapping.get(mItems.get(position).getMsisdn());
                holder.nameEdit.addTextChangedListener(holder.watcher);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final SecondaryNumber sn = mItems.get(position);
            holder.numberText.setText(PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn()));
            holder.nameEdit.setHint(mApplication.getStringByApp(R.array.label_add_aon));
            // Text is reset only when it differs from the stored label, so a field being typed
            // into is not overwritten on each redraw.
            if (!sn.getLabel().equals(holder.nameEdit.getText().toString()))
            {
                // Detaching the watcher while the text is set keeps this change from writing the
                // row's label into whichever number has focus.
                holder.nameEdit.removeTextChangedListener(holder.watcher);
                holder.nameEdit.setText(sn.getLabel());
                holder.nameEdit.addTextChangedListener(holder.watcher);
            }
            
           
            holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						// Focus, not list position, decides which number the next edit changes.
						mFocusSN = sn;
					}
					
				}
            	
            });
            mTheme = sn.getTheme();
            // The row background is looked up by a drawable name built from the theme suffix, so
            // each theme needs a matching img_main_aon_bg_rect_ resource.
            holder.cardLayout.setBackgroundResource(getResourcesId("img_main_aon_bg_rect_" + mTheme.getSuffix()));
                
            return convertView;
        }
        
        public ArrayList<SecondaryNumber> getItems()
        {
        	return mItems;
        }
        
        /**
         * Linear search that returns the first row with this MSISDN, or null when none matches.
         */
        private SecondaryNumber getSNByMsisdn(String msisdn)
        {
        	for(SecondaryNumber sn: mItems)
        	{
        		if(sn.getMsisdn().equals(msisdn))
        		{
        			return sn;
        		}
        	}
        	return null;
        }
        /**
         * Caches one row's views and the watcher attached to its label field; it is stored as the
         * row view's tag.
         */
        private class ViewHolder{
            RelativeLayout cardLayout;
            FlexibleEditText nameEdit;
            FlexibleTextView numberText;
            MyTextWatcher watcher;
        }
        
        private class MyTextWatcher implements TextWatcher
        {

			public MyTextWatcher()
			{
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				LogManager.i("SetupAonLabelFragment", "onTextChanged");
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if(mFocusSN != null)
				{
					// Updates the shared SecondaryNumber object, so the change is visible in the
					// list Next hands on.
					mFocusSN.setLabel(s.toString());
				}
				LogManager.i("SetupAonLabelFragment", "afterTextChanged: s:" + s.toString() + " mFocusSN msisdn:" + mFocusSN.getMsisdn());
				// The map entry mirrors the label; the emptiness scan below reads only the map.
				mLabelMapping.put(mFocusSN.getMsisdn(), s.toString());
				
				// the next button is enabled only when every number has a label
				boolean hasEmpty = false;
				// Example: with rows A labelled "Home" and B labelled "", hasEmpty is true and the
				// button is dim. Typing "W" into B sets B to "W", the scan finds no empty label,
				// and Next turns red.
				for(int i = 0; i < mLabelMapping.size(); i++)
				{
					if(mLabelMapping.get(mItems.get(i).getMsisdn()).equals(""))
					{
						hasEmpty = true;
						break;
					}
				}
				if(!hasEmpty)
				{
					setNextBtnEnable(true);
				}
				else
				{
					setNextBtnEnable(false);
				}
				
			}
        	
        }
    }
}
