/*
 * EditText with the same application-typeface handling as AonButton, plus a hook on the back key
 * before the input method sees it. setCustomTypeFace runs from every constructor and from
 * setFontType, and onKeyPreIme tells the single listener set by addListener when back is pressed.
 */
package com.pelterel.aon.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelterel.aon.AonApplication;

public class AonEditText extends EditText
{

	protected Context mContext;

	private KeyboardHideListener mListener;

	private AonFontType mFontType = AonFontType.Regular;

	public AonEditText(Context context)
	{
		super(context);
		mContext = context;
		setCustomTypeFace();
	}

	public AonEditText(Context context, AttributeSet attr)
	{
		super(context, attr);
		mContext = context;
		setCustomTypeFace();
	}

	public AonEditText(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		mContext = context;
		setCustomTypeFace();
	}

	/**
	 * Reads bold and italic from the current typeface so that switching families keeps the style;
	 * no typeface means NORMAL.
	 */
	private int getTypeFaceStyle()
	{
		int style = Typeface.NORMAL;
		Typeface tf = getTypeface();
		if (tf != null)
		{
			if (tf.isBold() && tf.isItalic())
			{
				style = Typeface.BOLD_ITALIC;
			}
			else if (tf.isBold())
			{
				style = Typeface.BOLD;
			}
			else if (tf.isItalic())
			{
				style = Typeface.ITALIC;
			}
		}
		return style;
	}

	private void setCustomTypeFace()
	{
		if (mContext instanceof Activity)
		{
			AonApplication application = (AonApplication) ((Activity) mContext).getApplication();
			int style = getTypeFaceStyle();

			switch (mFontType)
			{
			case Bold:
				setTypeface(application.getBoldTypeface(), style);
				break;
			case Light:
				setTypeface(application.getLightTypeface(), style);
				break;
			default:
				setTypeface(application.getTypeface(), style);
				break;
			}

		}
	}

	public void setFontType(AonFontType type)
	{
		mFontType = type;
		setCustomTypeFace();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// The key action is not checked, so this branch runs for both the down and the up event of
		// one back press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (mListener != null)
			{
				mListener.onKeyboardHide();
				clearFocus();
			}
			// Returning false leaves the event unconsumed so the input method still handles it;
			// focus is cleared only when a listener is set.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void addListener(KeyboardHideListener listener)
	{
		mListener = listener;
	}

}
