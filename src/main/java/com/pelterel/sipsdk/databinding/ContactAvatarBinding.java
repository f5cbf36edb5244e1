/*
 * Declares the binding type for the contact_avatar layout: ten @Bindable fields hold the avatar
 * state, plain getters read them back, and the setters are left abstract so a subclass can store
 * each value and refresh the matching views. The static inflate and bind overloads all end in
 * ViewDataBinding.inflateInternal or bind with R.layout.contact_avatar, and cast the result to
 * this type. The overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.pelterel.sipsdk.databinding;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

public abstract class ContactAvatarBinding extends ViewDataBinding {

    /**
     * Every field is boxed, so each may stay null until its setter runs; where the implementation
     * unboxes a field for a view, null reads as false or 0.
     */
    @Bindable
    protected Boolean mGeneratedAvatarVisibility;
    @Bindable
    protected Boolean mGroupChatAvatarVisibility;
    @Bindable
    protected Boolean mSecurityBadgeVisibility;
    @Bindable
    protected Boolean mShowLimeCapability;
    @Bindable
    protected Integer mSecurityIcon;
    @Bindable
    protected Integer mSecurityContentDescription;
    @Bindable
    protected String mInitials;
    @Bindable
    protected Uri mImagePath;
    @Bindable
    protected Boolean mBorderVisibility;
    @Bindable
    protected Integer mBackgroundColor;

    /**
     * _localFieldCount goes straight to ViewDataBinding and is the number of observable fields the
     * binding may track.
     */
    protected ContactAvatarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Implementations store the value and schedule a rebind; each getter only returns the stored
     * field and never reads anything back from the views.
     */
    public abstract void setGeneratedAvatarVisibility(Boolean generatedAvatarVisibility);

    public Boolean getGeneratedAvatarVisibility() {
        return mGeneratedAvatarVisibility;
    }

    public abstract void setGroupChatAvatarVisibility(Boolean groupChatAvatarVisibility);

    public Boolean getGroupChatAvatarVisibility() {
        return mGroupChatAvatarVisibility;
    }

    public abstract void setSecurityBadgeVisibility(Boolean securityBadgeVisibility);

    public Boolean getSecurityBadgeVisibility() {
        return mSecurityBadgeVisibility;
    }

    public abstract void setShowLimeCapability(Boolean showLimeCapability);

    public Boolean getShowLimeCapability() {
        return mShowLimeCapability;
    }

    public abstract void setSecurityIcon(Integer securityIcon);

    public Integer getSecurityIcon() {
        return mSecurityIcon;
    }

    public abstract void setSecurityContentDescription(Integer securityContentDescription);

    public Integer getSecurityContentDescription() {
        return mSecurityContentDescription;
    }

    public abstract void setInitials(String initials);

    public String getInitials() {
        return mInitials;
    }

    public abstract void setImagePath(Uri imagePath);

    public Uri getImagePath() {
        return mImagePath;
    }

    public abstract void setBorderVisibility(Boolean borderVisibility);

    public Boolean getBorderVisibility() {
        return mBorderVisibility;
    }

    public abstract void setBackgroundColor(Integer backgroundColor);

    public Integer getBackgroundColor() {
        return mBackgroundColor;
    }

    @NonNull
    public static ContactAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContactAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ContactAvatarBinding)ViewDataBinding.inflateInternal(inflater, R.layout.contact_avatar, root, attachToRoot, component);
    }

    @NonNull
    public static ContactAvatarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the view is detached and gets no layout parameters from a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContactAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ContactAvatarBinding)ViewDataBinding.inflateInternal(inflater, R.layout.contact_avatar, null, false, component);
    }

    public static ContactAvatarBinding bind(@NonNull View view) {
        // Wraps a view already inflated from contact_avatar instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContactAvatarBinding bind(@NonNull View view, @Nullable Object component) {
        return (ContactAvatarBinding)bind(component, view, R.layout.contact_avatar);
    }
}
