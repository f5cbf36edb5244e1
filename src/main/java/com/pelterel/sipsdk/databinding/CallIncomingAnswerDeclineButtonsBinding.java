/*
 * Declares the typed handle for the call_incoming_answer_decline_buttons layout. Final fields
 * expose the answer and decline containers, their unlock areas, the accept icon and three arrow
 * images on each side, and one protected slot holds the IncomingCallViewModel. The static inflate
 * and bind methods pass R.layout.call_incoming_answer_decline_buttons to ViewDataBinding, which
 * returns the concrete subclass, and the default-component overloads forward to the ones that take
 * a component. setViewModel is abstract, and getViewModel only returns the field that a subclass
 * setter writes.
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

import org.linphone.activities.call.viewmodels.IncomingCallViewModel;

public abstract class CallIncomingAnswerDeclineButtonsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView acceptIcon;

  @NonNull
  public final LinearLayout acceptUnlock;

  @NonNull
  public final LinearLayout answerButton;

  /**
   * Each arrow is its own numbered field, one per view in the layout, with no array grouping the
   * three on either side.
   */
  @NonNull
  public final ImageView arrowAccept1;

  @NonNull
  public final ImageView arrowAccept2;

  @NonNull
  public final ImageView arrowAccept3;

  @NonNull
  public final ImageView arrowHangup1;

  @NonNull
  public final ImageView arrowHangup2;

  @NonNull
  public final ImageView arrowHangup3;

  @NonNull
  public final LinearLayout declineButton;

  @NonNull
  public final LinearLayout declineUnlock;

  /**
   * Stays null until a subclass setter stores a model; this class never assigns it.
   */
  @Bindable
  protected IncomingCallViewModel mViewModel;

  /**
   * The eleven view arguments are assigned in parameter order. Many of them share the types
   * ImageView or LinearLayout, so a subclass that passes two of them in the wrong order still
   * compiles but wires the wrong views.
   */
  protected CallIncomingAnswerDeclineButtonsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView acceptIcon, LinearLayout acceptUnlock,
      LinearLayout answerButton, ImageView arrowAccept1, ImageView arrowAccept2,
      ImageView arrowAccept3, ImageView arrowHangup1, ImageView arrowHangup2, ImageView arrowHangup3,
      LinearLayout declineButton, LinearLayout declineUnlock) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptIcon = acceptIcon;
    this.acceptUnlock = acceptUnlock;
    this.answerButton = answerButton;
    this.arrowAccept1 = arrowAccept1;
    this.arrowAccept2 = arrowAccept2;
    this.arrowAccept3 = arrowAccept3;
    this.arrowHangup1 = arrowHangup1;
    this.arrowHangup2 = arrowHangup2;
    this.arrowHangup3 = arrowHangup3;
    this.declineButton = declineButton;
    this.declineUnlock = declineUnlock;
  }

  public abstract void setViewModel(@Nullable IncomingCallViewModel viewModel);

  @Nullable
  public IncomingCallViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CallIncomingAnswerDeclineButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
   */
  @Deprecated
  @NonNull
  public static CallIncomingAnswerDeclineButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; root is attached to only when
    // attachToRoot is true, and otherwise only supplies layout parameters.
    return ViewDataBinding.<CallIncomingAnswerDeclineButtonsBinding>inflateInternal(inflater, R.layout.call_incoming_answer_decline_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static CallIncomingAnswerDeclineButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #inflate(LayoutInflater)} instead.
   */
  @Deprecated
  @NonNull
  public static CallIncomingAnswerDeclineButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned root view is detached and has no container layout parameters.
    return ViewDataBinding.<CallIncomingAnswerDeclineButtonsBinding>inflateInternal(inflater, R.layout.call_incoming_answer_decline_buttons, null, false, component);
  }

  public static CallIncomingAnswerDeclineButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated Use {@link #bind(View)} instead.
   */
  @Deprecated
  public static CallIncomingAnswerDeclineButtonsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from call_incoming_answer_decline_buttons.
    return (CallIncomingAnswerDeclineButtonsBinding)bind(component, view, R.layout.call_incoming_answer_decline_buttons);
  }
}
