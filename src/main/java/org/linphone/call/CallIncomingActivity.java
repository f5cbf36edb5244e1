/*
 * Shows a ringing call with answer and decline buttons, and closes as the call moves on. onCreate
 * takes the call from IncomingCallViewModel and finishes at once if there is none, before any
 * listener is registered. Otherwise a Core listener, added in onCreate and removed in onDestroy,
 * watches only that call. Once the call connects it opens CallActivity, unless one already exists,
 * and finishes; on end, release or error it just finishes.
 */
package org.linphone.call;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelterel.sipsdk.SipApplication;
import com.pelterel.sipsdk.databinding.CallIncomingActivityBinding;

import org.linphone.activities.call.viewmodels.IncomingCallViewModel;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

/**
 * The screen of a call ringing on the Core: who calls, answer and decline. Once answered the call
 * screen opens; when the call ends (declined, or hung up by the caller) this screen closes.
 */
public class CallIncomingActivity extends AppCompatActivity {
    private Core core;
    private IncomingCallViewModel viewModel;

    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // Calls other than the one shown are ignored, so a second incoming call does not close
            // this screen.
            if (call != viewModel.getCall()) {
                return;
            }
            // Both Connected and StreamsRunning lead here. CallActivity.isInstanciated keeps an
            // existing call screen from being opened a second time, and calling finish again on a
            // later event is harmless.
            if (state == Call.State.Connected || state == Call.State.StreamsRunning) {
                if (!CallActivity.isInstanciated()) {
                    startActivity(new Intent(CallIncomingActivity.this, CallActivity.class));
                }
                finish();
            } else if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(IncomingCallViewModel.class);
        // Returning here leaves core null, which is why onDestroy checks it before removing the
        // listener.
        if (viewModel.getCall() == null) {
            finish(); // nothing rings (any more)
            return;
        }
        CallIncomingActivityBinding binding = CallIncomingActivityBinding.inflate(getLayoutInflater());
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        // The buttons come from an included layout with its own viewModel variable, so that
        // variable has to be set separately.
        binding.buttons.setViewModel(viewModel);
        setContentView(binding.getRoot());

        core = SipApplication.Companion.getCoreContext().getCore();
        // Registered only after viewModel is assigned, because the listener reads it on every
        // state change.
        core.addListener(listener);
    }

    @Override
    protected void onDestroy() {
        if (core != null) {
            core.removeListener(listener);
        }
        super.onDestroy();
    }
}
