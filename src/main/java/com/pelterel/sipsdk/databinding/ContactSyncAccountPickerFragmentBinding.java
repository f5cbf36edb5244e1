/*
 * Binds the contact_sync_account_picker_fragment layout to one variable, a click listener. A
 * subclass hands in the accountsList view and implements the setter that pushes the listener onto
 * the views. Every inflate and bind overload ends in ViewDataBinding.inflateInternal or bind with
 * that same layout id. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(), so callers normally use inflate(inflater, root,
 * attachToRoot) or bind(view).
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

public abstract class ContactSyncAccountPickerFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ListView accountsList;

  /**
   * Only the subclass setter marks this dirty and requests a rebind, so assigning the field
   * directly does not update any view.
   */
  @Bindable
  protected View.OnClickListener mLocalSyncAccountClickListener;

  protected ContactSyncAccountPickerFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView accountsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountsList = accountsList;
  }

  public View.OnClickListener getLocalSyncAccountClickListener() {
    return mLocalSyncAccountClickListener;
  }

  /**
   * Abstract so the implementing class can store the value, set its dirty bit and schedule the
   * view update in one step.
   */
  public abstract void setLocalSyncAccountClickListener(
      @Nullable View.OnClickListener localSyncAccountClickListener);

  @NonNull
  public static ContactSyncAccountPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactSyncAccountPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null; when attachToRoot is true, the inflated hierarchy is added to root as a
    // child.
    return ViewDataBinding.<ContactSyncAccountPickerFragmentBinding>inflateInternal(inflater, R.layout.contact_sync_account_picker_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ContactSyncAccountPickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactSyncAccountPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is detached and the caller must
    // add it.
    return ViewDataBinding.<ContactSyncAccountPickerFragmentBinding>inflateInternal(inflater, R.layout.contact_sync_account_picker_fragment, null, false, component);
  }

  public static ContactSyncAccountPickerFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContactSyncAccountPickerFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a view inflated from
    // R.layout.contact_sync_account_picker_fragment.
    return (ContactSyncAccountPickerFragmentBinding)bind(component, view, R.layout.contact_sync_account_picker_fragment);
  }
}
