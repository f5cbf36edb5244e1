/*
 * Keeps the device's contacts in an in-memory SQLite database. install registers it under the
 * contacts authority, and onCreate builds the raw_contacts and data tables. App calls through the
 * ContentResolver arrive at query, insert, update and delete, which choose their table by the
 * URI's first path segment and throw on any other path. Tests add contacts and read the results
 * back through public helpers. The helpers and the data queries all go through DATA_VIEW, so they
 * see the same contact ids and display names as the app. Every raw contact's contact_id is set to
 * its own _id, so a raw contact id is also its contact id.
 */
package com.pelterel.aon.ui.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's contacts, as the contacts provider (authority ContactsContract.AUTHORITY) keeps
 * them, for the tests: raw contacts each making a contact of their own (no aggregation), their
 * data rows (names, phones, photos), and the views the app reads: data, data/phones,
 * raw_contacts, contacts/#/photo and phone_lookup. Selections run as SQL on a view that joins a
 * data row with its contact id and display name, as the real provider's views do.
 */
public class DeviceContactsProvider extends ContentProvider {
	/**
	 * Each data row gets its raw contact's contact_id and a display_name. The name is given and
	 * family name joined by a space and trimmed, so "Eve" and "Ng" give "Eve Ng". If that is
	 * empty, NULLIF turns it to NULL and COALESCE falls back to the first phone's data1. All rows
	 * of one contact carry the same display_name.
	 */
	private static final String DATA_VIEW = "(SELECT d.*, r.contact_id AS contact_id, "
			+ "COALESCE((SELECT NULLIF(TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, '')), '') FROM data n"
			+ " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1),"
			+ " (SELECT p.data1 FROM data p WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = '"
			+ Phone.CONTENT_ITEM_TYPE + "' LIMIT 1)) AS display_name"
			+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id)";

	private SQLiteDatabase db;

	/** Registers a fresh, empty provider for the contacts authority and returns it. */
	public static DeviceContactsProvider install() {
		return Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// create(null) makes an in-memory database that lives only as long as this provider. Each
		// install therefore starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " aggregation_mode INTEGER, account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
		// Columns data1 to data14 are TEXT and data15 is a BLOB, which holds the photo bytes read
		// by contacts/#/photo and hasPhoto.
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
		}
		db.execSQL(data.append(")").toString());
		return true;
	}

	/** A contact as the user saved it on the device: a raw contact with a name and numbers. */
	public long addContact(String given, String family, String... numbers) {
		ContentValues raw = new ContentValues();
		// Naming contact_id as the null-column hack lets an empty ContentValues insert a row. The
		// UPDATE then makes the raw contact its own contact.
		long rawId = db.insert("raw_contacts", "contact_id", raw);
		db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {rawId});
		ContentValues name = new ContentValues();
		name.put("raw_contact_id", rawId);
		name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.GIVEN_NAME, given);
		name.put(StructuredName.FAMILY_NAME, family);
		insertData(name);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put("raw_contact_id", rawId);
			phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			insertData(phone);
		}
		// The raw id is returned, which equals the contact id that the reading helpers take.
		return rawId;
	}

	/** The phone numbers of a contact, in the order stored. */
	public List<String> numbers(long contactId) {
		return column("SELECT data1 FROM " + DATA_VIEW + " WHERE contact_id = ? AND mimetype = ? ORDER BY _id",
				String.valueOf(contactId), Phone.CONTENT_ITEM_TYPE);
	}

	/** The display names of all contacts, by contact id. */
	public List<String> names() {
		// DISTINCT is needed because every data row of a contact repeats its display name.
		return column("SELECT DISTINCT display_name FROM " + DATA_VIEW + " ORDER BY contact_id");
	}

	/** Given name, family name and suffix of a contact's name row. */
	public String[] name(long contactId) {
		try (Cursor c = db.rawQuery("SELECT data2, data3, data6 FROM " + DATA_VIEW + " WHERE contact_id = ? AND mimetype = ?",
				new String[] {String.valueOf(contactId), StructuredName.CONTENT_ITEM_TYPE})) {
			// Returns null when the contact has no name row. data2, data3 and data6 are
			// StructuredName's given-name, family-name and suffix columns.
			return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2)} : null;
		}
	}

	/** The contact id of the contact with this given name, or -1. */
	public long contactNamed(String given) {
		List<String> ids = column("SELECT contact_id FROM " + DATA_VIEW + " WHERE mimetype = ? AND data2 = ?",
				StructuredName.CONTENT_ITEM_TYPE, given);
		// If several contacts share the given name, the first row the query returns decides.
		return ids.isEmpty() ? -1 : Long.parseLong(ids.get(0));
	}

	/** Whether the contact has a photo row with bytes. */
	public boolean hasPhoto(long contactId) {
		return !column("SELECT _id FROM " + DATA_VIEW + " WHERE contact_id = ? AND mimetype = ? AND data15 IS NOT NULL",
				String.valueOf(contactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).isEmpty();
	}

	private List<String> column(String sql, String... args) {
		List<String> out = new java.util.ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	private long insertData(ContentValues values) {
		if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype")) && values.getAsString(Phone.NUMBER) != null) {
			// the normalized form: the number without spaces or dashes
			values.put(Phone.NORMALIZED_NUMBER, values.getAsString(Phone.NUMBER).replaceAll("[ \\-()]", ""));
		}
		return db.insert("data", null, values);
	}

	private static String where(String selection) {
		// A null or blank selection adds no WHERE clause, so every row is matched.
		return selection == null || selection.trim().isEmpty() ? "" : " WHERE " + selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		// A null projection selects every column of the view or table.
		String cols = projection == null ? "*" : String.join(", ", projection);
		String order = sortOrder == null ? "" : " ORDER BY " + sortOrder;
		String table = path.get(0);
		if (table.equals("data")) {
			String sel = selection;
			if (path.size() > 1 && path.get(1).equals("phones")) {
				// Wrapping the caller's selection in parentheses keeps an OR inside it from
				// widening the phone-only filter.
				sel = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
			}
			// Selections may use contact_id and display_name, because they run on the view.
			return db.rawQuery("SELECT " + cols + " FROM " + DATA_VIEW + where(sel) + order, selectionArgs);
		}
		if (table.equals("raw_contacts")) {
			return db.rawQuery("SELECT " + cols + " FROM raw_contacts" + where(selection) + order, selectionArgs);
		}
		// contacts/<id>/photo returns the photo bytes of the contact whose id is the second
		// segment. A contact without a photo gives an empty cursor.
		if (table.equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) {
			return db.rawQuery("SELECT data15 FROM " + DATA_VIEW + " WHERE contact_id = ? AND mimetype = ? AND data15 IS NOT NULL",
					new String[] {path.get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
		}
		if (table.equals("phone_lookup")) {
			// The number is matched exactly against data1 or the normalized data4, never by its
			// ending. GROUP BY gives one row per contact even when two of its numbers match.
			String number = path.get(1);
			// The projection's _id and number are renamed to the view's contact_id and data1, so
			// callers get the column names they asked for.
			String c = projection == null ? "contact_id AS _id, display_name, data1 AS number"
					: String.join(", ", projection).replace("_id", "contact_id AS _id").replace("number", "data1 AS number");
			return db.rawQuery("SELECT " + c + " FROM " + DATA_VIEW + " WHERE mimetype = ? AND (data1 = ? OR data4 = ?) GROUP BY contact_id",
					new String[] {Phone.CONTENT_ITEM_TYPE, number, number});
		}
		throw new UnsupportedOperationException("query " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("raw_contacts")) {
			long id = db.insert("raw_contacts", "contact_id", values);
			// As in addContact, contact_id is set to _id so that each raw contact stands as a
			// contact of its own. The returned URI carries the raw id.
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		}
		if (table.equals("data")) {
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, insertData(values));
		}
		throw new UnsupportedOperationException("insert " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("data")) {
			// The selection is applied through the view, so it may use contact_id. The update then
			// reaches the data table by the matching _ids.
			String ids = "_id IN (SELECT _id FROM " + DATA_VIEW + where(selection) + ")";
			// The normalized number is recomputed only when the values carry both a number and the
			// phone mimetype.
			if (values.containsKey(Phone.NUMBER) && Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				values.put(Phone.NORMALIZED_NUMBER, values.getAsString(Phone.NUMBER).replaceAll("[ \\-()]", ""));
			}
			return db.update("data", values, ids, selectionArgs);
		}
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("raw_contacts")) {
			int n = db.delete("raw_contacts", selection, selectionArgs);
			// Data rows whose raw contact is gone are removed, so deleting a contact also drops
			// its names, phones and photo.
			db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
			return n;
		}
		if (table.equals("data")) {
			// As in update, the selection runs on the view and the delete then removes the
			// matching data rows by _id.
			return db.delete("data", "_id IN (SELECT _id FROM " + DATA_VIEW + where(selection) + ")", selectionArgs);
		}
		throw new UnsupportedOperationException("delete " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
