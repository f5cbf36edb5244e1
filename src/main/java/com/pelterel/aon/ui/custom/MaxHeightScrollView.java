/*
 * ScrollView whose measured height is capped at maxHeight dp, regardless of the height the parent
 * offers.
 */
package com.pelterel.aon.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView 
{
	/**
	 * Static, so the cap is shared by all instances.
	 */
	public static int maxHeight = 130;

	public MaxHeightScrollView(Context context) 
	{
		super(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Re-Measure the expect height if exceed maxHeight then use maxHeight
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(getResources(), maxHeight), MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int dpToPx(Resources resource, int dp) 
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
	}

	/**
	 * Changes the shared cap for every instance; it takes effect at the next measure pass, since
	 * no layout is requested here.
	 */
	public void setMaxHeight(int dp) 
	{
		maxHeight = dp;
	}

}
