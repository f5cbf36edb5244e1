/*
 * A text view that scrolls its text sideways when it does not fit; all of its setup happens in
 * init.
 */
package org.linphone.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A one-line text that scrolls when too long: it is always selected, which starts the marquee. */
class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
        // The marquee runs only while the view is selected, so the view selects itself; if
        // something else clears the selection, the scrolling stops.
        isSelected = true
    }
}
