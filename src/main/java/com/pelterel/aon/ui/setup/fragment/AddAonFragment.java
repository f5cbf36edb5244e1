/*
 * Builds the card screen for adding another number. It reads the number and imsi from its
 * arguments, picks a theme not yet used by the user's existing secondary numbers, and shows the
 * number in that theme's colour next to a label field. Typing in the label switches the Next
 * button between an active and a dimmed background. Clicking it while active with a non-empty
 * label hands the number and label to the host activity through AddAonListener. The host can read
 * theme, label, number and imsi back through the getters, and can override the theme with
 * setTheme.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.AddAonListener;

import java.util.ArrayList;
import java.util.List;

public class AddAonFragment extends CommonFragment
{
	private AddAonListener mListener;		// Listener	
	private AonTheme mTheme;				// Theme
	private String mNumber = null;			// Number to add
	private String mImsi = null;
	private EditText mLabelEdit;		// Label
	private TextView mNumberText;			// Number Text
	private UserProfile mUserProfile;		// User Profile
	private Button mNextButton;
	/**
	 * Mirrors the Next button's look only: setNextBtnEnable changes the background but never
	 * disables the button, so the click handler has to check this flag.
	 */
	private boolean mIsNextBtnEnable = false;
	
	/**
	 * Stores both values in the argument bundle, which onCreateView reads back, including after
	 * the system recreates the fragment.
	 */
	public static AddAonFragment newInstance(String number, String imsi)
	{
		AddAonFragment fragment = new AddAonFragment();
		
		// Set argument
		{
			Bundle bundle = new Bundle();
			bundle.putString("number", number);
			bundle.putString("imsi", imsi);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Init listener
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
		final View view = inflater.inflate(R.layout.fragment_add_aon, container, false);
		
		// When this returns true, no field is wired, so mTheme, mNumberText, mNextButton and
		// mLabelEdit stay null for this view.
		if (isAppKilled() == true)
		{
			return view;
		}

		mUserProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
		
		// Logic for add extra number: pick the first theme not used by an existing number
		mTheme = AonTheme.Orange;
		if(mApplication.isInTrial() == false)
		{
			ArrayList<SecondaryNumber> list = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mUserProfile.getPrimaryMsisdn(), 1, true);
			ArrayList<Object> existTheme = new ArrayList<Object>();
			for(SecondaryNumber number : list)
			{
				existTheme.add(number.getTheme());
			}
			
			// Orange is tried first, then AonTheme.getTheme(1), getTheme(2) and so on until a
			// theme is free; if Orange and getTheme(1) are taken, the loop sets getTheme(1), then
			// getTheme(2), stops there and leaves i at 3.
			int i = 1;
			while(existTheme.contains(mTheme))
			{
				mTheme = AonTheme.getTheme(i++);
			}
		}
		
		// Get argument
		mNumber = getArguments().getString("number");
		mImsi = getArguments().getString("imsi");

		// Set background
		((ImageView) view.findViewById(R.id.add_aon_card_layout_bg)).setImageResource(getResourcesId("img_main_aon_bg_rect_" + mTheme.getSuffix()));
		
		((TextView)view.findViewById(R.id.add_aon_hint)).setText(mApplication.getStringByApp(R.array.msg_add_aon_hint));
		
		// Number
		mNumberText = ((TextView) view.findViewById(R.id.add_aon_card_number_text));
		mNumberText.setText(PhoneNumUtil.displayAonNumIgnorePrefix(null, mNumber));
		// The colour comes from the same theme as the background image, so number and card match;
		// Color.parseColor throws IllegalArgumentException for a code it cannot parse.
		mNumberText.setTextColor(Color.parseColor(mTheme.getColorCode()));
		
		// Next Button
		mNextButton = (Button) view.findViewById(R.id.add_aon_next);
		mNextButton.setText(mApplication.getStringByApp(R.array.btn_next));
		mNextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mLabelEdit is assigned further down in this method, but it is only read here at
				// click time, after onCreateView has finished.
				if(mIsNextBtnEnable == false)
				{
					return;
				}
				
				if (mLabelEdit.length() != 0)
				{
					// Only number and label are passed; the theme and imsi remain available
					// through the getters.
					mListener.onAddAonNextClicked(mNumber, mLabelEdit.getText().toString());
				}
			}
		});

		// Label
		mLabelEdit = (EditText) view.findViewById(R.id.add_aon_card_label_edit);
		mLabelEdit.setHint(mApplication.getStringByApp(R.array.label_add_aon));
		mLabelEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) 
			{
				
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// Any non-empty text, even spaces only, activates the button; clearing the field
				// dims it again.
				if(s.length() > 0)
				{
					setNextBtnEnable(true);
				}
				else
				{
					setNextBtnEnable(false);
				}
			}});
		// Starts dimmed because the label is empty; this must come after mNextButton is assigned,
		// which setNextBtnEnable dereferences.
		setNextBtnEnable(false);
		
		return view;
	}

	private void setNextBtnEnable(boolean isEnable)
	{
		if(isEnable == true)
		{
			mNextButton.setBackgroundResource(R.drawable.btn_red_style);
		}
		else
		{
			mNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
		}
		mIsNextBtnEnable = isEnable;
	}

	public AonTheme getTheme()
	{
		return mTheme;
	}
	
	public void setTheme(AonTheme theme)
	{
		mTheme = theme;
	}
	
	public String getLabel()
	{
		// Reads the live field, so it works only once onCreateView has built the view.
		return mLabelEdit.getText().toString();
	}
	public String getNumber()
	{
		return mNumber;
	}
	
	public String getImsi()
	{
		return mImsi;
	}
	
	class MyArrayAdapter extends ArrayAdapter<String>
	{
		public MyArrayAdapter(Context context, int resource, List<String> objects) 
		{
			super(context, resource, objects);
		}  

		@Override
		public String getItem(int position)
		{
			String string =  (String) super.getItem(position);

			// Items starting with 852 go through PhoneNumUtil.remove852; all others come back
			// exactly as stored.
			if (string.startsWith("852") == true)
			{
				return PhoneNumUtil.remove852(string);
			}
			else
			{
				return (String) super.getItem(position);
			}
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return super.getView(position, convertView, parent);
		}
	}
}
