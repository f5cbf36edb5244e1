/*
 * Deletes a secondary number on the server and then cleans up locally. promptDeleteFinalConfirm
 * keeps the number in mDeprovisionSn and, when the user confirms, asks mApiCoordinator to
 * deprovision it for the primary MSISDN, with the JSON reply arriving in onDeprovisionAon. On an
 * "OK" status the callback starts a logout task, marks "sipProvisioned" as "N", deletes the
 * number's call log, collects its contacts and runs DeleteAonTask. When that task finishes it
 * records a behaviour count and shows a success dialog, whose OK button starts a subscription
 * check through AonAppChecker. mDeprovisionSn is the state shared along this path, set before the
 * API call and read in the callback and the task.
 */
package com.pelterel.aon.ui.settings;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pelterel.aon.AonAppChecker;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.ApiCoordinator;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.RawContact;
import com.pelterel.aon.ui.recents.CallLogCoordinator;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class _CommonDeprovisionAonActivity extends CommonActivity implements DeprovisionAonCallBack{

	
	protected void promptDeleteFinalConfirm(SecondaryNumber sn) {

		// Kept in a field because onDeprovisionAon receives only the JSON string, not the number.
		mDeprovisionSn = sn;
		
		showAlertDialog(
				"",
				mApplication.getStringByApp(R.array.label_setting_deleteNumber_removeLabel),
				mApplication.getStringByApp(R.array.btn_confirm),
				mApplication.getStringByApp(R.array.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						
				        UserProfile myProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
				        // The API takes a list, so the single number is wrapped in one.
				        ArrayList selectedList = new ArrayList<SecondaryNumber>();
				        selectedList.add(mDeprovisionSn);
						// Passing this activity as the callback routes the reply to
						// onDeprovisionAon.
						mApiCoordinator.deprovisionAon(_CommonDeprovisionAonActivity.this, myProfile.getPrimaryMsisdn(), selectedList, ApiCoordinator.TaskType.SingleTask);

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

	}
	
	private SecondaryNumber mDeprovisionSn;
	@Override
	public void onDeprovisionAon(String results) {
    	// A null reply is treated as a failed call and shows only the general error.
    	if(results==null){
    		showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error), 
    				mApplication.getStringByApp(R.array.btn_ok));
    		return;
    	}
    	String code = readJSONObjectByName(results, "code");
    	String status = readJSONObjectByName(results, "status");
    	readJSONObjectByName(results, "result");
    	
    	if(status.equals("OK")){
    		//add logoutAON while deprovisionAon success.
    		ArrayList sns = new ArrayList<SecondaryNumber>();
    		sns.add(mDeprovisionSn);

    		// execute returns at once, so the logout for the same number runs alongside the steps
    		// below and is not awaited.
    		new LogoutAONHessTask(sns, false).execute();
    		mApplication.storeDataToDevice("sipProvisioned", "N");
    		
    		// callLogResult stays 0 when mDeprovisionSn is null; the value is only logged.
    		int callLogResult = 0;
    		CallLogCoordinator mCallLogCoordinator = new CallLogCoordinator(mApplication.isInTrial());
    		if(mDeprovisionSn!=null){
    			// Call logs of SIP-enabled numbers are deleted by the SecondaryNumber itself, and
    			// others by the number's prefix.
    			if(mApplication.isSIPEnabled(mDeprovisionSn)){
        			LogManager.i("onDeprovisionAon", "delete sip call log of " + mDeprovisionSn.getPrefix());
        			callLogResult = mCallLogCoordinator.deleteSIPCallLog(getApplicationContext(), mDeprovisionSn);
    			}else{
        			LogManager.i("onDeprovisionAon", "delete normal call log of " + mDeprovisionSn.getPrefix());
    				callLogResult = mCallLogCoordinator.deleteCallLog(getApplicationContext(), mDeprovisionSn.getPrefix());
    			}
    		}
			LogManager.i("onDeprovisionAon", "delete call log result: " + callLogResult);
    		
    		ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
    		// Contacts are gathered on the main thread by prefix and handed to DeleteAonTask
    		// together with that same prefix.
    		ArrayList<Object> contactArrayList = coordinator.getContactsList(mDeprovisionSn.getPrefix());
    		
    		new DeleteAonTask(contactArrayList, mDeprovisionSn.getPrefix()).execute();
    		
    	}else{
    		// The message is the general error text followed by the code that AonErrorCode maps
    		// for the proxyDeprovision key.
    		showAlertDialog(mApplication.getStringByApp(R.array.msg_api_general_error)
    				+AonErrorCode.getCode(code, AonErrorCode.KeyApi.proxy_proxyDeprovision), 
    				mApplication.getStringByApp(R.array.btn_ok));
    	}
    
	}
	
	/**
	 * onPreExecute shows the loading dialog on the UI thread, and doInBackground edits and deletes
	 * contacts off it. onPostExecute then dismisses the dialog, records the behaviour and prompts
	 * success.
	 */
	private class DeleteAonTask extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * This initialiser runs when the task is constructed, on the thread that creates it.
		 */
		ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
		ArrayList<Object> mList;
		String mPrefix;
		public DeleteAonTask(ArrayList<Object> nameArrayList, String prefix){
			mList = nameArrayList;
			mPrefix = prefix;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			
			
			BehaviorCoordinator coord = new BehaviorCoordinator(getApplicationContext(), mApplication);
			UserProfile myProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
			boolean isOtt;
			// isOtt simply mirrors mApplication.isOTT().
			if(mApplication.isOTT())
				isOtt = true;
			else
				isOtt = false;
			coord.increaseBehaviorCount(myProfile.getPrimaryMsisdn(), isOtt, BehaviorCoordinator.Behavior.DeleteThisNumberWithAPISuccess);
			
			promptDeleteSuccess();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// The tag removed is built from the currently selected number's label, so label "Work"
			// gives "[Work]", and a suffix "Mr[Work]" becomes "Mr".
			String prefix= "[" + mApplication.getSelectedSecondaryNumber().getLabel() + "]";
			int len = mPrefix.length();
			for(Object obj : mList){
				if(obj instanceof Contact){
					Contact contact = (Contact)obj;
					if(contact.getSuffix()!=null){
						String suffix = contact.getSuffix().replace(prefix, "");
						contact.setSuffix(suffix);
					}
					
					ArrayList<RawContact> rawContacts = contact.getRawContactList();
					for(RawContact rawContact : rawContacts){
	    				String number = rawContact.getNumber();
	    				// indexOf returning 0 means the number begins with the prefix, so prefix
	    				// "123" matches "123456" but not "9123"; only those raw contacts are
	    				// deleted, by their raw contact id.
	    				if( number.indexOf(mPrefix) == 0){
	    					coordinator.deleteRawContact(rawContact.getRawContactId());
	    				}
					}
				}
			}
			// onPostExecute never reads its argument, so null is returned here.
			return null;
		}
		
		
	}
	

	private void promptDeleteSuccess(){
		
		
		// The success dialog has only an OK button, so every dismissal through it leads to the
		// subscription check.
		showAlertDialog(
				"",
				mApplication.getStringByApp(R.array.label_setting_deleteNumber_success),
				mApplication.getStringByApp(R.array.btn_ok),
				null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						
							try {
								dialog.dismiss();
								
								AonAppChecker checker = new AonAppChecker(_CommonDeprovisionAonActivity.this);
								UserProfile myProfile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
								// The listener is registered before the check starts so that this
								// activity receives its results.
								checker.addListener(_CommonDeprovisionAonActivity.this);
								checker.checkSubscritpionStatusAfterDeleteAon(myProfile.getPrimaryMsisdn(), true, ApiCoordinator.TaskType.SerialTaskStart);
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						
					}
				}, null);
		
	}
}
