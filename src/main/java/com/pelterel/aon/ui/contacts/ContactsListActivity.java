package com.pelterel.aon.ui.contacts;

import android.content.Intent;
import android.os.Bundle;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.AonFunctionMenuActivity;
import com.pelterel.aon.ui.comm.fragment.BottomMenuFragment;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;

/**
 * Hosts the contact list and bottom menu. It refreshes the list when an added contact returns OK
 * and updates the unread badge when chats arrive.
 */
public class ContactsListActivity extends AonFunctionMenuActivity implements AonChatListener, OnContactsListClickListener {
	public static final int REQUEST_ADD_CONTACT = 9;
	private ChatDetailsCoordinator mChatDetailsCoordinator;
	private ChatRoomListCoordinator mChatRoomListCoordinator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When mIsKilledApp is set, nothing below runs and both coordinators stay null.
		if (mIsKilledApp) {
			return;
		}
		
		mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), this);
		mChatRoomListCoordinator = new ChatRoomListCoordinator(getApplicationContext(), this);

		setContentView(R.layout.activity_theme);

		// Fragments are added only on first creation because the fragment manager restores them
		// after recreation.
		if (savedInstanceState == null) {
			TopBannerThemeFragment topBanner = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			topBanner.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
			topBanner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Home);
			topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Settings);
			BottomMenuFragment bottomFragment = BottomMenuFragment.newInstance(BottomMenuFragment.Menu.Contacts);
			addFragment(R.id.bottom_menu_fragment_container, bottomFragment, FragmentTags.BottomMenu.name());

			ContactsListFragment contentFragment = new ContactsListFragment();
			addFragment(R.id.content_fragment_container, contentFragment, FragmentTags.ContactsList.name());
		}
		mChatDetailsCoordinator.addAonChatListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_CONTACT) {
			if (resultCode == RESULT_OK) {
				// Found by the same tag passed to addFragment in onCreate.
				ContactsListFragment frag = (ContactsListFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.ContactsList.name());
				frag.updateAdapter();
			}
		}
	}

	@Override
	public void onBackBtnClicked() {
		super.onBackBtnClicked();
		// Back finishes the activity only when no contact load is running.
		if (!isContactLoading()) {
			finish();
		}
	}

	// /////////////////// *CALLBACK FROM TOP BANNER* ////////////////////////
	@Override
	public void onAddBtnClicked() {
		Intent intent = new Intent(this, ContactDetailsActivity.class);
		intent.putExtra("mode", "add");
		startActivityForResult(intent, REQUEST_ADD_CONTACT);
	}

	// //////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////
	// Aon Chat
	// /////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////

	@Override
	public void onChatReceived(AonChat UIChat, Bundle data) {
		super.onChatReceived(UIChat, data);
		// With no secondary number selected, no unread count is computed.
		if (mApplication.getSelectedSecondaryNumber() == null)
			return;
		int totalCount = mChatRoomListCoordinator.countTotalUnreadMessageBySql(mApplication.getSelectedSecondaryNumber());
		mApplication.setUnreadMsgCount(totalCount);
		final BottomMenuFragment fragment = (BottomMenuFragment) this.getSupportFragmentManager().findFragmentByTag(
				FragmentTags.BottomMenu.name());
		if (fragment != null) {
			// The badge update is posted to the UI thread because fragment views must be touched
			// there.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragment.updateUnreadMsgCount();
				}
			});
		}
	}

	@Override
	public void onLogoutInProgress() {
	
	}

	@Override
	public void onLogoutComplete() {		
	}

	@Override
	public void onAddContactClicked() {
		// Uses the same request code as the banner's add button, so either path refreshes the list
		// on return.
		Intent intent = new Intent(this, ContactDetailsActivity.class);
		intent.putExtra("mode", "add");
		startActivityForResult(intent, REQUEST_ADD_CONTACT);
	}
}
