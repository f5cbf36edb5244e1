package com.pelterel.aon.ui.chat;

import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChatReceiver;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;

/** Steps of the messaging tests: reaching the chat rooms of a number as the user does. */
public final class ChatFlow {
	private ChatFlow() {
	}

	/** From the app's start: the number list, then the SMS button of the number in row. */
	public static ChatRoomListActivity openRooms(AppRun run, int row) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		ListView numbers = (ListView) list.findViewById(R.id.secondary_number_list);
		run.waitUntil(() -> numbers.getChildCount() > row);
		numbers.getChildAt(row).findViewById(R.id.secondary_number_sms_btn).performClick();
		return run.follow(ChatRoomListActivity.class);
	}

	/** The app's message receiver is polling the server. */
	public static void waitReceiving(AppRun run) {
		run.waitUntil(() -> AonChatReceiver.getInstance(run.app).isStartedReceiveMessage());
	}

	/** Ends the run; the message polling threads end too, as with the app's process. */
	public static void end(AppRun run) {
		AonChatReceiver.getInstance(run.app).stopReceiveMessage();
		run.finish();
	}
}
