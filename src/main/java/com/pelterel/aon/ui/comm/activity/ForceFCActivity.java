/*
 * An activity whose only work is to throw from onCreate, so opening it ends the process through
 * the uncaught-exception path.
 */
package com.pelterel.aon.ui.comm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.priretec.vakalibrary.LogManager;

/**
 * Target of the debug "Send ddms log" notification: it forces a crash (a force close) on
 * purpose, so that the crash report configured on AonApplication collects the stack trace and
 * the log and offers to send them.
 */
public class ForceFCActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.w("ForceFCActivity", "forcing a crash to send the log");
		// Thrown after super.onCreate and the warning, so the warning is already in the log that
		// gets collected; nothing after this runs.
		throw new RuntimeException("Forced close to send the debug log");
	}
}
