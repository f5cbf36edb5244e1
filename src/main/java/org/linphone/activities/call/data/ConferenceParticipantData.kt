/*
 * Wraps one Call for the conference list. displayName is fixed at construction from the remote
 * address's display name, or from its username when there is none. Removing a participant hangs up
 * that participant's call.
 */
package org.linphone.activities.call.data

import androidx.lifecycle.MutableLiveData
import org.linphone.contact.ContactDataInterface
import org.linphone.core.Call
import org.linphone.core.Friend
import org.linphone.utils.LinphoneUtils

/** One call taking part in the conference this device holds. */
class ConferenceParticipantData(val call: Call) : ContactDataInterface {
    override val contact = MutableLiveData<Friend>()

    override val displayName = MutableLiveData<String>(
        LinphoneUtils.getAddressDisplayName(call.remoteAddress) ?: call.remoteAddress.username)

    /** This device holds the conference, so it may remove anyone. */
    val isMeAdmin = MutableLiveData<Boolean>(true)

    fun removeFromConference() {
        call.terminate()
    }
}
