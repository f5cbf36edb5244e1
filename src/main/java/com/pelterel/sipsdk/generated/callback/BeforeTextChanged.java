/*
 * Wraps the data-binding before-text-changed callback and passes the text and its start, count and
 * after values through unchanged to a shared Listener, together with the source id fixed at
 * construction.
 */
package com.pelterel.sipsdk.generated.callback;

public final class BeforeTextChanged implements androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged {
    final Listener mListener;
    final int mSourceId;
    public BeforeTextChanged(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mListener._internalCallbackBeforeTextChanged(mSourceId, s, start, count, after);
    }

    public interface Listener {
        void _internalCallbackBeforeTextChanged(int sourceId , java.lang.CharSequence s
, int start, int count, int after
        );
    }
}
