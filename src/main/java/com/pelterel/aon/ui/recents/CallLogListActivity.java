package com.pelterel.aon.ui.recents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.chat.ChatRoomListCoordinator;
import com.pelterel.aon.ui.comm.ActivityNavigationController;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhonecallReceiver;
import com.pelterel.aon.ui.comm.activity.AonFunctionMenuActivity;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.BottomMenuFragment;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.pelterel.aon.ui.comm.listener.ActivityNavigationListener;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.Date;

public class CallLogListActivity extends AonFunctionMenuActivity implements CallLogListListener, AonChatListener, ActivityNavigationListener{
	private PhoneCallStateReceiver mCallReceiver;

	private ChatDetailsCoordinator mChatDetailsCoordinator;
	private ChatRoomListCoordinator mChatRoomListCoordinator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When mIsKilledApp is set, nothing below runs, so neither coordinator is created and no
		// receiver is registered. onDestroy checks the same flag before unregistering.
		if (mIsKilledApp) return;
		mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), this);
		mChatRoomListCoordinator = new ChatRoomListCoordinator(getApplicationContext(), this);
		ActivityNavigationController.getInstance().addListener(this);
		setContentView(R.layout.activity_theme);
		// On recreation the fragment manager restores the banner, bottom menu and call log
		// fragments itself, so they are set up only on first creation.
		if(savedInstanceState == null){
			TopBannerThemeFragment topBannerThemeFragment =((TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment));
			topBannerThemeFragment.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
			topBannerThemeFragment.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Home);
			topBannerThemeFragment.setRightBtnMode(TopBannerThemeFragment.RightButton.Settings);
			topBannerThemeFragment.displayDivider(true);
			addFragment(R.id.bottom_menu_fragment_container, BottomMenuFragment.newInstance(BottomMenuFragment.Menu.Recents), FragmentTags.BottomMenu.name());
			addFragment(R.id.content_fragment_container, CallLogListFragment.newInstance(), FragmentTags.CallLog.name());
		}
		mChatDetailsCoordinator.addAonChatListener(this);
		
		mCallReceiver = new PhoneCallStateReceiver(CallLogListActivity.this);
		// registerReceiver returns a matching sticky intent or null. The result is only logged.
		Intent tmp = this.registerReceiver(mCallReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
		LogManager.i("CallLogListActivity", "registerReceiver == null?" + (tmp == null) );
    }
	@Override
	protected void onDestroy() {
		// The navigation listener is removed before super.onDestroy() and before the killed-app
		// check, so it is dropped even when onCreate returned early.
		ActivityNavigationController.getInstance().removeListener(this);
		super.onDestroy();
		if (mIsKilledApp) return;
		// mCallReceiver stays null when onCreate returned early, so this check skips unregistering
		// a receiver that was never registered.
		if(mCallReceiver != null)	unregisterReceiver(mCallReceiver);
	}
	@Override
	public void onBackBtnClicked() {
		super.onBackBtnClicked();
		// Back closes the screen only when no call log load is in progress.
		if (!isCallLogLoading()) finish();
	}
	@Override
	public void onChatReceived(AonChat chat, Bundle stateBundle) {
		super.onChatReceived(chat, stateBundle);
		// With no selected secondary number, the unread count and badge are left unchanged.
		if (mApplication.getSelectedSecondaryNumber() == null) return;
		int msgCount = mChatRoomListCoordinator.countTotalUnreadMessageBySql(mApplication.getSelectedSecondaryNumber());
		mApplication.setUnreadMsgCount(msgCount);
		final BottomMenuFragment fragment = (BottomMenuFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.BottomMenu.name());
		if (fragment != null){
			// The badge update is posted to the UI thread, whichever thread delivers the chat.
			runOnUiThread(new Runnable() {
				public void run() {
					fragment.updateUnreadMsgCount();
				}
			});
		}
	}
	@Override
	public void onCallLogListLoaded() {
		CallLogCoordinator coordinator = new CallLogCoordinator(mApplication.isInTrial());
		final CallLogListFragment fragment = (CallLogListFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.CallLog.name());
		SecondaryNumber selectedSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		if (fragment!= null && selectedSecondaryNumber != null){
			// Non-OTT numbers choose the SIP or regular missed-call store by whether SIP is
			// enabled for the number. OTT always uses the SIP store.
			if(!mApplication.isOTT()){
				if (mApplication.isSIPEnabled(selectedSecondaryNumber)){
					coordinator.updateSIPMissedCallLogNotNew(getApplicationContext(), selectedSecondaryNumber.getPrefix());
				}else{
					coordinator.updateMissedCallLogNotNew(getApplicationContext(), selectedSecondaryNumber.getPrefix());
				}
			}else{
				coordinator.updateSIPMissedCallLogNotNew(getApplicationContext(), selectedSecondaryNumber.getPrefix());
			}
			final BottomMenuFragment bmfragment = (BottomMenuFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.BottomMenu.name());
			runOnUiThread(new Runnable() {
				public void run() {
					bmfragment.updateNewMissedCount();
				}
			});
		}
	}
	@Override
	public void onNothingSelected() {
		CallLogListFragment fragment = (CallLogListFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.CallLog.name());
		fragment.updateTabButtons(false);
	}
	@Override
	public void onSelectedItem() {
		CallLogListFragment fragment = (CallLogListFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.CallLog.name());
		fragment.updateTabButtons(true);
	}
	@Override
	public void onDoneSelection(final ArrayList<CallLogItem> list, boolean isAll) {
		showAlertDialog("" , 
		isAll? mApplication.getStringByApp(R.array.msg_calllog_deleteAll) : mApplication.getStringByApp(R.array.msg_calllog_deleteSelected), 
		mApplication.getStringByApp(R.array.btn_yes), 
		mApplication.getStringByApp(R.array.btn_no),
		new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
				// THREAD_POOL_EXECUTOR lets the delete run in parallel rather than queue behind
				// other tasks on the serial executor. The empty String array is never read.
				new DeleteCallLogTask(list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        },new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
            }
        }); 
	}
	@Override
	public void onLogoutInProgress() {
		// do nothing
	}
	@Override
	public void onRequestFinish(int requestCode) {
		// Only request code 1 closes this screen. Any other code is ignored.
		if (requestCode == 1)	finish();
	}
	@Override
	public void onLogoutComplete() {
		// do nothing
	}
	
	/**
	 * Deletes the chosen call log entries in the background, showing a loading dialog until the
	 * list has been reloaded.
	 */
	private class DeleteCallLogTask extends AsyncTask<String , Void, Boolean>{
		private ArrayList<CallLogItem> mList;
		public DeleteCallLogTask(final ArrayList<CallLogItem> list){
			mList = list;
		}
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			CallLogCoordinator coordinator = new CallLogCoordinator();
			CallLogAdapter adapter = ((CallLogListFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.CallLog.name())).getAdapter();
			for(CallLogItem item : mList){
				LogManager.i("DeleteCallLogTask", "deleting calllog: "+item);
				// SIP is checked again for each item against the number selected at that moment.
				if(mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber())){
					coordinator.deleteSIPCallLog(getApplicationContext(), item.getLogId());
				}else{
					coordinator.deleteCallLog(getApplicationContext(), item.getLogId());
				}
				// The item is also removed from the adapter's list before the full reload in
				// onPostExecute.
				adapter.getItems().remove(item);
			}
			// The result is always true and onPostExecute does not read it.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			CallLogListFragment fragment = (CallLogListFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.CallLog.name());
			// The list is reloaded before edit mode is cancelled, and the loading dialog is closed
			// last.
			fragment.reGetCallLogList();
			fragment.cancelEditMode(fragment.getView());
			dismissLoadingDialog();
		}
	}
	
	/**
	 * A receiver built with the no-argument constructor has no activity, so its callbacks only
	 * log.
	 */
	public static class PhoneCallStateReceiver extends PhonecallReceiver{
		CommonActivity mActivity;
		public PhoneCallStateReceiver(){
			super();
		}
		public PhoneCallStateReceiver(CommonActivity activity){
			super();
			this.mActivity = activity;
		}
		/**
		 * Call start events are ignored. Only ended and missed calls refresh the list.
		 */
		@Override
		protected void onIncomingCallStarted(Context ctx, String number,
				Date start) {
		}
		@Override
		protected void onOutgoingCallStarted(Context ctx, String number,
				Date start) {
		}
		@Override
		protected void onIncomingCallEnded(Context ctx, String number,
				Date start, Date end) {
			LogManager.i("PhoneCallStateReceiver", "onIncomingCallEnded" + " mActivity==null?" + (mActivity==null) + ", number:"+number);
			if (mActivity == null) return;
			// The fragment is found by its container id rather than by its tag.
			final CallLogListFragment fragment = (CallLogListFragment)mActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
			if (fragment != null){
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						fragment.refreshCallLogList();
					}
				});
			}
		}
		@Override
		protected void onOutgoingCallEnded(Context ctx, String number,
				Date start, Date end) {
			LogManager.i("PhoneCallStateReceiver", "onOutgoingCallEnded" + " mActivity==null?" + (mActivity==null) + ", number:"+number);
			if (mActivity == null) return;
			final CallLogListFragment fragment = (CallLogListFragment)mActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
			if (fragment != null){
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						fragment.refreshCallLogList();
					}
				});
			}
		}
		@Override
		protected void onMissedCall(Context ctx, String number, Date start) {
			LogManager.i("PhoneCallStateReceiver", "onMissedCall" + " mActivity==null?" + (mActivity==null) + ", number:"+number);
			if (mActivity == null) return;
			final CallLogListFragment fragment = (CallLogListFragment)mActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
			LogManager.i("CallReceiver", "fragment == null?" + (fragment==null) );
			if (fragment != null){
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						fragment.refreshCallLogList();
					}
				});
			}
		}
	}
	
}
