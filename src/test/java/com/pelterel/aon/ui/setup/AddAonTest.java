/*
 * Drives AddAonActivity through Robolectric against AonServerStandIn. Each test seeds a subscriber
 * on the server, launches the app to the secondary number list, and starts AddAonActivity with the
 * extras that one entry point passes. It then taps through the screens with AddAndPayScreens.
 * Results are checked both on screen and on the server's User record (addons, balance, alias), so
 * a test fails if the app shows success but the server did not change, or the other way round.
 */
package com.pelterel.aon.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** Adding a number in AddAonActivity (plan, balance, terms, provision, choose, label, success). */
@RunWith(RobolectricTestRunner.class)
public class AddAonTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own AppRun, and
	 * end() finishes it.
	 */
	private final AppRun run = new AppRun();

	@Before
	public void start() {
		// Runs before each test and before any launch, so every test starts from the same process
		// flags.
		AddAndPayScreens.freshProcessFlags();
	}

	@After
	public void end() {
		run.finish();
	}

	/**
	 * The terms screen is passed twice. The first Next, without reading or ticking, must be
	 * stopped by the app with msg_accept_tnc. After scrolling and ticking, the request reaches the
	 * server, which refuses it, and the app shows the general error.
	 */
	@Test
	public void theTermsMustBeAcceptedAndAWalletTheServerFindsShortIsRefused() {
		AonServerStandIn.User u = run.subscriber("85262300002", "OTTI", "85292300002");
		u.actnumber = "A623002";
		u.balance = 1000;    // enough for the app's check (5.00), less than the server's fee
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		// With fromSecondaryNumberList set, the first screen tapped is the plan screen's Next.
		AddAonActivity add = (AddAonActivity) run.start(new Intent(run.app, AddAonActivity.class)
				.putExtra("fromSecondaryNumberList", true));
		AddAndPayScreens.tap(run, add, R.id.upgrade_plan_next);
		AddAndPayScreens.tap(run, add, R.id.pre_check_balance_accept_new_mobile_btn);
		AddAndPayScreens.tap(run, add, R.id.tnc_force_read_confirm_next);             // not read, not ticked
		assertTrue(AddAndPayScreens.alert(add).contains(run.app.getStringByApp(R.array.msg_accept_tnc)));
		AddAndPayScreens.answer(run, add, android.content.DialogInterface.BUTTON_POSITIVE);

		AddAndPayScreens.await(run, add, R.id.tnc_webview).scrollTo(0, 100);
		AddAndPayScreens.tap(run, add, R.id.tnc_force_read_agreement_checkbox_layout);
		AddAndPayScreens.tap(run, add, R.id.tnc_force_read_confirm_next);
		// The server call is asynchronous, so the test waits for its alert before reading it.
		run.waitUntil(() -> AddAndPayScreens.alert(add) != null);

		assertTrue(AddAndPayScreens.alert(add), AddAndPayScreens.alert(add).contains(
				run.app.getStringByApp(R.array.msg_api_general_error)));
		// Nothing changed on the server: there is still one number and the wallet is still 1000,
		// so no fee was taken.
		assertEquals(1, u.addons.size());
		assertEquals(1000, u.balance);
	}

	/**
	 * isSMCPostPaid sends AddAonActivity on to ChooseAonWebViewActivity. The test plays the web
	 * page's part by adding the chosen number to the server itself, then opening the success
	 * callback URL.
	 */
	@Test
	public void aNumberChosenOnTheWebChooserIsWaitedForAndShown() {
		AonServerStandIn.User u = run.subscriber("85262300032", "POST", "85292300032");
		u.smcCustomer = true;
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		AddAndPayScreens.onMobileDataWithAPelterelSim(run);

		AddAonActivity add = (AddAonActivity) run.start(new Intent(run.app, AddAonActivity.class)
				.putExtra("isSMCPostPaid", true));
		ChooseAonWebViewActivity chooser = run.follow(ChooseAonWebViewActivity.class);
		android.webkit.WebView page = AddAndPayScreens.await(run, chooser, R.id.choose_aon_webview);
		// on the page the user picks a pool number, which the web side provisions into a new slot
		AonServerStandIn.Addon chosen = new AonServerStandIn.Addon();
		chosen.id = 2;
		chosen.msisdn = "85272300032";
		u.addons.add(chosen);
		WebBridge.open(run, page, "http://chooseAonCallBack.html");
		// The chooser's intent and result code are handed to AddAonActivity's onActivityResult by
		// hand, and run.idle() lets the app act on them.
		shadowOf(add).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
		run.idle();

		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		// Spaces are removed so the digits match however the list groups them.
		run.waitUntil(() -> AppRun.visibleTexts(list).toString().replace(" ", "").contains("72300032"));
		// The chosen addon was given no alias, yet the list still shows a label for it.
		assertTrue(AppRun.visibleTexts(list).contains("Number 2"));   // labelled for the user
	}

	@Test
	public void aFailedWebChoiceRefreshesTheStatusInsteadOfWaitingForANewNumber() {
		AonServerStandIn.User u = run.subscriber("85262300031", "POST", "85292300031");
		u.smcCustomer = true;
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		AddAndPayScreens.onMobileDataWithAPelterelSim(run);

		AddAonActivity add = (AddAonActivity) run.start(new Intent(run.app, AddAonActivity.class)
				.putExtra("isSMCPostPaid", true));
		ChooseAonWebViewActivity chooser = run.follow(ChooseAonWebViewActivity.class);
		android.webkit.WebView page = AddAndPayScreens.await(run, chooser, R.id.choose_aon_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The loaded URL is the English chooser URL with the app's callback URLs appended, the
		// success URL first.
		assertTrue(url, url.startsWith(com.pelterel.aon.config.AonApi.URL_CHOOSE_AON_ENG + "&callback_url_success="));

		WebBridge.open(run, page, "http://chooseAonCallBackFail.html");   // the page could not add one
		// The fail callback alone finishes the chooser.
		assertTrue(chooser.isFinishing());
		shadowOf(add).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
		run.idle();

		// the account is read again at once and the app goes on to the number list
		run.follow(SecondaryNumberListActivity.class);
		// No number was added, and the app went on without waiting for one.
		assertEquals(1, u.addons.size());
	}

	/**
	 * Started with NEW_TASK|CLEAR_TASK and setupLabel, the activity opens at the label screen even
	 * though no number lacks a label, and it shows msg_add_aon_hint.
	 */
	@Test
	public void theLabelSetupOpensWhenEveryNumberHasALabelAlready() {
		run.subscriber("85262300041", "OTTI", "85292300041");   // its number is labelled "Line 1"
		run.launch();
		run.follow(SecondaryNumberListActivity.class);

		// as the confirmed verification opens it
		AddAonActivity add = (AddAonActivity) run.start(new Intent(run.app, AddAonActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.putExtra("setupLabel", true));
		AddAndPayScreens.await(run, add, R.id.setup_aon_label_next);
		assertTrue(AppRun.visibleTexts(add).contains(run.app.getStringByApp(R.array.msg_add_aon_hint)));
	}

	/**
	 * This is the full paid path. A wallet of 5000 covers the fee, and the pool number is picked
	 * from the list by its digits and labelled Shop. The server then holds it as the second addon,
	 * with the fee deducted.
	 */
	@Test
	public void aSubscriberWithEnoughBalanceAddsAChosenNumberWithItsLabel() {
		AonServerStandIn.User u = run.subscriber("85262300001", "OTTI", "85292300001");
		u.actnumber = "A623001";
		u.balance = 5000;
		run.server.addPoolNumber("85272300001");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);

		AddAonActivity add = AddAndPayScreens.addANumberThroughItsTerms(run);
		AddAndPayScreens.tap(run, add, R.id.pre_check_balance_accept_btn);            // balance paid the slot
		AddAndPayScreens.tapRow(run, add, R.id.choose_aon_listview, "72300001");
		AddAndPayScreens.tap(run, add, R.id.choose_aon_next);
		android.widget.EditText label = AddAndPayScreens.await(run, add, R.id.add_aon_card_label_edit);
		label.setText("Shop");
		AddAndPayScreens.tap(run, add, R.id.add_aon_next);
		AddAndPayScreens.await(run, add, R.id.setup_success_next);

		assertTrue(AppRun.visibleTexts(add).toString(), AppRun.visibleTexts(add).contains("Shop"));
		// The subscriber's own number stays at index 0, and the new one is appended at index 1.
		assertEquals("85272300001", u.addons.get(1).msisdn);
		assertEquals(5000 - u.fee, u.balance);

		// done: the server's status is read again, the label stored there, and the number list shown
		AddAndPayScreens.tap(run, add, R.id.setup_success_next);
		// The alias reaches the server only after the success Next, and asynchronously, so the
		// test waits on it instead of asserting.
		run.waitUntil(() -> "Shop".equals(u.addons.get(1).alias));
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Shop"));
	}
}
