/*
 * Connects the picker layout's TextView to the listener variable through a dirty-flag bitmask. The
 * setter, or setVariable with the matching BR id, stores the listener, sets bit 0x1 and requests a
 * rebind, while invalidateAll sets bit 0x2. executeBindings later takes and clears the mask under
 * the object lock. If either bit was set, it installs the listener on the TextView. The lock
 * guards only mDirtyFlags, and the view call runs outside it.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;

public class ContactSyncAccountPickerFragmentBindingImpl extends ContactSyncAccountPickerFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Gives accountsList the fixed slot 2 in the bindings array, and the constructor casts
        // slots 0 and 1 to the root LinearLayout and the TextView, hence the count of 3 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.accountsList, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ContactSyncAccountPickerFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ContactSyncAccountPickerFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Tags are cleared once the views have been mapped, and setRootTag below then tags the
        // root for this binding.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings apply the listener even while it is still null, since
        // bit 0x2 falls inside the 0x3 mask.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.localSyncAccountClickListener == variableId) {
            setLocalSyncAccountClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            // Any id other than BR.localSyncAccountClickListener yields false, telling the caller
            // this layout does not declare that variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setLocalSyncAccountClickListener(@Nullable android.view.View.OnClickListener LocalSyncAccountClickListener) {
        this.mLocalSyncAccountClickListener = LocalSyncAccountClickListener;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll instead of overwriting it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.localSyncAccountClickListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because localFieldCount is 0: no observable fields are registered, so no
        // field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing together under the lock means a setter that runs after this
            // point sets a fresh bit and causes another pass.
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener localSyncAccountClickListener = mLocalSyncAccountClickListener;

        // For example, right after construction the mask is 0x2, so a null listener is still set,
        // leaving no click handler on the TextView.
        if ((dirtyFlags & 0x3L) != 0) {
                    this.mboundView1.setOnClickListener(localSyncAccountClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): localSyncAccountClickListener
        flag 1 (0x2L): null
    flag mapping end*/
}
