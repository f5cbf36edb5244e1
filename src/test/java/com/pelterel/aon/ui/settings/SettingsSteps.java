/*
 * Shared UI steps for the settings tests: reaching a number's dial pad or settings, reading or
 * confirming the app's alert dialog, waiting out the loading dialog, and ending a run. The dialog
 * helpers find the app's dialogs by their FragmentTags names.
 */
package com.pelterel.aon.ui.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.fragment.AlertDialogFragment;
import com.pelterel.aon.ui.dial.DialPadActivity;

/** Steps the settings and contacts tests share: from the app's start to a number's screens. */
public final class SettingsSteps {
	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private SettingsSteps() {
	}

	/** Starts the app and taps Call on the number labelled label: the dial pad of that number. */
	public static DialPadActivity openDialPad(AppRun run, String label) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains(label));
		// Taps the row's own dial button rather than the row, which opens the dial pad.
		row(list, label).findViewById(R.id.secondary_number_dial_btn).performClick();
		return run.follow(DialPadActivity.class);
	}

	/** From the dial pad of the number labelled label, the banner's settings button. */
	public static SettingsActivity openNumberSettings(AppRun run, String label) {
		DialPadActivity pad = openDialPad(run, label);
		pad.findViewById(R.id.banner_right_button_layout).performClick();
		return run.follow(SettingsActivity.class);
	}

	/**
	 * Scans only the rows the ListView has laid out, so a row scrolled out of view is not found.
	 * The failure lists the visible texts.
	 */
	private static View row(Activity list, String label) {
		ListView lv = list.findViewById(R.id.secondary_number_list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView t = row.findViewById(R.id.secondary_number_label_text);
			if (label.equals(t.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + label + " in " + AppRun.visibleTexts(list));
	}

	/** The message of the app's alert dialog shown now, or null. */
	public static String alertMessage(FragmentActivity a) {
		AlertDialogFragment f = (AlertDialogFragment) a.getSupportFragmentManager().findFragmentByTag(FragmentTags.AlertDialog.name());
		// Null when no fragment has the tag or it is no longer added; otherwise the "msg" argument
		// it was created with.
		return f == null || !f.isAdded() ? null : f.getArguments().getString("msg");
	}

	/** Taps the positive button of the app's alert dialog shown now. */
	public static void confirm(AppRun run, FragmentActivity a) {
		// Needs an alert on screen: the positive button is pressed directly, and run.idle then
		// runs what the click posted.
		AlertDialogFragment f = (AlertDialogFragment) a.getSupportFragmentManager().findFragmentByTag(FragmentTags.AlertDialog.name());
		((android.app.AlertDialog) f.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
	}

	/** Waits until the app's loading dialog is gone (while it shows, the user cannot tap the screen). */
	public static void untilLoaded(AppRun run, FragmentActivity a) {
		run.waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(FragmentTags.LoadingDialog.name()) == null);
	}

	/**
	 * Ends the run as the end of the app's process would: the message polling threads stop too
	 * (AppRun.finish leaves them running, and a later test's app would get their replies).
	 */
	public static void end(AppRun run) {
		// Stops the polling before finish, since finish alone leaves it running.
		com.pelterel.aon.logic.chat.AonChatReceiver.getInstance(run.app).stopReceiveMessage();
		run.finish();
	}
}
