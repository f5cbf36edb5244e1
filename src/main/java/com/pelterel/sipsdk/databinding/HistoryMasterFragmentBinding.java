/*
 * Wraps the inflated history_master_fragment layout: the static inflate and bind factories build
 * an instance through ViewDataBinding, and the constructor keeps five child views in final fields.
 * Four bindable variables (three click listeners and a CallLogsListViewModel) live in protected
 * fields. Getters return those fields, while the setters are abstract, so a concrete subclass
 * decides how assigning a variable refreshes the views. The overloads without a component pass
 * DataBindingUtil's default component to their deprecated counterparts.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.linphone.activities.main.history.viewmodels.CallLogsListViewModel;

public abstract class HistoryMasterFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView callLogsList;

  @NonNull
  public final FragmentContainerView historyNavContainer;

  @NonNull
  public final FragmentContainerView listEditTopBarFragment;

  @NonNull
  public final SlidingPaneLayout slidingPane;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Protected so the subclass's setter can store the value; each getter below returns whatever was
   * last stored, or null before any set.
   */
  @Bindable
  protected View.OnClickListener mAllCallLogsToggleClickListener;

  @Bindable
  protected View.OnClickListener mMissedCallLogsToggleClickListener;

  @Bindable
  protected View.OnClickListener mEditClickListener;

  @Bindable
  protected CallLogsListViewModel mViewModel;

  protected HistoryMasterFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView callLogsList, FragmentContainerView historyNavContainer,
      FragmentContainerView listEditTopBarFragment, SlidingPaneLayout slidingPane,
      LinearLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callLogsList = callLogsList;
    this.historyNavContainer = historyNavContainer;
    this.listEditTopBarFragment = listEditTopBarFragment;
    this.slidingPane = slidingPane;
    this.topBar = topBar;
  }

  public abstract void setAllCallLogsToggleClickListener(
      @Nullable View.OnClickListener allCallLogsToggleClickListener);

  @Nullable
  public View.OnClickListener getAllCallLogsToggleClickListener() {
    return mAllCallLogsToggleClickListener;
  }

  public abstract void setMissedCallLogsToggleClickListener(
      @Nullable View.OnClickListener missedCallLogsToggleClickListener);

  @Nullable
  public View.OnClickListener getMissedCallLogsToggleClickListener() {
    return mMissedCallLogsToggleClickListener;
  }

  public abstract void setEditClickListener(@Nullable View.OnClickListener editClickListener);

  @Nullable
  public View.OnClickListener getEditClickListener() {
    return mEditClickListener;
  }

  public abstract void setViewModel(@Nullable CallLogsListViewModel viewModel);

  @Nullable
  public CallLogsListViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, a non-null root only supplies layout parameters and the inflated view
   * is not added to it.
   */
  @NonNull
  public static HistoryMasterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryMasterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HistoryMasterFragmentBinding>inflateInternal(inflater, R.layout.history_master_fragment, root, attachToRoot, component);
  }

  /**
   * Passes neither a parent nor attachment, so the root view's layout parameters from the XML are
   * not resolved against any container.
   */
  @NonNull
  public static HistoryMasterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryMasterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HistoryMasterFragmentBinding>inflateInternal(inflater, R.layout.history_master_fragment, null, false, component);
  }

  /**
   * Binds a view that was already inflated from history_master_fragment instead of inflating a new
   * one.
   */
  @NonNull
  public static HistoryMasterFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HistoryMasterFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view's layout matching this binding's layout id.
    return (HistoryMasterFragmentBinding)bind(component, view, R.layout.history_master_fragment);
  }
}
