/*
 * Checks that the Firebase token reaches the server. After a background process start, the token
 * known to FirebaseInstanceId becomes AonPushHandler's registration id and the subscriber's
 * fcmToken on the server. A rotated token is sent again, and opening the app sends the device's
 * notice details. Changing the language to zh registers a push device carrying the token and
 * language, whose id the app then stores. One more test runs a new user's first start to the quick
 * tour with no uncaught exception.
 */
package com.pelterel.aon.background;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelterel.aon.AonPushHandler;
import com.pelterel.aon.AppRun;
import com.pelterel.aon.FCM.MyFirebaseMessagingService;
import com.pelterel.aon.FCMRetryService;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.settings.MainSettingsActivity;
import com.pelterel.aon.ui.setup.QuickTourActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/**
 * The push token reaches AonPushHandler, FCMRetryService sends it to the server, and the
 * device is registered for notices with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
	private final AppRun run = new AppRun();
	/**
	 * Read once per test; the app is expected to register exactly this value.
	 */
	private final String token = FirebaseInstanceId.getInstance().getToken();

	@After
	public void end() {
		run.finish();
	}

	/**
	 * The process of the signed-in user starts in the background: push registration runs before
	 * any screen.
	 */
	private void processStarts() {
		PushRun.processStarts(run.app);
		// Tests go on only once the registration id equals the token, i.e. after registration has
		// run.
		run.waitUntil(() -> token.equals(AonPushHandler.getInstance(run.app).getRegistrationId(run.app)));
	}

	private AonServerStandIn.PushDevice noticeDevice(String msisdn) {
		for (AonServerStandIn.PushDevice d : run.server.pushDevices()) {
			// Devices are matched on the msisdn in their info; null while none has registered yet,
			// which the caller's waitUntil polls past.
			if (msisdn.equals(d.info.get("msisdn"))) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void theTokenIsRegisteredWhenTheProcessStartsInTheBackground() {
		AonServerStandIn.User u = run.subscriber("85262700001", "OTTI", "85292700001");
		processStarts();
		run.waitUntil(() -> token.equals(u.fcmToken));
		// Firebase replaces the token: the new one is sent too
		PushRun.newToken(run.app, "rotated-85262700001");
		run.waitUntil(() -> "rotated-85262700001".equals(u.fcmToken));

		// the user opens the app: the device's notice details reach the server as well
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> "device-85262700001".equals(u.notice.get("deviceId")));
	}

	@Test
	public void aNewUsersFirstStartEndsNothing() {
		// what the process started runs, then the screens a new user sees (finish fails on an
		// exception no thread caught)
		PushRun.runStarted(run.app, FCMRetryService.class, MyFirebaseMessagingService.class);
		run.launch();
		run.follow(QuickTourActivity.class);
		run.idle();
	}

	@Test
	public void aLanguageChangeRegistersTheDeviceForNoticesWithTheToken() {
		run.subscriber("85262700002", "OTTI", "85292700002");
		processStarts();
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		list.findViewById(R.id.bottom_menu_settings_layout).performClick();
		MainSettingsActivity settings = run.follow(MainSettingsActivity.class);
		settings.findViewById(R.id.settings_language_layout).performClick();
		run.idle();
		settings.findViewById(R.id.settings_language_zh_layout).performClick();
		run.waitUntil(() -> noticeDevice("85262700002") != null);
		AonServerStandIn.PushDevice device = noticeDevice("85262700002");
		assertEquals(token, device.info.get("pnToken"));
		assertEquals("zh", device.info.get("lang"));
		// The app must keep the device id the server assigned under
		// NOTICE_PUSH_DEVICE_ID_PREF_KEY.
		run.waitUntil(() -> device.deviceId.equals(run.app.getDataFromDevice("NOTICE_PUSH_DEVICE_ID_PREF_KEY")));
	}
}
