/*
 * Keeps one process-wide LRU cache of chat Bitmaps, created by the first call to getInstance, with
 * each entry's size counted in bytes.
 */
package com.pelterel.aon.ui.chat;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * The thumbnails of chat messages, keyed by a number made from the chat's create time and id,
 * measured in bytes. The call log keeps its own cache with String keys (ui.recents.ImageCache).
 */
public class ImageCache extends LruCache<Long, Bitmap> {

	private static ImageCache sInstance;

	/**
	 * cacheSize, in bytes, is ignored once an instance exists.
	 */
	public static ImageCache getInstance(int cacheSize) throws Exception {
		if (sInstance == null) {
			sInstance = new ImageCache(cacheSize);
		}
		return sInstance;
	}

	public ImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Long key, Bitmap bitmap) {
		// For example, a 100×100 ARGB_8888 bitmap has 400 bytes per row, so it counts 40,000
		// toward maxSize.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
