/*
 * Carries the number, label and theme name of an added Aon entry as a Parcelable, so it can be put
 * into an Intent or Bundle.
 */
package com.pelterel.aon.ui.setup;

import android.os.Parcel;
import android.os.Parcelable;

public class SuccessAon implements Parcelable {
    public String number;
    public String label;
    public String themeName;

    public static final Creator<SuccessAon> CREATOR = new Creator<SuccessAon>() {
        @Override
        public SuccessAon createFromParcel(Parcel source) {
            return new SuccessAon(source);
        }

        @Override
        public SuccessAon[] newArray(int size) {
            return new SuccessAon[size];
        }
    };

    public int describeContents() {
        return 0;
    }


    /**
     * Reads the fields in the same order writeToParcel writes them: number, label, then themeName.
     * Changing one side without the other would mix up the fields.
     */
    private SuccessAon(Parcel in) {
        number = in.readString();
        label = in.readString();
        themeName = in.readString();
    }

    public SuccessAon(String number, String label, String themeName) {
        this.number = number;
        this.label = label;
        this.themeName = themeName;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(label);
        dest.writeString(themeName);
    }
}
