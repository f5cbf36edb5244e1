/*
 * Binds the primary in-call controls to a controls view model: a numpad button, a hang-up button,
 * and a chat container with an unread-count badge. Three LiveData fields (unread count, numpad
 * visibility, badge translation Y) are observed as local fields 0 to 2. Their changes,
 * setViewModel and invalidateAll each OR a bit into mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits, recomputes only the values whose masks match and
 * pushes them to the views. Clicks go through listeners with ids 1 to 3 into
 * _internalCallbackOnClick, which calls the matching view model method.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

/**
 * Implementing OnClickListener.Listener lets the three listeners share one callback, told apart by
 * their source id.
 */
public class CallPrimaryButtonsBindingImpl extends CallPrimaryButtonsBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts and no id-mapped views, so all five views are found by binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.ImageView numpadButton;
    @NonNull
    private final android.widget.ImageView hangupButton;
    @NonNull
    private final android.widget.RelativeLayout chatContainer;
    @NonNull
    private final android.widget.TextView unreadCountText;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener numpadClickListener;
    @Nullable
    private final android.view.View.OnClickListener hangupClickListener;
    @Nullable
    private final android.view.View.OnClickListener chatClickListener;

    public CallPrimaryButtonsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 root layout, 1 numpad image, 2 hang-up image, 3 chat container, 4 unread
        // count text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CallPrimaryButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed fields: local id 0 is the unread count, 1 the numpad visibility, 2 the badge
        // translation Y.
        super(bindingComponent, root, 3
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.numpadButton = (android.widget.ImageView) bindings[1];
        this.numpadButton.setTag(null);
        this.hangupButton = (android.widget.ImageView) bindings[2];
        this.hangupButton.setTag(null);
        this.chatContainer = (android.widget.RelativeLayout) bindings[3];
        this.chatContainer.setTag(null);
        this.unreadCountText = (android.widget.TextView) bindings[4];
        this.unreadCountText.setTag(null);
        setRootTag(root);
        // listeners
        numpadClickListener = new OnClickListener(this, 1);
        // The source ids 1, 2 and 3 given to these listeners are the case labels in
        // _internalCallbackOnClick; changing one without the other sends a click to the wrong
        // action or to none.
        hangupClickListener = new OnClickListener(this, 2);
        chatClickListener = new OnClickListener(this, 3);
        // Sets 0x10 so the first rebind attaches the listeners and computes every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags because 0x10 is the full-refresh bit and every mask in
                // executeBindings includes it.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any change until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; other ids return false and change nothing.
        if (BR.viewModel == variableId) {
            setViewModel((org.linphone.activities.call.viewmodels.ControlsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 marks a new view model, which re-reads all three LiveData fields and
            // chatAllowed.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot used in updateLiveDataRegistration; an unknown slot returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelUnreadMessagesCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelNumpadVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelChatUnreadCountTranslateY((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUnreadMessagesCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelUnreadMessagesCount, int fieldId) {
        // Only BR._all, the id LiveData updates carry, sets bit 0x1 and returns true to request a
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNumpadVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelNumpadVisibility, int fieldId) {
        // Same rule for numpad visibility, bit 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelChatUnreadCountTranslateY(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewModelChatUnreadCountTranslateY, int fieldId) {
        // Same rule for badge translation, bit 0x4.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means changes made during this pass schedule
        // a new one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
        java.lang.Integer viewModelUnreadMessagesCountGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelUnreadMessagesCount = null;
        boolean viewModelAndUnreadMessagesCountGetValueZero = false;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelUnreadMessagesCountGetValue = 0;
        boolean viewModelChatAllowed = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelNumpadVisibility = null;
        java.lang.Boolean viewModelNumpadVisibilityGetValue = null;
        java.lang.String viewModelAndUnreadMessagesCountGetValueToString = null;
        java.lang.Float viewModelChatUnreadCountTranslateYGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Float> viewModelChatUnreadCountTranslateY = null;
        int viewModelChatAllowedViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelNumpadVisibilityGetValue = false;
        int viewModelAndUnreadMessagesCountGetValueViewGONEViewVISIBLE = 0;
        float androidxDatabindingViewDataBindingSafeUnboxViewModelChatUnreadCountTranslateYGetValue = 0;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 combines the unread count (0x1), a new view model (0x8) and a full refresh
            // (0x10).
            if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.unreadMessagesCount
                        viewModelUnreadMessagesCount = viewModel.getUnreadMessagesCount();
                    }
                // Moves the slot 0 observer to the current LiveData, or drops it when the model is
                // null.
                updateLiveDataRegistration(0, viewModelUnreadMessagesCount);


                if (viewModelUnreadMessagesCount != null) {
                    // read viewModel.unreadMessagesCount.getValue()
                    viewModelUnreadMessagesCountGetValue = viewModelUnreadMessagesCount.getValue();
                }

                // safeUnbox turns a null count into 0, so a missing value counts as zero. For a
                // count of 3 the badge shows "3" and is VISIBLE; for 0 or null its text is "0" and
                // it is GONE. The 0x100 and 0x80 bits are added only to the local copy.
                viewModelAndUnreadMessagesCountGetValueZero = (androidx.databinding.ViewDataBinding.safeUnbox(viewModelUnreadMessagesCountGetValue)) == (0);
                if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModelAndUnreadMessagesCountGetValueZero) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.unreadMessagesCount.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelUnreadMessagesCountGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelUnreadMessagesCountGetValue);
                // read ((viewModel.unreadMessagesCount.getValue()) == (0)) ? (View.GONE) : (View.VISIBLE)
                viewModelAndUnreadMessagesCountGetValueViewGONEViewVISIBLE = ((viewModelAndUnreadMessagesCountGetValueZero) ? (android.view.View.GONE) : (android.view.View.VISIBLE));


                    // read String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(viewModel.unreadMessagesCount.getValue()))
                    viewModelAndUnreadMessagesCountGetValueToString = java.lang.String.valueOf(androidxDatabindingViewDataBindingSafeUnboxViewModelUnreadMessagesCountGetValue);
            }
            // chatAllowed is read through a plain getter and is not observed, so it is re-read
            // only on a new model or a full refresh (mask 0x18).
            if ((dirtyFlags & 0x18L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.chatAllowed
                        viewModelChatAllowed = viewModel.getChatAllowed();
                    }
                if((dirtyFlags & 0x18L) != 0) {
                    // true gives VISIBLE; false, including the case of a null model, gives GONE.
                    if(viewModelChatAllowed) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read viewModel.chatAllowed ? View.VISIBLE : View.GONE
                    viewModelChatAllowedViewVISIBLEViewGONE = (viewModelChatAllowed) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
            // 0x1a combines numpad visibility (0x2), a new model and a full refresh; a null
            // Boolean unboxes to false.
            if ((dirtyFlags & 0x1aL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.numpadVisibility
                        viewModelNumpadVisibility = viewModel.getNumpadVisibility();
                    }
                updateLiveDataRegistration(1, viewModelNumpadVisibility);


                if (viewModelNumpadVisibility != null) {
                    // read viewModel.numpadVisibility.getValue()
                    viewModelNumpadVisibilityGetValue = viewModelNumpadVisibility.getValue();
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.numpadVisibility.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelNumpadVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelNumpadVisibilityGetValue);
            }
            // 0x1c combines the badge translation (0x4), a new model and a full refresh; a null
            // Float unboxes to 0f.
            if ((dirtyFlags & 0x1cL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.chatUnreadCountTranslateY
                        viewModelChatUnreadCountTranslateY = viewModel.getChatUnreadCountTranslateY();
                    }
                updateLiveDataRegistration(2, viewModelChatUnreadCountTranslateY);


                if (viewModelChatUnreadCountTranslateY != null) {
                    // read viewModel.chatUnreadCountTranslateY.getValue()
                    viewModelChatUnreadCountTranslateYGetValue = viewModelChatUnreadCountTranslateY.getValue();
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.chatUnreadCountTranslateY.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelChatUnreadCountTranslateYGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelChatUnreadCountTranslateYGetValue);
            }
        }
        // batch finished

        if ((dirtyFlags & 0x10L) != 0) {

            // Listeners are attached only on a full refresh; they read mViewModel at click time,
            // so a later setViewModel needs no re-attachment.
            this.numpadButton.setOnClickListener(numpadClickListener);
            this.hangupButton.setOnClickListener(hangupClickListener);
            this.chatContainer.setOnClickListener(chatClickListener);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The selected state mirrors numpad visibility, so true marks the numpad button as
            // selected.
            this.numpadButton.setSelected(androidxDatabindingViewDataBindingSafeUnboxViewModelNumpadVisibilityGetValue);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.chatContainer.setVisibility(viewModelChatAllowedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // setTranslationY exists from API 11, so builds below that skip the badge offset.
            if(getBuildSdkInt() >= 11) {
                this.unreadCountText.setTranslationY(androidxDatabindingViewDataBindingSafeUnboxViewModelChatUnreadCountTranslateYGetValue);
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Text and visibility come from the same unboxed count, so they change together.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.unreadCountText, viewModelAndUnreadMessagesCountGetValueToString);
            this.unreadCountText.setVisibility(viewModelAndUnreadMessagesCountGetValueViewGONEViewVISIBLE);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        org.linphone.activities.call.viewmodels.ControlsViewModel viewModel_1 = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull_1 = false;
        // viewModel
        org.linphone.activities.call.viewmodels.ControlsViewModel viewModel_2 = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull_2 = false;



        // An unknown sourceId matches no case and is ignored. Each case checks its own copy of
        // mViewModel, so a click with no model does nothing.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.toggleNumpadVisibility();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull_1 = (viewModel_1) != (null);
                if (viewModelJavaLangObjectNull_1) {



                    // Source 2, the hang-up button, ends the call through the model.
                    viewModel_1.terminateCall();
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull_2 = (viewModel_2) != (null);
                if (viewModelJavaLangObjectNull_2) {



                    // Source 3, the chat container, forwards the click to the model.
                    viewModel_2.onChatClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
