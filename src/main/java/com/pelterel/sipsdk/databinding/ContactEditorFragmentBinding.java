/*
 * Binds the contact editor layout (R.layout.contact_editor_fragment) to code. It keeps final
 * references to its avatar, cancel, ok and top-bar views, plus bindable listener and view-model
 * fields that the layout's expressions read. The setters are abstract and left to a subclass,
 * while each getter returns the last stored value, which is null until it is set. The static
 * inflate and bind methods create or attach an instance through ViewDataBinding, and every
 * overload resolves to the same layout.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

import org.linphone.activities.main.contact.viewmodels.ContactEditorViewModel;
import org.linphone.contact.BigContactAvatarView;

public abstract class ContactEditorFragmentBinding extends ViewDataBinding {
  @NonNull
  public final BigContactAvatarView avatar;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final ImageView ok;

  @NonNull
  public final LinearLayout topBar;

  @Bindable
  protected View.OnClickListener mBackClickListener;

  @Bindable
  protected View.OnClickListener mAvatarClickListener;

  @Bindable
  protected View.OnClickListener mSaveChangesClickListener;

  @Bindable
  protected ContactEditorViewModel mViewModel;

  protected ContactEditorFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BigContactAvatarView avatar, ImageView cancel, ImageView ok, LinearLayout topBar) {
    // The local field count passes straight to ViewDataBinding, and the view references below must
    // already exist inside the root view.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.cancel = cancel;
    this.ok = ok;
    this.topBar = topBar;
  }

  public abstract void setBackClickListener(@Nullable View.OnClickListener backClickListener);

  @Nullable
  public View.OnClickListener getBackClickListener() {
    return mBackClickListener;
  }

  public abstract void setAvatarClickListener(@Nullable View.OnClickListener avatarClickListener);

  @Nullable
  public View.OnClickListener getAvatarClickListener() {
    return mAvatarClickListener;
  }

  public abstract void setSaveChangesClickListener(
      @Nullable View.OnClickListener saveChangesClickListener);

  @Nullable
  public View.OnClickListener getSaveChangesClickListener() {
    return mSaveChangesClickListener;
  }

  public abstract void setViewModel(@Nullable ContactEditorViewModel viewModel);

  @Nullable
  public ContactEditorViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ContactEditorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so this call is equivalent to the four-argument
    // overload given that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContactEditorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated tree is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ContactEditorFragmentBinding>inflateInternal(inflater, R.layout.contact_editor_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ContactEditorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContactEditorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned view is detached and gets no parent layout
    // parameters.
    return ViewDataBinding.<ContactEditorFragmentBinding>inflateInternal(inflater, R.layout.contact_editor_fragment, null, false, component);
  }

  @NonNull
  public static ContactEditorFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContactEditorFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being the root of the contact_editor_fragment layout.
    return (ContactEditorFragmentBinding)bind(component, view, R.layout.contact_editor_fragment);
  }
}
