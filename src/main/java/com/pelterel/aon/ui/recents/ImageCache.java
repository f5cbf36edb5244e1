/*
 * Holds bitmaps by string key in an LRU cache whose limit counts bytes, shared through one static
 * instance.
 */
package com.pelterel.aon.ui.recents;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {

    private static ImageCache sInstance;
    
    public static ImageCache getInstance (int cacheSize) throws Exception {
	// The size counts only on the first call, and later calls return the existing instance
	// whatever size they pass.
	if (sInstance == null){
	    sInstance = new ImageCache(cacheSize);
	}
	return sInstance;
    }
    public ImageCache(int maxSize) {
	super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
	// The cache size will be measured in bytes rather than number of items.
	return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clearCache () {
	// Replaces the static instance with a new empty cache under the same byte limit, and
	// getInstance returns the new one from then on.
	sInstance = new ImageCache(sInstance.maxSize());
    }
}
