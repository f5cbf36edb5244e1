/*
 * Robolectric tests of the main number list. Each test sets up an account through Screens (ott,
 * trial or easy) and may change a number's flag or the balance. It then launches the app, or waits
 * through open for the list, and taps rows or menu entries. Finally it checks which activity or
 * intent follows, the selected number, and the dialog texts. The @After step calls Screens.end.
 */
package com.pelterel.aon.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.chat.ChatRoomListActivity;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.aon.ui.recents.CallLogListActivity;
import com.pelterel.aon.ui.settings.MainSettingsActivity;
import com.pelterel.aon.ui.setup.AonExpiredActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** The number list of the main page, its taps, menu, EC-number gates and status prompts. */
@RunWith(RobolectricTestRunner.class)
public class NumberListTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		Screens.end(run);
	}

	/**
	 * Launches, follows to the list and waits until label shows, since the rows arrive after the
	 * launch.
	 */
	private SecondaryNumberListActivity open(String label) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains(label));
		return list;
	}

	/**
	 * The text of an array resource, as the app picks it, for comparison with dialog texts.
	 */
	private String text(int array) {
		return run.app.getStringByApp(array);
	}

	@Test
	public void theListShowsEachNumberAndATapOpensItsDialPad() {
		Screens.ott(run, "85262100001", "85292100001", "85292100002");
		SecondaryNumberListActivity list = open("Line 2");
		// Each row shows its label and the number's display form; for example "85292100001" shows
		// as "9210 0001".
		assertTrue(AppRun.visibleTexts(list).containsAll(java.util.Arrays.asList("Line 1", "9210 0001", "Line 2", "9210 0002")));
		Screens.numberRow(list, "Line 2").performClick();
		run.follow(DialPadActivity.class);
		// Tapping a row also makes that number the selected one.
		assertEquals("85292100002", run.app.getSelectedSecondaryNumber().getMsisdn());
	}

	@Test
	public void anIncomingMessageShowsAsUnreadOnItsNumber() {
		Screens.ott(run, "85262100009", "85292100014", "85292100015");
		SecondaryNumberListActivity list = open("Line 2");
		run.server.queueSms("85292100015", "85261234567", "hello");
		run.waitUntil(() -> Screens.numberRow(list, "Line 2").findViewById(R.id.secondary_number_unread_text).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) Screens.numberRow(list, "Line 2").findViewById(R.id.secondary_number_unread_text)).getText().toString());
		assertEquals(View.GONE, Screens.numberRow(list, "Line 1").findViewById(R.id.secondary_number_unread_text).getVisibility());
	}

	@Test
	public void theMissedCallNotificationOpensTheRecentsOfItsNumber() {
		Screens.ott(run, "85262100010", "85292100016", "85292100017");
		SecondaryNumberListActivity list = open("Line 2");
		// Builds the intent that a missed-call notification carries: a bundle with a "prefix"
		// under "missed_call".
		Intent missed = new Intent("com.pelterel.siplib.calllog");
		Bundle prefix = new Bundle();
		prefix.putString("prefix", "1903");
		missed.putExtra("missed_call", prefix);
		missed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Checks that the manifest routes this intent to the list activity, then hands it straight
		// to onNewIntent of the open list.
		assertEquals(SecondaryNumberListActivity.class.getName(),
				run.app.getPackageManager().resolveActivity(missed, 0).activityInfo.name);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(list, missed);
		run.follow(CallLogListActivity.class);
		assertEquals("85292100017", run.app.getSelectedSecondaryNumber().getMsisdn());
	}

	@Test
	public void smsButtonSettingsAndAddNumberOpenTheirScreens() {
		Screens.ott(run, "85262100002", "85292100003");
		SecondaryNumberListActivity list = open("Line 1");
		Screens.numberRow(list, "Line 1").findViewById(R.id.secondary_number_sms_btn).performClick();
		run.follow(ChatRoomListActivity.class);
		assertEquals("85292100003", run.app.getSelectedSecondaryNumber().getMsisdn());

		list.findViewById(R.id.bottom_menu_settings_layout).performClick();
		// Settings is only checked as the next started intent; it is not followed.
		assertEquals(MainSettingsActivity.class.getName(), Screens.next(run).getComponent().getClassName());

		list.findViewById(R.id.bottom_menu_add_aon_layout).performClick();
		WebappActivity web = run.follow(WebappActivity.class);
		// The add-number page is expected to carry the page extra 2.
		assertEquals(2, web.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void withFourNumbersAddNumberSaysTheListIsFull() {
		// Four numbers fill the list, so adding one only shows the "full" dialog and starts no
		// activity.
		Screens.ott(run, "85262100003", "85292100004", "85292100005", "85292100006", "85292100007");
		SecondaryNumberListActivity list = open("Line 4");
		list.findViewById(R.id.bottom_menu_add_aon_layout).performClick();
		run.idle();
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(text(R.array.msg_subs_aonFull)));
		assertEquals(null, shadowOf(run.app).getNextStartedActivity());
	}

	@Test
	public void inTheTrialAddNumberOffersToEndTheTrialFirst() {
		Screens.trial(run, "85262100011", "85292100018");
		SecondaryNumberListActivity list = open("Trial");
		list.findViewById(R.id.bottom_menu_add_aon_layout).performClick();
		run.idle();
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(
				text(R.array.msg_trial_askToEndTrial_home).replace("xxxxxxxx", "9210 0018")));
		Screens.press(Screens.OK);
		run.idle();
		// After OK, a second dialog offers to remove the trial number.
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(text(R.array.label_trial_deleteNumber_removeLabel)));
	}

	@Test
	public void anExpiredNumberOpensTheExpiredScreen() {
		AonServerStandIn.User u = Screens.ott(run, "85262100004", "85292100008", "85292100009");
		u.addons.get(1).flag = "E";
		run.launch();
		AonExpiredActivity expired = run.follow(AonExpiredActivity.class);
		ArrayList<String> numbers = expired.getIntent().getStringArrayListExtra("expiryNumberList");
		assertEquals("[9210 0009]", String.valueOf(numbers));
		assertEquals("[Line 2]", String.valueOf(expired.getIntent().getStringArrayListExtra("expiryLabelList")));
	}

	@Test
	public void aSuspendedNumberPromptsToExtendIt() {
		AonServerStandIn.User u = Screens.ott(run, "85262100005", "85292100010");
		// The only number is flagged "S"; Cancel on the extend prompt still leads to the expired
		// screen.
		u.addons.get(0).flag = "S";
		run.launch();
		DisplayDialogActivity prompt = run.follow(DisplayDialogActivity.class);
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(text(R.array.msg_AonExpired_extend_instruction)));
		Screens.press(Screens.CANCEL);
		run.follow(AonExpiredActivity.class);
	}

	@Test
	public void aWalletBelowTheFeeAsksForATopUp() {
		AonServerStandIn.User u = Screens.ott(run, "85262100008", "85292100013");
		// A balance of 100 is expected to be below the fee and to bring up the top-up prompt.
		u.balance = 100;
		run.launch();
		run.follow(DisplayDialogActivity.class);
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(text(R.array.msg_low_balance_threashold)));
		Screens.press(Screens.CANCEL);
		Intent settings = Screens.next(run);
		assertEquals(MainSettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The settings screen is asked to show the account.
		assertTrue(settings.getBooleanExtra("showAccount", false));
	}

	@Test
	public void anEcNumberWithoutDocumentsAsksForThemFirst() {
		Screens.easy(run, "85262100006", "85292100011", false, false);
		SecondaryNumberListActivity list = open("Easy");
		Screens.numberRow(list, "Easy").performClick();
		Screens.waitTicking(run, () -> Screens.dialogTexts().contains(text(R.array.ec_doc_notes)));
		Screens.press(Screens.OK);
		WebappActivity web = run.follow(WebappActivity.class);
		// The documents page is expected to carry the page extra 4.
		assertEquals(4, web.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void anEcNumberWithApprovedDocumentsIsActivatedBeforeItsChatRoomsOpen() {
		AonServerStandIn.User u = Screens.easy(run, "85262100007", "85292100012", true, false);
		SecondaryNumberListActivity list = open("Easy");
		Screens.numberRow(list, "Easy").performClick();
		Screens.waitTicking(run, () -> Screens.dialogTexts().contains(text(R.array.msg_ec_activate_prompt)));
		Screens.press(Screens.OK);
		// Waits until the server's easy number is enabled, meaning the activation request has
		// arrived.
		run.waitUntil(() -> u.easyNumber.enabled);
		// the app checks the number again before it opens
		Screens.waitTicking(run, () -> "Y".equals(run.app.getDataFromDevice("PREF_EC_ENABLED_KEY")));
		Screens.numberRow(list, "Easy").performClick();
		// Only after the recheck does the row open the room list.
		Screens.followTicking(run, ChatRoomListActivity.class);
	}
}
