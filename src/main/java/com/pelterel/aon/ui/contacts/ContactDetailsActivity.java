/*
 * Shows one contact in add, edit or view mode, chosen from the "mode" intent extra, and puts
 * either a form fragment or a view fragment in the content container with banner buttons to match.
 * Photo changes start from a context menu. A gallery pick is copied into a private temp file, and
 * a camera shot uses a URI from the chat coordinator. Both pass through a crop step, either a
 * system crop activity or in-app scaling, before the image is shrunk, saved to temp and pushed
 * back into the form. The uri field carries the image location from cropPhoto to
 * displayCroppedPhoto across the activity-result round trip.
 */
package com.pelterel.aon.ui.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AonErrorCode;
import com.pelterel.aon.R;
import com.pelterel.aon.UriForFile;
import com.pelterel.aon.config.Constants;
import com.pelterel.aon.config.Debug;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfile;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.storage.MediaHandler;
import com.pelterel.aon.ui.chat.ChatDetailsCoordinator;
import com.pelterel.aon.ui.chat.ChatDetailsFragment;
import com.pelterel.aon.ui.comm.BehaviorCoordinator;
import com.pelterel.aon.ui.comm.FragmentTags;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.comm.fragment.TopBannerThemeFragment;
import com.pelterel.aon.ui.dial.SipListener;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.FormatConverter;
import com.priretec.vakalibrary.ImageManager;
import com.priretec.vakalibrary.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContactDetailsActivity extends CommonActivity implements AddContactListener, DeviceContactListListener, SipListener {

	/**
	 * onCreate maps the "mode" extra strings "add", "edit" and "view" to these values; any other
	 * string leaves mMode null, so no banner buttons are set and no fragment is added.
	 */
	public enum ContactMode {Add, Edit, View};
	private ContactMode mMode;
	private int mPhotoWidth = 0;
	private int mPhotoHeight = 0;
	/**
	 * Taken from the "contactId" extra; handed to the view or edit fragment and forwarded to the
	 * edit screen launched by onEditContactClicked.
	 */
	private String mContactId;

	protected ChatDetailsCoordinator mChatDetailsCoordinator;

	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult.
	 */
	public final static int REQUEST_PICK_PHOTO= 1;
	public final static int REQUEST_EDIT_CONTACT = 2;
	public final static int REQUEST_CROP_PHOTO = 3;
	public final static int REQUEST_TAKE_PHOTO = 4;

	/**
	 * Custom result code set by onDeleteContactClicked; onActivityResult lets it through alongside
	 * RESULT_OK so a view screen can close when its edit screen deleted the contact.
	 */
	public final static int RESULT_DELETED = 37;

	/**
	 * Set by cropPhoto to the image being cropped, which is also the crop output; read by
	 * displayCroppedPhoto once the crop returns or the in-app fallback finishes, and null until
	 * the first crop.
	 */
	private Uri uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// When CommonActivity flags the app as killed, setup stops here, so no layout or fragments
		// are created.
		if (mIsKilledApp) {
			return;
		}

		super.setContentView(R.layout.activity_theme);

		String mode = getIntent().getStringExtra("mode");
		mContactId = getIntent().getStringExtra("contactId");
		String number = getIntent().getStringExtra("number");

		if (mode.equals("add")) {
			mMode = ContactMode.Add;
		} else if (mode.equals("edit")) {
			mMode = ContactMode.Edit;
		} else if (mode.equals("view")) {
			mMode = ContactMode.View;
		}

		mChatDetailsCoordinator = new ChatDetailsCoordinator(getApplicationContext(), this);

		// Fragments are added only on a fresh start; after recreation the fragment manager
		// restores them, and adding them again would stack duplicates.
		if (savedInstanceState == null) {

			//display buttons
			TopBannerThemeFragment topBanner = (TopBannerThemeFragment) super.getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
			// View mode offers Edit and Back; add and edit both offer Done and Cancel, which lead
			// to onDoneBtnClicked and onBackBtnClicked.
			if (mMode == ContactMode.View) {
				topBanner.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
				topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Edit);
				topBanner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Back);
			} else if (mMode == ContactMode.Add) {
				topBanner.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
				topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
				topBanner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Cancel);
			} else if (mMode == ContactMode.Edit) {
				topBanner.setBannerMode(TopBannerThemeFragment.BannerMode.BothBtn);
				topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
				topBanner.setLeftBtnMode(TopBannerThemeFragment.LeftButton.Cancel);
			}

			topBanner.displayDivider(true);

			if (mMode == ContactMode.Add) {

				// A number extra pre-fills the new contact form.
				if (number != null) {
					addFragment(R.id.content_fragment_container, AddContactFragment.getInstanceWithNumber(number), FragmentTags.AddContact.name());
				} else {
					addFragment(R.id.content_fragment_container, AddContactFragment.getInstance(), FragmentTags.AddContact.name());
				}

			} else if (mMode == ContactMode.View) {
				ViewContactFragment newFragment = ViewContactFragment.newInstance(mContactId, this);
				addFragment(R.id.content_fragment_container, newFragment, FragmentTags.ViewContact.name());

				// Ask to register sip if possible
				UserProfile userProfile = UserProfileHandler.getInstance(this.getApplicationContext()).getUserProfile();
				boolean isPelteRelFixedLine = SecondaryNumberHandler.getInstance(getApplicationContext()).hasFixLineAon(getApplicationContext(), userProfile.getPrimaryMsisdn());

				//Check whether sip should start.
				if ((!mApplication.isOTT() && isPelteRelFixedLine && mApplication.isEnableFixLineSip()) || mApplication.isOTT() || Debug.DEBUG_OTT_USER) {
					newFragment.initSip(this);
				}
			} else if (mMode == ContactMode.Edit) {

				//May come with a phone number
				if (number != null) {
					addFragment(R.id.content_fragment_container, AddContactFragment.getInstance(mContactId, number), FragmentTags.EditContact.name());
				} else {
					addFragment(R.id.content_fragment_container, AddContactFragment.getInstance(mContactId), FragmentTags.EditContact.name());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mIsKilledApp) {
			return;
		}
	}



	//==========Override Activity listener

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogManager.i("ContactDetailsActivity", "onActivityResult request:"+requestCode+", result:"+resultCode);
		// Any other result code, such as a cancelled picker or camera, is ignored.
		if (resultCode != RESULT_OK && resultCode != RESULT_DELETED) {
			return;
		}

		if (requestCode == REQUEST_PICK_PHOTO) {
			
			// A picker that returns no data is treated the same as one whose URI cannot be turned
			// into a file path.
			if (data == null) {
				onFileManagerNotSupport();
				return;
			}
			
			// A real file path is needed because the copy below reads through FileInputStream.
			String filePath = MediaHandler.getPath(this, data.getData());
			LogManager.d("ContactDetailsActivity", "filePath:"+filePath);
			if (filePath == null) {
				onFileManagerNotSupport();
				return;
			}
			
			// The picked image is copied to temp2.jpg in app-private storage so the crop step
			// works on a copy behind a URI this app issues, leaving the picked file untouched.
			String path = AonApplication.instance.getFilesDir().toString() + "/AON/temp2.jpg";
			Uri newUri = UriForFile.getUriForFile(this, new File(path));
			
			BufferedInputStream bufferStream = null;
			BufferedOutputStream output = null;
						
			try {
				bufferStream = new BufferedInputStream(new FileInputStream(filePath));
				// Passing false overwrites any earlier temp2.jpg rather than appending to it.
				output = new BufferedOutputStream(new FileOutputStream(path, false));
				
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte data_buf[] = new byte[1024];
				int read_buf;
				while ((read_buf = bufferStream.read(data_buf)) != -1) {
				   output.write(data_buf, 0, read_buf);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				try {
					if (bufferStream != null) bufferStream.close();
					if (output != null) output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
						
			// Outside add mode the EditContact tag is used, so the form fragment is found only if
			// it was added under the matching tag.
			String tag = mMode == ContactMode.Add ?
					FragmentTags.AddContact.name() : FragmentTags.EditContact.name();
			AddContactFragment fragment = (AddContactFragment) getSupportFragmentManager().findFragmentByTag(tag);
			// With no form to receive the photo, the crop is skipped.
			if (fragment == null) {
				LogManager.w("ContactDetailsActivity", "AddContactFragment is null");
				return;
			}

			cropPhoto(newUri, path);

		} else if (requestCode == REQUEST_EDIT_CONTACT) {

			// This screen opened the edit screen from view mode; a deletion there closes this view
			// as well.
			if (resultCode == RESULT_DELETED) {
				finish();
			} else {
				ViewContactFragment vFragment = (ViewContactFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.ViewContact.name());

				if (vFragment != null) {
					// The edit screen returns the saved id as an int extra (see onContactSaved);
					// -1 is passed on if it is missing.
					vFragment.updateContactId(data.getIntExtra("contactId", -1));
					vFragment.updateView();
				}
			}
		} else if (requestCode == REQUEST_CROP_PHOTO) {
			
			// The crop wrote its output back to uri, which displayCroppedPhoto decodes.
			displayCroppedPhoto();

		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			// This temp.jpg path is used only as the source for the in-app scaling fallback in
			// cropPhoto.
			String path = AonApplication.instance.getFilesDir().toString() + "/AON/temp.jpg";
			cropPhoto(mChatDetailsCoordinator.makeTempImageFile(), path);
		}
	}

	/**
	 * Uses the same URI as crop input and output so the result replaces the source in place, at a
	 * 600x600 target; a null URI or path aborts without any feedback.
	 */
	private void cropPhoto(final Uri uri, final String path) {
		LogManager.i("ContactDetailsActivity", "crop photo");
		if (uri == null || path == null) {
			return;
		}
		this.uri = uri;
		Intent cropIntent = MediaHandler.createCropImageIntent(uri, uri, 600, 600);
		// The crop activity both reads and writes uri, so it is granted both permissions.
		cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		if (cropIntent != null && cropIntent.resolveActivity(getPackageManager()) != null) {
			LogManager.i("ContactDetailsActivity", "start to crop image.");
			startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
		} else {
			LogManager.i("ContactDetailsActivity", "No cropping function supported, use custom crop.");

			// When no crop activity resolves, the image is scaled in-app from path into uri with
			// CUT_EXTRA_CENTER, and displayCroppedPhoto is called directly because no activity
			// result will arrive.
			new ImageManager().scaleImage(Uri.parse(path), uri, 600, 600, ImageManager.ScaleOption.CUT_EXTRA_CENTER, this);
			LogManager.i("ContactDetailsActivity", "Cropping done.");
			displayCroppedPhoto();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Context context = getApplicationContext();
		// Checked on every menu selection, since the take-photo item can appear even without a
		// camera.
		boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		ChatDetailsFragment fragment = (ChatDetailsFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.ChatDetails.name());

		switch (item.getItemId()) {
		case R.id.menu_contact_gallery_photo:
			// The picked image comes back under REQUEST_PICK_PHOTO and is copied and cropped
			// there.
			startActivityForResult(MediaHandler.createPhotoGallaryIntent(), REQUEST_PICK_PHOTO);
			return true;

		case R.id.menu_contact_take_photo:
			if (!hasCamera) {
				new AlertDialog.Builder(this).setMessage("No Camera! Camera is required").setCancelable(true).create().show();
				return true;
			}

			if (!hasPermissions(this, Constants.PERMISSION_LIST_CAMERA)){
				// Request code 3012 is matched in onRequestPermissionsResult, which resumes with
				// permittedTakePhoto once every permission is granted.
				ActivityCompat.requestPermissions(this, Constants.PERMISSION_LIST_CAMERA, 3012);
				return true;
			};

			permittedTakePhoto();
			return true;

		case R.id.menu_contact_delete_photo:
			// Removing a photo only applies while the add or edit form is in the content
			// container.
			Fragment fragment2 = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
			if (fragment2 instanceof AddContactFragment) {
				AddContactFragment clsFragment = (AddContactFragment) fragment2;
				clsFragment.removeImage();
			}
			return true;

		default:
			return false;
		}
	}

	/**
	 * A null temp URI is reported as missing external storage, showing its current state; if no
	 * camera app resolves the intent, nothing further happens.
	 */
	private void permittedTakePhoto() {
		Uri photoUri = mChatDetailsCoordinator.makeTempImageFile();

		if (photoUri == null) {
			String state = Environment.getExternalStorageState();
			new AlertDialog.Builder(this).setMessage("External Storeage (SD Card) is required.\n\nCurrent state: "+state).setCancelable(true).create().show();
			return;
		}

		Intent cameraIntent = MediaHandler.createPhotoCameraIntent(photoUri, this);

		// Ensure that there's a camera activity to handle the intent
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 3012:
				// Acts as an all-granted flag: it starts at 1 and any denied entry clears it. An
				// empty grantResults array leaves it at 1.
				int arraycount = 1;
				for (int i=0;i < grantResults.length;i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						arraycount = 0;
					}
				}
				if(arraycount == 1) {
					permittedTakePhoto();
				}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		// Menus open from the photo button or image on the form, or from the fake context menu
		// view; the resource is picked by app language and, on the form, by whether a photo
		// already exists. A language other than these three inflates nothing.
		if (v == findViewById(R.id.contact_edit_photo_button) || v == findViewById(R.id.contact_edit_image)) {
			//get existing photo
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
			if (fragment instanceof AddContactFragment) {
				AddContactFragment clsFragment = (AddContactFragment) fragment;
				if (clsFragment.isPhotoExists()) {
					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
						inflater.inflate(R.menu.menu_contact_change_photo_eng, menu);
					}
					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
						inflater.inflate(R.menu.menu_contact_change_photo_chi, menu);
					}
					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
						inflater.inflate(R.menu.menu_contact_change_photo_cn, menu);
					}

				} else {
					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
						inflater.inflate(R.menu.menu_contact_photo_eng, menu);
					}
					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
						inflater.inflate(R.menu.menu_contact_photo_chi, menu);
					}
					if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
						inflater.inflate(R.menu.menu_contact_photo_cn, menu);
					}
				}
			}
		} else if (v == findViewById(R.id.fake_context_menu_view)) {
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
				inflater.inflate(R.menu.menu_contact_photo_eng, menu);
			}
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
				inflater.inflate(R.menu.menu_contact_photo_chi, menu);
			}
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.SimpChinese) {
				inflater.inflate(R.menu.menu_contact_photo_cn, menu);
			}
		}
	}

	/**
	 * Decodes the cropped image from uri, scales it with KEEP_ASPECT if either side exceeds 600,
	 * and encodes it as JPEG at quality 100. While the encoded size exceeds 409,600 bytes (400 KB)
	 * it rescales to 500x500 and encodes again. For example, a 700x500 image is scaled because 700
	 * > 600, while a 600x600 image is not. The result is saved to temp through
	 * ContactsCoordinator.
	 */
	private void displayCroppedPhoto() {
		ContactsCoordinator coordinator = new ContactsCoordinator(this.getApplicationContext(), mApplication);
		Bitmap bitmap = null;
		
		LogManager.i("ContactDetailsActivity", "cropped image photo is null? " + (uri == null));
		if (uri != null) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				LogManager.i("ContactDetailsActivity", "uri:" + uri);
				LogManager.i("ContactDetailsActivity", "bitmap == null?"+(bitmap == null));
				if (bitmap != null) LogManager.i("ContactDetailsActivity", "bitmap size:" + bitmap.getWidth() + "x" + bitmap.getHeight());
				// A null decode is turned into an IOException so it takes the same logging path as
				// a read failure, which skips saving.
				if (bitmap == null) throw new IOException("Unable to decode image: " + uri);
				
				if (bitmap.getWidth() > 600 || bitmap.getHeight() > 600) {
					bitmap = new ImageManager().scaleBitmap(bitmap, 600, 600, ImageManager.ScaleOption.KEEP_ASPECT);
				}
				
				byte[] byteArray = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100);
				LogManager.i("ContactDetailsActivity", "bitmap bytes : " + byteArray.length);
				
				while (byteArray.length > 400 * 1024) {
					bitmap = new ImageManager().scaleBitmap(bitmap, 500, 500, ImageManager.ScaleOption.KEEP_ASPECT);
					byteArray = FormatConverter.bitmap2data(bitmap, Bitmap.CompressFormat.JPEG, 100);
					
					LogManager.i("ContactDetailsActivity", "scale down bitmap to : 500x500. byte count:" + byteArray.length);
				}
				if (bitmap != null) {
					coordinator.saveImageToTemp(bitmap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The form is refreshed even when decoding failed, so it shows whatever image is
			// currently in temp.
			updateFragmentImage();
		} else {
			// Reached when no crop was started, so there is no image to show.
			onFileManagerNotSupport();
		}
	}
	
	
	private void displayCameraPhoto(String filePath) {
				LogManager.i("ContactDetailsActivity", "displayCameraPhoto path? " + filePath);
				
				ContactsCoordinator coordinator = new ContactsCoordinator(this.getApplicationContext(), mApplication);
				
				Uri newUri = UriForFile.getUriForFile(this, new File(filePath));
				
				LogManager.i("ContactDetailsActivity", "displayCameraPhoto uri is null? " + (newUri == null));
					updateFragmentImage();
	}
	
	/**
	 * Tries the AddContact tag first and falls back to the EditContact tag.
	 */
	private void updateFragmentImage() {
		AddContactFragment fragment = (AddContactFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.AddContact.name());
		if (fragment != null) {
			fragment.updateImage();
		} else {
			fragment = (AddContactFragment) getSupportFragmentManager().findFragmentByTag(FragmentTags.EditContact.name());
			fragment.updateImage();
		}
	}

	private void performCrop(Uri picUri, int width, int height) {
		try {
			try {

				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				// indicate image type and Uri
				cropIntent.setDataAndType(picUri, "image/*");
				// set crop properties
				cropIntent.putExtra("crop", "true");
				// indicate aspect of desired crop
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				// indicate output X and Y
				cropIntent.putExtra("outputX", width);
				cropIntent.putExtra("outputY", height);
				// retrieve data on return
				cropIntent.putExtra("return-data", true);
				// start the activity - we handle returning in onActivityResult
				startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			updateFragmentImage();
		}
	}

	//=========Override Common Listener

	@Override
	public void onBackBtnClicked() {
		// Closes the screen whichever fragment is showing, without saving.
		super.onBackBtnClicked();


		//TODO check addContactFragment or ImportContactFragment

		finish();
	}

	@Override
	public void onDoneBtnClicked() {

		// The Done action depends on which fragment currently fills the content container.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);

		if (fragment != null) {
			if (fragment instanceof AddContactFragment) {
				// saveContact runs synchronously between showing and dismissing the loading
				// dialog.
				this.showLoadingDialog();
				AddContactFragment addFragment = (AddContactFragment) fragment;
				addFragment.saveContact();
				this.dismissLoadingDialog();
			} else if (fragment instanceof DeviceContactsListFragment) {

				final DeviceContactsListFragment importFragment = (DeviceContactsListFragment) fragment;
				// While the device list is in its intro state, Done switches it to the import view
				// and resets the right button to Done.
				if (importFragment.sIsIntro) {
					importFragment.setImportView(fragment.getView());

					//back to all contact
					((TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment)).setRightBtnMode(TopBannerThemeFragment.RightButton.Done);
				} else if (fragment.getTag().equals(FragmentTags.ImportDeviceContacts.name())) {
					//import fragment
					final TopBannerThemeFragment topBanner = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
					topBanner.displayDivider(true);

					ArrayList<Contact> list = importFragment.getSelectedContactList();
					// An empty selection does nothing and the screen stays open.
					if (list.size() > 0) {
						// Each imported contact gets the prefix and label of the currently
						// selected secondary number; the task runs on the thread pool executor.
						new ImportContactTask(list, mApplication.getSelectedSecondaryNumber().getPrefix(), mApplication.getSelectedSecondaryNumber().getLabel()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	}


	@Override
	public void onEditContactClicked() {
		LogManager.i("onContactEditClicked", "");
		// Opens this same activity in edit mode for the current contact; its result is handled in
		// the REQUEST_EDIT_CONTACT branch.
		Intent intent = new Intent(this, ContactDetailsActivity.class);
		intent.putExtra("contactId", mContactId);
		intent.putExtra("mode", "edit");
		startActivityForResult(intent, REQUEST_EDIT_CONTACT);
	}

	@Override
	public void onContactSaved(boolean isSuccess, int contactId) {

		// The incoming number extra is echoed back with the saved id so the caller can match the
		// result to its request.
		String number = getIntent().getStringExtra("number");
		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		intent.putExtra("number", number);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onImportContactClicked() {
		// Replaces the form with the device contact list in import mode; the banner drops its
		// divider and shows Next.
		replaceFragment(R.id.content_fragment_container, DeviceContactsListFragment.getInstance(DeviceContactsListFragment.Mode.Import), FragmentTags.ImportDeviceContacts.name());

		TopBannerThemeFragment topBanner = (TopBannerThemeFragment) getSupportFragmentManager().findFragmentById(R.id.top_banner_fragment);
		topBanner.displayDivider(false);
		topBanner.setRightBtnMode(TopBannerThemeFragment.RightButton.Next);
	}


	@Override
	public void onStartLoadContact() {
		showLoadingDialog();
	}

	@Override
	public void onEndLoadContact() {
		dismissLoadingDialog();
	}

	@Override
	public void onCancelSelecteAll() {
		//TODO change to next button
	}

	@Override
	public void onSingleItemSelected() {
	}

	@Override
	public void onDeleteContactClicked(final String contactId) {

		// Yes deletes the contact, counts a ContactDeleted behavior for the primary MSISDN,
		// returns RESULT_DELETED and finishes; No only dismisses the dialog.
		this.showAlertDialog("", mApplication.getStringByApp(R.array.msg_contact_deleteConfirm), mApplication.getStringByApp(R.array.btn_yes), mApplication.getStringByApp(R.array.btn_no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
				coordinator.deleteContact(contactId);

				BehaviorCoordinator bCoordinator = new BehaviorCoordinator(getApplicationContext(), mApplication);
				bCoordinator.increaseBehaviorCount(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), BehaviorCoordinator.Behavior.ContactDeleted);


				setResult(RESULT_DELETED);
				finish();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

	}




	/**
	 * Copies the selected device contacts off the UI thread. onPreExecute shows the loading dialog
	 * and records a start time. doInBackground copies each contact and adds the list size to the
	 * ContactAddedByImport count. onPostExecute dismisses the dialog, logs the elapsed time and
	 * finishes the activity.
	 */
	private class ImportContactTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Created when the task is constructed, using the outer activity's context and
		 * application.
		 */
		ContactsCoordinator coordinator = new ContactsCoordinator(getApplicationContext(), mApplication);
		long startTime;
		long endTime;

		ArrayList<Contact> mList;
		String mPrefix;
		String mLabel;

		public ImportContactTask(ArrayList<Contact> list, String prefix, String label) {
			mList = list;
			mPrefix = prefix;
			mLabel = label;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);


			dismissLoadingDialog();
			endTime = System.currentTimeMillis();
			LogManager.i("ImportContactTask", "------------end, time toke:"+(endTime-startTime));

			finish();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog();
			startTime = System.currentTimeMillis();
			LogManager.i("ImportContactTask", "------------start, list size:"+mList.size());
		}

		@Override
		protected Boolean doInBackground(String... params) {

			for (Contact contact : mList) {
				coordinator.copyContact(contact, mPrefix, mLabel);
			}

			BehaviorCoordinator bCoordinator = new BehaviorCoordinator(getApplicationContext(), mApplication);
			bCoordinator.increaseBehaviorCountBy(UserProfileHandler.getInstance(getApplicationContext()).getUserProfile().getPrimaryMsisdn(), mApplication.isOTT(), BehaviorCoordinator.Behavior.ContactAddedByImport, mList.size());

			// The Boolean result is not used; onPostExecute finishes the activity whatever it is.
			return null;
		}

	}
	//Sip listener


	@Override
	public void onPostLogin(int result) {
	}

	@Override
	public void onPostProvision(int result) {
	}

	@Override
	public void onPostLogout(int result) {
	}

	@Override
	public void onPostDial(int result) {

		LogManager.d("onPostDial", "result:"+result);

		// 0 shows nothing; 1 shows the dial-failure message with its error code; any other value
		// shows the general SIP error with its own code.
		switch(result) {
		case 0:
			break;

		case 1:
			showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_dial_fail)+AonErrorCode.getCode(AonErrorCode.KeyCode.DIAL_FAIL.name(), AonErrorCode.KeyApi.sip_dial), mApplication.getStringByApp(R.array.btn_ok), false);
			break;

		default:
			showAlertDialog(mApplication.getStringByApp(R.array.msg_sip_general_error)+AonErrorCode.getCode(AonErrorCode.KeyCode.OTHER_ERROR.name(), AonErrorCode.KeyApi.sip_dial), mApplication.getStringByApp(R.array.btn_ok), false);
			break;
		}
	}
}
