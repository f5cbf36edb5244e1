/*
 * Gathers the helpers the call and recents tests share, all working on one AppRun: navigation to
 * the dial pad, the wait for SIP login, looper time, dial-pad typing and the app's alert dialog.
 * The job section uses reflection on JobIntentService and the SIP module's scheduler shadow, so
 * work enqueued at a call's end can be run by hand and wiped between tests. end() hangs up any
 * open calls, finishes the run, then wipes that work. A test that reads the device call log must
 * call deviceCallLog before the app queries it, then seed rows with logDeviceCall.
 */
package com.pelterel.aon.ui.dial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.sipsdk.SipLinphoneManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.linphone.CallLogService;
import org.linphone.CallLogServiceTest;
import org.linphone.core.Call;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;

/**
 * What the call tests share: the way from the app's start to the dial pad, the app's alert dialog,
 * the device's call log (no Android provider for it runs under Robolectric: an SQLite provider
 * stands in; the contacts tests' DeviceContactsProvider serves the device contacts), and the jobs
 * the SIP module enqueues at a call's end.
 */
public final class CallSteps {
	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private CallSteps() {
	}

	/** Starts the app and taps Call on the first number of the list. */
	public static DialPadActivity openDialPad(AppRun run) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		// Waiting for the label makes sure the list's rows, and so the dial button, are in place
		// before the tap.
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 1"));
		list.findViewById(R.id.secondary_number_dial_btn).performClick();
		return run.follow(DialPadActivity.class);
	}

	/** Waits until the start has provisioned the SIP account of the primary number and logged in. */
	public static void waitSipReady(AppRun run, String primary) {
		// The first three digits are dropped, so "85262600005" gives the key suffix "62600005".
		// The wait needs three things at once: the stored password, a default account, and that
		// account's Ok registration state.
		String local = primary.substring(3);
		run.waitUntil(() -> run.app.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE)
				.getString("pref_passwd_key_" + local, null) != null
				&& SipLinphoneManager.getLc().getDefaultAccount() != null
				&& SipLinphoneManager.getLc().getDefaultAccount().getState() == RegistrationState.Ok);
	}

	/**
	 * Lets the main looper's clock run on by ms, so that work the app posts with a delay runs
	 * (AppRun.idle only runs what is due now).
	 */
	public static void runDelayed(AppRun run, long ms) {
		// idleFor moves the main looper's clock so delayed tasks fall due and run; run.idle
		// follows to settle anything they leave for now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		run.idle();
	}

	/** Presses the keys of the digits on the dial pad. */
	public static void type(DialPadActivity pad, String digits) {
		int[] keys = {R.id.dialpad_0_btn, R.id.dialpad_1_btn, R.id.dialpad_2_btn, R.id.dialpad_3_btn,
				R.id.dialpad_4_btn, R.id.dialpad_5_btn, R.id.dialpad_6_btn, R.id.dialpad_7_btn,
				R.id.dialpad_8_btn, R.id.dialpad_9_btn};
		for (char c : digits.toCharArray()) {
			// Only the chars 0 to 9 are allowed. c - '0' is the index into keys, so '7' taps
			// dialpad_7_btn, and any other char falls outside the array and throws.
			pad.findViewById(keys[c - '0']).performClick();
		}
	}

	/** The app's alert dialog shown on the activity, or null. */
	public static AlertDialog alert(FragmentActivity activity) {
		// The dialog is found through its fragment tag; null is returned when that fragment is
		// absent.
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(FragmentTags.AlertDialog.name());
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	/**
	 * Returns null when no alert is shown and an empty string when the dialog has no standard
	 * message view, so callers can tell a missing dialog from a blank one.
	 */
	public static String alertMessage(FragmentActivity activity) {
		AlertDialog d = alert(activity);
		if (d == null) {
			return null;
		}
		TextView message = d.findViewById(android.R.id.message);
		return message != null ? message.getText().toString() : "";
	}

	/** Taps the positive button of the app's alert dialog. */
	public static void confirm(AppRun run, FragmentActivity activity) {
		// The dialog may appear only after a posted task, hence the wait before the button lookup;
		// run.idle afterwards lets the button's handler finish.
		run.waitUntil(() -> alert(activity) != null);
		alert(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
	}

	/** Ends the run: the calls on the core end, and the kept call log work goes. */
	public static void end(AppRun run) {
		// Any call a test left open is terminated before run.finish, and the kept job work is
		// dropped last, after the run is done.
		for (Call call : SipLinphoneManager.getLc().getCalls()) {
			call.terminate();
		}
		run.finish();
		resetCallLogJobs();
	}

	// ---------------------------------------------------------------- SIP call log jobs

	/**
	 * Runs the work enqueued for org.linphone.CallLogService, as the job system would. Robolectric's
	 * job scheduler drops enqueued work: a test that runs it is configured with the SIP module's
	 * shadow that keeps it (CallLogServiceTest.WorkKeepingJobScheduler) and calls resetCallLogJobs.
	 */
	public static void runCallLogJobs() {
		// A fresh service is built and created each time the jobs are run.
		CallLogService service = Robolectric.buildService(CallLogService.class).create().get();
		try {
			// onHandleWork is protected, hence the reflective lookup with setAccessible.
			Method handle = CallLogService.class.getDeclaredMethod("onHandleWork", Intent.class);
			handle.setAccessible(true);
			List<Intent> work = keptWork();
			// The loop walks a copy and removes each item from the live list before handling it.
			// Work enqueued while handling therefore stays in the list for a later call and does
			// not disturb this loop.
			for (Intent w : new ArrayList<>(work)) {
				work.remove(w);
				handle.invoke(service, w);
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures become an unchecked exception, so the test fails with the cause
			// attached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Before and after a test that ends calls: JobIntentService keeps the job scheduler it first
	 * got (with the shadow of that test's configuration) in a static map, and the kept work sits in
	 * a static list; both are dropped, so no test meets another's scheduler or work.
	 */
	public static void resetCallLogJobs() {
		try {
			// The private static field is read reflectively; get(null) works because it is static.
			Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
			enqueuers.setAccessible(true);
			((Map<?, ?>) enqueuers.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The kept work list is cleared after the enqueuer map, so both start empty for the next
		// test.
		keptWork().clear();
	}

	@SuppressWarnings("unchecked")
	private static List<Intent> keptWork() {
		try {
			// The shadow's static work field is read with get(null); the cast to List<Intent> is
			// unchecked, hence the suppression.
			Field kept = CallLogServiceTest.WorkKeepingJobScheduler.class.getDeclaredField("work");
			kept.setAccessible(true);
			return (List<Intent>) kept.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- device providers

	/** The device call log (content://call_log/calls) over an in-memory SQLite table. */
	public static class DeviceCallLog extends ContentProvider {
		/**
		 * One in-memory database per provider instance, so each registration starts with an empty
		 * table.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens a database held only in memory, gone when the provider is.
			db = SQLiteDatabase.create(null);
			// The columns carry the CallLog.Calls names the app reads. new defaults to 1, so every
			// inserted call starts unseen unless the caller sets it.
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
					+ " date INTEGER, duration INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
					+ " numberlabel TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is ignored: every uri under the authority reads the same calls table, and
			// filtering comes only from selection and args.
			return db.query("calls", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The row id from SQLite is appended to the given uri; a failed insert gives -1 and so
			// a uri ending in -1.
			return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("calls", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("calls", selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Registers an empty device call log for this test's application. */
	public static void deviceCallLog() {
		// Registered under CallLog.AUTHORITY, so the app's resolver queries on
		// CallLog.Calls.CONTENT_URI reach this provider.
		Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
	}

	/** A call in the device call log; type is a CallLog.Calls type, new is 1 until seen. */
	public static long logDeviceCall(AppRun run, String number, int type, long date, int duration) {
		// Only number, type, date and duration are set. new takes its default of 1, and name,
		// numbertype and numberlabel stay null.
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		// The id parsed from the returned uri is the row's _id, which tests use to query that row
		// later.
		return ContentUris.parseId(run.app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v));
	}
}
