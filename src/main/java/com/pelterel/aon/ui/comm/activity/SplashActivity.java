/*
 * Does all its work once, in onCreate: sets up the application for this process, keeps the push
 * bundle, then hands this activity to AonAppChecker as the listener. The check's result comes back
 * to the inherited routing in CommonActivity.
 */
package com.pelterel.aon.ui.comm.activity;

import android.os.Bundle;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.priretec.vakalibrary.LogManager;

/**
 * The launcher. CommonActivity.onCreate does not treat a fresh process as lost state for this
 * screen, so here the application's handlers and database are brought up, the selected number is
 * restored, a "push" bundle is kept for the screens that follow, and the profile check starts.
 * CommonActivity.onAonServiceCheckComplete then routes the user: no profile to SmsVerifyActivity,
 * a subscriber through onAppReady to SecondaryNumberListActivity, and the other cases as it
 * routes them.
 */
public class SplashActivity extends CommonActivity {
	private static final String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mIsKilledApp) {
			return;
		}
		setContentView(R.layout.activity_splash);

		// Guarded so that launching again in the same process does not initialize the handlers a
		// second time.
		if (!mApplication.isHandlersInitialized()) {
			try {
				mApplication.initializeHandlers();
				// The selected number is read back through the handlers, so this comes after them.
				mApplication.loadInstanceState();
			} catch (Exception e) {
				// A failure is only logged, and the profile check below still runs.
				LogManager.e(TAG, "initializeHandlers failed: " + e);
				e.printStackTrace();
			}
		}

		// onAppReady reads the bundle from this screen's intent as well and passes it on to the
		// number list.
		Bundle push = getIntent().getBundleExtra("push");
		if (push != null) {
			mApplication.setPushBundle(push);
		}

		// The checker reports back to this activity. The profile is read from UserProfileHandler
		// here, after the handlers above have been brought up.
		AonAppChecker checker = new AonAppChecker(this);
		checker.addListener(this);
		checker.checkAonProfile(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile(), true);
	}
}
