/*
 * Checks the card and wallet-app payment paths against the payments that AonServerStandIn records.
 * On the native path, cardPageForANewNumber drives AddAonActivity with a wallet of 100 up to the
 * insufficient-balance alert, answers pay now, and returns PaymentActivity, whose card web view is
 * then submitted or redirected. On the web path, addNumberPage opens WebappActivity on the
 * add-number page, and payCommand builds the command URL the page would open. The app answers by
 * loading a javascript: URL that calls pCallJsMethod, and last() finds the payment record so its
 * paid and credited flags can be compared with the wallet.
 */
package com.pelterel.aon.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/**
 * Paying in PaymentActivity by card, unpaid and paid, for a number to add, and
 * the web payments of WebappActivity (card page, and mPay through a wallet app, which answers unpaid)
 * and the postpaid upgrade page of UpgradePlanWebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private final AppRun run = new AppRun();

	@Before
	public void start() {
		AddAndPayScreens.freshProcessFlags();
	}

	@After
	public void end() {
		run.finish();
	}

	/** A subscriber whose wallet is too low adds a 30-day number and reaches the card page. */
	private PaymentActivity cardPageForANewNumber(AonServerStandIn.User u) {
		// A wallet of 100 is below the app's balance check, so the add flow stops at the
		// insufficient-balance alert.
		u.actnumber = "A" + u.msisdn;
		u.balance = 100;
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		AddAonActivity add = AddAndPayScreens.addANumberThroughItsTerms(run);
		assertTrue(AddAndPayScreens.alert(add), AddAndPayScreens.alert(add).contains(
				run.app.getStringByApp(R.array.msg_addNew_insufficientBlance)));
		AddAndPayScreens.answer(run, add, DialogInterface.BUTTON_POSITIVE);   // pay now
		return run.follow(PaymentActivity.class);
	}

	/**
	 * A declined card leaves a payment record that is neither paid nor credited, the wallet at
	 * 100, and no new slot.
	 */
	@Test
	public void aDeclinedCardLeavesThePaymentUnpaidAndTheUserIsTold() throws Exception {
		AonServerStandIn.User u = run.subscriber("85262300011", "OTTI", "85292300011");
		PaymentActivity pay = cardPageForANewNumber(u);
		WebView card = AddAndPayScreens.await(run, pay, R.id.pci_webview);

		AddAndPayScreens.submitCard(run, card);
		run.waitUntil(() -> AddAndPayScreens.alert(pay) != null);

		assertTrue(AddAndPayScreens.alert(pay), AddAndPayScreens.alert(pay).contains(
				run.app.getStringByApp(R.array.msg_ccpayment_bank_error)));
		AonServerStandIn.Payment p = last(u);
		assertFalse(p.paid);
		assertFalse(p.credited);
		assertEquals(100, u.balance);
		assertEquals(1, u.addons.size());
	}

	@Test
	public void aPaidCardTopsUpTheWalletAndProvisionsTheNewNumbersSlot() throws Exception {
		AonServerStandIn.User u = run.subscriber("85262300012", "OTTI", "85292300012");
		PaymentActivity pay = cardPageForANewNumber(u);
		WebView card = AddAndPayScreens.await(run, pay, R.id.pci_webview);
		// The record is taken before the redirect, so its ecr is the one the card page was opened
		// for.
		AonServerStandIn.Payment p = last(u);

		// the gateway returns before the payment is settled: the app polls until it is paid
		WebBridge.open(run, card, com.pelterel.aon.config.AonApi.SMC_CREDIT_CARD_REDIRECT + "?ecr=" + p.ecr);
		// A one-element array lets the lambda count the polls. The wait ends on the 31st turn
		// while the payment is still unpaid.
		int[] turns = {0};
		AddAndPayScreens.waitWhileTimePasses(run, () -> ++turns[0] > 30);   // 15 s of the app's time
		assertFalse(p.credited);
		// Only now is the payment paid, so the next poll finds it and credits the wallet.
		run.server.markPaid(p.ecr);
		AddAndPayScreens.waitWhileTimePasses(run, () -> {
			android.view.View next = pay.findViewById(R.id.pre_check_balance_accept_btn);
			return next != null && next.isShown();
		});

		assertTrue(p.credited);
		// The second addon holds SLOT_PLACEHOLDER: the slot is provisioned, but no number has been
		// chosen yet.
		assertEquals(2, u.addons.size());
		assertEquals(AonServerStandIn.SLOT_PLACEHOLDER, u.addons.get(1).msisdn);
		// The wallet is 100 plus the top-up amount, less the fee for the new slot.
		assertEquals(100 + p.amount - u.fee, u.balance);
		// The screen shows the payment's ecr reference.
		assertTrue(AppRun.visibleTexts(pay).toString(), AppRun.visibleTexts(pay).toString().contains(p.ecr));
	}

	/** The add-number web page with the user's wallet and account, as the app opens it from the list. */
	private WebappActivity addNumberPage(AonServerStandIn.User u) {
		u.actnumber = "A" + u.msisdn;
		u.balance = 100;
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		AddAndPayScreens.tap(run, list, R.id.bottom_menu_add_aon_layout);
		WebappActivity web = run.follow(WebappActivity.class);
		WebView page = AddAndPayScreens.await(run, web, R.id.webview);
		// String.valueOf keeps the check from failing while no URL has been loaded yet.
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/webapp/addnum"));
		return web;
	}

	private String payCommand(AonServerStandIn.User u, String method) {
		// The server builds the URL from planCode 1, the chosen method, the subscriber's number
		// and the account. callbackJs and functionName reappear in the pCallJsMethod('onPaid',
		// ...) call that the app loads back into the page.
		return run.server.command("ott-payment", "planCode=1&paymentMethod=" + method + "&pn=" + u.msisdn
				+ "&actNumber=" + u.actnumber + "&callbackJs=pCallJsMethod&functionName=onPaid");
	}

	/**
	 * Two rounds run on the same page: a declined card first, then a paid one.
	 */
	@Test
	public void aCardPaymentOnTheWebPageFailsWhenDeclinedAndTopsUpTheWalletOncePaid() throws Exception {
		AonServerStandIn.User u = run.subscriber("85262300013", "OTTI", "85292300013");
		WebappActivity web = addNumberPage(u);
		WebView page = (WebView) web.findViewById(R.id.webview);

		// a declined card: the page is told it failed, with the gateway's code
		assertTrue(WebBridge.open(run, page, payCommand(u, "visa")));
		WebView card = AddAndPayScreens.await(run, web, R.id.pci_webview);
		AonServerStandIn.Payment declined = last(u);
		AddAndPayScreens.submitCard(run, card);
		// The result reaches the page as a javascript: URL, so the test waits for one before
		// checking.
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:"));
		assertEquals("javascript:window.pCallJsMethod('onPaid', 'F', '" + declined.ecr + "' , 'VBV_ERR_COMPLETE')",
				shadowOf(page).getLastLoadedUrl());
		assertEquals(100, u.balance);

		// paid
		assertTrue(WebBridge.open(run, page, payCommand(u, "visa")));
		AddAndPayScreens.await(run, web, R.id.pci_webview);
		AonServerStandIn.Payment p = last(u);
		// The card web view from the first round is reused and now carries the new payment's ecr.
		assertTrue(shadowOf(card).getLastLoadedUrl().contains("ecr=" + p.ecr));

		// The payment is marked paid before the card is submitted, so the app's check finds it
		// paid at once.
		run.server.markPaid(p.ecr);
		AddAndPayScreens.submitCard(run, card);
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains(p.ecr));

		assertEquals("javascript:window.pCallJsMethod('onPaid', 'S', '" + p.ecr + "' )", shadowOf(page).getLastLoadedUrl());
		assertTrue(p.credited);
		// No fee is taken here: the web payment only tops up the wallet by p.amount.
		assertEquals(100 + p.amount, u.balance);
	}

	@Test
	public void aWalletAppPaymentOnTheWebPageEndsUnpaidOrSendsTheUserToInstallTheWallet() throws Exception {
		AonServerStandIn.User u = run.subscriber("85262300014", "OTTI", "85292300014");
		WebappActivity web = addNumberPage(u);
		WebView page = (WebView) web.findViewById(R.id.webview);

		// no Alipay HK app: the user is sent to the store and the page told the payment was cancelled
		WebBridge.open(run, page, payCommand(u, "alipay_hk"));
		// With the wallet app not installed, the app opens its store listing and tells the page
		// 'C' with an empty reference.
		assertEquals("market://details?id=hk.alipay.wallet", shadowOf(run.app).getNextStartedActivity().getDataString());
		assertEquals("javascript:window.pCallJsMethod('onPaid', 'C', '' )", shadowOf(page).getLastLoadedUrl());

		// with the app, the mPay order is made but the wallet does not pay
		android.content.pm.PackageInfo alipay = new android.content.pm.PackageInfo();
		alipay.packageName = "hk.alipay.wallet";
		alipay.applicationInfo = new android.content.pm.ApplicationInfo();
		alipay.applicationInfo.packageName = alipay.packageName;
		alipay.applicationInfo.enabled = true;
		// Registering the package with the shadow PackageManager makes the app see the wallet app
		// as installed.
		shadowOf(run.app.getPackageManager()).installPackage(alipay);
		WebBridge.open(run, page, payCommand(u, "alipay_hk"));
		// 'F' comes only after the order request, so the test waits for it.
		run.waitUntil(() -> shadowOf(page).getLastLoadedUrl().contains("'F'"));

		AonServerStandIn.Payment p = last(u);
		assertEquals("javascript:window.pCallJsMethod('onPaid', 'F', '' )", shadowOf(page).getLastLoadedUrl());
		assertFalse(p.paid);
		assertEquals(100, u.balance);
	}

	/**
	 * The refused case runs first and the activated one second. Each uses a new PaymentActivity of
	 * type UpgradePlanDayToYearPostPaid, and the callback URL opened decides the result that
	 * UpgradePlanWebViewActivity returns.
	 */
	@Test
	public void aPostpaidUpgradeOnTheWebPageIsActivatedOrRefused() {
		AonServerStandIn.User u = run.subscriber("85262300015", "POST", "85292300015");
		u.smcCustomer = true;
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		AddAndPayScreens.onMobileDataWithAPelterelSim(run);
		// The upgrade concerns a selected secondary number, so the first one of this primary is
		// selected beforehand.
		run.app.setSelectedSecondaryNumber(com.pelterel.aon.logic.common.SecondaryNumberHandler.getInstance(run.app)
				.getSecondaryNumber("85262300015", 1, true).get(0));

		for (boolean upgraded : new boolean[] {false, true}) {
			PaymentActivity pay = (PaymentActivity) run.start(new Intent(run.app, PaymentActivity.class)
					.putExtra("type", PaymentActivity.PaymentType.UpgradePlanDayToYearPostPaid.name()));
			UpgradePlanWebViewActivity web = run.follow(UpgradePlanWebViewActivity.class);
			WebView page = AddAndPayScreens.await(run, web, R.id.choose_aon_webview);
			assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
					com.pelterel.aon.config.AonApi.URL_UPGRADE_D2Y_ENG + "&callback_url_success="));
			WebBridge.open(run, page, upgraded ? "http://upgradePlanCallBack.html" : "http://upgradePlanCallBackFail.html");
			// The result is handed to PaymentActivity by hand, with the upgrade page's intent and
			// result code.
			shadowOf(pay).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
			run.idle();
			if (upgraded) {
				assertTrue(AppRun.visibleTexts(pay).contains(run.app.getStringByApp(R.array.msg_activating)));
				// the account is read again (after 10 s) and the app goes on to the number list
				run.follow(SecondaryNumberListActivity.class);
			} else {
				assertTrue(AddAndPayScreens.alert(pay).contains(run.app.getStringByApp(R.array.msg_api_general_error)));
			}
		}
	}

	/**
	 * Every payment is scanned and the last one for the account in the server's order is kept, so
	 * after two rounds this returns the later payment. It returns null if the account has none.
	 */
	private AonServerStandIn.Payment last(AonServerStandIn.User u) {
		AonServerStandIn.Payment found = null;
		for (AonServerStandIn.Payment p : run.server.payments()) {
			if (p.account.equals(u.actnumber)) {
				found = p;
			}
		}
		return found;
	}
}
