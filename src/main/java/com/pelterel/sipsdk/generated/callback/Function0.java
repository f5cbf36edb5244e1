/*
 * Wraps a Kotlin no-argument function so that each invoke calls the Listener with the source id
 * fixed at construction and returns the Unit the listener gives back.
 */
package com.pelterel.sipsdk.generated.callback;

public final class Function0 implements kotlin.jvm.functions.Function0 {
    final Listener mListener;
    final int mSourceId;
    public Function0(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public kotlin.Unit invoke() {
        return mListener._internalCallbackInvoke(mSourceId);
    }

    public interface Listener {
        kotlin.Unit _internalCallbackInvoke(int sourceId
        );
    }
}
