/*
 * Abstract binding for the call_paused_cell layout that carries one bindable call view model, kept
 * in mData and read back through getData. A subclass implements setData and updates the views. The
 * static inflate and bind methods create or attach an instance through ViewDataBinding with the
 * call_paused_cell layout id, and the overloads without a component pass DataBindingUtil's default
 * component.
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
 * This class holds all bindings from call_paused_cell.xml
 */
@SuppressWarnings("unchecked")
public abstract class CallPausedCellBinding extends ViewDataBinding {

    // variable name -> data
        @Bindable
    protected org.linphone.activities.call.viewmodels.CallViewModel mData;

    /**
     * localFieldCount is the number of observable fields the concrete subclass will register with
     * the base class.
     */
    protected CallPausedCellBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
        ) {
    super(bindingComponent, root, localFieldCount);
    }

    //getters for variables
        public org.linphone.activities.call.viewmodels.CallViewModel getData() {
            // Returns the value last given to setData, or null before any call.
            return mData;
        }

    /** Use {@link #setData(org.linphone.activities.call.viewmodels.CallViewModel)} to change the bound data */
    public abstract void setData(@Nullable org.linphone.activities.call.viewmodels.CallViewModel data);
    /**
     * root supplies layout parameters, and the view is added to it only when attachToRoot is true.
     */
    public static CallPausedCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallPausedCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CallPausedCellBinding>inflateInternal(inflater, R.layout.call_paused_cell, root, attachToRoot, component);
    }
    public static CallPausedCellBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallPausedCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false attach mean the returned root view has no parent; the caller
        // must add it.
        return ViewDataBinding.<CallPausedCellBinding>inflateInternal(inflater, R.layout.call_paused_cell, null, false, component);
    }
    /**
     * Attaches a binding to a view already inflated from this layout instead of inflating a new
     * one.
     */
    public static CallPausedCellBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallPausedCellBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the library mapping call_paused_cell to a binding of this type.
        return (CallPausedCellBinding)bind(component, view, R.layout.call_paused_cell);
    }
}
