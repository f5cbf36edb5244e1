/*
 * Drives the trial sign-up of a user who has no subscription type yet, under Robolectric.
 * promotionCodeScreen seeds the server with a trial number and a promotion code built from the
 * primary number, launches the app, sends the non-subscriber page's go-trial-sub command and waits
 * for the promotion code screen. Each test then types a code. A known code leads through the OTA
 * confirmation and the terms screen back to the web page that chooses a number. An unknown code
 * keeps the screen and shows an alert.
 */
package com.pelterel.aon.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.setup.fragment.OTAContentFragment;
import com.pelterel.aon.ui.setup.fragment.PromotionCodeFragment;
import com.pelterel.aon.ui.setup.fragment.TNCForceReadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** A signed-in non-subscriber takes the trial from the web page, with a promotion code. */
@RunWith(RobolectricTestRunner.class)
public class TrialEntryTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own AppRun; end()
	 * finishes it.
	 */
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	/** From the start, the trial offer of the web page up to the promotion code screen. */
	private TrialEntryActivity promotionCodeScreen(String primary) {
		run.subscriber(primary, "");
		// Both seeds reuse the last four digits of the primary number, so each test has its own.
		// For 85262200001, substring(7) is "0001", which gives the trial number 85272200001 and
		// the code JC1PROMO0001, the code the first test types.
		run.server.addTrialNumber("8527220" + primary.substring(7));
		run.server.addPromoCode("JC1PROMO" + primary.substring(7), "60D");
		run.launch();
		WebappActivity nonSub = run.follow(WebappActivity.class);
		SetupScreens.open(nonSub, run.server.command("go-trial-sub", null));
		TrialEntryActivity entry = run.follow(TrialEntryActivity.class);
		// The test polls for the promotion code fragment rather than checking once, because the
		// activity's content is read only after it has been followed.
		run.waitUntil(() -> SetupScreens.content(entry) instanceof PromotionCodeFragment);
		return entry;
	}

	@Test
	public void aPromotionCodeTrialIsProvisionedAndTheNumberIsChosenOnTheWeb() {
		TrialEntryActivity entry = promotionCodeScreen("85262200001");
		AonServerStandIn.User u = run.server.user("85262200001");
		View code = SetupScreens.content(entry).getView();
		((EditText) code.findViewById(R.id.promotion_code_input)).setText("JC1PROMO0001");
		code.findViewById(R.id.promotion_code_next).performClick();
		run.waitUntil(() -> SetupScreens.content(entry) instanceof OTAContentFragment);
		SetupScreens.content(entry).getView().findViewById(R.id.ota_content_confirm_next).performClick();

		run.waitUntil(() -> SetupScreens.content(entry) instanceof TNCForceReadFragment);
		View tnc = SetupScreens.content(entry).getView();
		// Scrolls the terms web view 10000 pixels down, well past any short text, before ticking
		// agreement and confirming.
		tnc.findViewById(R.id.tnc_webview).scrollTo(0, 10000);
		tnc.findViewById(R.id.tnc_force_read_agreement_checkbox_layout).performClick();
		tnc.findViewById(R.id.tnc_force_read_confirm_next).performClick();

		// Confirming the terms goes back to WebappActivity on the number-choice page. The trial's
		// one add-on still holds the server's placeholder slot there, since no number has been
		// chosen yet.
		WebappActivity choose = run.follow(WebappActivity.class);
		assertEquals(WebappActivity.PAGE_CHOOSE_AON, choose.getIntent().getIntExtra("page", -1));
		// The final assertion compares the contract end as text. Both sides use the fixed-width
		// yyyyMMddHHmmss form, so text order is time order, and an end later than now plus 59 days
		// rules out a 30-day trial.
		assertEquals("TRIALOTT", u.type);
		assertEquals(AonServerStandIn.SLOT_PLACEHOLDER, u.trialAddons.get(0).msisdn);
		// the code's 60 days, not the plain trial's 30
		assertTrue(u.contractEnd.compareTo(java.time.LocalDateTime.now().plusDays(59)
				.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))) > 0);
	}

	@Test
	public void anUnknownPromotionCodeIsRefusedAndNoTrialIsMade() {
		TrialEntryActivity entry = promotionCodeScreen("85262200002");
		View code = SetupScreens.content(entry).getView();
		((EditText) code.findViewById(R.id.promotion_code_input)).setText("NOSUCHCODE");
		code.findViewById(R.id.promotion_code_next).performClick();
		// The expected alert is read from the app's resources at run time rather than written into
		// the test.
		run.waitUntil(() -> run.app.getStringByApp(R.array.msg_trial_invalidPromotionCode).equals(SetupScreens.alert(entry)));
		assertTrue(SetupScreens.content(entry) instanceof PromotionCodeFragment);
		// A refused code must leave the user on the server with no trial add-on at all.
		assertTrue(run.server.user("85262200002").trialAddons.isEmpty());
	}
}
