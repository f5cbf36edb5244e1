/*
 * Checks the SIP account life cycle against the test server. A launch provisions credentials into
 * the SIP shared preferences and registers a default Linphone account. The polling service,
 * scheduled with AlarmManager, re-provisions and picks up a changed password. A change of plan
 * away from OTTI logs the account out and clears it. Each test waits through
 * CallSteps.waitSipReady before touching the account, and sipPrefs reads the preferences file the
 * SIP side writes.
 */
package com.pelterel.aon.ui.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.sipsdk.ProvisionPollingService;
import com.pelterel.sipsdk.SipLinphoneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Account;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.AonServerStandIn;

/** SIP account: provision and login from the start, renewal by the polling service, logout. */
@RunWith(RobolectricTestRunner.class)
public class SipAccountTest {
	private final AppRun run = new AppRun();

	@After
	public void end() {
		run.finish();
	}

	private SharedPreferences sipPrefs() {
		// As the tests show, the password key ends with the subscriber's number minus its first
		// three digits, while the domain key has no suffix.
		return run.app.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);
	}

	@Test
	public void theStartProvisionsTheSipAccountAndRegistersIt() {
		AonServerStandIn.User u = run.subscriber("85262600005", "OTTI", "85292600005");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		CallSteps.waitSipReady(run, "85262600005");

		assertEquals(u.sipPassword, sipPrefs().getString("pref_passwd_key_62600005", null));
		Account account = SipLinphoneManager.getLc().getDefaultAccount();
		assertEquals("1990162600005", account.getParams().getIdentityAddress().getUsername());
		assertEquals(RegistrationState.Ok, account.getState());
	}

	@Test
	public void theRenewalPollTakesTheNewPasswordTheGatewayIssues() {
		AonServerStandIn.User u = run.subscriber("85262600006", "OTTI", "85292600006");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		CallSteps.waitSipReady(run, "85262600006");
		String first = u.sipPassword;

		// the gateway's timestamp moves on: the next provision gets a new password
		u.sipTimestamp = "20260101000000";
		AlarmManager alarms = run.app.getSystemService(AlarmManager.class);
		// The next alarm's PendingIntent is unwrapped to check that it targets the polling
		// service. The service is then built and started by hand with that intent, because
		// Robolectric does not fire alarms by itself.
		ShadowAlarmManager.ScheduledAlarm poll = shadowOf(alarms).getNextScheduledAlarm();
		Intent intent = shadowOf(poll.operation).getSavedIntent();
		assertEquals(ProvisionPollingService.ACTION, intent.getAction());
		Robolectric.buildService(ProvisionPollingService.class, intent).create().startCommand(0, 1);

		// Using the old password as the default keeps the wait going while the key is missing,
		// until a different password is stored.
		run.waitUntil(() -> !first.equals(sipPrefs().getString("pref_passwd_key_62600006", first)));
		assertNotEquals(first, u.sipPassword);
		assertEquals(u.sipPassword, sipPrefs().getString("pref_passwd_key_62600006", null));
		// Registration with the new password completes after the password is stored, so it is
		// awaited on its own.
		run.waitUntil(() -> SipLinphoneManager.getLc().getDefaultAccount().getState() == RegistrationState.Ok);
	}

	@Test
	public void aSubscriberWhoLeavesTheOttPlanIsLoggedOutOfSip() {
		AonServerStandIn.User u = run.subscriber("85262600015", "OTTI", "85292600015");
		run.launch();
		run.follow(SecondaryNumberListActivity.class);
		CallSteps.waitSipReady(run, "85262600015");

		// Setting the type to POST moves the subscriber off OTTI, and the second launch runs the
		// check that logs the account out.
		u.type = "POST";
		run.launch();
		run.follow(SecondaryNumberListActivity.class);

		// Having no default account at all, or one whose state is not Ok, both count as logged
		// out.
		run.waitUntil(() -> SipLinphoneManager.getLc().getDefaultAccount() == null
				|| SipLinphoneManager.getLc().getDefaultAccount().getState() != RegistrationState.Ok);
		assertNull(sipPrefs().getString("pref_domain_key", null));
		assertNull(sipPrefs().getString("pref_passwd_key_62600015", null));
		// No alarm left means the renewal polling was cancelled as well.
		assertNull(shadowOf(run.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}
}
