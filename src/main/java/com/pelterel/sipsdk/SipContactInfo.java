/*
 * An immutable value: every field is final and set once by the constructor, which accepts nulls
 * and empty strings without checks.
 */
package com.pelterel.sipsdk;

/**
 * Caller details of a call as the app gives them (SipCallHandler.getContactInfo) or as the last
 * Dial recorded them (SipServiceManager.getCurrentSipContact). An empty type means the number is
 * not an add-on number.
 */
public class SipContactInfo {
    public final String type;
    /**
     * Any int the caller passes, with no range check.
     */
    public final int colorCode;
    public final String displayName;
    public final String addOnLabel;
    public final String addOnNumber;
    public final String photo;

    public SipContactInfo(String type, int colorCode, String displayName, String addOnLabel, String addOnNumber, String photo) {
        this.type = type;
        this.colorCode = colorCode;
        this.displayName = displayName;
        this.addOnLabel = addOnLabel;
        this.addOnNumber = addOnNumber;
        this.photo = photo;
    }
}
