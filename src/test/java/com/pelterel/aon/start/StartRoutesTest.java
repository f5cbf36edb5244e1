package com.pelterel.aon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.activity.SplashActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** The start's other routes (trial offer, device changed, low balance; deprovision in progress: RecheckTest). */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		StartSteps.end(run);
	}

	@Test
	public void aSignedUpUserWithoutNumbersOrTrialIsOfferedTheTrialPage() {
		// An empty plan and no number leave the user with nothing, so the start offers the trial
		// with the user's number in the page URL.
		run.subscriber("85262000001", "");
		run.launch();
		WebappActivity web = run.follow(WebappActivity.class);
		assertEquals(3, web.getIntent().getIntExtra("page", 0));
		assertTrue(StartSteps.pageUrl(run, web), StartSteps.pageUrl(run, web).contains("msisdn=85262000001"));
	}

	@Test
	public void anAccountSetUpAgainOnAnotherDeviceIsSignedOutHere() {
		AonServerStandIn.User u = run.subscriber("85262000004", "OTTC", "85292000004");
		u.deviceId = "device-other"; // the server now knows another device for this number
		SplashActivity splash = (SplashActivity) run.launch();
		String changed = run.app.getStringByApp(R.array.msg_appchecker_device_changed);
		run.waitUntil(() -> StartSteps.dialogTexts(splash).contains(changed));
		// The profile is already gone while the dialog still shows, before OK is pressed.
		assertNull(UserProfileHandler.getInstance(run.app).getUserProfile());
		StartSteps.press(run, splash, run.app.getStringByApp(R.array.btn_ok));
		WebappActivity otp = run.follow(WebappActivity.class);
		// Only after OK does the app open the web page, with page extra 1.
		assertEquals(1, otp.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void aPrepaidSubscriberBelowTheFeeIsAskedToTopUp() {
		AonServerStandIn.User u = run.subscriber("85262000003", "OTTI", "85292000003");
		u.actnumber = "A62000003";
		// A balance of 100 against a fee of 2800 falls short, so after the number list opens the
		// app raises the top-up prompt as a separate dialog activity.
		u.balance = 100;
		u.fee = 2800;
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		DisplayDialogActivity prompt = run.follow(DisplayDialogActivity.class);
		run.waitUntil(() -> StartSteps.dialogTexts(prompt).contains(run.app.getStringByApp(R.array.msg_low_balance_threashold)));
	}
}
