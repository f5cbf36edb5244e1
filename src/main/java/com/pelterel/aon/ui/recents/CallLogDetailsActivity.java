/*
 * Shows the call-log entries for one number within a time window, both taken from the intent
 * extras. A CallLogDetailsFragment fills the content container, with a back-only banner and the
 * Recents bottom menu around it. The fragment calls back through CallLogDetailsListener. Adding a
 * new contact opens ContactDetailsActivity in add mode. Adding to an existing contact swaps in a
 * DeviceContactsListFragment, and pressing Done there opens ContactDetailsActivity in edit mode.
 * Both launches return through onActivityResult, which rebuilds the details fragment with the
 * returned number and name and turns SIP dialing on under the same condition as onCreate.
 */
package com.pelterel.aon.ui.recents;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.chat.AonChatListener;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.AonFunctionMenuActivity;
import com.pelterel.aon.ui.comm.fragment.BottomMenuFragment;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactDetailsActivity;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.DeviceContactsListFragment;
import com.pelterel.aon.ui.dial.SipListener;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class CallLogDetailsActivity extends AonFunctionMenuActivity implements AonChatListener, SipListener, CallLogDetailsListener
{
    /**
     * Request code used by both the add-mode and edit-mode launches of ContactDetailsActivity;
     * onActivityResult only acts on this code with RESULT_OK.
     */
    public static final int REQUEST_ADD_NEW_CONTACT = 120;
    public static final int REQUEST_ADD_TO_EXISTING_CONTACT = 121;
    
    /**
     * Window bounds default to 0 when the extras are absent and are passed unchanged to every
     * CallLogDetailsFragment, including rebuilt ones.
     */
    private long mUptoTimeInclusive = 0;
    private long mFromTimeInclusive = 0;
    private String mNumber = "";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // When the base class has set mIsKilledApp, setup stops here, so no layout or fragments
        // are created.
        if(mIsKilledApp) { return;}
        setContentView(R.layout.activity_theme);
        
        mNumber = getIntent().getStringExtra("number");
        mUptoTimeInclusive = getIntent().getLongExtra("uptoTimeInclusive", 0);
        mFromTimeInclusive = getIntent().getLongExtra("fromTimeInclusive", 0);
        
        // This runs only on first creation, because the fragment manager restores added fragments
        // itself. mNumber and the time window are read above on every creation.
        if(savedInstanceState == null)
        {
            // The banner is not added here; it is looked up by id in the inflated layout, so the
            // layout must contain it or this reference is null.
            TopBannerThemeFragment topBannerFrg = ((TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment));
            topBannerFrg.setBannerMode(TopBannerThemeFragment.BannerMode.LeftBtn);
            topBannerFrg.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
            topBannerFrg.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);
            topBannerFrg.displayDivider(true);
            
            addFragment(R.id.bottom_menu_fragment_container, BottomMenuFragment.newInstance(BottomMenuFragment.Menu.Recents), FragmentTags.BottomMenu.name());
        
            String displayName = getIntent().getStringExtra("displayName");

            LogManager.i("CallLogDeatailsActivity", "onCreate add fragment with number:" + mNumber);
            // The last argument is the contact id; empty here means no linked contact, as in the
            // rebuild after a contact is saved.
            CallLogDetailsFragment frg = CallLogDetailsFragment.newInstance(mNumber, displayName, mFromTimeInclusive, mUptoTimeInclusive, this, "");
            addFragment(R.id.content_fragment_container, frg, FragmentTags.CallLogDetails.name());
            
            UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            // SIP is turned on for OTT users, when Debug.DEBUG_OTT_USER is set, or for non-OTT
            // users whose primary MSISDN has a fix-line Aon number while fix-line SIP is enabled.
            if((!mApplication.isOTT() && SecondaryNumberHandler.getInstance(getApplicationContext()).hasFixLineAon(getApplicationContext(), profile.getPrimaryMsisdn()) && mApplication.isEnableFixLineSip()) 
            		|| mApplication.isOTT() 
            		|| Debug.DEBUG_OTT_USER)
            {
            	frg.initSip(this);
            }
        }
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mIsKilledApp) 
		{
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_ADD_NEW_CONTACT && resultCode == RESULT_OK)
		{
			// A missing contactId extra reads as -1; both this and the number come from the
			// contact screen's result, not from the original intent.
			int contactId = data.getIntExtra("contactId", -1);
			LogManager.i("CallLogDeatailsActivity", "onActivityResult  contactId:" + contactId);
			String number = data.getStringExtra("number");
			ContactsCoordinator cc = new ContactsCoordinator(getApplicationContext(), mApplication);
		    Contact contactDetails = cc.getContactDetailsById(String.valueOf(contactId));
		    String displayName = "";
			LogManager.d("CallLogDeatailsActivity", "number: " + number);
		    if(contactDetails != null)
		    {
		    	// Name is first plus space plus last, or last alone when first is empty: "Ann" and
		    	// "Lee" give "Ann Lee", "" and "Lee" give "Lee".
		    	if((contactDetails.getFirstName() != null && !contactDetails.getFirstName().equals("")) || (contactDetails.getLastName() != null && !contactDetails.getLastName().equals("")))
				{
		    		String firstName = contactDetails.getFirstName();
					if(firstName == null || firstName.length() == 0)
						firstName = contactDetails.getLastName();
					else
						firstName += " " + contactDetails.getLastName();
					if(firstName == null)
						firstName = "";
					displayName = firstName;
				}
	    		else
	    		{
	    			// With no names, the formatted number is shown; a blank result or a lone "+"
	    			// falls back to the no-caller-ID label. If contactDetails is null, displayName
	    			// stays "".
	    			displayName = PhoneNumUtil.displayPhoneNumIgnorePrefix(mApplication.getSelectedSecondaryNumber(), number);
	    			if(displayName.equals("") || displayName.trim().equals("+"))
	    				displayName = mApplication.getStringByApp(R.array.label_no_cli_name);
	    		}
		    }
			// The old details fragment is removed before the new one is added under the same tag,
			// so only one fragment holds the CallLogDetails tag.
			removeFragment(FragmentTags.CallLogDetails.name());
			
			// contactId -1 or 0 yields an empty contact id; any other value uses the id string of
			// the contact looked up above.
			String contact_id = String.valueOf(contactId).equals("-1") || String.valueOf(contactId).equals("0") ? "" : contactDetails.getContact_id();
			LogManager.i("CallLogDeatailsActivity", "onActivityResult replace fragment with number:" + number + ", contactId:" + contact_id);
			CallLogDetailsFragment frg = CallLogDetailsFragment.newInstance(number, displayName, mFromTimeInclusive, mUptoTimeInclusive, this, contact_id);
			addFragment(R.id.content_fragment_container, frg, FragmentTags.CallLogDetails.name());
			
			UserProfile profile = UserProfileHandler.getInstance(getApplicationContext()).getUserProfile();
            if((!mApplication.isOTT() && SecondaryNumberHandler.getInstance(getApplicationContext()).hasFixLineAon(getApplicationContext(), profile.getPrimaryMsisdn()) && mApplication.isEnableFixLineSip()) 
            		|| mApplication.isOTT() 
            		|| Debug.DEBUG_OTT_USER)
            {
            	frg.initSip(this);
            }
		}
	}

	/**************************************************************
	 * 
	 * 			AonFunctionMenuActivity
	 * 
	 **************************************************************/

	@Override
	public void onBackBtnClicked() 
	{
		super.onBackBtnClicked();
		// Back finishes the whole activity, even while the contact chooser is showing in place of
		// the details fragment.
		finish();
	}

	@Override
	public void onDoneBtnClicked() 
	{
		super.onDoneBtnClicked();
		// Done only acts when the content container holds the chooser placed by
		// onAddToExistingContactClicked. The first selected contact is opened for editing, and
		// with none selected no contactId extra is sent. The number comes from the original
		// intent's mNumber.
		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
		if(frg != null && frg instanceof DeviceContactsListFragment)
		{
			ArrayList<Contact> contacts = ((DeviceContactsListFragment) frg).getSelectedContactList();
			Intent i = new Intent(this, ContactDetailsActivity.class);
			i.putExtra("mode", "edit");
			if(contacts != null && contacts.size() > 0)
			{
				i.putExtra("contactId", contacts.get(0).getContact_id());
			}
			i.putExtra("number", PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(mNumber)));
			startActivityForResult(i, REQUEST_ADD_NEW_CONTACT);
		}
	}

	/**************************************************************
	 * 
	 * 			AonChatListener
	 * 
	 **************************************************************/

	@Override
	public void onPostLogin(int result)
	{}

	@Override
	public void onPostLogout(int result)
	{}

	@Override
	public void onPostProvision(int result)
	{}

	/**************************************************************
	 * 
	 * 			SipListener
	 * 
	 **************************************************************/

	@Override
	public void onPostDial(int result)
	{
		LogManager.d("onPostDial", "result:" + result);
		// 0 shows nothing, 1 shows the dial-failure message, and 2 or any other value shows the
		// general error; each message has its AonErrorCode code appended.
		switch(result)
		{
			case 0:
				break;
			case 1:
				showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_dial_fail) + AonErrorCode.getCode(AonErrorCode.KeyCode.DIAL_FAIL.name(), AonErrorCode.KeyApi.sip_dial), mApplication.getStringByApp(R.array.btn_ok), false);
				break;
			case 2:
			default:
				showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_general_error) + AonErrorCode.getCode(AonErrorCode.KeyCode.OTHER_ERROR.name(), AonErrorCode.KeyApi.sip_dial), mApplication.getStringByApp(R.array.btn_ok), false);
				break;
		}
	}

	/**************************************************************
	 * 
	 * 			CallLogDetailsListener
	 * 
	 **************************************************************/

	@Override
	public void onAddNewContactClicked(String number)
	{
		number = PhoneNumUtil.removePrefix(number);
		
		Intent i = new Intent(this, ContactDetailsActivity.class);
		i.putExtra("mode", "add");
		// The contact screen receives the number stripped by removePrefix and remove852, in add
		// mode; its result returns through REQUEST_ADD_NEW_CONTACT.
		i.putExtra("number", PhoneNumUtil.remove852(PhoneNumUtil.removePrefix(number)));
		startActivityForResult(i, REQUEST_ADD_NEW_CONTACT);
	}

	@Override
	public void onAddToExistingContactClicked(String number)
	{
		// The banner is reset to back-only before the chooser appears, so the screen shows no
		// right-hand button and the only way forward is the chooser's Done action handled in
		// onDoneBtnClicked.
		TopBannerThemeFragment topBannerFrg = ((TopBannerThemeFragment)getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment));
		topBannerFrg.setBannerMode(TopBannerThemeFragment.BannerMode.LeftBtn);
		topBannerFrg.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
		topBannerFrg.setRightBtnMode(TopBannerThemeFragment.RightButton.Empty);

		// The chooser replaces the details fragment in the same container, which is how
		// onDoneBtnClicked later recognises it.
		replaceFragment(R.id.content_fragment_container, DeviceContactsListFragment.getInstance(DeviceContactsListFragment.Mode.ExistingAonContact), FragmentTags.ChooseAonContact.name());
	}

}
