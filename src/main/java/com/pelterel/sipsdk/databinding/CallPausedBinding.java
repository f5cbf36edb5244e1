/*
 * Gives typed access to the avatar and timer views of the paused-call row and to its one
 * CallViewModel. inflate is the entry point, and the abstract setter is carried out by the
 * concrete binding that inflation returns.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

import org.linphone.activities.call.viewmodels.CallViewModel;
import org.linphone.contact.ContactAvatarView;

/**
 * Binding base for R.layout.call_paused: one paused call with its avatar, name, timer and resume
 * button.
 */
public abstract class CallPausedBinding extends ViewDataBinding {
  @NonNull
  public final ContactAvatarView avatar;

  @NonNull
  public final Chronometer callTimer;

  /**
   * null until setViewModel runs; change notices use BR.viewModel.
   */
  @Bindable
  protected CallViewModel mViewModel;

  protected CallPausedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ContactAvatarView avatar, Chronometer callTimer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.callTimer = callTimer;
  }

  public abstract void setViewModel(@Nullable CallViewModel viewModel);

  @Nullable
  public CallViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CallPausedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates call_paused with the default binding component; with attachToRoot
    // false, root only supplies layout params, as with LayoutInflater.
    return ViewDataBinding.<CallPausedBinding>inflateInternal(inflater, R.layout.call_paused, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
