/*
 * Drives the device-contact flows end to end under Robolectric. Each test sets up a subscriber on
 * the app run, seeds contacts into the device contacts provider, taps through the screens, then
 * checks the provider's rows. Import copies a ticked contact with every number rewritten under
 * "1902852", and restore strips that prefix off again. The new-chat picker lists only contacts
 * that already carry the prefix. The tick helper finds rows through the list's adapter, and
 * lastNamed finds an imported copy by scanning provider ids.
 */
package com.pelterel.aon.ui.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.settings.SettingsActivity;
import com.pelterel.aon.ui.settings.SettingsSteps;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Import device contacts into a number's contacts, restore them from the number's settings, pick one for a new chat. */
@RunWith(RobolectricTestRunner.class)
public class DeviceContactsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own app run and a freshly
	 * installed contacts provider.
	 */
	private final AppRun run = new AppRun();
	private final DeviceContactsProvider device = DeviceContactsProvider.install();

	@After
	public void end() {
		SettingsSteps.end(run);
	}

	/** Taps the row of the device contact list that shows name. */
	private static void tick(FragmentActivity a, String name) {
		ListView lv = a.findViewById(R.id.device_contacts_list_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are built from the adapter rather than read from the list's children, so a row
			// that is not laid out on screen is still reached.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView last = row.findViewById(R.id.device_contacts_lastname_text);
			TextView first = row.findViewById(R.id.device_contacts_firstname_text);
			// Rows without a last-name view are passed over. The name is first plus a space plus
			// last, trimmed, so a contact with an empty first name matches on the last name alone.
			if (last != null && name.equals((first.getText() + " " + last.getText()).trim())) {
				row.performClick();
				return;
			}
		}
		// A missing row fails the test at once, instead of leaving the flow to wait on a selection
		// that never happened.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void aDeviceContactIsCopiedUnderTheNumbersPrefix() {
		run.subscriber("85262400041", "OTTI", "85292400041");
		long fay = device.addContact("Fay", "Lam", "6123 0007", "+85291230008");
		device.addContact("Gus", "Yu", "61230009");
		ContactsListActivity list = ContactsListTest.openContacts(run, "Line 1");
		// The list must show its empty text first: neither seeded contact carries the number's
		// prefix, so none belongs to the number yet.
		run.waitUntil(() -> list.findViewById(R.id.contacts_list_empty_text).getVisibility() == View.VISIBLE);

		((View) list.findViewById(R.id.contacts_list_newcontact_image).getParent()).performClick();
		ContactDetailsActivity add = run.follow(ContactDetailsActivity.class);
		add.findViewById(R.id.contact_import_layout).performClick();
		run.idle();
		// The introduction shown after tapping import must mention the prefix; the visible texts
		// double as the failure message.
		assertTrue(AppRun.visibleTexts(add).toString(), AppRun.visibleTexts(add).toString().contains("1902"));
		add.findViewById(R.id.banner_right_button_layout).performClick(); // past the introduction
		ListView lv = add.findViewById(R.id.device_contacts_list_listview);
		run.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		tick(add, "Fay Lam");
		// The same banner button, pressed with a row ticked, confirms the import and closes the
		// screen.
		add.findViewById(R.id.banner_right_button_layout).performClick();
		run.waitUntil(add::isFinishing);

		// The original and its copy share the given name, and lastNamed returns the highest
		// matching id, so the next assert proves the copy is a separate row.
		long copy = lastNamed("Fay");
		assertTrue(copy != fay);
		// Trace: "6123 0007" loses its space and gains "1902852", giving "190285261230007";
		// "+85291230008" has "+852" replaced by "1902852", giving "190285291230008".
		assertEquals(List.of("190285261230007", "190285291230008"), device.numbers(copy));
		assertArrayEquals(new String[] {"Fay", "Lam", "[Line 1]"}, device.name(copy));
		assertEquals(List.of("6123 0007", "+85291230008"), device.numbers(fay)); // the original stays
		// the number's contact list, shown again, holds the copy alone
		ContactsListActivity again = (ContactsListActivity) run.start(new android.content.Intent(run.app, ContactsListActivity.class));
		run.waitUntil(() -> ContactsListTest.shown(again).contains("Fay Lam"));
		// The second seeded contact was not ticked, so the number's list leaves it out.
		assertFalse(ContactsListTest.shown(again).contains("Gus Yu"));
	}

	private long lastNamed(String given) {
		long id = -1;
		// Ids 1 to 99 are probed. A missing id gives a null name and is skipped, and a later match
		// overwrites an earlier one. A result of -1 means no contact has that given name.
		for (long c = 1; c < 100; c++) {
			String[] n = device.name(c);
			if (n != null && given.equals(n[0])) {
				id = c;
			}
		}
		return id;
	}

	@Test
	public void restoreFromSettingsTakesTheNumberOffChosenContacts() {
		run.subscriber("85262400042", "OTTI", "85292400042");
		// One contact holds a prefixed and a plain number, the other only a prefixed one; only the
		// first is ticked below.
		long ann = device.addContact("Ann", "Lee", "190285291230001", "61230002");
		long bob = device.addContact("Bob", "Chan", "190285291230003");
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 1");

		settings.findViewById(R.id.settings_restore_layout).performClick();
		ListView lv = settings.findViewById(R.id.device_contacts_list_listview);
		run.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		tick(settings, "Ann Lee");
		settings.findViewById(R.id.banner_right_button_layout).performClick();
		run.idle();
		// Restore goes through the app's alert dialog, and nothing is written until its positive
		// button is tapped.
		SettingsSteps.confirm(run, settings);
		run.waitUntil(() -> device.numbers(ann).contains("91230001"));
		// Trace: "190285291230001" loses "1902852" and becomes "91230001". The plain "61230002"
		// stays as it was, and the numbers keep their order.
		assertEquals(List.of("91230001", "61230002"), device.numbers(ann));
		// The unticked contact keeps its prefixed number.
		assertEquals(List.of("190285291230003"), device.numbers(bob));
		// back on the number's settings
		run.waitUntil(() -> settings.findViewById(R.id.settings_restore_layout) != null);
	}

	@Test
	public void aContactsNumberIsPickedForANewChat() {
		run.subscriber("85262400043", "OTTI", "85292400043");
		device.addContact("Hal", "Fu", "190285291230011");
		device.addContact("Ida", "Ko", "61230012"); // not a contact of the number
		run.launch();
		com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity numbers = run.follow(com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity.class);
		ListView rows = numbers.findViewById(R.id.secondary_number_list);
		run.waitUntil(() -> rows.getChildCount() > 0);
		rows.getChildAt(0).findViewById(R.id.secondary_number_sms_btn).performClick();
		com.pelterel.aon.ui.chat.ChatRoomListActivity rooms = run.follow(com.pelterel.aon.ui.chat.ChatRoomListActivity.class);
		ListView roomList = rooms.findViewById(R.id.chat_room_list_listview);
		run.waitUntil(() -> roomList.getChildCount() > 0);
		roomList.getChildAt(0).performClick(); // the "new message" row
		com.pelterel.aon.ui.chat.ChatDetailsActivity chat = run.follow(com.pelterel.aon.ui.chat.ChatDetailsActivity.class);
		run.idle();

		chat.findViewById(R.id.chat_details_target_info_add).performClick();
		ListView lv = chat.findViewById(R.id.device_contacts_list_listview);
		run.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// hal stays null if no row shows that name.
		View hal = null;
		// Every adapter row is checked, so the test fails if any row names the contact whose
		// number lacks the prefix; the row for the prefixed contact is kept for the tap.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView name = row.findViewById(R.id.device_raw_contacts_name_text);
			assertFalse(name != null && name.getText().toString().contains("Ida"));
			if (name != null && name.getText().toString().contains("Hal")) {
				hal = row;
			}
		}
		hal.performClick();
		// The banner's right button confirms the pick and returns to the chat.
		chat.findViewById(R.id.banner_right_button_layout).performClick();
		run.idle();
		// back on the new chat, the picked contact is its recipient
		run.waitUntil(() -> AppRun.visibleTexts(chat).contains("Hal Fu"));
	}
}
