/*
 * Drives CallActivity and CallIncomingActivity over calls on the SipApplication's Core. Each test
 * places or receives a call, opens the screen through Robolectric, clicks a button, and checks the
 * call's state, the Core's call log and whether the screen finishes. open() records every activity
 * controller so tearDown can take it down. idle() runs the main looper so that clicks and their
 * follow-up work complete before the assertions. tearDown also terminates any call still on the
 * Core.
 */
package org.linphone.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.SipApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The call screens over the Core's calls: hang up, pause/resume, answer and decline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SipApplication.class)
public class CallScreensTest {
    private Core core;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        core = SipApplication.Companion.getCoreContext().getCore();
    }

    @After
    public void tearDown() {
        for (Call call : core.getCalls()) {
            call.terminate();
        }
        for (ActivityController<?> screen : screens) {
            // Undoes setup(): pause, stop and destroy, in the order the activity lifecycle
            // requires.
            screen.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() creates, starts, post-creates and resumes the activity and makes it visible, so
        // its views exist and accept clicks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        // Idling after setup runs anything the screen posted while starting, before the test looks
        // at it.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper now, so work posted by a click or a Core
        // callback has finished when the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hangUpEndsTheCallOnTheCore() {
        Call call = core.invite("sip:bob@example.org");
        // remoteAccept connects the outgoing call before the call screen opens, so the screen has
        // an active call to show.
        call.remoteAccept();
        CallActivity activity = open(CallActivity.class, null);
        assertTrue(CallActivity.isInstanciated());

        activity.findViewById(R.id.hangup_button).performClick();
        idle();

        // After hang-up the call is Released, the Core lists no calls, and the first call-log
        // entry has status Success for a call that was answered and then hung up.
        assertEquals(Call.State.Released, call.getState());
        assertEquals(0, core.getCalls().length);
        assertEquals(Call.Status.Success, core.getCallLogs()[0].getStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseListsTheCallAndItsResumeButtonResumesIt() {
        Call call = core.invite("sip:bob@example.org");
        call.remoteAccept();
        CallActivity activity = open(CallActivity.class, null);

        activity.findViewById(R.id.pause_call).performClick();
        idle();
        assertEquals(Call.State.Paused, call.getState());
        // Pausing adds one row for the call to paused_calls; resuming later removes that row.
        ViewGroup pausedCalls = activity.findViewById(R.id.paused_calls);
        assertEquals(1, pausedCalls.getChildCount());

        findResumeButton(pausedCalls.getChildAt(0)).performClick();
        idle();
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals(0, pausedCalls.getChildCount());
    }

    /** The resume button of a paused call's row (it has no id: found by its description). */
    private static View findResumeButton(View row) {
        ArrayList<View> found = new ArrayList<>();
        // The button is matched by a content description equal to the call_screen_resume string.
        // If that string or the description changes, the lookup finds nothing and get(0) throws.
        row.findViewsWithText(found, row.getContext().getString(R.string.call_screen_resume),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void aRingingCallOpensTheIncomingScreenWhereAnswerConnectsIt() {
        // Receiving a call makes the app start CallIncomingActivity by itself. The test takes that
        // intent from the application's started activities and opens the screen with the very
        // intent the app sent.
        Call call = core.receiveCall("sip:alice@example.org");
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallIncomingActivity.class.getName(), incoming.getComponent().getClassName());
        CallIncomingActivity activity = open(CallIncomingActivity.class, incoming);
        // The screen shows the caller's full SIP address exactly as it was given to receiveCall.
        assertEquals("sip:alice@example.org", ((TextView) activity.findViewById(R.id.contact_number)).getText().toString());

        activity.findViewById(R.id.answer_button).performClick();
        idle();

        // Answering connects the call, starts CallActivity, and finishes the incoming screen.
        assertEquals(Call.State.StreamsRunning, call.getState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineEndsTheRingingCallAsDeclined() {
        Call call = core.receiveCall("sip:alice@example.org");
        CallIncomingActivity activity = open(CallIncomingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        activity.findViewById(R.id.decline_button).performClick();
        idle();

        // The log records the call as Declined, and the screen finishes without starting any other
        // activity.
        assertEquals(Call.State.Released, call.getState());
        assertEquals(Call.Status.Declined, core.getCallLogs()[0].getStatus());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
