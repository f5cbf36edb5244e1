/*
 * Exercises the recents screen over two sources. SIP calls made or received on the core reach the
 * SIP call log only after CallSteps.runCallLogJobs runs the kept CallLogService work. The device
 * call log is seeded for POST subscribers through CallSteps.deviceCallLog and logDeviceCall. Each
 * test reaches the recents from the dial pad's bottom menu and checks rows, tabs, notices and
 * deletions. The class shadow keeps enqueued job work, whose static state is wiped before and
 * after each test. The helpers find rows by the text they show and run the looper after each tap.
 */
package com.pelterel.aon.ui.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.chat.ChatDetailsActivity;
import com.pelterel.aon.ui.contacts.ContactDetailsActivity;
import com.pelterel.aon.ui.contacts.DeviceContactsListFragment;
import com.pelterel.aon.ui.dial.CallSteps;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.sipsdk.SipCallLogItem;
import com.pelterel.sipsdk.SipLinphoneManager;
import com.pelterel.sipsdk.SipServiceManager;
import com.pelterel.aon.ui.contacts.DeviceContactsProvider;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.CallLogServiceTest;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Answer from the app, SIP call log, recents (tabs, grouping, delete), details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallLogServiceTest.WorkKeepingJobScheduler.class)
public class RecentsTest {
	private final AppRun run = new AppRun();

	@Before
	public void start() {
		// Wiped before the test, so kept work or a kept scheduler from an earlier test does not
		// leak in.
		CallSteps.resetCallLogJobs();
	}

	@After
	public void end() {
		CallSteps.end(run);
	}

	/** From the dial pad's bottom menu to the recents. */
	private CallLogListActivity openRecents(DialPadActivity pad) {
		pad.findViewById(R.id.bottom_menu_recents_layout).performClick();
		return run.follow(CallLogListActivity.class);
	}

	private static ListView list(CallLogListActivity recents) {
		return recents.findViewById(R.id.call_log_list_listview);
	}

	/** The call rows of the list (date headers left out). */
	private static int rows(CallLogListActivity recents) {
		// Counts come from the adapter, so rows off screen count too; items of other types, such
		// as date headers, are skipped.
		ListView lv = list(recents);
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			n += lv.getAdapter().getItem(i) instanceof CallLogListItem ? 1 : 0;
		}
		return n;
	}

	/** Taps the row of the list that shows text. */
	private void tapRow(ListView lv, String text) {
		// Only the list's laid-out children are searched, so the row must be on screen; the first
		// row showing the text is tapped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (shows(lv.getChildAt(i), text)) {
				lv.getChildAt(i).performClick();
				run.idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View v, String text) {
		// A depth-first search over the view tree; a TextView matches only on its exact full text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		run.idle();
	}

	/** Taps the container of the view (a button whose touch area is its parent). */
	private void tapParent(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
		run.idle();
	}

	@Test
	public void aMissedSipCallIsLoggedNotifiedListedUnderMissedAndDeleted() {
		run.subscriber("85262600007", "OTTI", "85292600007");
		DialPadActivity pad = CallSteps.openDialPad(run);
		CallSteps.waitSipReady(run, "85262600007");

		// a caller rings the number and hangs up unanswered
		Call call = SipLinphoneManager.getLc().receiveCall("sip:190266600007@sip.example");
		// A ringing call first starts the incoming-call screen.
		assertEquals(CallIncomingActivity.class.getName(),
				shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());
		call.remoteTerminate();
		// The missed call reaches the log and the notice only once the kept job work has run.
		CallSteps.runCallLogJobs();

		NotificationManager nm = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification missed = shadowOf(nm).getNotification(2010);
		assertNotNull(missed);
		SipServiceManager sip = SipServiceManager.getInstance(run.app);
		// One unread missed call before the recents are opened.
		assertEquals(1, sip.getMissedUnreadCallCount());
		CallLogListActivity recents = openRecents(pad);
		run.waitUntil(() -> AppRun.visibleTexts(recents).contains("6660 0007"));
		tap(recents, R.id.call_log_list_tab_missedCalllog_text);
		assertEquals(1, rows(recents));
		assertTrue(AppRun.visibleTexts(recents).contains("6660 0007"));
		// Opening the missed tab marks the missed call as read.
		assertEquals(0, sip.getMissedUnreadCallCount()); // seen

		// The same tab view is tapped three times, and each tap moves it on to its next action.
		tap(recents, R.id.call_log_list_tab_right_text); // Edit
		tap(recents, R.id.call_log_list_tab_right_text); // Select all
		tap(recents, R.id.call_log_list_tab_right_text); // Delete
		CallSteps.confirm(run, recents);
		run.waitUntil(() -> recents.findViewById(R.id.call_log_list_empty_text).getVisibility() == View.VISIBLE);
		// The deletion reaches the SIP log itself, not just the list.
		assertEquals(0, sip.getAllCallLogs().length);
	}

	@Test
	public void aSipCallIsCalledBackFromItsDetails() {
		run.subscriber("85262600017", "OTTI", "85292600017");
		DialPadActivity pad = CallSteps.openDialPad(run);
		CallSteps.waitSipReady(run, "85262600017");
		// A received call that the far end ends at once gives the first log entry.
		SipLinphoneManager.getLc().receiveCall("sip:190266600017@sip.example").remoteTerminate();
		CallSteps.runCallLogJobs();
		CallLogListActivity recents = openRecents(pad);
		run.waitUntil(() -> AppRun.visibleTexts(recents).contains("6660 0017"));

		tapRow(list(recents), "6660 0017");
		CallLogDetailsActivity details = run.follow(CallLogDetailsActivity.class);
		// Tapping the number in the details calls it back.
		tap(details, R.id.calllog_details_mobile_text);
		CallSteps.confirm(run, details); // the fixed-line warning
		CallActivity screen = run.follow(CallActivity.class);
		Call call = SipLinphoneManager.getLc().getCalls()[0];
		assertTrue(call.getRemoteAddress().asStringUriOnly().startsWith("sip:190266600017@"));
		tap(screen, com.pelterel.sipsdk.R.id.hangup_button);
		CallSteps.runCallLogJobs();
		SipCallLogItem[] logs = SipServiceManager.getInstance(run.app).getAllCallLogs();
		// Two entries: the received call and the call back. The call back's to field carries
		// "1902" in front of the digits.
		assertEquals(2, logs.length);
		assertEquals(1, logs[0].direction); // the call back, first
		assertEquals("190266600017", logs[0].to);
	}

	@Test
	public void anAnsweredSipCallIsLoggedAsIncomingWithoutMissedNotice() {
		run.subscriber("85262600014", "OTTI", "85292600014");
		DialPadActivity pad = CallSteps.openDialPad(run);
		CallSteps.waitSipReady(run, "85262600014");

		Call call = SipLinphoneManager.getLc().receiveCall("sip:190266600014@sip.example");
		// The call is answered from the app's own incoming screen.
		CallIncomingActivity incoming = run.follow(CallIncomingActivity.class);
		tap(incoming, com.pelterel.sipsdk.R.id.answer_button);
		run.follow(CallActivity.class);
		// StreamsRunning shows the answer established the call.
		assertEquals(Call.State.StreamsRunning, call.getState());
		call.remoteTerminate();
		CallSteps.runCallLogJobs();

		NotificationManager nm = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An answered call posts no missed-call notice.
		assertNull(shadowOf(nm).getNotification(2010));
		CallLogListActivity recents = openRecents(pad);
		run.waitUntil(() -> AppRun.visibleTexts(recents).contains("6660 0014"));
		tap(recents, R.id.call_log_list_tab_missedCalllog_text);
		// The answered call shows under all but not under missed.
		assertEquals(0, rows(recents));
	}

	@Test
	public void theDeviceLogIsGroupedFilteredAndDeleted() {
		run.subscriber("85262600008", "POST", "85292600008");
		CallSteps.deviceCallLog();
		// Yesterday at local midnight, so every seeded call falls on the same day whatever time
		// the test runs; hour is one hour in milliseconds.
		long day = new DateTime().minusDays(1).withMillisOfDay(0).getMillis();
		long hour = 3600000L;
		// Two calls with the same number that day, an outgoing one at 11:00 and an incoming one at
		// 10:00, then a missed call from a second number at 09:00.
		CallSteps.logDeviceCall(run, "190266600008", Calls.OUTGOING_TYPE, day + 11 * hour, 60);
		CallSteps.logDeviceCall(run, "190266600008", Calls.INCOMING_TYPE, day + 10 * hour, 30);
		long missed = CallSteps.logDeviceCall(run, "190266600018", Calls.MISSED_TYPE, day + 9 * hour, 0);
		CallSteps.logDeviceCall(run, "190366600008", Calls.INCOMING_TYPE, day + 8 * hour, 10); // another number's
		CallLogListActivity recents = openRecents(CallSteps.openDialPad(run));
		run.waitUntil(() -> AppRun.visibleTexts(recents).contains("6660 0018"));

		// the two calls with 6660 0008 of that day share one row
		assertEquals(2, rows(recents));
		tap(recents, R.id.call_log_list_tab_missedCalllog_text);
		assertEquals(1, rows(recents));
		// The missed tab holds only the missed call's row.
		assertFalse(AppRun.visibleTexts(recents).contains("6660 0008"));
		// seen: the missed call is no longer new
		try (Cursor c = run.app.getContentResolver().query(Calls.CONTENT_URI, null, "_id = ?",
				new String[] {String.valueOf(missed)}, null)) {
			c.moveToFirst();
			// NEW now 0 shows the app wrote back that the missed call was seen.
			assertEquals(0, c.getInt(c.getColumnIndex(Calls.NEW)));
		}

		tap(recents, R.id.call_log_list_tab_allCalllog_text);
		tap(recents, R.id.call_log_list_tab_right_text); // Edit
		tap(recents, R.id.call_log_list_tab_right_text); // Select all
		tap(recents, R.id.call_log_list_tab_right_text); // Delete
		CallSteps.confirm(run, recents);
		run.waitUntil(() -> recents.findViewById(R.id.call_log_list_empty_text).getVisibility() == View.VISIBLE);

		try (Cursor c = run.app.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null)) {
			// Delete all removed only the listed rows; the other number's call stays in the device
			// log.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("190366600008", c.getString(c.getColumnIndex(Calls.NUMBER)));
		}
	}

	@Test
	public void theDetailsOfAContactsCallsShowItsName() {
		run.subscriber("85262600009", "POST", "85292600009");
		CallSteps.deviceCallLog();
		DeviceContactsProvider.install().addContact("Grace", "Hopper", "190266600009");
		// An incoming call from the contact's prefixed number, a day ago.
		CallSteps.logDeviceCall(run, "190266600009", Calls.INCOMING_TYPE, new DateTime().minusDays(1).getMillis(), 45);
		CallLogListActivity recents = openRecents(CallSteps.openDialPad(run));
		// The list shows the contact's name instead of the number.
		run.waitUntil(() -> AppRun.visibleTexts(recents).contains("Grace"));

		tapRow(list(recents), "Grace");
		CallLogDetailsActivity details = run.follow(CallLogDetailsActivity.class);

		assertTrue(AppRun.visibleTexts(details).toString(), AppRun.visibleTexts(details).contains("Grace"));
		// The details show both the first and the last name.
		assertTrue(AppRun.visibleTexts(details).contains("Hopper"));
	}

	@Test
	public void theDetailsOfAnUnknownNumberCallItAndCreateItsContact() {
		run.subscriber("85262600010", "POST", "85292600010");
		CallSteps.deviceCallLog();
		CallSteps.logDeviceCall(run, "190266600010", Calls.MISSED_TYPE, new DateTime().minusDays(1).getMillis(), 0);
		CallLogListActivity recents = openRecents(CallSteps.openDialPad(run));
		run.waitUntil(() -> AppRun.visibleTexts(recents).contains("6660 0010"));

		tapRow(list(recents), "6660 0010");
		CallLogDetailsActivity details = run.follow(CallLogDetailsActivity.class);
		assertTrue(AppRun.visibleTexts(details).contains("6660 0010"));

		tap(details, R.id.calllog_details_mobile_text);
		Intent call = shadowOf(run.app).getNextStartedActivity();
		// The details call the number through the phone app with "1902852" in front.
		assertEquals("tel:190285266600010", call.getData().toString());

		tapParent(details, R.id.calllog_details_mobile_chat_btn);
		Intent chat = shadowOf(run.app).getNextStartedActivity();
		assertEquals(ChatDetailsActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("isAdd", false));
		// The chat opens in add mode with the number carrying no prefix.
		assertEquals("66600010", chat.getStringExtra("number"));

		tap(details, R.id.calllog_details_add_new_contact_layout);
		// The add screen is started for a result, so it is read from the details activity's
		// shadow.
		Intent add = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(ContactDetailsActivity.class.getName(), add.getComponent().getClassName());
		// The mode is "add", with the same plain number.
		assertEquals("add", add.getStringExtra("mode"));
		assertEquals("66600010", add.getStringExtra("number"));

		tap(details, R.id.calllog_details_add_to_existing_contact_layout);
		// Adding to an existing contact stays on the details activity and swaps in the device
		// contact list fragment.
		assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container)
				instanceof DeviceContactsListFragment);
	}
}
