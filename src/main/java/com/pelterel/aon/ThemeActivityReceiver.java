/*
 * Receives broadcasts and only logs each one; the intent is not otherwise used.
 */
package com.pelterel.aon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priretec.vakalibrary.LogManager;

public class ThemeActivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogManager.i("ThemeActivityReceiver", "onReceive");
	}
}
