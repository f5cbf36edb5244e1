/*
 * Holds two preview flags, both false at the start; showMomentarily only clears the hidden flag,
 * and nothing here hides the preview again or sets the resize flag.
 */
package org.linphone.activities.call.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The local video preview of the call video screen: hidden or shown, full size or small. */
class ControlsFadingViewModel : ViewModel() {
    val isVideoPreviewHidden = MutableLiveData<Boolean>(false)

    val isVideoPreviewResizedForPip = MutableLiveData<Boolean>(false)

    fun showMomentarily() {
        isVideoPreviewHidden.value = false
    }
}
