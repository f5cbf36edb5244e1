/*
 * Wraps a Kotlin one-argument function and passes the argument, together with the source id fixed
 * at construction, to the Listener, returning its Unit result; the raw Function1 type leaves the
 * argument untyped.
 */
package com.pelterel.sipsdk.generated.callback;

public final class Function1 implements kotlin.jvm.functions.Function1 {
    final Listener mListener;
    final int mSourceId;
    public Function1(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public kotlin.Unit invoke(java.lang.Object arg) {
        return mListener._internalCallbackInvoke1(mSourceId, arg);
    }

    public interface Listener {
        kotlin.Unit _internalCallbackInvoke1(int sourceId , java.lang.Object arg
        );
    }
}
