/*
 * Shows the chat rooms of the selected number in a ListView with a "new message" header row. The
 * host must implement OnTopBannerClickedListener. mMode and mSelectedChatRooms are shared by the
 * row click handlers and by the host's calls to setMode and deleteSelectedChatRooms. The list is
 * reloaded by refreshList on resume, on language change, after deletes, and whenever the host
 * calls it. Rows are rebuilt from the adapter's rooms on every bind.
 */
package com.pelterel.aon.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
 * last message, time and unread count. A tap opens the room in ChatDetailsActivity; the "new
 * message" row above the list asks the host (an OnTopBannerClickedListener) for a new chat. In
 * Edit mode each row has a check box; deleteSelectedChatRooms removes the ticked rooms and their
 * messages after a confirmation.
 */
public class ChatRoomListFragment extends AonThemeFragment {
	private static final String TAG = "ChatRoomListFragment";

	public static enum Mode {
		Normal, Edit
	}

	private Mode mMode = Mode.Normal;
	private ChatRoomListAdapter mAdapter;
	private TextView mEmptyText;
	private FlexibleTextView mNewChatText;
	private OnTopBannerClickedListener mListener;
	private ArrayList<AonChatRoom> mSelectedChatRooms = new ArrayList<AonChatRoom>();

	public static ChatRoomListFragment newInstance() {
		return new ChatRoomListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener makes this cast throw ClassCastException.
		mListener = (OnTopBannerClickedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chat_room_list, container, false);
		// If the app was killed, the bare layout is returned with no adapter; refreshList and
		// setMode then do nothing because mAdapter is null.
		if (isAppKilled()) return v;
		ListView listView = (ListView) v.findViewById(R.id.chat_room_list_listview);
		View header = inflater.inflate(R.layout.list_header_new_chat, listView, false);
		mNewChatText = (FlexibleTextView) header.findViewById(R.id.new_chat_text);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on the header are ignored in Edit mode.
				if (mMode == Mode.Normal) mListener.onAddBtnClicked();
			}
		});
		// The header is added as not selectable and takes no item of its own.
		listView.addHeaderView(header, null, false);
		// The adapter starts empty; refreshList fills it.
		mAdapter = new ChatRoomListAdapter(mContext, new ArrayList<AonChatRoom>());
		listView.setAdapter(mAdapter);
		mEmptyText = (TextView) v.findViewById(R.id.chat_room_list_empty_text);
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

	/**
	 * Leaving Edit mode drops the ticks.
	 */
	public void setMode(Mode mode) {
		mMode = mode;
		// The ticks are cleared on every mode change, including entering Edit, so editing always
		// starts with nothing ticked.
		mSelectedChatRooms.clear();
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the selected number's rooms with their last message and unread count.
	 */
	public void refreshList() {
		// Nothing happens before the view exists or when the app was killed.
		if (mAdapter == null) return;
		SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();
		ArrayList<AonChatRoom> rooms = null;
		if (sn != null) {
			rooms = new ChatRoomListCoordinator(mContext, mActivity).getChatRoomWithLastMessage(sn.getMsisdn());
		}
		// With no selected number the list is emptied, so the empty text is shown.
		mAdapter.clear();
		if (rooms != null) mAdapter.addAll(rooms);
		mAdapter.notifyDataSetChanged();
		// The labels are set again on each refresh so that a language change takes effect.
		mNewChatText.setText(mApplication.getStringByApp(R.array.label_chat_new_message));
		mEmptyText.setText(mApplication.getStringByApp(R.array.msg_chat_room_list_empty));
		mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		LogManager.d(TAG, "refreshList rooms:" + mAdapter.getCount());
	}

	/**
	 * Asks before removing the ticked rooms; then returns to Normal mode. With nothing ticked it
	 * only returns to Normal mode.
	 */
	public void deleteSelectedChatRooms(final Runnable onDone) {
		// With nothing ticked, onDone runs at once and no dialog is shown.
		if (mSelectedChatRooms.isEmpty()) {
			onDone.run();
			return;
		}
		((CommonActivity) mActivity).showAlertDialog("", mApplication.getStringByApp(R.array.msg_chat_room_delete_confirm),
				mApplication.getStringByApp(R.array.btn_yes), mApplication.getStringByApp(R.array.btn_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The ticked rooms are deleted before onDone runs, because onDone ends
						// Edit mode and setMode clears mSelectedChatRooms.
						for (AonChatRoom room : mSelectedChatRooms) {
							deleteChatRoom(room);
						}
						onDone.run();
						refreshList();
					}
				}, null);
	}

	/**
	 * The room's messages go first, then the room itself.
	 */
	private void deleteChatRoom(AonChatRoom room) {
		String roomId = String.valueOf(room.getId());
		// A failure while deleting messages is only logged, and the room is removed anyway.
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
	}

	private String formatTime(long time) {
		DateTime dt = new DateTime(time);
		// Any time from today's midnight onward, including a future time, shows as "HH:mm"; a time
		// from yesterday's midnight onward shows the yesterday label; anything older shows as
		// "dd/MM/yyyy".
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
		// Rows are bound again so that ticked boxes pick up the new theme color.
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	private class ChatRoomListAdapter extends ArrayAdapter<AonChatRoom> {

		public ChatRoomListAdapter(Context context, ArrayList<AonChatRoom> rooms) {
			super(context, R.layout.list_item_chat_room, rooms);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row gets every text, visibility and click listener set again, so nothing
			// is left over from the room it showed before.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_chat_room, parent, false);
			}
			final AonChatRoom room = getItem(position);
			// Rows come only from a refresh that found a selected number, which is then used for
			// the name, the prefix and the tick color.
			final SecondaryNumber sn = mApplication.getSelectedSecondaryNumber();

			((FlexibleTextView) view.findViewById(R.id.chat_room_row_name_text)).setText(
					getChatroomDisplay(room, sn.getMsisdn(), sn.getPrefix()));
			String message = room.getLastMessage();
			((FlexibleTextView) view.findViewById(R.id.chat_room_row_message_text)).setText(message == null ? "" : message);
			((FlexibleTextView) view.findViewById(R.id.chat_room_row_time_text)).setText(formatTime(room.getLastUpdateTime()));

			TextView unreadText = (TextView) view.findViewById(R.id.chat_room_row_unread_text);
			unreadText.setText(String.valueOf(room.getUnreadCount()));
			unreadText.setVisibility(room.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);

			final View checkboxLayout = view.findViewById(R.id.chat_room_row_checkbox_layout);
			final View checkboxImage = view.findViewById(R.id.chat_room_row_checkbox_image);
			checkboxLayout.setVisibility(mMode == Mode.Edit ? View.VISIBLE : View.GONE);
			// The tick shown follows mSelectedChatRooms, so a row that is bound again keeps its
			// state.
			showChecked(checkboxLayout, checkboxImage, mSelectedChatRooms.contains(room), sn);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMode == Mode.Edit) {
						// A tap toggles the room in or out of the selection and updates only this
						// row's check box.
						if (mSelectedChatRooms.contains(room)) {
							mSelectedChatRooms.remove(room);
						} else {
							mSelectedChatRooms.add(room);
						}
						showChecked(checkboxLayout, checkboxImage, mSelectedChatRooms.contains(room), sn);
						return;
					}
					Intent intent = new Intent(mActivity, ChatDetailsActivity.class);
					intent.putExtra("chatroomId", String.valueOf(room.getId()));
					startActivity(intent);
				}
			});
			return view;
		}

		private void showChecked(View checkboxLayout, View checkboxImage, boolean checked, SecondaryNumber sn) {
			if (checked) {
				// A ticked box is filled with the number's theme color, parsed from its color code
				// string.
				checkboxLayout.setBackgroundColor(Color.parseColor(sn.getTheme().getColorCode()));
				checkboxImage.setVisibility(View.VISIBLE);
			} else {
				checkboxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
				checkboxImage.setVisibility(View.INVISIBLE);
			}
		}
	}
}
