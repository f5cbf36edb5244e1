/*
 * Drives one layout through four payment states: an HTML offer before payment, a success message
 * after payment carrying either a top-up amount or a bank reference, a failure message, and a
 * top-up success message. Each setXxxView method records the state in mType. It then takes the
 * given view, or getView when passed null, and returns if there is none. It toggles the scroll
 * text against the web view, sets the text and rebinds the button clicks. onCreateView starts in
 * the pre-check state, and the other setters are public for switching states. The host activity
 * must implement CheckBalanceListener and receives the clicks; the isDayPlan argument picks the
 * offer text and is reported back on the pre-check buttons.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.CheckBalanceListener;

public class CheckBalanceFragment extends CommonFragment
{
	public enum Type{PreCheck, PostCheck, Fail, TopupSuccess}
	
	/**
	 * The last state a setXxxView method applied; each one sets it before its null-view check, so
	 * it changes even when no view exists.
	 */
	private Type mType = null;
	private boolean mIsPostCheck;
	private boolean mIsDayPlan = false;
	
	private CheckBalanceListener mListener;
	
	/**
	 * isDayPlan travels in the arguments; onCreate reads it back and keeps false when there are no
	 * arguments.
	 */
	public static CheckBalanceFragment getInstance(boolean isDayPlan)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("isDayPlan", isDayPlan);
		CheckBalanceFragment fragment = new CheckBalanceFragment();
		fragment.setArguments(bundle);
		return fragment; 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
        {
			mListener = (CheckBalanceListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement CheckBalanceListener");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null)
		{
			mIsDayPlan = getArguments().getBoolean("isDayPlan");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Init
		View view = inflater.inflate(R.layout.fragment_pre_check_balance, container, false);
		
		if (isAppKilled() == true)
		{
			return view;
		}
		
		setPreCheckView(view);
		
		return view;
	}

	
	public void setPreCheckView(View v)
	{
		mType = Type.PreCheck;
		if(v == null)
		{
			v = getView();
		}
		
		if(v== null)
		{
			return;
		}
		
		//For web
		v.findViewById(R.id.pre_check_balance_scroll).setVisibility(View.GONE);
		v.findViewById(R.id.pre_check_balance_webview).setVisibility(View.VISIBLE);
		
		v.findViewById(R.id.pre_check_bottom_layout).setVisibility(View.GONE);
		v.findViewById(R.id.pre_check_subscribe_bottom_layout).setVisibility(View.VISIBLE);
		
		{
			WebView webView = (WebView) v.findViewById(R.id.pre_check_balance_webview);
			webView.setWebViewClient(new WebClient());
			WebSettings webSettings = webView.getSettings(); 
			// JavaScript is enabled for the offer HTML, and navigation from the page goes through
			// WebClient instead of loading inside this view.
			webSettings.setJavaScriptEnabled(true); 
			
			// Colour 0 is fully transparent, so the layout behind the web view shows through the
			// page.
			webView.setBackgroundColor(0);
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// The day-plan text or msg_payment_more_yearly is chosen by mIsDayPlan, and its
			// _AMOUNT_ placeholder is replaced with the literal 48 before the HTML is loaded.
			webView.loadDataWithBaseURL("", mApplication.getStringByApp(mIsDayPlan ? R.array.msg_payment_moreAon_desc : R.array.msg_payment_more_yearly).replace("_AMOUNT_", "48"), "text/html", "UTF-8","");
		}
		((TextView) v.findViewById(R.id.pre_check_balance_accept_hint)).setText(mApplication.getStringByApp(R.array.label_subscription_instruction));
		Button newPhoneNumberBtn= (Button) v.findViewById(R.id.pre_check_balance_accept_new_mobile_btn);
		newPhoneNumberBtn.setText(mApplication.getStringByApp(R.array.btn_new_mobile_number));
		
		v.findViewById(R.id.pre_check_balance_accept_new_mobile_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Both pre-check buttons pass mIsDayPlan to the listener along with the choice.
				mListener.onPreCheckBalanceNewMobileClick(mIsDayPlan);				
			}
		});
		Button btn = (Button) v.findViewById(R.id.pre_check_balance_accept_existing_num_btn);
		btn.setText(mApplication.getStringByApp(R.array.btn_existing_number));
		
		v.findViewById(R.id.pre_check_balance_accept_existing_num_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mListener.onPreCheckBalanceExistingNumberClick(mIsDayPlan);				
			}
		});
		
	}
	
	public void setPostCheckView(View v, String topupAmmount)
	{
		mType = Type.PostCheck;
		if(v == null)
		{
			v = getView();
		}
		
		if(v== null)
		{
			return;
		}
		
		// Switches back to the scroll text and the single-button bar used by every state after
		// pre-check.
		v.findViewById(R.id.pre_check_balance_scroll).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_balance_webview).setVisibility(View.GONE);
		
		v.findViewById(R.id.pre_check_bottom_layout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_subscribe_bottom_layout).setVisibility(View.GONE);
		
		{
			String value = mApplication.getStringByApp(R.array.msg_payment_moreAon_desc_success);
			// The xxx.xx placeholder is replaced by the amount string exactly as given, with no
			// formatting.
			value = value.replace("xxx.xx", topupAmmount);
			
			String boldText = mApplication.getStringByApp(R.array.msg_payment_moreAon_desc_success_bold);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(value);

			// The bold phrase is searched in the already substituted message: for "Paid 10.00 now"
			// with bold text "Paid", bold covers 0 to 4 and the normal span covers 4 to the end at
			// 14.
			int startPosition = value.indexOf(boldText);
			int endPosition = startPosition + boldText.length();
			
			StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
			StyleSpan normalStyleSpan = new StyleSpan(Typeface.NORMAL);
			builder.setSpan(boldStyleSpan, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			builder.setSpan(normalStyleSpan, endPosition, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			TextView balanceText = (TextView) v.findViewById(R.id.pre_check_balance_text1);
			balanceText.setText(builder);
		}
		
		Button btn = (Button) v.findViewById(R.id.pre_check_balance_accept_btn);
		btn.setText(mApplication.getStringByApp(R.array.btn_next));
		
		v.findViewById(R.id.pre_check_balance_accept_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mListener.onPostCheckBalanceClick();				
			}
		});
		
	}
	
	public void setPostCheckViewWithBankRef(View v, String bankRef)
	{
		mType = Type.PostCheck;
		if(v == null)
		{
			v = getView();
		}
		
		if(v== null)
		{
			return;
		}
		
		v.findViewById(R.id.pre_check_balance_scroll).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_balance_webview).setVisibility(View.GONE);
		
		v.findViewById(R.id.pre_check_bottom_layout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_subscribe_bottom_layout).setVisibility(View.GONE);
		
		{
			String value = mApplication.getStringByApp(R.array.msg_payment_moreAon_desc_success_with_bank_ref);
			// Same layout as setPostCheckView, but the bank reference fills the _ECR_ placeholder
			// and the text has no bold styling.
			value = value.replace("_ECR_", bankRef);
			TextView balanceText = (TextView) v.findViewById(R.id.pre_check_balance_text1);
			balanceText.setText(value);
		}
		
		Button btn = (Button) v.findViewById(R.id.pre_check_balance_accept_btn);
		btn.setText(mApplication.getStringByApp(R.array.btn_next));
		
		v.findViewById(R.id.pre_check_balance_accept_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mListener.onPostCheckBalanceClick();				
			}
		});
		
	}
	
	public void setCheckFailView(View v)
	{
		mType = Type.Fail;
		if(v == null)
		{
			v = getView();
		}
		
		if(v== null)
		{
			return;
		}
		
		// Only the text area is switched here; the bottom bars keep whatever visibility the
		// previous state left.
		v.findViewById(R.id.pre_check_balance_scroll).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_balance_webview).setVisibility(View.GONE);
		
		{
			String value = mApplication.getStringByApp(R.array.msg_payment_moreAon_desc_fail);
			TextView desc = (TextView) v.findViewById(R.id.pre_check_balance_text1);
			desc.setText(value);
		}
		
		Button btn = (Button) v.findViewById(R.id.pre_check_balance_accept_btn);
		btn.setText(mApplication.getStringByApp(R.array.btn_ok));
		
		v.findViewById(R.id.pre_check_balance_accept_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// OK in the failure state closes the host activity directly instead of calling the
				// listener.
				mActivity.finish();				
			}
		});
		
	}
	
	public void setTopupSuccessView(View v, String bankRef, String topupAmmount)
	{
		mType = Type.TopupSuccess;
		if(v == null)
		{
			v = getView();
		}
		
		if(v== null)
		{
			return;
		}
		
		v.findViewById(R.id.pre_check_balance_scroll).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_balance_webview).setVisibility(View.GONE);
		
		v.findViewById(R.id.pre_check_bottom_layout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.pre_check_subscribe_bottom_layout).setVisibility(View.GONE);
		
		{
			// The _ECR_ placeholder of the top-up message is filled with topupAmmount.
			String value = mApplication.getStringByApp(R.array.msg_payment_topup_success).replace("_ECR_", topupAmmount);
			TextView balanceText = (TextView) v.findViewById(R.id.pre_check_balance_text1);
			balanceText.setText(value);
		}
		
		Button btn = (Button) v.findViewById(R.id.pre_check_balance_accept_btn);
		btn.setText(mApplication.getStringByApp(R.array.btn_ok));
		
		v.findViewById(R.id.pre_check_balance_accept_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mListener.onTopupSuccessClick();				
			}
		});
		
	}
	
	
	class WebClient extends WebViewClient
	{
		// Open links from the page in an external viewer
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true stops the web view from loading the URL itself; startActivity throws
			// ActivityNotFoundException if no app can handle the URL.
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        mActivity.startActivity(i);
	        return true;
			
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
		}
	}

	public Type getType() {
		// Null until a setXxxView method has run, for example when onCreateView returned early
		// because isAppKilled was true.
		return mType;
	}

	public void setType(Type type) {
		// Changes only the recorded state, not the view, so afterwards it can differ from what is
		// on screen.
		this.mType = type;
	}
}
