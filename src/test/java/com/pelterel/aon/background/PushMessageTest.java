/*
 * Drives push messages through the app's Firebase messaging service and checks the outcome. Notice
 * pushes of type popImg, inAppBrowser and extBrowser post a notification whose tap opens the image
 * prompt, the in-app WebView or an outside ACTION_VIEW browser; the click is then reported to the
 * server under the push's msgId. Chat pushes are passed on as an in-app broadcast while the app is
 * shown. In the background they post a notification that opens the chat room, and two chat pushes
 * for a number other than the user's collapse into one summary titled with the app name. Each test
 * first goes through startApp.
 */
package com.pelterel.aon.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.FCM.FCMBroadcastType;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.chat.ChatDetailsActivity;
import com.pelterel.aon.ui.comm.activity.ImagePromptActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.activity.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushes become notices (image prompt, in-app and outside browser) and chat notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	/** The app's process starts (its push registration runs), then the number list is shown. */
	private void startApp(String msisdn, String aon) {
		run.subscriber(msisdn, "OTTI", aon);
		// The app process is recreated and its start-up services run before launch, so push
		// registration has happened before the first screen.
		PushRun.processStarts(run.app);
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
	}

	private Notification notification(String text) {
		// Matches on either title or text, so callers can name a notice by its title or a chat
		// push by its message body; the first match in the list wins.
		List<Notification> all = shadowOf(run.app.getSystemService(NotificationManager.class)).getAllNotifications();
		for (Notification n : all) {
			if (text.equals(n.extras.getString(Notification.EXTRA_TITLE)) || text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
				return n;
			}
		}
		// Throwing instead of returning null makes a missing notification fail with the wanted
		// text in the message.
		throw new AssertionError("no notification showing " + text);
	}

	private static void tap(Notification n) throws PendingIntent.CanceledException {
		// Sending the content intent directly does what a tap on the notification would.
		n.contentIntent.send();
	}

	@Test
	public void anImageNoticeOpensTheImagePromptAndIsReportedClicked() throws Exception {
		startApp("85262700011", "85292700011");
		// A real PNG written to a temp file gives the prompt an image it can decode from a file
		// URI; the file is removed when the JVM exits.
		File png = File.createTempFile("notice", ".png");
		png.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PushRun.push(run.app, "type", "popImg", "title", "Spring offer", "message", "Tap to see it",
				"url", png.toURI().toString(), "msgId", "notice-28-1");

		Notification shown = notification("Spring offer");
		// posted on a channel the app made: Android 8 and later drop a notification without one
		assertNotNull("no channel", shown.getChannelId());
		assertNotNull(run.app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
		tap(shown);
		ImagePromptActivity prompt = run.follow(ImagePromptActivity.class);
		View close = prompt.findViewById(R.id.prompt_image_close);
		// waitUntil polls, so the close button and the click report may arrive some time after the
		// tap.
		run.waitUntil(() -> close.getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) prompt.findViewById(R.id.prompt_image)).getDrawable());
		run.waitUntil(() -> run.server.clickedNotices().contains("notice-28-1"));
	}

	@Test
	public void browserNoticesOpenTheWebViewOrTheOutsideBrowser() throws Exception {
		startApp("85262700012", "85292700012");
		String page = run.server.baseUrl() + "/web/promotion.html";
		PushRun.push(run.app, "type", "inAppBrowser", "title", "News", "message", "Read", "url", page, "msgId", "notice-28-2");
		tap(notification("News"));
		WebViewActivity web = run.follow(WebViewActivity.class);
		// The pushed url reaches the WebView unchanged in its url extra.
		assertEquals(page, web.getIntent().getStringExtra("url"));

		PushRun.push(run.app, "type", "extBrowser", "title", "More", "message", "Read", "url", page, "msgId", "notice-28-3");
		tap(notification("More"));
		Intent outside = null;
		long end = System.currentTimeMillis() + 20000;
		// The extBrowser tap first opens an activity whose class name ends in DummyActivity;
		// starting it lets it go on to fire the ACTION_VIEW awaited here, and the loop gives up
		// after 20 seconds.
		while (outside == null && System.currentTimeMillis() < end) {
			run.idle();
			Intent next = shadowOf(run.app).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("DummyActivity")) {
				run.start(next);
			} else if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				outside = next;
			}
		}
		assertNotNull("no browser opened", outside);
		assertEquals(page, outside.getDataString());
		run.waitUntil(() -> run.server.clickedNotices().contains("notice-28-3"));
	}

	@Test
	public void aChatPushWhileTheAppIsShownPostsNoNotification() {
		startApp("85262700014", "85292700014");
		PushRun.push(run.app, "da", "85292700014", "oa", "85261234568", "message", "Seen in the app",
				"senderName", "", "sentDate", "2026-12-14 10:00:00");
		// the app took the push (and passed it on inside the app) but posted nothing
		boolean passedOn = false;
		// Any recorded FCMBROADCAST whose BUNDLE extra carries this push's message counts as
		// passing it on; broadcasts without the bundle are skipped before getString is reached.
		for (Intent b : shadowOf(run.app).getBroadcastIntents()) {
			passedOn |= FCMBroadcastType.FCMBROADCAST.equals(b.getAction()) && b.getBundleExtra(FCMBroadcastType.BUNDLE) != null
					&& "Seen in the app".equals(b.getBundleExtra(FCMBroadcastType.BUNDLE).getString("message"));
		}
		assertTrue(passedOn);
		assertTrue(shadowOf(run.app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void aChatPushInTheBackgroundOpensItsChatRoom() throws Exception {
		startApp("85262700013", "85292700013");
		// Marking the app backgrounded is what makes the chat push post a notification instead of
		// only broadcasting.
		run.app.onAppBackgrounded();
		PushRun.push(run.app, "da", "85292700013", "oa", "85261234567", "message", "Are you there?",
				"senderName", "", "sentDate", "2026-12-14 10:00:00");

		tap(notification("Are you there?"));
		ChatDetailsActivity chat = run.follow(ChatDetailsActivity.class);
		// The chat room opens for the push's oa number, carried in the from extra.
		assertEquals("85261234567", chat.getIntent().getStringExtra("from"));
	}

	@Test
	public void twoChatPushesForANumberNotTheUsersPostOneSummaryNotification() {
		startApp("85262700015", "85292700015");
		run.app.onAppBackgrounded();
		// The da number differs from the user's own number, and both pushes share one sender.
		PushRun.push(run.app, "da", "85292799999", "oa", "85261234569", "message", "First",
				"senderName", "", "sentDate", "2026-12-14 10:00:00");
		PushRun.push(run.app, "da", "85292799999", "oa", "85261234569", "message", "Second",
				"senderName", "", "sentDate", "2026-12-14 10:01:00");

		// two or more messages: the app's name is the title
		assertNotNull(notification(run.app.getStringByApp(R.array.app_name)));
	}
}
