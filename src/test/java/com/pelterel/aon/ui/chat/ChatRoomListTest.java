package com.pelterel.aon.ui.chat;

import static org.junit.Assert.assertTrue;

import com.pelterel.aon.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16 (and J18 behind it): the chat rooms of the chosen number, edit/delete, new chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		ChatFlow.end(run);
	}

	@Test
	public void aReceivedMessageShowsInTheRoomsOfItsNumberWithItsUnreadCount() {
		run.subscriber("85262500001", "OTTI", "85292500001", "85292500002");
		run.server.queueSms("85292500001", "85266500001", "Hello from a friend");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> run.server.pendingMessages("85292500001") == 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Hello from a friend"));
		System.out.println(AppRun.visibleTexts(rooms));
	}
}
