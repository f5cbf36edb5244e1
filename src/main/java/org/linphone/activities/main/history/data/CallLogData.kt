/*
 * Turns one CallLog into the values a call-log detail row binds: an icon chosen from direction and
 * status, a matching accessibility text, a short localized date and time, and the duration as
 * elapsed time. Every value is computed once in the constructor, so a row shows the log as it was
 * when the object was built.
 */
package org.linphone.activities.main.history.data

import android.text.format.DateUtils
import com.pelterel.sipsdk.R
import java.text.DateFormat
import java.util.Date
import org.linphone.core.Call
import org.linphone.core.CallLog

/** One call of a call log's detail list: its direction, start date and duration. */
class CallLogData(callLog: CallLog) {
    /**
     * Direction is checked before status, so an outgoing call that was missed still gets the
     * outgoing icon; only incoming logs can show as missed.
     */
    val directionIconResource: Int = when {
        callLog.dir == Call.Dir.Outgoing -> R.drawable.call_log_direction_outgoing
        callLog.status == Call.Status.Missed -> R.drawable.call_log_direction_missed
        else -> R.drawable.call_log_direction_incoming
    }

    /**
     * Derived from the chosen icon rather than from the log again, so the icon and its description
     * can never disagree.
     */
    val iconContentDescription: Int = when (directionIconResource) {
        R.drawable.call_log_direction_outgoing -> R.string.call_screen_outgoing_call
        R.drawable.call_log_direction_missed -> R.string.call_screen_missed_call
        else -> R.string.call_screen_incoming_call
    }

    /**
     * startDate is in seconds and Date takes milliseconds, hence the factor 1000: 90 seconds after
     * the epoch becomes 90000 ms.
     */
    val date: String = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        .format(Date(callLog.startDate * 1000))

    /**
     * formatElapsedTime takes seconds: 75 gives "01:15", and an hour or more adds an hour field,
     * so 3725 gives "1:02:05".
     */
    val duration: String = DateUtils.formatElapsedTime(callLog.duration.toLong())
}
