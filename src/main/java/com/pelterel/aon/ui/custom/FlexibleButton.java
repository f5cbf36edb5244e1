/*
 * AonButton whose text size is scaled once, at construction, by the application's font size rate.
 */
package com.pelterel.aon.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelterel.aon.AonApplication;

public class FlexibleButton extends AonButton 
{ 
    private boolean isApplyAppFontSize = true;

    public FlexibleButton(Context context) 
    { 
        super(context); 
        setCustomFontsize();
    } 
 
    public FlexibleButton(Context context, AttributeSet attrs) 
    { 
        super(context, attrs); 
        setCustomFontsize();
    } 
  
    public FlexibleButton(Context context, AttributeSet attrs, int defStyle) 
    {   
        super(context, attrs, defStyle);   
        setCustomFontsize();
    }
    
    /**
     * Example: 20 px text with a rate of 1.5 becomes 30 px. Unlike the typeface step, a
     * non-Activity context throws here; the flag is never changed, so scaling always runs.
     */
    private void setCustomFontsize()   
    {
    	if (isApplyAppFontSize)
    	{    	
	    	if(mContext instanceof Activity)
	    	{
	            AonApplication application = (AonApplication) ((Activity) mContext).getApplication();
	            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * application.getFontSizeRate());
	    	}
	    	else
	    	{
	    		throw new IllegalArgumentException("Context must be an Activity");
	    	}
    	}

    }

}
