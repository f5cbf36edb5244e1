/*
 * Binds one call-log entry to a row of three views: a direction icon, its content description and
 * a marquee text line. setData and invalidateAll set bits in mDirtyFlags under the instance lock
 * and ask for a rebind. executeBindings later takes and clears those bits, reads the entry's
 * getters and pushes the values to the views through binding adapters. No fields are observed, so
 * changes inside an entry only show after setData or invalidateAll runs again.
 */
package com.pelterel.sipsdk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.BR;

import org.linphone.views.MarqueeTextView;

public class HistoryDetailCellBindingImpl extends HistoryDetailCellBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final ImageView directionIcon;
    @NonNull
    private final MarqueeTextView callDetailText;

    public HistoryDetailCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 3 sizes the array that mapBindings returns; the private constructor reads
        // indices 0 to 2 in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private HistoryDetailCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields matches onFieldChange, which never reports a change.
        super(bindingComponent, root, 0
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.directionIcon = (ImageView) bindings[1];
        this.directionIcon.setTag(null);
        this.callDetailText = (MarqueeTextView) bindings[2];
        this.callDetailText.setTag(null);
        // setRootTag links this binding to root, so a later bind on the same view can find it.
        setRootTag(root);
        // Sets the invalidate bit, so the first executeBindings pushes values even before any data
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces the all-ones start value; bit 0x2 alone is
                // enough because executeBindings tests the mask 0x3.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data id is handled; any other id returns false, and a value of the wrong type
        // throws ClassCastException on the cast.
        if (BR.data == variableId) {
            setData((org.linphone.activities.main.history.data.CallLogData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable org.linphone.activities.main.history.data.CallLogData Data) {
        this.mData = Data;
        synchronized(this) {
            // OR keeps any pending invalidate bit, so both reasons last until the next
            // executeBindings.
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
        // Copying and then zeroing under the lock means a setData made during binding sets a fresh
        // bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.linphone.activities.main.history.data.CallLogData data = mData;
        int dataDirectionIconResource = 0;
        java.lang.String dataDate = null;
        java.lang.String dataDurationCallDetailTextAndroidStringCallHistoryListItemDetailPlaceholder = null;
        java.lang.String dataDurationCallDetailTextJavaLangString = null;
        java.lang.String dataDuration = null;
        int dataIconContentDescription = 0;

        // Mask 0x3 covers both bits, so a new entry or invalidateAll recomputes every value; with
        // data null the icon resource and description stay 0.
        if ((dirtyFlags & 0x3L) != 0) {

                if (data != null) {
                    // read data.directionIconResource
                    dataDirectionIconResource = data.getDirectionIconResource();
                    // read data.date
                    dataDate = data.getDate();
                    // read data.duration
                    dataDuration = data.getDuration();
                    // read data.iconContentDescription
                    dataIconContentDescription = data.getIconContentDescription();
                }


                // read data.date + " - "
                dataDurationCallDetailTextJavaLangString = (dataDate) + (" - ");
                // read (data.date + " - ") + (data.duration)
                dataDurationCallDetailTextAndroidStringCallHistoryListItemDetailPlaceholder = (dataDurationCallDetailTextJavaLangString) + (dataDuration);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            org.linphone.utils.DataBindingUtilsKt.setSourceImageResource(this.directionIcon, dataDirectionIconResource);
            org.linphone.utils.DataBindingUtilsKt.setContentDescription(this.directionIcon, dataIconContentDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callDetailText, dataDurationCallDetailTextAndroidStringCallHistoryListItemDetailPlaceholder);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
