/*
 * Binds a paused-call row to a call view model, showing an avatar, a name, a timer view and a
 * resume button that calls the model's resume(). Changes reach it through setViewModel,
 * invalidateAll and the two observed LiveData fields (contact and display name), each of which ORs
 * a bit into mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits
 * under the object's lock and updates only the views whose bits are set. The shown name is the
 * contact's name, falling back to the display name LiveData when the contact or its name is null.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

/**
 * Implementing OnClickListener.Listener lets the resume listener created in the constructor route
 * its clicks back into _internalCallbackOnClick.
 */
public class CallPausedBindingImpl extends CallPausedBinding implements OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings resolves only this layout's own views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The call timer is found by its view id and placed in slot 4 of the bindings array; the
        // views in slots 0 to 3 are found by their binding tags, which the constructor then
        // clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.call_timer, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final org.linphone.views.MarqueeTextView displayNameText;
    @NonNull
    private final android.widget.ImageView resumeButton;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener resumeClickListener;

    public CallPausedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a five-slot array: 0 root layout, 1 avatar, 2 name
        // text, 3 resume image, 4 timer.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CallPausedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of LiveData fields observed, local ids 0 (contact) and 1 (display name),
        // the same slots used by onFieldChange and updateLiveDataRegistration.
        super(bindingComponent, root, 2
            , (org.linphone.contact.ContactAvatarView) bindings[1]
            , (android.widget.Chronometer) bindings[4]
            );
        this.avatar.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.displayNameText = (org.linphone.views.MarqueeTextView) bindings[2];
        this.displayNameText.setTag(null);
        this.resumeButton = (android.widget.ImageView) bindings[3];
        this.resumeButton.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        resumeClickListener = new OnClickListener(this, 1);
        // Sets the full-refresh bit 0x8 so the first rebind attaches the click listener and fills
        // the avatar and name.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs because every mask tested in executeBindings includes
                // 0x8, so other pending bits add nothing.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True between a change and the next executeBindings, which zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is recognised; any other id changes nothing and returns false. A
        // non-null value of another type fails the cast with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((org.linphone.activities.call.viewmodels.CallViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable org.linphone.activities.call.viewmodels.CallViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 marks a new view model, which re-reads both LiveData fields and re-sets the
            // avatar.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration; an unknown slot returns
        // false and triggers no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelContact((androidx.lifecycle.MutableLiveData<org.linphone.core.Friend>) object, fieldId);
            case 1 :
                return onChangeViewModelDisplayName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelContact(androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> ViewModelContact, int fieldId) {
        // Only a whole-object change (BR._all, the id LiveData updates carry) sets bit 0x1;
        // returning true tells the base class a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDisplayName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDisplayName, int fieldId) {
        // Same rule for the display name with bit 0x2; because 0x2 lies inside mask 0xf, a
        // display-name change also re-reads the contact in executeBindings.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the same lock the setters use means a change made
        // during binding sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.linphone.activities.call.viewmodels.CallViewModel viewModel = mViewModel;
        java.lang.String viewModelContactName = null;
        org.linphone.core.Friend viewModelContactValue = null;
        androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> viewModelContact = null;
        boolean viewModelDisplayNameEmpty = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDisplayName = null;
        java.lang.String viewModelDisplayNameValue = null;

        // 0x1f covers the four stored bits plus 0x10, which is only added to the local copy below.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0xfL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.contact
                        viewModelContact = viewModel.getContact();
                    }
                // Moves the slot 0 observer to the current contact LiveData, or drops it when null
                // is passed because the model is null.
                updateLiveDataRegistration(0, viewModelContact);


                if (viewModelContact != null) {
                    // read viewModel.contact.getValue()
                    viewModelContactValue = viewModelContact.getValue();
                }


                if (viewModelContactValue != null) {
                    // read viewModel.contact.getValue().getName()
                    viewModelContactName = viewModelContactValue.getName();
                }


                // A null contact, or one whose getName() returns null, counts as empty and selects
                // local bit 0x20; otherwise 0x10 is set and the display name is not read.
                viewModelDisplayNameEmpty = (viewModelContactName) == (null);
                if ((dirtyFlags & 0xfL) != 0) {
                    if (viewModelDisplayNameEmpty) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }

            // Reached only when the contact name is null: for example, when the contact LiveData
            // holds null, displayName is read here and its value is shown instead.
            if ((dirtyFlags & 0x20L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.displayName
                        viewModelDisplayName = viewModel.getDisplayName();
                    }
                updateLiveDataRegistration(1, viewModelDisplayName);


                if (viewModelDisplayName != null) {
                    // read viewModel.displayName.getValue()
                    viewModelDisplayNameValue = viewModelDisplayName.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xfL) != 0) {
                if (viewModelDisplayNameEmpty) {
                    // fall back to viewModel.displayName.getValue() when the contact has no name
                    viewModelContactName = viewModelDisplayNameValue;
                }
        }
        // batch finished

        if ((dirtyFlags & 0xcL) != 0) {

            // The avatar gets the whole view model and is re-set only on a new model or a full
            // refresh (mask 0xc), not when the contact or display name changes.
            this.avatar.setData(viewModel);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // Any of the four stored bits rewrites the text, which is null when both the contact
            // name and the display name are null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.displayNameText, viewModelContactName);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Only the full-refresh bit attaches the listener; because the listener reads
            // mViewModel at click time, a later setViewModel needs no re-attachment.
            this.resumeButton.setOnClickListener(resumeClickListener);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        org.linphone.activities.call.viewmodels.CallViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // sourceId is not checked because the resume listener (id 1) is the only one. mViewModel
        // is copied to a local first so the null check and the call use the same object; a click
        // with no view model does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.resume();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
