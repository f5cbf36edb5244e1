/*
 * Checks where the launcher leads. A device with no profile ends at SmsVerifyActivity, and a
 * subscriber with two addons ends at SecondaryNumberListActivity showing both lines. Each test
 * gets a new AppRun, and its finish runs after the test even when the test fails.
 */
package com.pelterel.aon;

import static org.junit.Assert.assertTrue;

import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.setup.SmsVerifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes a new user to sign-up and a subscriber to the number list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final AppRun run = new AppRun();

    @After
    public void end() {
        run.finish();
    }

    @Test
    public void aNewUserIsSentToSignUp() {
        run.launch();
        run.follow(SmsVerifyActivity.class);
    }

    @Test
    public void aSubscriberReachesTheNumberListWithTheServersNumbers() {
        run.subscriber("85261110001", "OTTI", "85290000001", "85290000002");
        run.launch();
        SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
        run.waitUntil(() -> AppRun.visibleTexts(list).contains("Line 2"));
        assertTrue(AppRun.visibleTexts(list).contains("Line 1"));
    }
}
