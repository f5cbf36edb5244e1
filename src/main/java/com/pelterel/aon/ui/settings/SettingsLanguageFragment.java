/*
 * Lets the user pick the app language. onCreateView labels each option in that option's own
 * language and wires each row to set the application language and then notify the host through
 * OnMainSettingsClickedListener; the simplified Chinese row is wired but hidden. Ticks follow the
 * current language in onResume and in changeLanguage, which also recaptions the title.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.priretec.vakalibrary.AppLanguageInterface;

public class SettingsLanguageFragment extends CommonFragment{
	
	/**
	 * Host activity. Here the cast happens after super.onAttach, and a failed cast is rethrown
	 * with a readable message.
	 */
	private OnMainSettingsClickedListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnMainSettingsClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMainSettingsClickedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_settings_language, container, false);
		
		// With the app killed, the bare layout is returned with no captions or listeners.
		if ( isAppKilled() ){
			return view;
		}
		
		TextView label = (TextView)view.findViewById(R.id.settings_language_label);
		label.setText(mApplication.getStringByApp(R.array.label_language));
		
		TextView langEng = (TextView)view.findViewById(R.id.settings_language_eng_label);
		// Each label uses R.array.ID looked up in that option's language rather than the current
		// UI language, so the three names stay in their own languages whatever the UI shows.
		langEng.setText(mApplication.getStringByLang(R.array.ID, AppLanguageInterface.AppLanguage.English));
		
		TextView langZh = (TextView)view.findViewById(R.id.settings_language_zh_label);	
		langZh.setText(mApplication.getStringByLang(R.array.ID, AppLanguageInterface.AppLanguage.Chinese));
		
		TextView langCn = (TextView)view.findViewById(R.id.settings_language_cn_label);	
		langCn.setText(mApplication.getStringByLang(R.array.ID, AppLanguageInterface.AppLanguage.SimpChinese));
		
		View cn_lang_layout = view.findViewById(R.id.settings_language_cn_layout);
		cn_lang_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The language is set before the host is notified, so the host sees the new value.
				// The ticks are not updated here; onResume or changeLanguage does that.
				mApplication.setAppLanguage(AppLanguageInterface.AppLanguage.SimpChinese);
				mListener.onLanguageChanged();
			}
		});
		// Hidden even though its listener was just set, so simplified Chinese cannot be picked
		// from this screen.
		cn_lang_layout.setVisibility(View.GONE);
		
		View eng_lang_layout = view.findViewById(R.id.settings_language_eng_layout);
		eng_lang_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mApplication.setAppLanguage(AppLanguageInterface.AppLanguage.English);
				mListener.onLanguageChanged();
			}
		});
		
		View zh_lang_layout = view.findViewById(R.id.settings_language_zh_layout);
		zh_lang_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mApplication.setAppLanguage(AppLanguageInterface.AppLanguage.Chinese);
				mListener.onLanguageChanged();
			}
		});
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		updateTick();
	}
	
	/**
	 * Shows exactly one tick for English, Chinese or SimpChinese. For any other value, no tick
	 * visibility is changed. It does nothing without a view.
	 */
	private void updateTick()
	{
		View view = getView();
		if ( view == null){
			return;
		}
		
		AppLanguageInterface.AppLanguage lang = mApplication.getAppLanguage();
		switch ( lang ){
			case English:
				view.findViewById(R.id.settings_language_eng_tick).setVisibility(View.VISIBLE);
				view.findViewById(R.id.settings_language_zh_tick).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.settings_language_cn_tick).setVisibility(View.INVISIBLE);
				break;
			case Chinese:
				view.findViewById(R.id.settings_language_eng_tick).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.settings_language_zh_tick).setVisibility(View.VISIBLE);
				view.findViewById(R.id.settings_language_cn_tick).setVisibility(View.INVISIBLE);
				break;
			case SimpChinese:
				view.findViewById(R.id.settings_language_eng_tick).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.settings_language_zh_tick).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.settings_language_cn_tick).setVisibility(View.VISIBLE);
				break;
		}
	}
	
	
	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage language)
	{
		// Only the title is recaptioned, because the option labels are already fixed to their own
		// languages.
		super.changeLanguage(language);
		
		View view = getView();
		if ( view == null){
			return;
		}
		
		TextView label = (TextView)view.findViewById(R.id.settings_language_label);
		label.setText(mApplication.getStringByApp(R.array.label_language));
		
		updateTick();
	}
}
