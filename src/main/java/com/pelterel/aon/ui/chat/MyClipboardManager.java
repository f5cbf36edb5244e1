/*
 * Copies plain text into the system clipboard and reads the first clip item back as text. Both
 * methods fetch the ClipboardManager from the given Context on every call and keep no state
 * between calls.
 */
package com.pelterel.aon.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to and reads text from the system clipboard.
 */
public class MyClipboardManager {

	public void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever clip was there before; "text" is only the clip's label, not its
		// content.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * The first item of the clipboard as text; "" when the clipboard holds nothing.
	 */
	public String readFromClipboard(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The short-circuit means getPrimaryClip is called only once a clip is known to exist.
		if (!clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
			return "";
		}
		CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}
}
