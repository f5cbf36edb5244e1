/*
 * Keeps the conference state of the call screen. Pausing or resuming acts on each participant's
 * call and then sets the paused flag. While the list is empty, only the flag changes.
 */
package org.linphone.activities.call.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.linphone.activities.call.data.ConferenceParticipantData

/**
 * The conference of the call screen. This build's SIP core makes no conferences, so the screen is
 * never in one and the participant list stays empty.
 */
class ConferenceViewModel : ViewModel() {
    val isInConference = MutableLiveData<Boolean>(false)

    val isConferencePaused = MutableLiveData<Boolean>(false)

    /**
     * Starts as an empty list, and nothing here adds to it.
     */
    val conferenceParticipants = MutableLiveData<List<ConferenceParticipantData>>(arrayListOf())

    fun pauseConference() {
        conferenceParticipants.value?.forEach { it.call.pause() }
        isConferencePaused.value = true
    }

    fun resumeConference() {
        conferenceParticipants.value?.forEach { it.call.resume() }
        isConferencePaused.value = false
    }
}
