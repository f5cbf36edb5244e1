/*
 * Binds an IncomingCallViewModel to the call_incoming_activity views: it shows the caller's name
 * and address, and it switches between the early-media video views and the avatar area. Changes
 * arrive in two ways: setViewModel sets dirty bit 0x8, and LiveData emissions reach onFieldChange,
 * which sets 0x1, 0x2 or 0x4 depending on the observed slot. Each of these paths causes a later
 * executeBindings pass. That pass takes and clears the dirty bits under the object's lock,
 * re-reads only the values whose masks are hit, re-registers the LiveData it read, and then pushes
 * text and visibility to the views.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;

public class CallIncomingActivityBindingImpl extends CallIncomingActivityBinding  {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have ids but no expressions are found through this id-to-index map; views with
     * expressions occupy indices 0 to 8.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices 9, 10 and 11 are the last three of the 12 slots that mapBindings fills.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.status_fragment, 9);
        sViewsWithIds.put(R.id.top_bar, 10);
        sViewsWithIds.put(R.id.buttons, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Shown only while early media video is on, together with remoteVideoSurface.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    /**
     * Receives the same name text as contactName.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Receives the same address text as contactNumber.
     */
    @NonNull
    private final org.linphone.views.MarqueeTextView mboundView4;
    /**
     * Shown only while early media video is off, the opposite of mboundView2.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView5;

    public CallIncomingActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an array of 12 slots, indices 0 to 11, that the
        // private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private CallIncomingActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local fields match the LiveData slots 0 (contact), 1 (earlyMediaVideoEnabled) and 2
        // (displayName) used by onFieldChange. Array indices: avatar 8, buttons 11, contactName 6,
        // contactNumber 7, remoteVideoSurface 1, statusFragment 9, topBar 10.
        super(bindingComponent, root, 3
            , (org.linphone.contact.BigContactAvatarView) bindings[8]
            , (org.linphone.activities.call.views.AnswerDeclineIncomingCallButtons) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (org.linphone.views.MarqueeTextView) bindings[7]
            , (android.view.TextureView) bindings[1]
            , (androidx.fragment.app.FragmentContainerView) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            );
        // Tags are reset on every view mapped by index once its reference is held in a field.
        this.avatar.setTag(null);
        this.contactName.setTag(null);
        this.contactNumber.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (org.linphone.views.MarqueeTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.remoteVideoSurface.setTag(null);
        // Stores this binding on the root view so that a later bind or lookup on that view returns
        // this same instance.
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings pass fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs bit 0x10; every mask that executeBindings tests (0x1f,
                // 0x1d, 0x1a, 0x18) contains 0x10, so this one bit makes every output be
                // recomputed.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic entry point keyed by BR id. Only BR.viewModel is accepted, and the cast throws if
     * the object is another type; false tells the caller that this layout has no variable with
     * that id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((org.linphone.activities.call.viewmodels.IncomingCallViewModel) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public void setViewModel(@Nullable org.linphone.activities.call.viewmodels.IncomingCallViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 lies in masks 0x1d, 0x1a and 0x18, so a new model refreshes the name, the
            // visibility and the address together.
            mDirtyFlags |= 0x8L;
        }
        // Notifies observers of this binding's own viewModel property, then schedules
        // executeBindings.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot number given earlier to updateLiveDataRegistration. A true result
     * means a bit was dirtied, so a rebind follows; unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelContact((androidx.lifecycle.MutableLiveData<org.linphone.core.Friend>) object, fieldId);
            case 1 :
                return onChangeViewModelEarlyMediaVideoEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelDisplayName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelContact(androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> ViewModelContact, int fieldId) {
        // LiveData changes are reported with BR._all; any other fieldId leaves the flags alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x1 is in mask 0x1d, so a new contact recomputes the displayed name.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEarlyMediaVideoEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelEarlyMediaVideoEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 is in mask 0x1a, which drives only the three visibility changes.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDisplayName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDisplayName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x4 is in mask 0x1d, so a display name change also re-runs the
                    // contact-name null check.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the binding's rebind schedule; every read below tolerates a null view model, null
     * LiveData and null values, and leaves the matching local at its default.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means that a change arriving during this pass
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelEarlyMediaVideoEnabledViewGONEViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int viewModelEarlyMediaVideoEnabledViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        java.lang.String viewModelContactContactNameViewModel = null;
        org.linphone.activities.call.viewmodels.IncomingCallViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> viewModelContact = null;
        java.lang.String voipOrContactName = null;
        java.lang.String viewModelAddress = null;
        java.lang.String viewModelDisplayNameValue = null;
        org.linphone.core.Friend viewModelContactValue = null;
        java.lang.Boolean viewModelEarlyMediaVideoEnabledGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDisplayName = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelEarlyMediaVideoEnabled = null;
        boolean viewModelEarlyMediaVideoEnabledSafeUnbox = false;
        boolean viewModelContactInt0 = false;

        // 0x1f covers bits 0 to 4, so only the local-only bits 0x20 to 0x400 can be set without
        // entering this block.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x1d covers contact, displayName, viewModel and invalidateAll.
            if ((dirtyFlags & 0x1dL) != 0) {

                if (viewModel != null) {
                    // read viewModel.contact
                    viewModelContact = viewModel.getContact();
                }
                // Points observer slot 0 at the current contact LiveData, so later emissions come
                // back through onFieldChange case 0.
                updateLiveDataRegistration(0, viewModelContact);


                if (viewModelContact != null) {
                    // read viewModel.contact.value
                    viewModelContactValue = viewModelContact.getValue();
                }


                if (viewModelContactValue != null) {
                    // read viewModel.contact.value.name
                    viewModelContactContactNameViewModel = viewModelContactValue.getName();
                }


                // read viewModel.contact.value.name == null
                viewModelContactInt0 = (viewModelContactContactNameViewModel) == (null);
                // The bits 0x100 and 0x80 exist only in this local copy; 0x100 decides below
                // whether displayName is read at all.
                if(viewModelContactInt0) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

            // 0x1a covers earlyMediaVideoEnabled, viewModel and invalidateAll.
            if ((dirtyFlags & 0x1aL) != 0) {

                if (viewModel != null) {
                    // read viewModel.earlyMediaVideoEnabled
                    viewModelEarlyMediaVideoEnabled = viewModel.getEarlyMediaVideoEnabled();
                }
                updateLiveDataRegistration(1, viewModelEarlyMediaVideoEnabled);


                if (viewModelEarlyMediaVideoEnabled != null) {
                    // read viewModel.earlyMediaVideoEnabled.value
                    viewModelEarlyMediaVideoEnabledGetValue = viewModelEarlyMediaVideoEnabled.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.earlyMediaVideoEnabled.value)
                viewModelEarlyMediaVideoEnabledSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelEarlyMediaVideoEnabledGetValue);
                // The local bits 0x20, 0x40, 0x200 and 0x400 are recorded but never tested later
                // in this method.
                if(viewModelEarlyMediaVideoEnabledSafeUnbox) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.earlyMediaVideoEnabled.value) ? View.GONE : View.VISIBLE
                viewModelEarlyMediaVideoEnabledViewGONEViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE = ((viewModelEarlyMediaVideoEnabledSafeUnbox) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.earlyMediaVideoEnabled.value) ? View.VISIBLE : View.GONE
                viewModelEarlyMediaVideoEnabledViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE = ((viewModelEarlyMediaVideoEnabledSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

            // The address is read from a plain getter, not from LiveData, so it refreshes only
            // when the model is replaced or invalidateAll runs.
            if ((dirtyFlags & 0x18L) != 0) {

                if (viewModel != null) {
                    // read viewModel.address
                    viewModelAddress = viewModel.getAddress();
                }
            }
        }

        // displayName is read and observed only when the contact has no name. For example, a
        // contact named "Ann" sets 0x80, this block is skipped and the name shown is "Ann"; a null
        // contact or a null name sets 0x100, so the displayName value is used instead.
        if ((dirtyFlags & 0x100L) != 0) {



                if (viewModel != null) {
                    // read viewModel.displayName
                    viewModelDisplayName = viewModel.getDisplayName();
                }
                // Points observer slot 2 at the displayName LiveData, which is why a later
                // displayName change dirties bit 0x4.
                updateLiveDataRegistration(2, viewModelDisplayName);


                if (viewModelDisplayName != null) {
                    // read viewModel.displayName.value
                    viewModelDisplayNameValue = viewModelDisplayName.getValue();
                }
        }

        if ((dirtyFlags & 0x1dL) != 0) {



                // read (viewModel.contact.value.name == null) ? (viewModel.displayName.value) : (viewModel.contact.value.name)
                voipOrContactName = ((viewModelContactInt0) ? (viewModelDisplayNameValue) : (viewModelContactContactNameViewModel));
        }
        if ((dirtyFlags & 0x18L) != 0) {

            // The avatar gets the whole view model through its own setter, and both address views
            // get the same string.
            this.avatar.setViewModel(viewModel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactNumber, viewModelAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelAddress);
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            // contactName and mboundView3 always show the same resolved name.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactName, voipOrContactName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, voipOrContactName);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The video container and the surface share one visibility, and mboundView5 always
            // takes the opposite one.
            this.mboundView2.setVisibility(viewModelEarlyMediaVideoEnabledViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView5.setVisibility(viewModelEarlyMediaVideoEnabledViewGONEViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE);
            this.remoteVideoSurface.setVisibility(viewModelEarlyMediaVideoEnabledViewVISIBLEAndroidViewViewVISIBLEAndroidViewViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.contact
        flag 1 (0x2L): viewModel.earlyMediaVideoEnabled
        flag 2 (0x4L): viewModel.displayName
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
        flag 5 (0x20L): viewModel.earlyMediaVideoEnabled ? View.GONE : View.VISIBLE
        flag 6 (0x40L): viewModel.earlyMediaVideoEnabled ? View.GONE : View.VISIBLE
        flag 7 (0x80L): (viewModel.contact.value.name == null) ? (viewModel.displayName.value) : (viewModel.contact.value.name)
        flag 8 (0x100L): (viewModel.contact.value.name == null) ? (viewModel.displayName.value) : (viewModel.contact.value.name)
        flag 9 (0x200L): viewModel.earlyMediaVideoEnabled ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.earlyMediaVideoEnabled ? View.VISIBLE : View.GONE
    flag mapping end*/
}
