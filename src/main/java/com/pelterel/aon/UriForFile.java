/*
 * Turns a File into a Uri. On Android N and later it goes through FileProvider with authority
 * "com.pelterel.aon", and earlier it is a plain file Uri. Both methods apply the same logic.
 */
package com.pelterel.aon;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriForFile {

	public static Uri getUriForFile (Context appContext, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(
					appContext,
					"com.pelterel.aon",
					file);

		}else {
			return Uri.fromFile(file);
		}
	}

	public static Uri getUriForExternalFile (Context appContext, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(
					appContext,
					"com.pelterel.aon",
					file);

		}else {
			return Uri.fromFile(file);
		}
	}
}
