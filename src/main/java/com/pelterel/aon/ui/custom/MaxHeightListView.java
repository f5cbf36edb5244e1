/*
 * ListView whose height is capped at maxHeight dp, with the cap lowered to 60 dp when the display
 * reports exactly 480 by 800 pixels. Each constructor runs is480x800, and onMeasure turns the cap
 * into an AT_MOST height spec through dpToPx.
 */
package com.pelterel.aon.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;

import com.priretec.vakalibrary.LogManager;

public class MaxHeightListView extends ListView 
{

	private Context mContext;
	private boolean mIs480x800 = false;
	
	// Max expected height in dp
	public static int maxHeight = 125;

	public MaxHeightListView(Context context) 
	{
		super(context);
		mContext = context;
		if (is480x800())
		{
			// maxHeight is static, so this lowers the cap for every instance, and nothing here
			// raises it back.
			maxHeight = 60;
		}
	}

	public MaxHeightListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		if (is480x800())
		{
			maxHeight = 60;
		}
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		if (is480x800())
		{
			maxHeight = 60;
		}
	}

	/**
	 * The parent's height spec is replaced, not combined; e.g. 125 dp at density 2 gives at most
	 * 250 px.
	 */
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
	
	private boolean is480x800()
	{
		boolean b480x800 = false;
		
		// Only a positive result is cached; otherwise the display size is queried again on each
		// call.
		if (mIs480x800)
		{
			b480x800 = mIs480x800;
		}
		else
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			LogManager.i("is400x800", "width:" + width + ", height:" + height);
			
			if ( width == 480 && height == 800)
			{
				mIs480x800 = true;
				b480x800 = true;
			}
		}
		
		return b480x800;
	}

}
