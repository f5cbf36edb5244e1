/*
 * Travels between components as a Parcelable: writeToParcel writes the ten fields in the order of
 * the long constructor's arguments, and the Parcel constructor reads them back in that order.
 */
package com.pelterel.sipsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One SIP call log row. direction: 1 outgoing, 0 incoming; status: 0 success, 1 aborted,
 * 2 missed, 3 declined; timestamp in milliseconds when read from CallLogStorage (the item that
 * CallLogService broadcasts at a call's end carries the core's start date in seconds and isNew
 * true). aon_outgoing is the add-on number an outgoing call was dialled from.
 */
public class SipCallLogItem implements Parcelable {
    public long id;
    public String from;
    public String to;
    public long timestamp;
    public long duration;
    public int direction;
    public int status;
    public boolean read;
    public String aon_outgoing;
    public boolean isNew;

    /**
     * Leaves every field 0, null or false; the fields are public and set directly.
     */
    public SipCallLogItem() {
    }

    public SipCallLogItem(long id, String from, String to, int direction, int status, long timestamp, long duration, String aon_outgoing, boolean read, boolean isNew) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.direction = direction;
        this.status = status;
        this.timestamp = timestamp;
        this.duration = duration;
        this.aon_outgoing = aon_outgoing;
        this.read = read;
        this.isNew = isNew;
    }

    protected SipCallLogItem(Parcel in) {
        // Java evaluates the arguments left to right, so the reads follow the write order.
        // Reordering either side, or changing a type (int for direction and status, long for
        // timestamp and duration), breaks every item sent afterwards.
        this(in.readLong(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readLong(), in.readLong(), in.readString(), in.readInt() != 0, in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeInt(direction);
        dest.writeInt(status);
        dest.writeLong(timestamp);
        dest.writeLong(duration);
        dest.writeString(aon_outgoing);
        // Booleans go out as 1 or 0, and any non-zero int reads back as true.
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(isNew ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because the item holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild items and arrays of them.
     */
    public static final Creator<SipCallLogItem> CREATOR = new Creator<SipCallLogItem>() {
        @Override
        public SipCallLogItem createFromParcel(Parcel in) {
            return new SipCallLogItem(in);
        }

        @Override
        public SipCallLogItem[] newArray(int size) {
            return new SipCallLogItem[size];
        }
    };

    @Override
    public String toString() {
        // isNew is left out of the text.
        return "SipCallLogItem{id=" + id + ", from=" + from + ", to=" + to + ", timestamp=" + timestamp
                + ", duration=" + duration + ", direction=" + direction + ", status=" + status
                + ", read=" + read + ", aon_outgoing=" + aon_outgoing + "}";
    }
}
