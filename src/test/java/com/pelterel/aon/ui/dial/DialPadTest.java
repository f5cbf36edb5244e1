/*
 * Runs the dial pad under Robolectric. Each test registers a subscriber of type POST or OTTI,
 * opens the pad through CallSteps, types digits and checks what leaves the app. For carrier
 * numbers that is the ACTION_CALL intent the shadow application captured; for OTTI numbers it is
 * the call on the SIP core. Typed numbers reach the phone app as tel: URIs with "1902852" in
 * front, SIP calls reach the core with "1902" in front, and EC numbers dial as typed. Job state is
 * reset before each test and open calls are ended after it.
 */
package com.pelterel.aon.ui.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.sipsdk.SipLinphoneManager;
import com.pelterel.aon.ui.contacts.DeviceContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.AonServerStandIn;

/** Dial pad (contact, copy/paste, carrier or SIP call, voicemail, EC) and its call screen. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {
	private final AppRun run = new AppRun();

	@Before
	public void start() {
		// The static job state is wiped before the test, so a scheduler kept under an earlier test
		// class's configuration is not reused here.
		CallSteps.resetCallLogJobs();
	}

	@After
	public void end() {
		CallSteps.end(run);
	}

	@Test
	public void aCarrierNumberShowsItsContactAndDialsThroughThePhoneApp() {
		run.subscriber("85262600001", "POST", "85292600001");
		// The contact's number is stored as "1902" followed by the typed digits; that is how
		// typing "66600001" finds it.
		DeviceContactsProvider.install().addContact("Ada", "Lovelace", "190266600001");
		DialPadActivity pad = CallSteps.openDialPad(run);

		CallSteps.type(pad, "66600001");
		run.waitUntil(() -> AppRun.visibleTexts(pad).contains("Ada Lovelace"));
		// The typed digits are shown split into two groups of four.
		assertTrue(AppRun.visibleTexts(pad).contains("6660 0001"));
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();

		Intent call = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Trace: "1902852" is put in front of the typed "66600001".
		assertEquals("tel:190285266600001", call.getData().toString());
	}

	@Test
	public void aSipCallOpensTheCallScreenAndHangUpEndsItOnTheCore() {
		run.subscriber("85262600002", "OTTI", "85292600002");
		DialPadActivity pad = CallSteps.openDialPad(run);
		// SIP login must be complete before dialing an OTTI number.
		CallSteps.waitSipReady(run, "85262600002");

		CallSteps.type(pad, "66600002");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		CallSteps.confirm(run, pad); // the fixed-line warning
		CallActivity screen = run.follow(CallActivity.class);

		Core core = SipLinphoneManager.getLc();
		assertEquals(1, core.getCalls().length);
		Call call = core.getCalls()[0];
		// SIP dialing puts only "1902" in front of the typed digits, unlike the "1902852" of a
		// carrier call.
		assertTrue(call.getRemoteAddress().asStringUriOnly(), call.getRemoteAddress().asStringUriOnly().startsWith("sip:190266600002@"));
		// remoteAccept answers as the far end would, so the hangup ends an established call and
		// the log records success.
		call.remoteAccept();
		run.idle();
		screen.findViewById(com.pelterel.sipsdk.R.id.hangup_button).performClick();
		run.idle();

		assertEquals(0, core.getCalls().length);
		assertEquals(Call.Status.Success, core.getCallLogs()[0].getStatus());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCallTheGatewayDoesNotAuthoriseShowsTheSipError() {
		AonServerStandIn.User u = run.subscriber("85262600003", "OTTI", "85292600003");
		DialPadActivity pad = CallSteps.openDialPad(run);
		CallSteps.waitSipReady(run, "85262600003");
		u.sipPassword = null; // the gateway no longer knows the number's SIP account

		CallSteps.type(pad, "66600003");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		CallSteps.confirm(run, pad);
		// confirm dismissed the first alert; this waits for the second one, the error.
		run.waitUntil(() -> CallSteps.alert(pad) != null);

		assertTrue(CallSteps.alertMessage(pad), CallSteps.alertMessage(pad)
				.startsWith(run.app.getStringByApp(R.array.msg_sip_general_error)));
		// The refused call leaves nothing on the core.
		assertEquals(0, SipLinphoneManager.getLc().getCalls().length);
	}

	@Test
	public void aSuspendedNumberDoesNotDial() {
		run.subscriber("85262600004", "POST", "85292600004");
		// The pair is flagged "S" on the server; the pad must then start no ACTION_CALL.
		run.server.setAddonFlag("85262600004", "85292600004", "S");
		DialPadActivity pad = CallSteps.openDialPad(run);

		CallSteps.type(pad, "66600004");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();

		// Every started activity is drained. The test passes when none of them is a call intent,
		// including when nothing was started at all.
		for (Intent next; (next = shadowOf(run.app).getNextStartedActivity()) != null; ) {
			assertNotEquals(Intent.ACTION_CALL, next.getAction());
		}
	}

	@Test
	public void anInvalidNumberIsRefusedAndTheCallButtonStaysUsable() {
		run.subscriber("85262600013", "POST", "85292600013");
		DialPadActivity pad = CallSteps.openDialPad(run);
		// "852" alone is refused as a number.
		CallSteps.type(pad, "852");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		assertEquals("Invalid phone number.", CallSteps.alertMessage(pad));
		// The refusal starts no activity.
		assertNull(shadowOf(run.app).getNextStartedActivity());

		CallSteps.confirm(run, pad);
		// A long press on backspace clears the pad, so the digits typed next stand alone.
		pad.findViewById(R.id.dialpad_backspace_clickable_area).performLongClick();
		CallSteps.type(pad, "66600013");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		// The second attempt goes through, so the earlier refusal left the call button working.
		assertEquals("tel:190285266600013", shadowOf(run.app).getNextStartedActivity().getData().toString());
	}

	@Test
	public void pasteTakesTheClipboardsNumberAndCopyHandsThePadsNumberOn() {
		run.subscriber("85262600011", "POST", "85292600011");
		DialPadActivity pad = CallSteps.openDialPad(run);
		ClipboardManager clipboard = run.app.getSystemService(ClipboardManager.class);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "+852 6660-0011"));

		// The menu item is fed straight to onContextItemSelected, with no long press needed.
		pad.onContextItemSelected(new RoboMenuItem(R.id.menu_dial_paste));
		run.idle();
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		// Trace: the pasted "+852 6660-0011" loses "+852", the space and the hyphen, then gains
		// "1902852", giving "tel:190285266600011".
		assertEquals("tel:190285266600011", shadowOf(run.app).getNextStartedActivity().getData().toString());

		CallSteps.type(pad, "9");
		pad.onContextItemSelected(new RoboMenuItem(R.id.menu_dial_copy));
		// The pad kept "66600011" after the call. With "9" typed it holds "666000119", and copy
		// puts "+852" in front.
		assertEquals("+852666000119", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void theCallButtonRestsTwoSecondsThenAnEmptyPadRecallsTheLastNumber() throws Exception {
		run.subscriber("85262600012", "POST", "85292600012");
		DialPadActivity pad = CallSteps.openDialPad(run);
		CallSteps.type(pad, "66600012");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		assertEquals("tel:190285266600012", shadowOf(run.app).getNextStartedActivity().getData().toString());

		pad.findViewById(R.id.dialpad_call_layout).performClick(); // at once: ignored
		run.idle();
		// The quick second tap starts nothing.
		assertNull(shadowOf(run.app).getNextStartedActivity());
		pad.findViewById(R.id.dialpad_backspace_clickable_area).performLongClick(); // clears the pad
		// Thread.sleep lets real time pass rather than the looper's clock; 2100 ms clears the
		// two-second rest.
		Thread.sleep(2100);
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();

		// On an empty pad the tap starts no call and instead brings back the last number, shown as
		// "6660 0012".
		assertNull(shadowOf(run.app).getNextStartedActivity());
		assertTrue(AppRun.visibleTexts(pad).contains("6660 0012"));
	}

	@Test
	public void voicemailIsDialledThroughThePhoneAppWithTheNumbersPrefix() {
		run.subscriber("85262600013", "POST", "85292600013");
		DialPadActivity pad = CallSteps.openDialPad(run);

		pad.findViewById(R.id.bottom_menu_voicemail_layout).performClick();
		run.idle();

		Intent call = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Trace: the voicemail number "138" gets "1902852" in front, as typed numbers do.
		assertEquals("tel:1902852138", call.getData().toString());
	}

	@Test
	public void anEcNumberDialsTheNumberAsTypedAndItsVoicemailOnce() {
		// The subscriber is set up without a secondary number; the EC number is added, approved
		// and enabled on the server afterwards.
		run.subscriber("85262600016", "POST");
		run.server.addEasyNumber("85262600016", "85292600016");
		run.server.approveEcDocuments("85262600016");
		run.server.user("85262600016").easyNumber.enabled = true;
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		CallSteps.runDelayed(run, 200); // the EC number's check is posted 100 ms after the start's
		// The pref reads "Y" once the EC check has run, and only then is the dial pad opened.
		run.waitUntil(() -> "Y".equals(run.app.getDataFromDevice("PREF_EC_CHECKED_KEY")));
		list.findViewById(R.id.secondary_number_dial_btn).performClick();
		DialPadActivity pad = run.follow(DialPadActivity.class);
		CallSteps.confirm(run, pad); // the EC dial prompt

		CallSteps.type(pad, "66600016");
		pad.findViewById(R.id.dialpad_call_layout).performClick();
		run.idle();
		// An EC number dials the digits exactly as typed, with no prefix.
		assertEquals("tel:66600016", shadowOf(run.app).getNextStartedActivity().getData().toString());

		pad.findViewById(R.id.bottom_menu_voicemail_layout).performClick();
		run.idle();
		CallSteps.confirm(run, pad); // the EC voicemail prompt
		assertEquals("tel:138", shadowOf(run.app).getNextStartedActivity().getData().toString());
		// Nothing else was started, so voicemail went out once.
		assertNull(shadowOf(run.app).getNextStartedActivity());
	}
}
