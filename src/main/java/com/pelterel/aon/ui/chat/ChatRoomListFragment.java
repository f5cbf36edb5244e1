package com.pelterel.aon.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatHandler;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.comm.listener.OnTopBannerClickedListener;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;

/**
 * The chat rooms of the selected secondary number, newest first, each with its members' names,
 * last message, time and unread count. A tap opens the room in ChatDetailsActivity. In Edit mode
 * each row offers a delete button that removes the room and its messages after a confirmation.
 * The add button asks the host (an OnTopBannerClickedListener) to start a new chat.
 */
public class ChatRoomListFragment extends AonThemeFragment {
	private static final String TAG = "ChatRoomListFragment";

	public static enum Mode {
		Normal, Edit
	}

	private Mode mMode = Mode.Normal;
	private ChatRoomListAdapter mAdapter;
	private FlexibleTextView mEmptyText;
	private OnTopBannerClickedListener mListener;

	public static ChatRoomListFragment newInstance() {
		return new ChatRoomListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnTopBannerClickedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chat_room_list, container, false);
		if (isAppKilled()) return v;
		mAdapter = new ChatRoomListAdapter(mContext, new ArrayList<AonChatRoom>());
		ListView listView = (ListView) v.findViewById(R.id.chat_room_list);
		listView.setAdapter(mAdapter);
		mEmptyText = (FlexibleTextView) v.findViewById(R.id.chat_room_list_empty_text);
		v.findViewById(R.id.chat_room_list_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onAddBtnClicked();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAppKilled()) return;
		refreshList();
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the selected number's rooms with their last message and unread count.
	 */
	public void refreshList() {
		if (mAdapter == null) return;
		SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();
		ArrayList<AonChatRoom> rooms = null;
		if (sn != null) {
			rooms = AonChatRoomHandler.getInstance(mContext).getChatRoomWithLastMessageByMember(
					sn.getMsisdn(), AonChatRoom.FIELD_LAST_UPDATE_TIME, false);
		}
		mAdapter.clear();
		if (rooms != null) mAdapter.addAll(rooms);
		mAdapter.notifyDataSetChanged();
		mEmptyText.setText(mApplication.getStringByApp(R.array.msg_chat_room_list_empty));
		mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		LogManager.d(TAG, "refreshList rooms:" + mAdapter.getCount());
	}

	private void confirmDelete(final AonChatRoom room) {
		((CommonActivity) mActivity).showAlertDialog("", mApplication.getStringByApp(R.array.msg_chat_room_delete_confirm),
				mApplication.getStringByApp(R.array.btn_yes), mApplication.getStringByApp(R.array.btn_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteChatRoom(room);
					}
				}, null);
	}

	/**
	 * The room's messages go first, then the room itself.
	 */
	private void deleteChatRoom(AonChatRoom room) {
		String roomId = String.valueOf(room.getId());
		try {
			AonChatHandler chatHandler = AonChatHandler.getInstance(mContext);
			ArrayList<AonChat> chats = chatHandler.getChat(roomId, false);
			if (chats != null) {
				for (AonChat chat : chats) {
					chatHandler.deleteChat(chat);
				}
			}
		} catch (Exception e) {
			LogManager.e(TAG, "deleteChatRoom: " + e);
		}
		AonChatRoomHandler.getInstance(mContext).removeChatRoom(roomId);
		refreshList();
	}

	private String formatTime(long time) {
		DateTime dt = new DateTime(time);
		DateTime today = new DateTime().withTimeAtStartOfDay();
		if (!dt.isBefore(today)) {
			return DateTimeFormat.forPattern("HH:mm").print(dt);
		} else if (!dt.isBefore(today.minusDays(1))) {
			return mApplication.getStringByApp(R.array.label_datetime_yesterday);
		}
		return DateTimeFormat.forPattern("dd/MM/yyyy").print(dt);
	}

	@Override
	public void changeLanguage(AppLanguageInterface.AppLanguage appLanguage) {
		refreshList();
	}

	@Override
	public void updateUITheme() {
		super.updateUITheme();
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	private class ChatRoomListAdapter extends ArrayAdapter<AonChatRoom> {

		public ChatRoomListAdapter(Context context, ArrayList<AonChatRoom> rooms) {
			super(context, R.layout.list_item_chat_room, rooms);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_chat_room, parent, false);
			}
			final AonChatRoom room = getItem(position);
			SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();

			((FlexibleTextView) view.findViewById(R.id.chat_room_name_text)).setText(
					getChatroomDisplay(room, sn.getMsisdn(), sn.getPrefix()));
			String message = room.getLastMessage();
			((FlexibleTextView) view.findViewById(R.id.chat_room_message_text)).setText(message == null ? "" : message);
			((FlexibleTextView) view.findViewById(R.id.chat_room_time_text)).setText(formatTime(room.getLastUpdateTime()));

			FlexibleTextView unreadText = (FlexibleTextView) view.findViewById(R.id.chat_room_unread_text);
			unreadText.setText(String.valueOf(room.getUnreadCount()));
			unreadText.setVisibility(room.getUnreadCount() > 0 && mMode == Mode.Normal ? View.VISIBLE : View.GONE);

			FlexibleTextView deleteBtn = (FlexibleTextView) view.findViewById(R.id.chat_room_delete_btn);
			deleteBtn.setText(mApplication.getStringByApp(R.array.btn_delete));
			deleteBtn.setVisibility(mMode == Mode.Edit ? View.VISIBLE : View.GONE);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(room);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMode == Mode.Edit) return;
					Intent intent = new Intent(mActivity, ChatDetailsActivity.class);
					intent.putExtra("chatroomId", String.valueOf(room.getId()));
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
