/*
 * Binds the contact detail layout to its data. It holds the avatar, back and top bar views taken
 * from the layout, plus five bindable variables: back, delete and edit click listeners, a contact
 * view model and a shared main view model. Their setters are abstract and left to a concrete
 * subclass. Instances come from inflate, which builds the layout from
 * R.layout.contact_detail_fragment, or from bind, which wraps a view already inflated from it.
 * Overloads without a component pass DataBindingUtil.getDefaultComponent().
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

import org.linphone.activities.main.contact.viewmodels.ContactViewModel;
import org.linphone.activities.main.viewmodels.SharedMainViewModel;
import org.linphone.contact.BigContactAvatarView;

public abstract class ContactDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final BigContactAvatarView avatar;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Bindable variables may be null; each getter returns its field as it stands, with no default.
   */
  @Bindable
  protected View.OnClickListener mBackClickListener;

  @Bindable
  protected View.OnClickListener mDeleteClickListener;

  @Bindable
  protected View.OnClickListener mEditClickListener;

  @Bindable
  protected ContactViewModel mViewModel;

  @Bindable
  protected SharedMainViewModel mSharedMainViewModel;

  /**
   * Keeps the view references handed in by the caller; the binding component, root view and local
   * field count go to ViewDataBinding.
   */
  protected ContactDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BigContactAvatarView avatar, ImageView back, LinearLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.back = back;
    this.topBar = topBar;
  }

  /**
   * Abstract, so how a new listener reaches the field and the views depends on the subclass.
   */
  public abstract void setBackClickListener(@Nullable View.OnClickListener backClickListener);

  @Nullable
  public View.OnClickListener getBackClickListener() {
    return mBackClickListener;
  }

  public abstract void setDeleteClickListener(@Nullable View.OnClickListener deleteClickListener);

  @Nullable
  public View.OnClickListener getDeleteClickListener() {
    return mDeleteClickListener;
  }

  public abstract void setEditClickListener(@Nullable View.OnClickListener editClickListener);

  @Nullable
  public View.OnClickListener getEditClickListener() {
    return mEditClickListener;
  }

  public abstract void setViewModel(@Nullable ContactViewModel viewModel);

  @Nullable
  public ContactViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setSharedMainViewModel(
      @Nullable SharedMainViewModel sharedMainViewModel);

  @Nullable
  public SharedMainViewModel getSharedMainViewModel() {
    return mSharedMainViewModel;
  }

  @NonNull
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component and the same layout, parent and attach flag as the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root.
    return ViewDataBinding.<ContactDetailFragmentBinding>inflateInternal(inflater, R.layout.contact_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the returned root view to a
    // hierarchy itself.
    return ViewDataBinding.<ContactDetailFragmentBinding>inflateInternal(inflater, R.layout.contact_detail_fragment, null, false, component);
  }

  @NonNull
  public static ContactDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding.bind for this layout id is cast to this type.
    return (ContactDetailFragmentBinding)bind(component, view, R.layout.contact_detail_fragment);
  }
}
