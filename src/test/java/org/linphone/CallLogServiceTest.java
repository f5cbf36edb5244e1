/*
 * Checks that a call missed after login is written to the SIP call log and shown as a
 * notification. The job scheduler is replaced by a subclass that records each enqueued work
 * intent. The test then builds CallLogService itself and passes it the one recorded intent. It
 * reads the logs through SipServiceManager and the notification through the shadow
 * NotificationManager. The process-wide SIP service is stopped after each test.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.SipApplication;
import com.pelterel.sipsdk.SipCallLogItem;
import com.pelterel.sipsdk.SipLinphoneManager;
import com.pelterel.sipsdk.SipServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/** A call that ends reaches the SIP call log and, when missed, the missed-call notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SipApplication.class, shadows = CallLogServiceTest.WorkKeepingJobScheduler.class)
public class CallLogServiceTest {

    /** Robolectric's job scheduler drops the work of enqueue(); this one keeps its intents. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and never cleared by the test, so the exact count checked below holds only while
         * this is the only test here that enqueues work.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // Calling super keeps Robolectric's own handling of the job and its result code.
            return super.enqueue(job, item);
        }
    }

    @After
    public void dropSipService() {
        // the manager is process-wide: the next test's application gets its own
        SipServiceManager.getInstance(RuntimeEnvironment.getApplication()).stopService();
    }

    @Test
    public void missedCallIsLoggedAndNotified() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the SIP password under the key for 12345678 before the manager is created, so
        // login can register with it.
        app.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE).edit()
                .putString("pref_passwd_key_12345678", "s3cret").commit();
        SipServiceManager ssm = SipServiceManager.getInstance(app);
        assertEquals(0, ssm.login("12345678", "sip.example.org"));

        // a caller rings and hangs up before the call is answered
        Call call = SipLinphoneManager.getLc().receiveCall("sip:85291234567@sip.example.org");
        call.remoteTerminate();

        // Hanging up has enqueued exactly one work item. The service is built through Robolectric
        // and handed that intent directly, because the recorded work does not run by itself.
        assertEquals(1, WorkKeepingJobScheduler.work.size());
        CallLogService service = Robolectric.buildService(CallLogService.class).create().get();
        service.onHandleWork(WorkKeepingJobScheduler.work.get(0));

        SipCallLogItem[] logs = ssm.getAllCallLogs();
        assertEquals(1, logs.length);
        // The log keeps bare numbers: the caller's user part without "sip:" or the domain, and
        // this line's identity 1990112345678 as the callee. The entry starts unread, which is why
        // the missed-unread count is 1.
        assertEquals("85291234567", logs[0].from);
        assertEquals("1990112345678", logs[0].to);
        assertEquals(0, logs[0].direction);
        assertEquals(2, logs[0].status);
        assertFalse(logs[0].read);
        assertEquals(1, ssm.getMissedUnreadCallCount());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id. Its channel must be the missed-call channel,
        // and that channel must already be registered with the NotificationManager, which Android
        // 8 and later require before a notification can show.
        Notification n = shadowOf(nm).getNotification(2010);
        assertNotNull(n);
        assertEquals(app.getString(R.string.notification_channel_missed_call_id), n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Notification.number is the event count the notification carries; here it is 1, matching
        // the one unread missed call.
        assertEquals(1, n.number);
    }
}
