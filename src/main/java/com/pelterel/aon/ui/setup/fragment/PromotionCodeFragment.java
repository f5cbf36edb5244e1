/*
 * Shows a web page about promotions from a URL chosen by app language, with an input field and a
 * continue button. On continue, the trimmed code is passed to the host activity. An empty field is
 * also forwarded, as an empty string, which lets the user skip.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.PromotionCodeListener;
import com.priretec.vakalibrary.AppLanguageInterface;

public class PromotionCodeFragment extends CommonFragment {
	
	private WebView mWebView;
	private EditText mInputEdit;
	private Button mNextButton;
	
	private PromotionCodeListener mListener;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public PromotionCodeFragment() {}

	/**
	 * Creates the fragment with an empty argument bundle; no values are passed in.
	 */
	public static PromotionCodeFragment newInstance() {
            PromotionCodeFragment fragment = new PromotionCodeFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_promotion_code, container, false);
            setView(view);
            return view;
	}

	@Override
	public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                mListener = (PromotionCodeListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement PromotionCodeListener");
            }
	}

	private void setView(View v) {
		mWebView = (WebView) v.findViewById(R.id.promotion_code_webview);
		mInputEdit = (EditText) v.findViewById(R.id.promotion_code_input);
		mNextButton = (Button) v.findViewById(R.id.promotion_code_next);
		String url;
		// Chinese uses the Chinese page; every other language falls back to the English page.
		if(this.mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese){
			url = AonApi.URL_PELTEREL_HAS_PROMOTION_CHI;
		}else{
			url = AonApi.URL_PELTEREL_HAS_PROMOTION_ENG;
		}
		mWebView.loadUrl(url);
		mNextButton.setText(this.mApplication.getStringByApp(R.array.btn_continue));
		mNextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = mInputEdit.getText().toString().trim();
				// Ignores input that is only whitespace: "   " has length 3 but trims to length 0,
				// so nothing is sent. A truly empty field has length 0 and passes through as "".
				if ((mInputEdit.length() > 0) && (code.length() == 0)) return;
				mListener.onPromotionCodeNextClicked(code);
			}
		});
		
		// Hint and skip text tell the user they may leave the field blank.
		mInputEdit.setHint(this.mApplication.getStringByApp(R.array.label_trial_enterPromotionCode));
		TextView skipHint = (TextView) v.findViewById(R.id.promotion_code_skip_hint);
		skipHint.setText(this.mApplication.getStringByApp(R.array.msg_trial_promoteCodeSkip));
	}
}
