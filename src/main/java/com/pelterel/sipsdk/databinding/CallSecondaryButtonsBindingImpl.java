/*
 * Binds a call screen's secondary control buttons to a ControlsViewModel. It reads fourteen
 * LiveData values from the model and turns them into the views' selected, enabled, visibility,
 * translation and content-description states, and it sends each button click back to a model
 * method. New state enters through setViewModel and onFieldChange, which only set bits in
 * mDirtyFlags and request a rebind; executeBindings later takes and clears those bits and updates
 * just the views whose inputs changed. Each LiveData is registered under a fixed id from 0 to 13,
 * and that id is both its bit position in mDirtyFlags and its case in onFieldChange. Bit 0x4000
 * marks a new view model and 0x8000 a full invalidation, and every model-driven mask in
 * executeBindings includes both.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;

/**
 * Implements the callback Listener interface so that each OnClickListener built with this instance
 * can route a click to _internalCallbackOnClick together with its source id.
 */
public class CallSecondaryButtonsBindingImpl extends CallSecondaryButtonsBinding implements com.pelterel.sipsdk.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts are merged into this binding, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to fixed indices in the array mapBindings
     * fills, so those views can be handed to the superclass by index.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The three divider views land in slots 16, 17 and 18; the constructor asks mapBindings
        // for 19 slots so that indices 0 to 18 exist.
        sViewsWithIds.put(R.id.vertical_divider_2, 16);
        sViewsWithIds.put(R.id.left_vertical_divider_2, 17);
        sViewsWithIds.put(R.id.right_vertical_divider_2, 18);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Video button: its selected state follows isVideoEnabled, it is enabled only while video is
     * available and no update is running, and a click calls toggleVideo.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Conference button: enabled while isConferencingAvailable is true; a click calls
     * startConference.
     */
    @NonNull
    private final android.widget.ImageView mboundView11;
    /**
     * Clicks call onTransferCallClicked; no model value is bound to this view.
     */
    @NonNull
    private final android.widget.ImageView mboundView12;
    /**
     * Clicks call onAddCallClicked; no model value is bound to this view.
     */
    @NonNull
    private final android.widget.ImageView mboundView13;
    /**
     * Selected while isRecording is true; clicks call toggleRecording(true).
     */
    @NonNull
    private final android.widget.ImageView mboundView14;
    /**
     * Shown (VISIBLE) while isVideoUpdateInProgress is true and GONE otherwise, including when the
     * value is null.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView2;
    /**
     * Microphone button: selected follows isMicrophoneMuted, enabled follows the separate
     * isMuteMicrophoneEnabled, and a click calls toggleMuteMicrophone.
     */
    @NonNull
    private final android.widget.ImageView mboundView3;
    /**
     * Speaker toggle: selected follows isSpeakerSelected, and it is GONE whenever
     * audioRoutesEnabled is true.
     */
    @NonNull
    private final android.widget.ImageView mboundView4;
    /**
     * Selected while isBluetoothHeadsetSelected is true; a click calls forceBluetoothAudioRoute.
     */
    @NonNull
    private final android.widget.ImageView mboundView6;
    /**
     * Selected only when neither the speaker nor the Bluetooth headset is selected; a click calls
     * forceEarpieceAudioRoute.
     */
    @NonNull
    private final android.widget.ImageView mboundView7;
    /**
     * Shares the speaker selected state with mboundView4; a click calls forceSpeakerAudioRoute.
     */
    @NonNull
    private final android.widget.ImageView mboundView8;
    /**
     * The number in a listener's field name is not its source id: mCallback15 carries id 2 and is
     * attached to mboundView3.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    /**
     * Carries id 10 and is attached to mboundView13.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback23;
    /**
     * Carries id 6 and is attached to mboundView8.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback19;
    /**
     * Carries id 3 and is attached to mboundView4.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    /**
     * Carries id 11 and is attached to mboundView14.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback24;
    /**
     * Carries id 4 and is attached to mboundView6.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback17;
    /**
     * Carries id 12 and is attached to options.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback25;
    /**
     * Carries id 8 and is attached to mboundView11.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    /**
     * Carries id 7 and is attached to audioRoutes.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    /**
     * Carries id 1 and is attached to mboundView1.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    /**
     * Carries id 9 and is attached to mboundView12.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback22;
    /**
     * Carries id 5 and is attached to mboundView7.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback18;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root and fills a 19-slot array from the tagged views plus the
     * ids in sViewsWithIds; the private constructor then unpacks that array.
     */
    public CallSecondaryButtonsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast relies on the slot layout that mapBindings produced, so a view moved to a
     * different slot must get a matching index change here.
     */
    private CallSecondaryButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 14 passed to the superclass is the number of observable local fields, matching the
        // LiveData ids 0 to 13 used by updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 14
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[5]
            , (android.view.View) bindings[17]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.LinearLayout) bindings[10]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[16]
            );
        // Each view's tag is reset to null once mapBindings has located it by that tag.
        this.audioRoutes.setTag(null);
        this.audioRoutesMenu.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (android.widget.ImageView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.ImageView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.ImageView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.ImageView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.ImageView) bindings[8];
        this.mboundView8.setTag(null);
        this.options.setTag(null);
        this.optionsMenu.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback15 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 2);
        // The second argument is the source id that _internalCallbackOnClick switches on; id 10,
        // for example, leads to onAddCallClicked.
        mCallback23 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 10);
        mCallback19 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 6);
        mCallback16 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 3);
        mCallback24 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 11);
        mCallback17 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 4);
        mCallback25 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 12);
        mCallback21 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 8);
        mCallback20 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 7);
        mCallback14 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 1);
        mCallback22 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 9);
        mCallback18 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 5);
        // Replaces the all-ones starting value of mDirtyFlags with 0x8000 and schedules the first
        // executeBindings. That pass attaches every listener and reads every model value, which
        // all fall back to false or 0 until setViewModel supplies a model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // This is an assignment, not an OR, so pending field bits are dropped; that is harmless
        // because 0x8000 is part of every mask that executeBindings tests, so everything is
        // re-read anyway.
        synchronized(this) {
                mDirtyFlags = 0x8000L;
        }
        // Asks the base class to run executeBindings later instead of updating the views here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit waits for executeBindings, which resets mDirtyFlags to 0
        // under the same lock.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted; any other id leaves the binding untouched and returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // The cast throws ClassCastException for an object of another type, while null is
            // accepted and clears the model.
            setViewModel((org.linphone.activities.call.viewmodels.ControlsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel ViewModel) {
        // There is no same-instance check, so setting the current model again still sets 0x4000
        // and re-reads every value.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4000 is in every model-driven mask, so the next executeBindings re-reads all
            // fourteen LiveData from the new model and moves each observer registration to it.
            mDirtyFlags |= 0x4000L;
        }
        // Tells observers of this binding that its viewModel property changed before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id that executeBindings gave to updateLiveDataRegistration, so case
        // n handles the LiveData registered as n and sets bit 1 << n; case 9 (isRecording), for
        // example, sets 0x200. Any other id returns false, and no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsConferencingAvailable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelAudioRoutesSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelIsVideoAvailable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelIsSpeakerSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelAudioRoutesEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelOptionsMenuTranslateY((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 6 :
                return onChangeViewModelIsMuteMicrophoneEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelIsBluetoothHeadsetSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelIsVideoEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelIsRecording((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 10 :
                return onChangeViewModelAudioRoutesMenuTranslateY((androidx.lifecycle.MutableLiveData<java.lang.Float>) object, fieldId);
            case 11 :
                return onChangeViewModelIsVideoUpdateInProgress((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 12 :
                return onChangeViewModelIsMicrophoneMuted((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 13 :
                return onChangeViewModelOptionsVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler follows the same rule: only a fieldId equal to BR._all marks its bit and
     * returns true, and any other fieldId is ignored. This one sets bit 0x1, tested as 0xc001,
     * which drives only whether mboundView11 is enabled.
     */
    private boolean onChangeViewModelIsConferencingAvailable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsConferencingAvailable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2, tested as 0xc002, drives audioRoutes.setSelected.
     */
    private boolean onChangeViewModelAudioRoutesSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelAudioRoutesSelected, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 is part of mask 0xc804, so a change in video availability also refreshes the video
     * button's enabled state.
     */
    private boolean onChangeViewModelIsVideoAvailable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsVideoAvailable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 appears in masks 0xc008 and 0xc088, so a speaker change updates mboundView4,
     * mboundView8 and the earpiece state of mboundView7.
     */
    private boolean onChangeViewModelIsSpeakerSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsSpeakerSelected, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10, tested as 0xc010, sets the visibility of audioRoutes and mboundView4 together.
     */
    private boolean onChangeViewModelAudioRoutesEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelAudioRoutesEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 affects only the translationY of optionsMenu.
     */
    private boolean onChangeViewModelOptionsMenuTranslateY(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewModelOptionsMenuTranslateY, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 affects only whether mboundView3 is enabled.
     */
    private boolean onChangeViewModelIsMuteMicrophoneEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsMuteMicrophoneEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 also belongs to mask 0xc088, because the earpiece state depends on the Bluetooth
     * value.
     */
    private boolean onChangeViewModelIsBluetoothHeadsetSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsBluetoothHeadsetSelected, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 drives the video button's selected state and its content description.
     */
    private boolean onChangeViewModelIsVideoEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsVideoEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 drives only mboundView14's selected state.
     */
    private boolean onChangeViewModelIsRecording(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsRecording, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 affects only the translationY of audioRoutesMenu.
     */
    private boolean onChangeViewModelAudioRoutesMenuTranslateY(androidx.lifecycle.MutableLiveData<java.lang.Float> ViewModelAudioRoutesMenuTranslateY, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 appears in mask 0xc800 (progress bar visibility) and in 0xc804 (video button
     * enabled).
     */
    private boolean onChangeViewModelIsVideoUpdateInProgress(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsVideoUpdateInProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x1000 is tested as 0xd000, which is 0xc000 plus this bit.
     */
    private boolean onChangeViewModelIsMicrophoneMuted(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsMicrophoneMuted, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 is tested as 0xe000, which is 0xc000 plus this bit.
     */
    private boolean onChangeViewModelOptionsVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelOptionsVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a change that arrives while the views
        // are updated sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local so that the whole pass uses one instance even if
        // setViewModel runs at the same time.
        org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
        // The defaults below are what the views receive when the model, a LiveData or its value is
        // null, because safeUnbox turns a null into false or 0.0f.
        boolean viewModelIsConferencingAvailable = false;
        boolean viewModelAudioRoutesSelected = false;
        boolean viewModelIsVideoAvailable = false;
        boolean viewModelIsSpeakerSelected = false;
        java.lang.String viewModelIsSpeakerSelectedDescription = null;
        boolean viewModelIsSpeakerSelectedNot = false;
        int viewModelAudioRoutesEnabledViewVISIBLEViewINVISIBLE = 0;
        int viewModelAudioRoutesEnabledViewGONEViewVISIBLE = 0;
        float viewModelOptionsMenuTranslateY = 0.0f;
        boolean viewModelIsMuteMicrophoneEnabled = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsBluetoothHeadsetSelected1 = null;
        java.lang.Boolean viewModelIsBluetoothHeadsetSelectedValue = null;
        boolean viewModelIsBluetoothHeadsetSelected = false;
        boolean viewModelIsVideoEnabled = false;
        java.lang.String viewModelIsVideoEnabledDescription = null;
        boolean viewModelIsRecording = false;
        float viewModelAudioRoutesMenuTranslateY = 0.0f;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsVideoUpdateInProgress1 = null;
        java.lang.Boolean viewModelIsVideoUpdateInProgressValue = null;
        int viewModelIsVideoUpdateInProgressViewVISIBLEViewGONE = 0;
        boolean viewModelIsMicrophoneMuted = false;
        java.lang.String viewModelIsMicrophoneMutedDescription = null;
        boolean viewModelOptionsVisibility = false;

        // Only the low 16 bits come from outside: ids 0 to 13, 0x4000 and 0x8000. Higher bits are
        // set inside this method to record which branch a value took.
        if ((dirtyFlags & 0xffffL) != 0) {


            // Worked example: if only isRecording changed, dirtyFlags is 0x200, every other test
            // below fails, and only mboundView14.setSelected runs.
            if ((dirtyFlags & 0xc001L) != 0) {
                    // read viewModel.isConferencingAvailable
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsConferencingAvailable1 = (viewModel != null) ? viewModel.isConferencingAvailable() : null;
                    // Re-registering each time this block runs moves the observer to the LiveData
                    // that the current model returns, or clears it when that is null.
                    updateLiveDataRegistration(0, viewModelIsConferencingAvailable1);

                    viewModelIsConferencingAvailable = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsConferencingAvailable1 != null) ? viewModelIsConferencingAvailable1.getValue() : null);
            }
            if ((dirtyFlags & 0xc002L) != 0) {
                    // read viewModel.audioRoutesSelected
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelAudioRoutesSelected1 = (viewModel != null) ? viewModel.getAudioRoutesSelected() : null;
                    updateLiveDataRegistration(1, viewModelAudioRoutesSelected1);

                    viewModelAudioRoutesSelected = androidx.databinding.ViewDataBinding.safeUnbox((viewModelAudioRoutesSelected1 != null) ? viewModelAudioRoutesSelected1.getValue() : null);
            }
            // Mask 0xc804 includes the isVideoUpdateInProgress bit 0x800, so that change also
            // re-reads isVideoAvailable, which the video button's enabled state needs.
            if ((dirtyFlags & 0xc804L) != 0) {
                    // read viewModel.isVideoAvailable
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsVideoAvailable1 = (viewModel != null) ? viewModel.isVideoAvailable() : null;
                    updateLiveDataRegistration(2, viewModelIsVideoAvailable1);

                    viewModelIsVideoAvailable = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsVideoAvailable1 != null) ? viewModelIsVideoAvailable1.getValue() : null);
                if((dirtyFlags & 0xc804L) != 0) {
                        if(viewModelIsVideoAvailable) {
                                // 0x200000 records that video is available and later gates the
                                // second read of isVideoUpdateInProgress that computes the
                                // button's enabled state.
                                dirtyFlags |= 0x200000L;
                        }
                        else {
                                dirtyFlags |= 0x100000L;
                        }
                }
            }
            // Mask 0xc088 includes the Bluetooth bit 0x80 because the earpiece result needs
            // !isSpeakerSelected even when only Bluetooth changed.
            if ((dirtyFlags & 0xc088L) != 0) {
                    // read viewModel.isSpeakerSelected
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsSpeakerSelected1 = (viewModel != null) ? viewModel.isSpeakerSelected() : null;
                    updateLiveDataRegistration(3, viewModelIsSpeakerSelected1);

                    viewModelIsSpeakerSelected = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsSpeakerSelected1 != null) ? viewModelIsSpeakerSelected1.getValue() : null);
                if((dirtyFlags & 0xc008L) != 0) {
                        if(viewModelIsSpeakerSelected) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                }
                // The description names the action a tap would take: the enable string while the
                // speaker is off, the disable string while it is on.
                if ((dirtyFlags & 0xc008L) != 0) {
                            if (!viewModelIsSpeakerSelected) {
                                viewModelIsSpeakerSelectedDescription = mboundView4.getResources().getString(R.string.content_description_enable_speaker);
                            } else {
                                viewModelIsSpeakerSelectedDescription = mboundView4.getResources().getString(R.string.content_description_disable_speaker);
                            }
                }
                    // read !viewModel.isSpeakerSelected
                    viewModelIsSpeakerSelectedNot = !viewModelIsSpeakerSelected;
                if((dirtyFlags & 0xc088L) != 0) {
                        if(viewModelIsSpeakerSelectedNot) {
                                // 0x2000000 marks that the speaker is not selected, the only case
                                // in which the Bluetooth value must be read again for the earpiece
                                // state.
                                dirtyFlags |= 0x2000000L;
                        }
                        else {
                                dirtyFlags |= 0x1000000L;
                        }
                }
            }
            if ((dirtyFlags & 0xc010L) != 0) {
                    // read viewModel.audioRoutesEnabled
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelAudioRoutesEnabled1 = (viewModel != null) ? viewModel.getAudioRoutesEnabled() : null;
                    updateLiveDataRegistration(4, viewModelAudioRoutesEnabled1);

                    boolean viewModelAudioRoutesEnabled = androidx.databinding.ViewDataBinding.safeUnbox((viewModelAudioRoutesEnabled1 != null) ? viewModelAudioRoutesEnabled1.getValue() : null);
                // With audio routes enabled, the routes button is VISIBLE and the single speaker
                // toggle is GONE; otherwise the routes button is INVISIBLE, keeping its layout
                // space, and the speaker toggle is VISIBLE.
                if((dirtyFlags & 0xc010L) != 0) {
                        if(viewModelAudioRoutesEnabled) {
                                dirtyFlags |= 0x20000L;
                                dirtyFlags |= 0x8000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000L;
                                dirtyFlags |= 0x4000000L;
                        }
                }
                    // read viewModel.audioRoutesEnabled ? View.GONE : View.VISIBLE
                    viewModelAudioRoutesEnabledViewGONEViewVISIBLE = ((viewModelAudioRoutesEnabled) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read viewModel.audioRoutesEnabled ? View.VISIBLE : View.INVISIBLE
                    viewModelAudioRoutesEnabledViewVISIBLEViewINVISIBLE = ((viewModelAudioRoutesEnabled) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // A null LiveData or value gives a translation of 0.0f.
            if ((dirtyFlags & 0xc020L) != 0) {
                    // read viewModel.optionsMenuTranslateY
                    androidx.lifecycle.MutableLiveData<java.lang.Float> viewModelOptionsMenuTranslateY1 = (viewModel != null) ? viewModel.getOptionsMenuTranslateY() : null;
                    updateLiveDataRegistration(5, viewModelOptionsMenuTranslateY1);

                    viewModelOptionsMenuTranslateY = androidx.databinding.ViewDataBinding.safeUnbox((viewModelOptionsMenuTranslateY1 != null) ? viewModelOptionsMenuTranslateY1.getValue() : null);
            }
            if ((dirtyFlags & 0xc040L) != 0) {
                    // read viewModel.isMuteMicrophoneEnabled
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsMuteMicrophoneEnabled1 = (viewModel != null) ? viewModel.isMuteMicrophoneEnabled() : null;
                    updateLiveDataRegistration(6, viewModelIsMuteMicrophoneEnabled1);

                    viewModelIsMuteMicrophoneEnabled = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsMuteMicrophoneEnabled1 != null) ? viewModelIsMuteMicrophoneEnabled1.getValue() : null);
            }
            if ((dirtyFlags & 0xc080L) != 0) {
                    // read viewModel.isBluetoothHeadsetSelected
                    viewModelIsBluetoothHeadsetSelected1 = (viewModel != null) ? viewModel.isBluetoothHeadsetSelected() : null;
                    updateLiveDataRegistration(7, viewModelIsBluetoothHeadsetSelected1);

                    // getValue is read only from a non-null LiveData, and the Boolean is kept so
                    // that the second Bluetooth read below can fall back to it.
                    if (viewModelIsBluetoothHeadsetSelected1 != null) {
                        viewModelIsBluetoothHeadsetSelectedValue = viewModelIsBluetoothHeadsetSelected1.getValue();
                    }
                    viewModelIsBluetoothHeadsetSelected = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsBluetoothHeadsetSelectedValue);
            }
            if ((dirtyFlags & 0xc100L) != 0) {
                    // read viewModel.isVideoEnabled
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsVideoEnabled1 = (viewModel != null) ? viewModel.isVideoEnabled() : null;
                    updateLiveDataRegistration(8, viewModelIsVideoEnabled1);

                    viewModelIsVideoEnabled = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsVideoEnabled1 != null) ? viewModelIsVideoEnabled1.getValue() : null);
                if((dirtyFlags & 0xc100L) != 0) {
                        if(viewModelIsVideoEnabled) {
                                dirtyFlags |= 0x80000000L;
                        }
                        else {
                                dirtyFlags |= 0x40000000L;
                        }
                }
                            // The choice uses the unboxed value, so a null counts as video
                            // disabled and yields the enable-video string.
                            if (!viewModelIsVideoEnabled) {
                                viewModelIsVideoEnabledDescription = mboundView1.getResources().getString(R.string.content_description_enable_video);
                            } else {
                                viewModelIsVideoEnabledDescription = mboundView1.getResources().getString(R.string.content_description_disable_video);
                            }
            }
            if ((dirtyFlags & 0xc200L) != 0) {
                    // read viewModel.isRecording
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsRecording1 = (viewModel != null) ? viewModel.isRecording() : null;
                    updateLiveDataRegistration(9, viewModelIsRecording1);

                    viewModelIsRecording = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsRecording1 != null) ? viewModelIsRecording1.getValue() : null);
            }
            if ((dirtyFlags & 0xc400L) != 0) {
                    // read viewModel.audioRoutesMenuTranslateY
                    androidx.lifecycle.MutableLiveData<java.lang.Float> viewModelAudioRoutesMenuTranslateY1 = (viewModel != null) ? viewModel.getAudioRoutesMenuTranslateY() : null;
                    updateLiveDataRegistration(10, viewModelAudioRoutesMenuTranslateY1);

                    viewModelAudioRoutesMenuTranslateY = androidx.databinding.ViewDataBinding.safeUnbox((viewModelAudioRoutesMenuTranslateY1 != null) ? viewModelAudioRoutesMenuTranslateY1.getValue() : null);
            }
            if ((dirtyFlags & 0xc800L) != 0) {
                    // read viewModel.isVideoUpdateInProgress
                    viewModelIsVideoUpdateInProgress1 = (viewModel != null) ? viewModel.isVideoUpdateInProgress() : null;
                    updateLiveDataRegistration(11, viewModelIsVideoUpdateInProgress1);

                    // As with Bluetooth, the raw Boolean is kept as a fallback for the second read
                    // of this value further down.
                    if (viewModelIsVideoUpdateInProgress1 != null) {
                        viewModelIsVideoUpdateInProgressValue = viewModelIsVideoUpdateInProgress1.getValue();
                    }
                    boolean viewModelIsVideoUpdateInProgress = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsVideoUpdateInProgressValue);
                // Records the branch taken; the visibility value below is what mboundView2
                // receives.
                if((dirtyFlags & 0xc800L) != 0) {
                        if(viewModelIsVideoUpdateInProgress) {
                                dirtyFlags |= 0x800000L;
                        }
                        else {
                                dirtyFlags |= 0x400000L;
                        }
                }
                    // read viewModel.isVideoUpdateInProgress ? View.VISIBLE : View.GONE
                    viewModelIsVideoUpdateInProgressViewVISIBLEViewGONE = ((viewModelIsVideoUpdateInProgress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0xd000L) != 0) {
                    // read viewModel.isMicrophoneMuted
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsMicrophoneMuted1 = (viewModel != null) ? viewModel.isMicrophoneMuted() : null;
                    updateLiveDataRegistration(12, viewModelIsMicrophoneMuted1);

                    viewModelIsMicrophoneMuted = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsMicrophoneMuted1 != null) ? viewModelIsMicrophoneMuted1.getValue() : null);
                if((dirtyFlags & 0xd000L) != 0) {
                        if(viewModelIsMicrophoneMuted) {
                                dirtyFlags |= 0x20000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000L;
                        }
                }
                            // A null value counts as not muted and yields the enable-mic-mute
                            // string.
                            if (!viewModelIsMicrophoneMuted) {
                                viewModelIsMicrophoneMutedDescription = mboundView3.getResources().getString(R.string.content_description_enable_mic_mute);
                            } else {
                                viewModelIsMicrophoneMutedDescription = mboundView3.getResources().getString(R.string.content_description_disable_mic_mute);
                            }
            }
            // Drives only the selected state of options.
            if ((dirtyFlags & 0xe000L) != 0) {
                    // read viewModel.optionsVisibility
                    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelOptionsVisibility1 = (viewModel != null) ? viewModel.getOptionsVisibility() : null;
                    updateLiveDataRegistration(13, viewModelOptionsVisibility1);

                    viewModelOptionsVisibility = androidx.databinding.ViewDataBinding.safeUnbox((viewModelOptionsVisibility1 != null) ? viewModelOptionsVisibility1.getValue() : null);
            }
        }
        // batch finished
        boolean viewModelIsBluetoothHeadsetSelectedNot = false;
        // Runs only when the speaker is not selected. It re-reads isBluetoothHeadsetSelected from
        // the model, or keeps the LiveData read above if the model is null, re-registers id 7, and
        // falls back to the Boolean saved earlier when the LiveData is null.
        if ((dirtyFlags & 0x2000000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isBluetoothHeadsetSelected
                    viewModelIsBluetoothHeadsetSelected1 = viewModel.isBluetoothHeadsetSelected();
                }
            updateLiveDataRegistration(7, viewModelIsBluetoothHeadsetSelected1);

                // Example: with speaker false and Bluetooth false, the negation below is true and
                // the earpiece result becomes true.
                viewModelIsBluetoothHeadsetSelected = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsBluetoothHeadsetSelected1 != null) ? viewModelIsBluetoothHeadsetSelected1.getValue() : viewModelIsBluetoothHeadsetSelectedValue);
                // read !viewModel.isBluetoothHeadsetSelected
                viewModelIsBluetoothHeadsetSelectedNot = !viewModelIsBluetoothHeadsetSelected;
        }
        boolean viewModelIsVideoUpdateInProgressNot = false;
        // Runs only when video is available (0x200000). It computes !isVideoUpdateInProgress for
        // the video button's enabled state, re-reading from the model the same way the Bluetooth
        // block does.
        if ((dirtyFlags & 0x200000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isVideoUpdateInProgress
                    viewModelIsVideoUpdateInProgress1 = viewModel.isVideoUpdateInProgress();
                }
            updateLiveDataRegistration(11, viewModelIsVideoUpdateInProgress1);

                boolean viewModelIsVideoUpdateInProgress = androidx.databinding.ViewDataBinding.safeUnbox((viewModelIsVideoUpdateInProgress1 != null) ? viewModelIsVideoUpdateInProgress1.getValue() : viewModelIsVideoUpdateInProgressValue);
            // Records the branch again for the value obtained by this second read.
            if((dirtyFlags & 0xc800L) != 0) {
                    if(viewModelIsVideoUpdateInProgress) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
            }
                // read !viewModel.isVideoUpdateInProgress
                viewModelIsVideoUpdateInProgressNot = !viewModelIsVideoUpdateInProgress;
        }
        // batch finished
        // video can be toggled only while available and no update is in progress
        if ((dirtyFlags & 0xc804L) == 0 || !viewModelIsVideoAvailable) {
                // Example: with video available and no update in progress the value stays true and
                // the button is enabled; with video unavailable it is false whatever the progress
                // state.
                viewModelIsVideoUpdateInProgressNot = false;
        }
        // earpiece is selected when neither speaker nor bluetooth headset is
        boolean viewModelIsEarpieceSelected = false;
        // Worked example: speaker selected gives false without looking at Bluetooth; speaker off
        // and Bluetooth on gives false; both off gives true.
        if ((dirtyFlags & 0xc088L) != 0) {
                // read !viewModel.isSpeakerSelected ? !viewModel.isBluetoothHeadsetSelected : false
                viewModelIsEarpieceSelected = ((viewModelIsSpeakerSelectedNot) ? (viewModelIsBluetoothHeadsetSelectedNot) : (false));
        }
        // batch finished
        if ((dirtyFlags & 0x8000L) != 0) {
            // Listeners are attached only on a pass that carries 0x8000, which only invalidateAll
            // sets, so a new view model keeps the same listeners; they read mViewModel at click
            // time.
            this.audioRoutes.setOnClickListener(mCallback20);
            this.mboundView1.setOnClickListener(mCallback14);
            this.mboundView11.setOnClickListener(mCallback21);
            this.mboundView12.setOnClickListener(mCallback22);
            this.mboundView13.setOnClickListener(mCallback23);
            this.mboundView14.setOnClickListener(mCallback24);
            this.mboundView3.setOnClickListener(mCallback15);
            this.mboundView4.setOnClickListener(mCallback16);
            this.mboundView6.setOnClickListener(mCallback17);
            this.mboundView7.setOnClickListener(mCallback18);
            this.mboundView8.setOnClickListener(mCallback19);
            this.options.setOnClickListener(mCallback25);
        }
        // Both visibilities come from the same audioRoutesEnabled value, so the routes button and
        // the speaker toggle always switch together.
        if ((dirtyFlags & 0xc010L) != 0) {
            this.audioRoutes.setVisibility(viewModelAudioRoutesEnabledViewVISIBLEViewINVISIBLE);
            this.mboundView4.setVisibility(viewModelAudioRoutesEnabledViewGONEViewVISIBLE);
        }
        // Shows the routes button as selected while audioRoutesSelected is true.
        if ((dirtyFlags & 0xc002L) != 0) {
            this.audioRoutes.setSelected(viewModelAudioRoutesSelected);
        }
        if ((dirtyFlags & 0xc400L) != 0) {
            // The translation is applied only when getBuildSdkInt() reports at least 11.
            if(getBuildSdkInt() >= 11) {
                this.audioRoutesMenu.setTranslationY(viewModelAudioRoutesMenuTranslateY);
            }
        }
        if ((dirtyFlags & 0xc100L) != 0) {
            this.mboundView1.setSelected(viewModelIsVideoEnabled);
            // The content description is set only when getBuildSdkInt() reports at least 4.
            if(getBuildSdkInt() >= 4) {
                this.mboundView1.setContentDescription(viewModelIsVideoEnabledDescription);
            }
        }
        // Enabled only while video is available and no video update is in progress, as computed
        // above.
        if ((dirtyFlags & 0xc804L) != 0) {
            this.mboundView1.setEnabled(viewModelIsVideoUpdateInProgressNot);
        }
        // A null model or value leaves the conference button disabled.
        if ((dirtyFlags & 0xc001L) != 0) {
            this.mboundView11.setEnabled(viewModelIsConferencingAvailable);
        }
        // Reflects the current recording state on the recording button.
        if ((dirtyFlags & 0xc200L) != 0) {
            this.mboundView14.setSelected(viewModelIsRecording);
        }
        // Uses the VISIBLE or GONE value derived from isVideoUpdateInProgress.
        if ((dirtyFlags & 0xc800L) != 0) {
            this.mboundView2.setVisibility(viewModelIsVideoUpdateInProgressViewVISIBLEViewGONE);
        }
        // The selected state and the description change together, so the description always
        // matches the mute state shown.
        if ((dirtyFlags & 0xd000L) != 0) {
            this.mboundView3.setSelected(viewModelIsMicrophoneMuted);
            if(getBuildSdkInt() >= 4) {
                this.mboundView3.setContentDescription(viewModelIsMicrophoneMutedDescription);
            }
        }
        // Whether the mute button is enabled comes from a separate LiveData than whether it is
        // selected.
        if ((dirtyFlags & 0xc040L) != 0) {
            this.mboundView3.setEnabled(viewModelIsMuteMicrophoneEnabled);
        }
        // The speaker toggle and the speaker route button both show the speaker selection.
        if ((dirtyFlags & 0xc008L) != 0) {
            this.mboundView4.setSelected(viewModelIsSpeakerSelected);
            this.mboundView8.setSelected(viewModelIsSpeakerSelected);
            if(getBuildSdkInt() >= 4) {
                this.mboundView4.setContentDescription(viewModelIsSpeakerSelectedDescription);
            }
        }
        // A null value leaves the Bluetooth button unselected.
        if ((dirtyFlags & 0xc080L) != 0) {
            this.mboundView6.setSelected(viewModelIsBluetoothHeadsetSelected);
        }
        // Updated on either a speaker change or a Bluetooth change, since both feed the earpiece
        // result.
        if ((dirtyFlags & 0xc088L) != 0) {
            this.mboundView7.setSelected(viewModelIsEarpieceSelected);
        }
        // Shows the options button as selected while optionsVisibility is true.
        if ((dirtyFlags & 0xe000L) != 0) {
            this.options.setSelected(viewModelOptionsVisibility);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
            // As with audioRoutesMenu, the translation is applied only when getBuildSdkInt()
            // reports at least 11.
            if (getBuildSdkInt() >= 11) {
                this.optionsMenu.setTranslationY(viewModelOptionsMenuTranslateY);
            }
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each listener received in the constructor. Every case copies
        // mViewModel into a local first, so a click while no model is set does nothing; ids
        // outside 1 to 12 have no effect.
        switch(sourceId) {
            // Id 2 comes from mCallback15 on mboundView3 and toggles microphone mute.
            case 2: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleMuteMicrophone();
                }
                break;
            }
            // Id 10 comes from mCallback23 on mboundView13.
            case 10: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onAddCallClicked();
                }
                break;
            }
            // Id 6 comes from mCallback19 on mboundView8 and forces the speaker route.
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.forceSpeakerAudioRoute();
                }
                break;
            }
            // Id 3 comes from mCallback16 on mboundView4.
            case 3: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleSpeaker();
                }
                break;
            }
            // Id 11 comes from mCallback24 on mboundView14; this path always passes true to
            // toggleRecording.
            case 11: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleRecording(true);
                }
                break;
            }
            // Id 4 comes from mCallback17 on mboundView6 and forces the Bluetooth route.
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.forceBluetoothAudioRoute();
                }
                break;
            }
            // Id 12 comes from mCallback25 on options.
            case 12: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleOptionsMenu();
                }
                break;
            }
            // Id 8 comes from mCallback21 on mboundView11, whose enabled state follows
            // isConferencingAvailable.
            case 8: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.startConference();
                }
                break;
            }
            // Id 7 comes from mCallback20 on audioRoutes and opens or closes the routes menu.
            case 7: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleRoutesMenu();
                }
                break;
            }
            // Id 1 comes from mCallback14 on mboundView1, the video button.
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleVideo();
                }
                break;
            }
            // Id 9 comes from mCallback22 on mboundView12.
            case 9: {
                // localize variables for thread safety
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onTransferCallClicked();
                }
                break;
            }
            // Id 5 comes from mCallback18 on mboundView7 and forces the earpiece route.
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.forceEarpieceAudioRoute();
                }
                break;
            }
        }
    }
}
