/*
 * Trampoline for notification taps: it opens a target chosen from the intent extras, then finishes
 * itself, except when the app was marked killed. A quitApp extra only finishes. For a notice push,
 * the type extra picks an image prompt, the external browser, the in-app web view or the splash
 * screen. The tap is then reported with its msgId as a hidden API task. Any other push bundle is
 * stored on the application and either relaunches the splash screen when the Hessian status is NA
 * or is handled here through handlePushBundle.
 */
package com.pelterel.aon.ui.comm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonNotificationUtil;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.priretec.vakalibrary.LogManager;

public class DummyActivity extends CommonActivity {
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  if (mIsKilledApp) {
			return;
	  }
	  LogManager.i("DummyActivity", "onCreate");

	  if (getIntent().getBooleanExtra("quitApp", false)) {
		  finish();
		  return;
	  }
	  
	  if (getIntent().getBooleanExtra("isNoticePush", false)) {	
		  String type = getIntent().getStringExtra("type");
		  LogManager.i("DummyActivity", "isNoticePush type:" + type);
		  Intent intent = null;
		  Bundle bundle = getIntent().getExtras();
		  // With a null type nothing is opened and no click is reported.
		  if (type != null) {
			  if (type.equals(AonNotificationUtil.NoticeType.DisplayImage.name())) {
				  intent = new Intent(this, ImagePromptActivity.class);
				  intent.putExtra("url", bundle.getString("url"));
				  // Activity status is set to Active only for the two in-app targets, not for the
				  // browser or launch cases.
				  CommonActivity.sActivityStatus = ActivityStatus.Active;
			  } else if (type.equals(AonNotificationUtil.NoticeType.ExternalBrowser.name())) {
				  intent = new Intent(Intent.ACTION_VIEW);
			      intent.setData(Uri.parse(bundle.getString("url")));
			  } else if (type.equals(AonNotificationUtil.NoticeType.InternalBrowser.name())) {
				  intent = new Intent(this, WebViewActivity.class);
				  intent.putExtra("url", bundle.getString("url"));
				  CommonActivity.sActivityStatus = ActivityStatus.Active;
			  } else if (type.equals(AonNotificationUtil.NoticeType.LaunchApp.name())) {
				  intent = new Intent(this, SplashActivity.class);
			  }
			  
			  AonApplication aonApplication = (AonApplication) getApplication();
			  // Non-launch types open at once; LaunchApp opens the splash screen only when the
			  // Hessian status is NA, and otherwise only the report below happens.
			  if (!type.equals(AonNotificationUtil.NoticeType.LaunchApp.name())) {
			     // unknown notice types have no target to open
			     if (intent != null) {
			        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
			        // in the task instead of stacking a new one; the external browser intent gets
			        // the same flags.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        startActivity(intent);
			     }
			  } else if (aonApplication.getHessianStatus() == AonApplication.HessianStatus.NA) {
		          startActivity(intent);  
			  }
			  // Reported for every non-null type, including LaunchApp, whether or not anything was
			  // opened.
			  mApiCoordinator.updateNoticePushClicked(
						new CommonActivityApiCallback() {
							@Override
							public void successCallback(Object result) {
								// The result is a JSON string, and only its status field is
								// logged.
								LogManager.i("updateNoticePushClicked", "status:" + readJSONObjectByName((String) result, "status"));
							}
							
							@Override
							public void failCallback(CommonApiCallback.ErrorType errorType,
									String errorMessage) {
								LogManager.i("updateNoticePushClicked", "error:" + errorMessage);
							}
							
						}, bundle.getString("msgId"), ApiCoordinator.TaskType.HiddenTask);
			  
		  }
	  } else {
		  LogManager.i("DummyActivity", "push bundle == null?" + (getIntent().getBundleExtra("push") == null ? true : false));
		  LogManager.i("DummyActivity", "hessian stataus?" +  ((AonApplication) getApplication()).getHessianStatus());

		  Intent intent = new Intent(this, SplashActivity.class);
		  // The bundle goes on the splash intent and also onto the application, so it is kept even
		  // on the branch that starts no splash screen.
		  intent.putExtra("push", getIntent().getBundleExtra("push"));
		  AonApplication aonApplication = (AonApplication) getApplication();
		  aonApplication.setPushBundle(getIntent().getBundleExtra("push"));
		  if (((AonApplication) getApplication()).getHessianStatus() == AonApplication.HessianStatus.NA) {
	              startActivity(intent);  
		  } else {
			  // record this time
	          aonApplication.setEnableRingTime(System.currentTimeMillis() + 3000);
			  handlePushBundle();
		  }
		  
	  }
	  // Every path through onCreate that gets here finishes, so this activity never stays on
	  // screen.
	  finish();
	 }

	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  
	  if (mIsKilledApp) {
			return;
	  }
	  
	 }
	  
}
