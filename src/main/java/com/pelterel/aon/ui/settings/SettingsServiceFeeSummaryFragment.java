/*
 * Shows the next bill date and a list of fee rows, where each row is a String array holding a date
 * and an amount. getInstance puts the date into the fragment arguments, and onCreate reads it back
 * into mNextBillDate. onCreateView inflates the layout, binds the list and date views, and lets
 * setView fill the labels and date text. The owner then calls updateAdapter with the rows, which
 * puts a new FeeSummaryAdapter on the list; this works only after onCreateView has assigned
 * mSummaryListView.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleTextView;

import java.util.ArrayList;

public class SettingsServiceFeeSummaryFragment extends CommonFragment {

	private String mNextBillDate;
	private TextView mNextBillDateText;
	private FeeSummaryAdapter mAdapter;
	private ListView mSummaryListView;
	
	/**
	 * The date is stored under "nextBillDate", the same key onCreate reads, and the framework
	 * keeps fragment arguments when it recreates the fragment.
	 */
	public static SettingsServiceFeeSummaryFragment getInstance(String date){
		Bundle arg = new Bundle();
		arg.putString("nextBillDate", date);
		SettingsServiceFeeSummaryFragment f = new SettingsServiceFeeSummaryFragment();
		f.setArguments(arg);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		// getArguments is null for a fragment not built through getInstance, so this line relies
		// on that factory having been used.
		mNextBillDate = bundle.getString("nextBillDate");
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_settings_service_fee_summary, container, false);
		// On this early return the list and date views stay unassigned, and setView never runs.
		if(isAppKilled()){
			return root;
		}
		
		mSummaryListView = (ListView)root.findViewById(R.id.settings_service_fee_sum_listview);
		mNextBillDateText = (TextView)root.findViewById(R.id.settings_account_date_text);
		// setView writes mNextBillDate into mNextBillDateText, so the view must be looked up
		// first, as it is above.
		setView(root);
		
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Both labels come from string-array resources through mApplication.getStringByApp; the view
	 * passed in is returned unchanged.
	 */
	private View setView(View view) {
		TextView accountlabel = (TextView)view.findViewById(R.id.settings_account_date_label);
		accountlabel.setText(mApplication.getStringByApp(R.array.label_AccountBalance_BillDate));
		mNextBillDateText.setText(mNextBillDate);
		TextView sumListLabel = (TextView)view.findViewById(R.id.settings_service_fee_sum_list_label);
		sumListLabel.setText(mApplication.getStringByApp(R.array.label_monthlyFee_60days));
		return view;
	}

	/**
	 * Row adapter in which index 0 of each array is the date and index 1 is the amount.
	 */
	class FeeSummaryAdapter extends ArrayAdapter<String[]> {

		private ArrayList<String[]> mItems;
		private Context mContext;
		private AonApplication mApplication;
		/**
		 * mItems is kept here because getCount reads this field rather than the superclass's own
		 * count.
		 */
		public FeeSummaryAdapter(Context context, int textViewResourceId,
				ArrayList<String[]> items, AonApplication application) {
			super(context, textViewResourceId, items);
			mItems = items;
			mContext = context;
			mApplication = application;
		}

		public FeeSummaryAdapter(Context context,
				int textViewResourceId, AonApplication application) {
			super(context, textViewResourceId);
			mContext = context;
			mApplication = application;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			// The count comes from the list given to the four-argument constructor, which is the
			// one updateAdapter uses.
			return mItems.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;

			// A row is inflated and its holder built only when there is no recycled view;
			// otherwise the holder stored in the tag is reused, which avoids repeated findViewById
			// calls.
			if (row == null) {
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				holder = new ViewHolder();
				row = mInflater.inflate(R.layout.list_item_service_fee, null);
				holder.dateText = (FlexibleTextView)row.findViewById(R.id.service_fee_summary_date);
				holder.amountText = (FlexibleTextView)row.findViewById(R.id.service_fee_summary_amount);
				holder.divider = (ImageView)row.findViewById(R.id.service_fee_summary_divider);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Each item needs at least two elements; an array of length one would throw
			// ArrayIndexOutOfBoundsException on the amount line.
			String[] item = getItem(position);
			
			holder.dateText.setText(item[0]);
			holder.amountText.setText(item[1]);
			
			return row;
		}
		
		private class ViewHolder{
			FlexibleTextView dateText;
			FlexibleTextView amountText;
			ImageView divider;
		}


	}

	
	/**
	 * Each call builds a new adapter over the given list rather than updating the old one.
	 */
	public void updateAdapter(ArrayList<String[]> accountList){
		mAdapter = new FeeSummaryAdapter(mContext, R.layout.list_item_service_fee, accountList, mApplication);
		mSummaryListView.setAdapter(mAdapter);
	}

}
