/*
 * Shows a terms page in a web view and allows acceptance only when two conditions are met. The
 * user must scroll to near the bottom, which reveals the agreement checkbox, and must then tick
 * that checkbox. The scroll callback sets mHasReadTNC, the checkbox click toggles mHasAcceptTNC,
 * and together they decide mIsNextBtnEnable through setNextBtnEnable. The accept button reads that
 * flag and either shows an alert or calls onTNCAccept on the hosting activity. The page URL is
 * chosen by app language when the view is created and again in changeLanguage.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.ScrollDetectWebview;
import com.pelterel.aon.ui.setup.listener.TNCListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

public class TNCForceReadFragment extends CommonFragment {
	
	private Button mNextBtn; 
	private ImageView mCheckBoxImage;
	/**
	 * This is only a flag plus a background change; the button itself stays clickable, and its
	 * click handler checks this value.
	 */
	private boolean mIsNextBtnEnable = false;
	/**
	 * Once the scroll callback sets it, nothing clears it, even after changeLanguage reloads the
	 * page.
	 */
	private boolean mHasReadTNC = false;
	private boolean mHasAcceptTNC = false;
	private View mTNCLayout;
	private TNCListener mListener;
	private String mUrl_eng;
	private String mUrl_chi;
	private String mBtnText;
	
	private float mWebViewScale = 1.0f; 
	
	public static TNCForceReadFragment getInstance(String url_eng,String url_chi) {
		TNCForceReadFragment frg = new TNCForceReadFragment();
		Bundle arg = new Bundle();
		arg.putString("url_eng", url_eng);
		arg.putString("url_zh", url_chi);
		frg.setArguments(arg);
		return frg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be both a CommonActivity and a TNCListener; a failure of either cast is
		// rethrown with the listener message.
		try {
			mActivity = (CommonActivity) activity;
			mListener = (TNCListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TNCListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View viewLayout = inflater.inflate(R.layout.fragment_tnc_force_read, container, false);
		
		// When the app was killed the bare layout is returned, and no handlers or view fields are
		// set up.
		if (isAppKilled()) {
			return viewLayout;
		}

		mUrl_eng = getArguments().getString("url_eng");
		mUrl_chi = getArguments().getString("url_zh");

		final ScrollDetectWebview webview = (ScrollDetectWebview) viewLayout.findViewById(R.id.tnc_webview);
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			webview.loadUrl(mUrl_chi);
		}
		else {
			webview.loadUrl(mUrl_eng);
		}
		
		webview.setOnScrollChangedCallback(new ScrollDetectWebview.OnScrollChangedCallback(){
			@Override
			public void onScroll(int l, int t){
				// 1.5% tolerance on the rendered content height
				int webViewHeight = (int) Math.floor(webview.getContentHeight() * webview.getScale());  
				webViewHeight = (int) (webViewHeight*0.985);
				
				if((webview.getScrollY() + webview.getMeasuredHeight()) >= webViewHeight*1){
					//User is at bottom of WebView
					LogManager.d("TNCForceReadFragment", "onScroll reached end");
					mHasReadTNC = true;
					//When scroll to bottom
					if (mHasReadTNC) {
						// Makes the agreement row visible; nothing in this class hides it again.
						setCheckBoxEnable(true);
					}
				}
			}
		});
		
		webview.setWebViewClient(new MyWebViewClient());
		
		mCheckBoxImage = (ImageView) viewLayout.findViewById(R.id.tnc_force_read_agreement_checkbox_image);
		mNextBtn = (Button) viewLayout.findViewById(R.id.tnc_force_read_confirm_next);
		mTNCLayout = viewLayout.findViewById(R.id.tnc_force_read_agreement_layout);
		
		((TextView) viewLayout.findViewById(R.id.tnc_force_read_agreement_desc)).setText(mApplication.getStringByApp(R.array.msg_payment_acceptTNC));

		// highlight the "scroll down" part of the description in red
		String txt = mApplication.getStringByApp(R.array.label_TNC_beginning);
		String txt2Bold = mApplication.getStringByApp(R.array.label_TNC_scroll_down);
		Spannable spannable = new SpannableString(txt);
		// The scroll-down label must occur inside the beginning text, because indexOf returns -1
		// otherwise and setSpan rejects a negative start.
		int s = txt.indexOf(txt2Bold);
	    spannable.setSpan(new ForegroundColorSpan(Color.RED), s, s+txt2Bold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		((TextView) viewLayout.findViewById(R.id.tnc_force_read_desc)).setText(spannable);
		mNextBtn.setText(mApplication.getStringByApp(R.array.btn_accept));
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the conditions are unmet, a tap shows the accept-terms alert instead of
				// moving on.
				if (!mIsNextBtnEnable) {
					((CommonActivity) mActivity).showAlertDialog(mApplication.getStringByApp(R.array.msg_accept_tnc), mApplication.getStringByApp(R.array.btn_ok));
				}
				else {
					//confirm
					mListener.onTNCAccept();
				}
			}
		});
		
		viewLayout.findViewById(R.id.tnc_force_read_agreement_checkbox_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Tick state is held in mHasAcceptTNC, and the image is set or cleared to match
				// it.
				if(!mHasAcceptTNC){
					//when make check
					mCheckBoxImage.setImageResource(R.drawable.image_tick);
					mHasAcceptTNC = true;
				}
				else {
					//when make uncheck
					mCheckBoxImage.setImageDrawable(null);
					mHasAcceptTNC = false;
				}
				
				// enable only when the terms were read and accepted
				if (mHasReadTNC && mHasAcceptTNC) {
					setNextBtnEnable(true);
				}
				else {
					setNextBtnEnable(false);
				}
					
			}	
		});

		// Starts in the dimmed state, so a tap on accept before reading and ticking shows the
		// alert.
		setNextBtnEnable(false);

		return viewLayout;
	}
	
	
	
	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage language) {
		super.changeLanguage(language);
		View viewLayout = getView();
		if (viewLayout == null) {
			return;
		}
		WebView webView = (WebView) viewLayout.findViewById(R.id.tnc_webview);
		// Reloads the page in the new language; the read and tick state stay as they were.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			webView.loadUrl(mUrl_chi);
		}
		else {
			webView.loadUrl(mUrl_eng);
		}
	}
	
	/**
	 * Keeps the background and mIsNextBtnEnable in step; the click handler goes by the flag, not
	 * by the background.
	 */
	private void setNextBtnEnable(boolean isEnable) {
		LogManager.i("setNextBtnEnable", "isEnable:"+isEnable);
		
		if(isEnable){
			mNextBtn.setBackgroundResource(R.drawable.btn_red_style);
		} 
		else{
			mNextBtn.setBackgroundResource(R.drawable.shape_btn_red_dim);
		}
		mIsNextBtnEnable = isEnable;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the row's space in the layout.
	 */
	private void setCheckBoxEnable(boolean isVisible) {
		LogManager.i("setNextBtnEnable", "isEnable:"+isVisible);
		
		if(isVisible){
			mTNCLayout.setVisibility(View.VISIBLE);
		} else{
			mTNCLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Records each zoom change that the web view reports into mWebViewScale.
	 */
	private class MyWebViewClient extends WebViewClient {
		
		@Override  
        public void onScaleChanged(WebView view, float oldScale, float newScale) {  
			super.onScaleChanged(view, oldScale, newScale);
            mWebViewScale = newScale;
        } 
		
    }
}
