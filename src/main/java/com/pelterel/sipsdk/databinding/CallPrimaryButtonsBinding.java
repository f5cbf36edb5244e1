/*
 * Abstract binding for the call_primary_buttons layout that holds one bindable controls view model
 * in mViewModel. The concrete subclass implements setViewModel and applies the model to the views;
 * getViewModel returns whatever was last set. The static inflate and bind methods go through
 * ViewDataBinding with the call_primary_buttons layout id, and the overloads without a component
 * use DataBindingUtil's default component.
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

/**
 * This class holds all bindings from call_primary_buttons.xml
 */
@SuppressWarnings("unchecked")
public abstract class CallPrimaryButtonsBinding extends ViewDataBinding {

    // variable name -> viewModel
        @Bindable
    protected org.linphone.activities.call.viewmodels.ControlsViewModel mViewModel;

    /**
     * localFieldCount tells the base class how many observable fields the subclass will register.
     */
    protected CallPrimaryButtonsBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        ) {
    super(bindingComponent, root, localFieldCount);
    }

    //getters for variables
        public org.linphone.activities.call.viewmodels.ControlsViewModel getViewModel() {
            // Null until setViewModel is called.
            return mViewModel;
        }

    /** Use {@link #setViewModel(org.linphone.activities.call.viewmodels.ControlsViewModel)} to change the bound view model */
    public abstract void setViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel viewModel);
    /**
     * root supplies layout parameters, and the view is added to it only when attachToRoot is true.
     */
    public static CallPrimaryButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallPrimaryButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CallPrimaryButtonsBinding>inflateInternal(inflater, R.layout.call_primary_buttons, root, attachToRoot, component);
    }
    public static CallPrimaryButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallPrimaryButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false attach mean the caller must add the returned root view itself.
        return ViewDataBinding.<CallPrimaryButtonsBinding>inflateInternal(inflater, R.layout.call_primary_buttons, null, false, component);
    }
    /**
     * Attaches a binding to a view already inflated from this layout.
     */
    public static CallPrimaryButtonsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallPrimaryButtonsBinding bind(@NonNull View view, @Nullable Object component) {
        return (CallPrimaryButtonsBinding)bind(component, view, R.layout.call_primary_buttons);
    }
}
