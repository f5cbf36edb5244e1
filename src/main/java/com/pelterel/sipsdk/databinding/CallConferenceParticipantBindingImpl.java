/*
 * Binds one conference participant row. The avatar gets the participant data object. A marquee
 * text shows the contact's name or, when that name is null, the participant's display name. A
 * remove button is visible only while the local user is conference admin. The contact, displayName
 * and isMeAdmin LiveData are observed in slots 1, 0 and 2; their change handlers and setData only
 * set dirty bits, and executeBindings later consumes the bits and updates only the views that
 * depend on them. A click on the remove button calls removeFromConference on the current data.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

public class CallConferenceParticipantBindingImpl extends CallConferenceParticipantBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The chronometer has no bound expression, so it is found by its view id and placed at
        // index 4 of the mapBindings array.
        sViewsWithIds.put(R.id.call_timer, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final org.linphone.views.MarqueeTextView mboundView2;
    /**
     * The remove button at index 3; both its visibility and its click depend on the data.
     */
    @NonNull
    private final android.widget.ImageView mboundView3;
    // listeners
    private final View.OnClickListener mCallback4;

    public CallConferenceParticipantBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CallConferenceParticipantBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed LiveData slots: 0 displayName, 1 contact, 2 isMeAdmin. bindings[1] and
        // bindings[4] become the public avatar and callTimer fields.
        super(bindingComponent, root, 3
            , (org.linphone.contact.ContactAvatarView) bindings[1]
            , (android.widget.Chronometer) bindings[4]
            );
        this.avatar.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (org.linphone.views.MarqueeTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit. Every mask in executeBindings (0x1f, 0x1b, 0x1c,
                // 0x18, 0x10) includes it, so the avatar, name, admin button and its click
                // listener are all set.
                mDirtyFlags = 0x10L;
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
        // Returns false for any other variable id; a wrong value class fails the cast.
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
            // 0x8 is in every mask except 0x10 alone. A new data object therefore refreshes the
            // avatar, name and admin button but does not re-attach the click listener, which reads
            // mData at click time anyway.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots match the ids given to updateLiveDataRegistration in executeBindings. Each handler
        // marks its bit only for BR._all and returns false otherwise.
        switch (localFieldId) {
            case 0 :
                return onChangeDataDisplayName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataContact((androidx.lifecycle.MutableLiveData<org.linphone.core.Friend>) object, fieldId);
            case 2 :
                return onChangeDataIsMeAdmin((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataDisplayName(androidx.lifecycle.MutableLiveData<java.lang.String> DataDisplayName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataContact(androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> DataContact, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataIsMeAdmin(androidx.lifecycle.MutableLiveData<java.lang.Boolean> DataIsMeAdmin, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and cleared under the lock, so changes made during this pass
            // schedule another one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataIsMeAdminViewVISIBLEViewGONE = 0;
        java.lang.String dataDisplayNameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataDisplayName = null;
        boolean dataIsMeAdminGetValue = false;
        org.linphone.activities.call.data.ConferenceParticipantData data = mData;
        androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> dataContact = null;
        java.lang.String dataContactGetValueGetName = null;
        org.linphone.core.Friend dataContactGetValue = null;
        boolean dataContactGetValueGetNameJavaLangObjectNull = false;
        java.lang.String displayedName = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> dataIsMeAdmin = null;

        // 0x1f is any bit from 0x1 to 0x10, so any change at all enters this block.
        if ((dirtyFlags & 0x1fL) != 0) {


                // 0x1b covers displayName, contact, new data and full rebinds. The contact is
                // re-read even when only the display name changed, because the shown text depends
                // on whether the contact name is null.
                if ((dirtyFlags & 0x1bL) != 0) {
                        // read data != null ? data.contact : null
                        dataContact = (((data) != null) ? (data.getContact()) : (null));
                        updateLiveDataRegistration(1, dataContact);


                        if (dataContact != null) {
                            // read data.contact.getValue()
                            dataContactGetValue = dataContact.getValue();
                        }
                        // A null data object, contact LiveData or contact value each leave the
                        // name null.
                        if (dataContactGetValue != null) {
                            // read data.contact.getValue().getName()
                            dataContactGetValueGetName = dataContactGetValue.getName();
                        }


                        // read data.contact.getValue().getName() == null
                        dataContactGetValueGetNameJavaLangObjectNull = (dataContactGetValueGetName) == (null);
                    // Local branch bit 0x40 marks a null contact name and enables the display-name
                    // read below. 0x20 marks a non-null name; in that case displayName is neither
                    // read nor re-registered on this pass.
                    if((dirtyFlags & 0x1bL) != 0) {
                        if(dataContactGetValueGetNameJavaLangObjectNull) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                    }
                }
                // 0x1c covers isMeAdmin changes, new data and full rebinds. A null data object or
                // null value unboxes to false, which hides the remove button.
                if ((dirtyFlags & 0x1cL) != 0) {


                        // read data != null ? data.isMeAdmin : null
                        dataIsMeAdmin = (((data) != null) ? (data.isMeAdmin()) : (null));
                        updateLiveDataRegistration(2, dataIsMeAdmin);


                        // read safeUnbox(data.isMeAdmin.getValue())
                        dataIsMeAdminGetValue = ViewDataBinding.safeUnbox(((dataIsMeAdmin) != null) ? (dataIsMeAdmin.getValue()) : (null));
                    if((dirtyFlags & 0x1cL) != 0) {
                        if(dataIsMeAdminGetValue) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }


                        // read safeUnbox(data.isMeAdmin.getValue()) ? View.VISIBLE : View.GONE
                        dataIsMeAdminViewVISIBLEViewGONE = ((dataIsMeAdminGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // Example: a null contact name with displayName holding some text makes displayedName that
        // text. A non-null contact name is shown instead, and dataDisplayNameGetValue stays null.
        if ((dirtyFlags & 0x40L) != 0) {
                // read data != null ? data.displayName : null
                dataDisplayName = (((data) != null) ? (data.getDisplayName()) : (null));
                updateLiveDataRegistration(0, dataDisplayName);


                if (dataDisplayName != null) {
                    // read data.displayName.getValue()
                    dataDisplayNameGetValue = dataDisplayName.getValue();
                }
        }

        if ((dirtyFlags & 0x1bL) != 0) {
                // read data.contact.getValue().getName() == null ? data.displayName.getValue() : data.contact.getValue().getName()
                displayedName = ((dataContactGetValueGetNameJavaLangObjectNull) ? (dataDisplayNameGetValue) : (dataContactGetValueGetName));
        }
        // The avatar gets the whole data object, so it is refreshed only when the object is
        // replaced or on a full rebind, not when one of the object's LiveData values changes.
        if ((dirtyFlags & 0x18L) != 0) {
            this.avatar.setData(data);
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, displayedName);
        }
        // The remove listener is attached only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.mboundView3.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.mboundView3.setVisibility(dataIsMeAdminViewVISIBLEViewGONE);
        }
    }
    /**
     * sourceId is not checked, since this binding creates only one callback, with id 1. mData is
     * copied to a local so a concurrent setData cannot null it between the check and the call. A
     * click with no data does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // data
        org.linphone.activities.call.data.ConferenceParticipantData data = mData;
        // data != null
        boolean dataJavaLangObjectNull = false;



        dataJavaLangObjectNull = (data) != (null);
        if (dataJavaLangObjectNull) {


            data.removeFromConference();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
