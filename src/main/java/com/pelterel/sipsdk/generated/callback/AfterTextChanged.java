/*
 * Wraps the data-binding after-text-changed callback so that each event goes to a shared Listener
 * along with the source id fixed at construction, which lets one listener tell which bound view
 * fired.
 */
package com.pelterel.sipsdk.generated.callback;

import android.text.Editable;

public final class AfterTextChanged implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged {
    final Listener mListener;
    final int mSourceId;
    public AfterTextChanged(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public void afterTextChanged(Editable s) {
        mListener._internalCallbackAfterTextChanged(mSourceId, s);
    }

    public interface Listener {
        void _internalCallbackAfterTextChanged(int sourceId , Editable editable
        );
    }
}
