/*
 * Inflates its button layout into itself and wires each button to the view model passed to
 * setViewModel. A tap before a view model is set, or after it is set to null, does nothing.
 */
package org.linphone.activities.call.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.pelterel.sipsdk.R
import org.linphone.activities.call.viewmodels.IncomingCallViewModel

/** The answer and decline buttons of the incoming call screen. */
class AnswerDeclineIncomingCallButtons @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var viewModel: IncomingCallViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.call_incoming_answer_decline_buttons, this, true)
        // The !! makes a layout without these ids fail at construction rather than on the first
        // tap.
        findViewById<LinearLayout>(R.id.answer_button)!!.setOnClickListener { viewModel?.answer() }
        findViewById<LinearLayout>(R.id.decline_button)!!.setOnClickListener { viewModel?.decline() }
    }

    fun setViewModel(viewModel: IncomingCallViewModel?) {
        this.viewModel = viewModel
    }
}
