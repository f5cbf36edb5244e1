/*
 * Base activity for the shared function menu, turning taps on Recents, Contacts, Keypad, Messages
 * and Voicemail into moves between the app's main screens. Most handlers first return when the
 * current subclass already is the target screen, then raise a function access count. Next comes a
 * choice: either show the trial-to-real registration prompt, whose button does the navigation, or
 * ignore the tap while call log or contacts are loading, or else open the target and finish this
 * screen. Recents needs call-log permission unless SIP is enabled for the selected secondary
 * number. The permission answer comes back through onRequestPermissionsResult under request code
 * 3017, which retries the same handler.
 */
package com.pelterel.aon.ui.comm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pelterel.aon.R;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.chat.ChatRoomListActivity;
import com.pelterel.aon.ui.comm.ActivityNavigationController;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.listener.OnMenuClickedListener;
import com.pelterel.aon.ui.contacts.ContactsListActivity;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.aon.ui.recents.CallLogListActivity;
import com.priretec.vakalibrary.LogManager;

/**
 * The menu screens extend this class, and the handlers compare getClass().getSimpleName() with
 * fixed strings, so renaming one of those screen classes silently turns off its guard against
 * navigating to itself.
 */
public class AonFunctionMenuActivity extends CommonActivity implements
		OnMenuClickedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so this check is repeated each time a menu
		// screen returns to the foreground.
		checkBehaviorUpdate();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean permissionGranted;
		// 3017 is the code passed to requestPermissions in onMenuRecentsClicked; results for any
		// other code are left to the superclass alone.
		if (requestCode == 3017) {
			permissionGranted = true;
			// Every requested permission must be granted, since one denial makes the AND false;
			// with an empty grantResults array the flag stays true.
			for (int i = 0; i < grantResults.length; i++) {
				permissionGranted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
			}
			LogManager.d("CallLog", "granted ? " + permissionGranted);
			if (permissionGranted) {
				// Retries the tap, and hasPermissions is checked again inside, so a true flag here
				// does not bypass the permission test.
				onMenuRecentsClicked();
			}
		}
	}

	@Override
	public void onMenuRecentsClicked() {
		// When SIP is enabled for the selected secondary number, the call-log permission is not
		// required at all.
		if (mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber()) || hasPermissions(this, Constants.PERMISSION_CALL_LOGS)) {
			// Tapping Recents from the call-log list or its details screen does nothing and adds
			// no count.
			if (getClass().getSimpleName().equals("CallLogListActivity")
					|| getClass().getSimpleName().equals("CallLogDetailsActivity")) {
				return;
			}
			// The count is raised even when the tap then ends in the prompt or in a loading early
			// return.
			increaseFunctionAccessCount();

			// On the prompt path the navigation moves into the button's listener; this method
			// returns and the current screen stays open until the button is pressed.
			if (isTimeToAskRegister()) {
				promptToUpdateTrialToReal(mApplication.getSelectedSecondaryNumber(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(AonFunctionMenuActivity.this, CallLogListActivity.class);
						startActivity(myIntent);
						finish();
					}
				});
				return;
			}
			else {
				// While call log or contacts are still loading, the tap is dropped with no
				// feedback.
				if (isCallLogLoading()) {
					return;
				}
				if (isContactLoading()) {
					return;
				}
				SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();
				// For an EC number the call log is not opened and an alert is shown instead.
				if (secondaryNumber != null && secondaryNumber.isEcNumber()) {
					showAlertDialog(mApplication.getStringByApp(R.array.msg_call_log_ec), mApplication.getStringByApp(R.array.btn_ok), false);
				} else {
					startActivity(new Intent(this, CallLogListActivity.class));
					// Finishing after startActivity removes the current menu screen from the back
					// stack.
					finish();
				}
			}
		} else {
			LogManager.d("CallLog", "No permission yet. Request.");
			// The answer arrives in onRequestPermissionsResult with the same code 3017.
			ActivityCompat.requestPermissions(this, Constants.PERMISSION_CALL_LOGS, 3017);
		}
	}

	@Override
	public void onMenuContactsClicked() {
		SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();
		// Unlike Recents, Contacts tests for an EC number before anything else, so an EC number
		// gets neither a count nor the prompt.
		if (secondaryNumber != null && secondaryNumber.isEcNumber()) {
			showAlertDialog(mApplication.getStringByApp(R.array.msg_contact_manage_ec), mApplication.getStringByApp(R.array.btn_ok), false);
		} else {
			if (getClass().getSimpleName().equals("ContactsListActivity")) {
				return;
			}
			if (getClass().getSimpleName().equals("CallLogDetailsActivity")) {
				// Leaving the details screen for another function also asks the navigation
				// controller to finish the call-log list beneath it.
				ActivityNavigationController.getInstance().finishCallLogList();
			}
			increaseFunctionAccessCount();

			if (isTimeToAskRegister()) {
				promptToUpdateTrialToReal(mApplication.getSelectedSecondaryNumber(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(AonFunctionMenuActivity.this, ContactsListActivity.class);
						startActivity(myIntent);
						finish();
					}
				});
				return;
			} else {
				if (isCallLogLoading()) {
					return;
				}
				if (isContactLoading()) {
					return;
				}
				startActivity(new Intent(this, ContactsListActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onMenuKeypadClicked() {
		// Keypad has no permission or EC-number check, only the guard against itself.
		if (getClass().getSimpleName().equals("DialPadActivity")) {
			return;
		}
		if (getClass().getSimpleName().equals("CallLogDetailsActivity")) {
			ActivityNavigationController.getInstance().finishCallLogList();
		}
		increaseFunctionAccessCount();

		if (isTimeToAskRegister()) {
			promptToUpdateTrialToReal(mApplication.getSelectedSecondaryNumber(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent(AonFunctionMenuActivity.this, DialPadActivity.class);
					startActivity(myIntent);
					finish();
				}
			});
			return;
		} else {
			if (isCallLogLoading()) {
				return;
			}
			if (isContactLoading()) {
				return;
			}
			startActivity(new Intent(this, DialPadActivity.class));
			finish();
		}
	}

	@Override
	public void onMenuSMSClicked() {
		// Messages follows the same steps as Keypad, with ChatRoomListActivity as the target.
		if (getClass().getSimpleName().equals("ChatRoomListActivity")) {
			return;
		}
		if (getClass().getSimpleName().equals("CallLogDetailsActivity")) {
			ActivityNavigationController.getInstance().finishCallLogList();
		}
		increaseFunctionAccessCount();

		if (isTimeToAskRegister()) {
			promptToUpdateTrialToReal(mApplication.getSelectedSecondaryNumber(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent(AonFunctionMenuActivity.this, ChatRoomListActivity.class);
					startActivity(myIntent);
					finish();
				}
			});
			return;
		} else {
			if (isCallLogLoading()) {
				return;
			}
			if (isContactLoading()) {
				return;
			}
			startActivity(new Intent(this, ChatRoomListActivity.class));
			finish();
		}
	}

	@Override
	public void onMenuVoicemailClicked() {
		// Voicemail has no guard against itself and, beyond the access count, records a Voicemail
		// behavior count for the user's primary MSISDN and OTT flag.
		increaseFunctionAccessCount();
		// behavior count
		BehaviorCoordinator behaviorCoordinator = new BehaviorCoordinator(
				getApplicationContext(), mApplication);

		behaviorCoordinator.increaseBehaviorCount(UserProfileHandler
				.getInstance(getApplicationContext()).getUserProfile()
				.getPrimaryMsisdn(), mApplication.isOTT(),
				BehaviorCoordinator.Behavior.Voicemail);

		if (isTimeToAskRegister()) {
			promptToUpdateTrialToReal(mApplication.getSelectedSecondaryNumber(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No activity is finished on this path, so the dialog is dismissed explicitly;
					// voicemail is called only if a secondary number is still selected when the
					// button is pressed.
					dialog.dismiss();

					if (mApplication.getSelectedSecondaryNumber() != null) {
						callVoicemail(mApplication.getSelectedSecondaryNumber().getPrefix());
					}
				}
			});
			return;
		}

		if (isCallLogLoading()) {
			return;
		}
		if (isContactLoading()) {
			return;
		}

		// With no secondary number selected, the tap ends here silently after both counts were
		// raised.
		if (mApplication.getSelectedSecondaryNumber() != null) {
			SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();
			if (secondaryNumber.isEcNumber()) {
				// An EC number gets a confirmation with a don't-show-again choice: ##1 in the text
				// becomes the primary MSISDN passed through remove852 and then spaced for display.
				// The last argument is the preference key for that choice.
				showDontShowAgainAlertDialog("", mApplication.getStringByApp(R.array.ec_voicemail_prompt)
								.replace("##1", PhoneNumUtil.displayPhoneNumAddSpaceOnly("",
								PhoneNumUtil.remove852(secondaryNumber.getPrimaryMsisdn()))),
						mApplication.getStringByApp(R.array.btn_confirm), mApplication.getStringByApp(R.array.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reads the selected number again at click time instead of reusing
								// secondaryNumber.
								callVoicemail(mApplication.getSelectedSecondaryNumber().getPrefix());
							}
						}, mApplication.getStringByApp(R.array.calllog_post_prompt_dont_show_again), "",
						"DONTSHOW_EC_VOICEMAIL_DIALOG_PREF_KEY");
			} else {
				callVoicemail(mApplication.getSelectedSecondaryNumber().getPrefix());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Only logs the result; no request code is acted on here.
		LogManager.d("AonFunctionMenuActivity", "onActivityResult request:"
				+ requestCode + ", result:" + resultCode);
	}

}
