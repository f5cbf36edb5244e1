/*
 * Adapts one Call for the call screen. The name is read once, at construction, from the remote
 * address, so later changes to it are not shown. Pause, resume and terminate go straight to the
 * Call.
 */
package org.linphone.activities.call.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.linphone.contact.ContactDataInterface
import org.linphone.core.Call
import org.linphone.core.Friend
import org.linphone.utils.LinphoneUtils

/** One call of the Core: who is on the other end, and pause/resume/hang up. */
class CallViewModel(val call: Call) : ViewModel(), ContactDataInterface {
    override val contact = MutableLiveData<Friend>()

    override val displayName = MutableLiveData<String>(
        LinphoneUtils.getAddressDisplayName(call.remoteAddress) ?: call.remoteAddress.username)

    fun pause() {
        call.pause()
    }

    fun resume() {
        call.resume()
    }

    fun terminate() {
        call.terminate()
    }
}
