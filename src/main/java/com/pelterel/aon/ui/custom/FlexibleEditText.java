/*
 * AonEditText that scales its text by the application's font size rate when built and can shrink
 * text to fit its width. After setAutoFit records the current size as the upper bound,
 * onTextChanged, onSizeChanged and onMeasure each call refitText, which steps the size down one
 * pixel at a time until the text fits or the lower bound is reached.
 */
package com.pelterel.aon.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelterel.aon.AonApplication;

public class FlexibleEditText extends AonEditText 
{
    private boolean isApplyAppFontSize = true;

    private boolean isAutoFit = false;
    private float mAutoFitMinSize; 
    private float mAutoFitMaxSize;
	
    public FlexibleEditText(Context context) 
    { 
        super(context); 
        setCustomFontsize();
    } 
 
    public FlexibleEditText(Context context, AttributeSet attrs) 
    { 
        super(context, attrs); 
        setCustomFontsize();
    } 
  
    public FlexibleEditText(Context context, AttributeSet attrs, int defStyle) 
    {   
        super(context, attrs, defStyle);   
        setCustomFontsize();
    }
    
    /**
     * Runs only from the constructors, where isApplyAppFontSize is still true; a non-Activity
     * context throws.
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

    public boolean isApplyAppFontSize() 
    {
        return isApplyAppFontSize;
    }

    /**
     * The flag is only read in setCustomFontsize, which has already run by the time this can be
     * called, so it does not undo scaling.
     */
    public void setApplyAppFontSize(boolean isApplyAppFontSize) 
    {
        this.isApplyAppFontSize = isApplyAppFontSize;
    }
    
    public boolean isAutoFit() 
    {
    	return isAutoFit;
    }
    
    /**
     * Call after any size change that should be kept: the current size becomes the maximum, and no
     * refit happens until the next text, size or measure event.
     */
    public void setAutoFit(float minSize) 
    {
    	isAutoFit = true;
        mAutoFitMaxSize = getTextSize();
        mAutoFitMinSize = minSize;
    }
    
    /*
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(String text, int textWidth) 
    {
        // A width of 0, e.g. getWidth before layout, skips fitting and leaves the size as it is.
        if (textWidth > 0) 
        {
            float availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
            float trySize = mAutoFitMaxSize;
             
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
             
            // Example: max 30, min 12 tries 30, 29, 28 and so on, stopping at the first size where
            // the text fits or clamping to 12. If min is not below max the loop never runs and max
            // is kept.
            while ((trySize > mAutoFitMinSize) && (getPaint().measureText(text) > availableWidth)) 
            {
                trySize -= 1;
                if (trySize <= mAutoFitMinSize) 
                {
                    trySize = mAutoFitMinSize;
                    break;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            }
             
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }
 
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) 
    {
    	if(isAutoFit) 
    	{
    		refitText(text.toString(), this.getWidth());
    	}
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	if(isAutoFit) 
    	{
    		if (w != oldw)
    		{
    			refitText(this.getText().toString(), w);
    		}
    	}
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	if(isAutoFit) 
    	{
    		// Uses the width offered by the parent's measure spec, which may differ from the width
    		// finally laid out.
    		int width = MeasureSpec.getSize(widthMeasureSpec);
    		refitText(this.getText().toString(), width);
    	}
    }

}
