package com.pelterel.aon.background;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelterel.aon.AonPushHandler;
import com.pelterel.aon.AppRun;
import com.pelterel.aon.FCM.MyFirebaseMessagingService;
import com.pelterel.aon.FCMRetryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AonServerStandIn;

/** J29: the push token reaches AonPushHandler and FCMRetryService sends it to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
	private final AppRun run = new AppRun();

	@Before
	public void freshPushHandler() {
		// the push handler is process-wide: this test's process makes its own
		AonPushHandler.getInstance(run.app);
		AonPushHandler.destroyInstance();
	}

	@After
	public void end() {
		run.finish();
		AonPushHandler.destroyInstance();
	}

	@Test
	public void theTokenIsRegisteredWhenTheProcessStartsInTheBackground() {
		AonServerStandIn.User u = run.subscriber("85262700001", "OTTI", "85292700001");
		// no screen yet: the retry service counts the app as closed and waits for the token
		PushRun.runStarted(run.app, FCMRetryService.class, MyFirebaseMessagingService.class);
		String token = FirebaseInstanceId.getInstance().getToken();
		run.waitUntil(() -> token.equals(u.fcmToken));
		assertEquals(token, AonPushHandler.getInstance(run.app).getRegistrationId(run.app));
	}
}
