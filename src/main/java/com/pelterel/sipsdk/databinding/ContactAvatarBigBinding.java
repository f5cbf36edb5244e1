/*
 * Declares the binding for the contact_avatar_big layout, which holds five bindable inputs: two
 * Boolean visibility switches, the initials text and two image URIs. The getters return the stored
 * fields. The concrete subclass implements the abstract setters and turns these values into view
 * updates. The static inflate and bind overloads create or attach the binding for that layout,
 * using DataBindingUtil's default component when none is given.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class ContactAvatarBigBinding extends androidx.databinding.ViewDataBinding {
    // variables
    @Bindable
    protected Boolean mGeneratedAvatarVisibility;
    @Bindable
    protected String mInitials;
    @Bindable
    protected android.net.Uri mThumbnailPath;
    @Bindable
    protected android.net.Uri mImagePath;
    @Bindable
    protected Boolean mBorderVisibility;

    /**
     * _localFieldCount is handed unchanged to ViewDataBinding as the number of observed slots the
     * subclass needs.
     */
    protected ContactAvatarBigBinding(Object _bindingComponent, View _root, int _localFieldCount
) {
        super(_bindingComponent, _root, _localFieldCount
);
    }
    /**
     * The type is Boolean rather than boolean, so null is allowed; the implementation unboxes null
     * to false and hides the affected views.
     */
    public abstract void setGeneratedAvatarVisibility(@Nullable Boolean GeneratedAvatarVisibility);
    @Nullable
    public Boolean getGeneratedAvatarVisibility() {
        return mGeneratedAvatarVisibility;
    }
    public abstract void setInitials(@Nullable String Initials);
    @Nullable
    public String getInitials() {
        return mInitials;
    }
    /**
     * The thumbnail path and the full image path are separate inputs, and the implementation loads
     * each into its own view.
     */
    public abstract void setThumbnailPath(@Nullable android.net.Uri ThumbnailPath);
    @Nullable
    public android.net.Uri getThumbnailPath() {
        return mThumbnailPath;
    }
    public abstract void setImagePath(@Nullable android.net.Uri ImagePath);
    @Nullable
    public android.net.Uri getImagePath() {
        return mImagePath;
    }
    public abstract void setBorderVisibility(@Nullable Boolean BorderVisibility);
    @Nullable
    public Boolean getBorderVisibility() {
        return mBorderVisibility;
    }
    @NonNull
    public static ContactAvatarBigBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ContactAvatarBigBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id passed here fixes which layout is inflated for this binding type.
        return androidx.databinding.ViewDataBinding.<ContactAvatarBigBinding>inflateInternal(inflater, com.pelterel.sipsdk.R.layout.contact_avatar_big, root, attachToRoot, component);
    }
    @NonNull
    public static ContactAvatarBigBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ContactAvatarBigBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the returned binding's root is not attached to any view
        // group.
        return androidx.databinding.ViewDataBinding.<ContactAvatarBigBinding>inflateInternal(inflater, com.pelterel.sipsdk.R.layout.contact_avatar_big, null, false, component);
    }
    public static ContactAvatarBigBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ContactAvatarBigBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Looks up the binding for a view already inflated from contact_avatar_big and casts it to
        // this type.
        return (ContactAvatarBigBinding)bind(component, view, com.pelterel.sipsdk.R.layout.contact_avatar_big);
    }
    }
