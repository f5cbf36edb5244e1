/*
 * Declares the binding type for the contact_detail_cell layout, which carries a single @Bindable
 * ContactNumberOrAddressData value. The getter returns the stored field, while setData is left
 * abstract for a subclass that stores it and refreshes the views. The static inflate and bind
 * overloads end in ViewDataBinding.inflateInternal or bind with R.layout.contact_detail_cell, use
 * DataBindingUtil.getDefaultComponent() when no component is given, and cast the result to this
 * type.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

import org.linphone.activities.main.contact.data.ContactNumberOrAddressData;

public abstract class ContactDetailCellBinding extends ViewDataBinding {

    /**
     * Starts as null, and getData returns it exactly as stored.
     */
    @Bindable
    protected ContactNumberOrAddressData mData;

    protected ContactDetailCellBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(ContactNumberOrAddressData data);

    public ContactNumberOrAddressData getData() {
        return mData;
    }

    @NonNull
    public static ContactDetailCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @SuppressWarnings("unused")
    @Deprecated
    public static ContactDetailCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object component) {
        // When attachToRoot is false, the root only lends layout parameters; when it is true, the
        // inflated view is added to the root.
        return (ContactDetailCellBinding)ViewDataBinding.inflateInternal(inflater, R.layout.contact_detail_cell,
            root, attachToRoot, component);
    }

    @NonNull
    public static ContactDetailCellBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @SuppressWarnings("unused")
    @Deprecated
    public static ContactDetailCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view is inflated detached and without a container's layout
        // parameters.
        return (ContactDetailCellBinding)ViewDataBinding.inflateInternal(inflater, R.layout.contact_detail_cell, null,
            false, component);
    }

    public static ContactDetailCellBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @SuppressWarnings("unused")
    @Deprecated
    public static ContactDetailCellBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from contact_detail_cell instead of inflating a new one.
        return (ContactDetailCellBinding)bind(component, view, R.layout.contact_detail_cell);
    }
}
