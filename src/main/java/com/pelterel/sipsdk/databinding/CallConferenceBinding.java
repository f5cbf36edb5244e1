/*
 * Holds the pause button found in the layout and the two @Bindable view models. The setters are
 * abstract: the concrete binding made at inflation stores the value and refreshes the views. The
 * getters return whatever was last set.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.linphone.activities.call.viewmodels.ConferenceViewModel;
import org.linphone.activities.call.viewmodels.ControlsViewModel;

/**
 * Binding base for R.layout.call_conference, the conference header included in the call controls.
 * The pause button is the only view with an id.
 */
public abstract class CallConferenceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView pauseConference;

  /**
   * null until setConferenceViewModel runs; its change id is BR.conferenceViewModel.
   */
  @Bindable
  protected ConferenceViewModel mConferenceViewModel;

  @Bindable
  protected ControlsViewModel mControlsViewModel;

  /**
   * _localFieldCount is the number of observable fields the concrete binding watches; this base
   * only passes it on.
   */
  protected CallConferenceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView pauseConference) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pauseConference = pauseConference;
  }

  public abstract void setConferenceViewModel(@Nullable ConferenceViewModel conferenceViewModel);

  @Nullable
  public ConferenceViewModel getConferenceViewModel() {
    return mConferenceViewModel;
  }

  public abstract void setControlsViewModel(@Nullable ControlsViewModel controlsViewModel);

  @Nullable
  public ControlsViewModel getControlsViewModel() {
    return mControlsViewModel;
  }
}
