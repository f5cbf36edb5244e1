/*
 * Robolectric tests of the chat room list. Each test sets up a subscriber and queued messages on
 * the server in run, reaches the screens through ChatFlow, and checks both the visible texts and
 * what the server or coordinator holds. The @After step calls ChatFlow.end, so one test's polling
 * does not run on into the next test.
 */
package com.pelterel.aon.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** The chat rooms of the chosen number with last message and unread count, edit/delete, new chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own AppRun and server.
	 */
	private final AppRun run = new AppRun();

	@After
	public void end() {
		ChatFlow.end(run);
	}

	@Test
	public void theRoomsOfTheChosenNumberShowTheLastMessageAndUnreadCount() {
		// Two numbers, each sent one SMS; only the first number's rooms are opened, so the second
		// message must not be listed.
		run.subscriber("85262500001", "OTTI", "85292500001", "85292500002");
		run.server.queueSms("85292500001", "85266500001", "Hello from a friend");
		run.server.queueSms("85292500002", "85266500002", "For the second line");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		// Waits for the server to hand over the queued message before looking at the screen.
		run.waitUntil(() -> run.server.pendingMessages("85292500001") == 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Hello from a friend"));
		List<String> shown = AppRun.visibleTexts(rooms);
		// The sender "85266500001" is expected in its display form "6650 0001", and the room's
		// unread count as "1".
		assertTrue(shown.toString(), shown.contains("6650 0001"));
		assertTrue(shown.toString(), shown.contains("1"));
		assertFalse(shown.contains("For the second line"));

		// the user reads the room and comes back to the list: the SMS tab's badge goes
		View badge = rooms.findViewById(R.id.bottom_menu_sms_badge);
		// The badge has to be visible first, so that seeing it GONE later shows that reading the
		// room cleared it.
		run.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		ChatFlow.openRoom(run, rooms, 0);
		Instrumentation screen = new Instrumentation();
		// Pausing and then resuming the list activity is what returning to the list does; the test
		// expects the resume to refresh the badge.
		screen.callActivityOnPause(rooms);
		screen.callActivityOnResume(rooms);
		run.idle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void editingDeletesTheTickedRoomAfterConfirmation() {
		run.subscriber("85262500002", "OTTI", "85292500003");
		run.server.queueSms("85292500003", "85266500003", "Old news");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Old news"));

		ChatFlow.tap(rooms, "Edit");
		ListView list = (ListView) rooms.findViewById(R.id.chat_room_list_listview);
		// Child 1 is the first room, because child 0 is the "new message" row; in edit mode the
		// click ticks it.
		list.getChildAt(1).performClick();
		ChatFlow.tap(rooms, "Done");
		assertEquals("Delete the selected conversations and all their messages?", ChatFlow.alertMessage(run, rooms));
		ChatFlow.confirm(run, rooms);

		run.waitUntil(() -> !AppRun.visibleTexts(rooms).contains("Old news"));
		List<String> shown = AppRun.visibleTexts(rooms);
		assertTrue(shown.contains("Edit"));
		assertTrue(shown.contains("No messages yet"));
		// A "1" left on screen would be the deleted room's unread count.
		assertFalse("no unread badge is left: " + shown, shown.contains("1"));
		// Asks the coordinator directly, so the room is shown to be gone from what the app reads
		// and not only from the screen.
		assertEquals(0, new ChatRoomListCoordinator(run.app, rooms).getChatRoomWithLastMessage("85292500003").size());
	}

	@Test
	public void aNewChatSendsToTheTypedNumberAndListsItsRoom() {
		run.subscriber("85262500003", "OTTI", "85292500004");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		ChatFlow.waitReceiving(run);
		ChatFlow.tap(rooms, "+ New message");
		ChatDetailsActivity details = run.follow(ChatDetailsActivity.class);
		run.idle();
		((android.widget.EditText) details.findViewById(R.id.chat_details_target_info_msisdn_edit)).setText("66500004");
		ChatFlow.send(run, details, "Hi, new here");

		run.waitUntil(() -> sentBy("85292500004") != null);
		AonServerStandIn.Message m = sentBy("85292500004");
		assertEquals("[85266500004]", m.da.toString());
		assertEquals("Hi, new here", m.text);
		// back on the room list, as its resume does
		((ChatRoomListFragment) rooms.getSupportFragmentManager().findFragmentByTag("ChatRoomList")).refreshList();
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Hi, new here"));
	}

	/**
	 * Returns the first sent message whose sender oa equals aon, or null if there is none, which
	 * makes it usable as a wait condition.
	 */
	private AonServerStandIn.Message sentBy(String aon) {
		for (AonServerStandIn.Message m : run.server.sentMessages()) {
			if (aon.equals(m.oa)) {
				return m;
			}
		}
		return null;
	}
}
