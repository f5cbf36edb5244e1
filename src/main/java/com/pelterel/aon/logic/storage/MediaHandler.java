/*
 * Builds the Intents for camera capture, gallery picking and cropping, and turns a picked Uri back
 * into a file path. getPath handles file uris first, then media-provider document ids mapped onto
 * MediaStore tables, then any other content uri. The content-resolver lookups go through
 * getDataColumn, which turns any failure into null. Camera shots taken by file name go under the
 * app's files directory in APP_FOLDER and reach the camera as a content uri from UriForFile.
 */
package com.pelterel.aon.logic.storage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.pelterel.aon.UriForFile;

import java.io.File;
import java.util.Locale;

/**
 * Intents for taking, picking and cropping photos, and the file path and MIME type of picked
 * media.
 */
public class MediaHandler {

	/**
	 * It has slashes on both sides so that the files directory, the folder and the file name join
	 * into one path.
	 */
	private static final String APP_FOLDER = "/AON/";

	/**
	 * The MIME type of a file by its extension, e.g. "image/jpeg" for "a.jpg";
	 * "application/octet-stream" when the extension is missing or not known.
	 */
	public static String getMimeType(String path) {
		String mimeType = null;
		// The last dot is used, so "a.tar.gz" gives "gz". A path like "/x.y/file" gives "y/file",
		// which MimeTypeMap does not know, so it falls back to octet-stream.
		int dot = path.lastIndexOf('.');
		if (dot != -1) {
			// A fixed locale keeps "JPG" mapping like "jpg" whatever the device locale is.
			String extension = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return (mimeType == null) ? "application/octet-stream" : mimeType;
	}

	/**
	 * The file path of a picked uri: a file uri's own path, or the data column of a media store
	 * or media document uri. Null when the uri gives no path.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}

		// A file uri already holds the path, so no query is made.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// document ids look like "image:42"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			Uri contentUri = null;
			// The type before the colon picks the MediaStore table; any other type leaves
			// contentUri null.
			if ("image".equals(split[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			// An id with no colon splits into a single element, so it has no row id to look up.
			if (contentUri == null || split.length < 2) {
				return null;
			}
			// For example, "image:42" queries the Images table for the row whose _id is 42.
			return getDataColumn(context, contentUri, "_id = ?", new String[]{split[1]});
		}

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Other content uris are queried as they are, with no selection, and the first row's
			// data column is used.
			return getDataColumn(context, uri, null, null);
		}

		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no data column; the catch
				// below turns that into null.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			// a provider without a data column gives no path
			path = null;
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Crops the image at input to a square of outputX by outputY pixels, written as JPEG to
	 * output.
	 */
	public static Intent createCropImageIntent(Uri input, Uri output, int outputX, int outputY) {
		// A 1:1 aspect ratio makes the crop square.
		return createCropImageIntent2(input, output, outputX, outputY, 1, 1);
	}

	/**
	 * Crops the image at input with the aspect aspectX:aspectY to outputX by outputY pixels,
	 * written as JPEG to output.
	 */
	public static Intent createCropImageIntent2(Uri input, Uri output, int outputX, int outputY,
			int aspectX, int aspectY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false the cropped image is written to the output uri instead of being
		// returned in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * Picks one photo from the gallery.
	 */
	public static Intent createPhotoGallaryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Takes a photo with the camera, written to output.
	 */
	public static Intent createPhotoCameraIntent(Uri output, Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// These flags let the camera app read and write the content uri given as output.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/**
	 * Takes a photo with the camera, written to the named file in the app folder (where
	 * ChatDetailsCoordinator.makeTempImageFileWithName finds it).
	 */
	public static Intent createPhotoCameraIntentWithFilename(String fileName, Context context) {
		File file = new File(context.getFilesDir().toString() + APP_FOLDER + fileName);
		// The camera gets a content uri from UriForFile rather than a file uri.
		return createPhotoCameraIntent(UriForFile.getUriForFile(context, file), context);
	}
}
