/*
 * Tests two broadcasts the app receives. ACTION_LOCALE_CHANGED should set the PREF_RESTART_AON
 * flag only while the app is backgrounded. ACTION_BOOT_COMPLETED should give the SIP service its
 * call handler again. Each test signs in its own subscriber and launches to the number list before
 * it sends the broadcast to the app's own package.
 */
package com.pelterel.aon.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.activity.SplashActivity;
import com.pelterel.sipsdk.SipServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot brings the SIP side up again; a locale change in the background restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class BootLocaleTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	private void broadcast(String action) {
		// setPackage limits delivery to this app's receivers; idle then lets them run, because
		// delivery is posted to the main looper.
		run.app.sendBroadcast(new Intent(action).setPackage(run.app.getPackageName()));
		run.idle();
	}

	@Test
	public void aLocaleChangeWhileInTheBackgroundRestartsTheAppFromTheSplash() {
		run.subscriber("85262700021", "OTTI", "85292700021");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		// Puts the app in the backgrounded state that the restart flag depends on.
		run.app.onAppBackgrounded();

		broadcast(Intent.ACTION_LOCALE_CHANGED);
		assertEquals("Y", run.app.getDataFromDevice("PREF_RESTART_AON"));

		// Android brings back the number list it had kept: the app starts again from the splash
		run.start(new Intent(run.app, SecondaryNumberListActivity.class));
		Intent next = shadowOf(run.app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("N", run.app.getDataFromDevice("PREF_RESTART_AON"));
	}

	@Test
	public void aLocaleChangeWhileTheAppIsShownSetsNoRestart() {
		run.subscriber("85262700022", "OTTI", "85292700022");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		// Checks the premise: if the app counted as backgrounded here, the test would be checking
		// the other case.
		assertNotEquals(CommonActivity.ActivityStatus.Background, CommonActivity.sActivityStatus);

		broadcast(Intent.ACTION_LOCALE_CHANGED);
		// assertNotEquals passes when the flag is unset as well as when it is "N".
		assertNotEquals("Y", run.app.getDataFromDevice("PREF_RESTART_AON"));
	}

	@Test
	public void afterBootTheSipServiceHasItsCallHandlerAgain() {
		run.subscriber("85262700023", "OTTI", "85292700023");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		// Confirms that sign-in stored the push type "OTT" for subscriber type "OTTI" before the
		// reboot is imitated.
		assertEquals("OTT", run.app.getDataFromDevice("PN_TYPE_PREF_KEY"));
		// the device restarts: the app's process and its SIP service are gone
		SipServiceManager.getInstance(run.app).stopService();
		CommonActivity.sActivityStatus = CommonActivity.ActivityStatus.Unknown;

		broadcast(Intent.ACTION_BOOT_COMPLETED);
		// The call handler is read from the service manager singleton, so only the boot handling
		// can have set it again.
		assertNotNull(SipServiceManager.getInstance(run.app).getCallHandler());
	}
}
