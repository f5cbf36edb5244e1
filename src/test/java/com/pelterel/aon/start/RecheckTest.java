package com.pelterel.aon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.DeprovisionInProgressActivity;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.dial.DialPadActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** The start's deprovision in progress route; re-check on return to the foreground and status broadcast, trial-end redirect, deprovision polling. */
@RunWith(RobolectricTestRunner.class)
public class RecheckTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own run, application and
	 * server.
	 */
	private final AppRun run = new AppRun();

	@After
	public void end() {
		StartSteps.end(run);
	}

	private static AonServerStandIn.Addon addon(AonServerStandIn.User u, String msisdn, String alias) {
		AonServerStandIn.Addon a = new AonServerStandIn.Addon();
		// The id is one more than the list's current size: 1 on an empty list, 2 after one entry.
		a.id = u.addons.size() + 1;
		a.msisdn = msisdn;
		a.alias = alias;
		a.billdate = "20270101000000";
		a.regdate = "20261201000000";
		u.addons.add(a);
		return a;
	}

	private static AonServerStandIn.Addon endedTrial(AonServerStandIn.User u, String msisdn) {
		AonServerStandIn.Addon a = new AonServerStandIn.Addon();
		// The trial addon always gets id 1 and goes into trialAddons, not addons; contractEnd is
		// set on the user as well as on the addon.
		a.id = 1;
		a.msisdn = msisdn;
		a.alias = "Trial";
		a.trial = true;
		a.plan = "T";
		a.flag = "D";
		a.regdate = "20261201000000";
		u.trialAddons.add(a);
		u.contractEnd = "20261210000000";
		return a;
	}

	@Test
	public void aReturnAfterAMinuteAwayShowsTheNumbersAddedMeanwhile() {
		AonServerStandIn.User u = run.subscriber("85262000031", "OTTC", "85292000031");
		StartSteps.attachProcessLifecycle(run);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 1"));

		addon(u, "85292000032", "Second line");
		// Being away 45 s is too short: even after the background tasks settle, the list still
		// lacks the new line, so the app did not ask again.
		StartSteps.awayAndBack(run, list, 45000);
		StartSteps.settle(run);
		assertFalse(AppRun.visibleTexts(list).contains("Second line"));

		// Being away 61 s passes the app's limit, so the return fetches the list again and the
		// line added meanwhile appears; the limit therefore lies between 45 s and 61 s.
		StartSteps.awayAndBack(run, list, 61000);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Second line"));
	}

	@Test
	public void aNumberSuspendedMeanwhileDimsTheOpenDialPadThroughTheStatusBroadcast() {
		run.subscriber("85262000034", "OTTC", "85292000034");
		StartSteps.attachProcessLifecycle(run);
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 1"));
		ListView rows = list.findViewById(R.id.secondary_number_list);
		rows.getChildAt(0).findViewById(R.id.secondary_number_dial_btn).performClick();
		DialPadActivity pad = run.follow(DialPadActivity.class);
		View call = pad.findViewById(R.id.dialpad_call_layout);
		// The button starts undimmed, so the later wait proves a change rather than the first
		// state.
		assertNotEquals(R.drawable.shape_btn_red_dim, shadowOf(call.getBackground()).getCreatedFromResId());

		// The flag changes only on the server; the open dial pad can only learn of it through the
		// recheck on return and the status broadcast that follows.
		run.server.setAddonFlag("85262000034", "85292000034", "S");
		StartSteps.awayAndBack(run, pad, 61000);
		run.waitUntil(() -> shadowOf(call.getBackground()).getCreatedFromResId() == R.drawable.shape_btn_red_dim);
	}

	@Test
	public void anEndedTrialSendsTheUserToTheTrialEndPage() {
		AonServerStandIn.User u = run.subscriber("85262000032", "TRIALOTT");
		endedTrial(u, "85272000032");
		run.launch();
		WebappActivity end = run.follow(WebappActivity.class);
		// The ended trial sends the start straight to the web page with page extra 9; 0 is what
		// the read returns if the extra is missing.
		assertEquals(9, end.getIntent().getIntExtra("page", 0));
	}

	@Test
	public void theActivatingScreenPollsUntilTheTrialNumberIsGivenUp() {
		AonServerStandIn.User u = run.subscriber("85262000033", "TRIALOTT");
		// A pending deprovision status makes the start open the waiting screen instead of the
		// trial-end page.
		endedTrial(u, "85272000033").deprovisionStatus = "P";
		run.launch();
		DeprovisionInProgressActivity wait = run.follow(DeprovisionInProgressActivity.class);
		run.waitUntil(() -> AppRun.visibleTexts(wait).contains(run.app.getStringByApp(R.array.msg_activating)));
		long opened = System.currentTimeMillis();
		// The deprovision is completed on the server only after the waiting screen shows, so the
		// screen's first check still finds it pending and it has to ask again.
		run.server.completeDeprovisions();
		// the screen asks again 30 s after it opened
		run.waitUntil(() -> System.currentTimeMillis() - opened > 15000);
		run.waitUntil(() -> System.currentTimeMillis() - opened > 29000);
		// The waiting screen gives way to the same trial-end page, checked by the same page extra
		// as in the test without polling.
		WebappActivity end = run.follow(WebappActivity.class);
		assertEquals(9, end.getIntent().getIntExtra("page", 0));
	}
}
