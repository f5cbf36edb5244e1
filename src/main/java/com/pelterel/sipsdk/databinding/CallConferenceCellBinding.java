/*
 * Declares the binding type for one conference participant cell. It holds the bound participant
 * data and offers static factories that inflate the call_conference_cell layout or bind an already
 * inflated view. The overloads without a component pass the default binding component to the
 * deprecated ones, which do the work.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

import org.linphone.activities.call.data.ConferenceParticipantData;

public abstract class CallConferenceCellBinding extends ViewDataBinding {
    @Bindable
    protected ConferenceParticipantData mData;

    protected CallConferenceCellBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    /**
     * Implemented by the subclass, which stores the value in mData and schedules a rebind; getData
     * only returns the stored field.
     */
    public abstract void setData(@Nullable ConferenceParticipantData Data);
    @Nullable
    public ConferenceParticipantData getData() {
        return mData;
    }
    @NonNull
    public static CallConferenceCellBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return CallConferenceCellBinding.inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CallConferenceCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root supplies layout parameters and, when attachToRoot is true, becomes the parent of
        // the inflated view.
        return (CallConferenceCellBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.call_conference_cell, root, attachToRoot, component);
    }
    @NonNull
    public static CallConferenceCellBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return CallConferenceCellBinding.inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CallConferenceCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a parent itself.
        return (CallConferenceCellBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.call_conference_cell, null, false, component);
    }
    @NonNull
    public static CallConferenceCellBinding bind(@NonNull android.view.View view) {
        return CallConferenceCellBinding.bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CallConferenceCellBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast throws ClassCastException if the binding found for the view is not of this
        // type.
        return (CallConferenceCellBinding)bind(component, view, R.layout.call_conference_cell);
    }
}
