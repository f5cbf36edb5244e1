/*
 * Wraps a view long-click as a Listener call that carries the view and the source id fixed at
 * construction.
 */
package com.pelterel.sipsdk.generated.callback;

public final class OnLongClickListener implements android.view.View.OnLongClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnLongClickListener(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public boolean onLongClick(android.view.View view) {
        // The listener's boolean is returned unchanged, so the listener decides whether Android
        // treats the long click as consumed.
        return mListener._internalCallbackOnLongClick(mSourceId, view);
    }

    public interface Listener {
        boolean _internalCallbackOnLongClick(int sourceId , android.view.View view
        );
    }
}
