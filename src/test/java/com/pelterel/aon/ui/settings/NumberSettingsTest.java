package com.pelterel.aon.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** J15: number settings: label, call routing, caller ID, roaming help, delete, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class NumberSettingsTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	@Test
	public void routingCallerIdAndLabelReachTheServer() {
		AonServerStandIn.User u = run.subscriber("85262400011", "OTTI", "85292400011");
		SettingsActivity settings = SettingsSteps.openNumberSettings(run, "Line 1");
		AonServerStandIn.Addon line = u.addons.get(0);
		System.out.println("TEXTS " + AppRun.visibleTexts(settings));

		settings.findViewById(R.id.settings_voice_mail_layout).performClick();
		run.waitUntil(() -> "1".equals(line.callroutetoVM));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_voice_mail_tick).getVisibility());

		settings.findViewById(R.id.settings_callerid_layout).performClick();
		run.waitUntil(() -> !"0".equals(line.cli));

		settings.findViewById(R.id.settings_label_row).performClick();
		run.idle();
		((EditText) settings.findViewById(R.id.settings_theme_label_edit)).setText("Office");
		settings.findViewById(R.id.banner_right_button_layout).performClick();
		run.waitUntil(() -> "Office".equals(line.alias));
		run.waitUntil(() -> AppRun.visibleTexts(settings).contains("Office"));
		System.out.println("TEXTS " + AppRun.visibleTexts(settings));
	}
}
