/*
 * Rebuilds the call screen's state from the Core's call list on every call state change. update
 * drops finished calls, picks the current call and sets every LiveData. The listener is added at
 * construction and removed only in onCleared. CallViewModels are reused across updates by matching
 * their Call.
 */
package org.linphone.activities.call.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelterel.sipsdk.SipApplication
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub

/**
 * The calls of the Core as the call screen shows them: the current call, the paused ones, and
 * whether any call is left. Follows the Core's call state changes.
 */
class CallsViewModel : ViewModel() {
    val currentCallViewModel = MutableLiveData<CallViewModel>()

    val noActiveCall = MutableLiveData<Boolean>()

    val callPausedByRemote = MutableLiveData<Boolean>()

    val pausedCalls = MutableLiveData<ArrayList<CallViewModel>>()

    /** True once the Core has no call left: the call screen closes. */
    val allCallsEnded = MutableLiveData<Boolean>(false)

    private val core: Core = SipApplication.coreContext.core

    private val mainHandler = Handler(Looper.getMainLooper())

    private val listener = object : CoreListenerStub() {
        override fun onCallStateChanged(core: Core, call: Call, state: Call.State, message: String) {
            // LiveData is set on the main thread; the Core may report from another one
            if (Looper.myLooper() == Looper.getMainLooper()) update() else mainHandler.post { update() }
        }
    }

    init {
        core.addListener(listener)
        update()
    }

    override fun onCleared() {
        core.removeListener(listener)
        super.onCleared()
    }

    private fun update() {
        // Drops calls the Core still lists in End, Released or Error, so a hung-up call leaves the
        // screen at once.
        val calls = core.calls.filter {
            it.state != Call.State.End && it.state != Call.State.Released && it.state != Call.State.Error
        }
        // When the Core reports no current call, the first remaining call not paused here is used;
        // if every call is paused, current is null and noActiveCall becomes true.
        val current = core.currentCall ?: calls.firstOrNull { !isPaused(it) }
        // The view model is replaced only when the call itself changes, so its observers are not
        // notified on every state change.
        if (currentCallViewModel.value?.call != current) {
            currentCallViewModel.value = current?.let { viewModelOf(it) }
        }
        noActiveCall.value = current == null
        callPausedByRemote.value = current?.state == Call.State.PausedByRemote
        // The current call is left out, so no call shows in both places.
        pausedCalls.value =
            ArrayList(calls.filter { it != current && isPaused(it) }.map { viewModelOf(it) })
        allCallsEnded.value = calls.isEmpty()
    }

    /** Paused here; a call paused by the far end stays the current one (shown as paused by remote). */
    private fun isPaused(call: Call): Boolean =
        call.state == Call.State.Paused || call.state == Call.State.Pausing

    /**
     * While update runs, pausedCalls and currentCallViewModel still hold the previous update's
     * values, so an existing CallViewModel is found and kept for its call; only a call not seen
     * before gets a new one.
     */
    private fun viewModelOf(call: Call): CallViewModel =
        pausedCalls.value?.firstOrNull { it.call == call }
            ?: currentCallViewModel.value?.takeIf { it.call == call }
            ?: CallViewModel(call)

    /** There is no video in this build, so nothing to take a picture of (the button stays hidden). */
    fun takeScreenshot() {
    }
}
