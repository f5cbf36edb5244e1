/*
 * Tests TrialEndActivity for a trial subscriber whose one trial number ended a chosen number of
 * days ago. trialEnded() seeds that subscriber and addon, ends the trial on the server, launches
 * to WebappActivity page 9, and starts TrialEndActivity. cardPage() continues through plan choice,
 * plan details and the forced-read terms until the server records a payment. Dates are fixed-width
 * yyyyMMddHHmmss strings, so comparing them as strings orders them in time.
 */
package com.pelterel.aon.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.ui.setup.fragment.PaymentSuccessFragment;
import com.pelterel.aon.ui.setup.fragment.PlanChoicesFragment;
import com.pelterel.aon.ui.setup.fragment.TrialEndFragment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/**
 * When a trial has ended the user keeps the trial number by paying for a plan, or, once it is
 * gone, gives it up. (No screen of the app opens TrialEndActivity: the trial-end redirect shows
 * web app page 9, so after the app's start a test opens it as such a starter would.)
 */
@RunWith(RobolectricTestRunner.class)
public class TrialEndTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	private static String daysAgo(int days) {
		// For example, daysAgo(10) is ten days before now, to the second.
		return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	/** A trial user whose trial number ended endedDaysAgo; the app starts up to web page 9. */
	private TrialEndActivity trialEnded(String primary, String trialNumber, int endedDaysAgo, boolean postpaid) {
		AonServerStandIn.User u = run.subscriber(primary, postpaid ? "TRIALPOST" : "TRIALOTT");
		u.smcCustomer = postpaid;
		AonServerStandIn.Addon a = new AonServerStandIn.Addon();
		a.id = 1;
		a.msisdn = trialNumber;
		// The IMSI is 45400 followed by the number without its first digit: 85272200201 gives
		// 454005272200201, which cardPage expects in sn_imsi.
		a.imsi = "45400" + trialNumber.substring(1);
		a.trial = true;
		a.plan = "T";
		a.alias = "Trial";
		// Registration is 30 days before the end, so a trial that ended 10 days ago was registered
		// 40 days ago.
		a.regdate = daysAgo(30 + endedDaysAgo);
		u.trialAddons.add(a);
		run.server.endTrial(primary);
		u.contractEnd = daysAgo(endedDaysAgo);
		a.haltdate = u.contractEnd;
		run.launch();
		WebappActivity page = run.follow(WebappActivity.class);
		assertEquals(WebappActivity.PAGE_AON_TRIAL_EXPIRE, page.getIntent().getIntExtra("page", -1));
		return (TrialEndActivity) run.start(new Intent(run.app, TrialEndActivity.class));
	}

	/** From TrialEndActivity up to the card page of a 30-day plan; returns the payment screen. */
	private PaymentActivity cardPage(String primary, String trialNumber) {
		// The trial ended today and the user is not postpaid, so TrialEndActivity leads straight
		// to PaymentActivity.
		trialEnded(primary, trialNumber, 0, false);
		PaymentActivity pay = run.follow(PaymentActivity.class);
		assertEquals(PaymentActivity.PaymentType.TrialUpgradePlan.name(), pay.getIntent().getStringExtra("type"));
		// the number is no longer active on the server, so it is provisioned again after payment
		assertTrue(pay.getIntent().getBooleanExtra("isAonDeletedByServer", false));
		assertEquals("45400" + trialNumber.substring(1), pay.getIntent().getStringExtra("sn_imsi"));
		run.waitUntil(() -> SetupScreens.content(pay) instanceof PlanChoicesFragment);
		SetupScreens.content(pay).getView().findViewById(R.id.upgrade_plan_next).performClick();
		SetupScreens.content(pay).getView().findViewById(R.id.plan_details_accept_btn).performClick();
		View tnc = SetupScreens.content(pay).getView();
		tnc.findViewById(R.id.tnc_webview).scrollTo(0, 10000);
		tnc.findViewById(R.id.tnc_force_read_agreement_checkbox_layout).performClick();
		tnc.findViewById(R.id.tnc_force_read_confirm_next).performClick();

		AonServerStandIn.User u = run.server.user(primary);
		// The payment record appears only after the terms are confirmed, so waiting for it means
		// the card page has been reached.
		run.waitUntil(() -> payment(u.actnumber) != null);
		return pay;
	}

	@Test
	public void withinAWeekTheTrialNumberIsKeptByChoosingAPaidPlan() {
		cardPage("85262200201", "85272200201");
		// the card payment is registered for the trial account and stays unpaid: the number stays ended
		AonServerStandIn.User u = run.server.user("85262200201");
		// The payment is unpaid, and the trial addon still carries flag "D".
		assertEquals(false, payment(u.actnumber).paid);
		assertEquals("D", u.trialAddons.get(0).flag);
	}

	@Test
	public void aPaidPlanBringsTheTrialNumberBackAsA30DayNumber() {
		// Once the payment is paid and the redirect followed, the trial addon moves into addons
		// with plan "D" and flag "A".
		PaymentActivity pay = cardPage("85262200204", "85272200204");
		AonServerStandIn.User u = run.server.user("85262200204");
		AonServerStandIn.Payment p = payment(u.actnumber);
		run.server.markPaid(p.ecr);
		WebView card = SetupScreens.content(pay).getView().findViewById(R.id.pci_webview);
		// Calls the card view's WebViewClient the way the gateway's redirect would, carrying the
		// payment's ecr.
		shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, AonApi.SMC_CREDIT_CARD_REDIRECT + "?ecr=" + p.ecr);

		run.waitUntil(() -> SetupScreens.content(pay) instanceof PaymentSuccessFragment);
		assertTrue(u.trialAddons.isEmpty());
		assertEquals("85272200204", u.addons.get(0).msisdn);
		assertEquals("D", u.addons.get(0).plan);
		assertEquals("A", u.addons.get(0).flag);
		// Next waits for the number to be active (the status check comes 10 s later)
		SetupScreens.content(pay).getView().findViewById(R.id.payment_success_next).performClick();
		assertTrue(AppRun.visibleTexts(pay).contains(run.app.getStringByApp(R.array.msg_activating)));
	}

	/**
	 * Returns the first payment for the account, or null if there is none.
	 */
	private AonServerStandIn.Payment payment(String account) {
		for (AonServerStandIn.Payment p : run.server.payments())
			if (p.account.equals(account))
				return p;
		return null;
	}

	@Test
	public void afterAWeekTheTrialNumberIsGivenUpAndThePlansPageShown() {
		// The trial ended 10 days ago, more than a week, so TrialEndFragment shows the expired
		// text and Next gives the number up.
		TrialEndActivity end = trialEnded("85262200202", "85272200202", 10, false);
		run.waitUntil(() -> SetupScreens.content(end) instanceof TrialEndFragment);
		assertTrue(AppRun.visibleTexts(end).contains(run.app.getStringByApp(R.array.msg_trial_expiredDesc)));
		SetupScreens.content(end).getView().findViewById(R.id.trial_end_next).performClick();

		WebappActivity plans = run.follow(WebappActivity.class);
		assertEquals(WebappActivity.PAGE_NON_SUB, plans.getIntent().getIntExtra("page", -1));
		// the server was told to give the number up today
		assertTrue(run.server.user("85262200202").trialAddons.get(0).haltdate.compareTo(daysAgo(1)) > 0);
	}

	@Test
	public void aPostpaidCustomerOnWifiIsToldToUseTheMobileNetworkToKeepTheNumber() {
		TrialEndActivity end = trialEnded("85262200203", "85272200203", 0, true);
		run.waitUntil(() -> SetupScreens.content(end) instanceof TrialEndFragment);
		// The placeholder gets the trial number without 852, split four and four: 85272200203
		// becomes 7220 0203.
		assertTrue(AppRun.visibleTexts(end).contains(run.app.getStringByApp(R.array.msg_trial_expiredDescKeepNumChoosePlan)
				.replace("xxxxxxxx", "7220 0203")));
		SetupScreens.content(end).getView().findViewById(R.id.trial_end_next).performClick();

		// the web upgrade page is for the network's own SIM off Wi-Fi; on Wi-Fi the notice comes first
		PaymentActivity notice = run.follow(PaymentActivity.class);
		assertEquals(PaymentActivity.PaymentType.InvalidNetwork_UpgradeTrial.name(), notice.getIntent().getStringExtra("type"));
		assertEquals("85272200203", notice.getIntent().getStringExtra("invalidNetworkSn"));
	}
}
