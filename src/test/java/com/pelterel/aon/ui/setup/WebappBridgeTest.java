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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the commands the web app's pages send to WebappActivity in their URLs. */
@RunWith(RobolectricTestRunner.class)
public class WebappBridgeTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	@Test
	public void theAddNumberPageAsksTheVersionChangesTheLanguageOpensTheBrowserAndGoesBack() {
		run.subscriber("85262300021", "OTTI", "85292300021");
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		SetupScreens.tap(run, list, R.id.bottom_menu_add_aon_layout);
		WebappActivity web = run.follow(WebappActivity.class);
		WebView page = SetupScreens.await(run, web, R.id.webview);
		run.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/webapp/addnum"));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("msisdn=85262300021"));

		WebBridge.open(run, page, run.server.command("get-app-version", null));
		assertEquals("javascript:window.vcCallJsMethod('onGetAppVersionCallback', '"
				+ run.app.getAppVersionCode() + "')", shadowOf(page).getLastLoadedUrl());

		WebBridge.open(run, page, run.server.command("change-lang", "lang=zh"));
		assertEquals(AppLanguageInterface.AppLanguage.Chinese, run.app.getAppLanguage());

		WebBridge.open(run, page, run.server.command("pop-browser", "url=https%3A%2F%2Fwww.example.org%2Fhelp"));
		Intent browser = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/help", browser.getDataString());

		WebBridge.open(run, page, run.server.command("app-back", null));
		assertTrue(web.isFinishing());
	}
}
