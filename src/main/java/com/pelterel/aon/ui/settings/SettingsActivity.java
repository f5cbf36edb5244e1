/*
 * Runs the settings screen for the currently selected secondary number. It swaps pages in the
 * content container and sets the top banner buttons to match each page. User actions arrive
 * through listener callbacks. A settings change for a normal number goes through the generic
 * update API and comes back in onSettingsUpdated; for EC numbers it goes through alias or route
 * calls with inline callbacks. Deleting a number chains confirmation dialogs, the deprovision API,
 * cleanup in onDeprovisionAon, DeleteAonTask and a success dialog that starts a subscription
 * check. Four AsyncTasks (backup, label update, restore, delete) each show a loading dialog while
 * they rewrite contacts or export chat history.
 */
package com.pelterel.aon.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.UriForFile;
import com.pelterel.aon.logic.chat.AonChat;
import com.pelterel.aon.logic.chat.AonChatHandler;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;
import com.pelterel.aon.logic.common.CommonApiCallback;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.storage.AonFileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.ApiCoordinator.TaskType;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.DeviceContactsListFragment;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.recents.CallLogCoordinator;
import com.pelterel.aon.ui.setup.WebappActivity;
import com.priretec.vakalibrary.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment listener plus two API callback interfaces, so the activity itself is
 * passed as the callback to updateAonSettings and deprovisionAon, whose results land in
 * onSettingsUpdated and onDeprovisionAon.
 */
public class SettingsActivity extends CommonActivity implements OnSettingsClickedListener, SettingsApiCallBack, DeprovisionAonCallBack {

	/**
	 * Assigned in onCreate only after the killed-app check passes; used for the settings update,
	 * EC alias and route, and deprovision calls.
	 */
	private ApiCoordinator mApiCoordinator;
	private Context mContext;
	
	@Override
	public void onResume(){
		super.onResume();
		// Same early exit as onCreate, so a killed-app instance never touches fragments that were
		// never set up.
		if(mIsKilledApp)
			return;
		// Acts only when the content container currently holds a SettingsFragment; on the label,
		// restore or roaming pages it does nothing.
		refreshWording();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Returns before setContentView, so a killed-app instance has no layout and no
		// coordinator.
		if(mIsKilledApp)
			return;
		
		setContentView(R.layout.activity_theme);
		mApiCoordinator = ApiCoordinator.getInstance(getApplicationContext());
				
		// Only on a fresh start. After recreation the fragment manager restores previously added
		// fragments, so adding the settings page again would stack a duplicate.
		if (savedInstanceState == null) {
			TopBannerThemeFragment top_banner = (TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			top_banner.setBannerMode(TopBannerThemeFragment.BannerMode.LeftBtn);
			top_banner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
			top_banner.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
			top_banner.displayDivider(true);
			
			SecondaryNumber aon = mApplication.getSelectedSecondaryNumber();
			// A non-EC number gets the settings page at once. An EC number first fetches its
			// document status, and the page is added from the callback.
			if(!aon.isEcNumber())
				addFragment(R.id.content_fragment_container, new SettingsFragment(), FragmentTags.Settings.name());
			else{
			//add ec display
				UserProfile prof = UserProfileHandler.getInstance(mApplication.getApplicationContext()).getUserProfile();
				// Asks the server for the EC number's photo and ID document status, keyed by the
				// user's primary MSISDN and the EC MSISDN.
				ApiCoordinator.getInstance(this).getEcDocStatus(prof.getPrimaryMsisdn(), 
						aon.getMsisdn(), TaskType.SingleTask, new CommonApiCallback() {
					
					@Override
					public void successCallback(Object object) {
						try{
							JSONObject response = new JSONObject((String)object);
							JSONObject result = response.optJSONObject("result");
							// A response without a result object leaves both stored preferences as
							// they were.
							if(result != null){
								// optBoolean falls back to false when a field is absent or not a
								// boolean, so a missing field is stored as N.
								boolean isEcCard = result.optBoolean("photoStatus", false);
								boolean isEcId = result.optBoolean("hkidStatus",false);
								mApplication.storeDataToDevice("PREF_EC_DOC_KEY", (isEcCard) ? "Y" : "N");
								mApplication.storeDataToDevice("PREF_EC_ID_KEY", 
										(isEcId ) ? "Y" : "N");
							}
						}catch(JSONException jsone){
							jsone.printStackTrace();
						}
						// For EC numbers the settings page is added only here, after the doc
						// status call returns, even when its JSON fails to parse; failCallback
						// shows the error instead.
						addFragment(R.id.content_fragment_container, new SettingsFragment(), FragmentTags.Settings.name());
					}
					
					@Override
					public void onPreCallApi() {
						SettingsActivity.this.onPreCallApi();
					}
					
					@Override
					public void onPostCallApi() {
						SettingsActivity.this.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						// The server error code is mapped through the getServiceStatus key before
						// it is appended to the general error message.
						showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_getServiceStatus), mApplication.getStringByApp(R.array.btn_ok));
					}
				}, 500);
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		boolean killedApp = mIsKilledApp;

		if(killedApp)
			return;
	}
	
	/**
	 * First step of the delete flow started by onDeleteClicked. OK moves to the final
	 * confirmation; Cancel only dismisses.
	 */
	private void promptDeleteContract1(){
		showAlertDialog("", 
				mApplication.getStringByApp(R.array.msg_setting_deleteNumber_OTTcontract),
				mApplication.getStringByApp(R.array.btn_ok),
				mApplication.getStringByApp(R.array.btn_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						promptDeleteFinalConfirm();
					}
				},
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Same as the first prompt, but with the proceed wording and a Confirm button; confirming also
	 * leads to the final confirmation.
	 */
	private void promptDeleteContract2(){
		showAlertDialog("",
				mApplication.getStringByApp(R.array.msg_setting_deleteNumber_OTTcontract_proceed),
				mApplication.getStringByApp(R.array.btn_confirm),
				mApplication.getStringByApp(R.array.btn_cancel), 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						promptDeleteFinalConfirm();
					}
				},
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Last confirmation before deprovisioning. Confirming sends a one-element list holding the
	 * selected number, with this activity as the callback, so the result arrives in
	 * onDeprovisionAon.
	 */
	private void promptDeleteFinalConfirm(){
		showAlertDialog("",
				mApplication.getStringByApp(R.array.label_setting_deleteNumber_removeLabel), 
				mApplication.getStringByApp(R.array.btn_confirm),
				mApplication.getStringByApp(R.array.btn_cancel), 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// call the AON deprovision API
						dialog.dismiss();
						
						UserProfile prof = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
						ArrayList<SecondaryNumber> list = new ArrayList<SecondaryNumber>();
						list.add(mApplication.getSelectedSecondaryNumber());
						
						// The trial flag is recorded now because onDeprovisionAon clears the trial
						// state. promptDeleteSuccess later reads this flag to choose the delayed
						// subscription check.
						if(mApplication.isInTrial()){
							mIsDeprovisioningTrial = true;
						}
						
						mApiCoordinator.deprovisionAon(SettingsActivity.this, prof.getPrimaryMsisdn(), list, TaskType.SingleTask);
					}
				},
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Shown by DeleteAonTask once cleanup finishes, and it has only an OK button. OK registers
	 * this activity as listener on a new AonAppChecker and starts a subscription status check as
	 * the start of a serial task.
	 */
	private void promptDeleteSuccess(){
		showAlertDialog("",
				mApplication.getStringByApp(R.array.label_setting_deleteNumber_success),
				mApplication.getStringByApp(R.array.btn_ok),
				null,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int buttonId) {
						try{
							dialog.dismiss();
							AonAppChecker checker = new AonAppChecker(SettingsActivity.this);
							UserProfile prof = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
							checker.addListener(SettingsActivity.this);
							if(mIsDeprovisioningTrial){
								// A trial deletion uses the delayed check with a delay argument of
								// 10 * 1000 = 10000. Other deletions use the after-delete check
								// with no delay.
								checker.checkSubscritpionStatusWithDelay(prof.getPrimaryMsisdn(), true, TaskType.SerialTaskStart, 10 * 1000);
							}else
								checker.checkSubscritpionStatusAfterDeleteAon(prof.getPrimaryMsisdn(), true, TaskType.SerialTaskStart);
						}catch(Exception e){
							// Any exception while starting the check is only printed; the dialog
							// has already been dismissed.
							e.printStackTrace();
						}
					}
				},
				null);
	}

	@Override
	public void onSubStatusClicked() {
	}
	
	@Override
	public void onBackBtnClicked()
	{
		// The page is popped first, and the banner is corrected afterwards.
		super.onBackBtnClicked();
		onBackPressed();
		
		// Runs only when a fragment tagged Settings is found. It restores the empty right button
		// and the divider that onLabelClicked and onRestoreClicked change.
		if(getSupportFragmentManager().findFragmentByTag(FragmentTags.Settings.name()) != null){
			TopBannerThemeFragment banner = ((TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment));
			banner.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
			banner.displayDivider(true);
		}
	}
	
	@Override
	public void onDoneBtnClicked()
	{
		super.onDoneBtnClicked();
		// determine which fragment is displayed
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
		// Done appears on the restore list and on the label page, and the type of the fragment in
		// the container decides which one is being confirmed.
		if (fragment instanceof DeviceContactsListFragment) {
			final ArrayList<Contact> list = ((DeviceContactsListFragment)fragment).getSelectedContactList();
			
			LogManager.i("onDoneBtnClicked", "DeviceContactsListFragment list size:" + list.size());
			// An empty selection does nothing. A non-empty one asks for confirmation, then
			// RestoreContactTask strips the selected number's prefix and label from those
			// contacts.
			if(list.size() > 0){
				showAlertDialog("",
						mApplication.getStringByApp(R.array.msg_contact_removeConfirm),
						mApplication.getStringByApp(R.array.btn_ok),
						mApplication.getStringByApp(R.array.btn_cancel), 
						new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										RestoreContactTask task = new RestoreContactTask(list, mApplication.getSelectedSecondaryNumber().getPrefix());
										task.execute();
									}
								},
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
			}
		} else {
			// assume SettingsThemeFragment, Done is only visible in Restore / Label page
			SettingsThemeFragment label = (SettingsThemeFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.SettingsLabel.name());
			// A null edited number means there is nothing to save, so no task starts.
			SecondaryNumber sNumber = label.getEditedSecondaryNumber();
			
			if(sNumber == null)
				return;

			// update secondary number table
			UpdateLabelTask task = new UpdateLabelTask(sNumber.getPrefix(), sNumber.getLabel());
			task.execute();
		}
	}
	
	/**
	 * Writes every chat room containing the number, with all its messages, into a text file in the
	 * app folder on a worker thread. It then opens a share chooser with a subject, a body and that
	 * file as the stream.
	 */
	private class BackupSmsTask extends AsyncTask<Void, Void, Boolean>{
		
		private SecondaryNumber aon = null;
		private ContactsCoordinator contactsCoordinator = null;
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
		 * after the background work completes.
		 */
		private String filename = null;
		
		public BackupSmsTask(SecondaryNumber aon){
			this.aon = aon;
			// Built in the constructor, which runs on the thread that creates the task.
			contactsCoordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Drops leading characters of the MSISDN: 2 for EC numbers, 3 otherwise. For example,
			// a non-EC 99912345678 becomes 12345678.
			String msisdn = aon.getMsisdn().substring((aon.isEcNumber()) ? 2 : 3);
			String subject = mApplication.getStringByApp(R.array.msg_backupSms_subject);
			// The _AON_ placeholder in the subject and body text is replaced with the trimmed
			// number.
			subject = subject.replace("_AON_", msisdn);
			String contents = mApplication.getStringByApp(R.array.msg_backupSms_content);
			contents = contents.replace("_AON_", msisdn);
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, contents);
			
			try{
				AonFileHandler fileHandler = new AonFileHandler(getApplicationContext());
				
				// The file is exposed through UriForFile rather than a raw file path. Any failure
				// here or when starting the chooser is printed, and no share sheet appears.
				intent.putExtra(Intent.EXTRA_STREAM,
						UriForFile.getUriForFile(getApplicationContext(), new File(fileHandler.getAppFolderPath(), filename)));
				startActivity(Intent.createChooser(intent, null));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// load chat rooms
			ArrayList<AonChatRoom> roomList = AonChatRoomHandler.getInstance(getApplicationContext())
					.getChatRoomWithMember(aon.getMsisdn(), AonChatRoom.FIELD_LAST_UPDATE_TIME, true);
			ArrayList<Object> contacts = null;
			// A null room list becomes empty and contacts stay null. The loop then never runs, so
			// getContact is never reached with a null list.
			if(roomList == null){
				roomList = new ArrayList<AonChatRoom>();
			}else{
				contacts = contactsCoordinator.getContactsList(aon.getPrefix());
			}
			
			LogManager.d("backup", "chat room num: "+roomList.size());
			// save to file
			try{
				AonFileHandler fileHandler = new AonFileHandler(getApplicationContext());
				
				SecondaryNumber primary = mApplication.getSelectedSecondaryNumber();
				filename = mApplication.getStringByApp(R.array.msg_backupSms_attachmentName);
				// The attachment name uses the same 2-or-3 character trim, but the choice is based
				// on the selected number's EC flag.
				filename = filename.replace("_AON_", aon.getMsisdn().substring((primary.isEcNumber()) ? 2 : 3) );
				
				// delete file if exist
				(new File(fileHandler.getAppFolderPath(), filename)).delete();
				
				File attachment = new File(fileHandler.getAppFolderPath(), filename);
				OutputStreamWriter writer = new OutputStreamWriter(	new FileOutputStream(attachment));
				
				// Day-month-year format for the date line that heads each message.
				DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				
				for(int i = 0; i < roomList.size(); i++){
					AonChatRoom room = roomList.get(i);
					
					LogManager.d("backup", "load chat room: " + room.getName());
					writer.write("-------------------------------------------\n");
					writer.write(mApplication.getStringByApp(R.array.label_backupSms_msgHistory)+"\n");
					
					// Per room, maps each member's trimmed number to its display text; it is used
					// to label the sender of every message in that room.
					HashMap<String, String> contactsHash = new HashMap<String, String>();
					
					String memberString = "";
					Iterator<String> i1 = room.getMembers().iterator();
					while(i1.hasNext()){
						String member = i1.next();
						String number = member;
						
						// A member that starts with the number's prefix has its first 4 characters
						// dropped before display and lookup.
						if(member.startsWith(aon.getPrefix())){
							number = member.substring(4);
						}
						
						// get display name
						if(number.equals(aon.getMsisdn())){
							memberString = number + "\n" + memberString;
							contactsHash.put(number, number);
						}else {
							// The untrimmed member string is passed in; getContact adds the prefix
							// when it is missing.
							Contact candidate = getContact(contacts, member, aon.getPrefix());
							if(candidate == null){
								memberString += number+"\n";
								contactsHash.put(number, number);
							}else{
								memberString += number+" ("+getDisplayableContactName(candidate)+")\n";
								contactsHash.put(number, getDisplayableContactName(candidate));
							}
						}
					}
					writer.write(memberString+"\n\n");
					
					ArrayList<AonChat> history = AonChatHandler.getInstance(getApplicationContext()).getChat(room.getId()+"", false);
					StringBuffer buffer = new StringBuffer();
					for(AonChat chat : history){
						// Messages with null or empty text are left out of the export.
						if(chat.getMessage() == null || chat.getMessage().length() == 0)
							continue;
						
						buffer.append(formatter.format(new Date(chat.getCreateTime()))+"\n");
						String sender = chat.getFromMember();
						// The sender gets the same 4-character strip as the members, so it matches
						// the contactsHash keys. A sender that is not a room member prints as
						// null.
						if(sender.startsWith(aon.getPrefix()))
							sender = sender.substring(4);
						buffer.append(contactsHash.get(sender) + ": "+chat.getMessage()+"\n\n");
						
						// The buffer is flushed once it passes 10 * 1000 = 10000 characters, which
						// keeps memory bounded for long histories. The remainder is written after
						// the loop.
						if(buffer.length() > 10 * 1000){
							writer.write(buffer.toString());
							buffer = new StringBuffer();
						}
					}
					if(buffer.length() > 0)
						writer.write(buffer.toString());
				}
				writer.write("-------------------------------------------\n");
				writer.write("End of file.");
				
				writer.close();
			} catch(Exception e){
				e.printStackTrace();
				// Any failure to read or write ends the task with false, leaving a partial file if
				// writing had started.
				return false;
			}
			
			return true;
		}
		
		/**
		 * Prepends the prefix unless the number already starts with it. It then scans only the
		 * Contact entries, comparing each raw contact number exactly, and returns the first match,
		 * or null when none matches.
		 */
		private Contact getContact(ArrayList<Object> contacts, String number, String prefix){
			String searchNumber = number;
			if(!searchNumber.startsWith(prefix)){
				searchNumber = new String(prefix + searchNumber);
			}
			LogManager.d("getContact", "target: "+searchNumber);
			for(Object candidate : contacts){
				if(candidate instanceof Contact){
					Contact contact = (Contact)candidate;
					
					Iterator<RawContact> i1 = contact.getRawContactList().iterator();
					while(i1.hasNext()){
						RawContact currentRaw = i1.next();
						String currentNumber = currentRaw.getNumber();
						LogManager.d("getContact", "phone: "+currentNumber);
						if(currentNumber.equals(searchNumber)){
							return contact;
						}
					}
				}
			}
			
			return null;
		}

		/**
		 * Joins first and last name with a space when both are non-empty. With only a first name
		 * it uses that; otherwise it returns the last name as is. For example, ("Ann", "") gives
		 * "Ann" and (null, "Lee") gives "Lee".
		 */
		private String getDisplayableContactName(Contact contact){
			String firstName = contact.getFirstName();
			String lastName = contact.getLastName();
			
			String displayName = "";
			if(firstName != null && firstName.length() > 0 && lastName != null && lastName.length() > 0){
				displayName = firstName + " " + lastName;
			}else if(firstName != null && firstName.length() > 0){
				displayName = firstName;
			}else{
				displayName = lastName;
			}
			
			return displayName;
		}
	}
	
	@Override
	public void onLabelClicked()
	{
		// pre-set
		replaceFragment(R.id.content_fragment_container, new SettingsThemeFragment(), FragmentTags.SettingsLabel.name(), true, FragmentTags.SettingsLabel.name());
		TopBannerThemeFragment top_banner = (TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
		// Done is the trigger that saves the label; UpdateLabelTask resets the button to Empty
		// afterwards.
		top_banner.setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
	}
	
	@Override
	public void onRestoreClicked()
	{
		// Opens the device contact list in restore mode. Done confirms the selection, Cancel
		// replaces Back on the left, and the divider is hidden until RestoreContactTask or
		// onBackBtnClicked restores the banner.
		replaceFragment(R.id.content_fragment_container, 
				DeviceContactsListFragment.getInstance(DeviceContactsListFragment.Mode.Restore),
				FragmentTags.RestoreDeviceContacts.name(), true, FragmentTags.RestoreDeviceContacts.name());
		TopBannerThemeFragment top_banner = (TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
		
		top_banner.setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
		top_banner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Cancel);
		top_banner.displayDivider(false);
	}

	@Override
	public void onSettingsUpdated(String apiResult) {
		// update the UI
		if (apiResult==null || apiResult.startsWith("#") || apiResult.isEmpty()) {
			String errorCode = "";
			// The text after # is shown as the error code; for example, "#42" appends "42" to the
			// general error message.
			if(apiResult != null && apiResult.startsWith("#"))
				errorCode = apiResult.substring(1);
			showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
		} else {
			// read the result code
			String code = readJSONObjectByName(apiResult, "code");
			String status = readJSONObjectByName(apiResult, "status");
			String result = readJSONObjectByName(apiResult, "result");
			
			// On OK the visible settings page is redrawn and its number is saved to the local
			// secondary number table. Any other status shows the server code mapped through the
			// aonSettingUpdate key.
			if (status.equals("OK")) {
				// get the SettingsFragment
				SettingsFragment fragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
				if (fragment!=null) {
					fragment.updateSettingsView();
					SecondaryNumberHandler.getInstance(getApplicationContext()).updateSecondaryNumber(fragment.getSecondaryNumber());
				}
			} else {
				showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_aonSettingUpdate), mApplication.getStringByApp(R.array.btn_ok));
			}
		}
	}

	/**
	 * Commits one number's settings. An EC number goes to the alias call when includeLabel is
	 * true, or to the route call when it is false. Other numbers go to updateAonSettings, whose
	 * result returns in onSettingsUpdated.
	 */
	@Override
	public void onSettingsChanged(SecondaryNumber number, boolean includeLabel) {
		// call the API to commit the change
		
		UserProfile objUserProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
		
		ArrayList<SecondaryNumber> list = new ArrayList<SecondaryNumber>();
		list.add(number);
		if(number.isEcNumber()){
			if(includeLabel){
				mApiCoordinator.setEcNumberAlias(objUserProfile.getPrimaryMsisdn(), 
						number.getMsisdn(), 
						number.getLabel(), 
						TaskType.SingleTask,
						new CommonApiCallback() {
					
					// Both EC callbacks refresh the page and save the fragment's number only after
					// the server accepts the change.
					@Override
					public void successCallback(Object object) {
						// get the SettingsFragment
						SettingsFragment fragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
						if (fragment!=null) {
							fragment.updateSettingsView();
							SecondaryNumberHandler.getInstance(getApplicationContext()).updateSecondaryNumber(fragment.getSecondaryNumber());
						}
					}
					
					@Override
					public void onPreCallApi() {
						SettingsActivity.this.onPreCallApi();
					}
					
					@Override
					public void onPostCallApi() {
						SettingsActivity.this.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_aonSettingUpdate), mApplication.getStringByApp(R.array.btn_ok));
					}
				}, 0);
				
			}else{
				// Routing goes to voicemail only when the incoming-calls setting is exactly VM;
				// any other value sends false.
				boolean toVM = (number.getIncomingCallsTo().equals("VM")) ? true : false;
				
				mApiCoordinator.setEcNumberRoute(objUserProfile.getPrimaryMsisdn(), 
						number.getMsisdn(), 
						toVM, 
						TaskType.SingleTask,
						new CommonApiCallback() {
					
					@Override
					public void successCallback(Object object) {
						// get the SettingsFragment
						SettingsFragment fragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
						if (fragment!=null) {
							fragment.updateSettingsView();
							SecondaryNumberHandler.getInstance(getApplicationContext()).updateSecondaryNumber(fragment.getSecondaryNumber());
						}
					}
					
					@Override
					public void onPreCallApi() {
						SettingsActivity.this.onPreCallApi();
					}
					
					@Override
					public void onPostCallApi() {
						SettingsActivity.this.onPostCallApi();
					}
					
					@Override
					public void failCallback(ErrorType errorType, String errorCode) {
						showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+AonErrorCode.getCode(errorCode, AonErrorCode.KeyApi.proxy_aonSettingUpdate), mApplication.getStringByApp(R.array.btn_ok));
					}
				}, 0);
			}
		}else
			mApiCoordinator.updateAonSettings(this, objUserProfile.getPrimaryMsisdn(), list, TaskType.SingleTask);
	}

	@Override
	public void onDeleteClicked() {
		//determine if it is able to be deleted
		LogManager.d("onDeleteClicked", "is ableToDelete?"+mApplication.getSelectedSecondaryNumber().isAbleToDelete());
		// A number that is not allowed to be deleted gets the plan message. Otherwise the chain
		// starts: promptDeleteContract1, then promptDeleteFinalConfirm, then the deprovision API.
		if(!mApplication.getSelectedSecondaryNumber().isAbleToDelete()){
			showAlertDialog(mApplication.getStringByApp(R.array.msg_monthPlan_notAllowDeprovision), mApplication.getStringByApp(R.array.btn_ok));
		}else{
			promptDeleteContract1();
		}
	}

	@Override
	public void onDeprovisionAon(String apiResult) {
		// Uses the same failure rules as onSettingsUpdated: null, empty or #-prefixed results show
		// the general error with any code that follows the #.
		if (apiResult==null || apiResult.startsWith("#") || apiResult.isEmpty()) {
			String errorCode = "";
			if(apiResult != null && apiResult.startsWith("#"))
				errorCode = apiResult.substring(1);
			showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+errorCode, mApplication.getStringByApp(R.array.btn_ok), true);
		} else {
			// read the result code
			String code = readJSONObjectByName(apiResult, "code");
			String status = readJSONObjectByName(apiResult, "status");
			String result = readJSONObjectByName(apiResult, "result");
			
			// After server success, cleanup runs in this order: the logout task, the
			// sipProvisioned flag, the call log, the trial state and the contacts. DeleteAonTask
			// ends it by showing the success dialog.
			if (status.equals("OK")) {
				//hess logout
				ArrayList<SecondaryNumber> array = new ArrayList<SecondaryNumber>();
				array.add(mApplication.getSelectedSecondaryNumber());
				LogoutAONHessTask task = new LogoutAONHessTask(array, false);
				task.execute();
				mApplication.storeDataToDevice("sipProvisioned", "N");
				
				//delete call log according to {file, sip}
				CallLogCoordinator coordinator = new CallLogCoordinator(mApplication.isInTrial());
				// Stays 0 when there is no selected number, because both delete calls sit inside
				// the null check.
				int rows = 0;
				
				if(mApplication.getSelectedSecondaryNumber() != null)
					if(mApplication.isSIPEnabled(mApplication.getSelectedSecondaryNumber())){
						LogManager.i("onDeprovisionAon", "delete sip call log of " + mApplication.getSelectedSecondaryNumber().getPrefix());
						rows = coordinator.deleteSIPCallLog(getApplicationContext(), mApplication.getSelectedSecondaryNumber());
					}else{
						LogManager.i("onDeprovisionAon", "delete normal call log of " + mApplication.getSelectedSecondaryNumber().getPrefix());
						rows = coordinator.deleteCallLog(getApplicationContext(), mApplication.getSelectedSecondaryNumber().getPrefix());
					}
				LogManager.i("onDeprovisionAon", "delete call log result: " + rows);
				
				// isInTrial was already read above for the call log coordinator. The stored trial
				// flag and the in-memory flag are cleared only after that read.
				if(mApplication.isInTrial()){
					mApplication.storeDataToDevice("TRIAL_NOT_ENDED_PREF_KEY", "false");
					mApplication.setIsInTrial(false);
				}
				// delete contacts
				ArrayList<Object> contacts = (new ContactsCoordinator(getApplicationContext(), mApplication)).getContactsList(mApplication.getSelectedSecondaryNumber().getPrefix());
				DeleteAonTask dTask = new DeleteAonTask(contacts, mApplication.getSelectedSecondaryNumber().getPrefix());
				dTask.execute();
			} else {
				showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)+AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyDeprovision), mApplication.getStringByApp(R.array.btn_ok));
			}
		}
	}

	@Override
	public void onBackupSmsClicked() {
		new BackupSmsTask(mApplication.getSelectedSecondaryNumber()).execute();
	}
	
	/**
	 * Replaces the old [label] tag with the new one in the suffix of every contact under the
	 * prefix. Back on the main thread it saves the edited number and commits it through
	 * onSettingsChanged.
	 */
	private class UpdateLabelTask extends AsyncTask<String, Void, Boolean> {
		String mPrefix = null;
		String mLabel = null;
		String mOldLabel = null;
		ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
		
		public UpdateLabelTask(String prefix, String label) {
			mLabel = label;
			mPrefix = prefix;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			
			// reset button
			TopBannerThemeFragment top_banner = (TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			// The right button is reset before the null check, so Done disappears even when
			// nothing is saved.
			top_banner.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
			
			// get the SettingsThemeFragment
			SettingsThemeFragment label = (SettingsThemeFragment)getSupportFragmentManager().findFragmentByTag(FragmentTags.SettingsLabel.name());
			SecondaryNumber sNumber = label.getEditedSecondaryNumber();

			// With no edited number the task stops here, so the label page stays open and no API
			// call is made.
			if(sNumber == null)
				return;

			SecondaryNumberHandler.getInstance(getApplicationContext()).updateSecondaryNumber(sNumber);
			
			// update banner
			top_banner.updateBanner();
			
			// Returns to the settings page first. The commit then passes includeLabel as true,
			// which routes EC numbers to the alias call.
			onBackPressed();
			onSettingsChanged(sNumber, true);
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			// Stays empty when no stored number has this prefix, which makes oldLabel "[]".
			mOldLabel = "";
			UserProfile objUserProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
			ArrayList<SecondaryNumber> sNumbers = SecondaryNumberHandler.getInstance(getApplicationContext()).getSecondaryNumber(objUserProfile.getPrimaryMsisdn(), SecondaryNumber.FIELD_ID, true);
			Iterator<SecondaryNumber> i1 = sNumbers.iterator();
			while(i1.hasNext()){
				SecondaryNumber current = i1.next();
				if(current.getPrefix().equals(mPrefix)){
					mOldLabel = current.getLabel();
					break;
				}
			}
			
			// labels are kept in the contact suffix wrapped in brackets
			String newLabel = "["+mLabel+"]";
			String oldLabel = "["+mOldLabel+"]";
			LogManager.d("updateLabel", oldLabel+" -> "+newLabel);
			
			// do not update for ec number as we no longer use suffix label format
			if(!mApplication.getSelectedSecondaryNumber().isEcNumber())
			{
				ArrayList<Object> contacts = coordinator.getContactsList(mPrefix);
				
				Iterator<Contact> i2 = ((ArrayList<Contact>)(ArrayList)contacts).iterator();
				while(i2.hasNext()){
					Contact contact = i2.next();
					
					// Example: with suffix "Work [Old]", old label Old and new label New, removing
					// "[Old]" leaves "Work ", and appending gives "Work  [New]". A null or empty
					// suffix becomes just "[New]", and a suffix that already contains "[New]" is
					// kept.
					if(contact.getSuffix() != null)
						contact.setSuffix(contact.getSuffix().replace(oldLabel, ""));
					
					String updateName = contact.getSuffix();
					
					if(updateName == null || updateName.length() == 0){
						updateName = newLabel;
					}else{
						// certain invalid format handling
						if(updateName.indexOf(newLabel) == -1){
							updateName = updateName + " " + newLabel;
						}
					}
					contact.setSuffix(updateName);
				}
				
				// All changed contacts are written back in a single call after the loop.
				coordinator.updateContactNames(contacts);
			}
			// The Boolean result is null, and onPostExecute does not read it.
			return null;
		}
	}
	
	/**
	 * Turns the selected contacts back into plain device contacts. It removes the current label
	 * tag from each suffix and the prefix from each matching number, then records one
	 * ContactRemoved behavior per contact.
	 */
	private class RestoreContactTask extends AsyncTask<String, Void, Boolean> {
		ArrayList<Contact> mList = null;
		String mPrefix = null;
		ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
		
		public RestoreContactTask(ArrayList<Contact> list, String prefix) {
			mList = list;
			mPrefix = prefix;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Leaves the restore page, then restores the Empty right button and the Back left
			// button that onRestoreClicked changed.
			onBackPressed();
			
			TopBannerThemeFragment banner = ((TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment));
			banner.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
			banner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			String curLabel = "["
					+ mApplication.getSelectedSecondaryNumber().getLabel()
					+ "]";
			
			int prefixLength = mPrefix.length();
			Iterator<Contact> i1 = mList.iterator();
			
			while(i1.hasNext()){
				Contact current = i1.next();
				if(current.getSuffix() != null)
					current.setSuffix(current.getSuffix().replace(curLabel, ""));
				
				// remove aon prefix from the numbers
				Iterator<RawContact> i2 = current.getRawContactList().iterator();
				while(i2.hasNext()){
					RawContact currentRawContact = i2.next();
					// indexOf == 0 means the number starts with the prefix. A number equal to the
					// prefix becomes empty; otherwise the prefix is cut and remove852 is applied.
					// For example, with prefix 123 the number 123456 becomes remove852("456").
					if(currentRawContact.getNumber().indexOf(mPrefix) == 0){
						if(currentRawContact.getNumber().length() == prefixLength){
							currentRawContact.setNumber("");
						}else{
							currentRawContact.setNumber(
									PhoneNumUtil.remove852(currentRawContact.getNumber().substring(prefixLength)));
						}
					}
				}

				// update raw contact
				coordinator.updateExistingNumbers(current);
				// update contact
				coordinator.updateContactName(current.getContact_id(), current.getFirstName(), current.getLastName(), current.getSuffix());
				
				BehaviorCoordinator bCoordator = new BehaviorCoordinator(getApplicationContext(), mApplication);
				bCoordator.increaseBehaviorCount(
						UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn(), 
						mApplication.isOTT(),
						BehaviorCoordinator.Behavior.ContactRemoved);
			}
			
			return null;
		}
	}
	
	/**
	 * Deletes every raw contact whose number starts with the deleted number's prefix. Entries in
	 * the list that are not Contact objects are skipped.
	 */
	private class DeleteAonTask extends AsyncTask<String, Void, Boolean> {
		ArrayList<Object> mList = null;
		String mPrefix = null;
		ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
		
		public DeleteAonTask(ArrayList<Object> list, String prefix) {
			mList = list;
			mPrefix = prefix;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			
			// increment behavior counts
			BehaviorCoordinator behaviorC = new BehaviorCoordinator(getApplicationContext(), mApplication);			
			behaviorC.increaseBehaviorCount(
					UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn(), 
					mApplication.isOTT(), 
					BehaviorCoordinator.Behavior.DeleteThisNumberWithAPISuccess);
			
			// The inherited deleted flag is set before the success dialog appears and that dialog
			// starts the subscription check.
			mIsDeletedAon = true;
			promptDeleteSuccess();
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			String curLabel = "["
					+ mApplication.getSelectedSecondaryNumber().getLabel()
					+ "]";
			
			Iterator<Object> i1 = mList.iterator();
			
			int prefixLength = mPrefix.length();
			while(i1.hasNext()){
				Object obj = i1.next();
				if(obj instanceof Contact){
					Contact current = (Contact)obj;

					if(current.getSuffix() != null)
						current.setSuffix(current.getSuffix().replace(curLabel, ""));
					
					Iterator<RawContact> i2 = current.getRawContactList().iterator();
					while(i2.hasNext()){
						RawContact currentRawContact = i2.next();
						// Only raw contacts that start with the prefix are deleted; the contact's
						// other raw contacts are left in place.
						if(currentRawContact.getNumber().indexOf(mPrefix) == 0){
							coordinator.deleteRawContact(currentRawContact.getRawContactId());
						}
					}
				}
			}
			
			return null;
		}
	}

	@Override
	public void onUpgradePlanClicked(boolean toAllPlans) {
		// Opens the web page with page extra 8 for all plans. Otherwise it uses 7 for fixed-line
		// numbers and 6 for any other number.
		if(toAllPlans){
			Intent intent = new Intent(getApplicationContext(), WebappActivity.class);
			intent.putExtra("page", 8);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			SecondaryNumber aon = mApplication.getSelectedSecondaryNumber();
			
			Intent intent = new Intent(getApplicationContext(), WebappActivity.class);
			if(aon.isFixLineNumber())
				intent.putExtra("page", 7);
			else
				intent.putExtra("page", 6);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Public so onResume can call it. It passes null to the fragment's refreshWording and does
	 * nothing when another page is showing.
	 */
	public void refreshWording(){
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
		if(fragment instanceof SettingsFragment)
			((SettingsFragment)fragment).refreshWording(null);
	}

	@Override
	public void onRoamingHelpClicked() {
		// Uses the overload without the back-stack arguments, and only the left banner button is
		// changed here.
		replaceFragment(R.id.content_fragment_container, RoamingHelpFragment.getInstance(), FragmentTags.RoamingHelp.name());
		TopBannerThemeFragment top_banner = (TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
		
		top_banner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
	}
}
