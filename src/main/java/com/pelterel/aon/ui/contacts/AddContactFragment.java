/*
 * Builds the screen for creating a new contact or editing an existing one, and hands the saved
 * result to the host activity through AddContactListener. The static factories put the mode,
 * contact id and optional number into the arguments; onCreateView reads them, loads the contact,
 * then calls setView and, in edit mode, setEditView. Phone rows are added to one LinearLayout at
 * runtime, and addContact and updateContact read every row back when saveContact runs. The
 * mIsPhotoExists flag is shared by setView, updateImage, removeImage and saveContact, and it
 * decides whether a photo is stored.
 */
package com.pelterel.aon.ui.contacts;

import android.app.Activity;
import android.content.ContentProviderResult;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.AonThemeFragment;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.FileManager;
import com.priretec.vakalibrary.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddContactFragment extends AonThemeFragment {
	/**
	 * Selected secondary number: its prefix drives number stripping and storing, its label becomes
	 * the contact suffix, and its theme colours the views; it is re-read in onCreateView and
	 * updateUITheme.
	 */
	private SecondaryNumber mSecondaryNumber;
	/**
	 * Loaded only in edit mode; setEditView, updateContact and the edit branch of saveContact
	 * dereference it, so they rely on mIsEdit being true.
	 */
	private Contact mContact;
	private EditText mFirstNameEdit;
	private EditText mLastNameEdit;
	private ImageView mPhotoImage;
	private RelativeLayout mAddLayout;
	TextView addPhotoLabel = null;
	private AddContactListener mListener;
	private boolean mIsEdit = false;
	private String mContactId = null;
	private RelativeLayout mImportLayout;
	private ImageView mFirstNameCancel;
	private ImageView mLastNameCancel;
	private ContactsCoordinator mContactCoordinator;
	/**
	 * Number from the arguments with the prefix stripped; the first call of
	 * addDynamicNumbersView(View) consumes it and sets it to null, so later rows start empty.
	 */
	private String mNumber = "";
	/**
	 * True when the image view holds a real photo rather than the default drawable; saveContact
	 * compresses and stores the bitmap only when this is set.
	 */
	private boolean mIsPhotoExists = false;
	/**
	 * Stops setEditView from filling the names and number rows more than once, since updateUITheme
	 * calls it again and each call would otherwise append duplicate rows.
	 */
	private boolean mEditFilled = false;

	/**
	 * New-contact mode with no prefilled number, so no phone row exists until the user taps the
	 * add row.
	 */
	public static AddContactFragment getInstance() {
		Bundle args = new Bundle();
		args.putBoolean("isEdit", false);
		AddContactFragment f = new AddContactFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * New-contact mode whose first phone row is prefilled with the given number.
	 */
	public static AddContactFragment getInstanceWithNumber(String number) {
		Bundle args = new Bundle();
		args.putBoolean("isEdit", false);
		args.putString("number", number);
		AddContactFragment f = new AddContactFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Edit mode: the contact with this id is loaded and its names and numbers fill the form.
	 */
	public static AddContactFragment getInstance(String contactId) {
		Bundle args = new Bundle();
		args.putBoolean("isEdit", true);
		args.putString("contactId", contactId);
		AddContactFragment f = new AddContactFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * Edit mode plus one extra row holding the given number, appended after the contact's existing
	 * rows.
	 */
	public static AddContactFragment getInstance(String contactId, String number) {
		Bundle args = new Bundle();
		args.putBoolean("isEdit", true);
		args.putString("contactId", contactId);
		args.putString("number", number);
		AddContactFragment f = new AddContactFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast fails here, at attach time, with a clear message, rather than later inside a
		// click or save callback.
		super.onAttach(activity);
		try {
			mListener = (AddContactListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddContactListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_contacts, container, false);

		// The bare layout is returned and no fields are bound; onPause checks mFirstNameEdit for
		// null to cover this case.
		if (isAppKilled()) {
			return v;
		}
		mIsEdit = getArguments().getBoolean("isEdit", false);
		mContactId = getArguments().getString("contactId");
		mNumber = getArguments().getString("number");
		// Strips the selected prefix in two forms: with prefix "1234", "+1234567" becomes "+567"
		// at the first check, and "1234567" becomes "567" at the second, which drops four
		// characters.
		if (mNumber != null) {
			LogManager.i("AddContactFragment", "mNumber:" + mNumber);
			if (mNumber.startsWith("+" + mApplication.getSelectedSecondaryNumber().getPrefix())) {
				mNumber = "+" + mNumber.substring(mApplication.getSelectedSecondaryNumber().getPrefix().length() + 1);
			}
			if (mNumber.startsWith(mApplication.getSelectedSecondaryNumber().getPrefix())) {
				mNumber = mNumber.substring(4);
			}
		}
		// setView reads the theme from this field and the photo from mContactCoordinator, so both
		// must be set before setView runs.
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		mContactCoordinator = new ContactsCoordinator(mContext, mApplication);
		if (mIsEdit) {
			mContact = mContactCoordinator.getContactDetailsById(mContactId);
		}
		setView(v);
		// Registering both views lets their click listeners, which call openContextMenu, show the
		// photo menu.
		registerForContextMenu(v.findViewById(R.id.contact_edit_photo_button));
		registerForContextMenu(mPhotoImage);

		// Reset for each newly inflated view, because the field outlives a view that is destroyed
		// and recreated, and the new view must be filled again.
		mEditFilled = false;
		if (mIsEdit)
			setEditView(v);

		// The extra row is added only for a non-empty number; in edit mode it follows the rows
		// added by setEditView.
		if (mNumber != null && !mNumber.equals(""))
			addDynamicNumbersView(v);

		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		mFirstNameEdit.requestFocus();

		// Forces the keyboard open for the focused first-name field; onPause and saveContact hide
		// it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (mFirstNameEdit != null)
			imm.hideSoftInputFromWindow(mFirstNameEdit.getWindowToken(), 0);
	}

	/**
	 * Fills the form from mContact once, then switches the photo area to its edit look and turns
	 * the import row into a delete row. It must run after setView, because setView resets that row
	 * and the photo button.
	 */
	private void setEditView(View v) {
		if (v == null) {
			return;
		}
		if (!mEditFilled) {
			mFirstNameEdit.setText(mContact.getFirstName());
			mLastNameEdit.setText(mContact.getLastName());
			setNumbersView(v);
			mEditFilled = true;
		}
		FlexibleTextView editLabel = (FlexibleTextView) v.findViewById(R.id.contact_edit_edit_image_label);
		editLabel.setText(mApplication.getStringByApp(R.array.label_contact_edit_photo));
		editLabel.setFontType(AonFontType.Light);
		editLabel.setVisibility(View.VISIBLE);
		editLabel.setTextColor(Color.parseColor(mSecondaryNumber.getTheme().getColorCode()));
		v.findViewById(R.id.contact_edit_add_image_label).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.contact_edit_photo_button).setVisibility(View.VISIBLE);
		v.findViewById(R.id.contact_edit_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("addContact", "editLabel onClick");
				mActivity.openContextMenu(v);
			}
		});

		// In edit mode the import row turns into a "remove contact" row
		((TextView) v.findViewById(R.id.contact_import_text)).setText(mApplication
				.getStringByApp(R.array.label_contact_removeContact));
		((TextView) v.findViewById(R.id.contact_import_text)).setTextColor(Color.RED);
		// Replaces the import listener that setView installed; updateUITheme calls setView and
		// then this method, so this delete behaviour is the one that stays.
		mImportLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BehaviorCoordinator bCoordinator = new BehaviorCoordinator(mContext, mApplication);
				bCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(),
						mApplication.isOTT(), BehaviorCoordinator.Behavior.DeleteThisContact);

				// The host activity performs the deletion; this fragment only reports the contact
				// id.
				mListener.onDeleteContactClicked(mContact.getContact_id());
			}
		});
	}

	/**
	 * Holds its row rather than an index, because indexes shift as other rows are removed; the
	 * row's current index is looked up at click time.
	 */
	private class DeleteOnClickListener implements View.OnClickListener {
		View mRow;

		public DeleteOnClickListener(View row) {
			mRow = row;
		}

		@Override
		public void onClick(View v) {
			// getView() is null once the fragment's view is gone, so a late click does nothing.
			View view = getView();
			if (view == null) {
				return;
			}
			LinearLayout rowContainer = (LinearLayout) view
					.findViewById(R.id.contact_edit_add_numbers_sub_layout);
			LogManager.d("deleteBtn onclick", "removing v.getParent rowContainer count:"
					+ rowContainer.getChildCount());
			int idx = rowContainer.indexOfChild(mRow);
			LogManager.d("deleteBtn onclick", "removing view idx:" + idx);

			rowContainer.removeViewAt(idx);
			LogManager.d("deleteBtn onclick", "removing v.getParent rowContainer count:"
					+ rowContainer.getChildCount());
		}

	}

	/**
	 * Appends one phone row whose type spinner lists every PhoneType except Main and starts on the
	 * first entry.
	 */
	private void addDynamicNumbersView(View v) {
		if (v == null) {
			return;
		}
		LinearLayout rowContainer = (LinearLayout) v.findViewById(R.id.contact_edit_add_numbers_sub_layout);
		View row = mActivity.getLayoutInflater().inflate(R.layout.row_add_number, null);
		ImageView delete = (ImageView) row.findViewById(R.id.row_add_number_remove_btn);
		EditText phone = (EditText) row.findViewById(R.id.row_add_number_edit);
		Spinner spinner = (Spinner) row.findViewById(R.id.row_add_number_label_spinner);

		// Arrays.asList returns a fixed-size list whose remove throws, so the list is copied into
		// an ArrayList before Main is dropped.
		List<PhoneType> phoneTypeList = Arrays.asList(PhoneType.values());
		ArrayList<PhoneType> aList = new ArrayList<PhoneType>(phoneTypeList);
		aList.remove(PhoneType.Main);

		LogManager.d("AddContactFragment", "addDynamicNumbersView aList size:" + aList.size());
		// getView and getDropDownView are both overridden in TypeAdapter, so the resource ids
		// given here are not used to build the spinner items.
		TypeAdapter adapter = new TypeAdapter(mContext, R.layout.list_item_number_type, R.string.app_name, aList);
		String hint = mApplication.getStringByApp(R.array.label_contact_phoneHint);
		spinner.setAdapter(adapter);
		phone.setHint(hint);
		// A number passed in the arguments fills only the first row
		if (mNumber != null) {
			phone.setText(mNumber);
			mNumber = null;
		}

		delete.setOnClickListener(new DeleteOnClickListener(row));
		rowContainer.addView(row);

	}

	/**
	 * Appends a row for an existing number and selects its type; a type missing from the list,
	 * such as Main, falls back to the last entry. For example, indexOf returns -1, so the
	 * selection becomes aList.size() - 1.
	 */
	private void addDynamicNumbersView(View v, PhoneType type, String number) {
		LinearLayout rowContainer = (LinearLayout) v.findViewById(R.id.contact_edit_add_numbers_sub_layout);
		View row = mActivity.getLayoutInflater().inflate(R.layout.row_add_number, null);
		ImageView delete = (ImageView) row.findViewById(R.id.row_add_number_remove_btn);
		EditText phone = (EditText) row.findViewById(R.id.row_add_number_edit);
		Spinner spinner = (Spinner) row.findViewById(R.id.row_add_number_label_spinner);

		List<PhoneType> phoneTypeList = Arrays.asList(PhoneType.values());
		ArrayList<PhoneType> aList = new ArrayList<PhoneType>(phoneTypeList);
		aList.remove(PhoneType.Main);

		LogManager.d("AddContactFragment", "addDynamicNumbersView aList size:" + aList.size());
		TypeAdapter adapter = new TypeAdapter(mContext, R.layout.list_item_number_type, R.string.app_name, aList);
		String hint = mApplication.getStringByApp(R.array.label_contact_phoneHint);
		spinner.setAdapter(adapter);
		phone.setHint(hint);
		phone.setText(number);

		// type must be non-null, because both the log line and indexOf use it.
		LogManager.i("addDynamicNumbersView", "type:" + type.name());
		int index = aList.indexOf(type);
		spinner.setSelection((index < 0) ? (aList.size() - 1) : index);

		delete.setOnClickListener(new DeleteOnClickListener(row));
		rowContainer.addView(row);
	}

	/**
	 * Adds one row per raw contact, in list order, after PhoneNumUtil.removePrefix and, for Hong
	 * Kong numbers, remove852 have been applied to the stored number.
	 */
	private void setNumbersView(View v) {
		ArrayList<RawContact> rawContactList = mContact.getRawContactList();

		for (int i = 0; i < rawContactList.size(); i++) {

			RawContact rawContact = rawContactList.get(i);
			String number = PhoneNumUtil.removePrefix(rawContact.getNumber());
			if (PhoneNumUtil.isHongKongNum(number)) {
				number = PhoneNumUtil.remove852(number);
			}
			addDynamicNumbersView(v, PhoneType.getPhoneType(rawContact.getPhoneType()), number);

		}
	}

	/**
	 * Binds fields, texts, theme colours, the photo and every listener. updateView and
	 * updateUITheme call it again, and each call reloads the photo from storage, resets
	 * mIsPhotoExists, and restores the import behaviour of the import row.
	 */
	private void setView(View v) {
		if (v == null) {
			return;
		}

		// Chinese names put the family name first, so the two fields swap roles
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			// mFirstNameEdit is always the field saved as the first name, so in Chinese that value
			// comes from the view laid out as the last-name field.
			mFirstNameEdit = (EditText) v.findViewById(R.id.contact_edit_lastname_edit);
			mLastNameEdit = (EditText) v.findViewById(R.id.contact_edit_firstname_edit);
		} else {
			mFirstNameEdit = (EditText) v.findViewById(R.id.contact_edit_firstname_edit);
			mLastNameEdit = (EditText) v.findViewById(R.id.contact_edit_lastname_edit);
		}

		mPhotoImage = (ImageView) v.findViewById(R.id.contact_edit_image);
		mAddLayout = (RelativeLayout) v.findViewById(R.id.contact_edit_add_number_add_layout);
		mFirstNameCancel = (ImageView) v.findViewById(R.id.contact_edit_firstname_cancel);
		mLastNameCancel = (ImageView) v.findViewById(R.id.contact_edit_lastname_cancel);
		addPhotoLabel = (TextView) v.findViewById(R.id.contact_edit_add_image_label);

		AonTheme currentTheme = mSecondaryNumber.getTheme();

		((TextView) v.findViewById(R.id.contact_edit_add_number_add_text)).setText(mApplication
				.getStringByApp(R.array.label_contact_addPhone));
		((TextView) v.findViewById(R.id.contact_edit_add_number_add_text))
				.setTextColor(getTextColorStateList(currentTheme));
		((ImageView) v.findViewById(R.id.contact_edit_add_number_add_btn)).setImageResource(getResourcesId("btn_chat_add02_"
				+ currentTheme.getSuffix()));
		mApplication.getStringByApp(R.array.label_contact_phoneHint);

		// When no stored image exists, the null result selects the default drawable and marks the
		// photo as absent.
		Bitmap bm = mContactCoordinator.getContactImageById(
				mContactId, false);
		if (bm == null) {
			bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.btn_contact_photo_edit);
			mIsPhotoExists = false;
		} else {
			mIsPhotoExists = true;
		}

		mPhotoImage.setImageBitmap(bm);

		mFirstNameEdit.setHint(mApplication.getStringByApp(R.array.label_contact_firstNameHint));
		mLastNameEdit.setHint(mApplication.getStringByApp(R.array.label_contact_lastNameHint));

		((TextView) v.findViewById(R.id.contact_edit_add_image_label)).setText(mApplication
				.getStringByApp(R.array.label_contact_addPhoto));
		// Hidden here and shown by setEditView, so only edit mode shows the edit-photo label.
		v.findViewById(R.id.contact_edit_edit_image_label).setVisibility(View.INVISIBLE);

		mImportLayout = (RelativeLayout) v.findViewById(R.id.contact_import_layout);
		((TextView) v.findViewById(R.id.contact_import_text)).setText(mApplication
				.getStringByApp(R.array.label_contact_importContact));
		((TextView) v.findViewById(R.id.contact_import_text)).setTextColor(getTextColorStateList(currentTheme));
		mImportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BehaviorCoordinator bCoordinator = new BehaviorCoordinator(mContext, mApplication);
				bCoordinator.increaseBehaviorCount(
						UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(),
						mApplication.isOTT(), BehaviorCoordinator.Behavior.AddContactsFromNativePhonebook);

				mListener.onImportContactClicked();
			}
		});
		mPhotoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("addContact", "mPhotoImage onClick");
				mActivity.openContextMenu(v);
			}

		});

		// Hidden in new-contact mode; setEditView makes it visible.
		v.findViewById(R.id.contact_edit_photo_button).setVisibility(View.GONE);

		mAddLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getView() is read at click time, so the row goes into the view currently
				// attached.
				addDynamicNumbersView(getView());
			}

		});

		mFirstNameCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFirstNameEdit != null)
					mFirstNameEdit.setText("");
			}
		});

		mLastNameCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLastNameEdit != null)
					mLastNameEdit.setText("");
			}
		});

		// Each clear icon is visible only while its own field has focus.
		mFirstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mFirstNameCancel.setVisibility(View.VISIBLE);
				} else {
					mFirstNameCancel.setVisibility(View.INVISIBLE);
				}
			}

		});

		mLastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mLastNameCancel.setVisibility(View.VISIBLE);
				} else {
					mLastNameCancel.setVisibility(View.INVISIBLE);
				}
			}

		});

	}

	/**
	 * Turns every phone row into a pair of type id and number. A non-empty field goes through
	 * getPhoneToStoreAtContact with the selected prefix; an empty one stays "". Both are trimmed,
	 * and blank rows are still passed on. With no view, an empty array is returned.
	 */
	public ContentProviderResult[] addContact(String firstname, String lastname, String suffix, byte[] qImage) {
		View v = getView();
		if (v == null) {
			return new ContentProviderResult[0];
		}
		ArrayList<Pair<Integer, String>> numbers = new ArrayList<Pair<Integer, String>>();
		LinearLayout rowContainer = (LinearLayout) v.findViewById(R.id.contact_edit_add_numbers_sub_layout);
		LogManager.d("addContact", "rowContainer child count:" + rowContainer.getChildCount());
		for (int i = 0; i < rowContainer.getChildCount(); i++) {
			View row = rowContainer.getChildAt(i);
			Editable phoneText = ((EditText) row.findViewById(R.id.row_add_number_edit)).getText();
			Spinner spinner = (Spinner) row.findViewById(R.id.row_add_number_label_spinner);
			PhoneType type = (PhoneType) spinner.getSelectedItem();
			String phone = (phoneText.length() > 0) ? PhoneNumUtil.getPhoneToStoreAtContact(phoneText.toString(),
					mSecondaryNumber.getPrefix()) : phoneText.toString();
			phone = phone.trim();
			Pair<Integer, String> number = new Pair<Integer, String>(type.getId(), phone);

			LogManager.d(
					"addContact",
					"firstname:" + firstname + ", lastname:" + lastname + ", number:" + phone + ", type:"
							+ type.getEnglish());
			numbers.add(number);
		}
		// saveContact takes the uri of the first result as the new contact.
		ContentProviderResult[] results = mContactCoordinator.addContact(firstname, lastname, suffix,
				numbers, qImage);

		return results;
	}

	/**
	 * Collects each row as {null, type id as text, number}, using the same number handling as
	 * addContact. It passes mContact's current raw contacts alongside the new rows, then reloads
	 * mContact and returns its id as an int, or -1 when there is no view.
	 */
	public int updateContact(String firstname, String lastname, String suffix, byte[] qImage) {
		View v = getView();
		if (v == null) {
			return -1;
		}
		ArrayList<String[]> numbers = new ArrayList<String[]>();
		LinearLayout rowContainer = (LinearLayout) v.findViewById(R.id.contact_edit_add_numbers_sub_layout);
		for (int i = 0; i < rowContainer.getChildCount(); i++) {
			View row = rowContainer.getChildAt(i);
			Editable phoneText = ((EditText) row.findViewById(R.id.row_add_number_edit)).getText();
			Spinner spinner = (Spinner) row.findViewById(R.id.row_add_number_label_spinner);
			PhoneType type = (PhoneType) spinner.getSelectedItem();
			String phone = (phoneText.length() > 0) ? PhoneNumUtil.getPhoneToStoreAtContact(phoneText.toString(),
					mSecondaryNumber.getPrefix()) : phoneText.toString();
			phone = phone.trim();
			String mNumber[] = new String[3];
			mNumber[0] = null;
			mNumber[1] = "" + type.getId();
			mNumber[2] = phone;
			numbers.add(mNumber);
		}
		LogManager.d("UI updateContact", "list size:" + numbers.size());
		for (String[] number : numbers) {
			LogManager.d("UI updateContact", "list:" + number[2]);
		}
		mContactCoordinator.updateContact(mContactId, mSecondaryNumber.getLabel(), firstname, lastname, suffix,
				numbers, qImage, mContact.getRawContactList(), false);

		// Reloading mContact means a later save compares against the raw contacts now stored, not
		// the ones loaded when the screen opened.
		String contactId = mContact.getContact_id();
		LogManager.d("UI updateContact", "contactId:" + contactId);
		mContact = mContactCoordinator.getContactDetailsById(contactId);

		return Integer.parseInt(mContact.getContact_id());
	}

	/**
	 * Content width inside the padding: width 120 with 10 of padding on each side gives 100.
	 * Before layout the width is 0, so the result can be 0 or negative.
	 */
	public int getPhotoWidth() {
		View v = mPhotoImage;
		return v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
	}

	public int getPhotoHeight() {
		View v = mPhotoImage;
		return v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
	}

	/**
	 * Returns without saving when both names are empty. Otherwise it encodes the photo only if
	 * mIsPhotoExists is set, then adds or updates the contact, hides the keyboard, and reports the
	 * mode and the contact id to the listener.
	 */
	public void saveContact() {
		Editable firstname = mFirstNameEdit.getText();
		Editable lastname = mLastNameEdit.getText();
		int contactId;

		if (firstname.length() == 0 && lastname.length() == 0) {
			return;
		}

		mSecondaryNumber.getPrefix();

		Bitmap bitmap = null;
		if (mIsPhotoExists) {
			// setImageBitmap wraps the bitmap in a BitmapDrawable, which is why the cast holds for
			// images set by this class.
			bitmap = ((BitmapDrawable) mPhotoImage.getDrawable()).getBitmap();
		}
		byte[] qImage = null;
		if (bitmap != null) {
			ByteArrayOutputStream pkg = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, pkg);
			LogManager.i("AddContactFragment", "saveContact, 2  bitmap width:" + bitmap.getWidth() + ", height:"
					+ bitmap.getHeight());

			qImage = pkg.toByteArray();
		}

		if (!mIsEdit) {
			ContentProviderResult[] results = addContact(mFirstNameEdit.getText().toString(), lastname.toString(),
					"[" + mSecondaryNumber.getLabel() + "]", qImage);
			Uri contactUri = results[0].uri;
			// The new contact id is the last path segment of the returned uri
			int index = contactUri.toString().lastIndexOf("/");
			int length = contactUri.toString().length();
			contactId = Integer.parseInt((String) contactUri.toString().subSequence(index + 1, length));

			BehaviorCoordinator bCoordinator = new BehaviorCoordinator(mContext, mApplication);
			bCoordinator.increaseBehaviorCount(UserProfileHandler.getInstance(mContext).getUserProfile()
					.getPrimaryMsisdn(), mApplication.isOTT(), BehaviorCoordinator.Behavior.ContactAddedByNew);
		} else {

			// Append the current number's label to the suffix unless it is already there
			String suffix = mContact.getSuffix();
			LogManager.d("EDIT", "suffix b4: " + suffix);
			String label = "[" + mSecondaryNumber.getLabel() + "]";
			// With label "[A]": a null or empty suffix becomes "[A]", "[B]" becomes "[B] [A]", and
			// "[A] [B]" stays unchanged.
			if (suffix == null || suffix.length() == 0) {
				suffix = label;
			} else {
				int idx = suffix.indexOf(label);
				if (idx == -1) {
					suffix = suffix + " " + label;
				}

			}
			LogManager.d("EDIT", "suffix after: " + suffix);
			LogManager.d("EDIT", "photo: " + ((qImage == null) ? "null" : qImage.length));
			contactId = updateContact(mFirstNameEdit.getText().toString(), lastname.toString(), suffix, qImage);
		}

		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The current focus may be any field, including a phone row, so the keyboard is hidden
		// through that field's window token.
		View focusView = mActivity.getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		mListener.onContactSaved(mIsEdit, contactId);

	}

	public void saveEachNumber() {
	}

	/**
	 * Shows the image that was written to the coordinator's temp file and marks the photo as
	 * present. On a read failure, the previous image and flag stay as they were.
	 */
	public void updateImage() {
		LogManager.d("AddContactFragment", "updateImage");

		try {
			String filePath = mContactCoordinator.getTempImageFile().getAbsolutePath();
			LogManager.d("AddContactFragment", "filePath:" + filePath);
			Bitmap bm = new FileManager().readBitmap(
					filePath, mContext);
			mPhotoImage.setImageBitmap(bm);

			mIsPhotoExists = true;
			// Only the add-photo label is hidden; the edit-photo label keeps its earlier
			// visibility.
			addPhotoLabel.setVisibility(View.INVISIBLE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the default drawable, clears the photo flag, and shows the add-photo label while
	 * hiding the edit-photo label. If the view is gone, nothing changes.
	 */
	public void removeImage() {

		View v = getView();
		if (v == null) {
			return;
		}

		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.btn_contact_photo_edit);
		mPhotoImage.setImageBitmap(bm);
		mIsPhotoExists = false;
		addPhotoLabel.setVisibility(View.VISIBLE);

		v.findViewById(R.id.contact_edit_edit_image_label).setVisibility(View.INVISIBLE);
	}

	public boolean isPhotoExists() {
		// The shown bitmap is compared by pixels with a freshly decoded default; a match means no
		// photo, whatever the flag says.
		Bitmap bm = ((BitmapDrawable) mPhotoImage.getDrawable()).getBitmap();
		Bitmap defaultPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.btn_contact_photo_edit);
		if (bm.sameAs(defaultPhoto)) {
			return false;
		} else
			return mIsPhotoExists;
	}

	/**
	 * Only setView runs here, so in edit mode the import row returns to importing until
	 * setEditView runs again.
	 */
	public void updateView() {
		setView(getView());
	}

	/**
	 * A null number is passed through; a number starting with the prefix loses its first four
	 * characters.
	 */
	private String removePrefix(String number) {
		if (number == null) {
			return number;
		}
		if (number.startsWith(mSecondaryNumber.getPrefix())) {
			return number.substring(4);
		} else {
			return number;
		}
	}

	/**
	 * Spinner adapter that shows each PhoneType in the app language. The four-argument constructor
	 * removes Main from the very list it is given, and that list is then used for counting and
	 * lookup.
	 */
	public class TypeAdapter extends ArrayAdapter<PhoneType> {
		List<PhoneType> mItems;
		AppLanguageInterface.AppLanguage mLang;

		public TypeAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public TypeAdapter(Context context, int textViewResourceId, ArrayList<PhoneType> objects) {
			super(context, textViewResourceId, objects);
			mItems = objects;
			mLang = mApplication.getAppLanguage();
		}

		public TypeAdapter(Context context, int resource, int textViewResourceId, List<PhoneType> objects) {
			super(context, resource, textViewResourceId, objects);
			objects.remove(PhoneType.Main);
			mItems = objects;
			mLang = mApplication.getAppLanguage();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down list reuses the closed-spinner view, so both show the same text and
			// colour.
			return getView(position, convertView, parent);
		}

		private class ViewHolder {
			TextView typeText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(getContext());
				holder = new ViewHolder();
				v = li.inflate(R.layout.list_item_number_type, null);
				holder.typeText = (TextView) v.findViewById(R.id.number_type_text);
				v.setTag(holder);
				// The colour is set only when a view is inflated; a recycled view keeps the theme
				// colour it was created with.
				holder.typeText.setTextColor((Color.parseColor(mSecondaryNumber.getTheme().getColorCode())));
			} else {
				holder = (ViewHolder) v.getTag();
			}

			PhoneType item = PhoneType.Unknown;
			// A position beyond the list shows Unknown instead of throwing.
			item = (position < mItems.size()) ? mItems.get(position) : PhoneType.Unknown;

			// A language other than the three handled leaves the label empty.
			String type = "";
			if (mLang == AppLanguageInterface.AppLanguage.Chinese) {
				type = item.getChinese();
			} else if (mLang == AppLanguageInterface.AppLanguage.English) {
				type = item.getEnglish().toLowerCase(Locale.ENGLISH);
			} else if (mLang == AppLanguageInterface.AppLanguage.SimpChinese) {
				type = item.getSChinese();
			}

			holder.typeText.setText(type);

			return v;
		}
	}

	@Override
	public void updateUITheme() {
		super.updateUITheme();
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		setView(getView());

		if (mIsEdit) {
			setEditView(getView());
		}
	}

}
