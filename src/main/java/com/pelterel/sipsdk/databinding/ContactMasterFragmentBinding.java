/*
 * Holds typed references to the views of the contact master fragment layout and the variables that
 * layout binds, plus static factories that inflate or bind that layout through the data binding
 * library. Setters are abstract, so a concrete subclass supplies them, while the getters simply
 * return the protected @Bindable fields. Each inflate or bind overload without a component fetches
 * the default component from DataBindingUtil and delegates to the matching deprecated overload,
 * which calls ViewDataBinding with the contact_master_fragment layout id.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.pelterel.sipsdk.R;

import org.linphone.activities.main.contact.viewmodels.ContactsListViewModel;

public abstract class ContactMasterFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final FragmentContainerView contactsNavContainer;

  @NonNull
  public final FragmentContainerView listEditTopBarFragment;

  @NonNull
  public final EditText searchBar;

  @NonNull
  public final SlidingPaneLayout slidingPane;

  @NonNull
  public final LinearLayout topBar;

  @Bindable
  protected View.OnClickListener mAllContactsToggleClickListener;

  @Bindable
  protected View.OnClickListener mSipContactsToggleClickListener;

  @Bindable
  protected View.OnClickListener mNewContactClickListener;

  @Bindable
  protected View.OnClickListener mEditClickListener;

  @Bindable
  protected ContactsListViewModel mViewModel;

  /**
   * Stores the given views in final fields so the references stay fixed for the binding's
   * lifetime. The first three arguments pass unchanged to ViewDataBinding.
   */
  protected ContactMasterFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView contactsList, FragmentContainerView contactsNavContainer,
      FragmentContainerView listEditTopBarFragment, EditText searchBar,
      SlidingPaneLayout slidingPane, LinearLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contactsList = contactsList;
    this.contactsNavContainer = contactsNavContainer;
    this.listEditTopBarFragment = listEditTopBarFragment;
    this.searchBar = searchBar;
    this.slidingPane = slidingPane;
    this.topBar = topBar;
  }

  public abstract void setAllContactsToggleClickListener(
      @Nullable View.OnClickListener allContactsToggleClickListener);

  @Nullable
  public View.OnClickListener getAllContactsToggleClickListener() {
    return mAllContactsToggleClickListener;
  }

  public abstract void setSipContactsToggleClickListener(
      @Nullable View.OnClickListener sipContactsToggleClickListener);

  @Nullable
  public View.OnClickListener getSipContactsToggleClickListener() {
    return mSipContactsToggleClickListener;
  }

  public abstract void setNewContactClickListener(
      @Nullable View.OnClickListener newContactClickListener);

  @Nullable
  public View.OnClickListener getNewContactClickListener() {
    return mNewContactClickListener;
  }

  public abstract void setEditClickListener(@Nullable View.OnClickListener editClickListener);

  @Nullable
  public View.OnClickListener getEditClickListener() {
    return mEditClickListener;
  }

  /**
   * The getter below returns only what is stored in mViewModel, so it yields null until something
   * assigns that field.
   */
  public abstract void setViewModel(@Nullable ContactsListViewModel viewModel);

  @Nullable
  public ContactsListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ContactMasterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For example, inflate(inflater, parent, false) uses the default component and leaves the new
    // root unattached, so the caller decides when to add it to parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactMasterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContactMasterFragmentBinding>inflateInternal(inflater, R.layout.contact_master_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ContactMasterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactMasterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root with attachToRoot false inflates the view with no parent container at
    // all.
    return ViewDataBinding.<ContactMasterFragmentBinding>inflateInternal(inflater, R.layout.contact_master_fragment, null, false, component);
  }

  @NonNull
  public static ContactMasterFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactMasterFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds the binding for the given view using the contact_master_fragment layout id and casts
    // the result to this type.
    return (ContactMasterFragmentBinding)bind(component, view, R.layout.contact_master_fragment);
  }
}
