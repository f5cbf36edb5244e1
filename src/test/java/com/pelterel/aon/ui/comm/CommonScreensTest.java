/*
 * Robolectric tests of the common dialogs and screens. Most tests set up an account through
 * Screens or run.subscriber, launch the app, and follow the activity it opens. Notices are posted
 * through AonNotificationUtil, and the intent behind the notification is then started as a tap
 * would start it. The @After step calls Screens.end.
 */
package com.pelterel.aon.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelterel.aon.AonNotificationUtil;
import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;
import com.pelterel.aon.ui.comm.activity.DummyActivity;
import com.pelterel.aon.ui.comm.activity.ForceFCActivity;
import com.pelterel.aon.ui.comm.activity.ImagePromptActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.activity.WebViewActivity;
import com.pelterel.aon.ui.comm.fragment.LoadingDialogFragment;
import com.pelterel.aon.ui.dial.DialPadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** The common dialogs and screens (notice trampoline, image prompt, web view, loading, crash screen). */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		Screens.end(run);
	}

	private SecondaryNumberListActivity started(String primary, String addon) {
		Screens.ott(run, primary, addon);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 1"));
		return list;
	}

	/** Posts a notice notification as a push does and returns what a tap on it starts. */
	private Intent noticeTapped(AonNotificationUtil.NoticeType type, String url, String msgId) {
		Bundle notice = new Bundle();
		notice.putString("title", "News");
		notice.putString("message", "Something new");
		notice.putString("url", url);
		notice.putString("msgId", msgId);
		new AonNotificationUtil(run.app, run.app).setNoticeNotification(notice, type);
		List<Notification> shown = shadowOf(run.app.getSystemService(NotificationManager.class)).getAllNotifications();
		// The last notification in the list is taken as the newest; an empty list would throw
		// here.
		return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
	}

	@Test
	public void aTappedNoticeOpensItsPageInTheAppAndIsReportedClicked() {
		started("85262100030", "85292100030");
		String page = run.server.baseUrl() + "/web/promotion.html";
		run.start(noticeTapped(AonNotificationUtil.NoticeType.InternalBrowser, page, "m-30"));
		WebViewActivity web = run.follow(WebViewActivity.class);
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// The click report may reach the server after the page opens, so this waits for the server
		// to record "m-30".
		run.waitUntil(() -> run.server.clickedNotices().contains("m-30"));
	}

	@Test
	public void anImageNoticeShowsTheImageUntilClosed() throws Exception {
		started("85262100031", "85292100031");
		// A 40 by 20 image, so its width-to-height ratio is 2.0.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("notice", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		run.start(noticeTapped(AonNotificationUtil.NoticeType.DisplayImage, file.toURI().toString(), "m-31"));
		ImagePromptActivity prompt = run.follow(ImagePromptActivity.class);
		View close = prompt.findViewById(R.id.prompt_image_close);
		// The close button shows once the prompt is ready, so the image is read only after that.
		run.waitUntil(() -> close.getVisibility() == View.VISIBLE);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) prompt.findViewById(R.id.prompt_image)).getDrawable();
		// The ratio is compared rather than the size, so a scaled copy still passes: 40 / 20 =
		// 2.0, within 0.05.
		assertEquals(2.0, shown.getBitmap().getWidth() / (double) shown.getBitmap().getHeight(), 0.05);
		close.performClick();
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void aSuspendedPostpaidNumberShowsTheMessageScreenUntilOk() {
		AonServerStandIn.User u = run.subscriber("85262100032", "POST", "85292100032");
		// The only number of a "POST" subscriber gets flag "S".
		u.addons.get(0).flag = "S";
		run.launch();
		DisplayDialogActivity shown = run.follow(DisplayDialogActivity.class);
		run.idle();
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(run.app.getStringByApp(R.array.msg_main_number_suspend)));
		// The screen stays open while the message shows and finishes only after OK.
		assertFalse(shown.isFinishing());
		Screens.press(Screens.OK);
		assertTrue(shown.isFinishing());
	}

	@Test
	public void anApiErrorDialogQuitsTheAppOnOk() {
		// an OTT subscriber whose wallet account the server does not know
		run.subscriber("85262100033", "OTTI", "85292100033");
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		// Waits for the general API error text in any open dialog.
		run.waitUntil(() -> Screens.dialogTexts().toString().contains(run.app.getStringByApp(R.array.msg_api_general_error)));
		Screens.press(Screens.OK);
		assertTrue(list.isFinishing());
		DummyActivity quit = run.follow(DummyActivity.class);
		assertTrue(quit.getIntent().getBooleanExtra("quitApp", false));
		// Only the CLEAR_TASK bit is masked out, so any other flags on the intent do not affect
		// the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, quit.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The quit screen is already finishing once it has started.
		assertTrue(quit.isFinishing());
	}

	@Test
	public void aPromptTickedDoNotShowAgainStaysAway() {
		Screens.easy(run, "85262100034", "85292100034", true, true);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Easy"));
		Screens.waitTicking(run, () -> "Y".equals(run.app.getDataFromDevice("PREF_EC_CHECKED_KEY")));
		// The prompt's placeholder is replaced with "6210 0034", the display form of the primary
		// number "85262100034".
		String prompt = run.app.getStringByApp(R.array.ec_dial_prompt).replace("##1", "6210 0034");

		Screens.numberRow(list, "Easy").findViewById(R.id.secondary_number_dial_btn).performClick();
		DialPadActivity pad = run.follow(DialPadActivity.class);
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(prompt));
		// Ticks the "don't show again" box, found by its label.
		Screens.tick(run.app.getStringByApp(R.array.calllog_post_prompt_dont_show_again));
		Screens.press(Screens.OK);
		// Finishing the pad makes the second tap start a new dial pad, which would show the prompt
		// again if it were not suppressed.
		pad.finish();

		Screens.numberRow(list, "Easy").findViewById(R.id.secondary_number_dial_btn).performClick();
		run.follow(DialPadActivity.class);
		assertFalse(Screens.dialogTexts().contains(prompt));
	}

	@Test
	public void theLoadingScreenHoldsBackUntilTheWorkIsDone() {
		Screens.easy(run, "85262100035", "85292100035", false, false);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Easy"));
		// the number's check is still running: the tap waits behind the loading screen
		Screens.numberRow(list, "Easy").performClick();
		run.idle();
		// While the check runs, the loading fragment sits in loading_fragment_container.
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.loading_fragment_container) instanceof LoadingDialogFragment);
		// Back is held off while loading: the list does not finish.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		// The documents note appears only when the work is done.
		Screens.waitTicking(run, () -> Screens.dialogTexts().contains(run.app.getStringByApp(R.array.ec_doc_notes)));
		run.idle();
		// By then the loading fragment has been removed from the container.
		assertNull(list.getSupportFragmentManager().findFragmentById(R.id.loading_fragment_container));
	}

	@Test
	public void theCrashScreenFailsOnPurposeWithTheCrashReporterInPlace() {
		// the app started ACRA (the test harness keeps uncaught exceptions from ending the JVM)
		assertTrue(ACRA.getErrorReporter() instanceof ErrorReporter);
		// The reporter is set to ask the user through a dialog.
		assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
		try {
			run.start(new Intent(run.app, ForceFCActivity.class));
			// fail throws an AssertionError, which is not a RuntimeException, so the catch below
			// does not hide it.
			fail("the crash screen did not fail");
		} catch (RuntimeException expected) {
			// the failure ACRA's handler would report
		}
	}
}
