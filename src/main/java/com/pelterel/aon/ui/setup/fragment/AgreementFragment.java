/*
 * Shows a welcome description followed by bulleted points and a continue button, with all text
 * taken from the app's per-language string arrays. The host activity must implement
 * VerifyMsisdnListener, which is checked when the fragment attaches. setPointView builds the
 * combined text. It runs when the view is created and again from changeLanguage, which also
 * relabels the button so the screen follows a language switch.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.VerifyMsisdnListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

public class AgreementFragment extends CommonFragment
{
	private VerifyMsisdnListener mAcceptBtnListener;	// Accept button listener
	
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
			mAcceptBtnListener = (VerifyMsisdnListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement VerifyMsisdnListener");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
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
		View view = inflater.inflate(R.layout.fragment_agreement, container, false);
		
		if (isAppKilled() == true)
		{
			return view;
		}
		
		// Text
		TextView text = (TextView) view.findViewById(R.id.agreement_text1);
		// setPointView overwrites this straight away with the same description plus the bullets.
		text.setText(mApplication.getStringByApp(R.array.msg_welcome_desc));

		// Accept button
		Button acceptButton = (Button) view.findViewById(R.id.agreement_accept_btn);
		acceptButton.setText(mApplication.getStringByApp(R.array.btn_continue));
		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		setPointView(view);
		
		return view;
	}
	
	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage language)
	{
		LogManager.i("AgreementFragmet", "changeLanguage");
		View view = getView();
		// setPointView does its own null check, so it can run before the one below; getView is
		// null when no view exists.
		setPointView(view);
		if(view != null)
		{
			
			Button acceptButton = (Button) view.findViewById(R.id.agreement_accept_btn);
			acceptButton.setText(mApplication.getStringByApp(R.array.btn_continue));
		}
	}

	private void setPointView(View v)
	{
		if(v == null)
		{
			return;
		}
		
		String[] point = new String[] {mApplication.getStringByApp(R.array.msg_welcome_desc_pt1),
										mApplication.getStringByApp(R.array.msg_welcome_desc_pt2),
										mApplication.getStringByApp(R.array.msg_welcome_desc_pt3),
										mApplication.getStringByApp(R.array.msg_welcome_desc_pt4)};
		CharSequence resultText = mApplication.getStringByApp(R.array.msg_welcome_desc);
		// Append each non-empty point as a bulleted line
		for(String item: point)
		{
			// Null or empty points are skipped, so a language with fewer than four points gets no
			// blank bullets.
			if(item != null && item.equals("") == false)
			{
				SpannableString spannableString = new SpannableString(item + "\n");
				// The span covers the item but not its trailing newline; for "Foo" it spans 0 to 3
				// of "Foo\n". The 15 is the gap in pixels between bullet and text, and the newline
				// puts each next bullet on its own line.
				spannableString.setSpan(new BulletSpan(15), 0, item.length(), 0);
				// TextUtils.concat keeps each piece's spans, which joining plain Strings would
				// lose.
				resultText =  TextUtils.concat(resultText, spannableString);	
			}
		}
		// Text
		TextView text = (TextView) v.findViewById(R.id.agreement_text1);
		text.setText(resultText);
	
	}
	
}
