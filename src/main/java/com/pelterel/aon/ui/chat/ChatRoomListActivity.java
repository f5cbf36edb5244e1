/*
 * Hosts the SMS tab. It builds the banner and fragments only on first creation and registers with
 * ChatDetailsCoordinator as an AonChatListener from onCreate until onDestroy. Banner callbacks
 * keep the list fragment's Mode and the Edit/Done button in step through doneChatRoomListEdit and
 * onEditContactClicked. Resume, incoming chats and finished deletes recount the unread messages
 * into mApplication and refresh the bottom menu's badge.
 */
package com.pelterel.aon.ui.chat;

import android.content.Intent;
import android.os.Bundle;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.AonFunctionMenuActivity;
import com.pelterel.aon.ui.comm.fragment.BottomMenuFragment;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.priretec.vakalibrary.LogManager;

/**
 * The SMS tab: the top banner, the chat rooms of the selected number and the bottom menu. The
 * banner's Edit button switches the list to Edit mode and becomes Done, which deletes the ticked
 * rooms and ends it; a tap on the banner title ends it without deleting. Started with "chatroomId" (and "from"), as a push does, it opens that
 * room at once.
 */
public class ChatRoomListActivity extends AonFunctionMenuActivity implements AonChatListener {
	private static final String TAG = "ChatRoomListActivity";

	private ChatDetailsCoordinator mChatDetailsCoordinator;
	private ChatRoomListCoordinator mChatRoomListCoordinator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports the app was killed, setup stops here. onResume and onDestroy
		// check the same flag, so they never touch the coordinators, which stay null.
		if (mIsKilledApp) return;
		setContentView(R.layout.activity_theme);
		mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), this);
		mChatRoomListCoordinator = new ChatRoomListCoordinator(getApplicationContext(), this);
		// On recreation the fragment manager restores the fragments, and the starting intent's
		// room is not opened a second time.
		if (savedInstanceState == null) {
			TopBannerThemeFragment topBanner = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			topBanner.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
			topBanner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Home);
			topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Edit);
			topBanner.displayDivider(true);
			addFragment(R.id.bottom_menu_fragment_container, BottomMenuFragment.newInstance(BottomMenuFragment.Menu.SMS), FragmentTags.BottomMenu.name());
			addFragment(R.id.content_fragment_container, ChatRoomListFragment.newInstance(), FragmentTags.ChatRoomList.name());
			// The room is opened after the list fragment is added, so leaving the details screen
			// returns to the list.
			openChatRoom(getIntent());
		}
		mChatDetailsCoordinator.addAonChatListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for a running instance, such as a second push, opens its own room without
		// rebuilding the screen.
		openChatRoom(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsKilledApp) return;
		// The badge is recounted on every return, so messages read in the details screen are no
		// longer counted.
		updateUnreadCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsKilledApp) return;
		mChatDetailsCoordinator.removeAonChatListener(this);
	}

	/**
	 * A push names the room in "chatroomId" and the sender in "from".
	 */
	private void openChatRoom(Intent intent) {
		// Nothing opens without a "chatroomId"; "from" is passed on even when it is null.
		if (intent == null || intent.getStringExtra("chatroomId") == null) return;
		LogManager.d(TAG, "open chatroomId:" + intent.getStringExtra("chatroomId"));
		Intent details = new Intent(this, ChatDetailsActivity.class);
		details.putExtra("chatroomId", intent.getStringExtra("chatroomId"));
		details.putExtra("from", intent.getStringExtra("from"));
		startActivity(details);
	}

	private ChatRoomListFragment getListFragment() {
		return (ChatRoomListFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.ChatRoomList.name());
	}

	public ChatRoomListFragment.Mode getChatRoomListMode() {
		ChatRoomListFragment fragment = getListFragment();
		// Before the fragment is found, the mode counts as Normal.
		return fragment == null ? ChatRoomListFragment.Mode.Normal : fragment.getMode();
	}

	/**
	 * Setting the mode also clears the fragment's ticks; the button goes back to Edit.
	 */
	public void doneChatRoomListEdit() {
		ChatRoomListFragment fragment = getListFragment();
		if (fragment != null) fragment.setMode(ChatRoomListFragment.Mode.Normal);
		TopBannerThemeFragment topBanner = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
		topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Edit);
	}

	@Override
	public void onEditContactClicked() {
		ChatRoomListFragment fragment = getListFragment();
		if (fragment == null) return;
		fragment.setMode(ChatRoomListFragment.Mode.Edit);
		TopBannerThemeFragment topBanner = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
		topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
	}

	/**
	 * Done deletes the ticked rooms (after a confirmation) and ends editing.
	 */
	@Override
	public void onDoneBtnClicked() {
		super.onDoneBtnClicked();
		ChatRoomListFragment fragment = getListFragment();
		if (fragment == null) return;
		// The Runnable runs at once when nothing is ticked, or after Yes in the dialog. It is only
		// called from the Yes path, so choosing No keeps Edit mode and the Done button.
		fragment.deleteSelectedChatRooms(new Runnable() {
			@Override
			public void run() {
				doneChatRoomListEdit();
				updateUnreadCount();
			}
		});
	}

	@Override
	public void onBackBtnClicked() {
		super.onBackBtnClicked();
		finish();
	}

	/**
	 * A new chat: ChatDetailsActivity in Add mode.
	 */
	@Override
	public void onAddBtnClicked() {
		// Edit mode is ended first, so no ticks remain when the user comes back from the new chat.
		if (getChatRoomListMode() == ChatRoomListFragment.Mode.Edit) {
			doneChatRoomListEdit();
		}
		Intent intent = new Intent(this, ChatDetailsActivity.class);
		intent.putExtra("isAdd", true);
		startActivity(intent);
	}

	@Override
	public void onChatReceived(AonChat chat, Bundle bundle) {
		super.onChatReceived(chat, bundle);
		if (mApplication.getSelectedSecondaryNumber() == null) return;
		// The list and badge are updated on the UI thread because they touch fragments and views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatRoomListFragment fragment = getListFragment();
				if (fragment != null) fragment.refreshList();
				updateUnreadCount();
			}
		});
	}

	/**
	 * The SMS badge of the bottom menu shows the number's unread messages.
	 */
	private void updateUnreadCount() {
		if (mApplication.getSelectedSecondaryNumber() == null) return;
		// The count covers every room of the number. It is stored in mApplication first because
		// updateUnreadMsgCount on the menu shows the stored value.
		mApplication.setUnreadMsgCount(mChatRoomListCoordinator.countTotalUnreadMessageBySql(mApplication.getSelectedSecondaryNumber()));
		BottomMenuFragment menu = (BottomMenuFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.BottomMenu.name());
		if (menu != null) menu.updateUnreadMsgCount();
	}
}
