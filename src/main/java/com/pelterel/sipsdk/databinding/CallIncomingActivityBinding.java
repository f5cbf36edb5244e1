/*
 * Declares the typed handle for the call_incoming_activity layout. Final fields expose seven
 * views, among them the remote video surface, the status fragment container and the answer/decline
 * buttons, and one protected slot holds the IncomingCallViewModel. The static inflate and bind
 * methods pass R.layout.call_incoming_activity to ViewDataBinding, and the default-component
 * overloads forward to the ones that take a component. CallIncomingActivityBindingImpl below
 * implements setViewModel: it stores the model in mViewModel, marks it dirty and requests a
 * rebind, so getViewModel returns that stored model.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.pelterel.sipsdk.R;

import org.linphone.activities.call.viewmodels.IncomingCallViewModel;
import org.linphone.activities.call.views.AnswerDeclineIncomingCallButtons;
import org.linphone.contact.BigContactAvatarView;
import org.linphone.views.MarqueeTextView;

public abstract class CallIncomingActivityBinding extends ViewDataBinding {
  @NonNull
  public final BigContactAvatarView avatar;

  @NonNull
  public final AnswerDeclineIncomingCallButtons buttons;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final MarqueeTextView contactNumber;

  @NonNull
  public final TextureView remoteVideoSurface;

  @NonNull
  public final FragmentContainerView statusFragment;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Null until setViewModel runs; the subclass re-reads this field at each executeBindings pass
   * instead of keeping its own copy.
   */
  @Bindable
  protected IncomingCallViewModel mViewModel;

  /**
   * The concrete subclass passes 3 as _localFieldCount, one slot for each LiveData it observes,
   * and takes each view from its mapped bindings array.
   */
  protected CallIncomingActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BigContactAvatarView avatar, AnswerDeclineIncomingCallButtons buttons, TextView contactName,
      MarqueeTextView contactNumber, TextureView remoteVideoSurface,
      FragmentContainerView statusFragment, RelativeLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.buttons = buttons;
    this.contactName = contactName;
    this.contactNumber = contactNumber;
    this.remoteVideoSurface = remoteVideoSurface;
    this.statusFragment = statusFragment;
    this.topBar = topBar;
  }

  public abstract void setViewModel(@Nullable IncomingCallViewModel viewModel);

  @Nullable
  public IncomingCallViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CallIncomingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @Deprecated
  @NonNull
  public static CallIncomingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The view is attached to root only when attachToRoot is true; either way the returned binding
    // already holds all the view references.
    return ViewDataBinding.<CallIncomingActivityBinding>inflateInternal(inflater, R.layout.call_incoming_activity, root, attachToRoot, component);
  }

  @NonNull
  public static CallIncomingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater)} instead.
   */
  @Deprecated
  @NonNull
  public static CallIncomingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root view is detached and has no container layout
    // parameters.
    return ViewDataBinding.<CallIncomingActivityBinding>inflateInternal(inflater, R.layout.call_incoming_activity, null, false, component);
  }

  public static CallIncomingActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #bind(View)} instead.
   */
  @Deprecated
  public static CallIncomingActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from call_incoming_activity.
    return (CallIncomingActivityBinding)bind(component, view, R.layout.call_incoming_activity);
  }
}
