/*
 * Drives the main settings screen under Robolectric against a scripted server user. Each test
 * first calls openSettings, which signs a prepaid subscriber in, waits for the number list and
 * taps the settings tab. The test then taps rows and checks the visible texts, the intents started
 * and the app's alert dialog. Server amounts are in hundredths and show as whole dollars: a
 * balance of 12550 shows as HK$125. The account tests follow the balance, the fee history filter,
 * top-up results sent back to the activity, and wallet refusals. Each run ends through
 * SettingsSteps.end.
 */
package com.pelterel.aon.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.setup.QuickTourActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** Main settings: language, my account (balance, fee, bill date, top-up), fee summary, about, share, rate. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {
	/**
	 * Milliseconds in one day; used to date charges a number of days back from now.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * JUnit makes a new test instance for every test method, so each test gets its own app run and
	 * server.
	 */
	private final AppRun run = new AppRun();

	@After
	public void end() {
		// Stops the message polling before the run is finished, so no reply reaches a later test's
		// app.
		SettingsSteps.end(run);
	}

	/** A prepaid subscriber with a wallet account, signed in, on the main settings screen. */
	private MainSettingsActivity openSettings(String primary, int balance, String... addons) {
		AonServerStandIn.User u = run.subscriber(primary, "OTTI", addons);
		u.balance = balance;
		// The fee is per number: 3800 shows as HK$38, and two numbers sum to HK$76.
		u.fee = 3800;
		// The tests that set this to "ACT-GONE" make the wallet check refuse; openSettings sets a
		// value that works.
		u.actnumber = "ACT" + primary;
		for (AonServerStandIn.Addon a : u.addons) {
			// The bill date is held as yyyyMMdd. It shows as "15/01/2027" on the account page and
			// as "15-01-2027" in the fee history.
			a.billdate = "20270115"; // the server's bill dates are days
		}
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		// Waits for the label of the last line, so every addon row has loaded before the settings
		// tab is tapped; this needs at least one addon.
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line " + addons.length));
		list.findViewById(R.id.bottom_menu_settings_layout).performClick();
		return run.follow(MainSettingsActivity.class);
	}

	/**
	 * Charges carry yyyyMMddHHmmss timestamps. Locale.ENGLISH keeps the digits ASCII whatever the
	 * default locale is.
	 */
	private static String stamp(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(millis));
	}

	@Test
	public void myAccountShowsBalanceFeeAndBillDateAndANumbersRecentFees() {
		AonServerStandIn.User u = run.server.user("85262400001");
		long now = System.currentTimeMillis();
		// Charges are rows of number, timestamp and amount. For the first number, only this one
		// (10 days back) falls within the last 60 days; the 90-day one does not.
		u.charges.add(new String[] {"85292400001", stamp(now - 10 * DAY), "3800"});
		u.charges.add(new String[] {"85292400001", stamp(now - 90 * DAY), "3850"});
		u.charges.add(new String[] {"85292400002", stamp(now - 5 * DAY), "3900"});
		MainSettingsActivity settings = openSettings("85262400001", 12550, "85292400001", "85292400002");

		settings.findViewById(R.id.settings_account_layout).performClick();
		// A balance of 12550 shows as HK$125, which also tells that the account page has loaded.
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("HK$125"));
		// two numbers at HK$38 each; the bill date of the login, as a day
		assertTrue(AppRun.visibleTexts(settings).contains("HK$76"));
		assertTrue(AppRun.visibleTexts(settings).contains("15/01/2027"));

		ViewGroup rows = settings.findViewById(R.id.settings_service_fee_sum_linear);
		// One fee summary row for each number, so the two addons give two rows.
		assertEquals(2, rows.getChildCount());
		// The first row is 85292400001. Of its two charges only the 10-day one is recent, so the
		// history holds one entry: 3800 → HK$38.
		rows.getChildAt(0).performClick();
		ListView history = settings.findViewById(R.id.settings_service_fee_sum_listview);
		run.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
		// only the payments of the last 60 days of that number
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("HK$38", ((String[]) history.getAdapter().getItem(0))[1]);
		assertTrue(AppRun.visibleTexts(settings).contains("15-01-2027"));

		// back to the account, then to the settings list
		settings.onBackPressed();
		assertTrue(AppRun.visibleTexts(settings).contains("HK$125"));
		settings.onBackPressed();
		assertTrue(AppRun.visibleTexts(settings).contains("Rate this app"));
	}

	@Test
	public void languageAboutShareAndRate() {
		// A zero balance and one number; the account page is never opened here.
		MainSettingsActivity settings = openSettings("85262400002", 0, "85292400003");

		settings.findViewById(R.id.settings_language_layout).performClick();
		// run.idle runs the work that the tap posted to the main looper before the next view is
		// read.
		run.idle();
		settings.findViewById(R.id.settings_language_zh_layout).performClick();
		run.idle();
		// The assert message prints every visible text if the Chinese label is missing.
		assertTrue(AppRun.visibleTexts(settings).toString(), AppRun.visibleTexts(settings).contains("語言"));
		settings.findViewById(R.id.settings_language_eng_layout).performClick();
		run.idle();
		assertTrue(AppRun.visibleTexts(settings).contains("Language"));
		settings.onBackPressed();
		run.idle();

		settings.findViewById(R.id.settings_share_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees the next
		// one started.
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Try this app: a second phone number on your mobile.", share.getStringExtra(Intent.EXTRA_TEXT));

		settings.findViewById(R.id.settings_ratting_layout).performClick();
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=com.pelterel.aon&hl=en", rate.getDataString());

		settings.findViewById(R.id.settings_about_layout).performClick();
		run.idle();
		// The about page shows the app's own version with a leading "V".
		assertTrue(AppRun.visibleTexts(settings).contains("V" + run.app.getAppVersion()));
		settings.findViewById(R.id.settings_website_layout).performClick();
		assertEquals(com.pelterel.aon.config.AonApi.SERVICE_WEBSITE_ENG, shadowOf(settings).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.settings_faq_layout).performClick();
		assertEquals(com.pelterel.aon.config.AonApi.FAQ_WEBSITE_ENG, shadowOf(settings).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.settings_tour_layout).performClick();
		// The quick tour has to be the activity that starts next.
		run.follow(QuickTourActivity.class);
	}

	@Test
	public void aTopUpRefreshesTheOpenAccountPageAndTellsOfSuccess() {
		MainSettingsActivity settings = openSettings("85262400003", 1000, "85292400004");
		settings.findViewById(R.id.settings_account_layout).performClick();
		// 1000 shows as HK$10 once the account page has loaded.
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("HK$10"));

		settings.findViewById(R.id.settings_account_topup_1).performClick();
		Intent topUp = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebappActivity.class.getName(), topUp.getComponent().getClassName());
		// Page 10 with planCode 1 is the first top-up option; the second option sends planCode 2.
		assertEquals(10, topUp.getIntExtra("page", 0));
		assertEquals(1, topUp.getIntExtra("planCode", 0));

		// the payment page credits the wallet and reports success
		run.server.user("85262400003").balance += 10800;
		// receiveResult hands RESULT_OK to the activity as if WebappActivity had finished.
		shadowOf(settings).receiveResult(topUp, Activity.RESULT_OK, null);
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("HK$118"));
		assertEquals("Top-up successful.", SettingsSteps.alertMessage(settings));

		// a cancelled payment leaves the page as it is
		settings.findViewById(R.id.settings_account_topup_2).performClick();
		Intent second = shadowOf(settings).getNextStartedActivity();
		assertEquals(2, second.getIntExtra("planCode", 0));
		// The balance rises to 32600 on the server, but RESULT_CANCELED means no refresh, so
		// HK$118 stays on screen.
		run.server.user("85262400003").balance += 20800;
		shadowOf(settings).receiveResult(second, Activity.RESULT_CANCELED, null);
		run.idle();
		assertTrue(AppRun.visibleTexts(settings).contains("HK$118"));
	}

	@Test
	public void afterAFailedTopUpRefreshMyAccountOpensAgainFromTheSettingsList() {
		MainSettingsActivity settings = openSettings("85262400005", 1000, "85292400006");
		AonServerStandIn.User u = run.server.user("85262400005");
		settings.findViewById(R.id.settings_account_layout).performClick();
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("HK$10"));

		// the payment succeeds, but the wallet check of the refresh is refused
		settings.findViewById(R.id.settings_account_topup_1).performClick();
		Intent topUp = shadowOf(settings).getNextStartedActivity();
		u.balance += 10800;
		// The credit lands, but the wallet check made by the refresh is now refused and ends in an
		// alert.
		u.actnumber = "ACT-GONE";
		shadowOf(settings).receiveResult(topUp, Activity.RESULT_OK, null);
		run.waitUntil(() -> SettingsSteps.alertMessage(settings) != null);
		// Dismissing the error alert and going back must leave the settings list usable.
		SettingsSteps.confirm(run, settings);
		settings.onBackPressed();
		assertTrue(AppRun.visibleTexts(settings).contains("Rate this app"));

		// later the wallet answers again, and My account opens as usual
		u.actnumber = "ACT85262400005";
		settings.findViewById(R.id.settings_account_layout).performClick();
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("HK$118"));
	}

	@Test
	public void aWalletRefusalShowsTheErrorAndNoAccountPage() {
		MainSettingsActivity settings = openSettings("85262400004", 500, "85292400005");
		// Set after sign-in, so that only the My account request meets the refusal.
		run.server.user("85262400004").actnumber = "ACT-GONE";
		settings.findViewById(R.id.settings_account_layout).performClick();
		run.waitUntil(() -> SettingsSteps.alertMessage(settings) != null);
		// The refusal's alert carries the code A12.
		assertTrue(SettingsSteps.alertMessage(settings), SettingsSteps.alertMessage(settings).contains("A12"));
		// The balance of 500 (HK$5) must not be shown, because no account page opens.
		assertFalse(AppRun.visibleTexts(settings).contains("HK$5"));
	}
}
