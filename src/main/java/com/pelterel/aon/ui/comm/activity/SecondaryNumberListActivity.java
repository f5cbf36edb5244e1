/*
 * Hosts the main screen that lists the user's secondary numbers and routes taps on them to the
 * dial pad, the chat room list or the call log, putting EC-flagged numbers through stored device
 * flags first. onCreate registers this activity as a chat listener on a ChatDetailsCoordinator and
 * gets the shared ApiCoordinator. On a fresh start it also adds the bottom menu and list
 * fragments, then replays push extras; onNewIntent sends later pushes through the same routing.
 * The dial, SMS and row-click handlers re-check a stored EC flag every second until it reads Y,
 * then show document or activation dialogs before navigating. Subscription, expiry and suspend
 * callbacks re-read the selected number and broadcast a recheck intent. onDestroy waits two
 * seconds before tearing down, so a quick return to the foreground keeps the listener and
 * handlers.
 */
package com.pelterel.aon.ui.comm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.AonNotificationUtil;
import com.pelterel.aon.AonServiceApiCallBack;
import com.pelterel.aon.R;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.storage.AonChatDbHandler;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.chat.ChatRoomListActivity;
import com.pelterel.aon.ui.chat.OnChatDetailsClickedListener;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.fragment.BottomMenuFragment;
import com.pelterel.aon.ui.comm.fragment.SecondaryNumberListFragment;
import com.pelterel.aon.ui.comm.fragment.TopBannerFragment;
import com.pelterel.aon.ui.comm.listener.OnMainMenuClickedListener;
import com.pelterel.aon.ui.comm.listener.OnSecondaryNumberClickedListener;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.aon.ui.recents.CallLogListActivity;
import com.pelterel.aon.ui.settings.MainSettingsActivity;
import com.pelterel.aon.ui.setup.AonExpiredActivity;
import com.pelterel.aon.ui.setup.WebappActivity;
import com.pelterel.aon.ui.setup.listener.ProvisionAonApiCallBack;
import com.priretec.vakalibrary.LogManager;
import com.priretec.vakalibrary.network.NetworkManager;
import com.priretec.vakalibrary.network.NetworkStatus;
import com.priretec.vakalibrary.smc.SmcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryNumberListActivity extends CommonActivity implements OnSecondaryNumberClickedListener
	, AonChatListener, OnMainMenuClickedListener, OnChatDetailsClickedListener, AonServiceApiCallBack
	, ProvisionAonApiCallBack {
	private static final String TAG = "SecondaryNumberListActivity";
	/**
	 * Request code shared by goCallLog's permission request and onRequestPermissionsResult, which
	 * only acts on results carrying this code.
	 */
	private static final int PERMISSIONS_CALLLOGS_REQUEST_CODE = 3017;
	private ChatDetailsCoordinator mChatDetailsCoordinator;
	private String mPrimaryNumber;
	private ApiCoordinator mApiCoordinator;
	/**
	 * One-shot flag read by the delayed teardown in onDestroy: when true, LogoutHessTask is told
	 * not to destroy handlers, and the flag is reset to false whenever that teardown branch runs.
	 */
	public static boolean sDonotDestroyHandlers = false;
	/**
	 * mIsOnNewIntent is set when pushToChatRoom navigates away, so the next onResume keeps the
	 * selected number; mIsCameFromPush is only ever set to true, so after a push launch every
	 * onResume skips the reset branch.
	 */
	private boolean mIsOnNewIntent = false, mIsCameFromPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports a killed app, no layout, listeners or fragments are set up,
		// and onDestroy makes the same check before scheduling teardown.
		if (mIsKilledApp) {
			return;
		}
		setContentView(R.layout.activity_secondary_number_list);
		// Static handle to the live instance; onDestroy clears it only if it still points here, so
		// a newer instance's registration survives an older one being destroyed.
		sSecondaryNumberListActivity = this;
		mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), this);
		mChatDetailsCoordinator.addAonChatListener(this);
		mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
		if (getIntent().getBundleExtra("push") != null) {
			mIsCameFromPush = true;
		}
		// After recreation the fragment manager restores the banner, menu and list fragments
		// itself, so they are added only on a fresh start, and the primary number comes back from
		// the key written in onSaveInstanceState.
		if (savedInstanceState == null) {
			// Top banner
			TopBannerFragment topBannerFragment = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			topBannerFragment.setBannerMode(TopBannerFragment.BannerMode.MainPage);
			topBannerFragment.setLeftBtnMode(TopBannerFragment.LeftButton.Empty);
			topBannerFragment.setRightBtnMode(TopBannerFragment.RightButton.Empty);
			// The primary MSISDN from the coordinator's profile is kept both for the list fragment
			// and for later provisioning and trial lookups.
			mPrimaryNumber = mChatDetailsCoordinator.getProfile().getPrimaryMsisdn();
			// Bottom menu
			addFragment(R.id.bottom_menu_fragment_container, BottomMenuFragment.newInstance(BottomMenuFragment.Menu.NA, BottomMenuFragment.MenuMode.Two), FragmentTags.BottomMenu.name());
			// Main content
			addFragment(R.id.content_fragment_container, SecondaryNumberListFragment.newInstance(mPrimaryNumber), FragmentTags.SecondaryNumberList.name());
		} else {
			mPrimaryNumber = savedInstanceState.getString("primaryNumber");
		}
		if (mIsCameFromPush) {
			handlePushBundle();
		}
		// The launch intent is routed here once; later intents reach pushToChatRoom through
		// onNewIntent instead.
		boolean isFromPushToChatRoom = getIntent().getBooleanExtra("pushToChatRoom", false);
		LogManager.d("MainPage", "isFromPushToChatRoom ? " + isFromPushToChatRoom);
		if (isFromPushToChatRoom) {
			pushToChatRoom(getIntent());
		}
		LogManager.d("56332", "SecondaryNumber act onCreate");
		// Starts checking the stored EC flag, which may re-post itself until the flag leaves the
		// pending state.
		checkEcDelayApi();
		// The trial prompt is shown at most once: the stored value must exist and differ from
		// "false", and it is then set to "false" so later launches skip it. The "xxx" placeholder
		// in the message is replaced by the trial end formatted as two-digit day, two-digit month
		// and four-digit year.
		if (mApplication.isInTrial() && mApplication.getDataFromDevice("TRIAL_END_DATETIME_PROMPT_PREF_KEY") != null
				&& !mApplication.getDataFromDevice("TRIAL_END_DATETIME_PROMPT_PREF_KEY").equals("false")) {
			mApplication.storeDataToDevice("TRIAL_END_DATETIME_PROMPT_PREF_KEY", "false");
			mApplication.storeDataToDevice("TRIAL_NOT_ENDED_PREF_KEY", "true");
			String msg = mApplication.getStringByApp(R.array.msg_trial_canStartNow);
			DateTime trialEnd = new DateTime(mApplication.getTrialEnd());
			msg = msg.replace("xxx", DateTimeFormat.forPattern("dd-MM-yyyy").print(trialEnd));
			showAlertDialog(msg, mApplication.getStringByApp(R.array.btn_ok));
		}
	}

	/**
	 * Loads the contact list for the group "1906" and rewrites every raw contact number of each
	 * Contact, then saves the contact under trialPrefix with that prefix in brackets as its label.
	 */
	private void convertTrialPrefixStuff(String trialPrefix) {

		ContactsCoordinator ContactsCoordinator = new ContactsCoordinator(getApplication(), mApplication);
		ArrayList<Object> list = ContactsCoordinator.getContactsList("1906");

		for(int i = 0; i < list.size(); i++){
			if(list.get(i) instanceof Contact){

				Contact contact = (Contact) list.get(i);
				ArrayList<RawContact> arrayList = contact.getRawContactList();
				ArrayList<String[]> phoneInfoList = new ArrayList<>();

				for(int j = 0; j < arrayList.size(); j++){
					RawContact rawContact = arrayList.get(j);
					//TODO: need hardcode the trial prefix
					rawContact.setNumber("1903" + rawContact.getNumber().substring(4));
					// Each entry is {null, phone type as text, rewritten number}, the shape
					// updateContact takes alongside the raw contact list.
					phoneInfoList.add(new String[]{null, String.valueOf(rawContact.getPhoneType()), rawContact.getNumber()});
				}

				LogManager.i("convertTrialPrefixStuff", "phoneInfoList:" + Arrays.asList(phoneInfoList) );

				ContactsCoordinator.updateContact(contact.getContact_id(),
						trialPrefix,
						contact.getFirstName(),
						contact.getLastName(),
						"["+ trialPrefix + "]",
						phoneInfoList,
						null,
						arrayList,
						true);

			} else {
				// Entries that are not Contact objects are only logged and left unchanged.
				LogManager.i("convertTrialPrefixStuff", "not instance of Contact" );
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogManager.w(TAG, "onResume, act status:" + sActivityStatus);
		// Returning from a push or new-intent navigation keeps the current selection. A normal
		// resume clears the selected secondary number and refreshes the banner to match.
		// mIsOnNewIntent is cleared so only one resume is skipped.
		if (mIsOnNewIntent || mIsCameFromPush) {
			mIsOnNewIntent = false;
		} else {
			mApplication.setSelectedSecondaryNumber(null);
			TopBannerFragment topBanner = (TopBannerFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			topBanner.updateBanner();
		}
		checkBehaviorUpdate();
	}

	/**
	 * Checks the flags in a fixed order: a specific chat room, then the chat room list, then a
	 * call-log target from checkIsGotoCallLog. Each branch that navigates sets mIsOnNewIntent so
	 * the following onResume does not clear the selection.
	 */
	private void pushToChatRoom(Intent intent) {
		if (intent != null) {
			boolean isFromPushToChatRoom = intent.getBooleanExtra("pushToChatRoom", false);
			boolean isFromPushToChatRoomList = intent.getBooleanExtra("pushToChatRoomList", false);
			if (isFromPushToChatRoom) {
				mIsOnNewIntent = true;
				Intent i = new Intent(this, ChatRoomListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The room id and sender are passed through so ChatRoomListActivity can open the
				// room named by the push.
				i.putExtra("chatroomId", intent.getStringExtra("chatroomId"));
				i.putExtra("from", intent.getStringExtra("from"));
				startActivity(i);
			} else if (isFromPushToChatRoomList) {
				mIsOnNewIntent = true;
				Intent i = new Intent(this, ChatRoomListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			} else {
				String callLogAon = checkIsGotoCallLog(intent);
				if (callLogAon != null) {
					mIsOnNewIntent = true;
					gotoCallLog(callLogAon);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogManager.w(TAG, "onNewIntent");
		// The new intent is passed in directly because getIntent() keeps returning the launch
		// intent unless setIntent is called.
		pushToChatRoom(intent);

	}

	/**
	 * Finds the first secondary number whose prefix equals the given value, sets the application's
	 * go-to-call-log flag and asks the list fragment to open that row. The fragment's click then
	 * reaches onSecondaryNumberClicked, which sees the flag and calls goCallLog. If no prefix
	 * matches, nothing happens.
	 */
	private void gotoCallLog(String callLogMainNum) {
		UserProfile userProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
		ArrayList<SecondaryNumber> allSecondary = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(userProfile.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);
		for (int i = 0; i < allSecondary.size(); i++) {
			if (allSecondary.get(i).getPrefix().equals(callLogMainNum)) {
				mApplication.setGotoCallLog(true);
				SecondaryNumberListFragment listFragment = (SecondaryNumberListFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.SecondaryNumberList.name());
				listFragment.gotoAon(allSecondary.get(i), i);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogManager.w(TAG, "onDestroy isfinishing? "+ isFinishing());
		// Only clears the static handle if no newer instance has replaced it.
		if (sSecondaryNumberListActivity == this) {
			sSecondaryNumberListActivity = null;
		}
		super.onDestroy();
		if (mIsKilledApp)
			return;
		// The check runs two seconds later on the Timer's background thread. If by then the app
		// has not become active or is not coming to the foreground, the chat listener is removed
		// and LogoutHessTask runs on the thread pool, with the one-shot sDonotDestroyHandlers flag
		// deciding whether handlers are destroyed.
		Timer timer1 = new Timer();
		timer1.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!(sActivityStatus == ActivityStatus.Active || sActivityStatus == ActivityStatus.GotoForeground)) {
					mChatDetailsCoordinator.removeAonChatListener(SecondaryNumberListActivity.this);
					boolean destroyHandler = !sDonotDestroyHandlers;
					sDonotDestroyHandlers = false;
					LogManager.w(TAG, "onDestroy. destroy handler ? " + destroyHandler);
					new LogoutHessTask(destroyHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		}, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated, since fragments are not re-added
		// in that case.
		outState.putString("primaryNumber", mPrimaryNumber);
	}

	@Override
	public void onBackBtnClicked() {
		super.onBackBtnClicked();
		finish();
	}

	/**
	 * The provisioning callbacks from ProvisionAonApiCallBack are accepted but ignore their
	 * arguments here.
	 */
	@Override
	public void onAonProvision(String msisdn, String accNum) {
	}

	@Override
	public void onRemovedAonPool(String msisdn, String accNum) {
	}

	@Override
	public void onProxyProvision(String msisdn, String accNum) {
	}

	@Override
	public void onValidatedDevice(String msisdn, String accNum) {
	}

	/**
	 * Shows the suspend message in DisplayDialogActivity; onSecondaryNumberSuspend uses this path
	 * for numbers that are not OTT.
	 */
	public void onPostPaidAonSuspend() {
		Intent intent = new Intent(this, DisplayDialogActivity.class);
		String message = mApplication.getStringByApp(R.array.msg_main_number_suspend);
		intent.putExtra("message", message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Returns true when a dialog was shown and the caller must stop. Non-EC numbers and EC numbers
	 * whose stored ID and document flags are both exactly "Y" (case-sensitive here) return false.
	 * A null selected number fails on the first call.
	 */
	private boolean handleEcNumberDocMissing() {
		SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();
		if (!secondaryNumber.isEcNumber())
			return false;
		String ecId = mApplication.getDataFromDevice("PREF_EC_ID_KEY");
		String ecDoc = mApplication.getDataFromDevice("PREF_EC_DOC_KEY");
		boolean hasEcId = "Y".equals(ecId);
		boolean hasEcDoc = "Y".equals(ecDoc);
		if (hasEcId && hasEcDoc)
			return false;
		showAlertDialog("", mApplication.getStringByApp(R.array.ec_doc_notes),
				mApplication.getStringByApp(R.array.ec_doc_submit_now),
				mApplication.getStringByApp(R.array.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogManager.i("UPLOAD DOC", "onClick 1");
						dialog.dismiss();
						// Submitting opens the web app's EC document upload page and finishes this
						// activity; cancel only closes the dialog.
						Intent toWebApp = new Intent(getApplicationContext(), WebappActivity.class);
						toWebApp.putExtra("page", WebappActivity.PAGE_EC_UPLOAD_DOC);
						startActivity(toWebApp);
						finish();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return true;
	}

	/**
	 * A stored enabled flag of "N", in any case, means the EC number is not active yet: the
	 * activation prompt is shown and true is returned so the caller stops. Any other value, null
	 * included, returns false without a dialog.
	 */
	private boolean handleEcNumberNotActivated() {
		String ecEnabled = mApplication.getDataFromDevice("PREF_EC_ENABLED_KEY");
		boolean isProcessing = "N".equalsIgnoreCase(ecEnabled);
		if (isProcessing) {
			String msg = mApplication.getStringByApp(R.array.msg_ec_activate_prompt);
			String btnOk = mApplication.getStringByApp(R.array.btn_activate);
			String btnCancel = mApplication.getStringByApp(R.array.btn_cancel);
			// Captured when the prompt is built, so a later change of the selected number does not
			// alter which number is activated.
			final String ecMsisdn = mApplication.getSelectedSecondaryNumber().getMsisdn();
			showAlertDialog("", msg, btnOk, btnCancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UserProfile userProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
							// Starts the activation as a serial task with no delay, passing both
							// the primary and the EC MSISDN; the loading callbacks are forwarded
							// to this activity.
							mApiCoordinator.activateEcNum(userProfile.getPrimaryMsisdn(), ecMsisdn, ApiCoordinator.TaskType.SerialTaskStart, new CommonApiCallback() {
								@Override
								public void onPreCallApi() {
									SecondaryNumberListActivity.this.onPreCallApi();
								}

								@Override
								public void onPostCallApi() {
									SecondaryNumberListActivity.this.onPostCallApi();
								}

								@Override
								public void successCallback(Object objResult) {
									try {
										// The result must be a JSON string. A missing "status"
										// reads as "_" and counts as a failure, which shows the
										// general error tagged 8001; "OK" triggers a status
										// recheck. A parse error is only printed, and no dialog is
										// shown.
										JSONObject jsonObject = new JSONObject((String)objResult);
										String status = jsonObject.optString("status", "_");
										if (status.equals("OK")) {
											handleRecheckStatus();
										} else {
											showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+ " [8001]",
													mApplication.getStringByApp(R.array.btn_ok), false);
										}
									} catch (JSONException e) {

										e.printStackTrace();
									}
								}

								@Override
								public void failCallback(ErrorType type, String extra) {
									// The failure's extra text is shown in brackets after the
									// general error.
									showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error) + " [" + extra + "]",
											mApplication.getStringByApp(R.array.btn_ok), false);
								}
							}, 0L);
						}

					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		return isProcessing;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSIONS_CALLLOGS_REQUEST_CODE) {
			// Every result must be granted. An empty result array leaves hasPermission true, and
			// goCallLog then checks again and asks again if the permission is still missing.
			boolean hasPermission = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
					hasPermission = false;
				}
			}
			LogManager.d("CallLog", "granted ? " + hasPermission);
			if (hasPermission) {
				goCallLog();
			}
		}
	}


	/**
	 * Call-log permissions are only needed when SIP is not enabled for the selected number. Once
	 * the call log opens, the go-to-call-log flag is cleared so the next row tap goes back to the
	 * dial pad.
	 */
	private void goCallLog() {
		if (!mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber()) && !hasPermissions(SecondaryNumberListActivity.this, Constants.PERMISSION_CALL_LOGS)) {
			LogManager.d("CallLog", "No permission yet. Request. [2]");
			ActivityCompat.requestPermissions(SecondaryNumberListActivity.this, Constants.PERMISSION_CALL_LOGS, SecondaryNumberListActivity.PERMISSIONS_CALLLOGS_REQUEST_CODE);
		} else {
			Intent intent = new Intent(SecondaryNumberListActivity.this, CallLogListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			mApplication.setGotoCallLog(false);
		}
	}

	@Override
	public void onSecondaryNumberClicked(final int position) {
		LogManager.i(TAG, "onSecondaryNumberClicked: position:" + position);
		// For EC numbers, any stored check value other than "Y", null included, shows the loading
		// dialog and repeats this call one second later with the same position. Once it reads "Y",
		// the loading dialog is dismissed, the document check and then the activation check may
		// stop the flow, and otherwise the chat room list opens.
		if (mApplication.getSelectedSecondaryNumber().isEcNumber()) {
			String ecChecked = mApplication.getDataFromDevice("PREF_EC_CHECKED_KEY");
			if ("Y".equalsIgnoreCase(ecChecked)) {
				dismissLoadingDialog();
				if (handleEcNumberDocMissing())
					return;
				if (handleEcNumberNotActivated())
					return;
				Intent i = new Intent(this, ChatRoomListActivity.class);
				startActivity(i);
				return;
			} else {
				// EC check still running; retry later
				showLoadingDialog();
				// The no-argument Handler posts to the calling thread's looper, which is the UI
				// thread for click callbacks.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onSecondaryNumberClicked(position);
					}
				}, 1000);
				return;
			}
		} else if (mApplication != null && mApplication.getGotoCallLog()) {
			LogManager.d("CallLog", "goCallLog");
			goCallLog();
		} else {
			Intent intent = new Intent(this, DialPadActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fromMain", true);
			startActivity(intent);
		}
	}

	private void seedDebugChatRooms() {
		// Builds a large set of test chat rooms in the background; only reached from the add menu
		// when the matching debug flag is on.
		new SeedDebugChatRoomsTask().execute();
	}

	@Override
	public void onChatSent(String msisdn) {
	}

	@Override
	public void onChatSendFail(int errorCode) {
	}

	@Override
	public void onChatReceived(final AonChat chat, final Bundle pushExtra) {
		super.onChatReceived(chat, pushExtra);
		// Looked up before switching threads; a missing fragment only skips the unread count
		// update.
		final SecondaryNumberListFragment fragment = (SecondaryNumberListFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.SecondaryNumberList.name());
		LogManager.i(TAG, "onChatReceived fragment is null:" + (fragment == null));
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (fragment != null) {
					fragment.updateUnreadCount();
				}
				// The unread count is always refreshed, but the ringtone only plays while the app
				// is active or coming to the foreground.
				if (sActivityStatus != ActivityStatus.Active && sActivityStatus != ActivityStatus.GotoForeground) {
					LogManager.d(TAG, "[AppState] onChatReceived onbackground");
				} else {
					LogManager.d(TAG, "[AppState] onChatReceived onforeground");
					if (mApplication.getSelectedSecondaryNumber() != null) {
						String curSelectedAon = mApplication.getSelectedSecondaryNumber().getMsisdn();
						// The push extras go to messageRing only when the chat is addressed to a
						// number other than the selected one and was not sent by this user;
						// otherwise null is passed. With no selection, both selection and extras
						// are null.
						if (!chat.getToMember().equals(curSelectedAon) && !chat.isSendByMe()) {
							messageRing(chat, mApplication.getSelectedSecondaryNumber(), pushExtra);
						} else {
							messageRing(chat, mApplication.getSelectedSecondaryNumber(), null);
						}
					} else {
						messageRing(chat, null, null);
					}
				}
			}
		});
	}

	@Override
	public void onAddFromContactClicked() {
	}

	@Override
	public void onAttachmetnButtonClicked() {
	}

	@Override
	public void onMenuAddAonClicked() {
		LogManager.d(TAG, "onMenuAddAonClicked");
		// Debug flags are checked first and replace the normal add flow entirely.
		if (Debug.DEBUG_HARDCODE_CHATROOM) {
			seedDebugChatRooms();
		} else if (Debug.DEBUG_TEST_NOTIFICATION) {
			AonNotificationUtil util = new AonNotificationUtil(this, (AonApplication)getApplication());
			Bundle bundle = new Bundle();
			bundle.putString("title", "title");
			bundle.putString("message", "message");
			bundle.putString("url", "");
			util.setNoticeNotification(bundle, AonNotificationUtil.NoticeType.ExternalBrowser);
		} else {
			SecondaryNumberListFragment fragment = (SecondaryNumberListFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.SecondaryNumberList.name());
			int count = fragment.getAdapter().getCount();
			// Four listed numbers is the limit: at four or more, the full-list message is shown
			// and nothing else happens.
			if (count >= 4) {
				LogManager.d(TAG, "111");
				showAlertDialog(mApplication.getStringByApp(R.array.msg_subs_aonFull),
						mApplication.getStringByApp(R.array.btn_ok), false);
			} else {
				if (mApplication.isInTrial()) {
					LogManager.d(TAG, "222");
					// In trial, the first number returned for the primary MSISDN is offered for
					// ending the trial; an empty or null result does nothing.
					ArrayList<SecondaryNumber> items = SecondaryNumberHandler.getInstance(getApplicationContext()).getSecondaryNumber(mPrimaryNumber, 1, true);
					if (items != null && items.size() > 0) {
						LogManager.d(TAG, "333");
						promptToEndTrial(items.get(0), null);
					}
				} else {
					NetworkManager netMon = new NetworkManager(getApplicationContext());
					SmcManager smcManager = new SmcManager(getApplicationContext(), mApplication.getStringByApp(R.array.app_name));
					NetworkStatus status =  netMon.getStatusNow();
					// The SmcManager check runs only when Wi-Fi is neither on nor connecting; the
					// web app page 2 opens in either case.
					if(!status.isWifiOn() && !status.isWifiConnecting()) {
						smcManager.isUsingPelterelSim(getApplicationContext(), 1);
					}

					Intent webapp = new Intent(getApplicationContext(), WebappActivity.class);
					webapp.putExtra("page", 2);
					startActivity(webapp);

				}

			}

		}
	}

	@Override
	public void onMenuMainSettingsClicked() {
		startActivity(new Intent(this, MainSettingsActivity.class));
	}

	@Override
	public void onLogoutInProgress() {}

	@Override
	public void onLogoutComplete() {}

	@Override
	public void onGotSubscriptionStatus(String msisdn, String retData,
										boolean requestByUser) {
		// A null response is reported as a status API error with no message code.
		if (retData == null) {
			onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, null, false);
			return;
		}
		String status = CommonActivity.readJSONObjectByName(retData, "status");
		String code = CommonActivity.readJSONObjectByName(retData, "code");
		// Any error code other than an empty one or PROXY_NO_RECORD_FOUND stops here with the
		// mapped message code; a no-record code carries on to the status check.
		if (!code.equals("") && !code.equals(AonErrorCode.KeyCode.PROXY_NO_RECORD_FOUND.name())) {
			String msgCode = AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_getServiceStatus);
			onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, msgCode, true);
			return;
		}
		if (status.equals("OK")) {
			String resultData = CommonActivity.readJSONObjectByName(retData,
					"result");
			String type = CommonActivity.readJSONObjectByName(resultData,
					"type");
			ArrayList<String> jsonArrayStr = CommonActivity
					.readJSONArrayStringByName(resultData, "addon");
			ArrayList<Integer> addonIdArrayStr = new ArrayList<Integer>();
			for (String addonStr : jsonArrayStr) {
				// An addon entry that fails to parse adds -1, which never matches a pool number
				// tried below.
				int val = -1;
				try {
					JSONObject jObject = new JSONObject(addonStr);
					val = jObject.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				addonIdArrayStr.add(val);
			}
			LogManager.i("onGotSubscriptionStatus", addonIdArrayStr.toString());
			// Lowest pool id not yet taken by an addon
			int maxPool = 1;
			while (addonIdArrayStr.contains(maxPool))
				maxPool++;
			String accNum = "85200000000";
			String agId = null;

			String serviceType = "OTTR";
			// "OTTR" and "OTTC" are matched case-insensitively; any other type, null included,
			// becomes "OTTI".
			if (type != null && type.equalsIgnoreCase("OTTR")) {
				serviceType = "OTTR";
			} else if (type != null && type.equalsIgnoreCase("OTTC")) {
				serviceType = "OTTC";
			} else {
				serviceType = "OTTI";
			}
			// Runs as the end of a serial task chain, using the picked pool number, the fixed
			// account number, a null agent id and the application's own account number.
			mApiCoordinator.provisionProxy(this, mPrimaryNumber, mApplication.getAppLanguage(), accNum, maxPool, agId, mApplication.getAccNumber(), ApiCoordinator.TaskType.SerialTaskEnd, serviceType);
		} else {
			String msgCode = AonErrorCode.getCode(AonErrorCode.KeyCode.status_not_ok.name(), AonErrorCode.KeyApi.subscription_getServiceStatus);
			onAonServiceCheckComplete(AonAppChecker.AppCheckerCase.GetSubStatusApiError, msgCode, true);
		}
	}

	@Override
	public void onSecondaryNumberExpiry(ArrayList<String> expiryLabels, ArrayList<String> expiryNumbers) {
		// Re-reads the selected number by MSISDN so it carries the status the expiry check just
		// stored.
		if (mApplication.getSelectedSecondaryNumber() != null) {
			SecondaryNumber selected = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mApplication.getSelectedSecondaryNumber().getMsisdn());
			mApplication.setSelectedSecondaryNumber(selected);
		}
		Intent intent = new Intent(this, AonExpiredActivity.class);
		intent.putExtra("expiry", true);
		intent.putExtra("expiryNumberList", expiryNumbers);
		intent.putExtra("expiryLabelList", expiryLabels);
		startActivity(intent);
		// The broadcast asks listeners to recheck status after the expired screen has been
		// started.
		Intent i = new Intent("com.pelterel.aon.RECHECK_STATUS");
		sendBroadcast(i);
	}

	@Override
	public void onSecondaryNumberAllActive() {

		if (mApplication.getSelectedSecondaryNumber() != null) {
			SecondaryNumber selected = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mApplication.getSelectedSecondaryNumber().getMsisdn());
			mApplication.setSelectedSecondaryNumber(selected);

		}
		// Balance is only checked for OTT users whose service type is Otti.
		if (mApplication.isOTT() && mApplication.getServiceType() == AonApplication.ServiceType.Otti) {
			handleLowBalanceCheck();
		}

		Intent i = new Intent("com.pelterel.aon.RECHECK_STATUS");
		sendBroadcast(i);
	}

	@Override
	public void onSecondaryNumberDialClicked(final int position) {
		LogManager.i(TAG, "onSecondaryNumberDialClicked");
		// Uses the same one-second EC re-check and the same two dialogs as
		// onSecondaryNumberClicked, but when both checks pass it opens the dial pad rather than
		// the chat list. Non-EC numbers go straight to the dial pad.
		if (mApplication.getSelectedSecondaryNumber().isEcNumber()) {
			String ecChecked = mApplication.getDataFromDevice("PREF_EC_CHECKED_KEY");
			if ("Y".equalsIgnoreCase(ecChecked)) {
				dismissLoadingDialog();
				if (handleEcNumberDocMissing())
					return;
				if (handleEcNumberNotActivated())
					return;
			} else {
				showLoadingDialog();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onSecondaryNumberDialClicked(position);
					}
				}, 1000);
				return;
			}
		}
		Intent intent = new Intent(this, DialPadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fromMain", true);
		startActivity(intent);
	}

	@Override
	public void onSecondaryNumberSmsClicked(final int ecPosition) {
		LogManager.i(TAG, "onSecondaryNumberSmsClicked");
		// Same EC gate as the dial handler; ecPosition is only used to repeat the call, and the
		// chat room list opens once the gate passes or for non-EC numbers.
		if (mApplication.getSelectedSecondaryNumber().isEcNumber()) {
			String ecChecked = mApplication.getDataFromDevice("PREF_EC_CHECKED_KEY");
			if ("Y".equalsIgnoreCase(ecChecked)) {
				dismissLoadingDialog();
				if (handleEcNumberDocMissing())
					return;
				if (handleEcNumberNotActivated())
					return;
			} else {
				showLoadingDialog();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onSecondaryNumberSmsClicked(ecPosition);
					}
				}, 1000);
				return;
			}
		}
		Intent i = new Intent(this, ChatRoomListActivity.class);
		startActivity(i);
	}

	@Override
	public void onSecondaryNumberSuspend() {
		LogManager.i(TAG, "onSecondaryNumberSuspend");
		if (mApplication.getSelectedSecondaryNumber() != null) {
			SecondaryNumber selected = SecondaryNumberHandler.getInstance(mApplication).getSecondaryNumber(mApplication.getSelectedSecondaryNumber().getMsisdn());
			mApplication.setSelectedSecondaryNumber(selected);

		}
		// OTT users see the suspend dialog through DisplayDialogActivity's flag; everyone else
		// gets the postpaid suspend message.
		if (mApplication.isOTT()) {
			Intent intent = new Intent(this, DisplayDialogActivity.class);
			intent.putExtra("showSuspendDialog", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} else {
			onPostPaidAonSuspend();
		}
		Intent i = new Intent("com.pelterel.aon.RECHECK_STATUS");
		sendBroadcast(i);
	}

	/**
	 * May be called off the UI thread, so the fragment is looked up first and recheckExpiry runs
	 * on the UI thread; the list fragment must be attached or the runnable throws.
	 */
	public void refreshAonStatus() {
		final SecondaryNumberListFragment fragment = (SecondaryNumberListFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.SecondaryNumberList.name());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogManager.i(TAG, "fragment.checkExpiry();");
				fragment.recheckExpiry();
			}
		});
	}

	private void checkEcDelayApi() {
		final String ecProcess = mApplication.getDataFromDevice("PREF_EC_CHECKED_KEY");
		LogManager.d("56332", "checkEcDelayApi: " + ecProcess);
		// "ERR", in any case, shows the general error with a fixed code unless the debug ignore
		// flag is set. "N" re-runs this check every second on the main looper until the value
		// changes. Any other value, null included, does nothing.
		if ("ERR".equalsIgnoreCase(ecProcess) && !Debug.DEBUG_IGNORE_EC_ERROR) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String errorCodeStr = "3050";
					if (errorCodeStr.startsWith("#")) {
						errorCodeStr = errorCodeStr.substring(1);
					}
					String message = mApplication.getStringByApp(R.array.msg_api_general_error)
							+ " [" + errorCodeStr + "]" + "";
					showAlertDialog(message, mApplication.getStringByApp(R.array.btn_ok), true);
				}
			});
		} else if ("N".equalsIgnoreCase(ecProcess)) {
			// EC check still pending; poll again
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkEcDelayApi();
				}
			}, 1000);
		}
	}

	/**
	 * Creates 301 rooms for each of two sender numbers, each holding 15 unread incoming chats,
	 * 9030 chats in all. Recipients are the prefix plus the loop index, so j = 7 gives
	 * "852100007". Message text is "Hallo " plus a random 0 to 49 plus "1", so a draw of 7 gives
	 * "Hallo 71".
	 */
	protected class SeedDebugChatRoomsTask extends AsyncTask<Void, Void, Boolean>
	{
		String aon = "85212345678";
		@Override
		protected Boolean doInBackground(Void... params) {
			LogManager.i("TestMethodTask", "do in bg");
			AonChatDbHandler dbHandler = new AonChatDbHandler(SecondaryNumberListActivity.this);
			for (int j = 0; j < 301; j++) {
				String from = aon, to = "85210000" + j;
				ArrayList<String> members = new ArrayList<String>();
				members.add(to);
				members.add(from);
				AonChatRoom chatRoom = AonChatRoomHandler.getInstance(getApplicationContext()).createChatRoom(
						members, "Room " + j);
				Random r = new Random();
				for(int i = 0; i < 15; i++) {
					AonChat chat = new AonChat(chatRoom.getId() + "",
							"0",
							to,
							from,
							System.currentTimeMillis(),
							"Hallo " + r.nextInt(50) + "1",
							null,
							null,
							true);
					chat.setCreateTime(System.currentTimeMillis());
					chat.setIsRead(false);
					chat.setIsSendByMe(false);
					chat.setIsSent(true);
					dbHandler.insert(chat);
				}
				LogManager.d("TestMethodTask", "Added chat room " + j + ", chatroomId:" + chatRoom.getId());
			}
			// The second pass changes only the sender, so room names "Room 0" to "Room 300" appear
			// twice with different members.
			aon = "85212345679";
			for (int j = 0; j < 301; j++) {
				String from = aon, to = "85210000" + j;
				ArrayList<String> members = new ArrayList<String>();
				members.add(to);
				members.add(from);
				AonChatRoom chatRoom = AonChatRoomHandler.getInstance(getApplicationContext()).createChatRoom(
						members, "Room " + j);
				Random r = new Random();
			for(int i = 0; i < 15; i++) {
				AonChat chat = new AonChat(chatRoom.getId() + "",
						"0",
						to,
						from,
						System.currentTimeMillis(),
						"Hallo " + r.nextInt(50) + "1",
						null,
						null,
						true);
				chat.setCreateTime(System.currentTimeMillis());
				chat.setIsRead(false);
				chat.setIsSendByMe(false);
				chat.setIsSent(true);
				dbHandler.insert(chat);
			}
				LogManager.d("TestMethodTask", "Added chat room " + j + ", chatroomId:" + chatRoom.getId());
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean aVoid)
		{
			super.onPostExecute(aVoid);
			LogManager.i("TestMethodTask", "onPostExecute");
			// The loading dialog from onPreExecute is dismissed on the UI thread after all inserts
			// finish.
			dismissLoadingDialog();
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
		}
	}
}
