/*
 * Declares the binding for the conference_paused layout: a single bindable conference view model
 * plus static factories. The inflate overloads inflate that layout, either attached to a parent or
 * not, and bind attaches to a view that is already inflated. The overloads without a component use
 * DataBindingUtil's default component. The concrete subclass supplies setConferenceViewModel and
 * the view updates.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class ConferencePausedBinding extends androidx.databinding.ViewDataBinding {
    // variables
    @Bindable
    protected org.linphone.activities.call.viewmodels.ConferenceViewModel mConferenceViewModel;

    /**
     * _localFieldCount is the number of observed-field slots the subclass needs, and it is passed
     * straight to ViewDataBinding.
     */
    protected ConferencePausedBinding(Object _bindingComponent, View _root, int _localFieldCount
) {
        super(_bindingComponent, _root, _localFieldCount
);
    }
    public abstract void setConferenceViewModel(@Nullable org.linphone.activities.call.viewmodels.ConferenceViewModel ConferenceViewModel);
    @Nullable
    public org.linphone.activities.call.viewmodels.ConferenceViewModel getConferenceViewModel() {
        return mConferenceViewModel;
    }
    @NonNull
    public static ConferencePausedBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ConferencePausedBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, LayoutInflater uses root only to build layout parameters for
        // the inflated view.
        return androidx.databinding.ViewDataBinding.<ConferencePausedBinding>inflateInternal(inflater, com.pelterel.sipsdk.R.layout.conference_paused, root, attachToRoot, component);
    }
    @NonNull
    public static ConferencePausedBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ConferencePausedBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the returned binding's root is not attached to any view
        // group.
        return androidx.databinding.ViewDataBinding.<ConferencePausedBinding>inflateInternal(inflater, com.pelterel.sipsdk.R.layout.conference_paused, null, false, component);
    }
    public static ConferencePausedBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConferencePausedBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Looks up the binding for a view already inflated from conference_paused, using that
        // layout id, and casts the result to this type.
        return (ConferencePausedBinding)bind(component, view, com.pelterel.sipsdk.R.layout.conference_paused);
    }
    }
