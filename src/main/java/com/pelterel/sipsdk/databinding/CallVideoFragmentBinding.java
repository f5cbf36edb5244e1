/*
 * Exposes the remote video surface and the local preview surface, plus three @Bindable variables
 * whose setters the concrete binding carries out. Unlike the other bindings it has no getters, so
 * values set cannot be read back through this class.
 */
package com.pelterel.sipsdk.databinding;

import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.linphone.activities.call.viewmodels.ConferenceViewModel;
import org.linphone.activities.call.viewmodels.ControlsFadingViewModel;
import org.linphone.mediastream.video.capture.CaptureTextureView;

/**
 * Binding base for R.layout.call_video_fragment: the remote video and the local preview.
 */
public abstract class CallVideoFragmentBinding extends ViewDataBinding {
  /**
   * Typed as CaptureTextureView, unlike the remote surface, which is a plain TextureView.
   */
  @NonNull
  public final CaptureTextureView localPreviewVideoSurface;

  @NonNull
  public final TextureView remoteVideoSurface;

  @Bindable
  protected ControlsFadingViewModel mControlsFadingViewModel;

  @Bindable
  protected ConferenceViewModel mConferenceViewModel;

  /**
   * A touch listener rather than a view model; its change id is BR.previewTouchListener.
   */
  @Bindable
  protected View.OnTouchListener mPreviewTouchListener;

  /**
   * Both surfaces are final, so they stay fixed for the binding's lifetime even when the view
   * models change.
   */
  protected CallVideoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CaptureTextureView localPreviewVideoSurface, TextureView remoteVideoSurface) {
    super(_bindingComponent, _root, _localFieldCount);
    this.localPreviewVideoSurface = localPreviewVideoSurface;
    this.remoteVideoSurface = remoteVideoSurface;
  }

  public abstract void setControlsFadingViewModel(@Nullable ControlsFadingViewModel controlsFadingViewModel);

  public abstract void setConferenceViewModel(@Nullable ConferenceViewModel conferenceViewModel);

  public abstract void setPreviewTouchListener(@Nullable View.OnTouchListener previewTouchListener);
}
