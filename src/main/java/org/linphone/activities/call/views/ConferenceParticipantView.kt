/*
 * Inflates the participant row binding into itself and passes the data straight to the binding, so
 * the row shows whatever the ConferenceParticipantData holds.
 */
package org.linphone.activities.call.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.pelterel.sipsdk.databinding.CallConferenceParticipantBinding
import org.linphone.activities.call.data.ConferenceParticipantData

/** A participant in the call screen's conference list. */
class ConferenceParticipantView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val binding: CallConferenceParticipantBinding =
        CallConferenceParticipantBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // When the context is not a LifecycleOwner, the owner is null and the binding does not
        // follow the data's LiveData.
        binding.lifecycleOwner = context as? LifecycleOwner
    }

    fun setData(data: ConferenceParticipantData?) {
        binding.setData(data)
    }
}
