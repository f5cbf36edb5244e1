/*
 * Fills a large contact avatar from five bound values: a generated avatar image with initials
 * text, a thumbnail, a full image and a border. Each setter stores its value, sets its own dirty
 * bit and requests a rebind. executeBindings then takes the bits and touches only the views whose
 * inputs changed. The two Boolean inputs show a view with VISIBLE or remove it with GONE, and null
 * counts as false. No LiveData is observed, so updates come only through the setters.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;

public class ContactAvatarBigBindingImpl extends ContactAvatarBigBinding  {

    /**
     * No included layouts and no id-only views exist, so all six views are found through their
     * tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.ImageView mboundView5;

    public ContactAvatarBigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps six tagged views: 0 is the root RelativeLayout, 1 the generated-avatar image, 2 the
        // initials text, 3 the thumbnail image, 4 the full image and 5 the border image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactAvatarBigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves zero observed slots, since every input is a plain field set through a setter.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // invalidateAll sets the flags to 0x20, the full-refresh bit, which every branch mask
        // includes, so the first pass writes every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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

    /**
     * Routes each of the five variable ids to its setter, and the cast throws for a non-null
     * object of the wrong type. Unknown ids return false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.generatedAvatarVisibility == variableId) {
            setGeneratedAvatarVisibility((java.lang.Boolean) variable);
        }
        else if (BR.borderVisibility == variableId) {
            setBorderVisibility((java.lang.Boolean) variable);
        }
        else if (BR.initials == variableId) {
            setInitials((java.lang.String) variable);
        }
        else if (BR.imagePath == variableId) {
            setImagePath((android.net.Uri) variable);
        }
        else if (BR.thumbnailPath == variableId) {
            setThumbnailPath((android.net.Uri) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGeneratedAvatarVisibility(@Nullable Boolean GeneratedAvatarVisibility) {
        this.mGeneratedAvatarVisibility = GeneratedAvatarVisibility;
        synchronized(this) {
            // Bit 0x1 plus 0x20 forms mask 0x21, which updates only the visibility of views 1 and
            // 2.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.generatedAvatarVisibility);
        super.requestRebind();
    }
    @Override
    public void setBorderVisibility(@Nullable Boolean BorderVisibility) {
        this.mBorderVisibility = BorderVisibility;
        synchronized(this) {
            // Bit 0x2 falls only in mask 0x22, so only the border view's visibility is reapplied.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.borderVisibility);
        super.requestRebind();
    }
    @Override
    public void setInitials(@Nullable String Initials) {
        this.mInitials = Initials;
        synchronized(this) {
            // Bit 0x4 falls only in mask 0x24. For example, setInitials("AB") after the first pass
            // leaves the flags at 0x4, so the next pass sets only the text.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.initials);
        super.requestRebind();
    }
    @Override
    public void setImagePath(@Nullable android.net.Uri ImagePath) {
        this.mImagePath = ImagePath;
        synchronized(this) {
            // Bit 0x8 falls only in mask 0x28, so only the full-image view reloads.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.imagePath);
        super.requestRebind();
    }
    @Override
    public void setThumbnailPath(@Nullable android.net.Uri ThumbnailPath) {
        this.mThumbnailPath = ThumbnailPath;
        synchronized(this) {
            // Bit 0x10 falls only in mask 0x30, so only the thumbnail view reloads.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.thumbnailPath);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed slots exist, so no field change is ever reported to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps changes made by setters during this pass for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean generatedAvatarVisibility = mGeneratedAvatarVisibility;
        java.lang.Boolean borderVisibility = mBorderVisibility;
        java.lang.String initials = mInitials;
        android.net.Uri imagePath = mImagePath;
        android.net.Uri thumbnailPath = mThumbnailPath;
        int generatedAvatarVisibilityViewVISIBLEViewGONE = 0;
        int borderVisibilityViewVISIBLEViewGONE = 0;
        boolean safeUnboxGeneratedAvatarVisibility = false;
        boolean safeUnboxBorderVisibility = false;

        // A null or false generatedAvatarVisibility gives GONE, and true gives VISIBLE.
        if ((dirtyFlags & 0x21L) != 0) {



                // read generatedAvatarVisibility
                safeUnboxGeneratedAvatarVisibility = androidx.databinding.ViewDataBinding.safeUnbox(generatedAvatarVisibility);
            if((dirtyFlags & 0x21L) != 0) {
                if(safeUnboxGeneratedAvatarVisibility) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


            // read generatedAvatarVisibility ? View.VISIBLE : View.GONE
            generatedAvatarVisibilityViewVISIBLEViewGONE = ((safeUnboxGeneratedAvatarVisibility) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Same rule for the border: null or false gives GONE, and true gives VISIBLE.
        if ((dirtyFlags & 0x22L) != 0) {



                // read borderVisibility
                safeUnboxBorderVisibility = androidx.databinding.ViewDataBinding.safeUnbox(borderVisibility);
            if((dirtyFlags & 0x22L) != 0) {
                if(safeUnboxBorderVisibility) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


            // read borderVisibility ? View.VISIBLE : View.GONE
            borderVisibilityViewVISIBLEViewGONE = ((safeUnboxBorderVisibility) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // The generated avatar image and the initials text share one visibility value, so they
            // appear and disappear together.
            this.mboundView1.setVisibility(generatedAvatarVisibilityViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(generatedAvatarVisibilityViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x24L) != 0) {

            // Rewritten only when the initials changed (bit 0x4) or on a full refresh.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, initials);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // Both images go through loadAvatarWithGlide: the thumbnail into view 3 under mask
            // 0x30 and the full image into view 4 under mask 0x28. Changing one path therefore
            // does not reload the other.
            org.linphone.utils.DataBindingUtilsKt.loadAvatarWithGlide(this.mboundView3, thumbnailPath);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            org.linphone.utils.DataBindingUtilsKt.loadAvatarWithGlide(this.mboundView4, imagePath);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            // Uses the visibility computed under the same 0x22 mask, so the default value is never
            // written on its own.
            this.mboundView5.setVisibility(borderVisibilityViewVISIBLEViewGONE);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): generatedAvatarVisibility
        flag 1 (0x2L): borderVisibility
        flag 2 (0x4L): initials
        flag 3 (0x8L): imagePath
        flag 4 (0x10L): thumbnailPath
        flag 5 (0x20L): null
        flag 6 (0x40L): borderVisibility ? View.VISIBLE : View.GONE
        flag 7 (0x80L): borderVisibility ? View.VISIBLE : View.GONE
        flag 8 (0x100L): generatedAvatarVisibility ? View.VISIBLE : View.GONE
        flag 9 (0x200L): generatedAvatarVisibility ? View.VISIBLE : View.GONE
    flag mapping end*/
}
