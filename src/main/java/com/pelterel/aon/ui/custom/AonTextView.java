/*
 * TextView that renders with one of the application's typefaces, chosen by mFontType, while
 * carrying over any bold or italic style from its attributes. The constructors and setFontType
 * both go through setCustomTypeFace.
 */
package com.pelterel.aon.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;

public class AonTextView extends TextView 
{
	
	protected Context mContext;
	
	private AonFontType mFontType = AonFontType.Regular;

	public AonTextView(Context context) 
	{
		super(context);
		mContext = context;
		
		setCustomTypeFace();
	}
	
	public AonTextView(Context context, AttributeSet attr) 
	{
		super(context, attr);
		mContext = context;
		
		setCustomTypeFace();
	}
	
	public AonTextView(Context context, AttributeSet attr, int defStyle) 
	{
    	super(context, attr, defStyle);
    	mContext = context;
    	
    	setCustomTypeFace();
	}

	
	/**
	 * Example: an italic face from XML gives ITALIC, which setTypeface then applies on top of the
	 * application typeface.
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
		// A context that is not an Activity leaves the default typeface in place.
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
			// Regular and any other value fall through to the standard application typeface.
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
