/*
 * Host activity that shows one alert chosen by an intent extra and closes when it is answered. The
 * extras onInvalidSession, showSuspendDialog, lowBalance, sendMessageNoBalance and message are
 * tested in that order, and only the first one present is used. With none of them the activity
 * finishes at once.
 */
package com.pelterel.aon.ui.comm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.settings.MainSettingsActivity;
import com.pelterel.aon.ui.setup.AonExpiredActivity;

public class DisplayDialogActivity extends CommonActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView when the base class has marked the app as killed.
		if (mIsKilledApp) {
			return;
		}
		setContentView(R.layout.activity_display_dialog);
		
		if (getIntent().hasExtra("onInvalidSession")) {
			showAlertDialog(mApplication.getStringByApp(R.array.msg_invalid_session), mApplication.getStringByApp(R.array.btn_ok), true);
			return;
		} else if (getIntent().hasExtra("showSuspendDialog")) {
			// The first listener just closes this activity; the second opens AonExpiredActivity
			// and then finishes.
			showAlertDialog("", mApplication.getStringByApp(R.array.msg_AonExpired_extend_instruction),
					mApplication.getStringByApp(R.array.btn_notNow),
					mApplication.getStringByApp(R.array.btn_ok), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							DisplayDialogActivity.this.finish();
							return;
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(DisplayDialogActivity.this, AonExpiredActivity.class);
							startActivity(intent);
							finish();
							return;
						}
					});
			return;
		} else if (getIntent().hasExtra("lowBalance")) {
			// Here the No label comes first and the second listener goes to top-up, the reverse of
			// the insufficient-balance dialog below. FLAG_ACTIVITY_CLEAR_TOP brings an existing
			// MainSettingsActivity forward and clears activities above it, and showAccount asks it
			// for the account page.
			showAlertDialog("", mApplication.getStringByApp(R.array.msg_low_balance_threashold),
					mApplication.getStringByApp(R.array.btn_no),
					mApplication.getStringByApp(R.array.btn_yes),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//topup
					dialog.dismiss();
					Intent intent = new Intent(getApplicationContext(),MainSettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("showAccount", true);
					startActivity(intent);
					finish();
				}
			});
			return;
		} else if (getIntent().hasExtra("sendMessageNoBalance")) {
			// Trial users get the SMS-limit message, not the top-up offer.
			if (mApplication.isInTrial()) {
				UserProfile userProfile = UserProfileHandler.getInstance(this).getUserProfile();
				// Takes the first entry of the secondary-number list for the primary MSISDN; an
				// empty list makes get(0) throw.
				SecondaryNumber secondaryNumber = (SecondaryNumber) SecondaryNumberHandler.getInstance(this)
						.getSecondaryNumber(userProfile.getPrimaryMsisdn(), 1, true).get(0);
				// xxxxxxxx in the text is replaced by that number as formatted by
				// displayAonNumIgnorePrefix; the empty second label and null listener leave a
				// single button.
				showAlertDialog("", mApplication.getStringByApp(R.array.msg_trial_smsLimitExceed)
						.replace("xxxxxxxx", PhoneNumUtil.displayAonNumIgnorePrefix(secondaryNumber, secondaryNumber.getMsisdn())),
						mApplication.getStringByApp(R.array.btn_ok), "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}, null);
			} else {
				// Yes comes first here, and the first listener opens the account page in
				// MainSettingsActivity.
				showAlertDialog("", mApplication.getStringByApp(R.array.msg_insufficient_balance_sendmsg),
						mApplication.getStringByApp(R.array.btn_yes),
						mApplication.getStringByApp(R.array.btn_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//topup
								dialog.dismiss();
								Intent intent = new Intent(getApplicationContext(),MainSettingsActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("showAccount", true);
								startActivity(intent);
								finish();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
			}
			return;
		} else if (getIntent().hasExtra("message")) {
			// The caller's message extra is shown as it is, with one OK button.
			showAlertDialog("", getIntent().getStringExtra("message"), mApplication.getStringByApp(R.array.btn_ok), "",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}, null);
			return;
		}
		
		// No known extra was found, so there is nothing to show and the activity closes at once.
		finish();
		return;
	}
}
