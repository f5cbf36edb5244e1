/*
 * Tests chat messages received by polling. SMS queued on the server for a subscriber's lines
 * appear in the room list, and when they are for another room or line they appear as notifications
 * titled with the line. Pausing and resuming an open room clears its notices, while those of
 * another line add up into a count. A session the server ends brings up DisplayDialogActivity
 * flagged onInvalidSession and stops the receiver. The helpers read the notifications Robolectric
 * recorded.
 */
package com.pelterel.aon.logic.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.ui.chat.ChatDetailsActivity;
import com.pelterel.aon.ui.chat.ChatFlow;
import com.pelterel.aon.ui.chat.ChatRoomListActivity;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages received by polling are stored, acknowledged and notified; a lost session logs out. */
@RunWith(RobolectricTestRunner.class)
public class ChatReceiveTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		ChatFlow.end(run);
	}

	@Test
	public void messagesForOtherRoomsAreNotifiedAndUnreadItemsOfOtherNumbersAreKept() {
		run.subscriber("85262500021", "OTTI", "85292500021", "85292500022");
		run.server.queueSms("85292500021", "85266500021", "First");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("First"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);

		run.server.queueSms("85292500022", "85266500022", "To line two");
		run.waitUntil(() -> latestText() != null && latestText().equals("To line two"));
		assertTrue(latestTitle(), latestTitle().contains("[Line 2]"));
		run.server.queueSms("85292500021", "85266500023", "Another friend");
		run.waitUntil(() -> "Another friend".equals(latestText()));

		// the user leaves the conversation of line 1 and comes back: line 1's notices are read,
		// line 2's stay unread
		Instrumentation screen = new Instrumentation();
		screen.callActivityOnPause(details);
		screen.callActivityOnResume(details);
		run.idle();
		assertFalse(texts().contains("Another friend"));
		run.server.queueSms("85292500022", "85266500022", "Again");
		// The server queue emptying shows the poll took the message; idle then lets the
		// notification post.
		run.waitUntil(() -> run.server.pendingMessages("85292500022") == 0);
		run.idle();
		assertTrue(texts().toString(), texts().contains("2 new messages for Line 2"));
	}

	@Test
	public void aSessionTheServerEndedShowsTheMessageAndStopsReceiving() {
		run.subscriber("85262500022", "OTTI", "85292500023");
		ChatFlow.openRooms(run, 0);
		ChatFlow.waitReceiving(run);

		run.server.endSessions("85292500023");
		DisplayDialogActivity dialog = run.follow(DisplayDialogActivity.class);
		assertTrue(dialog.getIntent().getBooleanExtra("onInvalidSession", false));
		run.waitUntil(() -> !AonChatReceiver.getInstance(run.app).isStartedReceiveMessage());
		assertFalse(ChatFlow.alertMessage(run, dialog).isEmpty());
	}

	private Notification latest() {
		NotificationManager nm = run.app.getSystemService(NotificationManager.class);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		Notification last = null;
		for (Notification n : all) {
			// Using >= lets a later entry with the same when replace an earlier one, so ties go to
			// the last in the list; the result is null when nothing was posted.
			if (last == null || n.when >= last.when) {
				last = n;
			}
		}
		return last;
	}

	private List<String> texts() {
		List<String> texts = new java.util.ArrayList<String>();
		NotificationManager nm = run.app.getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf yields the text "null" for a notification without text, so every
			// notification adds one entry.
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	private String latestText() {
		Notification n = latest();
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private String latestTitle() {
		// Assumes at least one notification exists; with none, latest returns null and this throws
		// NullPointerException.
		return String.valueOf(latest().extras.getCharSequence(Notification.EXTRA_TITLE));
	}
}
