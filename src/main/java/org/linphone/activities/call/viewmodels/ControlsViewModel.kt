/*
 * Backs the call screen's buttons with LiveData. updateCallState sets the flags that depend on the
 * call, at construction and, on the main thread, after every Core call state change. The speaker
 * state is read from and written to the system AudioManager, and the microphone state comes from
 * the Core. Each menu opens by moving to translateY 0 and closes by moving one screen height down.
 */
package org.linphone.activities.call.viewmodels

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.pelterel.sipsdk.SipApplication
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub

/**
 * The buttons of the call screen: hang up, microphone, speaker, keypad, and the audio-route and
 * options menus. The SIP core here has no video, recording, conference, transfer or chat, so those
 * controls stay off.
 */
class ControlsViewModel(application: Application) : AndroidViewModel(application) {
    val isPauseEnabled = MutableLiveData<Boolean>()

    val isMicrophoneMuted = MutableLiveData<Boolean>()

    val isMuteMicrophoneEnabled = MutableLiveData<Boolean>()

    val isSpeakerSelected = MutableLiveData<Boolean>()

    val isBluetoothHeadsetSelected = MutableLiveData<Boolean>(false)

    val audioRoutesEnabled = MutableLiveData<Boolean>(false)

    val audioRoutesSelected = MutableLiveData<Boolean>(false)

    val audioRoutesMenuTranslateY = MutableLiveData<Float>()

    val optionsVisibility = MutableLiveData<Boolean>(false)

    val optionsMenuTranslateY = MutableLiveData<Float>()

    val numpadVisibility = MutableLiveData<Boolean>(false)

    val isVideoAvailable = MutableLiveData<Boolean>(false)

    val isVideoEnabled = MutableLiveData<Boolean>(false)

    val isVideoUpdateInProgress = MutableLiveData<Boolean>(false)

    val showSwitchCamera = MutableLiveData<Boolean>(false)

    val takeScreenshotEnabled = MutableLiveData<Boolean>(false)

    val isRecording = MutableLiveData<Boolean>(false)

    val isConferencingAvailable = MutableLiveData<Boolean>(false)

    /**
     * A plain constant rather than LiveData, because it never changes.
     */
    val chatAllowed = false

    val unreadMessagesCount = MutableLiveData<Int>(0)

    val chatUnreadCountTranslateY = MutableLiveData<Float>(0f)

    private val core: Core = SipApplication.coreContext.core

    private val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** How far down a closed menu is moved: out of the screen. */
    private val menuHiddenTranslateY = application.resources.displayMetrics.heightPixels.toFloat()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val listener = object : CoreListenerStub() {
        override fun onCallStateChanged(core: Core, call: Call, state: Call.State, message: String) {
            // LiveData is set on the main thread; the Core may report from another one
            if (Looper.myLooper() == Looper.getMainLooper()) updateCallState()
            else mainHandler.post { updateCallState() }
        }
    }

    init {
        core.addListener(listener)
        // Both menus start closed, which matches their selected and visibility flags, since those
        // start false.
        audioRoutesMenuTranslateY.value = menuHiddenTranslateY
        optionsMenuTranslateY.value = menuHiddenTranslateY
        // Read from the system so that the button matches whatever route was already set when the
        // screen opened.
        isSpeakerSelected.value = audioManager.isSpeakerphoneOn
        updateCallState()
    }

    override fun onCleared() {
        core.removeListener(listener)
        super.onCleared()
    }

    private fun updateCallState() {
        // With no current call, pause and mute are disabled, while the muted flag still follows
        // the Core's microphone setting.
        val call = core.currentCall
        isPauseEnabled.value =
            call != null && (call.state == Call.State.StreamsRunning || call.state == Call.State.Connected)
        isMuteMicrophoneEnabled.value = call != null
        isMicrophoneMuted.value = !core.isMicEnabled
    }

    fun terminateCall() {
        (core.currentCall ?: core.calls.firstOrNull())?.terminate()
    }

    fun toggleMuteMicrophone() {
        // The flag is read back from the Core rather than assumed, so it shows the state the Core
        // actually holds.
        core.isMicEnabled = !core.isMicEnabled
        isMicrophoneMuted.value = !core.isMicEnabled
    }

    fun toggleSpeaker() {
        // Toggles from the system's present state, not from isSpeakerSelected, so a route changed
        // elsewhere is still toggled correctly.
        setSpeaker(!audioManager.isSpeakerphoneOn)
    }

    fun forceSpeakerAudioRoute() {
        setSpeaker(true)
        // Called from the routes menu, so this toggle closes the menu after the route is set.
        toggleRoutesMenu()
    }

    fun forceEarpieceAudioRoute() {
        setSpeaker(false)
        toggleRoutesMenu()
    }

    /** No Bluetooth headset is ever connected here: the menu just closes. */
    fun forceBluetoothAudioRoute() {
        toggleRoutesMenu()
    }

    private fun setSpeaker(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
        // Read back from AudioManager, so the button shows the route the system actually applied.
        isSpeakerSelected.value = audioManager.isSpeakerphoneOn
    }

    fun toggleNumpadVisibility() {
        // A null value counts as hidden, so the first tap shows the keypad.
        numpadVisibility.value = numpadVisibility.value != true
    }

    fun toggleRoutesMenu() {
        // A null value counts as closed; the selected flag and the slide position change together,
        // so they always agree.
        val show = audioRoutesSelected.value != true
        audioRoutesSelected.value = show
        audioRoutesMenuTranslateY.value = if (show) 0f else menuHiddenTranslateY
    }

    fun toggleOptionsMenu() {
        // Works like the routes menu toggle: null counts as closed, and the flag and the position
        // change together.
        val show = optionsVisibility.value != true
        optionsVisibility.value = show
        optionsMenuTranslateY.value = if (show) 0f else menuHiddenTranslateY
    }

    // No video, recording, conference, transfer or chat in this build's SIP core: these buttons close
    // the options menu, or are hidden.
    fun toggleVideo() {
    }

    fun switchCamera() {
    }

    fun toggleRecording(closeMenu: Boolean) {
        // Closes the menu only when asked to; isRecording is left unchanged.
        if (closeMenu) toggleOptionsMenu()
    }

    fun startConference() {
        toggleOptionsMenu()
    }

    fun onAddCallClicked() {
        toggleOptionsMenu()
    }

    fun onTransferCallClicked() {
        toggleOptionsMenu()
    }

    fun onChatClicked() {
    }
}
