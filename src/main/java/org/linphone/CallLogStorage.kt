/*
 * Keeps a local SQLite table of call records copied from the SIP core's call logs and returns them
 * as SipCallLogItem lists and counts. The two updateCallLog overloads pick a CallLog from the core
 * and turn its addresses into bare numbers with getPhoneNumber. They fill a SipCallLogItem and
 * pass it to addCall, which strips formatting from the aon value before inserting. Reads run
 * queries ordered by id descending and map each row through getCallLogItem, which also rewrites
 * some number prefixes in the returned objects. One writable database is opened when the class is
 * built and is shared by every method until close, so close should be the last call.
 */
package org.linphone

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.pelterel.sipsdk.SipApplication
import com.pelterel.sipsdk.SipCallLogItem
import org.linphone.core.Call
import org.linphone.core.CallLog

class CallLogStorage(private val context: Context) {
    /**
     * Opened once at construction. onCreate or onUpgrade runs at this point when the database file
     * is new or its version is below DATABASE_VERSION.
     */
    private val db: SQLiteDatabase = CallLogHelper(context).writableDatabase

    inner class CallLogHelper(context: Context?) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE calls (id INTEGER PRIMARY KEY AUTOINCREMENT, callFrom TEXT, callTo TEXT, "
                        + "aon TEXT, "
                        + "timestamp INTEGER, "
                        + "duration INTEGER, status INTEGER, direction INTEGER,  read INTEGER, syncid TEXT);"
            )
        }

        /**
         * Any version change drops the table and recreates it empty, so every stored call is lost
         * on upgrade.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS calls;")
            onCreate(db)
        }
    }

    fun close() {
        db.close()
    }


    /**
     * Scans the core's call logs for an entry whose startDate equals timestamp and whose direction
     * matches. Only the first such entry is stored, and nothing is written when none matches.
     */
    fun updateCallLog(
        timestamp: Long,
        sFrom: String?,
        sTo: String?,
        direction: Int,
        status: Int
    ) {
        val callLogsArray: Array<CallLog> = SipApplication.coreContext.core.callLogs
        for (logItem in callLogsArray) {
            // Maps the core direction to the table's encoding: 1 for outgoing and 0 for anything
            // else, the same values as OUTGOING and INCOMING.
            val dir = if (logItem.dir == Call.Dir.Outgoing) 1 else 0
            // timestamp is compared in the core's own startDate units, while the stored value is
            // scaled by 1000. For example, a startDate of 1700000000 matches timestamp 1700000000
            // and is saved as 1700000000000.
            if (logItem.startDate == timestamp
                && direction == dir
            ) {

                val status1 = logItem.status
                val duration = logItem.duration
                val startDate = logItem.startDate
                val from: String = getPhoneNumber(logItem.fromAddress.asStringUriOnly())
                val to: String = getPhoneNumber(logItem.toAddress.asStringUriOnly())
                val db: SipCallLogItem = SipCallLogItem()
                db.from = from
                db.to = to
                db.timestamp = startDate * 1000
                db.duration = duration.toLong()
                db.direction = dir
                db.status = status1.toInt()
                db.read = false
                db.aon_outgoing = ""
                // For outgoing calls, aon_outgoing takes the "dial_number" preference, or "" when
                // it is absent. Incoming calls keep the "" set just above.
                if (dir == 1) {
                    val aonPerf: SharedPreferences = context.getSharedPreferences(
                        "com.pelterel.sipdemo_preferences1",
                        Context.MODE_PRIVATE
                    )
                    val myDialNumber: String? = aonPerf.getString(
                        "dial_number",
                        ""
                    )
                    db.aon_outgoing = myDialNumber
                }
                addCall(db)
                // Stops after the first match, so a second log with the same start and direction
                // does not add a duplicate row.
                break
            }
        }
    }

    /**
     * Treats the entry at index 0 of the core's call logs as the call to record. Only the End
     * state writes a row; every other state returns without a change.
     */
    fun updateCallLog(call: Call?, state: Call.State) {
        val callLogsArray: Array<CallLog> = SipApplication.coreContext.core.callLogs
        // An empty call log list leaves without writing anything.
        val logItem: CallLog = callLogsArray.firstOrNull() ?: return

        if (state == Call.State.End) {
            val from: String = getPhoneNumber(logItem.fromAddress.asStringUriOnly())
            val to: String = getPhoneNumber(logItem.toAddress.asStringUriOnly())
            val dir: Call.Dir = logItem.dir
            val startDate = logItem.startDate * 1000
            val duration = logItem.duration
            val status = logItem.status
            val db: SipCallLogItem = SipCallLogItem()
            db.from = from
            db.to = to
            db.timestamp = startDate
            db.duration = duration.toLong()
            db.direction = if (dir == Call.Dir.Outgoing) 1 else 0
            db.status = status.toInt()
            db.read = false
            if (dir == Call.Dir.Outgoing) {
                val aonPerf: SharedPreferences = context.getSharedPreferences(
                    "com.pelterel.sipdemo_preferences1",
                    Context.MODE_PRIVATE
                )
                val myDialNumber: String? = aonPerf.getString(
                    "dial_number",
                    ""
                )
                db.aon_outgoing = myDialNumber
            }
            addCall(db)
        }
    }

    /**
     * Returns -1 for null. Otherwise it returns the row id from replace, narrowed to Int, which is
     * -1 when the write fails.
     */
    fun updateCall(item: SipCallLogItem?): Int {
        if (item == null)
            return -1

        val values = ContentValues()

        values.put("callFrom", item.from)
        values.put("callTo", item.to)
        values.put("timestamp", item.timestamp)
        values.put("duration", item.duration)
        values.put("direction", item.direction)
        values.put("status", item.status)
        var daon:String? = item.aon_outgoing
        // Strips "(", ")", "-", spaces and "+", so "+7 (495) 123-45" becomes "749512345", and null
        // becomes "".
        daon = removeExtraCharacters(daon)
        values.put("aon", daon)
        values.put("read", if (item.read) READ else NOT_READ)

        // The row id is put, so the row with the same id is replaced.
        values.put("id", item.id)
        val res: Long = db.replace(TABLE_NAME, null, values)
        return res.toInt()
    }

    /**
     * Leaves id out, so AUTOINCREMENT gives each call a fresh id. Returns the new row id as Int,
     * or -1 when the item is null or the insert fails.
     */
    fun addCall(item: SipCallLogItem?): Int {
        if (item == null)
            return -1

        val values = ContentValues()

        values.put("callFrom", item.from)
        values.put("callTo", item.to)
        values.put("timestamp", item.timestamp)
        values.put("duration", item.duration)
        values.put("direction", item.direction)
        values.put("status", item.status)
        var daon:String? = item.aon_outgoing
        daon = removeExtraCharacters(daon)
        values.put("aon", daon)
        values.put("read", if (item.read) READ else NOT_READ)

        val res = db.insert(TABLE_NAME, null, values)
        return res.toInt()
    }

    /**
     * The id is bound as an argument. An id that matches no row deletes nothing.
     */
    fun deleteCalls(id: Long) {
        db.delete(TABLE_NAME, "id=?", arrayOf(id.toString()))
    }

    /**
     * Columns are read by name, so their order in the table does not matter. A missing column name
     * makes getColumnIndex return -1 and the read throws; the callers catch that per row.
     */
    private fun getCallLogItem(c: Cursor): SipCallLogItem {
        val db: SipCallLogItem = SipCallLogItem()
        db.id = c.getLong(c.getColumnIndex("id"))
        db.from = c.getString(c.getColumnIndex("callFrom"))
        db.to = c.getString(c.getColumnIndex("callTo"))
        db.timestamp = c.getLong(c.getColumnIndex("timestamp"))
        db.duration = c.getInt(c.getColumnIndex("duration")).toLong()
        db.direction = c.getInt(c.getColumnIndex("direction"))
        db.status = c.getInt(c.getColumnIndex("status"))
        db.aon_outgoing = c.getString(c.getColumnIndex("aon"))
        db.read = c.getInt(c.getColumnIndex("read")) != 0

        // Rewrite the "19901" / "0419901" prefixes to "1901" for display
        if (db.direction == 1)
        {
            val from = db.from
            // For example, "199015551" becomes "19015551". Only the returned object changes; the
            // stored row keeps the original number.
            if (from.startsWith("19901")) {
                db.from = "1901" + db.from.substring(5)
            }
        }

        // For incoming rows the callTo number is rewritten, for example "04199015551" becomes
        // "19015551".
        if (db.direction == 0)
        {
            val from = db.to
            if (from.startsWith("0419901")) {
                db.to = "1901" + db.to.substring(7)
            }
        }

        return db
    }

    fun getCalls(): List<SipCallLogItem> {
        val calls: MutableList<SipCallLogItem> = mutableListOf()
        // Sorting by id descending lists the most recently inserted rows first.
        val c = db.query(TABLE_NAME, null, null, null, null, null, "id DESC")
        while (c.moveToNext()) {
            // A row that fails to map is skipped with a stack trace, so one bad row does not empty
            // the whole list.
            try {
                calls.add(getCallLogItem(c))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        c.close()
        return calls
    }

    /**
     * Outgoing rows match on the start of callTo and incoming rows on the start of callFrom.
     * Either the first four characters equal prefix or the first five equal "+" and prefix, so
     * only a four-character prefix can match. With prefix "7495", both "7495123" and "+7495123"
     * match. A non-null aon also matches outgoing rows whose aon equals it.
     */
    fun getCallsByAON(aon: String?, prefix: String): List<SipCallLogItem> {
        val calls: MutableList<SipCallLogItem> = mutableListOf()
        val c: Cursor
        if (aon == null) {
            c = db.query(
                TABLE_NAME,
                null,
                "(direction=1 and (substr(callTo,1,4)=?" + " or substr(callTo,1,5)=?" + "))  or (direction=0 and (substr(callFrom,1,4)=?" + " or substr(callFrom,1,5)=?" + "))",
                arrayOf(prefix, "+$prefix", prefix, "+$prefix"),
                null,
                null,
                "id DESC"
            )
        } else {
            c = db.query(
                TABLE_NAME,
                null,
                "(direction=1 and (aon=?" + " or substr(callTo,1,4)=?" + " or substr(callTo,1,5)=?" + "))" + "  or (direction=0 and (substr(callFrom,1,4)=?" + " or substr(callFrom,1,5)=?" + "))",
                arrayOf<String>(aon, prefix, "+$prefix", prefix, "+$prefix"),
                null,
                null,
                "id DESC"
            )

        }

        while (c.moveToNext()) {
            try {
                calls.add(getCallLogItem(c))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        c.close()
        return calls
    }

    /**
     * Matches the exact stored number prefix + cleaned caller. With prefix "8" and caller "(495)
     * 123-45", the query looks for "849512345" in callTo for outgoing rows and in callFrom for
     * incoming rows.
     */
    fun getCallsByAONAndCaller(
        aon: String?,
        prefix: String,
        caller: String
    ): List<SipCallLogItem> {
        var caller: String = caller
        val calls: MutableList<SipCallLogItem> = mutableListOf()
        caller = removeExtraCharacters(caller)
        val c = db.query(
            TABLE_NAME,
            null,
            "(direction=1 and callTo=?)" +
                    "  or (direction=0 and callFrom=?)",
            arrayOf<String>(prefix + caller, prefix + caller),
            null, null, "id DESC"
        )

        while (c.moveToNext()) {
            try {
                calls.add(getCallLogItem(c))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        c.close()
        return calls

    }

    /**
     * Returns 0 when at least one row was updated and -2 when no row has that id. The Long id is
     * concatenated into the where clause as digits.
     */
    fun markCallAsRead(id: Long): Int {
        val values = ContentValues()
        values.put("read", 1)
        val result = db.update(
            TABLE_NAME, values,
            "id=" + id, null
        )
        if (result <= 0) return -2
        return if (result >= 1) 0 else -3
    }

    /**
     * Uses the same return codes as markCallAsRead: 0 when rows were deleted, -2 when none
     * matched.
     */
    fun removeCallLog(id: Long): Int {
        val result = db.delete(
            TABLE_NAME,
            "id=" + id, null
        )
        if (result <= 0) return -2
        return if (result >= 1) 0 else -3
    }

    /**
     * Deletes exactly the rows that getCallsByAONAndCaller would list for the same prefix and
     * caller.
     */
    fun removeCallLogByAONAndCaller(aon: String?, prefix: String, caller: String): Int {
        var caller: String = caller
        caller = removeExtraCharacters(caller)
        val result = db.delete(TABLE_NAME,
            "(direction=1 and callTo=?)" +
                    "  or (direction=0 and callFrom=?)"
            , arrayOf(prefix + caller, prefix + caller))
        if (result <= 0) return -2
        return if (result >= 1) 0 else -3
    }

    /**
     * Uses the same filter as the non-null branch of getCallsByAON, so it removes what that method
     * lists for the same aon and prefix.
     */
    fun removeCallLogByAON(aon: String, prefix: String): Int {
        val result = db.delete(
            TABLE_NAME,
            "(direction=1 and (aon=?" + " or substr(callTo,1,4)=?" + " or substr(callTo,1,5)=?" + "))" + "  or (direction=0 and (substr(callFrom,1,4)=?" + " or substr(callFrom,1,5)=?" + "))",
            arrayOf<String>(aon, prefix, "+$prefix", prefix, "+$prefix")
        )
        if (result <= 0) return -2
        return if (result >= 1) 0 else -3
    }

    /**
     * Counts incoming rows with status 2 whose callFrom starts with prefix or "+" and prefix. The
     * bound "2" is compared as a number because the column has INTEGER affinity. count(*) always
     * yields one row, so the first loop pass returns.
     */
    fun getMissedCallCount(aon: String?, prefix: String): Int {
        val c = db.query(
            TABLE_NAME,
            arrayOf("count(*) as CNT"),
            "status=? and " + "(direction=0 and (substr(callFrom,1,4)=?" + " or substr(callFrom,1,5)=?" + "))",
            arrayOf(
                "2", prefix, "+$prefix"
            ),
            null,
            null,
            null
        )
        while (c.moveToNext()) {
            try {
                val count = c.getInt(0)
                c.close()
                return count
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        c.close()
        return 0
    }

    /**
     * The count is the number of rows in a cursor over every unread row.
     */
    fun getUnreadCallLogCount(): Int {
        val result = db.query(TABLE_NAME, null, "read=0", null, null, null, null)
        return result.count
    }

    /**
     * Counts incoming rows with status 2 that are not yet read.
     */
    fun getMissedUnreadCallCount(): Int {
        val result = db.query(
            TABLE_NAME,
            null,
            "direction=0 and status=2 and read=0",
            null,
            null,
            null,
            null
        )
        return result.count
    }

    /**
     * Same as the missed count, but for status 1.
     */
    fun getAbortedUnreadCallCount(): Int {
        val result = db.query(
            TABLE_NAME,
            null,
            "direction=0 and status=1 and read=0",
            null,
            null,
            null,
            null
        )
        return result.count
    }

    companion object {
        private const val INCOMING = 0
        private const val OUTGOING = 1

        private const val NOT_READ = 0
        private const val READ = 1
        private const val TABLE_NAME = "calls"
        private const val DATABASE_NAME = "smcsip"
        private const val DATABASE_VERSION = 5

        /**
         * Keeps the part between "sip:" and the first "@". "sip:100@host" gives "100", "sip:100"
         * gives "100", and any input without the "sip:" prefix gives "".
         */
        fun getPhoneNumber(sipUri: String): String {
            var phoneNumber = ""
            if (sipUri.startsWith("sip:")) {
                val i = sipUri.indexOf("@", 0)
                if (i > 0) {
                    phoneNumber = sipUri.substring(4, i)
                } else {
                    phoneNumber = sipUri.substring(4)
                }
            }
            return phoneNumber
        }

        /**
         * Unlike getPhoneNumber, this keeps input that lacks "sip:". "100@host" gives "100", and
         * null is returned as null. With handle19901 set, "sip:04199015@h" read as INCOMING gives
         * "19015", and "199015" read as OUTGOING gives "19015".
         */
        fun getNormailizedPN(
            sipUrl: String?,
            handle19901: Boolean,
            direction: Int
        ): String? {
            var phoneNumber = sipUrl

            if (phoneNumber == null)
                return phoneNumber

            var startIndex = 0
            if (phoneNumber.startsWith("sip:")) {
                startIndex = 4
            }

            val i = phoneNumber.indexOf("@", 0)
            if (i >= 0) {
                phoneNumber = phoneNumber.substring(startIndex, i)
            } else if (startIndex > 0) {
                phoneNumber = phoneNumber.substring(startIndex)
            }

            var newPhoneNumber = phoneNumber
            if (handle19901) {
                if (direction == OUTGOING) {
                    if (phoneNumber.startsWith("19901")) {
                        newPhoneNumber = phoneNumber.substring(5)
                        newPhoneNumber = "1901$newPhoneNumber"
                    }
                } else if (direction == INCOMING) {
                    if (phoneNumber.startsWith("0419901")) {
                        newPhoneNumber = phoneNumber.substring(7)
                        newPhoneNumber = "1901$newPhoneNumber"
                    }
                }
            }
            return newPhoneNumber
        }
    }

    /**
     * A null number becomes "" before the replacements, so the result is never null.
     */
    private fun removeExtraCharacters(phonenumber: String?): String {

        var numberupdated= ""
        if (phonenumber != null) {
            numberupdated = phonenumber
        }
        try {
            numberupdated = numberupdated.replace("(", "")
            numberupdated = numberupdated.replace(")", "")
            numberupdated = numberupdated.replace("-", "")
            numberupdated = numberupdated.replace(" ", "")
            numberupdated = numberupdated.replace("+", "")
        } catch (e: Exception) {
            Log.e("Cal Reciever_R", e.toString())
        }
        return numberupdated
    }
}
