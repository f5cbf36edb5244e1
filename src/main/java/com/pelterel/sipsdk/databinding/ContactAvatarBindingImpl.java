/*
 * Pushes the avatar state held by ContactAvatarBinding into the eight views of the contact_avatar
 * layout. Each setter stores its value, ORs one bit into mDirtyFlags under the object lock,
 * notifies property observers and asks for a rebind. executeBindings later takes and clears those
 * bits and updates only the views whose inputs changed. Bit 1024, set by invalidateAll, is part of
 * every mask, so it forces a full refresh, which happens once after construction. Visibility
 * values are 0 for View.VISIBLE and 8 for View.GONE, and null Booleans and Integers unbox to false
 * and 0.
 */
package com.pelterel.sipsdk.databinding;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;

import org.linphone.utils.DataBindingUtilsKt;

public class ContactAvatarBindingImpl extends ContactAvatarBinding {

    /**
     * Both are null because the layout includes no other layouts and no view is captured by id;
     * views are found only by their binding index.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Pending-change bits: 1 group chat, 2 initials, 8 security icon, 16 image path, 32 content
     * description, 64 showLimeCapability, 128 generated avatar, 256 border, 512 security badge,
     * 1024 full refresh. Outside the constructor it is read and written under synchronized(this).
     */
    private long mDirtyFlags;
    /**
     * Views in binding-index order, as executeBindings uses them: 0 is the root container; 1 gets
     * the avatar drawable; 2 and 3 (the initials text) share one visibility; 4 gets the image
     * path; 5 follows borderVisibility; 6 is the security badge; 7 follows showLimeCapability.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final ImageView mboundView1;
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final ImageView mboundView4;
    @NonNull
    private final ImageView mboundView5;
    @NonNull
    private final ImageView mboundView6;
    @NonNull
    private final ImageView mboundView7;

    public ContactAvatarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's tagged views and fills an array of 8 entries, one per bound
        // view, which the private constructor then casts by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ContactAvatarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because no observable objects are bound, which is why
        // onFieldChange never has a field to report.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        this.mboundView0 = (RelativeLayout)bindings[0];
        // Each view's tag held its marker for mapBindings and is cleared once the view has been
        // captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView)bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView)bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView)bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ImageView)bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ImageView)bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (ImageView)bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (ImageView)bindings[7];
        this.mboundView7.setTag(null);
        // Records this binding on the root view so it can be fetched from that view later.
        this.setRootTag(root);
        // Replaces the -1 set just above with 1024 and requests a rebind, so the first
        // executeBindings refreshes every view even though no setter has run.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigning rather than OR-ing drops any single-field bits, which loses nothing
            // because 1024 is in every mask that executeBindings tests.
            this.mDirtyFlags = 1024L;
        }

        // Called after the lock is released, so scheduling the rebind does not hold it.
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a setter or invalidateAll has run since executeBindings last cleared
            // the flags.
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Routes a value by its BR id to the typed setter. A value of the wrong type makes the cast
     * throw ClassCastException, and an unknown id returns false so the caller can tell the
     * variable does not belong to this layout.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.groupChatAvatarVisibility == variableId) {
            this.setGroupChatAvatarVisibility((Boolean)variable);
        } else if (BR.initials == variableId) {
            this.setInitials((String)variable);
        } else if (BR.backgroundColor == variableId) {
            this.setBackgroundColor((Integer)variable);
        } else if (BR.securityIcon == variableId) {
            this.setSecurityIcon((Integer)variable);
        } else if (BR.imagePath == variableId) {
            this.setImagePath((Uri)variable);
        } else if (BR.securityContentDescription == variableId) {
            this.setSecurityContentDescription((Integer)variable);
        } else if (BR.showLimeCapability == variableId) {
            this.setShowLimeCapability((Boolean)variable);
        } else if (BR.generatedAvatarVisibility == variableId) {
            this.setGeneratedAvatarVisibility((Boolean)variable);
        } else if (BR.borderVisibility == variableId) {
            this.setBorderVisibility((Boolean)variable);
        } else if (BR.securityBadgeVisibility == variableId) {
            this.setSecurityBadgeVisibility((Boolean)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setGroupChatAvatarVisibility(@Nullable Boolean GroupChatAvatarVisibility) {
        this.mGroupChatAvatarVisibility = GroupChatAvatarVisibility;
        synchronized(this) {
            // Bit 1 appears in masks 1025 and 1153, so a change here refreshes both the avatar
            // drawable and the visibility of the image and initials.
            this.mDirtyFlags |= 1L;
        }

        // notifyPropertyChanged informs observers of this @Bindable property; requestRebind then
        // schedules executeBindings, where the bit is consumed.
        this.notifyPropertyChanged(BR.groupChatAvatarVisibility);
        super.requestRebind();
    }

    public void setInitials(@Nullable String Initials) {
        this.mInitials = Initials;
        synchronized(this) {
            // Bit 2 is tested only by mask 1026, which sets the initials text.
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.initials);
        super.requestRebind();
    }

    public void setBackgroundColor(@Nullable Integer BackgroundColor) {
        this.mBackgroundColor = BackgroundColor;
    }

    public void setSecurityIcon(@Nullable Integer SecurityIcon) {
        this.mSecurityIcon = SecurityIcon;
        synchronized(this) {
            // Bit 8 feeds mask 1032, which sets the badge image resource.
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(BR.securityIcon);
        super.requestRebind();
    }

    public void setImagePath(@Nullable Uri ImagePath) {
        this.mImagePath = ImagePath;
        synchronized(this) {
            // Bit 16 feeds mask 1040, which loads the image path into mboundView4.
            this.mDirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(BR.imagePath);
        super.requestRebind();
    }

    public void setSecurityContentDescription(@Nullable Integer SecurityContentDescription) {
        this.mSecurityContentDescription = SecurityContentDescription;
        synchronized(this) {
            // Bit 32 feeds mask 1056, which sets the badge content description.
            this.mDirtyFlags |= 32L;
        }

        this.notifyPropertyChanged(BR.securityContentDescription);
        super.requestRebind();
    }

    public void setShowLimeCapability(@Nullable Boolean ShowLimeCapability) {
        this.mShowLimeCapability = ShowLimeCapability;
        synchronized(this) {
            // Bit 64 feeds mask 1088, which sets the visibility of mboundView7.
            this.mDirtyFlags |= 64L;
        }

        this.notifyPropertyChanged(BR.showLimeCapability);
        super.requestRebind();
    }

    public void setGeneratedAvatarVisibility(@Nullable Boolean GeneratedAvatarVisibility) {
        this.mGeneratedAvatarVisibility = GeneratedAvatarVisibility;
        synchronized(this) {
            // Bit 128 feeds mask 1153, which sets the visibility of the image and the initials.
            this.mDirtyFlags |= 128L;
        }

        this.notifyPropertyChanged(BR.generatedAvatarVisibility);
        super.requestRebind();
    }

    public void setBorderVisibility(@Nullable Boolean BorderVisibility) {
        this.mBorderVisibility = BorderVisibility;
        synchronized(this) {
            // Bit 256 feeds mask 1280, which sets the border visibility.
            this.mDirtyFlags |= 256L;
        }

        this.notifyPropertyChanged(BR.borderVisibility);
        super.requestRebind();
    }

    public void setSecurityBadgeVisibility(@Nullable Boolean SecurityBadgeVisibility) {
        this.mSecurityBadgeVisibility = SecurityBadgeVisibility;
        synchronized(this) {
            // Bit 512 feeds mask 1536, which sets the badge visibility.
            this.mDirtyFlags |= 512L;
        }

        this.notifyPropertyChanged(BR.securityBadgeVisibility);
        super.requestRebind();
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and zeroing the flags in one locked step means a setter that runs during this
            // pass sets a fresh bit and triggers another pass, so its change is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Fields are copied into locals once, so every step of this pass sees the same values even
        // if a setter changes a field meanwhile.
        Boolean mLocalFieldGroupChatAvatarVisibility = this.mGroupChatAvatarVisibility;
        String mLocalFieldInitials = this.mInitials;
        Integer mLocalFieldSecurityIcon = this.mSecurityIcon;
        Uri mLocalFieldImagePath = this.mImagePath;
        Integer mLocalFieldSecurityContentDescription = this.mSecurityContentDescription;
        Boolean mLocalFieldShowLimeCapability = this.mShowLimeCapability;
        Boolean mLocalFieldGeneratedAvatarVisibility = this.mGeneratedAvatarVisibility;
        Boolean mLocalFieldBorderVisibility = this.mBorderVisibility;
        Boolean mLocalFieldSecurityBadgeVisibility = this.mSecurityBadgeVisibility;
        // These defaults (null, 0, false) apply only when their guarding block is skipped, and
        // then the view update that reads them is skipped by the same mask.
        Drawable androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibilityDrawableR00 = null;
        int androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityIcon = 0;
        int androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityContentDescription = 0;
        int androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityBooleanTrueViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibility = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibility = false;
        int androidxDatabindingViewDataBindingSafeUnboxMLocalFieldBorderVisibilityBooleanTrueViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibilityBooleanTrueViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityBadgeVisibilityBooleanTrueViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB;

        // Mask 1025 (full refresh or bit 1). Bits 262144 and 131072 record the group chat outcome
        // in the local copy only, and the drawable is loaded with the image view's context.
        if ((dirtyFlags & 1025L) != 0L) {
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB = ViewDataBinding.safeUnbox(mLocalFieldGroupChatAvatarVisibility);
            if ((dirtyFlags & 1025L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB) {
                    dirtyFlags |= 262144L;
                } else {
                    dirtyFlags |= 131072L;
                }
            }

            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibilityDrawableR00 = AppCompatResources.getDrawable(this.mboundView1.getContext(), R.drawable.avatar);
        }

        if ((dirtyFlags & 1032L) != 0L) {
            // A null icon id becomes 0.
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityIcon = ViewDataBinding.safeUnbox(mLocalFieldSecurityIcon);
        }

        if ((dirtyFlags & 1056L) != 0L) {
            // A null description id becomes 0.
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityContentDescription = ViewDataBinding.safeUnbox(mLocalFieldSecurityContentDescription);
        }

        // true gives 0 (VISIBLE); false or null gives 8 (GONE). Bits 65536 and 32768 record which
        // branch was taken.
        if ((dirtyFlags & 1088L) != 0L) {
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB = ViewDataBinding.safeUnbox(mLocalFieldShowLimeCapability);
            if ((dirtyFlags & 1088L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB) {
                    dirtyFlags |= 65536L;
                } else {
                    dirtyFlags |= 32768L;
                }
            }

            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityBooleanTrueViewVISIBLEViewGONE = androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB ? 0 : 8;
        }

        // Mask 1153 also holds bit 1, so a group chat change re-reads the generated flag too; a
        // true flag sets bit 4096, which the group chat step below tests.
        if ((dirtyFlags & 1153L) != 0L) {
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibility = ViewDataBinding.safeUnbox(mLocalFieldGeneratedAvatarVisibility);
            if ((dirtyFlags & 1153L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibility) {
                    dirtyFlags |= 4096L;
                } else {
                    dirtyFlags |= 2048L;
                }
            }
        }

        // Same mapping for the border: for example, a null value unboxes to false, gives 8, and
        // hides mboundView5.
        if ((dirtyFlags & 1280L) != 0L) {
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB = ViewDataBinding.safeUnbox(mLocalFieldBorderVisibility);
            if ((dirtyFlags & 1280L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB) {
                    dirtyFlags |= 16384L;
                } else {
                    dirtyFlags |= 8192L;
                }
            }

            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldBorderVisibilityBooleanTrueViewVISIBLEViewGONE = androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB ? 0 : 8;
        }

        // Same mapping for the security badge, recorded in bits 4194304 and 2097152.
        if ((dirtyFlags & 1536L) != 0L) {
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB = ViewDataBinding.safeUnbox(mLocalFieldSecurityBadgeVisibility);
            if ((dirtyFlags & 1536L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB) {
                    dirtyFlags |= 4194304L;
                } else {
                    dirtyFlags |= 2097152L;
                }
            }

            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityBadgeVisibilityBooleanTrueViewVISIBLEViewGONE = androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB ? 0 : 8;
        }

        // The group chat state is only evaluated when the generated avatar is visible
        if ((dirtyFlags & 4096L) != 0L) {
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB = ViewDataBinding.safeUnbox(mLocalFieldGroupChatAvatarVisibility);
            if ((dirtyFlags & 1025L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB) {
                    dirtyFlags |= 262144L;
                } else {
                    dirtyFlags |= 131072L;
                }
            }

            // Inverted, so a group chat avatar hides the generated image and initials.
            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibility = !androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityB;
        }

        // Visible only when the generated flag is true and the group chat flag is false. For
        // example, true/false sets 4096, the local becomes true, and the visibility is 0;
        // true/true gives 8; a false or null generated flag forces false here and gives 8.
        if ((dirtyFlags & 1153L) != 0L) {
            if (!androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibility) {
                androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibility = false;
            }

            if ((dirtyFlags & 1153L) != 0L) {
                if (androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibility) {
                    dirtyFlags |= 1048576L;
                } else {
                    dirtyFlags |= 524288L;
                }
            }

            androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibilityBooleanTrueViewVISIBLEViewGONE = androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibility ? 0 : 8;
        }

        // Each update below uses the same mask as the value it reads, so a view is touched only
        // when its input changed or a full refresh is pending.
        if ((dirtyFlags & 1025L) != 0L) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGroupChatAvatarVisibilityDrawableR00);
        }

        if ((dirtyFlags & 1153L) != 0L) {
            // The image and the initials text always share one visibility value.
            this.mboundView2.setVisibility(androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibilityBooleanTrueViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(androidxDatabindingViewDataBindingSafeUnboxMLocalFieldGeneratedAvatarVisibilityBooleanTrueViewVISIBLEViewGONE);
        }

        if ((dirtyFlags & 1026L) != 0L) {
            // TextViewBindingAdapter.setText skips the update when the new text equals the current
            // one.
            TextViewBindingAdapter.setText(this.mboundView3, mLocalFieldInitials);
        }

        if ((dirtyFlags & 1040L) != 0L) {
            // The Uri is passed as stored, null included; how it is loaded is left to
            // loadAvatarWithGlide.
            DataBindingUtilsKt.loadAvatarWithGlide(this.mboundView4, mLocalFieldImagePath);
        }

        if ((dirtyFlags & 1280L) != 0L) {
            this.mboundView5.setVisibility(androidxDatabindingViewDataBindingSafeUnboxMLocalFieldBorderVisibilityBooleanTrueViewVISIBLEViewGONE);
        }

        if ((dirtyFlags & 1536L) != 0L) {
            // Visibility, description and icon all target mboundView6 but are gated by 1536, 1056
            // and 1032, so changing one leaves the others alone.
            this.mboundView6.setVisibility(androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityBadgeVisibilityBooleanTrueViewVISIBLEViewGONE);
        }

        if ((dirtyFlags & 1056L) != 0L) {
            DataBindingUtilsKt.setContentDescription(this.mboundView6, androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityContentDescription);
        }

        if ((dirtyFlags & 1032L) != 0L) {
            DataBindingUtilsKt.setSourceImageResource(this.mboundView6, androidxDatabindingViewDataBindingSafeUnboxMLocalFieldSecurityIcon);
        }

        if ((dirtyFlags & 1088L) != 0L) {
            // mboundView7 is shown only while showLimeCapability is true.
            this.mboundView7.setVisibility(androidxDatabindingViewDataBindingSafeUnboxMLocalFieldShowLimeCapabilityBooleanTrueViewVISIBLEViewGONE);
        }

    }

    /**
     * Returns false for every id because the binding was built with no local observable fields, so
     * no field change can trigger a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
