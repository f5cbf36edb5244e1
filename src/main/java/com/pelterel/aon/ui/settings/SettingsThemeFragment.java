/*
 * Edits the label and picks the colour of the selected secondary number. onCreateView keeps any
 * SecondaryNumber already held, or else takes the selected one from mApplication, builds a fixed
 * list of five colours with its ColorAdapter, and calls setView. setView fills the labels, puts
 * the number's label in the edit box, wires the clear button and spinner, and preselects the
 * number's colour. The owner reads results through getEditedSecondaryNumber and getColorSpinner,
 * and updateUITheme reloads the selected number and runs setView again on the current view.
 * onPause hides the soft keyboard when the edit box exists.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsThemeFragment extends AonThemeFragment {

	private EditText mLabelEdit;
	private ImageView mLabelClearBtn;
	private Spinner mColorSpinner;
	private SecondaryNumber mSecondaryNumber;
	private ArrayList<String> mColorList;
	private ColorAdapter mColorAdapter;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Uses mLabelEdit's window token, so nothing is hidden when setView has not run.
		if(mLabelEdit==null){
			return;
		}
		// The keyboard is hidden by the edit box's window token, so it does not stay open after
		// the fragment leaves the foreground.
		InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mLabelEdit.getWindowToken(), 0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_settings_theme, container, false);
		
		// On this early return setView never runs, so mLabelEdit stays null, which is the case
		// onPause checks for.
		if(isAppKilled()){
			return root;
		}
		
		
		// A number already held is kept when the view is recreated; only the first view creation
		// loads the selected one.
		if(mSecondaryNumber==null){
			
			mSecondaryNumber =  mApplication.getSelectedSecondaryNumber();
			
		}
		
		// All five colours use the "#rrggbb" form; setView matches the stored colour against them
		// ignoring case, and ColorAdapter parses them with Color.parseColor.
		mColorList = new ArrayList<String>();
		mColorList.add("#b194f0");
		mColorList.add("#d3f094");
		mColorList.add("#94a5f0");
		mColorList.add("#ccecfe");
		mColorList.add("#f0b194");
		
		mColorAdapter = new ColorAdapter(mContext, R.layout.list_item_color,R.id.color_string,mColorList);

			
		setView(root);
		
		return root;
	}

	public Spinner getColorSpinner(){
		
		return mColorSpinner;
		
	}

	public ColorAdapter getColorAdapter(){
		
		return mColorAdapter;
		
	}
	

	/**
	 * An empty label yields null instead of a number. Otherwise the typed label is written into
	 * the same mSecondaryNumber object and that object is returned, so the change shows wherever
	 * it is shared. The colour is not set here and is read from the spinner instead.
	 */
	public SecondaryNumber getEditedSecondaryNumber(){
		if(mLabelEdit.getText().toString().equals("")){
			return null;
		}
		mSecondaryNumber.setLabel(mLabelEdit.getText().toString());
		return mSecondaryNumber;
	}
	
	
	private void setView(View view){
		// updateUITheme passes getView(), which is null when no view has been created.
		if(view==null){
			return;
		}
		TextView labelsetting_label = (TextView)view.findViewById(R.id.settings_theme_label_label);
		labelsetting_label.setText(mApplication.getStringByApp(R.array.label_settings_label));
		TextView colorsetting_label = (TextView)view.findViewById(R.id.settings_theme_color_label);
		colorsetting_label.setText(mApplication.getStringByApp(R.array.label_settings_theme));
		
		mLabelEdit = (EditText)view.findViewById(R.id.settings_theme_label_edit);
		mLabelEdit.setText(mSecondaryNumber.getLabel());
		
		mColorSpinner = (Spinner)view.findViewById(R.id.settings_theme_color_spinner);
		mColorSpinner.setAdapter(mColorAdapter);
		
		mLabelClearBtn = (ImageView)view.findViewById(R.id.settings_theme_label_cancel);
		mLabelClearBtn.setImageResource(R.drawable.btn_contact_cancel_big);
		mLabelClearBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The clear button empties the label, focuses the edit box and toggles the
				// keyboard, which shows it if hidden and hides it if shown.
				mLabelEdit.setText("");
		        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		        mLabelEdit.requestFocus();
		        imm.toggleSoftInput(imm.HIDE_NOT_ALWAYS, 1);
			}
			
		});
		
		mColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		
		// A stored colour without '#' is prefixed, so "B194F0" becomes "#B194F0", which
		// equalsIgnoreCase matches to "#b194f0" at index 0.
		String defaultColor = mSecondaryNumber.getColor();
		if(!defaultColor.startsWith("#")){
			defaultColor = "#"+defaultColor;
		}
		int itemPos = -1;
		// The loop does not stop at a match, so with duplicate entries the last one would be
		// selected.
		for( int i = 0 ; i < mColorList.size() ; i++)
		{
			LogManager.i("SettingsThemeFragment", mColorList.get(i)+":"+defaultColor);
			if( mColorList.get(i).equalsIgnoreCase(defaultColor) )
					itemPos = i;
		}
		
		// A stored colour not in the list falls back to the first entry, "#b194f0".
		if(itemPos == -1)
		{
			itemPos = 0;
		}
		
		
		mColorSpinner.setSelection(itemPos);
		
	}

	/**
	 * Rows show a solid swatch of the colour string; getView never sets the text view.
	 */
	public class ColorAdapter extends ArrayAdapter<String> {


	    public ColorAdapter(Context context, int textViewResourceId) {
	        super(context, textViewResourceId);
	    }
	    
	    public ColorAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
	        super(context, textViewResourceId, items);
	    }

		public ColorAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}
	
		private class ViewHolder {
			RelativeLayout colorLayout;
			TextView colorText;
			ImageView colorImage;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View row = convertView;
	        ViewHolder holder = null;
	        if (row == null) {
	            LayoutInflater mInflater = LayoutInflater.from(getContext());
	            holder = new ViewHolder();
	            row = mInflater.inflate(R.layout.list_item_color, null);
	            holder.colorLayout = (RelativeLayout)row.findViewById(R.id.color_layout);
	            holder.colorImage = (ImageView)row.findViewById(R.id.color_image);
	            holder.colorText = (TextView)row.findViewById(R.id.color_string);
	            row.setTag(holder);
	        }
	        else {
	            holder = (ViewHolder)row.getTag();
	        }
	
	
	        String color = getItem(position);
	        // Color.parseColor throws IllegalArgumentException on a malformed string, so each item
	        // must be a valid colour such as the "#rrggbb" entries above.
	        ColorDrawable cd = new ColorDrawable(Color.parseColor(color));
	        holder.colorImage.setImageDrawable(cd);
	
	        return row;
		}
	
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        // The drop-down list uses the same swatch row as the closed spinner.
	        return getView(position, convertView, parent);
		}
	
	    @Override
	    public boolean areAllItemsEnabled() {
	        return true;
	    }
	
	}
	
	@Override
	public void updateUITheme() {
		super.updateUITheme();
		
		// setView resets the edit box from this number's label, so any unsaved typed label is
		// replaced.
		mSecondaryNumber =  mApplication.getSelectedSecondaryNumber();
		
		setView(getView());
		
	}
	
}
