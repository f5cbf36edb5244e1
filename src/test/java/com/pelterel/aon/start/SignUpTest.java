package com.pelterel.aon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.setup.QuickTourActivity;
import com.pelterel.aon.ui.setup.SmsVerifyActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** Sign-up through the web OTP page, and through the SMS PIN screens. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		StartSteps.end(run);
	}

	private UserProfile profile() {
		// The profile is read fresh on every call, so waitUntil sees it as soon as the app saves
		// it; it is null until then.
		return UserProfileHandler.getInstance(run.app).getUserProfile();
	}

	@Test
	public void aNewUserSignsUpOnTheOtpPageAndIsOfferedTheTrial() {
		run.launch();
		StartSteps.takeTour(run, run.follow(QuickTourActivity.class));
		WebappActivity otp = run.follow(WebappActivity.class);
		// The URL is also the assertion message, so a failure shows which page actually loaded.
		assertTrue(StartSteps.pageUrl(run, otp), StartSteps.pageUrl(run, otp).startsWith(run.server.baseUrl() + "/webapp/otp"));

		// the user completes the page's one-time password; the page opens its done command
		StartSteps.open(run, otp, run.server.completeOtp("852", "62000021"));
		run.waitUntil(() -> profile() != null);
		AonServerStandIn.User u = run.server.findUser("85262000021");
		assertEquals("85262000021", profile().getPrimaryMsisdn());
		// The token and the device must equal the values the server stored for the user, so the
		// app kept the server's values.
		assertEquals(u.smcToken, profile().getSmcToken());
		assertEquals(u.deviceId, profile().getDeviceId());

		// the page then asks the app to check the new profile: no number and no trial yet
		StartSteps.open(run, otp, run.server.command("on-subscriber", null));
		WebappActivity offer = run.follow(WebappActivity.class);
		assertEquals(3, offer.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void anOtpDoneWithATokenTheServerNeverIssuedMakesNoProfile() {
		run.launch();
		StartSteps.takeTour(run, run.follow(QuickTourActivity.class));
		WebappActivity otp = run.follow(WebappActivity.class);
		StartSteps.pageUrl(run, otp);
		// The done command carries a token the server never issued, so the app must answer with
		// the general API error and save nothing.
		StartSteps.open(run, otp, run.server.command("on-otp-done", "pn=62000024&areaCode=852&smcToken=forged"));
		String error = run.app.getStringByApp(R.array.msg_api_general_error);
		run.waitUntil(() -> StartSteps.dialogTexts(otp).stream().anyMatch(t -> t.startsWith(error)));
		assertNull(profile());
	}

	/** The PIN screens, entered as after the tour (the OTA page first). */
	private SmsVerifyActivity pinScreens() {
		run.launch();
		// The first verify screen from the launch is followed, then a second one is started with
		// backFromQuickTour set; the confirm tap then moves it past the OTA page to the number
		// entry.
		run.follow(SmsVerifyActivity.class);
		SmsVerifyActivity verify = (SmsVerifyActivity) run.start(new Intent(run.app, SmsVerifyActivity.class)
				.putExtra("backFromQuickTour", true));
		verify.findViewById(R.id.ota_content_confirm_next).performClick();
		run.idle();
		return verify;
	}

	private void enterNumber(SmsVerifyActivity verify, String number) {
		((EditText) verify.findViewById(R.id.register_number_msisdn_edit)).setText(number);
		verify.findViewById(R.id.register_next).performClick();
		// The PIN field exists only once the number has been accepted, so its presence marks this
		// step as done.
		run.waitUntil(() -> verify.findViewById(R.id.verify_pin_pin_edit) != null);
	}

	private void enterPin(SmsVerifyActivity verify, String pin) {
		((EditText) verify.findViewById(R.id.verify_pin_pin_edit)).setText(pin);
		verify.findViewById(R.id.verify_pin_next).performClick();
	}

	@Test
	public void theSmsPinMakesTheProfileWithTheServersDevice() {
		SmsVerifyActivity verify = pinScreens();
		enterNumber(verify, "62000022");
		enterPin(verify, run.server.lastPin("85262000022"));
		run.waitUntil(() -> profile() != null);
		AonServerStandIn.User u = run.server.findUser("85262000022");
		assertEquals("85262000022", profile().getPrimaryMsisdn());
		assertEquals(u.deviceId, profile().getDeviceId());
		assertEquals(u.smcToken, profile().getSmcToken());
		WebappActivity offer = run.follow(WebappActivity.class);
		assertEquals(3, offer.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void aWrongPinIsRefusedAndNoProfileIsMade() {
		SmsVerifyActivity verify = pinScreens();
		enterNumber(verify, "62000023");
		String pin = run.server.lastPin("85262000023");
		// The typed PIN always differs from the issued one: if the server sent 0000, 1111 is
		// typed; otherwise 0000.
		enterPin(verify, pin.equals("0000") ? "1111" : "0000");
		String refused = run.app.getStringByApp(R.array.msg_verify_pin_failed);
		run.waitUntil(() -> StartSteps.dialogTexts(verify).contains(refused));
		assertNull(profile());
		// The server must not have bound a device to the number either.
		assertNull(run.server.findUser("85262000023").deviceId);
	}
}
