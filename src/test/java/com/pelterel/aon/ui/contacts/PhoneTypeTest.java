/*
 * Checks the single mapping from contacts-provider phone type codes to PhoneType. The four known
 * provider codes map to their constants, any other code falls to Unknown, and every constant's own
 * id maps back to that constant.
 */
package com.pelterel.aon.ui.contacts;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;

/**
 * The mapping ContactsCoordinator reads: the contacts provider's phone type numbers to PhoneType,
 * and any other number (its "no match" -99, the call log's "-1" for no type, a custom type) to
 * Unknown.
 */
public class PhoneTypeTest {

	@Test
	public void providerTypesMapToTheirPhoneTypeAndOthersToUnknown() {
		assertEquals(PhoneType.Mobile, PhoneType.getPhoneType(Phone.TYPE_MOBILE));
		assertEquals(PhoneType.Home, PhoneType.getPhoneType(Phone.TYPE_HOME));
		assertEquals(PhoneType.Work, PhoneType.getPhoneType(Phone.TYPE_WORK));
		assertEquals(PhoneType.Main, PhoneType.getPhoneType(Phone.TYPE_MAIN));

		assertEquals(PhoneType.Unknown, PhoneType.getPhoneType(-99));
		assertEquals(PhoneType.Unknown, PhoneType.getPhoneType(-1));
		assertEquals(PhoneType.Unknown, PhoneType.getPhoneType(Phone.TYPE_CUSTOM));
		// a type stored from the add-contact form reads back as the same type
		for (PhoneType type : PhoneType.values()) {
			assertEquals(type, PhoneType.getPhoneType(type.getId()));
		}
	}
}
