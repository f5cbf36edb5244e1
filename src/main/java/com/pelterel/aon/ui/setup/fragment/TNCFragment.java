/*
 * Shows a terms or policy page in a web view, with an agreement checkbox and a continue button
 * only for the Trial type. getInstance passes the URL and the type name through the arguments, and
 * onCreateView loads that URL. For Trial it also wires the checkbox and the button, and the button
 * checks the checkbox's tag before calling the optional TrialTNCListener. changeLanguage reloads a
 * fixed per-type address for the new language instead of the original URL.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.TrialTNCListener;
import com.priretec.vakalibrary.AppLanguageInterface;

public class TNCFragment extends CommonFragment {
	
	private TrialTNCListener mTrialListener;
	private TNCFragment.Type mType;

	public static TNCFragment getInstance(String url, Type type) {
		TNCFragment frg = new TNCFragment();
		Bundle arg = new Bundle();
		arg.putString("url", url);
		// Stored by name and read back with Type.valueOf in onCreateView.
		arg.putString("type", type.name());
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
		
		// The listener is optional; without it, the continue button does nothing even when the box
		// is ticked.
		if (activity instanceof TrialTNCListener) {
			mTrialListener = (TrialTNCListener) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View viewLayout = inflater.inflate(R.layout.fragment_tnc, container, false);
		
		// When the app was killed the layout is returned before mType is read, so mType stays null
		// and changeLanguage loads nothing.
		if (isAppKilled()) {
			return viewLayout;
		}
		
		mType = Type.valueOf(getArguments().getString("type"));
		
		String url = getArguments().getString("url");
		WebView webView = (WebView) viewLayout.findViewById(R.id.tnc_webview);
		webView.loadUrl(url);
		
		if (mType == Type.Trial) {
			viewLayout.findViewById(R.id.tnc_confirm_bottom_layout).setVisibility(View.VISIBLE);
			viewLayout.findViewById(R.id.tnc_agreement_layout).setVisibility(View.VISIBLE);
			
			final Button btn = (Button) viewLayout.findViewById(R.id.tnc_confirm_next);
			btn.setText(mApplication.getStringByApp(R.array.btn_continue));
			
			((TextView) viewLayout.findViewById(R.id.tnc_agreement_desc)).setText(mApplication.getStringByApp(R.array.msg_payment_acceptTNC));
			viewLayout.findViewById(R.id.tnc_agreement_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View viewLayout = getView();
					if (viewLayout == null) {
						return;
					}
					// The tick state lives only in the image's tag; a missing tag counts as
					// unchecked, so the first tap ticks the box.
					ImageView imageView = (ImageView) viewLayout.findViewById(R.id.tnc_agreement_checkbox_image);
					if (imageView.getTag() != null && imageView.getTag().equals("checked")) {
						imageView.setImageDrawable(null);
						imageView.setTag("unchecked");
					}
					else {
						imageView.setImageResource(R.drawable.image_tick);
						imageView.setTag("checked");
					}
				}
			});
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View viewLayout = getView();
					if (viewLayout == null) {
						return;
					}
					ImageView imageView = (ImageView) viewLayout.findViewById(R.id.tnc_agreement_checkbox_image);
					// Reads the same tag as the checkbox handler, so both must use the same
					// "checked" string.
					if (imageView.getTag() != null && imageView.getTag().equals("checked")) {
						if (mTrialListener != null) {
							mTrialListener.onTrialTNCAccept();
						}
					}
					else {
						((CommonActivity) mActivity).showAlertDialog(mApplication.getStringByApp(R.array.msg_accept_tnc), mApplication.getStringByApp(R.array.btn_ok));						
					}
				}
			});
		}
		else {
			// INVISIBLE keeps the agreement row's space, while GONE removes the bottom bar from
			// the layout.
			viewLayout.findViewById(R.id.tnc_agreement_layout).setVisibility(View.INVISIBLE);
			viewLayout.findViewById(R.id.tnc_confirm_bottom_layout).setVisibility(View.GONE);
		}
		
		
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
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			// Only General, PP and GooglePP have addresses here; Trial and Trial_NoBtn keep
			// whatever page is already loaded.
			if (mType == Type.General) {
				webView.loadUrl(AonApi.URL_TNC_CHI);
			}
			else if (mType == Type.PP) {
				webView.loadUrl(AonApi.URL_PP_CHI);
			}
			else if (mType == Type.GooglePP) {
				webView.loadUrl(AonApi.URL_GooglePP_CHI);
			}
		}
		else {
			if (mType == Type.General) {
				webView.loadUrl(AonApi.URL_TNC_ENG);
			}
			else if (mType == Type.PP) {
				webView.loadUrl(AonApi.URL_PP_ENG);
			}
			else if (mType == Type.GooglePP) {
				webView.loadUrl(AonApi.URL_GooglePP_ENG);
			}
		}

	}
	
	public static enum Type { General, Trial, Trial_NoBtn, PP, GooglePP }
}
