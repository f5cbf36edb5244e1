/*
 * Base binding for the history_detail_fragment layout: it holds the avatar, back button and top
 * bar views plus five bindable variables, three click listeners and two view models. The setters
 * are abstract and left to a subclass, while the getters return the stored fields. Each static
 * inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with that layout
 * resource, and uses the default binding component when none is given.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class HistoryDetailFragmentBinding extends ViewDataBinding {

    @NonNull
    public final org.linphone.contact.BigContactAvatarView avatar;

    @NonNull
    public final android.widget.ImageView back;

    @NonNull
    public final android.widget.LinearLayout topBar;

    @Bindable
    protected android.view.View.OnClickListener mBackClickListener;
    @Bindable
    protected android.view.View.OnClickListener mNewContactClickListener;
    @Bindable
    protected android.view.View.OnClickListener mContactClickListener;
    @Bindable
    protected org.linphone.activities.main.history.viewmodels.CallLogViewModel mViewModel;
    @Bindable
    protected org.linphone.activities.main.viewmodels.SharedMainViewModel mSharedMainViewModel;

    /**
     * The subclass passes in views already resolved from the mapped layout; _localFieldCount goes
     * to ViewDataBinding as the number of observed fields.
     */
    protected HistoryDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , org.linphone.contact.BigContactAvatarView avatar, android.widget.ImageView back, android.widget.LinearLayout topBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.back = back;
        this.topBar = topBar;
    }
    /**
     * A subclass setter stores into the matching protected field; until a setter is called, the
     * getter returns null.
     */
    public abstract void setBackClickListener(@Nullable android.view.View.OnClickListener BackClickListener);
    @Nullable
    public android.view.View.OnClickListener getBackClickListener() {
        return mBackClickListener;
    }

    public abstract void setNewContactClickListener(@Nullable android.view.View.OnClickListener NewContactClickListener);
    @Nullable
    public android.view.View.OnClickListener getNewContactClickListener() {
        return mNewContactClickListener;
    }

    public abstract void setContactClickListener(@Nullable android.view.View.OnClickListener ContactClickListener);
    @Nullable
    public android.view.View.OnClickListener getContactClickListener() {
        return mContactClickListener;
    }

    public abstract void setViewModel(@Nullable org.linphone.activities.main.history.viewmodels.CallLogViewModel ViewModel);
    @Nullable
    public org.linphone.activities.main.history.viewmodels.CallLogViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setSharedMainViewModel(@Nullable org.linphone.activities.main.viewmodels.SharedMainViewModel SharedMainViewModel);
    @Nullable
    public org.linphone.activities.main.viewmodels.SharedMainViewModel getSharedMainViewModel() {
        return mSharedMainViewModel;
    }

    /**
     * As with LayoutInflater, attachToRoot true adds the new view to root, and false uses root
     * only for layout params.
     */
    @NonNull
    public static HistoryDetailFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HistoryDetailFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The type argument only fixes the static type; the object returned is the binding class
        // registered for this layout resource.
        return androidx.databinding.ViewDataBinding.<HistoryDetailFragmentBinding>inflateInternal(inflater, com.pelterel.sipsdk.R.layout.history_detail_fragment, root, attachToRoot, component);
    }
    @NonNull
    public static HistoryDetailFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent and never attaches, so the caller must add the root view itself.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HistoryDetailFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        return androidx.databinding.ViewDataBinding.<HistoryDetailFragmentBinding>inflateInternal(inflater, com.pelterel.sipsdk.R.layout.history_detail_fragment, null, false, component);
    }
    @NonNull
    public static HistoryDetailFragmentBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static HistoryDetailFragmentBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The cast holds only when view was inflated from history_detail_fragment; a view from
        // another layout yields a different binding class.
        return (HistoryDetailFragmentBinding)bind(component, view, com.pelterel.sipsdk.R.layout.history_detail_fragment);
    }
}
