/*
 * Drives the contact form screen through adding, viewing, editing and deleting a contact, and
 * through picking a photo, with DeviceContactsProvider installed as the device's contacts so that
 * what the form saves can be read back from its tables. Each test starts from the dial pad through
 * ContactsListTest.openContacts and takes each started ContactDetailsActivity with run.follow.
 * Results are handed back with deliver, because Robolectric does not pass a finished screen's
 * result to its caller on its own. The photo tests open the gallery through the form's context
 * menu and answer the pick with a file URI.
 */
package com.pelterel.aon.ui.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.settings.SettingsSteps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add, view, edit and delete a contact of a number. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {
	private final AppRun run = new AppRun();
	/**
	 * JUnit makes a new instance for each test, so each test gets a newly installed provider with
	 * no contacts.
	 */
	private final DeviceContactsProvider device = DeviceContactsProvider.install();

	@After
	public void end() {
		SettingsSteps.end(run);
	}

	/** Hands the result a finished screen set to the screen that started it. */
	static void deliver(Activity caller, Activity finished) {
		// Checking isFinishing first ensures the screen has closed with its result set.
		// receiveResult then matches the result to the request through the finished screen's own
		// intent.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens the contacts of a new subscriber's empty line and the form of a new contact with the first name given. */
	private ContactDetailsActivity newContact(String primary, String line, String firstName) {
		run.subscriber(primary, "OTTI", line);
		ContactsListActivity list = ContactsListTest.openContacts(run, "Line 1");
		// Waiting for the empty text makes sure the list has loaded before the new-contact button
		// is pressed.
		run.waitUntil(() -> list.findViewById(R.id.contacts_list_empty_text).getVisibility() == android.view.View.VISIBLE);
		((android.view.View) list.findViewById(R.id.contacts_list_newcontact_image).getParent()).performClick();
		ContactDetailsActivity add = run.follow(ContactDetailsActivity.class);
		type(add, R.id.contact_edit_firstname_edit, firstName);
		return add;
	}

	/** Picks the file in the gallery for the form's photo. */
	private void pickFromGallery(ContactDetailsActivity add, java.io.File file) {
		// Choosing the gallery item starts a pick screen. Its intent is taken and answered with
		// RESULT_OK and the file's URI, and run.idle then lets the form handle that result.
		add.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_contact_gallery_photo));
		android.content.Intent pick = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
		run.idle();
	}

	@Test
	public void aContactIsAddedViewedEditedAndDeleted() {
		run.subscriber("85262400031", "OTTI", "85292400031");
		ContactsListActivity list = ContactsListTest.openContacts(run, "Line 1");
		ListView lv = list.findViewById(R.id.contacts_list_listview);
		run.waitUntil(() -> list.findViewById(R.id.contacts_list_empty_text).getVisibility() == android.view.View.VISIBLE);

		// add: a name and a number; the number is kept under the line's prefix and 852, the line's label as suffix
		((android.view.View) list.findViewById(R.id.contacts_list_newcontact_image).getParent()).performClick();
		ContactDetailsActivity add = run.follow(ContactDetailsActivity.class);
		type(add, R.id.contact_edit_firstname_edit, "Eve");
		type(add, R.id.contact_edit_lastname_edit, "Ng");
		// Pressing the add-number layout adds one empty number row, which is child 0 of the rows
		// below.
		add.findViewById(R.id.contact_edit_add_number_add_layout).performClick();
		ViewGroup rows = add.findViewById(R.id.contact_edit_add_numbers_sub_layout);
		((EditText) rows.getChildAt(0).findViewById(R.id.row_add_number_edit)).setText("91230005");
		// The banner's right button saves, so the provider holds the contact before deliver is
		// called.
		add.findViewById(R.id.banner_right_button_layout).performClick();
		long id = device.contactNamed("Eve");
		assertEquals(List.of("190285291230005"), device.numbers(id));
		assertArrayEquals(new String[] {"Eve", "Ng", "[Line 1]"}, device.name(id));
		deliver(list, add);
		run.waitUntil(() -> ContactsListTest.shown(list).contains("Eve Ng"));

		// view
		ContactsListTest.row(list, "Eve Ng").performClick();
		ContactDetailsActivity view = run.follow(ContactDetailsActivity.class);
		// The view screen shows the number without its prefix, split as 9123 0005, under the type
		// Mobile.
		run.waitUntil(() -> AppRun.visibleTexts(view).containsAll(List.of("Eve", "Ng", "Mobile", "9123 0005")));

		// edit: another name and a second number
		view.findViewById(R.id.banner_right_button_layout).performClick();
		ContactDetailsActivity edit = run.follow(ContactDetailsActivity.class);
		// The edit form is filled with the saved number as typed, without its prefix.
		assertTrue(AppRun.visibleTexts(edit).contains("91230005"));
		type(edit, R.id.contact_edit_firstname_edit, "Eva");
		edit.findViewById(R.id.contact_edit_add_number_add_layout).performClick();
		ViewGroup editRows = edit.findViewById(R.id.contact_edit_add_numbers_sub_layout);
		((EditText) editRows.getChildAt(editRows.getChildCount() - 1).findViewById(R.id.row_add_number_edit)).setText("61230006");
		edit.findViewById(R.id.banner_right_button_layout).performClick();
		long edited = device.contactNamed("Eva");
		// The numbers stay in the order saved, and the added 61230006 gets the same 1902 and 852
		// in front.
		assertEquals(List.of("190285291230005", "190285261230006"), device.numbers(edited));
		assertArrayEquals(new String[] {"Eva", "Ng", "[Line 1]"}, device.name(edited));
		// The edit result goes to the view screen that started the edit, and that screen then
		// shows the new first name.
		deliver(view, edit);
		run.waitUntil(() -> AppRun.visibleTexts(view).contains("Eva"));

		// delete, from the edit screen
		view.findViewById(R.id.banner_right_button_layout).performClick();
		ContactDetailsActivity edit2 = run.follow(ContactDetailsActivity.class);
		// On the edit screen this layout starts the delete, and SettingsSteps.confirm answers the
		// confirmation that follows.
		edit2.findViewById(R.id.contact_import_layout).performClick();
		run.idle();
		SettingsSteps.confirm(run, edit2);
		// -1 means no name row has this given name any more.
		assertEquals(-1, device.contactNamed("Eva"));
		deliver(view, edit2);
		// After the delete result, the view screen closes as well.
		assertTrue(view.isFinishing());
		assertFalse(device.names().contains("Eva Ng"));
	}

	@Test
	public void aPhotoPickedFromTheGalleryIsSavedWithTheContact() throws Exception {
		ContactDetailsActivity add = newContact("85262400032", "85292400032", "Ivy");

		// a picture in the gallery
		java.io.File picture = new java.io.File(run.app.getCacheDir(), "picked.png");
		// An 80 by 80 bitmap filled with one colour and written as PNG, so it decodes to a real
		// picture.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.rgb(40, 120, 200));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		pickFromGallery(add, picture);
		AddContactFragment form = (AddContactFragment) add.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
		// isPhotoExists is true once the picked file has decoded to a photo.
		assertTrue(form.isPhotoExists());

		add.findViewById(R.id.banner_right_button_layout).performClick();
		long id = device.contactNamed("Ivy");
		assertTrue(device.hasPhoto(id));
		// the contact's photo reads back through the contacts provider
		assertTrue(new ContactsCoordinator(run.app, run.app).getContactImageById(String.valueOf(id), false) != null);
	}

	@Test
	public void aGalleryFileThatIsNoPictureLeavesTheContactToBeSaved() throws Exception {
		// a file of text decodes to no bitmap (Robolectric's resetter sets this back after the test)
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		ContactDetailsActivity add = newContact("85262400033", "85292400033", "Kit");

		// a text file in the gallery
		java.io.File notes = new java.io.File(run.app.getCacheDir(), "notes.png");
		// Text bytes under a .png name, so only the content, not the file name, decides that this
		// is no picture.
		java.nio.file.Files.write(notes.toPath(), "shopping list".getBytes("UTF-8"));
		pickFromGallery(add, notes);

		add.findViewById(R.id.banner_right_button_layout).performClick();
		// Saving still goes through: a contact for Kit exists even though the picked file gave no
		// photo.
		assertTrue(device.contactNamed("Kit") != -1);
	}
}
