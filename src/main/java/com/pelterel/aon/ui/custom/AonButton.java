/*
 * Button that swaps its font for one of the application's shared typefaces while keeping whatever
 * bold or italic style it already had. Each constructor and setFontType call setCustomTypeFace,
 * which reads the current style through getTypeFaceStyle and picks the regular, light or bold
 * typeface from mFontType.
 */
package com.pelterel.aon.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelterel.aon.AonApplication;

public class AonButton extends Button 
{
	
	protected Context mContext;

	/**
	 * Already Regular when the constructors call setCustomTypeFace, since field initialisers run
	 * right after super returns.
	 */
	private AonFontType mFontType = AonFontType.Regular;

	public AonButton(Context context) 
	{
		super(context);
		mContext = context;
		setCustomTypeFace();
	}
	
	public AonButton(Context context, AttributeSet attr) 
	{
		super(context, attr);
		mContext = context;
		setCustomTypeFace();
	}
	
	public AonButton(Context context, AttributeSet attr, int defStyle) 
	{
    	super(context, attr, defStyle);
    	mContext = context;
    	setCustomTypeFace();
	}
	
	/**
	 * Maps the current typeface's flags to a style constant, e.g. a bold-only face gives BOLD;
	 * with no typeface it stays NORMAL.
	 */
	private int getTypeFaceStyle() 
	{
		int style = Typeface.NORMAL;
		Typeface tf = getTypeface();
		if(tf != null) 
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
		// Only an Activity leads to the application; any other context leaves the platform
		// typeface unchanged.
		if(mContext instanceof Activity) 
		{
			AonApplication application = (AonApplication) ((Activity) mContext).getApplication();
			int style = getTypeFaceStyle();
			
			switch(mFontType)
			{
			case Bold:
				setTypeface(application.getBoldTypeface(), style);
				break;
			case Light:
				setTypeface(application.getLightTypeface(), style);
				break;
			default:
				setTypeface(application.getTypeface(),style);
				break;
			}
			
			
		}
	}

	public void setFontType(AonFontType type)
	{
		mFontType = type;
		setCustomTypeFace();
	}

}
