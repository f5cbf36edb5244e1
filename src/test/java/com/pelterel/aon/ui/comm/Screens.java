/*
 * Helpers the tests of this package share. They build subscribers of several kinds on the server
 * through AppRun, find rows of the number list and read or click the latest alert dialog, and wait
 * while moving the main looper's clock forward. They also shut a run down. Every dialog helper
 * starts from dialog(), so it only sees the most recent alert dialog and only while that dialog is
 * showing. end must come last in a test: it stops the chat receiver's polling and finishes the
 * run, so nothing may wait on the app afterwards.
 */
package com.pelterel.aon.ui.comm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChatReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AonServerStandIn;

/** Looks up what the number list and the app's alert dialogs show, for the tests of this package. */
final class Screens {
	private Screens() {
	}

	/** An OTT subscriber with a wallet account that holds enough for the fees. */
	static AonServerStandIn.User ott(AppRun run, String primary, String... addons) {
		AonServerStandIn.User u = run.subscriber(primary, "OTTI", addons);
		// The account number is "A" followed by the primary number, so subscribers with different
		// primaries get different accounts.
		u.actnumber = "A" + primary;
		u.balance = 100000;
		return u;
	}

	/** A subscriber in the trial, with one trial number labelled "Trial". */
	static AonServerStandIn.User trial(AppRun run, String primary, String number) {
		AonServerStandIn.User u = run.subscriber(primary, "TRIALOTT");
		AonServerStandIn.Addon trial = new AonServerStandIn.Addon();
		trial.id = 1;
		trial.msisdn = number;
		trial.alias = "Trial";
		trial.plan = "T";
		trial.trial = true;
		u.trialAddons.add(trial);
		u.contractEnd = "20991231000000";
		return u;
	}

	/**
	 * A postpaid subscriber whose one number is an easy (EC) number labelled "Easy"; approved: its
	 * documents are accepted, enabled: it is activated.
	 */
	static AonServerStandIn.User easy(AppRun run, String primary, String number, boolean approved, boolean enabled) {
		AonServerStandIn.User u = run.subscriber(primary, "POST");
		run.server.addEasyNumber(primary, number);
		u.easyNumber.alias = "Easy";
		u.easyNumber.enabled = enabled;
		if (approved) {
			run.server.approveEcDocuments(primary);
		}
		return u;
	}

	/** The row of the number list that shows the label. */
	static View numberRow(Activity list, String label) {
		// Only the ListView's current children are searched, which are the rows laid out now. A
		// label whose row is not laid out is not found, and the assertion lists the visible texts
		// instead.
		ListView lv = (ListView) list.findViewById(R.id.secondary_number_list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView t = (TextView) row.findViewById(R.id.secondary_number_label_text);
			if (label.equals(t.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + label + " in " + AppRun.visibleTexts(list));
	}

	/** The alert dialog shown last, if it is still showing. */
	static AlertDialog dialog() {
		// Robolectric keeps the latest dialog even after it is dismissed. The isShowing check
		// makes a dismissed dialog count as none, so callers get null rather than an old dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the dialog shown last: message (or its custom view's texts) then buttons. */
	static List<String> dialogTexts() {
		AlertDialog d = dialog();
		List<String> texts = new ArrayList<>();
		// With no dialog showing, the result is an empty list rather than an error, so callers can
		// assert on it directly.
		if (d == null) {
			return texts;
		}
		// The shadow's message comes first. The window walk then adds the texts of the visible
		// views, button labels included, and skips any text already listed, so the message does
		// not appear twice.
		CharSequence msg = shadowOf(d).getMessage();
		if (msg != null) {
			texts.add(msg.toString());
		}
		collect(d.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
	 * with its whole subtree, and empty or repeated texts are dropped.
	 */
	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && !texts.contains(((TextView) v).getText().toString())) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** Ticks the check box row of the dialog shown last that carries the label. */
	static void tick(String label) {
		// The label's TextView is located, then its parent is clicked, so the click handling of
		// the row that holds the label runs.
		View row = find(dialog().getWindow().getDecorView(), label);
		if (row == null) {
			throw new AssertionError("no " + label + " in " + dialogTexts());
		}
		((View) row.getParent()).performClick();
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the given text exactly.
	 * Unlike collect, it also looks inside hidden views.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE) of the dialog shown last. */
	static void press(int which) {
		AlertDialog d = dialog();
		if (d == null) {
			throw new AssertionError("no dialog showing");
		}
		d.getButton(which).performClick();
		// the dialog hands the click on through the main looper
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Like AppRun.waitUntil, but lets the app's clock run too (100 ms a step), so work the app
	 * posts for later (Handler.postDelayed) comes due.
	 */
	static void waitTicking(AppRun run, BooleanSupplier cond) {
		// The 20 s limit is wall-clock time, while each step moves the looper's clock by 100 ms. A
		// task posted with a 2 s delay therefore comes due after 20 steps, as long as those steps
		// fit in the 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// run.idle is called after every clock step, before the condition is checked again.
			run.idle();
		}
	}

	/** The next screen the app starts, while the app's clock runs (see waitTicking). */
	static <T extends Activity> T followTicking(AppRun run, Class<T> cls) {
		// peekNextStartedActivity leaves the intent in place, so run.follow can still take it.
		// getNextStartedActivity would remove it.
		waitTicking(run, () -> shadowOf(run.app).peekNextStartedActivity() != null);
		return run.follow(cls);
	}

	/** The next screen the app asked for, without making it (for screens of other parts). */
	static Intent next(AppRun run) {
		// Idling first lets a start the app has queued get recorded. getNextStartedActivity then
		// removes that intent, so a second call sees the screen started after it.
		run.idle();
		Intent next = shadowOf(run.app).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no screen started");
		}
		return next;
	}

	/**
	 * Ends the run as the process's end would: the app's background tasks finish first (a task
	 * still running once the test's Android environment is gone fails on a pool thread, and the
	 * crash reporter then ends the test JVM) and the message receivers stop polling.
	 */
	static void end(AppRun run) {
		// The cast exposes the active count and the queue of AsyncTask's shared pool.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long until = System.currentTimeMillis() + 10000;
		// The do-while idles at least once. It stops as soon as no task is active or queued, or
		// after 10 s; on timeout it carries on without failing.
		do {
			run.idle();
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < until);
		AonChatReceiver.getInstance(run.app).stopReceiveMessage();
		run.finish();
	}

	/**
	 * Button ids for press, for example press(Screens.OK) clicks the positive button.
	 */
	static final int OK = DialogInterface.BUTTON_POSITIVE;
	static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
