/*
 * Covers the per-number settings screen against the test server. Each test registers a subscriber
 * with one or more numbers, may seed a device contacts provider, opens the settings through
 * SettingsSteps and checks what the server's user and addon objects hold after taps. Server-side
 * changes are awaited with run.waitUntil on those fields, and dialogs are answered with
 * SettingsSteps.confirm in the order they appear. The last test reaches an EC number's settings
 * through the number list, the room list and the dial pad instead, then removes network
 * capabilities to check the offline message.
 */
package com.pelterel.aon.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChatRoomHandler;
import com.pelterel.aon.ui.contacts.DeviceContactsProvider;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** Number settings: label, call routing, caller ID, roaming help, message backup, delete, upgrade, EC documents. */
@RunWith(RobolectricTestRunner.class)
public class NumberSettingsTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		SettingsSteps.end(run);
	}

	@Test
	public void routingCallerIdAndLabelReachTheServer() {
		AonServerStandIn.User u = run.subscriber("85262400011", "OTTI", "85292400011");
		DeviceContactsProvider device = DeviceContactsProvider.install();
		long ann = device.addContact("Ann", "Lee", "190285291230001");
		long bob = device.addContact("Bob", "Chan", "61230002");
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 1");
		AonServerStandIn.Addon line = u.addons.get(0);

		settings.findViewById(R.id.settings_voice_mail_layout).performClick();
		// The click only starts the request, so the test polls the server's field until it
		// changes.
		run.waitUntil(() -> "1".equals(line.callroutetoVM));
		// The tick is read only after the screen has reloaded.
		SettingsSteps.untilLoaded(run, settings);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_voice_mail_tick).getVisibility());

		settings.findViewById(R.id.settings_callerid_layout).performClick();
		// Caller ID only has to move away from 0; the test does not fix the new value.
		run.waitUntil(() -> !"0".equals(line.cli));
		SettingsSteps.untilLoaded(run, settings);

		settings.findViewById(R.id.settings_label_row).performClick();
		run.idle();
		((EditText) settings.findViewById(R.id.settings_theme_label_edit)).setText("Office");
		// The right banner button saves the label typed into the edit field.
		settings.findViewById(R.id.banner_right_button_layout).performClick();
		run.waitUntil(() -> "Office".equals(line.alias));
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("Office"));
		// the number's contacts carry the new label
		assertEquals("[Office]", device.name(ann)[2]);
		// Bob's contact gets no label, so the label is written only to contacts the app ties to
		// this number.
		assertEquals(null, device.name(bob)[2]);
	}

	@Test
	public void deletingANumberGivesItBackAndLeavesTheOthers() {
		AonServerStandIn.User u = run.subscriber("85262400012", "OTTI", "85292400012", "85292400013");
		DeviceContactsProvider device = DeviceContactsProvider.install();
		long ofLine1 = device.addContact("Ann", "Lee", "190285291230001");
		long ofLine2 = device.addContact("Bob", "Chan", "190385291230002");
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 2");

		settings.findViewById(R.id.settings_delete_btn).performClick();
		run.idle();
		SettingsSteps.confirm(run, settings); // the contract notice
		SettingsSteps.confirm(run, settings); // the final confirmation
		// The server's addon list shrinking to one entry shows the delete went through.
		run.waitUntil(() -> u.addons.size() == 1);
		assertEquals("85292400012", u.addons.get(0).msisdn);
		run.waitUntil(() -> SettingsSteps.alertMessage(settings) != null);
		assertEquals("The number has been deleted.", SettingsSteps.alertMessage(settings));
		// the number's contacts go with it
		assertTrue(device.numbers(ofLine2).isEmpty());
		// The other number's contact keeps its number unchanged.
		assertEquals(java.util.List.of("190285291230001"), device.numbers(ofLine1));
		// Closing the success alert starts the status re-check.
		SettingsSteps.confirm(run, settings);
		// the status re-check brings the number list back without the number
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 1"));
		assertFalse(AppRun.visibleTexts(list).contains("Line 2"));
	}

	@Test
	public void aPostpaidNumberOffersRoamingHelpAndThePostpaidUpgrade() {
		run.subscriber("85262400013", "POST", "85292400014");
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 1");
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_roaming_main_layout).getVisibility());

		settings.findViewById(R.id.settings_roaming_layout).performClick();
		run.idle();
		// The whole text list is searched as one string, so the phrase can be found inside a
		// longer text.
		assertTrue(AppRun.visibleTexts(settings).toString().contains("roaming access code"));
		// The left banner button leaves the help and returns to the settings, where the upgrade
		// offer shows.
		settings.findViewById(R.id.banner_left_button_layout).performClick();
		run.idle();
		assertTrue(AppRun.visibleTexts(settings).contains("Upgrade to postpaid plan"));

		settings.findViewById(R.id.settings_contract_upgrade_btn).performClick();
		Intent upgrade = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebappActivity.class.getName(), upgrade.getComponent().getClassName());
		// With 0 as the default, a missing page extra fails this check.
		assertEquals(6, upgrade.getIntExtra("page", 0));
	}

	@Test
	public void aPrepaidNumberHasNoRoamingRowAndBacksUpItsMessagesAsAnAttachment() throws Exception {
		run.subscriber("85262400014", "OTTI", "85292400015");
		run.server.queueSms("85292400015", "85266400015", "Keep this");
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 1");
		assertEquals(View.GONE, settings.findViewById(R.id.settings_roaming_main_layout).getVisibility());
		// Backup is tapped only after at least one message is stored under "1"; otherwise the
		// backup could be empty.
		run.waitUntil(() -> AonChatRoomHandler.getInstance(run.app).getMessageCount("1") > 0);

		settings.findViewById(R.id.settings_backup_layout).performClick();
		run.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// The app wraps its ACTION_SEND in a chooser, so the real intent is read from
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Message backup of 92400015", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// each message is dated the day it came
		try (InputStream in = run.app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
			String backup = new String(in.readAllBytes());
			// The message arrived today, so today's date in dd-MM-yyyy followed by a newline must
			// appear; the backup text is the failure message.
			assertTrue(backup, backup.contains(new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "\n"));
		}
	}

	@Test
	public void aNumberTheServerKeepsIsNotDeleted() {
		AonServerStandIn.User u = run.subscriber("85262400015", "OTTI", "85292400016");
		// With deletable set to false, the delete button must give only a notice.
		u.addons.get(0).deletable = false;
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 1");

		settings.findViewById(R.id.settings_delete_btn).performClick();
		run.idle();
		assertEquals("A number on a monthly plan cannot be deleted here.", SettingsSteps.alertMessage(settings));
		SettingsSteps.confirm(run, settings);
		assertEquals(1, u.addons.size());
		// After the single confirm, no dialog is left and the number stays.
		assertTrue(SettingsSteps.alertMessage(settings) == null);
	}

	@Test
	public void anEcNumbersSettingsShowItsDocumentsAndRouteToVoiceMail() {
		AonServerStandIn.User u = run.subscriber("85262400016", "POST");
		// The EC number gets an alias, is enabled and has its documents approved, so the settings
		// later show them as Submitted.
		run.server.addEasyNumber(u.msisdn, "85292400017");
		u.easyNumber.alias = "Easy";
		u.easyNumber.enabled = true;
		run.server.approveEcDocuments(u.msisdn);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		// the app checks the EC number on a timer: let the main looper's clock run
		run.waitUntil(() -> {
			// Each poll moves the main looper's clock 100 ms so the timed EC check can run;
			// PREF_EC_CHECKED_KEY set to Y shows that it has.
			org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			return AppRun.visibleTexts(list).contains("Easy") && "Y".equals(run.app.getDataFromDevice("PREF_EC_CHECKED_KEY"));
		});
		android.widget.ListView rows = list.findViewById(R.id.secondary_number_list);
		rows.getChildAt(0).performClick();
		com.pelterel.aon.ui.chat.ChatRoomListActivity rooms = run.follow(com.pelterel.aon.ui.chat.ChatRoomListActivity.class);
		rooms.findViewById(R.id.bottom_menu_keypad_layout).performClick();
		com.pelterel.aon.ui.dial.DialPadActivity pad = run.follow(com.pelterel.aon.ui.dial.DialPadActivity.class);
		pad.findViewById(R.id.banner_right_button_layout).performClick();
		SettingsActivity settings = run.follow(SettingsActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("Direct to voice mail"));
		java.util.List<String> shown = AppRun.visibleTexts(settings);
		assertFalse(shown.contains("Prefix"));
		assertFalse(shown.contains("Delete this number"));
		assertFalse(shown.contains("Show caller ID"));
		// Exactly two rows read Submitted after approval, and the submit button stays hidden.
		assertEquals(2, java.util.Collections.frequency(shown, "Submitted"));
		assertEquals(View.GONE, settings.findViewById(R.id.settings_ec_doc_submit).getVisibility());

		settings.findViewById(R.id.settings_voice_mail_layout).performClick();
		// cnRoute moving away from 0 shows the voice mail routing reached the server.
		run.waitUntil(() -> !"0".equals(u.easyNumber.cnRoute));
		settings.findViewById(R.id.settings_roaming_layout).performClick();
		// For an EC number, the roaming row opens the EC service website instead of the roaming
		// help.
		assertEquals(com.pelterel.aon.config.AonApi.SERVICE_WEBSITE_EC_ENG, shadowOf(settings).getNextStartedActivity().getDataString());

		// offline, the document status can't be had: the settings say so instead of staying blank
		settings.finish();
		android.net.ConnectivityManager cm = run.app.getSystemService(android.net.ConnectivityManager.class);
		// Giving the active network an empty set of capabilities makes the device look offline to
		// the app.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
		pad.findViewById(R.id.banner_right_button_layout).performClick();
		SettingsActivity again = run.follow(SettingsActivity.class);
		// ChatFlow's alert reader is reused here, and the message must start with the generic
		// error text.
		assertTrue(com.pelterel.aon.ui.chat.ChatFlow.alertMessage(run, again).startsWith("Something went wrong."));
	}
}
