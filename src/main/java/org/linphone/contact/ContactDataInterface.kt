/*
 * Gives the avatar views their input: the contact, if any, and a fallback display name, both as
 * LiveData whose current values are read once, when the avatar is set.
 */
package org.linphone.contact

import androidx.lifecycle.MutableLiveData
import org.linphone.core.Friend

/**
 * What the avatar views show of a call or participant: its contact, if one is known, and the name to
 * show otherwise.
 */
interface ContactDataInterface {
    val contact: MutableLiveData<Friend>

    val displayName: MutableLiveData<String>
}
