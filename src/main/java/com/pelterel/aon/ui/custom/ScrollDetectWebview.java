/*
 * Forwards every scroll change of the WebView to a single callback and drops the old positions;
 * with no callback set, only WebView itself handles the scroll.
 */
package com.pelterel.aon.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports each scroll to its OnScrollChangedCallback with the new left and top
 * scroll positions.
 */
public class ScrollDetectWebview extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ScrollDetectWebview(Context context) {
		super(context);
	}

	public ScrollDetectWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollDetectWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The WebView's own scroll handling runs first, so the callback sees the state after it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		// Replaces any earlier callback; passing null stops the reports.
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	public static interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}
}
