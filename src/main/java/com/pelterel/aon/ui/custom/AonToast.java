/*
 * Toast whose show does nothing unless the Debug.DISPLAY_TOAST flag is set, so toasts can be
 * switched off in one place.
 */
package com.pelterel.aon.ui.custom;

import android.content.Context;
import android.widget.Toast;

import com.pelterel.aon.config.Debug;

public class AonToast extends Toast 
{

	public AonToast(Context context) 
	{
		super(context);
	}
	
	@Override
	public void show()
	{
		if (Debug.DISPLAY_TOAST)
		{
			super.show();
		}
	}

}
