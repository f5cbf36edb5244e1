/*
 * Blocking screen shown while deprovisioning runs: it shows an activating message under an empty
 * top banner, ignores Back and polls the subscription status. runTimerTask shows a loading dialog
 * and schedules a check 30 seconds later, which runs on the UI thread through AonAppChecker with
 * this activity as listener. While the result stays DeprovisionInProgress the timer is restarted;
 * any other case goes to the superclass.
 */
package com.pelterel.aon.ui.comm.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.setup.fragment.MessageFragment;
import com.pelterel.aon.ui.setup.listener.MessageListener;

import java.util.Timer;
import java.util.TimerTask;

public class DeprovisionInProgressActivity extends CommonActivity implements MessageListener{

	/**
	 * Holds the one pending timer so that rescheduling and onDestroy can cancel it.
	 */
	private Timer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_sms_verify);
 
		// set top banner
		TopBannerFragment topBannerFragment = ((TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment));
		topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
		topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
		topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
		
		Intent intent = getIntent();
		String tag = intent.getStringExtra("tag");
		addFragment(R.id.content_fragment_container, MessageFragment.newInstance(mApplication.getStringByApp(R.array.msg_activating), "", tag), FragmentTags.Message.name());
		// Sets the shared static flag before the first poll is scheduled.
		sIsDeprovisionInProgress = true;
		runTimerTask();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a check that has not yet fired; the isDestroyed tests cover one already
		// under way.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Empty body keeps the user on this screen until a check result moves it on.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onPostCallApi() {
	}
	
	public void runTimerTask() {
		// A late callback can arrive after destruction; no dialog or timer is started then.
		if (isDestroyed()) {
			return;
		}
		showLoadingDialog();
		if (mTimer != null) {
			// Cancels the earlier timer so at most one poll is ever pending.
			mTimer.cancel();
		}
		Timer timer = new Timer();
		mTimer = timer;
		

		// re-check the subscription status after 30 seconds
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the check is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						AonAppChecker aonChecker = new AonAppChecker(
								DeprovisionInProgressActivity.this);
						UserProfile userProfile = UserProfileHandler
								.getInstance(getApplicationContext())
								.getUserProfile();
						aonChecker.addListener(DeprovisionInProgressActivity.this);
						// Delay is 0 because the 30-second wait has already passed.
						aonChecker
								.checkSubscritpionStatusWithDelay(
										userProfile.getPrimaryMsisdn(),
										false,
										ApiCoordinator.TaskType.SerialTaskMiddle, 0L);
					}
				});
			}
			
		}, 30000L);
	}
	
	@Override
	public void onAonServiceCheckComplete(AonAppChecker.AppCheckerCase checkerCase,
			String primaryMsisdn, boolean isOTT) {
		if (checkerCase == AonAppChecker.AppCheckerCase.DeprovisionInProgress) {
			runTimerTask();
		} else {
			super.onAonServiceCheckComplete(checkerCase, primaryMsisdn, isOTT);
		}
	}

	@Override
	public void onMessageNextClicked(String number) {
	}

}
