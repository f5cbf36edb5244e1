/*
 * Exercises the URL commands WebappActivity accepts from its pages. Each test reaches a page
 * through the app's normal screens, waits until the expected page URL has loaded, then feeds
 * command URLs built by run.server.command through WebBridge. It then checks the effect: a screen
 * change, the activity finishing, a JavaScript callback loaded back into the page, a started
 * intent, a language change or an upload reaching the server. Process flags are reset before every
 * test, and the run is finished after it.
 */
package com.pelterel.aon.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.priretec.vakalibrary.AppLanguageInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** The commands the web app's pages send to WebappActivity in their URLs. */
@RunWith(RobolectricTestRunner.class)
public class WebappBridgeTest {
	private final AppRun run = new AppRun();

	@Before
	public void start() {
		AddAndPayScreens.freshProcessFlags();
	}

	@After
	public void end() {
		run.finish();
	}

	@Test
	public void aNonSubscriberWhoSubscribesOnThePageIsTakenToTheNumberListOrQuits() {
		AonServerStandIn.User u = run.subscriber("85262300024", "");
		run.launch();
		WebappActivity web = run.follow(WebappActivity.class);
		WebView page = AddAndPayScreens.await(run, web, R.id.webview);
		// String.valueOf turns a not-yet-loaded URL (null) into "null", so contains can be called
		// before the first load without throwing.
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/webapp/nonsub"));

		// on the page the user subscribes and gets a number; the page hands back to the app
		u.type = "OTTI";
		// The user's record on the server is changed directly to what subscribing on the page
		// leaves behind: type OTTI and one add-on aliased Home. The number list must then show
		// that add-on.
		AonServerStandIn.Addon a = new AonServerStandIn.Addon();
		a.id = 1;
		a.msisdn = "85292300024";
		a.alias = "Home";
		u.addons.add(a);
		// The on-subscriber command takes the app to SecondaryNumberListActivity. Waiting for the
		// alias Home shows that the list was built from the updated record.
		WebBridge.open(run, page, run.server.command("on-subscriber", null));
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Home"));

		// a page's quit command closes it
		WebappActivity again = (WebappActivity) run.start(new Intent(run.app, WebappActivity.class).putExtra("page", 3));
		// This second WebappActivity is started directly with the int extra page = 3, not reached
		// through the app's screens, and receives only the quit-app command.
		WebBridge.open(run, (WebView) again.findViewById(R.id.webview), run.server.command("quit-app", null));
		assertTrue(again.isFinishing());
	}

	@Test
	public void anIdDocumentPhotoIsPickedCroppedEncryptedAndUploaded() throws Exception {
		run.subscriber("85262300022", "OTTI", "85292300022");
		run.server.addEasyNumber("85262300022", "85292300023");
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		// Lets time pass until the device store holds "Y" under PREF_EC_CHECKED_KEY, and only then
		// taps the row of the seeded second number 85292300023.
		AddAndPayScreens.waitWhileTimePasses(run, () -> "Y".equals(run.app.getDataFromDevice("PREF_EC_CHECKED_KEY")));
		AddAndPayScreens.tapRow(run, list, R.id.secondary_number_list, "92300023");
		AddAndPayScreens.answer(run, list, android.content.DialogInterface.BUTTON_POSITIVE); // submit documents now
		WebappActivity web = run.follow(WebappActivity.class);
		WebView page = AddAndPayScreens.await(run, web, R.id.webview);
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/webapp/ec-upload-doc"));

		// the page asks for the ID photo; the user picks one from the gallery
		WebBridge.open(run, page, run.server.command("id-select", null));
		// The gallery choice is made through onContextItemSelected with a RoboMenuItem, without
		// opening the menu. The activity then starts its pick intent for a result.
		web.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_contact_gallery_photo));
		Intent gallery = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Writes a real 800x500 blue JPEG to the cache directory, so the picked URI points at
		// genuine image data.
		java.io.File photo = new java.io.File(run.app.getCacheDir(), "id.jpg");
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(800, 500, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(android.graphics.Color.BLUE);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		// receiveResult delivers the pick as though the gallery had returned, with the file URI as
		// data. After idling, the app answers by loading the onIdSelectAppCallBack JavaScript call
		// into the page.
		shadowOf(web).receiveResult(gallery, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(photo)));
		run.idle();
		assertEquals("javascript:window.d1CallJsMethod('onIdSelectAppCallBack')", shadowOf(page).getLastLoadedUrl());

		// The upload count is taken first, so the later check needs exactly one new upload rather
		// than an absolute total. The loop below ends holding the last name that uploads() yields.
		int before = run.server.uploads().size();
		WebBridge.open(run, page, run.server.command("image-upload", null));
		run.waitUntil(() -> shadowOf(page).getLastLoadedUrl().contains("onImageUploadCallback"));

		// After a successful upload the page's callback begins with true; the argument after it is
		// not checked.
		assertTrue(shadowOf(page).getLastLoadedUrl(),
				shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.d1CallJsMethod('onImageUploadCallback', true, '"));
		assertEquals(before + 1, run.server.uploads().size());
		String name = null;
		for (String n : run.server.uploads().keySet()) {
			name = n;
		}
		// JPEG data begins with the bytes 0xFF 0xD8, so a non-empty body that starts otherwise was
		// changed before it was sent.
		byte[] sent = run.server.uploads().get(name);
		assertTrue(name, name.startsWith("idImage"));
		// not the JPEG itself: it went encrypted
		assertTrue(sent.length > 0 && !(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8));
	}

	@Test
	public void theAddNumberPageAsksTheVersionChangesTheLanguageOpensTheBrowserAndGoesBack() {
		run.subscriber("85262300021", "OTTI", "85292300021");
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		AddAndPayScreens.tap(run, list, R.id.bottom_menu_add_aon_layout);
		WebappActivity web = run.follow(WebappActivity.class);
		WebView page = AddAndPayScreens.await(run, web, R.id.webview);
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/webapp/addnum"));
		// The add-number page gets the primary number as its msisdn query parameter.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("msisdn=85262300021"));

		WebBridge.open(run, page, run.server.command("get-app-version", null));
		// The app returns the version by loading a vcCallJsMethod JavaScript URL into the page,
		// with the version code as a quoted string.
		assertEquals("javascript:window.vcCallJsMethod('onGetAppVersionCallback', '"
				+ run.app.getAppVersionCode() + "')", shadowOf(page).getLastLoadedUrl());

		WebBridge.open(run, page, run.server.command("change-lang", "lang=zh"));
		assertEquals(AppLanguageInterface.AppLanguage.Chinese, run.app.getAppLanguage());

		// The target URL is percent-encoded inside the command's query. The app decodes it before
		// putting it in the ACTION_VIEW intent, as the expected data string shows.
		WebBridge.open(run, page, run.server.command("pop-browser", "url=https%3A%2F%2Fwww.example.org%2Fhelp"));
		Intent browser = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/help", browser.getDataString());

		WebBridge.open(run, page, run.server.command("app-back", null));
		// app-back finishes the whole activity.
		assertTrue(web.isFinishing());
	}
}
