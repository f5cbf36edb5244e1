/*
 * Checks that a crash handed to ACRA's error reporter opens CrashReportDialog with the configured
 * title, text and comment prompt. It also checks that pressing OK starts a send intent to the
 * configured recipient and shows the OK toast. Before each test, ACRA's static fields are cleared
 * by reflection and ACRA is initialised again with this test's Application. Afterwards, the
 * default uncaught exception handler that was in place before is restored, so ACRA's handler from
 * one test does not carry into the next.
 */
package com.pelterel.aon.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A crash report is offered in the dialog @ReportsCrashes configures and mailed on OK. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final AppRun run = new AppRun();
	/**
	 * Set only when ACRA was initialised again for this test, so end restores the handler only
	 * then; null means the handler was left as it was.
	 */
	private Thread.UncaughtExceptionHandler mHandlerBefore;

	/**
	 * ACRA keeps the first Application it was given for the whole process; this JVM runs many
	 * tests, each with an Application of its own: bind ACRA to this test's one as a new process
	 * would (attachBaseContext's call was ignored if an earlier test had bound it).
	 */
	@Before
	public void bindAcraToThisApp() throws ReflectiveOperationException {
		Field bound = ACRA.class.getDeclaredField("mApplication");
		bound.setAccessible(true);
		assertTrue(bound.get(null) instanceof AonApplication);
		if (bound.get(null) != run.app) {
			// These four are cleared together so that ACRA.init builds its reporter and
			// configuration again for this Application instead of keeping those of an earlier one.
			for (String name : new String[] {"mApplication", "mReportsCrashes", "errorReporterSingleton", "configProxy"}) {
				Field f = ACRA.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
			// Captured before ACRA.init installs its own default uncaught exception handler, so
			// end can put the earlier handler back.
			mHandlerBefore = Thread.getDefaultUncaughtExceptionHandler();
			ACRA.init(run.app);
		}
	}

	@After
	public void end() {
		if (mHandlerBefore != null) {
			Thread.setDefaultUncaughtExceptionHandler(mHandlerBefore);
		}
		run.finish();
	}

	/**
	 * Walks the view tree depth first and adds the text of every TextView except editable fields,
	 * so only shown labels are compared and the comment box's contents never count.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView && !(v instanceof EditText)) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void aCrashIsOfferedInTheDialogAndMailedOnOk() {
		ACRA.getErrorReporter().handleException(new IllegalStateException("crash for the report"));
		run.follow(CrashReportDialog.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(run.app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
		List<String> texts = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains(run.app.getString(R.string.crash_dialog_text)));
		assertTrue(texts.toString(), texts.contains(run.app.getString(R.string.crash_dialog_comment_prompt)));

		// The mail intent can be started only after queued work runs, so the loop idles and drains
		// started activities until an ACTION_SEND appears, giving up after 20 seconds; any other
		// started activity is consumed and ignored.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent mail = null;
		long end = System.currentTimeMillis() + 20000;
		while (mail == null && System.currentTimeMillis() < end) {
			run.idle();
			Intent next = shadowOf(run.app).getNextStartedActivity();
			if (next != null && Intent.ACTION_SEND.equals(next.getAction())) {
				mail = next;
			}
		}
		assertNotNull("no mail to send the report", mail);
		assertArrayEquals(new String[] {"crash-reports@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(run.app.getString(R.string.crash_dialog_ok_toast), ShadowToast.getTextOfLatestToast());
	}
}
