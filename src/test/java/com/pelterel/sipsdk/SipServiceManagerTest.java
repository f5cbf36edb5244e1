/*
 * Logs in through SipServiceManager using a password already stored in the preferences file it
 * reads, and records the Core's registration states to check that login registers an account. The
 * test then reads back the account identity, the stored domain, the media encryption and which
 * audio codecs are enabled. The manager lives for the whole process, so its service is stopped
 * after every test.
 */
package com.pelterel.sipsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Account;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.MediaEncryption;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Log in through SipServiceManager (the app's Application class runs the SIP module's own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SipApplication.class)
public class SipServiceManagerTest {

    @After
    public void dropSipService() {
        // the manager is process-wide: the next test's application gets its own
        SipServiceManager.getInstance(RuntimeEnvironment.getApplication()).stopService();
    }

    @Test
    public void loginRegistersTheProvisionedNumber() {
        Context app = RuntimeEnvironment.getApplication();
        // what provision() stores once the server has given the number its SIP password
        SharedPreferences prefs = app.getSharedPreferences("com.pelterel.sipdemo_preferences1", Context.MODE_PRIVATE);
        // The key ends with the number passed to login, so this is the password for 12345678.
        // commit() writes synchronously, so the value is stored before the manager is created.
        prefs.edit().putString("pref_passwd_key_12345678", "s3cret").commit();

        SipServiceManager ssm = SipServiceManager.getInstance(app);
        Core core = SipLinphoneManager.getLc();
        // The listener is added before login so that every state change during registration is
        // recorded; only the last state is asserted.
        List<RegistrationState> states = new ArrayList<>();
        core.addListener(new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core c, ProxyConfig proxyConfig, RegistrationState state, String message) {
                states.add(state);
            }
        });

        // The states are read right after this call with no waiting, so in this run registration
        // completes before login returns 0.
        assertEquals(0, ssm.login("12345678", "sip.example.org"));

        assertEquals(RegistrationState.Ok, states.get(states.size() - 1));
        Account account = core.getDefaultAccount();
        assertEquals(RegistrationState.Ok, account.getState());
        // The login number 12345678 appears in the identity with 19901 put in front of it.
        assertEquals("sip:1990112345678@sip.example.org", account.getParams().getIdentityAddress().asStringUriOnly());
        // the password renewal reads the domain back
        assertEquals("sip.example.org", prefs.getString("pref_domain_key", null));
        assertEquals(MediaEncryption.SRTP, core.getMediaEncryption());
        for (PayloadType pt : core.getAudioPayloadTypes()) {
            // Opus at 48000 Hz and Speex at 16000 Hz must be disabled and every other audio codec
            // enabled. The assertion message names each codec as mime/rate, so a failure shows
            // which one broke.
            boolean off = ("opus".equals(pt.getMimeType()) && pt.getClockRate() == 48000)
                    || ("speex".equals(pt.getMimeType()) && pt.getClockRate() == 16000);
            assertEquals(pt.getMimeType() + "/" + pt.getClockRate(), !off, pt.enabled());
        }
    }
}
