/*
 * Inflates the paused-call binding into itself and hands the CallViewModel to it, so the layout's
 * bindings act on that view model's Call.
 */
package org.linphone.activities.call.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.pelterel.sipsdk.databinding.CallPausedBinding
import org.linphone.activities.call.viewmodels.CallViewModel

/** A paused call in the call screen's list, with its resume button. */
class PausedCallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val binding: CallPausedBinding =
        CallPausedBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Only a context that is a LifecycleOwner lets the binding follow LiveData; any other
        // context leaves the owner null.
        binding.lifecycleOwner = context as? LifecycleOwner
    }

    fun setViewModel(viewModel: CallViewModel?) {
        binding.setViewModel(viewModel)
    }
}
