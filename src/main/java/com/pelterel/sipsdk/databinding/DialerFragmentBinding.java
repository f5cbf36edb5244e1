/*
 * Binds the dialer_fragment layout, holding its views, including a CaptureTextureView for video
 * preview, plus three bindable variables: two click listeners and a DialerViewModel. Getters
 * return the stored fields as they are. The abstract setters are left to an implementing class,
 * which must store the value and schedule a rebind. Every inflate and bind overload resolves to
 * ViewDataBinding.inflateInternal or bind with R.layout.dialer_fragment.
 * DataBindingUtil.getDefaultComponent() is used when no component is given.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

import org.linphone.activities.main.dialer.viewmodels.DialerViewModel;
import org.linphone.mediastream.video.capture.CaptureTextureView;

public abstract class DialerFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout addressBar;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageView erase;

  @NonNull
  public final EditText sipUriInput;

  @NonNull
  public final RelativeLayout uiLayout;

  /**
   * Typed as CaptureTextureView rather than a plain view, so the view passed to the constructor
   * must be of that class.
   */
  @NonNull
  public final CaptureTextureView videoPreviewWindow;

  @Bindable
  protected View.OnClickListener mNewContactClickListener;

  @Bindable
  protected View.OnClickListener mTransferCallClickListener;

  /**
   * Stays null until setViewModel is called, and getViewModel returns whatever was last stored.
   */
  @Bindable
  protected DialerViewModel mViewModel;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observable fields the
   * subclass tracks, and the views arrive already looked up and are only stored.
   */
  protected DialerFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout addressBar, LinearLayout controls, ImageView erase, EditText sipUriInput,
      RelativeLayout uiLayout, CaptureTextureView videoPreviewWindow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressBar = addressBar;
    this.controls = controls;
    this.erase = erase;
    this.sipUriInput = sipUriInput;
    this.uiLayout = uiLayout;
    this.videoPreviewWindow = videoPreviewWindow;
  }

  public View.OnClickListener getNewContactClickListener() {
    return mNewContactClickListener;
  }

  public View.OnClickListener getTransferCallClickListener() {
    return mTransferCallClickListener;
  }

  public DialerViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setNewContactClickListener(@Nullable View.OnClickListener newContactClickListener);

  public abstract void setTransferCallClickListener(
      @Nullable View.OnClickListener transferCallClickListener);

  /**
   * The abstract declaration leaves to the implementing class how a new view model reaches the
   * views, while this class only holds the field.
   */
  public abstract void setViewModel(@Nullable DialerViewModel viewModel);

  @NonNull
  public static DialerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null; when attachToRoot is true, the inflated hierarchy is added to root as a
    // child.
    return ViewDataBinding.<DialerFragmentBinding>inflateInternal(inflater, R.layout.dialer_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static DialerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false, so the caller must attach the returned root view itself.
    return ViewDataBinding.<DialerFragmentBinding>inflateInternal(inflater, R.layout.dialer_fragment, null, false, component);
  }

  public static DialerFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialerFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a view inflated from R.layout.dialer_fragment.
    return (DialerFragmentBinding)bind(component, view, R.layout.dialer_fragment);
  }
}
