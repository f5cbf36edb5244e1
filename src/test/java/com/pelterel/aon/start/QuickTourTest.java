/*
 * Walks the four-page quick tour twice. A new user launching the app sees three Next buttons and
 * then Start, after which the tour finishes and WebappActivity opens with page 1. A subscriber
 * opening it from Settings, About finishes the tour without any new screen starting, and Settings
 * stays open.
 */
package com.pelterel.aon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.settings.MainSettingsActivity;
import com.pelterel.aon.ui.setup.QuickTourActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The four-page quick tour, from sign-up (on to the OTP page) and from Settings > About. */
@RunWith(RobolectricTestRunner.class)
public class QuickTourTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		StartSteps.end(run);
	}

	@Test
	public void aNewUserTakesTheTourThenReachesTheOtpPage() {
		run.launch();
		QuickTourActivity tour = run.follow(QuickTourActivity.class);
		String next = run.app.getStringByApp(R.array.btn_next);
		// takeTour returns the button label seen on each page, so the list checks both the page
		// count and the Start label on the last page.
		assertEquals(java.util.List.of(next, next, next, run.app.getStringByApp(R.array.btn_start)), StartSteps.takeTour(run, tour));
		assertTrue(tour.isFinishing());
		WebappActivity web = run.follow(WebappActivity.class);
		assertEquals(1, web.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void theTourFromSettingsAboutReturnsToSettings() {
		run.subscriber("85262000011", "OTTC", "85292000011");
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		list.findViewById(R.id.bottom_menu_settings_layout).performClick();
		MainSettingsActivity settings = run.follow(MainSettingsActivity.class);
		settings.findViewById(R.id.settings_about_layout).performClick();
		run.idle();
		settings.findViewById(R.id.settings_tour_layout).performClick();
		QuickTourActivity tour = run.follow(QuickTourActivity.class);
		StartSteps.takeTour(run, tour);
		assertTrue(tour.isFinishing());
		run.idle();
		// Nothing is started once the tour ends, so the user is back on the Settings screen that
		// opened it.
		assertNull(shadowOf(run.app).getNextStartedActivity());
		assertTrue(!settings.isFinishing());
	}
}
