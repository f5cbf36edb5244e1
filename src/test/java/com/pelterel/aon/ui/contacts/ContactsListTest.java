/*
 * Checks that a number's contact list shows only the device contacts with a number under that
 * number's prefix, and that its search field filters the list by name and by digits. openContacts,
 * shown and row are also used by ContactDetailsTest. shown and row build every row from the
 * adapter instead of reading the ListView's children, so rows that are not laid out count too.
 */
package com.pelterel.aon.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.aon.ui.settings.SettingsSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list of a number (its prefix) and its search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
	private final AppRun run = new AppRun();
	private final DeviceContactsProvider device = DeviceContactsProvider.install();

	@After
	public void end() {
		SettingsSteps.end(run);
	}

	/** From the app's start, the Contacts tab of the number labelled label. */
	static ContactsListActivity openContacts(AppRun run, String label) {
		// openContacts goes through the dial pad of the labelled number, then its Contacts tab.
		DialPadActivity pad = SettingsSteps.openDialPad(run, label);
		pad.findViewById(R.id.bottom_menu_contacts_layout).performClick();
		return run.follow(ContactsListActivity.class);
	}

	/** The names the list shows, top to bottom (not its index letters). */
	static List<String> shown(ContactsListActivity list) {
		ListView lv = list.findViewById(R.id.contacts_list_listview);
		List<String> names = new ArrayList<>();
		// Before the list has loaded, the adapter is null and the result is empty. Rows without a
		// last-name view are index-letter rows and are skipped.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView last = row.findViewById(R.id.contacts_lastname_text);
			if (last != null) {
				TextView first = row.findViewById(R.id.contacts_firstname_text);
				// First and last names are joined with a space and trimmed, so a contact with an
				// empty last name shows as just its first name.
				names.add((first.getText() + " " + last.getText()).trim());
			}
		}
		return names;
	}

	/** The row of the list that shows name. */
	static View row(ContactsListActivity list, String name) {
		ListView lv = list.findViewById(R.id.contacts_list_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView last = row.findViewById(R.id.contacts_lastname_text);
			TextView first = row.findViewById(R.id.contacts_firstname_text);
			// Matches names the same way shown builds them. When nothing matches, the error lists
			// the shown names.
			if (last != null && name.equals((first.getText() + " " + last.getText()).trim())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name + " in " + shown(list));
	}

	@Test
	public void theListHoldsTheContactsOfTheNumbersPrefixAndSearchFiltersThem() {
		run.subscriber("85262400021", "OTTI", "85292400021", "85292400022");
		device.addContact("Ann", "Lee", "190291230001");
		device.addContact("Bob", "Chan", "+190298760002", "61234567");
		device.addContact("Carl", "Wong", "61230003"); // a plain device contact
		device.addContact("Dora", "Ho", "190391230004"); // of the other number (prefix 1903)

		ContactsListActivity list = openContacts(run, "Line 1");
		ListView lv = list.findViewById(R.id.contacts_list_listview);
		run.waitUntil(() -> lv.getAdapter() != null && !shown(list).isEmpty());
		assertEquals(List.of("Ann Lee", "Bob Chan"), shown(list));

		EditText search = list.findViewById(R.id.contacts_list_serach_edit);
		search.setText("lee");
		run.idle();
		assertEquals(List.of("Ann Lee"), shown(list));
		// "9876" matches digits inside Bob's number, not a name.
		search.setText("9876");
		run.idle();
		assertEquals(List.of("Bob Chan"), shown(list));
		// Clearing the search brings back both contacts of the line, still without Carl.
		search.setText("");
		run.idle();
		assertEquals(2, shown(list).size());
		assertFalse(shown(list).contains("Carl Wong"));
		assertTrue(AppRun.visibleTexts(list).toString(), AppRun.visibleTexts(list).contains("Ann"));
	}
}
