package com.pelterel.aon.ui.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Equality and hash depend only on contact_id, so names and raw contacts do not affect identity.
 */
public class Contact {
	private String firstName = null;
	private String lastName = null;
	private String suffix = null;
	private String contact_id = null;
	private ArrayList<RawContact> rawContactList = null;

	public Contact() {
	}

	/**
	 * middleName is accepted but never stored.
	 */
	public Contact(String firstName, String lastName, String middleName, String contact_id, String suffix, ArrayList<RawContact> rawContactList) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.contact_id = contact_id;
		this.rawContactList = rawContactList;
		this.suffix = suffix;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	/**
	 * Sorts the held list in place on every call, so the caller gets the same list object,
	 * reordered; returns null if none was set.
	 */
	public ArrayList<RawContact> getRawContactList() {
		if (rawContactList != null) {
			Collections.sort(rawContactList, new ContactFirstnameComparator());
		}
		return rawContactList;
	}

	public void setRawContactList(ArrayList<RawContact> rawContactList) {
		this.rawContactList = rawContactList;
	}

	@Override
	public String toString() {
		return "Contact [firstName=" + firstName + ", lastName=" + lastName + ", suffix=" + suffix + ", contact_id=" + contact_id + ", rawContactList=" + rawContactList + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Contact contact = (Contact) o;

		// A null contact_id equals only another null contact_id.
		return !(contact_id != null ? !contact_id.equals(contact.contact_id) : contact.contact_id != null);

	}

	@Override
	public int hashCode() {
		return contact_id != null ? contact_id.hashCode() : 0;
	}

	public class ContactFirstnameComparator implements Comparator<RawContact> {

		ContactFirstnameComparator() {
		}

		@Override
		public int compare(RawContact c1, RawContact c2) {
			// Ids must parse as ints or parseInt throws NumberFormatException. Order is numeric,
			// e.g. "3" and "12" give -9, so 3 sorts first.
			return Integer.parseInt(c1.getId()) - Integer.parseInt(c2.getId());
		}

	}
}
