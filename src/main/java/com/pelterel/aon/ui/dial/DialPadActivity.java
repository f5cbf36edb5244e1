package com.pelterel.aon.ui.dial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.chat.MyClipboardManager;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.AonFunctionMenuActivity;
import com.pelterel.aon.ui.comm.fragment.BottomMenuFragment;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;

public class DialPadActivity extends AonFunctionMenuActivity implements	AonChatListener, SipListener {
	/***
	 * private inner class, handle re-check status
	 */
	private class RecheckStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.d("RecheckStatusReceiver", "DialPad, onReceive");
			DialPadFragment dialPadFragment = (DialPadFragment) getSupportFragmentManager().findFragmentByTag(
					FragmentTags.DialPad.name());
			dialPadFragment.refreshStatus();

		}

	}

	private ChatRoomListCoordinator mChatRoomListCoordinator;
	private RecheckStatusReceiver mRecheckStatusReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mIsKilledApp) {
			return;
		}

		setContentView(R.layout.activity_dialpad);
		
		mChatDetailsCoordinator = new ChatDetailsCoordinator(
				getApplicationContext(), this);
				mChatDetailsCoordinator.addAonChatListener(this);
		mChatRoomListCoordinator = new ChatRoomListCoordinator(getApplicationContext(), this);

		if (savedInstanceState == null) {
			TopBannerThemeFragment topBannerFragment = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(
					R.id.top_banner_fragment);
			topBannerFragment.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
			topBannerFragment.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Home);
			topBannerFragment.setRightBtnMode(TopBannerThemeFragment.RightButton.Settings);

			DialPadFragment dialPadFragment = DialPadFragment.newInstance(this);
			addFragment(R.id.content_fragment_container, dialPadFragment, FragmentTags.DialPad.name());

			UserProfile user = UserProfileHandler.getInstance(this.getApplicationContext()).getUserProfile();
			boolean sharedFixline = SecondaryNumberHandler.getInstance(this.getApplicationContext()).hasFixLineAon(this.getApplicationContext(), user.getPrimaryMsisdn());
			if ((!mApplication.isOTT() && sharedFixline && mApplication.isEnableFixLineSip()) || mApplication.isOTT() || Debug.DEBUG_OTT_USER) {
				dialPadFragment.initSip(this);
			}

			BottomMenuFragment bottomMenuFragment = BottomMenuFragment.newInstance(BottomMenuFragment.Menu.Keypad,BottomMenuFragment.MenuMode.Five,false);
			addFragment(R.id.bottom_menu_fragment_container, bottomMenuFragment,FragmentTags.BottomMenu.name());
			bottomMenuFragment.updateUnreadMsgCount();
		}
		if ( new NetworkManager(getApplicationContext()).getStatusNow().isRoamingOn() && !mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber()) ) {
			showAlertDialog(mApplication.getStringByApp(R.array.msg_call_roaming_131), mApplication.getStringByApp(R.array.btn_ok));
		}
		Intent i = this.getIntent();
		boolean fromMain = i.getBooleanExtra("fromMain", false);
		if (fromMain && mApplication.getSelectedSecondaryNumber().getStatus() == SecondaryNumber.Status.Suspend ) {
			showAlertDialog(mApplication.getStringByApp(R.array.msg_suspendAon_hint), mApplication.getStringByApp(R.array.btn_ok), false);
		}

		final SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();
		if(secondaryNumber != null) {
			if (secondaryNumber.isEcNumber()) {
				final String number = PhoneNumUtil.displayPhoneNumAddSpaceOnly("", PhoneNumUtil.remove852(secondaryNumber.getPrimaryMsisdn()));
				showDontShowAgainAlertDialog("", mApplication.getStringByApp(R.array.ec_dial_prompt).replace("##1",number)
						, mApplication.getStringByApp(R.array.btn_confirm), null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {

							}
						}, mApplication.getStringByApp(R.array.calllog_post_prompt_dont_show_again)
						, "", "DONTSHOW_EC_DIAL_DIALOG_PREF_KEY");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater menuInflater = this.getMenuInflater();
		if (v == findViewById(R.id.dialpad_number_text)
				|| v == findViewById(R.id.dialpad_number_text_layout)) {
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
				menuInflater.inflate(R.menu.menu_dial_copy_paste_eng, menu);
			}
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
				menuInflater.inflate(R.menu.menu_dial_copy_paste_chi, menu);
			}
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
				menuInflater.inflate(R.menu.menu_dial_copy_paste_cn, menu);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		DialPadFragment dialPadFragment = (DialPadFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content_fragment_container);
		MyClipboardManager mClipboard = new MyClipboardManager();
		switch (item.getItemId()) {
		case R.id.menu_dial_copy:
			mClipboard.copyToClipboard(getApplicationContext(),
					dialPadFragment.getNumber());
			break;
		case R.id.menu_dial_paste:
			dialPadFragment.setNumber( mClipboard
					.readFromClipboard(getApplicationContext()));
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackBtnClicked() {
		super.onBackBtnClicked();
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		   if (mRecheckStatusReceiver == null) {
			   mRecheckStatusReceiver = new RecheckStatusReceiver();
	        }
		   registerReceiver(mRecheckStatusReceiver, new IntentFilter("com.pelterel.aon.RECHECK_STATUS"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(mRecheckStatusReceiver);
	}

	@Override
	public void onChatReceived(AonChat aonChat, Bundle data) {
		super.onChatReceived(aonChat, data);

		LogManager.i("DialPadActivity", "onChatReceived chat:" + aonChat.getMessage());

		if (mApplication.getSelectedSecondaryNumber() == null)
			return;

		int count = mChatRoomListCoordinator.countTotalUnreadMessageBySql(mApplication.getSelectedSecondaryNumber());
		mApplication.setUnreadMsgCount(count);

		final BottomMenuFragment bottomMenuFragment = (BottomMenuFragment) getSupportFragmentManager().findFragmentByTag(
				FragmentTags.BottomMenu.name());
		if (bottomMenuFragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomMenuFragment.updateUnreadMsgCount();
				}
			});
		}
	}

	@Override
	public void onPostLogin(int errorCode) {
		LogManager.d("onPostLogin", "result:" + errorCode);
	}

	@Override
	public void onPostLogout(int errorCode) {
		LogManager.d("onPostLogout", "result:" + errorCode);
	}
	
	@Override
	public void onPostDial(int errorCode) {
		LogManager.d("onPostDial", "result:" + errorCode);
		if (errorCode == 0) {
			// dial success
		} else if (errorCode == 1) {
			// dial fail
			LogManager.w("onPostDial", "fail:" + AonErrorCode.getCode(AonErrorCode.KeyCode.DIAL_FAIL.name(),AonErrorCode.KeyApi.sip_dial));
			showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_dial_fail)+ AonErrorCode.getCode(AonErrorCode.KeyCode.DIAL_FAIL.name(),AonErrorCode.KeyApi.sip_dial),mApplication.getStringByApp(R.array.btn_ok), false);
		} else {
			// other main error code
			LogManager.w("onPostDial", "other fail:" + AonErrorCode.getCode(AonErrorCode.KeyCode.OTHER_ERROR.name(),AonErrorCode.KeyApi.sip_dial));
			showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_general_error)+ AonErrorCode.getCode(AonErrorCode.KeyCode.OTHER_ERROR.name(),AonErrorCode.KeyApi.sip_dial),mApplication.getStringByApp(R.array.btn_ok), false);
		}
	}

	@Override
	public void onPostProvision(int errorCode) {
		LogManager.d("onPostProvision", "result:" + errorCode);
	}
	@Override
	public void onLogoutInProgress() {
	}

	@Override
	public void onLogoutComplete() {
	}
}
