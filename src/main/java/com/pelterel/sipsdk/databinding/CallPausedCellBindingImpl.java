/*
 * Concrete binding for the paused-call cell, whose single view, the root PausedCallView, receives
 * the bound call view model. setData and invalidateAll each set a dirty bit and request a rebind;
 * executeBindings then clears the bits and hands the current model, possibly null, to the view. No
 * LiveData is observed here, so the view is updated only through setData or invalidateAll.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;

public class CallPausedCellBindingImpl extends CallPausedCellBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts or id-mapped views, so mapBindings fills its single slot from the
        // root alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final org.linphone.activities.call.views.PausedCallView pausedCallView;

    public CallPausedCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 of the one-slot array is the root PausedCallView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private CallPausedCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, matching the empty switch in onFieldChange.
        super(bindingComponent, root, 0
            );
        this.pausedCallView = (org.linphone.activities.call.views.PausedCallView) bindings[0];
        this.pausedCallView.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first rebind pushes the current data, null until setData is called,
        // into the view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs because 0x2 alone already satisfies the 0x3 mask in
                // executeBindings.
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
        // Only BR.data is accepted; any other id returns false and changes nothing.
        if (BR.data == variableId) {
            setData((org.linphone.activities.call.viewmodels.CallViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable org.linphone.activities.call.viewmodels.CallViewModel Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 marks the data as replaced; listeners are told of BR.data before the rebind
            // is requested.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered, so every notification returns false and causes no rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setData during binding schedules
        // another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.linphone.activities.call.viewmodels.CallViewModel data = mData;
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs when either bit is set; for example, after setData(null) the view is given
            // null.
            this.pausedCallView.setViewModel(data);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
