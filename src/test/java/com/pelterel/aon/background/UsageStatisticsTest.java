/*
 * Checks that per-day usage counts kept in the device store under BEHAVIOR_STATISTIC_PREF_KEY
 * reach the test server only when a later start falls a week after the first, and that only the
 * uploaded days are then pruned. The test fixes Joda's clock eight days back for the first launch
 * and drives a share tap through the number list and the settings. It then restores the system
 * clock and starts the number list again so the planned upload runs. linesOf reads the uploaded
 * CSV bodies back, and day builds the stored JSON entries that seed the store.
 */
package com.pelterel.aon.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.BehaviorCoordinator.Behavior;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.settings.MainSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage is counted per day and uploaded (https) a week after the first start. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		// Restores the real clock before finishing, so a time fixed with setCurrentMillisFixed
		// cannot leak into the next test.
		DateTimeUtils.setCurrentMillisSystem();
		run.finish();
	}

	private List<String> linesOf(String msisdn) {
		List<String> lines = new ArrayList<>();
		for (String body : run.server.statistics()) {
			for (String line : body.split("\r\n")) {
				// A comma on each side makes the number match a whole column, not part of a longer
				// value.
				if (line.contains("," + msisdn + ",")) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	@Test
	public void aShareCountedEightDaysAgoIsUploadedAtTheNextStart() {
		String msisdn = "85262700031";
		run.subscriber(msisdn, "OTTI", "85292700031");
		DateTime eightDaysAgo = new DateTime().minusDays(8).withHourOfDay(12);
		// the phone also counted for other numbers: one that day, two today
		String today = new DateTime().toString("yyyyMMdd");
		run.app.storeDataToDevice("BEHAVIOR_STATISTIC_PREF_KEY", "[" + day(eightDaysAgo.toString("yyyyMMdd"), "85262700032")
				+ "," + day(today, "85262700033") + "," + day(today, "85262700034") + "]");
		DateTimeUtils.setCurrentMillisFixed(eightDaysAgo.getMillis());
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		list.findViewById(R.id.bottom_menu_settings_layout).performClick();
		MainSettingsActivity settings = run.follow(MainSettingsActivity.class);
		settings.findViewById(R.id.settings_share_layout).performClick();
		run.idle();
		// the first start only plans the upload a week ahead
		assertTrue(linesOf(msisdn).isEmpty());

		// a week later the user is back on the number list
		DateTimeUtils.setCurrentMillisSystem();
		run.start(new Intent(run.app, SecondaryNumberListActivity.class));
		run.waitUntil(() -> !linesOf(msisdn).isEmpty());
		// As the assertions read the columns, 0 is the day at midnight and 2 is the plan type, and
		// the counters start at column 4 in Behavior enum order, so column 4 + ordinal holds that
		// behavior's count.
		String[] columns = linesOf(msisdn).get(0).split(",");
		assertEquals(eightDaysAgo.toString("yyyyMMdd") + " 00:00:00", columns[0]);
		assertEquals("OTT", columns[2]);
		assertEquals("1", columns[4 + Behavior.TellAFriend.ordinal()]);
		assertEquals("0", columns[4 + Behavior.Language.ordinal()]);
		// The seeded entry for this other number on that day held TellAFriend 2, so its uploaded
		// line carries 2, while the subscriber's own single share tap shows 1.
		assertEquals("2", linesOf("85262700032").get(0).split(",")[4 + Behavior.TellAFriend.ordinal()]);
		// after the upload only today's counts stay, for both numbers
		run.waitUntil(() -> !run.app.getDataFromDevice("BEHAVIOR_STATISTIC_PREF_KEY").contains("85262700032"));
		assertTrue(run.app.getDataFromDevice("BEHAVIOR_STATISTIC_PREF_KEY").contains("85262700033"));
		assertTrue(run.app.getDataFromDevice("BEHAVIOR_STATISTIC_PREF_KEY").contains("85262700034"));
	}

	private static String day(String date, String msisdn) {
		// Builds one stored day entry as JSON with a single TellAFriend count of 2; the test wraps
		// such entries in a JSON array.
		return "{\"date\":\"" + date + "\",\"msisdn\":\"" + msisdn + "\",\"postpaidOTT\":\"OTT\",\"behavior\":{\"TellAFriend\":2}}";
	}
}
