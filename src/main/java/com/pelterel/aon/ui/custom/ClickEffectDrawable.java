/*
 * State-list drawable that builds a pressed/focused look and a normal look from drawable resources
 * looked up by name. The constructors choose the coloured or plain variant, applyClickEffect
 * resolves the on and off resource ids through getResId, and three addState calls register them.
 * The two-argument constructor delegates with swap false.
 */
package com.pelterel.aon.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ClickEffectDrawable extends StateListDrawable 
{
	Context mContext;
	Resources mResources;
	/**
	 * When true, the off image is shown on press or focus and the on image otherwise.
	 */
	boolean isSwap = false;

	public ClickEffectDrawable(Context context, String fileName, String colorCode) 
	{
		this(context,fileName,colorCode,false);
	}

	public ClickEffectDrawable(Context context, String fileName,String colorCode, boolean swap) 
	{
		mContext = context;
		mResources = mContext.getResources();
		isSwap = swap;
		if(colorCode != null && !colorCode.equals("")) 
		{
			applyClickEffect(fileName,colorCode,false);
		}
		else 
		{
			applyClickEffect(fileName);
		}

	}

	public ClickEffectDrawable(Context context, String fileName,String colorCode, boolean swap, boolean all) 
	{
		mContext = context;
		mResources = mContext.getResources();
		isSwap = swap;
		if(colorCode != null && !colorCode.equals("")) 
		{
			applyClickEffect(fileName,colorCode,all);
		}
		else 
		{
			applyClickEffect(fileName);
		}

	}

	/**
	 * Tries name+state+color, then name+color, then name+state; e.g. "btn", "_on", "_red" tries
	 * btn_on_red, btn_red, btn_on in turn and returns 0 if none exist.
	 */
	private int getResId(String fileName,String state,String color)
	{
		int resId = 0;
		String fileFullName = "";
		String pkgName = mContext.getPackageName();
		
		fileFullName = fileName + state + color;
		resId = mResources.getIdentifier(fileFullName, "drawable", pkgName);
		if( resId == 0)
		{
			fileFullName = fileName + color;
			resId = mResources.getIdentifier(fileFullName, "drawable", pkgName);
			if( resId == 0)
			{
				fileFullName = fileName + state;
				resId = mResources.getIdentifier(fileFullName, "drawable", pkgName);
			}
		}
		return resId;
	}
	
	private void applyClickEffect(String fileName, String colorCode, boolean all) 
	{
		int on;
		int off;
		
		on = getResId(fileName,"_on","_"+colorCode);
		off = getResId(fileName,"_off","_"+colorCode);
		
		// With all set, the off image ignores the colour, e.g. btn_off instead of btn_off_red.
		if( all )
		{
			off = getResId(fileName,"_off","");
		}
			
		Drawable whiteDrawable = mResources.getDrawable(isSwap ? off:on);
		Drawable blackDrawable = mResources.getDrawable(isSwap ? on:off);

		// StateListDrawable uses the first entry whose states match, so the empty catch-all set
		// must be added last.
		addState(new int[] { android.R.attr.state_pressed }, whiteDrawable);
		addState(new int[] { android.R.attr.state_focused }, whiteDrawable);
		addState(new int[] { }, blackDrawable);

	}

	private void applyClickEffect(String fileName) 
	{
		int on = getResId(fileName,"_on","");
		int off = getResId(fileName,"_off","");
		
		Drawable whiteDrawable = mResources.getDrawable(isSwap ? off:on);
		Drawable blackDrawable = mResources.getDrawable(isSwap ? on:off);

		addState(new int[] { android.R.attr.state_pressed }, whiteDrawable);
		addState(new int[] { android.R.attr.state_focused }, whiteDrawable);
		addState(new int[] { }, blackDrawable);
	}

}
