/*
 * Reads phone rows from the Android contacts provider and turns them into Contact objects, each
 * holding a list of RawContact phone rows, and writes contacts back through
 * ContentProviderOperation batches. Most lookups pass their cursor to contactCursorToArrayList,
 * which groups rows by contact id, fills in names from one bulk StructuredName query and returns
 * the contacts sorted by first name, then last name. Number lookups expand one phone string into
 * several variants (with or without a prefix, "+", "852", "001" and "*131*") and match them
 * against NUMBER and NORMALIZED_NUMBER in one query. Other methods copy a contact under a
 * bracketed suffix, update or delete contacts, load and downscale contact photos, and manage
 * scratch image files in the folder that the file handler reports.
 */
package com.pelterel.aon.ui.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.util.Pair;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.UriForFile;
import com.pelterel.aon.logic.storage.AonFileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.priretec.vakalibrary.AppLanguageInterface.AppLanguage;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.LogManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactsCoordinator 
{

	/**
	 * Context whose content resolver serves every query and batch in this class, except the static
	 * resizeBitmap, which is given its own resolver; also used for resources and file URIs.
	 */
	private Context mContext;
	private static final String TAG = "Contact";
	/**
	 * Supplies the app folder path for "temp.jpg" and "temp_contact.jpg". Stays null if its
	 * constructor threw, because the constructor here only prints that exception.
	 */
	private AonFileHandler mFileHandler;
	/**
	 * Source of the selected secondary number (its prefix, and the formatting of numbers shown as
	 * names), the app language and localized strings.
	 */
	private AonApplication mApplication;
	
	/**
	 * If building the file handler throws, the exception is printed and construction still
	 * completes, leaving mFileHandler null for the temp-file methods.
	 */
	public ContactsCoordinator(Context context, AonApplication application)
	{
		this.mContext = context;
		this.mApplication = application;
		try {
			mFileHandler = new AonFileHandler(context);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Returns grouped, name-sorted contacts that have a data row whose DATA1 starts with prefix,
	 * "+" plus prefix, or "*131*" plus prefix. For example, prefix "190" matches "1901234",
	 * "+1901234" and "*131*1901234".
	 */
	public ArrayList<Object> getContactsList(String prefix) {
		LogManager.i("getContactsList", "start");
		// Three LIKE clauses joined by OR, bound in the same order as the selectionArgs below; the
		// query runs on the generic Data table, so DATA1 is tested on rows of any mime type.
		String selection = ContactsContract.Data.DATA1 + " like ? or " + ContactsContract.Data.DATA1 + " like ? or " + ContactsContract.Data.DATA1 + " like ?";
		String[] selectionArgs = new String[]{prefix + "%", "+" + prefix + "%", "*131*" + prefix + "%"};
		// A null projection returns all columns, which contactCursorToArrayList needs because it
		// reads contact id, row id, raw contact id, number and type by name; the display-name
		// order here is replaced by the later sort.
		Cursor mcContactCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		LogManager.i("getContactsList", "selection:" + selection);
        LogManager.i("getContactsList", "getContactsList");
        ArrayList<Object> contacts = contactCursorToArrayList(mcContactCursor);
        // The cursor is closed only after conversion because contactCursorToArrayList reads it;
        // the null check covers a provider that returns no cursor.
        if (mcContactCursor != null)
        	mcContactCursor.close();
        LogManager.i("getContactsList", "end list size:" + contacts.size());
		return contacts;
	}
	
	/**
	 * Filters an already loaded list: a contact is kept if any of its numbers, after PhoneNumUtil
	 * strips the prefix and "852", contains the search text, or else if "first last" or "last
	 * first" contains it, ignoring case. Items that are not Contact are dropped, and each contact
	 * is added at most once because the name check runs only when no number matched.
	 */
	public ArrayList<Object> searchContacts(ArrayList<Object> list, String compareStr){
		ArrayList<Object> searchedList = new ArrayList<Object>();
		boolean isMatched;
		// Locale.ENGLISH keeps upper-casing independent of the device locale; the number check
		// compares against this same upper-cased text.
		compareStr = new String(compareStr).toUpperCase(java.util.Locale.ENGLISH);
		LogManager.d("searchContacts", "list size:" + list.size());
		for(Object temp : list){
			if(temp instanceof Contact){
				Contact c = (Contact)temp;
				isMatched = false;
				
				// go through rawContact
				ArrayList<RawContact> rawList = c.getRawContactList();
				for(RawContact rd : rawList){
					if(rd.getNumber() != null){
						String temp2 = PhoneNumUtil.removePrefix(rd.getNumber());
						temp2 = PhoneNumUtil.remove852(temp2);
						// Substring match, so "1234" finds "91234567". An empty search text
						// matches any contact with a number, since indexOf("") is 0; break adds
						// the contact once and skips its remaining numbers.
						if(temp2.indexOf(compareStr) != -1){
							isMatched = true;
							searchedList.add(c);
							break;
						}
					}
					
				}
				
				if(!isMatched){
					String name = "";
					String nameReverse = "";
					
					String firstname = "";
					String lastname = "";
					
					if(c.getFirstName() != null)
						firstname = c.getFirstName();
						
					if(c.getLastName() != null)
						lastname = c.getLastName();
					
					// The reverse form exists only when both parts are present: first "Ann", last
					// "Lee" gives "Ann Lee" and "Lee Ann", so typing either order matches.
					if(firstname.length() > 0 && lastname.length() > 0){
						name = firstname + " " + lastname;
						nameReverse = lastname + " " + firstname;
					}else if(firstname.length() > 0){
						name = firstname;
					}else if(lastname.length() > 0){
						name = lastname;
					}
					
					// With one name part, nameReverse stays "" and can only match an empty search
					// text.
					if(name.toUpperCase(java.util.Locale.ENGLISH).indexOf(compareStr) != -1 || nameReverse.toUpperCase(java.util.Locale.ENGLISH).indexOf(compareStr) != -1){
						searchedList.add(c);
					}
				}
			}
		}
		return searchedList;
	}
	
	/**
	 * Loads every phone row whose number does not start with "190" and groups it through
	 * contactCursorToArrayList; that method's own sort replaces the display-name order.
	 */
	public ArrayList<Object> getContactsWithoutPrifx() {
		ContentResolver cr = mContext.getContentResolver(); 
        Cursor cursor = cr.query(Phone.CONTENT_URI, null, "(" + Phone.NUMBER + " NOT like '190%')", null, Phone.DISPLAY_NAME);
        LogManager.d("ContactsCoordinator","getContactsWithoutPrifx");
        ArrayList<Object> contacts = contactCursorToArrayList(cursor);
        cursor.close();
		return contacts;
	}
	
	/**
	 * Builds one Contact per CONTACT_ID from a cursor of phone rows, attaches each row as a
	 * RawContact, fills names from a single bulk query and returns the list sorted by
	 * ObjectFirstnameComparator. The cursor must expose CONTACT_ID, _ID, RAW_CONTACT_ID, NUMBER,
	 * TYPE and DISPLAY_NAME; the caller keeps it and closes it. A null cursor gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Object> contactCursorToArrayList(Cursor cr){
		LogManager.d("contactCursorToArrayList", "------------start");
		ArrayList<Object> resultList = new ArrayList<Object>();
		
		if (cr == null)
			return resultList;
		
		// map from contact id to Contact is what the result is built from; keys collects the ids
		// for the name query.
		final HashMap map = new HashMap();	
		final ArrayList rcList = new ArrayList();
		final ArrayList keys = new ArrayList();
		
		Contact c;
		String number;
		LogManager.d("contactCursorToArrayList", "cursor size:" + cr.getCount());
		while(cr.moveToNext())
		{
			c = new Contact();
			String id = cr.getString(cr.getColumnIndex(ContactsContract.Data.CONTACT_ID));
			// Spaces are removed, so "9123 4567" is stored as "91234567"; all later comparisons on
			// this contact's numbers see the compact form.
			number = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "");
			LogManager.i("contactCursorToArrayList", "displayName:" + cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) + ", number: " + number);
				
			// _ID is the data row id and is used below to detect a row seen twice; RAW_CONTACT_ID
			// is kept so updateContact can add rows to the same raw contact.
			String rcID = cr.getString(cr.getColumnIndex(ContactsContract.Data._ID));
			String rcRcId = cr.getString(cr.getColumnIndex(ContactsContract.RawContacts.Entity.RAW_CONTACT_ID));
			
			int type = cr.getInt(cr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			
			RawContact rd = new RawContact();
			rd.setId(rcID);
			rd.setRawContactId(rcRcId);
			rd.setNumber(number);
			rd.setPhoneType(type);
				
			boolean isDup = false;
			
			// A further row for a known contact is appended only if no row with the same data id
			// is already listed, so a repeated cursor row does not duplicate a number.
			if(map.get(id) != null){
				Contact t = (Contact)map.get(id);
				for(RawContact rawdata : t.getRawContactList()){
					if(rawdata.getId().equals(rd.getId())){
						isDup = true;
						break;
					}
				}
				if(!isDup)
					t.getRawContactList().add(rd);
			}else{
				// First row for this id: the Contact starts with a one-element list and is
				// registered in map.
				c.setContact_id(id);
				ArrayList<RawContact> list = new ArrayList<RawContact>();
				list.add(rd);
				c.setRawContactList(list);
				map.put(id, c);
				rcList.add(c);
				keys.add(id);
			}
		} // end while
		
		LogManager.d("contactCursorToArrayList", "start get contact nameBundle");
		
		// Every id in map is now in keys; ids listed twice only repeat entries in the IN list,
		// which selects the same rows.
		keys.addAll(map.keySet());
		
		// One query for all ids instead of one per contact; the Bundle maps contact id to [given,
		// middle, family, suffix, display name].
		Bundle nameBundle = getContactNameStructureBundle(keys);
		
		// Walks map values, so the order before sorting follows the HashMap and not the cursor.
		for(Object keyObj : map.values()){
			c = (Contact)keyObj;
			
			// names is null when the contact has no StructuredName row among the bulk results.
			String[] names = nameBundle.getStringArray(c.getContact_id());
			if(names != null){
				String firstName = names[0];
				String lastName = names[2];
				String suffix = names[3];
				// Fallback order when both given and family names are null: the display name as
				// first name, else the first number formatted by PhoneNumUtil against the selected
				// secondary number, else empty strings. A contact saved only as "Office" gets
				// first name "Office" and last name "".
				if (firstName == null && lastName ==null) {
					LogManager.d("contactCursorToArrayList", "firstname lastname are null, rawContactList:" + c.getRawContactList().size());
					
					if (names[4] != null ) {
						firstName = names[4];
						lastName = "";
					}else{
						if(c.getRawContactList() != null && c.getRawContactList().size() > 0){
							String number2 = c.getRawContactList().get(0).getNumber();
							
							firstName = PhoneNumUtil.displayPhoneNumIgnorePrefix(mApplication.getSelectedSecondaryNumber(), number2);
							lastName = "";
							
						}
						else{
							firstName = "";
							lastName = "";
						}
					}
				}
				else{
					// With one part present, the missing part becomes "" so the comparator can
					// lower-case both names.
					if (firstName == null){
						firstName =  "";
					}
					
					if (lastName == null){
						lastName = "";
					}
				}
				c.setFirstName(firstName);
				c.setLastName(lastName);
				c.setSuffix(suffix);
				// Putting an existing key only replaces its value and is not a structural change,
				// so iterating over map.values() continues safely.
				map.put(c.getContact_id(), c);
			}
			else{
				// No StructuredName row: the first number, formatted by PhoneNumUtil, becomes the
				// first name, and the last name and suffix become "". A contact with an empty
				// number list gets "" as its first name.
				LogManager.d("contactCursorToArrayList", "names array is null, rawContactList:" + c.getRawContactList().size());
				
                String firstName = "";
                if(c.getRawContactList() != null && c.getRawContactList().size() > 0){
                    String cNumber;
                    ArrayList<RawContact> clist = c.getRawContactList();
                    if(clist.size() > 0){
                            RawContact rd1 = clist.get(0);
                            cNumber = rd1.getNumber();
                            firstName = PhoneNumUtil.displayPhoneNumIgnorePrefix(mApplication.getSelectedSecondaryNumber(), cNumber);
                    }
                }
                
                c.setFirstName(firstName);
                c.setLastName("");
                c.setSuffix("");
				LogManager.d("contactCursorToArrayList", "names array is null, c:" + c);
				map.put(c.getContact_id(), c);
			}
		}
		LogManager.d("contactCursorToArrayList", "end get contact nameBundle");
		resultList.addAll(map.values());
		LogManager.d("contactCursorToArrayList", "resultList size:" + resultList.size());
		
		ObjectFirstnameComparator comparator = new ObjectFirstnameComparator();
		
		// Sorts by first name, then last name, ignoring case; see ObjectFirstnameComparator.
		Collections.sort(resultList, comparator);
		return resultList;
	}
	
	
	/**
	 * Returns [given, middle, family, suffix, display name] for one contact's StructuredName row.
	 * Slots stay null when no row matches or the cursor is null. With several matching rows, the
	 * last one in GIVEN_NAME order wins because each row overwrites the array.
	 */
	private String[] getContactNameStructure(String id) {
		String[] nameStructure = new String[5];
		String displayName = "";

		String[] projection = new String[] {
				ContactsContract.Data.MIMETYPE,
			ContactsContract.Data.CONTACT_ID,
		    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
		    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
		    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
		    ContactsContract.CommonDataKinds.StructuredName.SUFFIX,// data6
		    ContactsContract.Contacts.DISPLAY_NAME
		    };

		// Limits the query to StructuredName rows of this contact id, both bound as arguments.
		String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
		String[] selectionArs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};
		String sortOrder = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;

		Uri uri = ContactsContract.Data.CONTENT_URI;
		Cursor cursor = mContext.getContentResolver().query(
				uri,
	            projection,
	            selection,
	            selectionArs,
	            sortOrder);
		if (cursor != null) {

			while (cursor.moveToNext()) {
				String firstName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				String lastName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
				String middleName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
				String suffix = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
				displayName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				
				nameStructure[0] = firstName;
				nameStructure[1] = middleName;
				nameStructure[2] = lastName;
				nameStructure[3] = suffix;
				nameStructure[4] = displayName;
			}
			
			cursor.close();
		}else{
			LogManager.w("getContactNameStructure", "cursor is null, contact_id:" + id);
		}
		
		return nameStructure;
	}
	
	
	/**
	 * Bulk form of getContactNameStructure: one query for all keys, returning a Bundle from
	 * contact id to the same 5-slot array. Ids without a StructuredName row get no entry, which
	 * callers read as null. When a contact has several such rows, the later one in GIVEN_NAME
	 * order replaces the earlier.
	 */
	private Bundle getContactNameStructureBundle(ArrayList<String> keys)
	{
		Bundle nameBundle = new Bundle();
		
		String[] projection = new String[] {
				ContactsContract.Data.MIMETYPE,
			ContactsContract.Data.CONTACT_ID,
		    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
		    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
		    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
		    ContactsContract.CommonDataKinds.StructuredName.SUFFIX,// data6
		    ContactsContract.Contacts.DISPLAY_NAME
		    };

		// Ids are written directly into the IN list, so only the mime type is a bound argument;
		// keys ["12","40"] give "... in(12, 40)".
		String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " in(";
		String[] selectionArs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		for(int xi=0; xi<keys.size(); xi++){
			if(xi == 0)
				selection += keys.get(xi);
			else
				selection += ", " + keys.get(xi);
		}
		
		selection += ")";
		
		// Sorting by given name sets which row is written last for a contact that has several name
		// rows.
		String sortOrder = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;

		Uri uri = ContactsContract.Data.CONTENT_URI;
		
		Cursor cursor = mContext.getContentResolver().query(
				uri,
	            projection,
	            selection,
	            selectionArs,
	            sortOrder);
		
		LogManager.i("getContactNameStructureBundle", "cursor size:" + cursor.getCount());
		
		if (cursor != null) {

			while (cursor.moveToNext()) {
				String[] nameStructure = new String[5];
				String firstName = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				String lastName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
				String middleName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
				String suffix = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
				
				String id = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
				
				String displayName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				
				nameStructure[0] = firstName;
				nameStructure[1] = middleName;
				nameStructure[2] = lastName;
				nameStructure[3] = suffix;
				nameStructure[4] = displayName;
				
				// Keyed by contact id as a string, matching what contactCursorToArrayList looks up
				// with getContact_id().
				nameBundle.putStringArray(id, nameStructure);
			}
			cursor.close();
		}else{
			LogManager.w("getContactNameStructure", "cursor is null");
		}
		
		return nameBundle;
	}
	
	
	/**
	 * Looks the number up with the selected secondary number's prefix and returns the name array
	 * of the first matching contact. Returns null when nothing matches, which includes the case
	 * where no secondary number is selected.
	 */
	private String[] getContactNameStructureByNumber(String phone) {
		ArrayList<Contact> list = getContactDetailsByNumber(phone);
		if (list.size() == 0)
			return null;
		String id = list.get(0).getContact_id();

		return getContactNameStructure(id);

	}
	
	/**
	 * Returns the NUMBER of each phone row whose data row _ID equals the given value. The list is
	 * empty when nothing matches or the query gives no cursor.
	 */
	public ArrayList<String> getContactNumberById(String contactId) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[] { contactId }, null);
		if (c != null) {
			while (c.moveToNext()) {
				String number = c
						.getString(
								c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				list.add(number);
			}
			c.close();
		}
		return list;
	}
	
    /**
     * Builds the contact with this id only from its phone rows starting with "190", "+190" or
     * "*131*190". If none exist, a new empty Contact is returned instead of null, so callers test
     * getContact_id() rather than the reference.
     */
    public Contact getContactDetailsById(String id){
    	LogManager.d("ContactsCoordinator","getContactDetailsById");
    	Contact obj = new Contact();
    	Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? and (" + ContactsContract.Data.DATA1 + " like '190%' or " + ContactsContract.Data.DATA1 + " like '+190%' or " + ContactsContract.Data.DATA1 + " like '*131*190%')", new String[] { id }, null);
    	if(cursor != null){
    		ArrayList<Object> contactList = contactCursorToArrayList(cursor);
    		if(contactList != null && contactList.size() > 0)
    			obj = (Contact)contactList.get(0);
    		cursor.close();
    	}
    	LogManager.i("getContactDetailsById", obj.toString());
    	return obj;
    }
    
    /**
     * Same as getContactDetailsById but keeps all of the contact's phone rows, whatever the
     * numbers start with.
     */
    private Contact getContactDetailsByIdIngorePrefix(String id){
    	Contact obj = new Contact();
    	Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ?", new String[] { id }, null);
    	if(cursor != null){
    		ArrayList<Object> contactList = contactCursorToArrayList(cursor);
    		if(contactList != null && contactList.size() > 0)
    			obj = (Contact)contactList.get(0);
    		cursor.close();
    	}
    	LogManager.i("getContactDetailsById", obj.toString());
    	return obj;
    }
	
	/**
	 * Takes the prefix from the selected secondary number; with none selected it returns an empty
	 * list without querying.
	 */
	public ArrayList<Contact> getContactDetailsByNumber(String phone){
		String prefix = "";
		
		if(mApplication.getSelectedSecondaryNumber() != null)
			prefix = mApplication.getSelectedSecondaryNumber().getPrefix();
		else
			return new ArrayList<Contact>();
		
		return getContactDetailsByNumber(phone, prefix);
	}
	
	public ArrayList<Object> getContactDetailsByNumber_parseCursor(String phone){
		// Exact match on DATA1 for the number with and without a leading "+": "1901234" matches a
		// stored "1901234" or "+1901234", but not "190 1234", because the query does not strip
		// spaces.
		Cursor pCur = mContext.getContentResolver().query(Phone.CONTENT_URI, null, "(" + ContactsContract.Data.DATA1  +" = ? or "  + ContactsContract.Data.DATA1 + " = ? )", new String[]{phone, "+" + phone}, null);
        ArrayList<Object> cList = new ArrayList<Object>();
        if(pCur != null){
        	cList = contactCursorToArrayList(pCur);
        	pCur.close();
        }
        return cList;
	}
	
	/**
	 * Search for the contacts whose number or normalized number matches one of the given
	 * number cases, with or without a leading "+".
	 */
	public ArrayList<Object> getContactDetailsInNumbers_parseCursor(String[] numberCases){
		String where = "", where2 = "";
		// Each case gives two bind values, itself and "+" plus itself: {"a","b"} becomes
		// {"a","+a","b","+b"}. The i == 0 branch fills the same slots as the general one.
		String[] cases = new String[numberCases.length * 2];
		for(int i=0; i<numberCases.length; i++) {
			if (i == 0) {
				cases[0] = numberCases[0];
				cases[1] = "+" + numberCases[0];
			}
			else {
				cases[i*2] = numberCases[i];
				cases[i*2+1] = "+" + numberCases[i];
			}
		}
		where = Phone.NUMBER + " in(";
		// Produces "NUMBER in(?,...) or NORMALIZED_NUMBER in(?,...)" with one placeholder per
		// entry of cases; six number cases give 12 placeholders in each list and 24 bind values.
		where2 = " or " + Phone.NORMALIZED_NUMBER + " in(";
		for(int i=0;i<cases.length;i++){
			if(i==0) {
				where += "?";
				where2 += "?";
			} else {
				where += ",?";
				where2 += ",?";
			}
		}
		where += ")";
		where2 += ")";
		
		// the same cases are bound once for each of the two in() lists
		String[] whereArgs = new String[cases.length * 2];
		System.arraycopy(cases, 0, whereArgs, 0, cases.length);
		System.arraycopy(cases, 0, whereArgs, cases.length, cases.length);
		
		LogManager.i("getContactDetailsInNumbers", "where:" + where + where2);
		
		// A single query covers every variant; contactCursorToArrayList groups the rows per
		// contact and sorts them.
		Cursor pCur = mContext.getContentResolver().query(Phone.CONTENT_URI, null, where + where2, whereArgs, null);
        ArrayList<Object> cList = new ArrayList<Object>();
        if(pCur != null){
        	cList = contactCursorToArrayList(pCur);
        	pCur.close();
        }
        return cList;
	}
	
	/**
	 * Expands a dialled number into six strings for exact matching: the number with prefix, its
	 * counterpart with "852" added or removed, a "001" form (or "") and the "*131*" form of each.
	 * With prefix "1234", "91234567" gives "123491234567", "123485291234567", "",
	 * "*131*123491234567", "*131*123485291234567" and "*131*".
	 */
	public String[] getMatchingCases(String phone, String prefix) {
		String with852Phone = "", with001Prefix = "";
		// Both flags are read before the "+" is removed; prefixStartWithAdd is true only for input
		// such as "+1234...", and it forces the "001" variant below.
		boolean startWithAdd = phone.startsWith("+");
		boolean prefixStartWithAdd = phone.startsWith("+" + prefix);
		
		// remove "+" for compare
		if(startWithAdd) phone = phone.substring(1);
		
		// compose phone with prefix for compare
		if(!phone.startsWith(prefix)) phone = prefix + phone;
		
		// The previous step makes phone always start with prefix, so b is true and the first
		// branch of each conditional below is the one taken.
		boolean b = phone.startsWith(prefix);
		// substring(4) skips four characters, which lines up with the digits after the prefix when
		// the prefix is four characters long.
		boolean phoneHas852Prefix = b ? phone.substring(4).startsWith("852") : phone.startsWith("852");
		
		// compose the counterpart of the phone with or without 852 for compare
		if(phoneHas852Prefix) // remove 852 if needed 
			with852Phone = b ? (prefix +  phone.substring(prefix.length() + 3)) : phone.substring(3);
		else // add 852 if the user did not fill it in
			with852Phone = b ? prefix + "852" + phone.substring(prefix.length()) : "852" + phone;
		
		// compose phone with "001" prefix for compare
		with001Prefix = (prefixStartWithAdd || (b && phone.substring(prefix.length()).length() > 8)) ? prefix + "001" + phone.substring(prefix.length()) : "";
		
		return  new String[]{phone, with852Phone, with001Prefix, "*131*" + phone, "*131*" + with852Phone, "*131*" + with001Prefix};
	}
	
	/**
	 * Expands phone with getMatchingCases, runs one query for all variants and returns the
	 * matching contacts in the name order set by contactCursorToArrayList; the elapsed time is
	 * logged.
	 */
	public ArrayList<Contact> getContactDetailsByNumber(String phone, String prefix){
		LogManager.i("getContactDetailsByNumber","-----------start");
		long startTime = System.currentTimeMillis();
		LogManager.i("getContactDetailsByNumber","phone:" + phone + ", prefix;" + prefix);
        ArrayList<Contact> contacts = new ArrayList<Contact>();
    	
    	String[] cases = getMatchingCases(phone, prefix);
    	ArrayList<Object> cList = getContactDetailsInNumbers_parseCursor(cases);
		// The unchecked cast holds because contactCursorToArrayList only adds Contact objects to
		// its list.
		if(cList != null && cList.size() > 0)
			for( Contact contact : (ArrayList<Contact>) (ArrayList) cList)
				contacts.add(contact);
        
		LogManager.i("getContactDetailsByNumber","contacts size:" + contacts.size());
		LogManager.i("getContactDetailsByNumber","-----------end, time toke:" + (System.currentTimeMillis() - startTime));
		
		return contacts; 
    }
	
	/**
	 * Splits the name on single spaces and matches the first two words, upper-cased, against data2
	 * and data3 in either order; with one word, either column may equal it. Returns the first hit
	 * whose getContactDetailsById result has a contact id, null when the query finds no rows, and
	 * otherwise the id-less Contact built for the last row tried.
	 */
	public Contact getContactDetailsByName(String name){
		String[] names = name.split(" ");
		LogManager.i("ContactsCoordinator", "getContactDetailsByName names:"+Arrays.asList(names));
    	Contact contact = null;
    	String selection = "";
    	String[] selectionArgs;
    	if (names.length>1) {
    		 // For "Ann Lee" this accepts data3 "ANN" with data2 "LEE", or data3 "LEE" with data2
    		 // "ANN"; words after the second are ignored. The Data table is not filtered by mime
    		 // type here; on StructuredName rows data2 and data3 are the given and family names.
    		 selection = "(UPPER(data3) = ? AND UPPER(data2) = ? ) OR (UPPER(data3) = ? AND UPPER(data2) = ? )";
    		 selectionArgs = new String[] { names[0].toUpperCase(java.util.Locale.ENGLISH), names[1].toUpperCase(java.util.Locale.ENGLISH), names[1].toUpperCase(java.util.Locale.ENGLISH), names[0].toUpperCase(java.util.Locale.ENGLISH) };
    	}
    	else {
    		 selection = "UPPER(data2) = ? OR UPPER(data3) = ? ";
    		 selectionArgs = new String[] { names[0].toUpperCase(java.util.Locale.ENGLISH), names[0].toUpperCase(java.util.Locale.ENGLISH) };
    	}
    	
    	Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
    	
    	while (cursor.moveToNext()) {
    		String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
    		LogManager.i("ContactsCoordinator", "found record! " + contactId);
    		// getContactDetailsById keeps only numbers starting with "190", "+190" or "*131*190",
    		// so a name hit whose contact has no such number yields a Contact without an id and
    		// the loop tries the next row.
    		contact = getContactDetailsById(contactId);
    		
    		if (contact!=null && contact.getContact_id()!=null) {
    			
    			break;
    		}
		}//while
    	cursor.close();
    	
		return contact;
	}
	
	/**
	 * Recreates an empty "temp.jpg" in the app folder, deleting any earlier one, and returns a URI
	 * for it from UriForFile. A failed create is only logged, and the URI is returned anyway.
	 */
	public Uri makeTempImageFile() {
        
		String TMP_FILE_NAME = "temp.jpg";
        String tmpFile_path = mFileHandler.getAppFolderPath() + TMP_FILE_NAME;
        
        File file = new File(tmpFile_path);
        try {
            if(!file.exists())
                    file.createNewFile();
            else {
                    file.delete();
                    file.createNewFile();
            }
        } catch(IOException e) {
                Log.e("makeTempImageFile", "Could not create file.", e);
                
        }
        LogManager.i("makeTempImageFile", tmpFile_path);
        return UriForFile.getUriForFile(mContext, file);
	}

	/**
	 * Returns the File for the same temp path without touching the disk.
	 */
	public File getTempImageFile() {
		String TMP_FILE_NAME = "temp.jpg";
        String tmpFile_path = mFileHandler.getAppFolderPath() + TMP_FILE_NAME;
        
        File file = new File(tmpFile_path);
        return file;
	}
	
	/**
	 * Resets the temp file first, so an earlier image is gone before FileManager writes bmp to the
	 * same path as JPEG.
	 */
	public void saveImageToTemp(Bitmap bmp) {
		makeTempImageFile();
    	
    	//-- save the image to temp file path
		String TMP_FILE_NAME = "temp.jpg";
        String tmpFile_path = mFileHandler.getAppFolderPath() + TMP_FILE_NAME;
        
    	Log.d(TAG, tmpFile_path);
    	FileManager fileManger = new FileManager();
        LogManager.i("saveImageToTemp", "width:" + bmp.getWidth() + ", height:" + bmp.getHeight());
        fileManger.writeBitmap2Jpg(bmp, tmpFile_path, mContext);
	}
	
	/**
	 * Removes the same "temp.jpg" path through FileManager.
	 */
	public void deleteTempImageFile() {
		String TMP_FILE_NAME = "temp.jpg";
        String tmpFile_path = mFileHandler.getAppFolderPath() + TMP_FILE_NAME;
        
    	FileManager fileManger = new FileManager();
        fileManger.deleteFile(tmpFile_path);
	}
	
	/**
	 * Inserts a raw contact with no account and aggregation disabled, then its name, each (type,
	 * number) pair and an optional photo, all in one applyBatch so they are applied together.
	 * Returns the provider results, the first of which is the new raw contact's URI, or null on
	 * any exception.
	 */
	public ContentProviderResult[] addContact(String firstName, String lastName, String suffix, ArrayList<Pair<Integer, String>> phoneNums, byte[] photo) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Must stay at index 0: every data insert takes its raw contact id from this operation's
		// result through withValueBackReference(..., 0).
		ops.add(ContentProviderOperation
		        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
		        .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
		        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
		        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
		        .build());
		
		LogManager.i("addContact", "firstName:" + firstName + ", lastName:" + lastName + ", suffix:" + suffix);
		// Null name parts are stored as "" rather than null.
		if(firstName == null) firstName = "";
		if(lastName == null) lastName = "";
		if(suffix == null) suffix = "";
		
		ops.add(ContentProviderOperation
		        .newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
		        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix)
		        .build());
		
		if(phoneNums != null){
			for (Pair<Integer, String> pair : phoneNums) {
        	
				int phoneType = pair.first;
				String phone = pair.second;
        	
				ops.add(ContentProviderOperation
			        .newInsert(ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
			        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
			        .build());
			}
		}
		
		if(photo != null){
			ops.add(ContentProviderOperation
			        .newInsert(ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
			        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)//byte[]
			        .build());
		}
		  
		  ContentProviderResult[] cpr;
		try {
			cpr = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return cpr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Builds one batch that updates the contact's StructuredName rows, updates or inserts a photo
	 * row on the raw contact of the first existing number, deletes each existing number's data
	 * row, then inserts the given numbers on that raw contact. existingNumbers must be non-empty,
	 * with a numeric raw contact id in its first element. Each phoneNums entry holds the integer
	 * type at index 1 and the number at index 2. Returns the results, or null on RemoteException
	 * or OperationApplicationException.
	 */
	public ContentProviderResult[] updateContact(String id, String displayName, String firstName, String lastName, String suffix, ArrayList<String[]> phoneNums, byte[] photo, ArrayList<RawContact> existingNumbers, boolean isChangePhoto)
	{
		int photoRow = -1;
		
		if(firstName == null) firstName = "";
		if(lastName == null) lastName = "";
		if(suffix == null) suffix = "";
		
		String selection, rawContactId;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		String whereName = ContactsContract.Data.MIMETYPE
							+ " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?"; 
		String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id };
		
		// update only name
		ops.add(ContentProviderOperation
		        .newUpdate(ContactsContract.Data.CONTENT_URI) 
		        .withSelection(whereName, whereNameParams)
		        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix)
		        .build());
		
		LogManager.d("updateContact:", id + ":" + firstName + ", " + lastName + ", " + suffix + ", " + (photo == null ? "null" : photo.length));
		
		// The photo row and the new numbers all go to this raw contact; parseLong throws on a
		// non-numeric id before anything is applied.
		rawContactId = existingNumbers.get(0).getRawContactId();
		long rawId = Long.parseLong(rawContactId);
		Cursor c = null;
		// Finds the photo row already on that raw contact; photoRow stays -1 when there is none or
		// the cursor is null.
		selection = ContactsContract.Data.RAW_CONTACT_ID + " =? AND "
			    + ContactsContract.Data.MIMETYPE + " ='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
			    + "'";
			try{
			    String[] selectionArgs2 = { "" + rawId };
			    c = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs2, null);

			    if (c != null) {
			        int idIdx = c.getColumnIndexOrThrow(ContactsContract.Data._ID);
			        if (c.moveToFirst()) {
			            photoRow = c.getInt(idIdx);
			        }
			    }
			} finally {
			    if (c != null) {
			        c.close();
			    }
			}

			LogManager.d("updateContact", "photo null? " + (photo == null) + " , photoRow:" + photoRow);
			// update photo
		  	if(!isChangePhoto && photoRow != -1){
				ops.add(ContentProviderOperation
			        .newUpdate(ContactsContract.Data.CONTENT_URI)
			        .withSelection(ContactsContract.Data._ID + " = ? ", new String [] {Integer.toString(photoRow)})
			        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
			        .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
			        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)//byte[]
			        .build());
		  	}else{
				ops.add(ContentProviderOperation
			        .newInsert(ContactsContract.Data.CONTENT_URI)
			        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
			        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)//byte[]
			        .build());
		  	}
		
		// replace numbers: delete the existing ones, then insert the given ones
		for(RawContact number : existingNumbers) {
			// Deletes are queued before the inserts, so a new number equal to an old one survives:
			// its old row goes first and the new row is added after.
			ops.add(ContentProviderOperation
					.newDelete(ContactsContract.Data.CONTENT_URI)
					.withSelection("_id=?", new String[]{number.getId()})
					.build());
			
			LogManager.d("updateContact:", "delete: " + number.getId());
		}
			 
		if(phoneNums != null){
			for(String[] numTypes : phoneNums){
				// A non-numeric type makes parseInt throw NumberFormatException here, which is not
				// caught, so the batch is never applied.
				int phoneType = Integer.parseInt(numTypes[1]);
				String number = numTypes[2];
				ops.add(ContentProviderOperation
				        .newInsert(ContactsContract.Data.CONTENT_URI)
				        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
				        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
				        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
				        .build());
				
				LogManager.d("updateContact:", "create: " + number);
			}
		}
		  
		  ContentProviderResult[] cpr;
		  
		try {
			
			cpr =  mContext.getContentResolver().applyBatch(
		      		ContactsContract.AUTHORITY, ops);
			return cpr;
			
			
		} catch (RemoteException e ) {
			e.printStackTrace();
			return null;
		} catch (OperationApplicationException e) {
		  e.printStackTrace();
		  return null;
		}
	}

	/**
	 * Queues one StructuredName update per contact with its current first name, last name and
	 * suffix, and applies them in one batch; failures are only printed. Every element must be a
	 * Contact, and null name fields are sent as null, unlike in updateContactName.
	 */
	public void updateContactNames(ArrayList<Object> contacts) {
		LogManager.i("updateContactNames", "size of contacts to be updated:" + contacts.size());
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		String whereName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " =?"; 
		String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "" };
		
		String firstName, lastName, suffix;
		
		for (Object obj : contacts) {
			
			Contact c = (Contact) obj;
			
			whereNameParams[1] = c.getContact_id();
			firstName = c.getFirstName();
			lastName = c.getLastName();
			suffix = c.getSuffix();
			
			LogManager.i("updateContactNames", "firstName:" + firstName + ", lastName:" + lastName + ", suffix:" + suffix);
			// update only name
			ops.add(ContentProviderOperation
			        .newUpdate(ContactsContract.Data.CONTENT_URI) 
			        .withSelection(whereName, whereNameParams)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix)
			        .build());
		}

        try {
			
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
		} catch (RemoteException e ) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
		  e.printStackTrace();
		}
	}

	/**
	 * Updates the StructuredName rows of one contact in a single-operation batch, turning null
	 * parts into "". It returns -1 whether or not the batch succeeded, and errors are only
	 * printed.
	 */
	public int updateContactName(String id, String firstName, String lastName, String suffix)
	{
		  ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		  String whereName = ContactsContract.Data.MIMETYPE
					+ " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?"; 
		  String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id };
		  
		  if(firstName == null) firstName = "";
		  if(lastName == null) lastName = "";
		  if(suffix == null) suffix = "";
		  
		  // update only name
		  ops.add(ContentProviderOperation
			        .newUpdate(ContactsContract.Data.CONTENT_URI) 
			        .withSelection(whereName, whereNameParams)
			        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix)
			        .build());
		  try {
				
				mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				
			} catch (RemoteException e ) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
			  e.printStackTrace();
			}
		  return -1;
	}

	/**
	 * Rewrites the type and number of each phone data row listed on the contact, matched by mime
	 * type, contact id and data row id; any exception from the batch is printed and dropped.
	 */
	public void updateExistingNumbers(Contact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		String whereOrg = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.Phone._ID + " =?"; 
		String[] whereOrgParams = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "", "" };
		
		// update only number
		for(RawContact number : contact.getRawContactList()){
			whereOrgParams[1] = contact.getContact_id();
			whereOrgParams[2] = number.getId(); 
			ops.add(ContentProviderOperation
			        .newUpdate( ContactsContract.Data.CONTENT_URI)
			        .withSelection(whereOrg, whereOrgParams)
			        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, number.getPhoneType())
			        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number.getNumber())
			        .build());
			 
		}
        
		  try {
		      
		      mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	}

	/**
	 * Deletes, in one batch, the raw contacts whose CONTACT_ID equals contact_id. Always returns
	 * false, even on success, and failures are only printed.
	 */
	public boolean deleteContact(String contact_id)
	{
		ContentResolver cr = mContext.getContentResolver();

		  ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		    operations.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
		    		.withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contact_id})
		    		.build());

		 try {
			cr.applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		    operations.clear();
		return false;
	}

	/**
	 * Deletes one raw contact by its _ID. Always returns false, even on success, and failures are
	 * only printed.
	 */
	public boolean deleteRawContact(String rawContactId)
	{
		ContentResolver cr = mContext.getContentResolver();
		  ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		    operations.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
		    		.withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{rawContactId})
		    		.build());

		 try {
			cr.applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		    operations.clear();
		return false;
	}
	
	/**
	 * Looks the number up through PhoneLookup and returns the first row's display name. With no
	 * match or no cursor it returns the number with "852" removed by PhoneNumUtil; the lookup URI
	 * is built from the number as given, before that removal.
	 */
	public String getContactName(String phoneNumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		if (phoneNumber != null) {
			phoneNumber = PhoneNumUtil.remove852(phoneNumber);
		}
		String[] projection = new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME};
		Cursor c = mContext.getContentResolver().query(uri, projection, null, null, null);
	try {
			if (c != null) {
				if(c.getCount() > 0) {
					c.moveToNext();
					String name = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					return name;
				}
			}
			return phoneNumber;
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Returns the display name when both given and family names are null, otherwise "given family"
	 * with missing parts as "", so given "Ann" alone gives "Ann ". Returns null when no contact
	 * matches. A matched contact with no StructuredName row leaves the whole array null and yields
	 * a single space.
	 */
	public String getContactNameIfExist(String phone) {
		String[] nameStruct = getContactNameStructureByNumber(phone);
		if (nameStruct != null) {
			if (nameStruct[0] == null && nameStruct[2] == null && nameStruct.length > 4 && nameStruct[4] != null)
				return nameStruct[4];
			if (nameStruct[0] ==null)
				nameStruct[0] = "";
			if (nameStruct[2] ==null)
				nameStruct[2] = "";
			return nameStruct[0] + " " + nameStruct[2];
		}
		
		return null;
	}
	
	/**
	 * Decodes the contact photo twice: the first pass reads only its bounds to choose an integer
	 * sample factor from the larger ratio of size to target, and the second decodes the pixels at
	 * that factor. For 1800x1200 with 600x600 requested the ratios are 3 and 2, so inSampleSize is
	 * 3. reqWidth and reqHeight must be non-zero because the comparison uses integer division.
	 * Returns null when the second stream cannot be opened.
	 */
	public static Bitmap resizeBitmap(Uri selectPhotoUri, ContentResolver cr, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
        options.inPurgeable = true;
    	// In this pass, decodeStream only fills outWidth and outHeight and allocates no pixels.
    	options.inJustDecodeBounds = true;
         
		// The true argument asks for the high-resolution photo when the contact has one.
		InputStream imgInputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, selectPhotoUri, true);
        BitmapFactory.decodeStream(imgInputStream, null, options);
        if (imgInputStream != null) imgInputStream.close();
    	
		int inSampleSize;
		
		// The test uses integer ratios and the chosen value uses float division truncated to int;
		// for 1100x1000 against 600x600 both integer ratios are 1, so the width ratio (1.83,
		// giving 1) is taken.
		if (options.outHeight / reqHeight > options.outWidth / reqWidth) {
			inSampleSize = (int)((float)options.outHeight / (float)reqHeight);
		} else {
			inSampleSize = (int)((float)options.outWidth / (float)reqWidth);
		}
		
		LogManager.i("ContactsCoordinator","resizeBitmap outHeight:" + options.outHeight + ", outWidth:" + options.outWidth + ", be: " + (int)((float)options.outHeight / (float)reqHeight) + ", ae: "+ (int)((float)options.outWidth / (float)reqWidth));
		
    	// An image smaller than the target gives a ratio that truncates to 0, so the floor of 1
    	// decodes it at full size.
    	options.inSampleSize = inSampleSize  > 0 ? inSampleSize : 1;
    	
    	options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        
    	InputStream imgInputStream2 = ContactsContract.Contacts.openContactPhotoInputStream(cr, selectPhotoUri, true);
    	if(imgInputStream2 != null)
    	{
    		Bitmap newBitmap = BitmapFactory.decodeStream(imgInputStream2, null, options);
    		imgInputStream2.close();
    		return newBitmap;
    	}else{
    		return null;
    	}
	}

	/**
	 * Loads the contact's photo scaled toward 600x600. If there is none and launchEditMode is
	 * true, it returns the btn_contact_photo_edit drawable instead. A null or empty id returns
	 * null, and a non-numeric id makes parseLong throw NumberFormatException.
	 */
	public Bitmap getContactImageById(String id, boolean launchEditMode)
	{
		Uri selectPhotoUri = null;
	    Bitmap bm = null;

	    if(id != null && id.length() != 0) {
			selectPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));

		    bm = getBitmapByContactUri(selectPhotoUri);
		    if(bm == null && launchEditMode){
		    	bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.btn_contact_photo_edit);
		    }
	    }
	    
	    return bm;
	}

	
	/**
	 * Returns the contact's photo through getBitmapByContactUri, or null for a null or empty id; a
	 * non-numeric id throws NumberFormatException from parseLong.
	 */
	private Bitmap getContactImageById(String string)
	{
		LogManager.i("getContactImageById", "----------start");
		Bitmap bm = null;
		
		if(string != null && !string.equals("")) {
			try {
				String where = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
				Cursor mcPhoneCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, new String[]{string}, null);
				if(mcPhoneCursor != null) {
					mcPhoneCursor.moveToFirst();
					mcPhoneCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Uri selectPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(string));
			LogManager.i("getContactImageById", "got contact uri");
			bm = getBitmapByContactUri(selectPhotoUri);
		}
		
	    
	    LogManager.i("getContactImageById", "----------end");
	    return bm;
	}
	
	private Bundle getContactUriList(ArrayList<String> keys){
		Bundle bundle = new Bundle();
		for(String key : keys){
			bundle.putString("contactId", ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(key)).toString());
		}
		return bundle;
	}
	
	/**
	 * Opens the photo stream only to check that a photo exists; resizeBitmap then reopens it for
	 * each of its two passes. Returns null when there is no photo or an IOException occurs.
	 */
	private Bitmap getBitmapByContactUri(Uri selectPhotoUri){
		Bitmap bItmapFinal = null;
		InputStream imgInputStream = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), selectPhotoUri, true);
	    if(imgInputStream != null)
		{
		      new BufferedInputStream(imgInputStream);
		      // Target passed to resizeBitmap; the result keeps its aspect ratio and can be larger
		      // than this, because the sample factor is truncated.
		      int DesireImageWidth=600;
		      int DesireImageHeight=600;
		      
		      try {
				bItmapFinal = resizeBitmap(selectPhotoUri, mContext.getContentResolver(), DesireImageWidth , DesireImageHeight );
				imgInputStream.close();
			} catch (IOException e) {
					e.printStackTrace();
			}
		}
		
		return bItmapFinal;
	}
	
	/**
	 * Writes the contact's photo, or the edit placeholder when there is none, as PNG bytes into
	 * "temp_contact.jpg" in the app folder and returns that file's URI as a string. Returns ""
	 * only when no bitmap is available; a failed write is printed and the URI is still returned.
	 */
	public String getContactImagePathById(String id)
	{
		Bitmap bitmap = getContactImageById(id, true);
		
		if(bitmap == null) return "";
		
		FileManager fm = new FileManager();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		byte [] b = baos.toByteArray();  
		
		try {
			fm.writeFile(mContext, mFileHandler.getAppFolderPath(), "temp_contact.jpg", b);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		File file = new File(mFileHandler.getAppFolderPath() + "temp_contact.jpg");
		Uri selectPhotoUri = UriForFile.getUriForFile(mContext, file);
		
		return selectPhotoUri.toString();
	}

	/**
	 * Returns the first match's contact id from getContact, or "" when no contact matches.
	 */
	public String getContactId(String number, String prefix, boolean singleName) {
		Contact contact = getContact(number, prefix, singleName);
		if (contact == null)
			return "";
		
		return contact.getContact_id();
	}
	
	/**
	 * Finds the first of the contact's numbers that contains number, after both lose a leading "+"
	 * and pass through PhoneNumUtil.removePrefix, and maps that row's TYPE to a PhoneType. -99 is
	 * what stays when nothing matches or contact is null; when getPhoneType gives null for the
	 * value, isSetAsUnknown turns the result into PhoneType.Unknown.
	 */
	public PhoneType getContactAonPhoneType(Contact contact, String number, boolean isSetAsUnknown)
	{
		// find the specific phone number detail, which one is work or home
		LogManager.i("getContactPhoneType","contact is null?" + (contact == null));
		int numberType = -99;
		PhoneType type = null;
		if(contact != null) {
			for(RawContact data : contact.getRawContactList()) {
				String destination = number;
				if (destination.startsWith("+"))
					destination = destination.substring(1);
				
				String source = data.getNumber();
				if (source.startsWith("+"))
					source = source.substring(1);
				
				source = PhoneNumUtil.removePrefix(source);
				destination = PhoneNumUtil.removePrefix(destination);
				 
				LogManager.i("getContactPhoneType", "without prefix:" + destination + " vs " + source);
				
				// A containment test, not equality: a stored "91234567" matches a search for
				// "1234567".
				if(source.contains(destination)) {
					numberType = data.getPhoneType();
					break;
				}
			}
		}
		type = PhoneType.getPhoneType(numberType);
		
		if (type == null && isSetAsUnknown)
			type = PhoneType.Unknown;
		
		return type;
	}
	
	/**
	 * Same search as getContactAonPhoneType, but on the numbers as stored, with no "+" or prefix
	 * removal. Returns "" for no match or Unknown; otherwise the type's Chinese or English label,
	 * chosen by the given application's language.
	 */
	public String getContactPhoneType(Contact contact, String number, AonApplication application)
	{
		// find the specific phone number detail, which one is work or home
		int numberType = -99;
		if(contact != null) {
			for(RawContact data : contact.getRawContactList()) {
				LogManager.i("getContactPhoneType", number + " vs " + data.getNumber());
				if(data.getNumber().contains(number))
				{
					numberType = data.getPhoneType();
					break;
				}
			}
		}
		
		PhoneType type = PhoneType.getPhoneType(numberType);
		
		if(type == null || type == PhoneType.Unknown)
		{
			return "";
		}else{
			if(application.getAppLanguage() == AppLanguage.Chinese)
			{
				return type.getChinese();
			}else{
				return type.getEnglish();
			}
		}
	}
	
	/**
	 * Variant that reads the language from mApplication. For no match or Unknown it returns the
	 * R.array.msg_call_log_type string from getStringByApp when displayUnknown is true, and ""
	 * otherwise.
	 */
	public String getContactPhoneType(Contact contact, String number, boolean displayUnknown)
	{
		// find the specific phone number detail, which one is work or home
		int numberType = -99;
		if(contact != null) {
			for(RawContact data : contact.getRawContactList()) {
				LogManager.i("getContactPhoneType", number + " vs " + data.getNumber());
				if(data.getNumber().contains(number))
				{
					numberType = data.getPhoneType();
					break;
				}
			}
		}
		
		PhoneType type = PhoneType.getPhoneType(numberType);
		
		if(type == null || type == PhoneType.Unknown)
		{
			if(displayUnknown)
				return mApplication.getStringByApp(R.array.msg_call_log_type);
			else
				return "";
		}else{
			if(mApplication.getAppLanguage() == AppLanguage.Chinese)
			{
				return type.getChinese();
			}else{
				return type.getEnglish();
			}
		}
	}
	
	
	/**
	 * Cleans the number, strips prefix from its start when present, looks it up both with and
	 * without "852", and returns the first contact of the combined results, or null. Each lookup
	 * goes through getContactDetailsByNumber(String), so inside it the matching uses the selected
	 * secondary number's prefix.
	 */
	public Contact getContact(String number, String prefix, boolean singleName) {
		Contact match = null;
		// Char 160 is the non-breaking space; turning it into a normal space lets trim remove it
		// at both ends.
		String nospace = number.replace(String.valueOf((char)160), " ").trim();
        String newPhone = nospace.startsWith(prefix) ? nospace.substring(prefix.length()) : nospace;
        
        ArrayList<Contact> results = null;
        ArrayList<Contact> results2 = null;
    	ContactsCoordinator contactCoor = new ContactsCoordinator(mContext, mApplication);
    	
    	// "85291234567" after the prefix is looked up as given and as prefix + "91234567".
    	if (newPhone.startsWith("852")) {
    		results = contactCoor.getContactDetailsByNumber(prefix + newPhone);
    		results2 = contactCoor.getContactDetailsByNumber(prefix + newPhone.substring(3));
        }
    	else {
	        // Numbers of up to 8 digits are also tried with "852" in front; longer ones are tried
	        // only as given.
	        if (newPhone.length () <= 8) {
	        	results =  contactCoor.getContactDetailsByNumber(prefix + newPhone);
	        	results2 = contactCoor.getContactDetailsByNumber(prefix + "852" + newPhone);
	        }else{
	        	results =  contactCoor.getContactDetailsByNumber(prefix + newPhone);
	        }
    	}
    	
    	// results is set in every branch and never null, so results2, when present, is appended
    	// after it; a contact found by both lookups appears twice, which does not change the first
    	// element.
    	if (results != null && results2 != null) {
    		results.addAll(results2);
    	}
    	else if (results2 != null) {
    		results = results2;
    	}
    	
        if (results != null && results.size() != 0) {
        	match = results.get(0);
        }
        
        return match;
	}
		
	/**
	 * Orders Contacts by first name, then by last name on a tie, using an English Collator on
	 * lower-cased strings. Both objects must be Contacts and both names non-null, which
	 * contactCursorToArrayList sets up before sorting.
	 */
	public class ObjectFirstnameComparator implements Comparator<Object> {
		Collator col;
		
		ObjectFirstnameComparator(){
			col = Collator.getInstance(java.util.Locale.ENGLISH);
			// TERTIARY strength still separates accents and case, but the lower-casing in compare
			// removes case differences first.
			col.setStrength(Collator.TERTIARY);
		}
		
	    public int compare(Object obj1, Object obj2) {
	    	Contact cr1 = (Contact)obj1;
	    	String str1 = cr1.getFirstName();
	    	Contact cr2 = (Contact)obj2;
	        String str2 = cr2.getFirstName();
	        
	        String str1_1 = cr1.getLastName();
		    String str2_1 = cr2.getLastName();
	        // ("ann", "Lee") against ("Ann", "Chan"): the first names are equal after
	        // lower-casing, so the last names decide and "Chan" sorts first.
	        return col.compare(str1.toLowerCase(), str2.toLowerCase()) == 0 ? col.compare(str1_1.toLowerCase(), str2_1.toLowerCase()) : col.compare(str1.toLowerCase(), str2.toLowerCase());
	    }
	}

	/**
	 * Compares by first name only, so equal first names return 0 and keep their input order under
	 * a stable sort such as Collections.sort.
	 */
	public class ContactFirstnameComparator implements Comparator<Contact> {
		Collator col;
		
		ContactFirstnameComparator(){
			col = Collator.getInstance(java.util.Locale.ENGLISH);
			col.setStrength(Collator.TERTIARY);
		}
		
		public int compare(Contact cr1, Contact cr2) {
	    	String str1 = cr1.getFirstName();
	        String str2 = cr2.getFirstName();
	        return col.compare(str1.toLowerCase(), str2.toLowerCase());
	    }
	}

	/**
	 * Creates a new, unaggregated contact from fromContact with its names, a suffix tagged with
	 * the bracketed aonBan, its photo as PNG, and its numbers rewritten for withPrefix by
	 * PhoneNumUtil.getPhoneToStoreAtContact with duplicates dropped. The photo is the edit
	 * placeholder when the contact has none, because the true flag is passed. fromContact's suffix
	 * is changed in place, and the insert result is not returned.
	 */
	public void copyContact(final Contact fromContact, String withPrefix, String aonBan) {
		long startTime = System.currentTimeMillis();
		LogManager.i("copyContact", "---------start");
		Bitmap image = getContactImageById(fromContact.getContact_id(),true);
		LogManager.i("copyContact", "got Bitmap");
		byte[] photo = null;
		
		if(image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			photo = baos.toByteArray();
		}
		
		// With aonBan "X": an empty earlier suffix gives "[X]", "Jr" gives "Jr [X]", and "Jr [X]"
		// stays as it is, so copying the same contact again does not repeat the tag.
		String suffx = "[" + aonBan + "]";
		String prevSuffix = fromContact.getSuffix();
		
		if(prevSuffix != null && prevSuffix.length() != 0){
			if(prevSuffix.indexOf(suffx) == -1)
				suffx = prevSuffix + " " + suffx;
			else
				suffx = prevSuffix;
		}
		fromContact.setSuffix(suffx);
		
		String rcNumber ;
		ArrayList<Pair<Integer, String>> rcList = new ArrayList<Pair<Integer, String>>();
		String debugStr = "";
        for(RawContact rawContact : fromContact.getRawContactList()) {
        	rcNumber = rawContact.getNumber();
        	LogManager.i("copyContact", "a rc number: " + rawContact.getNumber());
        	boolean hasStar = false;
			// A "*131*" number is unwrapped, trimmed by PhoneNumUtil.trimNumberExceptPlus and
			// wrapped again as "*131*...#". A number without "*131*" that ends in "#" loses every
			// "#" and gets none back.
			if (rcNumber.startsWith("*131*")) {
				rcNumber = rcNumber.substring(5);
				hasStar = true;
			}
			if (rcNumber.endsWith("#"))
				rcNumber = rcNumber.replace("#", "");
			
			rcNumber = PhoneNumUtil.trimNumberExceptPlus(rcNumber);
			if (hasStar)
				rcNumber = "*131*" + rcNumber + "#";
        	
        	rcNumber = PhoneNumUtil.getPhoneToStoreAtContact(rcNumber, withPrefix);
        	
        	Pair<Integer, String> pair = new Pair<Integer, String>(rawContact.getPhoneType(), rcNumber);
        	
        	// Duplicates are judged on the final stored string, so two source numbers that
        	// normalize to the same value keep only the first, with its phone type.
        	boolean isDup = false;
        	for(Pair<Integer, String> pair1 : rcList)
        	{
        		if(pair1.second.equals(rcNumber))
        		{
        			isDup = true;
        			break;
        		}
        	}
        	if(!isDup){
        		rcList.add(pair);
        		debugStr += pair.second + "; ";
        	}
        }
        
        LogManager.d("copyContact", "firstName:" + fromContact.getFirstName() + ", lastName:" + fromContact.getLastName() + ", suffix:" + fromContact.getSuffix() + ", rcList:" + debugStr);
        addContact(fromContact.getFirstName(), fromContact.getLastName(), fromContact.getSuffix(), rcList, photo);
		LogManager.i("copyContact","------------ end, time toke:" + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Returns the first Contact in list order that has any number exactly equal (String.equals) to
	 * one of numberCases, such as the output of getMatchingCases. Returns null for a null or empty
	 * list or no match; items that are not Contact are skipped.
	 */
	public Contact findContactByNumberCases(ArrayList<Object> cList, String[] numberCases) {
		Contact returnContact = null;
		if (cList != null && cList.size() != 0) {
			List<String> tobeMatch = Arrays.asList(numberCases);
			
			for( Object obj : cList) {
				if (obj instanceof Contact) {
					Contact obj2 = (Contact) obj;
					if(obj2 != null) {
						ArrayList<RawContact> rcList = obj2.getRawContactList();
						if (rcList != null) {
							for(RawContact rc : rcList) {
								if (tobeMatch.contains(rc.getNumber())) {
									returnContact = obj2;
									break;
								}
							}
						}
					}
					if(returnContact != null )
						return returnContact;
				}
			}
		}
		return returnContact;
	}

}
