/*
 * Declares the typed handle for the call_controls_fragment layout. Final fields expose seven of
 * its views, three protected slots hold the calls, controls and conference view models, and static
 * inflate and bind methods create an instance. Each inflate or bind overload without a component
 * passes DataBindingUtil's default component to the overload that takes one, and that overload
 * hands the layout id to ViewDataBinding, which builds the concrete subclass. The setters are
 * abstract, and the getters only read the protected fields, so they return null until a subclass
 * setter stores a value.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

import org.linphone.activities.call.viewmodels.CallsViewModel;
import org.linphone.activities.call.viewmodels.ConferenceViewModel;
import org.linphone.activities.call.viewmodels.ControlsViewModel;
import org.linphone.contact.BigContactAvatarView;

public abstract class CallControlsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout activeCallHeader;

  @NonNull
  public final Chronometer activeCallTimer;

  @NonNull
  public final BigContactAvatarView avatar;

  @NonNull
  public final LinearLayout pausedCalls;

  /**
   * Unlike the other fields, this is a binding object rather than a View, so the buttons inside
   * that row are reached through its own fields.
   */
  @NonNull
  public final CallPrimaryButtonsBinding primaryButtonsRow;

  @NonNull
  public final ImageView switchCamera;

  @NonNull
  public final View verticalDivider;

  /**
   * Written only by subclass setters; this class reads it in getViewModel and never assigns it,
   * and the same holds for the two fields below.
   */
  @Bindable
  protected CallsViewModel mViewModel;

  @Bindable
  protected ControlsViewModel mControlsViewModel;

  @Bindable
  protected ConferenceViewModel mConferenceViewModel;

  /**
   * _localFieldCount goes to ViewDataBinding and sets how many observable slots the subclass can
   * register; the view arguments are resolved by the subclass from the inflated layout.
   */
  protected CallControlsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout activeCallHeader, Chronometer activeCallTimer, BigContactAvatarView avatar,
      LinearLayout pausedCalls, CallPrimaryButtonsBinding primaryButtonsRow,
      ImageView switchCamera, View verticalDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activeCallHeader = activeCallHeader;
    this.activeCallTimer = activeCallTimer;
    this.avatar = avatar;
    this.pausedCalls = pausedCalls;
    this.primaryButtonsRow = primaryButtonsRow;
    this.switchCamera = switchCamera;
    this.verticalDivider = verticalDivider;
  }

  public abstract void setViewModel(@Nullable CallsViewModel viewModel);

  @Nullable
  public CallsViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setControlsViewModel(@Nullable ControlsViewModel controlsViewModel);

  @Nullable
  public ControlsViewModel getControlsViewModel() {
    return mControlsViewModel;
  }

  public abstract void setConferenceViewModel(@Nullable ConferenceViewModel conferenceViewModel);

  @Nullable
  public ConferenceViewModel getConferenceViewModel() {
    return mConferenceViewModel;
  }

  @NonNull
  public static CallControlsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @Deprecated
  @NonNull
  public static CallControlsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.call_controls_fragment and returns its binding; root is
    // attached to only when attachToRoot is true, and otherwise only supplies layout parameters.
    return ViewDataBinding.<CallControlsFragmentBinding>inflateInternal(inflater, R.layout.call_controls_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static CallControlsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater)} instead.
   */
  @Deprecated
  @NonNull
  public static CallControlsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout's root gets no layout parameters from a container and is not
    // attached anywhere.
    return ViewDataBinding.<CallControlsFragmentBinding>inflateInternal(inflater, R.layout.call_controls_fragment, null, false, component);
  }

  public static CallControlsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #bind(View)} instead.
   */
  @Deprecated
  public static CallControlsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or creates a binding for a view that is already inflated; the cast assumes that
    // view's layout is call_controls_fragment.
    return (CallControlsFragmentBinding)bind(component, view, R.layout.call_controls_fragment);
  }
}
