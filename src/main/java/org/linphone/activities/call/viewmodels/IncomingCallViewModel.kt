/*
 * Picks the ringing call once, when the view model is built, and exposes its name and SIP address;
 * answer accepts that call and decline terminates it. A call that starts ringing later is not
 * seen. With no ringing call, call, displayName and address are null and both actions do nothing.
 */
package org.linphone.activities.call.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelterel.sipsdk.SipApplication
import org.linphone.contact.ContactDataInterface
import org.linphone.core.Call
import org.linphone.core.Friend
import org.linphone.utils.LinphoneUtils

/** The call ringing on the Core: who calls, and answer or decline it. */
class IncomingCallViewModel : ViewModel(), ContactDataInterface {
    /** The first call of the Core that is ringing, or null when none is. */
    val call: Call? = SipApplication.coreContext.core.calls.firstOrNull {
        it.state == Call.State.IncomingReceived || it.state == Call.State.IncomingEarlyMedia
    }

    override val contact = MutableLiveData<Friend>()

    override val displayName = MutableLiveData<String>(
        call?.let { LinphoneUtils.getAddressDisplayName(it.remoteAddress) ?: it.remoteAddress.username })

    /**
     * The remote address as a URI string alone, or null when no call is ringing.
     */
    val address: String? = call?.remoteAddress?.asStringUriOnly()

    val earlyMediaVideoEnabled = MutableLiveData<Boolean>(false)

    fun answer() {
        call?.accept()
    }

    fun decline() {
        call?.terminate()
    }
}
