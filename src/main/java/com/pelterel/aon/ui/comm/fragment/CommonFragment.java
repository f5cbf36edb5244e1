/*
 * Shared base for the app's fragments: it captures the host activity on attach, then in onCreate
 * derives the application, context and logger from it, so most helpers here need onAttach and
 * onCreate to have run first. Its contact helpers normalise a phone number, query
 * ContactsCoordinator with and without the 852 digits, and take the first match; getContactName,
 * getContactId, getChatroomDisplay and dialBySIP all build on them. It also offers resource
 * lookups, theme colour selectors, a SIP dial behind a confirmation dialog, and calls to show or
 * hide the soft keyboard.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChatRoom;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.listener.OnHessianFailListener;
import com.pelterel.aon.ui.contacts.Contact;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.dial.SipCoordinator;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class CommonFragment extends Fragment implements OnHessianFailListener {
    protected LogManager mLogManager;
    protected AonApplication mApplication;
    /**
     * Set in onCreate to the same object as mActivity, so it is null before onCreate runs.
     */
    protected Context mContext;
    /**
     * Filled by the cast in onAttach, so the host must be a FragmentActivity or attaching throws
     * ClassCastException.
     */
    protected FragmentActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.i("CommonFragment", getClass().getSimpleName() + " onCreate");
        // Relies on onAttach having set mActivity, which the fragment lifecycle runs before
        // onCreate; the cast also requires the application object to be an AonApplication.
        mApplication = (AonApplication) mActivity.getApplication();
        mLogManager = new LogManager();
        // The tag settings are static on LogManager, so each fragment's onCreate resets them for
        // the whole process.
        LogManager.setLogTagType(LogManager.LogTagType.TEXT);
        LogManager.setLogTag("AoN");
        mContext = mActivity;
    }

    /**
     * Empty default; subclasses can override it to react to the failure message.
     */
    @Override
    public void onHessianFailReceived(String message) {

    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before anything else so that onCreate, which runs after attach, can read the
        // application from it.
        mActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.i("CommonFragment", getClass().getSimpleName() + " onCreateView");
        // With the default constructor the base Fragment creates no view here, so subclasses must
        // inflate their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        LogManager.i("CommonFragment", getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogManager.i("CommonFragment", getClass().getSimpleName() + " onSaveInstanceState");
    }

    public String getStringByApp(int resId) {
        return mApplication.getStringByApp(resId);
    }

    public String getStringByLang(int resId, AppLanguageInterface.AppLanguage language) {
        return mApplication.getStringByLang(resId, language);
    }

    protected boolean isAppKilled() {
        // Only a CommonActivity host can report a killed app; any other host, or no host yet,
        // counts as not killed.
        if (mActivity != null && mActivity instanceof CommonActivity) {
            return ((CommonActivity) mActivity).isKilledApp();
        }
        return false;
    }

    protected String getContactName(String phoneNumber, String prefix) {
        // Passes disableDisplayNumber as false, so an unknown number comes back formatted rather
        // than null.
        return getContactName(phoneNumber, prefix, false);
    }

    /**
     * Resolves a number to a contact's name, or to a formatted number when no contact matches
     * (null instead if disableDisplayNumber is true); phoneNumber and prefix are dereferenced, so
     * neither may be null.
     */
    protected String getContactName(String phoneNumber, String prefix, boolean disableDisplayNumber) {
        String result;
        // Char 160 is the non-breaking space; turning it into a plain space lets trim drop it from
        // the ends.
        phoneNumber = phoneNumber.replace((char) 160, ' ').trim();

        // The prefix is stripped once so it can be put back the same way on every lookup key
        // below.
        if (phoneNumber.startsWith(prefix)) {
            phoneNumber = phoneNumber.substring(prefix.length());
        }

        ArrayList<Contact> list1 = null;
        ArrayList<Contact> list2 = null;

        ContactsCoordinator contactsCoordinator = new ContactsCoordinator(mContext, mApplication);
        // With a leading 852, both the number as given and the number without those three digits
        // are tried; a number of at most 8 characters is tried as given and with 852 after the
        // prefix; a longer one only as given. Example: prefix P and 91234567 query P91234567, then
        // P85291234567.
        if (phoneNumber.startsWith("852")) {
            list1 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber);
            list2 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber.substring(3));
        }
        else if (phoneNumber.length() <= 8) {
            list1 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber);
            list2 = contactsCoordinator.getContactDetailsByNumber(prefix + "852" + phoneNumber);
        }
        else {
            list1 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber);
        }

        // list1's matches stay ahead of list2's, so the as-given form wins when both lookups find
        // a contact.
        if (list1 != null && list2 != null) {
            list1.addAll(list2);
        }
        else if (list2 != null) {
            list1 = list2;
        }

        Contact contact = null;

        if (list1 == null || list1.size() == 0) {
            contact = null;
        }
        else {
            // Only the first match is used; any other contacts sharing the number are ignored.
            contact = list1.get(0);
        }

        if (contact == null) {
            LogManager.d("getContactName", "phoneNumber: " + phoneNumber);

            //check msisdn contain 852
            result = (PhoneNumUtil.remove852(phoneNumber));

            // After PhoneNumUtil.remove852, the number is formatted against the currently selected
            // secondary number.
            result = PhoneNumUtil.displayPhoneNumIgnorePrefix(mApplication.getSelectedSecondaryNumber(), result);

            if (disableDisplayNumber) {
                // The formatting above still runs, but its result is dropped when the caller wants
                // null for unknown numbers.
                result = null;
            }
        }
        else {
            String firstName = contact.getFirstName();
            String lastName = contact.getLastName();
            String contactName = "";
            // The name is "first last" when both parts are non-empty, else the first name alone,
            // else the last name, which can itself be null or empty.
            if (firstName != null && firstName.length() > 0 && lastName != null && lastName.length() > 0) {
                contactName = firstName + " " + lastName;
            }
            else if (firstName != null && firstName.length() > 0) {
                contactName = firstName;
            }
            else {
                contactName = lastName;
            }

            LogManager.d("getContactName", "contactName: " + contactName);
            result = contactName;
        }
        return result;
    }

    protected String getContactId(String phoneNumber, String prefix, boolean noProcess) {
        Contact contact = getContact(phoneNumber, prefix, noProcess);
        if (contact == null) {
            // An empty string, never null, signals that no contact matched.
            return "";
        }
        else {
            return contact.getContact_id();
        }
    }

    /**
     * Uses the same multi-form lookup as getContactName but returns the Contact itself, and also
     * accepts a '+' before or after the prefix.
     */
    protected Contact getContact(String phoneNumber, String prefix, boolean noProcess) {
        phoneNumber = phoneNumber.replace((char) 160, ' ').trim();

        // strip the prefix and a leading '+'; a stripped '+' is moved in front of the prefix
        boolean isMoreMatchPlus = false;
        if (phoneNumber.startsWith(prefix)) {
            phoneNumber = phoneNumber.substring(prefix.length());
            if (phoneNumber.startsWith("+")) {
                phoneNumber = phoneNumber.substring(1);
                isMoreMatchPlus = true;
            }
        }
        else if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(1);
            if (phoneNumber.startsWith(prefix)) {
                phoneNumber = phoneNumber.substring(prefix.length());
            }
            isMoreMatchPlus = true;
        }

        // With prefix P, both "+P123" and "P+123" end up as 123 with prefix +P, so the lookups
        // below query +P123 and then +P852123.
        if (isMoreMatchPlus) {
            prefix = "+" + prefix;
        }

        ArrayList<Contact> list1 = null;
        ArrayList<Contact> list2 = null;

        ContactsCoordinator contactsCoordinator = new ContactsCoordinator(mContext, mApplication);
        // The 852 branching and the list merge match getContactName, so a change to one should be
        // mirrored in the other.
        if (phoneNumber.startsWith("852")) {
            list1 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber);
            list2 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber.substring(3));
        }
        else if (phoneNumber.length() <= 8) {
            list1 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber);
            list2 = contactsCoordinator.getContactDetailsByNumber(prefix + "852" + phoneNumber);
        }
        else {
            list1 = contactsCoordinator.getContactDetailsByNumber(prefix + phoneNumber);
        }

        if (list1 != null && list2 != null) {
            list1.addAll(list2);
        }
        else if (list2 != null) {
            list1 = list2;
        }

        Contact contact = null;

        if (list1 == null || list1.size() == 0) {
            contact = null;
        }
        else {
            contact = list1.get(0);
        }
        return contact;
    }

    /**
     * Queries the system PhoneLookup provider and returns the first row's display name, or null
     * when nothing matches.
     */
    protected String getContactNameIfExist(String phoneNumber) {
        Cursor cursor = null;
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try {
            if (phoneNumber != null) {
                phoneNumber = PhoneNumUtil.remove852(phoneNumber);
            }
            cursor = mContext.getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Returns from inside the loop, so only the first row is read; the finally
                        // block still closes the cursor.
                        return cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    }
                }
            }

            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean contactExists(String number) {
        // A null number gives false without a query; otherwise true means the provider returned at
        // least one row.
        if (number != null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = mContext.getContentResolver().query(uri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur.moveToFirst()) {
                    return true;
                }
            }
            finally {
                if (cur != null) {
                    cur.close();
                }
            }

        }
        return false;
    }

    protected int getResourcesId(String resourcesName) {
        // Looks up a drawable by name in this app's package; getIdentifier returns 0 when no such
        // drawable exists.
        return getResources().getIdentifier(resourcesName, "drawable", mContext.getPackageName());
    }


    /**
     * defType is the resource type and name the resource name; 0 means not found.
     */
    protected int getResourcesId(String defType, String name) {
        return getResources().getIdentifier(name, defType, mContext.getPackageName());
    }

    protected String _displayMsisdn(String msisdn) {
        // -- remove code 852 -- //
        return PhoneNumUtil.remove852(msisdn);
    }

    /**
     * Empty here; subclasses can override it to react to a language change.
     */
    public void changeLanguage(AppLanguageInterface.AppLanguage appLanguage) {

    }

    /**
     * Maps each of the five themes to its colour selector; any other value, including null,
     * returns null.
     */
    protected ColorStateList getTextColorStateList(AonTheme theme) {
        // blue, purple, orange, green, red

        if (theme == AonTheme.Blue) {
            return mContext.getResources().getColorStateList(R.color.blue_selector);
        }
        else if (theme == AonTheme.Purple) {
            return mContext.getResources().getColorStateList(R.color.purple_selector);
        }
        else if (theme == AonTheme.Orange) {
            return mContext.getResources().getColorStateList(R.color.orange_selector);
        }
        else if (theme == AonTheme.Green) {
            return mContext.getResources().getColorStateList(R.color.green_selector);
        }
        else if (theme == AonTheme.Red) {
            return mContext.getResources().getColorStateList(R.color.red_selector);
        }
        else {
            return null;
        }
    }

    /**
     * Builds the room title from member names, skipping the member equal to prefix; msisdn is
     * passed on as the prefix argument of getContactName. With more than two members the names are
     * joined with commas; otherwise the room must have an entry at index 1 whenever index 0 equals
     * prefix.
     */
    protected String getChatroomDisplay(AonChatRoom room, String prefix, String msisdn) {
        String result = "";
        if (room.getMembers().size() > 2) {

            for (int i=0 ; i<room.getMembers().size() ; i++) {
                if (room.getMembers().get(i).equals(prefix)) {
                    continue;
                }
                result += getContactName(room.getMembers().get(i), msisdn);
                if (i < room.getMembers().size()-1) {
                    result += ", ";
                }
            }
        }
        else {
            if (room.getMembers().get(0).equals(prefix)) {
                result = getContactName(room.getMembers().get(1), msisdn);
            }
            else {
                result = getContactName(room.getMembers().get(0), msisdn);
            }
        }

        // Trims the separator left when the skipped member comes last: members [A, B, prefix] give
        // "nameA, nameB, " before this step and "nameA, nameB" after it.
        if (result.endsWith(", ")) {
            result = result.substring(0, result.lastIndexOf(", "));
        }
        LogManager.d("getChatroomDisplay", "display:" + result);
        return result;
    }

    /**
     * Shows the fixed-line warning with a don't-show-again option; the call is placed only from
     * the OK listener. mActivity must be a CommonActivity for the cast to succeed.
     */
    protected void dialBySIP(final SecondaryNumber sn, final String phone, final String formattedPhone, final String contactName, final SipCoordinator sipCoordinator) {
        CommonActivity baseActivity = (CommonActivity) mActivity;
        baseActivity.showDontShowAgainAlertDialog("", mApplication.getStringByApp(R.array.msg_dial_fixlineWarn), mApplication.getStringByApp(R.array.btn_ok), mApplication.getStringByApp(R.array.btn_cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserProfile userProfile = UserProfileHandler.getInstance(mContext).getUserProfile();
                        LogManager.i("CommonFragment", "SIP dial: " + sn.getPrefix() + ", "
                                + sn.getTheme().getColorCode() + ", " + formattedPhone);

                        ContactsCoordinator contactsCoordinator = new ContactsCoordinator(mContext, mApplication);
                        // Looked up by the raw phone and the secondary number's prefix; with no
                        // match, an empty contactId and a null contact are passed to the
                        // coordinator lookups.
                        Contact contact = getContact(phone, sn.getPrefix(), false);
                        String contactId = "";
                        if (contact == null) {
                            contactId = "";
                        }
                        else {
                            contactId = contact.getContact_id();
                        }
                        String photoPath = contactsCoordinator.getContactImagePathById(contactId);

                        String phoneType = contactsCoordinator.getContactPhoneType(contact, phone, mApplication);

                        LogManager.i("CommonFragment", "SIP dial photoPath: " + photoPath + ", phoneType:" + phoneType);
                        sipCoordinator.dial(userProfile.getSmcToken(), sn.getPrefix(), sn.getTheme().getColorCode(),
                                formattedPhone, contactName, phoneType, PhoneNumUtil.displayAonNumIgnorePrefix(sn, sn.getMsisdn()), sn.getLabel(), photoPath);
                    }
                }, mApplication.getStringByApp(R.array.label_dontShowAgain), sn.getPrefix(), "DONTSHOW_FIXLINE_WARN_DIALOG_PREF_KEY");
    }

    protected void forceShowKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes first so the forced keyboard types into this view.
        view.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    protected void forceCloseKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, or getWindowToken returns null and no window is
        // named.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
