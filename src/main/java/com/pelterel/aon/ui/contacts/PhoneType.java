/*
 * Maps ContactsContract phone type numbers to fixed labels in three languages. Lookups scan
 * values() in order, and any type not listed falls back to Unknown.
 */
package com.pelterel.aon.ui.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Phone number types with the ContactsContract type numbers as ids, and their labels in English,
 * Traditional Chinese and Simplified Chinese. Unknown (-1) stands for a number whose type is not
 * known, such as one that matches no contact.
 */
public enum PhoneType {
	Mobile(Phone.TYPE_MOBILE, "Mobile", "手提", "手机"),
	Home(Phone.TYPE_HOME, "Home", "住宅", "住宅"),
	Work(Phone.TYPE_WORK, "Work", "公司", "公司"),
	Main(Phone.TYPE_MAIN, "Main", "主要", "主要"),
	Other(Phone.TYPE_OTHER, "Other", "其他", "其他"),
	/**
	 * -1 is not one of the ContactsContract types listed above, so looking up -1 also gives
	 * Unknown.
	 */
	Unknown(-1, "Unknown", "不明", "不明");

	private final int mId;
	private final String mEnglish;
	private final String mChinese;
	private final String mSChinese;

	PhoneType(int id, String english, String chinese, String sChinese) {
		mId = id;
		mEnglish = english;
		mChinese = chinese;
		mSChinese = sChinese;
	}

	/**
	 * The type with this ContactsContract id; Unknown for an id not listed here.
	 */
	public static PhoneType getPhoneType(int id) {
		// Example: Phone.TYPE_FAX_WORK is not listed, so it maps to Unknown and shows Unknown's
		// labels.
		for (PhoneType type : values()) {
			if (type.mId == id) {
				return type;
			}
		}
		return Unknown;
	}

	public int getId() {
		return mId;
	}

	public String getEnglish() {
		return mEnglish;
	}

	/**
	 * getChinese returns the Traditional label, and getSChinese the Simplified one.
	 */
	public String getChinese() {
		return mChinese;
	}

	public String getSChinese() {
		return mSChinese;
	}
}
