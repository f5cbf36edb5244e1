/*
 * Gives a bound row view its CallLogData: a generated subclass implements setData and keeps the
 * value in the bindable mData field, which getData returns and which may be null.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.linphone.activities.main.history.data.CallLogData;

/**
 * Binding base for R.layout.history_detail_cell: one call of a call log's detail list.
 */
public abstract class HistoryDetailCellBinding extends ViewDataBinding {
  @Bindable
  protected CallLogData mData;

  /**
   * The arguments go straight to ViewDataBinding, which owns the root view and the local fields.
   */
  protected HistoryDetailCellBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable CallLogData data);

  @Nullable
  public CallLogData getData() {
    return mData;
  }
}
