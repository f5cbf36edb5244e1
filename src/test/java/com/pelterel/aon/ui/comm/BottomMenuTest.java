/*
 * Robolectric tests of the bottom menu shared by a number's screens. Screens.ott, trial or easy
 * first set up the account on the server; the tests then walk from the launch through the number
 * list and tap menu entries. After each tap they check, through run.follow, which activity opens
 * next, along with the badges and dialogs. The @After step always calls Screens.end.
 */
package com.pelterel.aon.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.chat.ChatRoomListActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.contacts.ContactsListActivity;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.aon.ui.recents.CallLogListActivity;
import com.pelterel.aon.ui.setup.WebappActivity;
import com.pelterel.sipsdk.SipApplication;
import com.pelterel.sipsdk.SipCallLogItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom menu of the number's screens, its badges and the trial nag. */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		Screens.end(run);
	}

	/** From the app's start to the dial pad of the number with the label. */
	private DialPadActivity dialPadOf(String label) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains(label));
		Screens.numberRow(list, label).performClick();
		return run.follow(DialPadActivity.class);
	}

	private static void tap(Activity screen, int entry) {
		screen.findViewById(entry).performClick();
	}

	/**
	 * Returns "" when the badge is hidden, so a hidden badge compares as empty whatever stale text
	 * it still holds.
	 */
	private static String badge(Activity screen, int id) {
		TextView t = (TextView) screen.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void theTabsSwitchBetweenTheNumbersScreens() {
		Screens.ott(run, "85262100020", "85292100020");
		DialPadActivity pad = dialPadOf("Line 1");
		// The entry for the screen now shown is the selected one.
		assertTrue(pad.findViewById(R.id.bottom_menu_keypad_layout).isSelected());
		assertTrue(AppRun.visibleTexts(pad).containsAll(java.util.Arrays.asList("Keypad", "Recents", "Contacts", "SMS")));

		tap(pad, R.id.bottom_menu_recents_layout);
		CallLogListActivity recents = run.follow(CallLogListActivity.class);
		// Switching tabs finishes the previous screen, so only the newest tab screen stays open.
		assertTrue(pad.isFinishing());
		assertTrue(recents.findViewById(R.id.bottom_menu_recents_layout).isSelected());

		tap(recents, R.id.bottom_menu_contacts_layout);
		ContactsListActivity contacts = run.follow(ContactsListActivity.class);
		tap(contacts, R.id.bottom_menu_sms_layout);
		ChatRoomListActivity sms = run.follow(ChatRoomListActivity.class);
		tap(sms, R.id.bottom_menu_keypad_layout);
		run.follow(DialPadActivity.class);
		// After four switches the selected number is still the one that was opened: the tabs keep
		// the number.
		assertEquals("85292100020", run.app.getSelectedSecondaryNumber().getMsisdn());
	}

	@Test
	public void theBadgesCountTheNumbersUnreadMessagesAndNewMissedCalls() {
		Screens.ott(run, "85262100021", "85292100021", "85292100022");
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 2"));
		// a message to each number, and a call to the second one that was missed
		run.server.queueSms("85292100021", "85261234567", "to line 1");
		run.server.queueSms("85292100022", "85261234567", "to line 2");
		run.waitUntil(() -> run.server.pendingMessages("85292100022") == 0 && run.server.pendingMessages("85292100021") == 0);
		// as the SIP stack logs it at the call's end: incoming (direction 0) from the caller behind
		// the number's prefix, missed (status 2), unread
		SipApplication.Companion.getCoreContext().getCalllogStorage().addCall(new SipCallLogItem(0, "190361234567", "85262100021", 0, 2,
				System.currentTimeMillis(), 0, "", false, true));
		run.idle();
		Screens.numberRow(list, "Line 2").performClick();
		DialPadActivity pad = run.follow(DialPadActivity.class);
		assertEquals("1", badge(pad, R.id.bottom_menu_sms_badge));
		assertEquals("1", badge(pad, R.id.bottom_menu_recents_badge));

		tap(pad, R.id.bottom_menu_recents_layout);
		CallLogListActivity recents = run.follow(CallLogListActivity.class);
		// Opening Recents clears its own badge, while the SMS badge keeps its "1".
		run.waitUntil(() -> badge(recents, R.id.bottom_menu_recents_badge).isEmpty());
		assertEquals("1", badge(recents, R.id.bottom_menu_sms_badge));
	}

	@Test
	public void inTheTrialEveryFifthAndTenthSwitchAsksToSubscribe() {
		Screens.trial(run, "85262100022", "85292100023");
		Activity screen = dialPadOf("Trial");
		// The nag's placeholder is replaced with the display form of "85292100023", which is "9210
		// 0023".
		String nag = run.app.getStringByApp(R.array.msg_trial_askToEndTrial).replace("xxxxxxxx", "9210 0023");
		for (int i = 1; i <= 10; i++) {
			// Odd switches go to Contacts and even ones back to Keypad, so every tap really
			// changes the screen.
			boolean toContacts = i % 2 == 1;
			tap(screen, toContacts ? R.id.bottom_menu_contacts_layout : R.id.bottom_menu_keypad_layout);
			run.idle();
			boolean asked = Screens.dialogTexts().contains(nag);
			// For example, switch 5 and switch 10 expect the nag, and every other switch expects
			// none.
			assertEquals("switch " + i, i == 5 || i == 10, asked);
			if (asked) {
				// Cancel closes the nag and the switch still goes ahead, which is why the next
				// screen is followed below.
				Screens.press(Screens.CANCEL); // not now: the screen opens all the same
			}
			screen = toContacts ? run.follow(ContactsListActivity.class) : run.follow(DialPadActivity.class);
		}
		// buy now goes to the upgrade page
		for (int i = 11; i <= 20; i++) {
			tap(screen, i % 2 == 1 ? R.id.bottom_menu_contacts_layout : R.id.bottom_menu_keypad_layout);
			run.idle();
			// The twentieth switch is not followed: its nag stays open, and OK on it opens the web
			// page instead.
			if (i < 20) {
				screen = i % 2 == 1 ? run.follow(ContactsListActivity.class) : run.follow(DialPadActivity.class);
			}
		}
		Screens.press(Screens.OK);
		WebappActivity web = run.follow(WebappActivity.class);
		// The upgrade page is expected to carry the page extra 8.
		assertEquals(8, web.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void anEasyNumberHasNoRecentsNorContactsAndItsVoicemailIsExplainedFirst() {
		Screens.easy(run, "85262100023", "85292100024", true, true);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Easy"));
		// Waits until the app has stored "Y" under PREF_EC_CHECKED_KEY before the row is tapped.
		Screens.waitTicking(run, () -> "Y".equals(run.app.getDataFromDevice("PREF_EC_CHECKED_KEY")));
		Screens.numberRow(list, "Easy").performClick();
		// For this number a tap on the row opens the room list, not the dial pad.
		ChatRoomListActivity sms = run.follow(ChatRoomListActivity.class);

		tap(sms, R.id.bottom_menu_recents_layout);
		run.idle();
		assertTrue(Screens.dialogTexts().contains(run.app.getStringByApp(R.array.msg_call_log_ec)));
		Screens.press(Screens.OK);
		tap(sms, R.id.bottom_menu_contacts_layout);
		run.idle();
		assertTrue(Screens.dialogTexts().contains(run.app.getStringByApp(R.array.msg_contact_manage_ec)));
		Screens.press(Screens.OK);
		// After OK on both explanations the SMS screen is not finishing, so neither Recents nor
		// Contacts opened.
		assertFalse(sms.isFinishing());

		tap(sms, R.id.bottom_menu_voicemail_layout);
		run.idle();
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Calls to 6210 0023 will go straight to voice mail."));
		Screens.press(Screens.OK);
		// the first call placed goes to the voicemail service number
		run.idle();
		List<String> calls = new ArrayList<>();
		// Drains every started intent into calls, adding each at the front; the test then expects
		// the first entry to be a call to "tel:138".
		for (Intent call; (call = shadowOf(run.app).getNextStartedActivity()) != null; ) {
			calls.add(0, call.getAction() + " " + call.getDataString());
		}
		assertEquals(Intent.ACTION_CALL + " tel:138", calls.get(0));
	}
}
