/*
 * A content provider that answers the media store calls made while the app saves media. insert
 * creates the public folder and records the named file, returning a URI that ends in the file's
 * list index; openFile later turns that index back into the file. All other operations return null
 * or 0.
 */
package com.pelterel.aon.ui.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store provider (authority "media"), which Robolectric lacks: a
 * row inserted with RELATIVE_PATH alone is that public folder of the external storage; with a
 * DISPLAY_NAME too it is the file of that name in the folder, and opening the row's URI opens
 * that file, as on a device.
 */
public class MediaStoreStandIn extends ContentProvider {
	/**
	 * A file's position in this list is the id at the end of its URI; nothing is ever removed, so
	 * every returned id stays valid.
	 */
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		// The folder is created here, so it already exists when the file is opened later; if the
		// folder exists, nothing changes.
		dir.mkdirs();
		if (values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == null) {
			return uri; // a folder alone
		}
		mFiles.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
		// For example, the first file recorded gets "0" appended to the insert URI, and the second
		// gets "1".
		return Uri.withAppendedPath(uri, String.valueOf(mFiles.size() - 1));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = mFiles.get(Integer.parseInt(uri.getLastPathSegment()));
		// MODE_CREATE is added because insert only records the file, so opening for writing must
		// create it. A non-numeric last segment throws NumberFormatException, and an index never
		// handed out throws IndexOutOfBoundsException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
