/*
 * Keeps a video call screen's two texture surfaces in step with a controls-fading view model and a
 * touch listener. Setters and LiveData callbacks record what changed as bits in mDirtyFlags and
 * ask for a rebind. executeBindings later takes and clears those bits, and pushes only the
 * affected values into the views. The local preview's visibility and size follow two Boolean
 * LiveData values from the view model, and its touch listener follows the bound listener. A click
 * on the remote surface is forwarded to the view model. Observed slot 0 tracks the preview-hidden
 * value and slot 1 tracks the picture-in-picture resize value.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

public class CallVideoFragmentBindingImpl extends CallVideoFragmentBinding implements OnClickListener.Listener {

    /**
     * Both lookup tables stay null, so mapBindings finds the three views only through their
     * binding tags, with no included layouts to expand.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback79;

    /**
     * mapBindings walks the root's tagged views into a three-slot array: index 0 is the root
     * layout, 1 the remote surface and 2 the local preview. The private constructor unpacks that
     * array.
     */
    public CallVideoFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CallVideoFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observed-field slots, one for each LiveData read in executeBindings.
        // The surfaces are passed up by array index: 2 for the preview and 1 for the remote view.
        super(bindingComponent, root, 2
            , (org.linphone.mediastream.video.capture.CaptureTextureView) bindings[2]
            , (android.view.TextureView) bindings[1]
            );
        // The tags served only to locate views during mapBindings, so they are cleared once each
        // view is held in a field.
        this.localPreviewVideoSurface.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.remoteVideoSurface.setTag(null);
        setRootTag(root);
        // listeners
        mCallback79 = new OnClickListener(this, 1);
        // Replaces the all-ones initial flags with the single full-refresh bit 0x20. The first
        // binding pass therefore sets every view, including the one-time click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 0x20 stands for a full refresh, and every branch mask in executeBindings includes it, so
        // each bound view is rewritten on the next pass.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter, a LiveData change or invalidateAll, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable id to its typed setter, and the cast throws ClassCastException for a
     * non-null object of the wrong type. Ids this layout does not declare return false, so callers
     * can tell whether the binding took the value.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.conferenceViewModel == variableId) {
            setConferenceViewModel((org.linphone.activities.call.viewmodels.ConferenceViewModel) variable);
        }
        else if (BR.controlsFadingViewModel == variableId) {
            setControlsFadingViewModel((org.linphone.activities.call.viewmodels.ControlsFadingViewModel) variable);
        }
        else if (BR.previewTouchListener == variableId) {
            setPreviewTouchListener((android.view.View.OnTouchListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConferenceViewModel(@Nullable org.linphone.activities.call.viewmodels.ConferenceViewModel ConferenceViewModel) {
        // Only stores the model: no dirty bit is set, no rebind is requested, and executeBindings
        // does not read this field.
        this.mConferenceViewModel = ConferenceViewModel;
    }
    public void setControlsFadingViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsFadingViewModel ControlsFadingViewModel) {
        // Bit 0x8 is part of both LiveData branch masks (0x29 and 0x2a), so swapping the model
        // re-reads and re-registers both the hidden and the resize values.
        this.mControlsFadingViewModel = ControlsFadingViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // notifyPropertyChanged informs outside observers of this binding, while requestRebind
        // schedules this binding's own view update.
        notifyPropertyChanged(BR.controlsFadingViewModel);
        super.requestRebind();
    }
    public void setPreviewTouchListener(@Nullable android.view.View.OnTouchListener PreviewTouchListener) {
        // Bit 0x10 together with 0x20 forms the 0x30 mask, so a new listener reapplies only the
        // preview's touch listener.
        this.mPreviewTouchListener = PreviewTouchListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.previewTouchListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateLiveDataRegistration: 0 for
        // preview-hidden and 1 for the PiP resize value. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeControlsFadingViewModelIsVideoPreviewHidden((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeControlsFadingViewModelIsVideoPreviewResizedForPip((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControlsFadingViewModelIsVideoPreviewHidden(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsFadingViewModelIsVideoPreviewHidden, int fieldId) {
        // LiveData changes arrive with BR._all as the field id. Marking bit 0x1 reruns only the
        // visibility branch (mask 0x29), and returning true lets the base class schedule that
        // pass.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsFadingViewModelIsVideoPreviewResizedForPip(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsFadingViewModelIsVideoPreviewResizedForPip, int fieldId) {
        // Bit 0x2 falls only in mask 0x2a, so a resize change recomputes and reapplies just the
        // preview size.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that lands while the views are
        // being updated then sets a fresh bit and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlsFadingViewModelIsVideoPreviewHidden = null;
        java.lang.Boolean controlsFadingViewModelIsVideoPreviewResizedForPipGetValue = null;
        java.lang.Boolean controlsFadingViewModelIsVideoPreviewHiddenGetValue = null;
        boolean safeUnboxControlsFadingViewModelIsVideoPreviewResizedForPip = false;
        boolean safeUnboxControlsFadingViewModelIsVideoPreviewHidden = false;
        org.linphone.activities.call.viewmodels.ControlsFadingViewModel controlsFadingViewModel = mControlsFadingViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlsFadingViewModelIsVideoPreviewResizedForPip = null;
        android.view.View.OnTouchListener previewTouchListener = mPreviewTouchListener;
        int controlsFadingViewModelIsVideoPreviewHiddenViewINVISIBLEViewVISIBLE = 0;
        float controlsFadingViewModelIsVideoPreviewResizedForPipVideoPreviewPipMaxSizeVideoPreviewMaxSize = 0;

        // 0x2b is 0x20 | 0x8 | 0x2 | 0x1, so a full refresh, a new model or either LiveData change
        // enters this block. The inner masks then split the work per value.
        if ((dirtyFlags & 0x2bL) != 0) {


            if ((dirtyFlags & 0x29L) != 0) {

                if (controlsFadingViewModel != null) {
                    // read controlsFadingViewModel.isVideoPreviewHidden()
                    controlsFadingViewModelIsVideoPreviewHidden = controlsFadingViewModel.isVideoPreviewHidden();
                }
                // Points slot 0 at the current LiveData, or at nothing when the model is null.
                // Later changes to that value call back through onFieldChange with slot 0.
                updateLiveDataRegistration(0, controlsFadingViewModelIsVideoPreviewHidden);


                if (controlsFadingViewModelIsVideoPreviewHidden != null) {
                    // read controlsFadingViewModel.isVideoPreviewHidden().getValue()
                    controlsFadingViewModelIsVideoPreviewHiddenGetValue = controlsFadingViewModelIsVideoPreviewHidden.getValue();
                }
                // safeUnbox turns a null Boolean into false. With no model, or no value yet, the
                // preview counts as not hidden and ends up VISIBLE.
                safeUnboxControlsFadingViewModelIsVideoPreviewHidden = androidx.databinding.ViewDataBinding.safeUnbox(controlsFadingViewModelIsVideoPreviewHiddenGetValue);
            if((dirtyFlags & 0x29L) != 0) {
                if(safeUnboxControlsFadingViewModelIsVideoPreviewHidden) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


            // read controlsFadingViewModel.isVideoPreviewHidden() ? View.INVISIBLE : View.VISIBLE
            controlsFadingViewModelIsVideoPreviewHiddenViewINVISIBLEViewVISIBLE = ((safeUnboxControlsFadingViewModelIsVideoPreviewHidden) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x2aL) != 0) {

                if (controlsFadingViewModel != null) {
                        // read controlsFadingViewModel.isVideoPreviewResizedForPip()
                        controlsFadingViewModelIsVideoPreviewResizedForPip = controlsFadingViewModel.isVideoPreviewResizedForPip();
                }
                // Slot 1 follows the resize LiveData in the same way, so its changes come back as
                // bit 0x2.
                updateLiveDataRegistration(1, controlsFadingViewModelIsVideoPreviewResizedForPip);


                if (controlsFadingViewModelIsVideoPreviewResizedForPip != null) {
                    // read controlsFadingViewModel.isVideoPreviewResizedForPip().getValue()
                    controlsFadingViewModelIsVideoPreviewResizedForPipGetValue = controlsFadingViewModelIsVideoPreviewResizedForPip.getValue();
                }
                // A null value unboxes to false, so the preview falls back to the
                // video_preview_max_size dimension rather than the PiP one.
                safeUnboxControlsFadingViewModelIsVideoPreviewResizedForPip = androidx.databinding.ViewDataBinding.safeUnbox(controlsFadingViewModelIsVideoPreviewResizedForPipGetValue);
            if((dirtyFlags & 0x2aL) != 0) {
                if(safeUnboxControlsFadingViewModelIsVideoPreviewResizedForPip) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read controlsFadingViewModel.isVideoPreviewResizedForPip() ? @dimen/video_preview_pip_max_size : @dimen/video_preview_max_size
                controlsFadingViewModelIsVideoPreviewResizedForPipVideoPreviewPipMaxSizeVideoPreviewMaxSize = ((safeUnboxControlsFadingViewModelIsVideoPreviewResizedForPip) ? (localPreviewVideoSurface.getResources().getDimension(R.dimen.video_preview_pip_max_size)) : (localPreviewVideoSurface.getResources().getDimension(R.dimen.video_preview_max_size)));
            }
        }
        // 0x30 is the listener bit plus the full-refresh bit, so the touch listener is reapplied
        // only when it was set or everything was invalidated. A null listener is passed through as
        // is.
        if ((dirtyFlags & 0x30L) != 0) {

            this.localPreviewVideoSurface.setOnTouchListener(previewTouchListener);
        }
        // This mask matches the one that computed the visibility, so the default 0 is never
        // written unless it was actually computed.
        if ((dirtyFlags & 0x29L) != 0) {

            this.localPreviewVideoSurface.setVisibility(controlsFadingViewModelIsVideoPreviewHiddenViewINVISIBLEViewVISIBLE);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            // The chosen dimension, which getDimension returns in pixels, goes through
            // setLayoutSize. It is recomputed and applied only under mask 0x2a.
            org.linphone.utils.DataBindingUtilsKt.setLayoutSize(this.localPreviewVideoSurface, controlsFadingViewModelIsVideoPreviewResizedForPipVideoPreviewPipMaxSizeVideoPreviewMaxSize);
        }
        // The click callback object never changes, so it is installed only on a full refresh,
        // which the constructor triggers.
        if ((dirtyFlags & 0x20L) != 0) {

            this.remoteVideoSurface.setOnClickListener(mCallback79);
        }
    }
    /**
     * sourceId is not checked because mCallback79, created with id 1, is the only callback here. A
     * tap on the remote surface calls showMomentarily when a model is bound, and does nothing
     * otherwise.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        org.linphone.activities.call.viewmodels.ControlsFadingViewModel controlsFadingViewModel = mControlsFadingViewModel;
        boolean controlsFadingViewModelJavaLangObjectNull = false;



        controlsFadingViewModelJavaLangObjectNull = (controlsFadingViewModel) != (null);
        if (controlsFadingViewModelJavaLangObjectNull) {

            controlsFadingViewModel.showMomentarily();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): controlsFadingViewModel.isVideoPreviewHidden()
        flag 1 (0x2L): controlsFadingViewModel.isVideoPreviewResizedForPip()
        flag 2 (0x4L): conferenceViewModel
        flag 3 (0x8L): controlsFadingViewModel
        flag 4 (0x10L): previewTouchListener
        flag 5 (0x20L): null
        flag 6 (0x40L): controlsFadingViewModel.isVideoPreviewHidden() ? View.INVISIBLE : View.VISIBLE
        flag 7 (0x80L): controlsFadingViewModel.isVideoPreviewHidden() ? View.INVISIBLE : View.VISIBLE
        flag 8 (0x100L): controlsFadingViewModel.isVideoPreviewResizedForPip() ? @dimen/video_preview_pip_max_size : @dimen/video_preview_max_size
        flag 9 (0x200L): controlsFadingViewModel.isVideoPreviewResizedForPip() ? @dimen/video_preview_pip_max_size : @dimen/video_preview_max_size
    flag mapping end*/
}
