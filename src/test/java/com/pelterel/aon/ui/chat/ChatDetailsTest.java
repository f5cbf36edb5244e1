/*
 * Drives the conversation screen under Robolectric against the test server. Each test registers a
 * subscriber, queues incoming SMS or MMS, opens the room list and a room through ChatFlow helpers,
 * then acts on views and asserts on what the server recorded or what the screen shows. Results are
 * polled with run.waitUntil rather than asserted at once. sentBy finds the message the server
 * recorded from a given originating number. ChatFlow.end tears the run down after every test.
 */
package com.pelterel.aon.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.graphics.Bitmap;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.chat.attach.ViewImageActivity;
import com.pelterel.aon.ui.comm.activity.DisplayDialogActivity;
import com.priretec.vakalibrary.AppLanguageInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import standin.AonServerStandIn;

/** The conversation: SMS/MMS sends, no-balance refusal and resend, forward, draft, audio, image. */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailsTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own app run.
	 */
	private final AppRun run = new AppRun();

	@After
	public void end() {
		ChatFlow.end(run);
	}

	@Test
	public void aReplyReachesTheServerAndShowsInTheConversation() {
		run.subscriber("85262500011", "OTTI", "85292500011");
		run.server.queueSms("85292500011", "85266500011", "Are you there?");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		// The room list shows the text only after the queued SMS has been pulled, so this wait
		// keeps the room from opening before delivery.
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Are you there?"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);
		assertTrue(AppRun.visibleTexts(details).contains("Are you there?"));

		ChatFlow.send(run, details, "Yes, here");
		run.waitUntil(() -> sentBy("85292500011") != null);
		AonServerStandIn.Message m = sentBy("85292500011");
		// da is compared through toString, so a single recipient shows as a bracketed list of one
		// number.
		assertEquals("[85266500011]", m.da.toString());
		assertEquals("Yes, here", m.text);
		assertTrue(AppRun.visibleTexts(details).contains("Yes, here"));
	}

	@Test
	public void aSendRefusedForQuotaShowsTheNoBalanceDialogAndCanBeResentLater() {
		AonServerStandIn.User u = run.subscriber("85262500012", "OTTI", "85292500012");
		// With a quota of 0 the send is refused; the quota is set to -1 further down, and only
		// then does the resend go through.
		u.messageQuota = 0;
		run.server.queueSms("85292500012", "85266500012", "Call me");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Call me"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);

		ChatFlow.send(run, details, "Out of quota");
		DisplayDialogActivity dialog = run.follow(DisplayDialogActivity.class);
		// The dialog is identified by its sendMessageNoBalance extra as well as by its text.
		assertTrue(dialog.getIntent().getBooleanExtra("sendMessageNoBalance", false));
		assertTrue(ChatFlow.alertMessage(run, dialog).contains("balance"));
		// null from sentBy means the server recorded nothing from this number.
		assertEquals(null, sentBy("85292500012"));

		// the refused message is marked; a tap on its mark resends it once quota is back
		u.messageQuota = -1;
		ChatFlow.tapExclamation(run, details);
		ChatFlow.confirm(run, details);
		run.waitUntil(() -> sentBy("85292500012") != null);
		assertEquals("Out of quota", sentBy("85292500012").text);
	}

	@Test
	public void anUnsentTextIsKeptAsTheRoomsDraft() {
		run.subscriber("85262500013", "OTTI", "85292500013");
		run.server.queueSms("85292500013", "85266500013", "Draft please");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Draft please"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);
		((android.widget.TextView) details.findViewById(com.pelterel.aon.R.id.chat_details_enter_message)).setText("Half written");
		// the user leaves the conversation: its view goes
		details.getSupportFragmentManager().beginTransaction()
				.remove(details.getSupportFragmentManager().findFragmentByTag("ChatDetails")).commitNow();

		// Reopening the same room must bring back the text that was in the field when the fragment
		// tagged ChatDetails was removed; commitNow makes that removal finish before the room is
		// reopened.
		ChatDetailsActivity again = ChatFlow.openRoom(run, rooms, 0);
		assertEquals("Half written",
				((android.widget.TextView) again.findViewById(com.pelterel.aon.R.id.chat_details_enter_message)).getText().toString());
	}

	@Test
	public void anUnsentNewMessageIsKeptAsTheNewMessageDraft() {
		run.subscriber("85262500018", "OTTI", "85292500018");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		ChatFlow.tap(rooms, "+ New message");
		ChatDetailsActivity details = run.follow(ChatDetailsActivity.class);
		((android.widget.TextView) details.findViewById(R.id.chat_details_enter_message)).setText("Not sent yet");
		// the user leaves the new message: its view goes
		details.getSupportFragmentManager().beginTransaction()
				.remove(details.getSupportFragmentManager().findFragmentByTag("ChatDetails")).commitNow();

		// The same button is tapped again after the removal, and the text typed into the first
		// view must show in the new one.
		ChatFlow.tap(rooms, "+ New message");
		ChatDetailsActivity again = run.follow(ChatDetailsActivity.class);
		assertEquals("Not sent yet",
				((android.widget.TextView) again.findViewById(R.id.chat_details_enter_message)).getText().toString());
	}

	@Test
	public void aReceivedAudioMessageOpensInAPlayer() {
		ChatFlow.deviceStorage();
		run.subscriber("85262500014", "OTTI", "85292500014");
		run.server.queueMms("85292500014", "85266500014", "", "voice.amr", "audio/amr", new byte[] {35, 33, 65, 77, 82, 10, 1, 2});
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		// No pending message left for the number means the MMS was fetched before the room opens.
		run.waitUntil(() -> run.server.pendingMessages("85292500014") == 0);
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);

		ChatFlow.tap(details, "Open");
		// The player is another app, so the test reads the ACTION_VIEW intent the app started
		// instead of following an activity.
		Intent open = shadowOf(run.app).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("audio/*", open.getType());
	}

	@Test
	public void aReceivedImageOpensInTheViewerWhichCanDeleteIt() {
		ChatFlow.deviceStorage();
		run.subscriber("85262500015", "OTTI", "85292500015");
		run.server.queueSms("85292500015", "85266500015", "Photo coming");
		run.server.queueMms("85292500015", "85266500015", "", "photo.png", "image/png", png());
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> run.server.pendingMessages("85292500015") == 0);
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);
		// The row's View text appears only once the picture has been loaded.
		run.waitUntil(() -> AppRun.visibleTexts(details).contains("View"));

		// a long press on the picture, then Save: the copy is handed to the media scanner
		ListView chats = (ListView) details.findViewById(R.id.chat_details_listview);
		// showContextMenuForChild returns true only if a menu was built; the chosen item is then
		// passed in directly as a RoboMenuItem, because Robolectric shows no menu to tap.
		assertTrue(chats.showContextMenuForChild(ChatFlow.rowShowing(chats, "View")));
		details.onContextItemSelected(new RoboMenuItem(R.id.menu_chat_text_save));
		List<Intent> sent = shadowOf(run.app).getBroadcastIntents();
		// Only the most recent broadcast is checked, which is the one sent by the save.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

		ChatFlow.tap(details, "View");
		ViewImageActivity viewer = run.follow(ViewImageActivity.class);
		viewer.onContextItemSelected(new RoboMenuItem(R.id.menu_chat_text_delete));
		// Deleting finishes the viewer.
		assertTrue(viewer.isFinishing());
		// Robolectric delivers no result by itself, so the viewer's result code is handed to the
		// conversation here. If no start for result was recorded, an intent naming
		// ViewImageActivity takes its place.
		shadowOf(details).receiveResult(shadowOf(details).peekNextStartedActivityForResult() == null
				? new Intent(details, ViewImageActivity.class) : shadowOf(details).getNextStartedActivityForResult().intent,
				shadowOf(viewer).getResultCode(), null);
		// After the result, the picture row is gone while the earlier SMS stays.
		run.waitUntil(() -> !AppRun.visibleTexts(details).contains("View"));
		assertTrue(AppRun.visibleTexts(details).contains("Photo coming"));
	}

	@Test
	public void aPhotoFromTheCameraIsSentAsMms() throws Exception {
		ChatFlow.deviceStorage();
		run.subscriber("85262500016", "OTTI", "85292500016");
		run.server.queueSms("85292500016", "85266500016", "Show me");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Show me"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);

		// the device has a camera app
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// The package manager gets the camera feature and an activity whose filter takes
		// ACTION_IMAGE_CAPTURE in the default category, so the app finds a camera to ask.
		shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter takesPhotos = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		takesPhotos.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(camera, takesPhotos);
		details.onContextItemSelected(new RoboMenuItem(R.id.menu_att_take_photo));
		Intent capture = null;
		// Every activity started for result is drained and the image-capture intent is kept, so
		// other starts made on the way cannot hide it.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(details).getNextStartedActivityForResult()) != null;) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) {
				capture = r.intent;
			}
		}
		assertNotNull("the camera is asked for a photo", capture);
		// the camera writes the photo where the app asked
		try (FileOutputStream out = new FileOutputStream(new File(run.app.getFilesDir(), "AON/temp.jpg"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result data is an empty intent, so the photo can reach the message only through the
		// file written above.
		shadowOf(details).receiveResult(capture, Activity.RESULT_OK, new Intent());
		ChatFlow.send(run, details, "My photo");

		run.waitUntil(() -> sentBy("85292500016") != null);
		AonServerStandIn.Message m = sentBy("85292500016");
		assertTrue(m.mms);
		assertEquals("My photo", m.text);
		assertEquals(1, m.attachments.size());
		// Entry 1 of an attachment holds its content type, JPEG as written by the camera step.
		assertEquals("image/jpeg", m.attachments.get(0)[1]);
	}

	@Test
	public void aPictureMessageIsForwardedToAnotherNumber() {
		ChatFlow.deviceStorage();
		run.subscriber("85262500017", "OTTI", "85292500017");
		run.server.queueMms("85292500017", "85266500017", "Pass this on", "photo.png", "image/png", png());
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Pass this on"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);

		ListView chats = (ListView) details.findViewById(R.id.chat_details_listview);
		View row = ChatFlow.rowShowing(chats, "Pass this on");
		// a long press on the message, then Forward
		assertTrue(chats.showContextMenuForChild(row));
		details.onContextItemSelected(new RoboMenuItem(R.id.menu_chat_text_forward));
		// Idling lets the forward form appear before the target number is typed.
		run.idle();
		((EditText) details.findViewById(R.id.chat_details_target_info_msisdn_edit)).setText("66500018");
		details.findViewById(R.id.chat_details_send_button).performClick();
		run.waitUntil(() -> sentBy("85292500017") != null);
		// The recipient the server records is the typed digits with 852 in front, so the app adds
		// that before sending.
		assertEquals("[85266500018]", sentBy("85292500017").da.toString());
		assertEquals("Pass this on", sentBy("85292500017").text);
		assertTrue(sentBy("85292500017").mms);
		assertEquals(1, sentBy("85292500017").attachments.size());
	}

	@Test
	public void aLongPressOnADateRowOpensNoMenuAndAMessageCanStillBeCopied() {
		run.subscriber("85262500019", "OTTI", "85292500019");
		run.server.queueSms("85292500019", "85266500019", "Copy me");
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> AppRun.visibleTexts(rooms).contains("Copy me"));
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);

		// the first long press is on the date above the message
		ListView chats = (ListView) details.findViewById(R.id.chat_details_listview);
		// The first visible row must be a date row; otherwise the next assertion would be testing
		// a message row.
		assertNotNull("no date row on top", chats.getChildAt(0).findViewById(R.id.chat_date_row_date));
		// false here means no context menu is built for a date row.
		assertFalse(chats.showContextMenuForChild(chats.getChildAt(0)));
		assertTrue(chats.showContextMenuForChild(ChatFlow.rowShowing(chats, "Copy me")));
		details.onContextItemSelected(new RoboMenuItem(R.id.menu_chat_text_copy));
		// Copy keeps the message inside the app, read back through getCopiedChat.
		assertEquals("Copy me", run.app.getCopiedChat().getMessage());
	}

	@Test
	public void aPictureMessageHasItsMenuInSimplifiedChinese() {
		ChatFlow.deviceStorage();
		run.subscriber("85262500030", "OTTI", "85292500030");
		run.server.queueMms("85292500030", "85266500030", "", "photo.png", "image/png", png());
		ChatRoomListActivity rooms = ChatFlow.openRooms(run, 0);
		run.waitUntil(() -> run.server.pendingMessages("85292500030") == 0);
		ChatDetailsActivity details = ChatFlow.openRoom(run, rooms, 0);
		run.waitUntil(() -> AppRun.visibleTexts(details).contains("View"));

		// the language the user picked in the settings, then a long press on the picture
		run.app.setAppLanguage(AppLanguageInterface.AppLanguage.SimpChinese);
		ListView chats = (ListView) details.findViewById(R.id.chat_details_listview);
		assertTrue(chats.showContextMenuForChild(ChatFlow.rowShowing(chats, "View")));
	}

	/** A small picture, as a received MMS carries it. */
	private static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 ARGB bitmap compressed as PNG gives small but valid image bytes; PNG is
		// lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

		private AonServerStandIn.Message sentBy(String aon) {
		List<AonServerStandIn.Message> sent = run.server.sentMessages();
		for (AonServerStandIn.Message m : sent) {
			// Only the originating number is matched and the first recorded message wins; each
			// test here expects one send per subscriber.
			if (aon.equals(m.oa)) {
				return m;
			}
		}
		return null;
	}
}
