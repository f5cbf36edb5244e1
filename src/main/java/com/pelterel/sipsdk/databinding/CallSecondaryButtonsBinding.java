/*
 * Abstract binding for the call_secondary_buttons layout that exposes seven of its views as public
 * final fields and holds one bindable controls view model. The subclass passes the view instances
 * into the constructor, which stores each one once. setViewModel is left for the subclass to
 * implement. The static inflate and bind methods create or attach the binding through
 * ViewDataBinding with the call_secondary_buttons layout id.
 */
package com.pelterel.sipsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.R;

/**
 * This class holds all bindings from call_secondary_buttons.xml
 */
@SuppressWarnings("unchecked")
public abstract class CallSecondaryButtonsBinding extends ViewDataBinding {

/**
 * Public so callers reach the view directly from the binding; like the other six view fields, it
 * is assigned once in the constructor and annotated non-null.
 */
@NonNull
public final android.widget.ImageView audioRoutes;
@NonNull
public final android.widget.LinearLayout audioRoutesMenu;
/**
 * The three divider views are passed in and stored just like the buttons and menus.
 */
@NonNull
public final android.view.View leftVerticalDivider2;
@NonNull
public final android.widget.ImageView options;
@NonNull
public final android.widget.LinearLayout optionsMenu;
@NonNull
public final android.view.View rightVerticalDivider2;
@NonNull
public final android.view.View verticalDivider2;

    // variable name -> viewModel
        @Bindable
    protected org.linphone.activities.call.viewmodels.ControlsViewModel mViewModel;

    /**
     * The view parameters follow the field order, and the constructor only assigns them, so the
     * subclass decides which layout view goes into each.
     */
    protected CallSecondaryButtonsBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount
         ,android.widget.ImageView audioRoutes
         ,android.widget.LinearLayout audioRoutesMenu
         ,android.view.View leftVerticalDivider2
         ,android.widget.ImageView options
         ,android.widget.LinearLayout optionsMenu
         ,android.view.View rightVerticalDivider2
         ,android.view.View verticalDivider2
        ) {
    // The base constructor runs first; each view is then stored in its final field.
    super(bindingComponent, root, localFieldCount);
            this.audioRoutes = audioRoutes;
            this.audioRoutesMenu = audioRoutesMenu;
            this.leftVerticalDivider2 = leftVerticalDivider2;
            this.options = options;
            this.optionsMenu = optionsMenu;
            this.rightVerticalDivider2 = rightVerticalDivider2;
            this.verticalDivider2 = verticalDivider2;
    }

    //getters for variables
        public org.linphone.activities.call.viewmodels.ControlsViewModel getViewModel() {
            // Null until setViewModel is called.
            return mViewModel;
        }

    /** Use {@link #setViewModel(org.linphone.activities.call.viewmodels.ControlsViewModel)} to change the bound view model */
    public abstract void setViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel viewModel);
    /**
     * Uses DataBindingUtil's default component; root gives layout parameters and receives the view
     * only if attachToRoot is true.
     */
    public static CallSecondaryButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallSecondaryButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CallSecondaryButtonsBinding>inflateInternal(inflater, R.layout.call_secondary_buttons, root, attachToRoot, component);
    }
    public static CallSecondaryButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallSecondaryButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent means the returned root view has no parent until the caller adds it.
        return ViewDataBinding.<CallSecondaryButtonsBinding>inflateInternal(inflater, R.layout.call_secondary_buttons, null, false, component);
    }
    public static CallSecondaryButtonsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CallSecondaryButtonsBinding bind(@NonNull View view, @Nullable Object component) {
        // Attaches to an existing view of this layout; the result is cast to this type.
        return (CallSecondaryButtonsBinding)bind(component, view, R.layout.call_secondary_buttons);
    }
}
