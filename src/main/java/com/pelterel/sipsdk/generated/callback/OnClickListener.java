/*
 * Wraps a view click as a Listener call that carries the clicked view and the source id fixed at
 * construction, so a single listener can dispatch clicks from many views by id.
 */
package com.pelterel.sipsdk.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View view) {
        mListener._internalCallbackOnClick(mSourceId, view);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View view
        );
    }
}
