package com.pelterel.aon.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

import standin.AonServerStandIn;

/** J6: the bottom menu of the number's screens, its badges and the trial nag. */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	private AonServerStandIn.User ott(String primary, String... addons) {
		AonServerStandIn.User u = run.subscriber(primary, "OTTI", addons);
		u.actnumber = "A" + primary;
		u.balance = 100000;
		return u;
	}

	/** From the app's start to the dial pad of the number with the label. */
	private DialPadActivity dialPadOf(String label) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains(label));
		Screens.numberRow(list, label).performClick();
		return run.follow(DialPadActivity.class);
	}

	private static <T extends Activity> void tap(Activity screen, int entry) {
		screen.findViewById(entry).performClick();
	}

	private static String badge(Activity screen, int id) {
		TextView t = (TextView) screen.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void theTabsSwitchBetweenTheNumbersScreens() {
		ott("85262100020", "85292100020");
		DialPadActivity pad = dialPadOf("Line 1");
		assertTrue(pad.findViewById(R.id.bottom_menu_keypad_layout).isSelected());
		assertTrue(AppRun.visibleTexts(pad).containsAll(java.util.Arrays.asList("Keypad", "Recents", "Contacts", "SMS")));

		tap(pad, R.id.bottom_menu_recents_layout);
		CallLogListActivity recents = run.follow(CallLogListActivity.class);
		assertTrue(pad.isFinishing());
		assertTrue(recents.findViewById(R.id.bottom_menu_recents_layout).isSelected());

		tap(recents, R.id.bottom_menu_contacts_layout);
		ContactsListActivity contacts = run.follow(ContactsListActivity.class);
		tap(contacts, R.id.bottom_menu_sms_layout);
		ChatRoomListActivity sms = run.follow(ChatRoomListActivity.class);
		tap(sms, R.id.bottom_menu_keypad_layout);
		run.follow(DialPadActivity.class);
		assertEquals("85292100020", run.app.getSelectedSecondaryNumber().getMsisdn());
	}

	@Test
	public void theBadgesCountTheNumbersUnreadMessagesAndNewMissedCalls() {
		ott("85262100021", "85292100021", "85292100022");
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
		run.waitUntil(() -> badge(recents, R.id.bottom_menu_recents_badge).isEmpty());
		assertEquals("1", badge(recents, R.id.bottom_menu_sms_badge));
	}
}
