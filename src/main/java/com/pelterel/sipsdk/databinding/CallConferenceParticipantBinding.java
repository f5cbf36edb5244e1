/*
 * Declares the binding type for a conference participant row in the call_conference_participant
 * layout. It exposes the avatar and the call timer chronometer as public fields, keeps the bound
 * participant data in mData, and provides static inflate and bind factories. The overloads without
 * a component pass the default binding component to the deprecated ones.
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

public abstract class CallConferenceParticipantBinding extends ViewDataBinding {
    /**
     * During a rebind it receives the whole participant data object whenever data is set or
     * everything is invalidated.
     */
    @NonNull
    public final org.linphone.contact.ContactAvatarView avatar;
    /**
     * The subclass's executeBindings never writes to the timer; it is exposed as a field so other
     * code can configure it.
     */
    @NonNull
    public final android.widget.Chronometer callTimer;
    @Bindable
    protected org.linphone.activities.call.data.ConferenceParticipantData mData;

    protected CallConferenceParticipantBinding(Object _bindingComponent, View _root, int _localFieldCount
        , org.linphone.contact.ContactAvatarView avatar
        , android.widget.Chronometer callTimer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.callTimer = callTimer;
    }
    /**
     * Implemented by the subclass, which stores the data in mData and sets dirty bit 0x8 so the
     * next rebind refreshes the row.
     */
    public abstract void setData(@Nullable org.linphone.activities.call.data.ConferenceParticipantData Data);
    @Nullable
    public org.linphone.activities.call.data.ConferenceParticipantData getData() {
        return mData;
    }
    @NonNull
    public static CallConferenceParticipantBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return CallConferenceParticipantBinding.inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CallConferenceParticipantBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (CallConferenceParticipantBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.call_conference_participant, root, attachToRoot, component);
    }
    @NonNull
    public static CallConferenceParticipantBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return CallConferenceParticipantBinding.inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CallConferenceParticipantBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates detached from any parent; the caller must attach the returned root view.
        return (CallConferenceParticipantBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.call_conference_participant, null, false, component);
    }
    @NonNull
    public static CallConferenceParticipantBinding bind(@NonNull android.view.View view) {
        return CallConferenceParticipantBinding.bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CallConferenceParticipantBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast throws ClassCastException if the view's binding is of another type.
        return (CallConferenceParticipantBinding)bind(component, view, R.layout.call_conference_participant);
    }
}
