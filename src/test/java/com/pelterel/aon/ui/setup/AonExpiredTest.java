/*
 * Covers AonExpiredActivity, which the app opens at launch for a number flagged on the server.
 * suspended() seeds a subscriber, flags the number "S", launches, dismisses the suspension prompt
 * and follows to AonExpiredActivity. acceptExtension() then goes from the confirm screen through
 * the forced-read terms. Tests check the server's flag and wallet and then the next screen or
 * alert, waiting each time for the right fragment in the content container before clicking.
 */
package com.pelterel.aon.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.setup.fragment.DisposeAonConfirmFragment;
import com.pelterel.aon.ui.setup.fragment.TNCForceReadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** A suspended number is extended from the wallet, or disposed of. */
@RunWith(RobolectricTestRunner.class)
public class AonExpiredTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	/** From the start, the suspension prompt leads to the suspended-number screen. */
	private AonExpiredActivity suspended(String primary, String aon, int walletCents) {
		// walletCents becomes the server balance. actnumber is built from primary, so each
		// subscriber gets its own account.
		AonServerStandIn.User u = run.subscriber(primary, "OTTI", aon);
		u.actnumber = "ACT" + primary;
		u.balance = walletCents;
		run.server.setAddonFlag(primary, aon, "S");
		run.launch();
		DisplayDialogActivity prompt = run.follow(DisplayDialogActivity.class);
		run.waitUntil(() -> SetupScreens.alert(prompt) != null);
		SetupScreens.press(prompt, DialogInterface.BUTTON_NEGATIVE); // OK
		return run.follow(AonExpiredActivity.class);
	}

	/** Confirms the extension and accepts its terms. */
	private void acceptExtension(AonExpiredActivity expired) {
		// The confirm fragment must be showing. The terms view is looked up only after
		// TNCForceReadFragment has replaced it, because its views do not exist before that.
		SetupScreens.content(expired).getView().findViewById(R.id.dispose_aon_confirm_next).performClick();
		run.waitUntil(() -> SetupScreens.content(expired) instanceof TNCForceReadFragment);
		View tnc = SetupScreens.content(expired).getView();
		// The terms are scrolled well past the end before the box is ticked, in the order a reader
		// follows.
		tnc.findViewById(R.id.tnc_webview).scrollTo(0, 10000);
		tnc.findViewById(R.id.tnc_force_read_agreement_checkbox_layout).performClick();
		tnc.findViewById(R.id.tnc_force_read_confirm_next).performClick();
	}

	/**
	 * The wallet goes from 3000 to 200, so the extension costs 2800. The flag returns to "A", and
	 * the list no longer shows the suspended label.
	 */
	@Test
	public void aSuspendedNumberIsExtendedForThirtyDaysFromTheWallet() {
		AonExpiredActivity expired = suspended("85262200101", "85292200101", 3000);
		SetupScreens.content(expired).getView().findViewById(R.id.dispose_aon_next).performClick();
		run.waitUntil(() -> SetupScreens.content(expired) instanceof DisposeAonConfirmFragment);
		acceptExtension(expired);

		AonServerStandIn.Addon a = run.server.user("85262200101").addons.get(0);
		// The flag changes only after the server call returns, so the test waits for it.
		run.waitUntil(() -> "A".equals(a.flag));
		assertEquals(200, run.server.user("85262200101").balance);
		// the success page names the number extended
		run.waitUntil(() -> SetupScreens.page(SetupScreens.content(expired).getView()
				.findViewById(R.id.dispose_aon_confirm_webview)).contains("Line 1"));
		SetupScreens.content(expired).getView().findViewById(R.id.dispose_aon_confirm_next).performClick(); // OK
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 1"));
		assertFalse(AppRun.visibleTexts(list).contains(run.app.getStringByApp(R.array.label_aon_status_suspend)));
	}

	/**
	 * A wallet of 100 is too low, so the app asks the user to pay instead. Yes opens
	 * PaymentActivity for ExtendAon, and the server's flag and wallet stay untouched.
	 */
	@Test
	public void aWalletTooLowForTheExtensionSendsTheUserToPayAndTheNumberStaysSuspended() {
		AonExpiredActivity expired = suspended("85262200102", "85292200102", 100);
		SetupScreens.content(expired).getView().findViewById(R.id.dispose_aon_next).performClick();
		acceptExtension(expired);
		run.waitUntil(() -> run.app.getStringByApp(R.array.msg_addNew_insufficientBlance).equals(SetupScreens.alert(expired)));
		SetupScreens.press(expired, DialogInterface.BUTTON_POSITIVE); // Yes
		PaymentActivity pay = run.follow(PaymentActivity.class);
		assertEquals(PaymentActivity.PaymentType.ExtendAon.name(), pay.getIntent().getStringExtra("type"));
		assertEquals("S", run.server.user("85262200102").addons.get(0).flag);
		assertEquals(100, run.server.user("85262200102").balance);
	}

	@Test
	public void aSuspendedNumberTheUserChoosesToDisposeOfIsGivenUpAfterAConfirmation() {
		AonExpiredActivity expired = suspended("85262200105", "85292200105", 0);
		View choice = SetupScreens.content(expired).getView();
		ListView rows = choice.findViewById(R.id.dispose_aon_listview);
		// Picking dispose on the first row turns the choice from extending to disposing before
		// Next is pressed.
		rows.getChildAt(0).findViewById(R.id.dispose_aon_item_dispose_sensible).performClick();
		choice.findViewById(R.id.dispose_aon_next).performClick();
		run.waitUntil(() -> SetupScreens.content(expired) instanceof DisposeAonConfirmFragment);
		SetupScreens.content(expired).getView().findViewById(R.id.dispose_aon_confirm_next).performClick();
		run.waitUntil(() -> SetupScreens.alert(expired) != null);
		assertTrue(run.server.user("85262200105").addons.size() == 1); // not before the user confirms
		SetupScreens.press(expired, DialogInterface.BUTTON_POSITIVE); // Confirm

		run.waitUntil(() -> run.app.getStringByApp(R.array.msg_AonExpired_dispose_success).equals(SetupScreens.alert(expired)));
		assertTrue(run.server.user("85262200105").addons.isEmpty());
	}

	@Test
	public void aNumberExpiredPastItsGraceIsDisposedOfFromTheStart() {
		run.subscriber("85262200103", "OTTI", "85292200103", "85292200104");
		run.server.setAddonFlag("85262200103", "85292200103", "E");
		run.launch();
		AonExpiredActivity expired = run.follow(AonExpiredActivity.class);
		View confirm = SetupScreens.content(expired).getView();
		assertTrue(SetupScreens.page(confirm.findViewById(R.id.dispose_aon_confirm_webview)).contains("Line 1"));
		confirm.findViewById(R.id.dispose_aon_confirm_next).performClick();

		run.waitUntil(() -> run.app.getStringByApp(R.array.msg_AonExpired_dispose_success).equals(SetupScreens.alert(expired)));
		AonServerStandIn.User u = run.server.user("85262200103");
		assertEquals(1, u.addons.size());
		assertEquals("85292200104", u.addons.get(0).msisdn);
	}
}
