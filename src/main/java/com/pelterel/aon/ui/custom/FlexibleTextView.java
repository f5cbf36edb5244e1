/*
 * AonTextView that multiplies its text size by the application's font size rate during
 * construction and, once setAutoFit is called, shrinks text to fit its width. Text, size and
 * measure callbacks all route through refitText, which starts from the stored maximum and lowers
 * the size in one-pixel steps until the text fits or the minimum is hit.
 */
package com.pelterel.aon.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelterel.aon.AonApplication;

public class FlexibleTextView extends AonTextView 
{ 
    private boolean isApplyAppFontSize = true;
    
    private boolean isAutoFit = false;
    private float mAutoFitMinSize; 
    private float mAutoFitMaxSize;

    public FlexibleTextView(Context context) 
    { 
        super(context); 
        setCustomFontsize();
    } 
 
    public FlexibleTextView(Context context, AttributeSet attrs) 
    { 
        super(context, attrs); 
        setCustomFontsize();
    } 
  
    public FlexibleTextView(Context context, AttributeSet attrs, int defStyle) 
    {   
        super(context, attrs, defStyle);   
        setCustomFontsize();
    }
    
    /**
     * Only the constructors call this, while isApplyAppFontSize still holds its initial true; it
     * throws when the context is not an Activity.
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
     * Changing this after construction has no effect, since the flag is read only during
     * construction.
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
     * The size at the moment of this call becomes the upper bound, so apply app scaling or
     * setTextSize first; fitting starts at the next text, size or measure event.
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
        // Skips fitting when no width is known yet, e.g. getWidth returning 0 before the first
        // layout.
        if (textWidth > 0) 
        {
            float availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
            float trySize = mAutoFitMaxSize;
             
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
             
            // Example: max 24, min 10 and a text needing 20 px to fit tries 24, 23, 22, 21, 20 and
            // stops; text that never fits ends clamped at 10.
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
    		// Fits against the width in the parent's measure spec, not the final laid-out width.
    		int width = MeasureSpec.getSize(widthMeasureSpec);
    		refitText(this.getText().toString(), width);
    	}
    }

}
