/*
 * Shows the HTML description of a day, year or day-to-year plan in a WebView and tells the host
 * activity which plan was accepted. Both factories store the plan type by enum name in the
 * arguments, and onCreate restores it. setView picks the HTML text and the button label from that
 * type. Links tapped inside the page are handed to an ACTION_VIEW intent instead of loading in the
 * WebView.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.PlanDetailsListener;

public class PlanDetailsFragment extends CommonFragment {

	public static enum PlanType {
		Day,
		Year,
		DayToYear
	}

	private PlanType mType;
	private PlanDetailsListener mListener;
	/**
	 * True only when the plan type is Day; set in onCreate.
	 */
	private boolean mIsDayPlan;

	class WebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mActivity.startActivity(intent);
			return true;
		}
	}

	/**
	 * Maps true to Day and false to Year; DayToYear can only be created through the other factory.
	 */
	public static PlanDetailsFragment newInstance(boolean isDayPlan) {
		PlanDetailsFragment fragment = new PlanDetailsFragment();
		Bundle args = new Bundle();
		args.putString("plan", (isDayPlan ? PlanType.Day : PlanType.Year).name());
		fragment.setArguments(args);
		return fragment;
	}

	public static PlanDetailsFragment newInstance(PlanType planType) {
		PlanDetailsFragment fragment = new PlanDetailsFragment();
		Bundle args = new Bundle();
		args.putString("plan", planType.name());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The stored name must match a PlanType constant, since valueOf throws
			// IllegalArgumentException for any other string.
			this.mType = PlanType.valueOf(getArguments().getString("plan"));
			this.mIsDayPlan = mType == PlanType.Day;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (PlanDetailsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlanDetailsListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_plan_details, container, false);
		setView(rootView);
		return rootView;
	}
	
	private void setView(View v){
		WebView webView = (WebView) v.findViewById(R.id.plan_details_webview);
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Color 0 is fully transparent, so the fragment's background shows through the page.
		webView.setBackgroundColor(0);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		String planHtml = "";
		switch(this.mType) {
			case Day:
				planHtml = this.mApplication.getStringByApp(R.array.msg_payment_moreAon_desc);
				break;
			case Year:
				planHtml = this.mApplication.getStringByApp(R.array.msg_payment_more_yearly);
				break;
			case DayToYear:
				planHtml = this.mApplication.getStringByApp(R.array.label_setting_upgradeYearPlanInfo);
				break;
		}
		
		// The HTML string is loaded directly, with empty base and history URLs.
		webView.loadDataWithBaseURL("", planHtml, "text/html", "UTF-8", "");
		webView.setVisibility(View.VISIBLE);
		
		Button mAcceptButton = (Button) v.findViewById(R.id.plan_details_accept_btn);
		// The day-to-year upgrade gets a buy label; Day and Year get a confirm label.
		if (this.mType == PlanType.DayToYear) {
			mAcceptButton.setText(this.mApplication.getStringByApp(R.array.btn_buyNow));
		} else {
			mAcceptButton.setText(this.mApplication.getStringByApp(R.array.btn_confirm));
		}
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the plan type itself, so the host can tell DayToYear apart from Year.
				mListener.onPlanDetailsNextClicked(mType);
			}
		});
	}
}
