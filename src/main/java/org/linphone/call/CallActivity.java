/*
 * Shows the controls of the calls in progress and a keypad for sending tones. onCreate hands the
 * view models from this activity's ViewModelProvider to one inflated controls binding, then wraps
 * its root in a FrameLayout with the keypad laid over it. The keypad follows the controls model's
 * numpad visibility, and the activity finishes once the calls model reports that all calls ended.
 * A static instance, set in onCreate and cleared in onDestroy, lets other code check whether the
 * screen exists and ask it to open the incoming call screen.
 */
package org.linphone.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelterel.sipsdk.SipApplication;
import com.pelterel.sipsdk.databinding.CallControlsFragmentBinding;

import org.linphone.activities.call.viewmodels.CallsViewModel;
import org.linphone.activities.call.viewmodels.ConferenceViewModel;
import org.linphone.activities.call.viewmodels.ControlsViewModel;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * The screen of the calls in progress: the call controls (hang up, microphone, speaker, keypad,
 * pause and resume) over the Core's calls. Closes when the Core has no call left; a call ringing
 * meanwhile opens the incoming call screen over it (startIncomingCallActivity).
 */
public class CallActivity extends AppCompatActivity {
    /**
     * onDestroy clears this only if it still points at that activity, so a newer instance created
     * before an older one is destroyed keeps its place.
     */
    private static CallActivity sInstance;

    /**
     * Keys in reading order, three per row: row r, column c uses index r*3+c, so row 3, column 1
     * is index 10, the '0' key.
     */
    private static final String NUMPAD_KEYS = "123456789*0#";

    private CallControlsFragmentBinding binding;
    private LinearLayout numpad;
    /**
     * Taken from the application's core context; the keypad's listeners ask it for the current
     * call at click time.
     */
    private Core core;

    /**
     * CallIncomingActivity calls this to avoid opening a second call screen.
     */
    public static boolean isInstanciated() {
        return sInstance != null;
    }

    public static CallActivity instance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        core = SipApplication.Companion.getCoreContext().getCore();

        // The provider is scoped to this activity, so the view models survive configuration
        // changes, and the same instances go to the binding and to the observers below.
        ViewModelProvider provider = new ViewModelProvider(this);
        CallsViewModel callsViewModel = provider.get(CallsViewModel.class);
        ControlsViewModel controlsViewModel = provider.get(ControlsViewModel.class);
        binding = CallControlsFragmentBinding.inflate(getLayoutInflater());
        // Without a lifecycle owner, the layout's LiveData-backed expressions would not update.
        binding.setLifecycleOwner(this);
        binding.setViewModel(callsViewModel);
        binding.setControlsViewModel(controlsViewModel);
        binding.setConferenceViewModel(provider.get(ConferenceViewModel.class));

        FrameLayout content = new FrameLayout(this);
        content.addView(binding.getRoot());
        numpad = createNumpad();
        // Added after the controls root, so the keypad draws above it. WRAP_CONTENT keeps it to
        // the height of its four rows, and with no gravity set it sits at the frame's top.
        content.addView(numpad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);

        // null and false both hide the keypad, and GONE also frees its space.
        controlsViewModel.getNumpadVisibility().observe(this,
                visible -> numpad.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE));
        // Any value but TRUE, null included, leaves the screen open.
        callsViewModel.getAllCallsEnded().observe(this, ended -> {
            if (Boolean.TRUE.equals(ended)) {
                finish();
            }
        });
    }

    /** The keypad: each key sends its tone on the current call. */
    private LinearLayout createNumpad() {
        LinearLayout keys = new LinearLayout(this);
        keys.setOrientation(LinearLayout.VERTICAL);
        keys.setBackgroundColor(0xFF263238);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(this);
            for (int col = 0; col < 3; col++) {
                // key is final, so each click listener captures its own character.
                final char key = NUMPAD_KEYS.charAt(row * 3 + col);
                Button button = new Button(this);
                button.setText(String.valueOf(key));
                // The current call is looked up on every click, not when the keypad is built, so
                // tones go to whichever call is current then; with no current call the click does
                // nothing.
                button.setOnClickListener(v -> {
                    Call call = core.getCurrentCall();
                    if (call != null) {
                        call.sendDtmf(key);
                    }
                });
                // A width of 0 with weight 1 gives the three buttons of a row equal shares of its
                // width.
                line.addView(button,
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            keys.addView(line);
        }
        // Starts hidden; the numpad visibility observer in onCreate shows it.
        keys.setVisibility(View.GONE);
        return keys;
    }

    /**
     * Opens the incoming call screen on top of this one; that screen finishes at once if its view
     * model has no call.
     */
    public void startIncomingCallActivity() {
        startActivity(new Intent(this, CallIncomingActivity.class));
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
