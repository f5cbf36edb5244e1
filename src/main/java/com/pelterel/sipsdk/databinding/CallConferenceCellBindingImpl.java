/*
 * Binds one participant cell whose root view is a ConferenceParticipantView. Whenever the data
 * variable is set or everything is invalidated, the next rebind passes the current data object to
 * that view's setData. No LiveData is observed here, so changes inside the data object do not
 * trigger a rebind of this cell.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;

public class CallConferenceCellBindingImpl extends CallConferenceCellBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final org.linphone.activities.call.views.ConferenceParticipantView mboundView0;

    /**
     * mapBindings returns a one-element array holding the root view at index 0.
     */
    public CallConferenceCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private CallConferenceCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed LiveData slots, which matches onFieldChange ignoring every change.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (org.linphone.activities.call.views.ConferenceParticipantView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means full rebind and bit 0x1 is set by setData. executeBindings acts
                // when either one is set, using mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((org.linphone.activities.call.data.ConferenceParticipantData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable org.linphone.activities.call.data.ConferenceParticipantData Data) {
        this.mData = Data;
        synchronized(this) {
            // The view is not touched here; it receives the new data only when executeBindings
            // runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.linphone.activities.call.data.ConferenceParticipantData data = mData;


        if ((dirtyFlags & 0x3L) != 0) {
                // A null data value is passed straight to the view.
                this.mboundView0.setData(data);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
