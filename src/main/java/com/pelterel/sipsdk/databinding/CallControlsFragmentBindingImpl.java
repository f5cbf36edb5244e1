/*
 * Binds the in-call controls screen to three view models (calls, controls and conference) and to
 * four included sub-layouts. Setters and LiveData callbacks only record what changed as bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes a snapshot of those bits, reads
 * just the LiveData values the bits call for, derives visibility, enabled state and text, and
 * writes them to the views. It then runs each included binding. Every LiveData read also re-points
 * a numbered observer slot, so onFieldChange can map a later change back to its bit, and clicks on
 * four buttons come back through _internalCallbackOnClick, which dispatches by source id to
 * whatever models are set at that moment.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;

/**
 * Bits 0x1 to 0x2000 are observer slots 0 to 13 in onFieldChange order. 0x4000, 0x8000 and 0x10000
 * are the conference, controls and calls model variables, and 0x20000 forces everything. Bits
 * above 0x20000 are ORed only into the local copy during one executeBindings pass, to remember
 * which branch of a derived value was taken so a later section knows whether to read another
 * LiveData.
 */
public class CallControlsFragmentBindingImpl extends CallControlsFragmentBinding implements com.pelterel.sipsdk.generated.callback.OnClickListener.Listener {

    /**
     * Describes the four included layouts inside the root so mapBindings can create their
     * bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 16 is the total number of binding slots: root 0, bound views 1 to 10, includes 11 to 14
        // and the timer at 15.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(16);
        // Root slot 0 hosts all four includes, in slots 11 to 14 of the bindings array; the
        // constructor casts those slots to the matching binding types, so this order and the casts
        // must change together.
        sIncludes.setIncludes(0, 
            new String[] {"call_conference", "conference_paused", "call_primary_buttons", "call_secondary_buttons"},
            new int[] {11, 12, 13, 14},
            new int[] {com.pelterel.sipsdk.R.layout.call_conference,
                com.pelterel.sipsdk.R.layout.conference_paused,
                com.pelterel.sipsdk.R.layout.call_primary_buttons,
                com.pelterel.sipsdk.R.layout.call_secondary_buttons});
        // Views that have an id but no binding expression; mapBindings still places them in the
        // array so the superclass gets a typed reference.
        sViewsWithIds = new android.util.SparseIntArray();
        // The Chronometer lands in slot 15, which the constructor passes to the superclass.
        sViewsWithIds.put(com.pelterel.sipsdk.R.id.active_call_timer, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Bindings of the included call_conference, conference_paused and call_secondary_buttons
     * layouts; the call_primary_buttons include is held by the superclass as primaryButtonsRow.
     */
    @Nullable
    private final com.pelterel.sipsdk.databinding.CallConferenceBinding mboundView01;
    @Nullable
    private final com.pelterel.sipsdk.databinding.ConferencePausedBinding mboundView02;
    @Nullable
    private final com.pelterel.sipsdk.databinding.CallSecondaryButtonsBinding mboundView03;
    /**
     * Shown only while isVideoEnabled is false, and gone while it is true.
     */
    @NonNull
    private final android.view.View mboundView1;
    /**
     * Visible only while isRecording is true; its click goes to source id 4, which calls
     * toggleRecording.
     */
    @NonNull
    private final android.widget.ImageView mboundView10;
    /**
     * Shows the current call's contact name, or the call's display name when the contact has no
     * name.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * After callPausedByRemote is bound, visible only while the remote side has paused the call.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    /**
     * Pause button, source id 1. It is gone with no active call or during a conference, and
     * enabled only when the call is not paused by the remote side and isPauseEnabled is true.
     */
    @NonNull
    private final android.widget.ImageView mboundView7;
    /**
     * Screenshot button, source id 3. It is visible only with video on, screenshots allowed and no
     * conference. It shares its enabled state with switchCamera.
     */
    @NonNull
    private final android.widget.ImageView mboundView9;
    // click listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback70;
    /**
     * Each listener forwards to _internalCallbackOnClick with a fixed id: mCallback68 is 1,
     * mCallback69 is 2, mCallback70 is 3 and mCallback71 is 4.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback68;
    @Nullable
    private final android.view.View.OnClickListener mCallback71;
    @Nullable
    private final android.view.View.OnClickListener mCallback69;

    /**
     * mapBindings walks the inflated root and fills a 16-entry array using sIncludes and
     * sViewsWithIds; the private constructor then takes every view from that array by index.
     */
    public CallControlsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * Index casts here must agree with the layout. A mismatched slot throws ClassCastException
     * while the binding is being built, before any data is bound.
     */
    private CallControlsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 14 is the count of observer slots, matching cases 0 to 13 of onFieldChange. Slot 2 is
        // the header, 15 the timer, 4 the avatar, 6 the paused-call list, 13 the primary buttons
        // and 8 the switch-camera button.
        super(bindingComponent, root, 14
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.Chronometer) bindings[15]
            , (org.linphone.contact.BigContactAvatarView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (com.pelterel.sipsdk.databinding.CallPrimaryButtonsBinding) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , null
            );
        // The tags were needed only for mapBindings to find the bound views, so each one is reset
        // to null once its reference is stored.
        this.activeCallHeader.setTag(null);
        this.avatar.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (com.pelterel.sipsdk.databinding.CallConferenceBinding) bindings[11];
        // Links each included binding to this one as its container, so the included bindings are
        // tied to this binding rather than standing alone.
        setContainedBinding(this.mboundView01);
        this.mboundView02 = (com.pelterel.sipsdk.databinding.ConferencePausedBinding) bindings[12];
        setContainedBinding(this.mboundView02);
        this.mboundView03 = (com.pelterel.sipsdk.databinding.CallSecondaryButtonsBinding) bindings[14];
        setContainedBinding(this.mboundView03);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.ImageView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (android.widget.ImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.pausedCalls.setTag(null);
        // primaryButtonsRow comes from the superclass and is linked the same way as the other
        // three includes.
        setContainedBinding(this.primaryButtonsRow);
        this.switchCamera.setTag(null);
        // Attaches this binding to the root view so it can later be retrieved from the view.
        setRootTag(root);
        // listeners
        mCallback70 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 3);
        // Ids 1 to 4 are the switch values in _internalCallbackOnClick. Changing an id here
        // without changing the matching case would send a click to the wrong action.
        mCallback68 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 1);
        mCallback71 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 4);
        mCallback69 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 2);
        // Schedules the first full bind. Until it runs, no view has its visibility, text, enabled
        // state or click listener set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every mask that guards a view write includes 0x20000,
                // so this single bit makes the next pass recompute every value and also attach the
                // click listeners.
                mDirtyFlags = 0x20000L;
        }
        // Included bindings keep their own flags, so each one must be invalidated separately or it
        // would skip its own rebind.
        mboundView01.invalidateAll();
        mboundView02.invalidateAll();
        primaryButtonsRow.invalidateAll();
        mboundView03.invalidateAll();
        // Queues executeBindings instead of running it now, so several invalidations before the
        // next frame collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads its own flags under the same lock the writers use, then asks each include in turn.
        // It returns true at the first one with work, so false means nothing is pending anywhere
        // in this tree.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        if (mboundView02.hasPendingBindings()) {
            return true;
        }
        if (primaryButtonsRow.hasPendingBindings()) {
            return true;
        }
        if (mboundView03.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false, so a caller can tell the variable is not part of this
        // layout. A known id given a value of the wrong type throws ClassCastException from the
        // cast.
        boolean variableSet = true;
        if (BR.conferenceViewModel == variableId) {
            setConferenceViewModel((org.linphone.activities.call.viewmodels.ConferenceViewModel) variable);
        }
        else if (BR.controlsViewModel == variableId) {
            setControlsViewModel((org.linphone.activities.call.viewmodels.ControlsViewModel) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((org.linphone.activities.call.viewmodels.CallsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConferenceViewModel(@Nullable org.linphone.activities.call.viewmodels.ConferenceViewModel ConferenceViewModel) {
        // Stores the model first, then marks 0x4000. The next pass hands the model to both
        // conference includes and re-reads isInConference for the header, avatar, pause button,
        // switch camera and screenshot button. A null model turns those reads into false.
        this.mConferenceViewModel = ConferenceViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(BR.conferenceViewModel);
        super.requestRebind();
    }
    @Override
    public void setControlsViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel ControlsViewModel) {
        // 0x8000 makes the next pass re-read every controls LiveData and hand the model to three
        // includes. With a null model the reads yield null, and safeUnbox turns each into false,
        // so recording, video, pause and screenshot all count as off.
        this.mControlsViewModel = ControlsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(BR.controlsViewModel);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable org.linphone.activities.call.viewmodels.CallsViewModel ViewModel) {
        // 0x10000 makes the next pass re-read no-active-call, remote pause, the current call chain
        // and the paused-call list from the new model, and re-point their observer slots.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Includes receive the same owner, so their LiveData observation starts and stops with
        // this binding's owner.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
        mboundView02.setLifecycleOwner(lifecycleOwner);
        primaryButtonsRow.setLifecycleOwner(lifecycleOwner);
        mboundView03.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings.
        // Each case casts the changed object and sets that slot's bit, and any other slot returns
        // false. Slots 7 and 10 both observe conferenceViewModel.isInConference: 7 drives only the
        // header, while 10 drives the avatar, pause button, switch camera and screenshot button.
        switch (localFieldId) {
            case 0 :
                return onChangeControlsViewModelIsPauseEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeControlsViewModelIsRecording((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelNoActiveCall((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeControlsViewModelShowSwitchCamera((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelCurrentCallViewModelContact((androidx.lifecycle.MutableLiveData<org.linphone.core.Friend>) object, fieldId);
            case 5 :
                return onChangePrimaryButtonsRow((com.pelterel.sipsdk.databinding.CallPrimaryButtonsBinding) object, fieldId);
            case 6 :
                return onChangeControlsViewModelTakeScreenshotEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onChangeConferenceViewModelIsInConference((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeControlsViewModelIsVideoEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelCallPausedByRemote((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 10 :
                return onChangeConferenceViewModelIsInConference1((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModelCurrentCallViewModelDisplayName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeViewModelCurrentCallViewModel((androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel>) object, fieldId);
            case 13 :
                return onChangeViewModelPausedCalls((androidx.lifecycle.MutableLiveData<java.util.ArrayList<org.linphone.activities.call.viewmodels.CallViewModel>>) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler below sets its bit only when fieldId equals BR._all; any other id returns
     * false and requests no rebind. Bit 0x1 reaches only the pause button's enabled state.
     */
    private boolean onChangeControlsViewModelIsPauseEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsViewModelIsPauseEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 affects only mboundView10's visibility. Example: recording starts, bit 0x2 is set,
     * the controls section recomputes VISIBLE, and only that view is written.
     */
    private boolean onChangeControlsViewModelIsRecording(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsViewModelIsRecording, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 reaches the header, the avatar and the pause button's visibility, because each of
     * them is hidden when no call is active.
     */
    private boolean onChangeViewModelNoActiveCall(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelNoActiveCall, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 reaches only switchCamera's visibility, and only through the video-on branch.
     */
    private boolean onChangeControlsViewModelShowSwitchCamera(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsViewModelShowSwitchCamera, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 means the contact's value changed, so the next pass recomputes mboundView3's text.
     */
    private boolean onChangeViewModelCurrentCallViewModelContact(androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> ViewModelCurrentCallViewModelContact, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryButtonsRow(com.pelterel.sipsdk.databinding.CallPrimaryButtonsBinding PrimaryButtonsRow, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 reaches only the screenshot button's visibility.
     */
    private boolean onChangeControlsViewModelTakeScreenshotEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsViewModelTakeScreenshotEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7 and bit 0x80 reach only the active-call header.
     */
    private boolean onChangeConferenceViewModelIsInConference(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConferenceViewModelIsInConference, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 reaches the visibility of mboundView1, the avatar, switchCamera and the screenshot
     * button, because all of them depend on whether video is on.
     */
    private boolean onChangeControlsViewModelIsVideoEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsViewModelIsVideoEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 reaches mboundView5's visibility and the enabled state of mboundView9,
     * switchCamera and the pause button.
     */
    private boolean onChangeViewModelCallPausedByRemote(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelCallPausedByRemote, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10 and bit 0x400 reach the avatar, the pause button's visibility, switchCamera and the
     * screenshot button.
     */
    private boolean onChangeConferenceViewModelIsInConference1(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConferenceViewModelIsInConference1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 affects the text only, and slot 11 is observed only while the contact has no name.
     */
    private boolean onChangeViewModelCurrentCallViewModelDisplayName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentCallViewModelDisplayName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x1000 means a different call object. The next pass also re-points the contact and
     * display-name slots to that call and gives it to the avatar.
     */
    private boolean onChangeViewModelCurrentCallViewModel(androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel> ViewModelCurrentCallViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 reaches only the paused-call list.
     */
    private boolean onChangeViewModelPausedCalls(androidx.lifecycle.MutableLiveData<java.util.ArrayList<org.linphone.activities.call.viewmodels.CallViewModel>> ViewModelPausedCalls, int fieldId) {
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
        // The flags are copied and cleared in one locked step. A change arriving during this pass
        // sets a fresh bit for another pass instead of being lost. After this, only the local copy
        // is tested, and derived bits are ORed into it to steer later sections.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Models are copied to locals once, so a setter running on another thread cannot swap a
        // model halfway through the pass.
        org.linphone.activities.call.viewmodels.ConferenceViewModel conferenceViewModel = mConferenceViewModel;
        org.linphone.activities.call.viewmodels.ControlsViewModel controlsViewModel = mControlsViewModel;
        org.linphone.activities.call.viewmodels.CallsViewModel viewModel = mViewModel;
        int mboundView10Visibility = 0;
        boolean controlsViewModelIsVideoEnabledBoolean = false;
        int mboundView1Visibility = 0;
        java.lang.Boolean controlsViewModelIsVideoEnabledValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlsViewModelIsVideoEnabled = null;
        boolean viewModelCurrentCallViewModelContactNameNull = false;
        java.lang.String viewModelCurrentCallViewModelContactName = null;
        org.linphone.core.Friend viewModelCurrentCallViewModelContactValue = null;
        boolean mboundView9Enabled = false;
        androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel> viewModelCurrentCallViewModel = null;
        int mboundView5Visibility = 0;
        boolean noActiveCallBoolean = false;
        org.linphone.activities.call.viewmodels.CallViewModel viewModelCurrentCallViewModelValue = null;
        boolean notPausedByRemote = false;
        androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> viewModelCurrentCallViewModelContact = null;
        java.util.ArrayList<org.linphone.activities.call.viewmodels.CallViewModel> viewModelPausedCallsValue = null;
        boolean conferenceViewModelIsInConferenceBoolean = false;
        java.lang.Boolean conferenceViewModelIsInConferenceValue = null;
        boolean activeCallHeaderHidden = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> conferenceViewModelIsInConference = null;
        boolean controlsViewModelIsPauseEnabledBoolean = false;
        java.lang.String currentCallDisplayText = null;

        // Controls section: runs when any controls LiveData bit, either controls or conference
        // variable, or the full-rebind bit is set.
        if ((dirtyFlags & 0x2c54aL) != 0) {
            if ((dirtyFlags & 0x28002L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlsViewModelIsRecording = null;
                if (controlsViewModel != null) {
                    // read controlsViewModel.isRecording
                    controlsViewModelIsRecording = controlsViewModel.isRecording();
                }
                // Points slot 1 at this LiveData, or at nothing when the model is null, so a later
                // recording change arrives as onFieldChange case 1.
                updateLiveDataRegistration(1, controlsViewModelIsRecording);

                // read controlsViewModel.isRecording.getValue()
                boolean controlsViewModelIsRecordingBoolean = androidx.databinding.ViewDataBinding.safeUnbox(controlsViewModelIsRecording != null ? controlsViewModelIsRecording.getValue() : null);
                if((dirtyFlags & 0x28002L) != 0) {
                    if(controlsViewModelIsRecordingBoolean) {
                            dirtyFlags |= 0x80000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000000000L;
                    }
                }

                // read controlsViewModel.isRecording.getValue() ? View.VISIBLE : View.GONE
                mboundView10Visibility = (controlsViewModelIsRecordingBoolean) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x2c548L) != 0) {
                if (controlsViewModel != null) {
                    // read controlsViewModel.isVideoEnabled
                    controlsViewModelIsVideoEnabled = controlsViewModel.isVideoEnabled();
                }
                updateLiveDataRegistration(8, controlsViewModelIsVideoEnabled);

                // read controlsViewModel.isVideoEnabled.getValue()
                if (controlsViewModelIsVideoEnabled != null) {
                    controlsViewModelIsVideoEnabledValue = controlsViewModelIsVideoEnabled.getValue();
                }
                // The video-on branch bits 0x20000000 and 0x200000000 are what later allow the
                // screenshot and switch-camera LiveData to be read. With video off, neither is
                // read in this pass and both end up false.
                controlsViewModelIsVideoEnabledBoolean = androidx.databinding.ViewDataBinding.safeUnbox(controlsViewModelIsVideoEnabledValue);
                if((dirtyFlags & 0x2c540L) != 0) {
                    if(controlsViewModelIsVideoEnabledBoolean) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }
                if((dirtyFlags & 0x2c508L) != 0) {
                    if(controlsViewModelIsVideoEnabledBoolean) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
                if((dirtyFlags & 0x28100L) != 0) {
                    if(controlsViewModelIsVideoEnabledBoolean) {
                            dirtyFlags |= 0x200000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000000L;
                    }
                }

                // Inverse of video: mboundView1 is GONE while video is on and VISIBLE while it is
                // off.
                if ((dirtyFlags & 0x28100L) != 0) {
                    // read controlsViewModel.isVideoEnabled.getValue() ? View.GONE : View.VISIBLE
                    mboundView1Visibility = (controlsViewModelIsVideoEnabledBoolean) ? android.view.View.GONE : android.view.View.VISIBLE;
                }
            }
        }
        // Calls-model section: no-active-call, remote pause, the current call chain and the paused
        // list. Each part runs only under its own mask.
        if ((dirtyFlags & 0x3ff95L) != 0) {
            if ((dirtyFlags & 0x3c584L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelNoActiveCall = null;
                if (viewModel != null) {
                    // read ViewModel.noActiveCall
                    viewModelNoActiveCall = viewModel.getNoActiveCall();
                }
                updateLiveDataRegistration(2, viewModelNoActiveCall);

                // read ViewModel.noActiveCall.getValue()
                noActiveCallBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelNoActiveCall != null ? viewModelNoActiveCall.getValue() : null);
                // 0x100000 (an active call) is the only case that later reads isInConference for
                // the header. With no call the header is hidden regardless, so that read is
                // skipped.
                if((dirtyFlags & 0x34084L) != 0) {
                    if(noActiveCallBoolean) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                // 0x4000000000 (an active call) makes the later section re-read isVideoEnabled,
                // which the avatar needs even when only calls-model bits were dirty.
                if((dirtyFlags & 0x3c504L) != 0) {
                    if(noActiveCallBoolean) {
                            dirtyFlags |= 0x8000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000L;
                    }
                }
                // 0x10000000000000 (an active call) makes slot 10 be read for the pause button's
                // visibility.
                if((dirtyFlags & 0x34404L) != 0) {
                    if(noActiveCallBoolean) {
                            dirtyFlags |= 0x20000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x38201L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> callPausedByRemote = null;
                if (viewModel != null) {
                    // read ViewModel.callPausedByRemote
                    callPausedByRemote = viewModel.getCallPausedByRemote();
                }
                updateLiveDataRegistration(9, callPausedByRemote);

                // read ViewModel.callPausedByRemote.getValue()
                boolean callPausedByRemoteBoolean = androidx.databinding.ViewDataBinding.safeUnbox(callPausedByRemote != null ? callPausedByRemote.getValue() : null);
                if((dirtyFlags & 0x30200L) != 0) {
                    if(callPausedByRemoteBoolean) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }

                // Example: callPausedByRemote true gives VISIBLE, and false gives GONE. The value
                // is written only under mask 0x30200, the same mask tested here.
                mboundView5Visibility = ((dirtyFlags & 0x30200L) != 0 && !callPausedByRemoteBoolean) ? android.view.View.GONE : android.view.View.VISIBLE;

                // read !ViewModel.callPausedByRemote.getValue()
                notPausedByRemote = !callPausedByRemoteBoolean;
                // 0x8000000000000 (not paused by remote) is what allows isPauseEnabled to be read.
                // When the call is paused by the remote side, that value is never consulted and
                // the pause button comes out disabled.
                if((dirtyFlags & 0x38201L) != 0) {
                    if(notPausedByRemote) {
                            dirtyFlags |= 0x8000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000000L;
                    }
                }
                if ((dirtyFlags & 0x30200L) != 0) {
                    mboundView9Enabled = notPausedByRemote;
                }
            }
            // Follows the calls model to the current-call LiveData, then the call, its contact
            // LiveData, the Friend and its name, stopping at the first null. Slots 12 and 4 are
            // re-pointed each time, so both a new call and a new contact trigger rebinds.
            if ((dirtyFlags & 0x31810L) != 0) {
                if (viewModel != null) {
                    // read ViewModel.currentCallViewModel
                    viewModelCurrentCallViewModel = viewModel.getCurrentCallViewModel();
                }
                updateLiveDataRegistration(12, viewModelCurrentCallViewModel);

                // read ViewModel.currentCallViewModel.getValue()
                if (viewModelCurrentCallViewModel != null) {
                    viewModelCurrentCallViewModelValue = viewModelCurrentCallViewModel.getValue();
                }

                if (viewModelCurrentCallViewModelValue != null) {
                    // read ViewModel.currentCallViewModel.getValue().contact
                    viewModelCurrentCallViewModelContact = viewModelCurrentCallViewModelValue.getContact();
                }
                updateLiveDataRegistration(4, viewModelCurrentCallViewModelContact);

                // read ViewModel.currentCallViewModel.getValue().contact.getValue()
                if (viewModelCurrentCallViewModelContact != null) {
                    viewModelCurrentCallViewModelContactValue = viewModelCurrentCallViewModelContact.getValue();
                }

                if (viewModelCurrentCallViewModelContactValue != null) {
                    // read ViewModel.currentCallViewModel.getValue().contact.getValue().name
                    viewModelCurrentCallViewModelContactName = viewModelCurrentCallViewModelContactValue.getName();
                }

                // read ViewModel.currentCallViewModel.getValue().contact.getValue().name == null
                viewModelCurrentCallViewModelContactNameNull = (viewModelCurrentCallViewModelContactName) == (null);
                // 0x4000000 (name present) or 0x8000000 (name null) tells the section below
                // whether it must fetch the display name.
                if((dirtyFlags & 0x40000031810L) != 0) {
                    if(viewModelCurrentCallViewModelContactNameNull) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x32000L) != 0) {
                androidx.lifecycle.MutableLiveData<java.util.ArrayList<org.linphone.activities.call.viewmodels.CallViewModel>> viewModelPausedCalls = null;
                if (viewModel != null) {
                    // read ViewModel.pausedCalls
                    viewModelPausedCalls = viewModel.getPausedCalls();
                }
                // A null model or LiveData leaves the list null, and that null is still passed to
                // setEntries further down.
                updateLiveDataRegistration(13, viewModelPausedCalls);

                // read ViewModel.pausedCalls.getValue()
                viewModelPausedCallsValue = viewModelPausedCalls != null ? viewModelPausedCalls.getValue() : null;
            }
        }
        // Conference section: runs only for an active call, reading the header value through slot
        // 7 and the pause-button value through slot 10.
        if ((dirtyFlags & 0x10000000100000L) != 0) {
            if ((dirtyFlags & 0x100000L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> conferenceViewModelIsInConference1 = null;
                if (conferenceViewModel != null) {
                    // read conferenceViewModel.isInConference
                    conferenceViewModelIsInConference1 = conferenceViewModel.isInConference();
                }
                updateLiveDataRegistration(7, conferenceViewModelIsInConference1);

                // read conferenceViewModel.isInConference.getValue()
                activeCallHeaderHidden = androidx.databinding.ViewDataBinding.safeUnbox(conferenceViewModelIsInConference1 != null ? conferenceViewModelIsInConference1.getValue() : null);
            }
            if ((dirtyFlags & 0x10000000000000L) != 0) {
                if (conferenceViewModel != null) {
                    // read conferenceViewModel.isInConference
                    conferenceViewModelIsInConference = conferenceViewModel.isInConference();
                }
                updateLiveDataRegistration(10, conferenceViewModelIsInConference);

                // read conferenceViewModel.isInConference.getValue()
                if (conferenceViewModelIsInConference != null) {
                    conferenceViewModelIsInConferenceValue = conferenceViewModelIsInConference.getValue();
                }
                conferenceViewModelIsInConferenceBoolean = androidx.databinding.ViewDataBinding.safeUnbox(conferenceViewModelIsInConferenceValue);
            }
        }
        // Runs when the call is not paused by the remote side (to read isPauseEnabled) or when a
        // call is active and the avatar mask is dirty (to re-read video).
        if ((dirtyFlags & 0x8004000000000L) != 0) {
            if ((dirtyFlags & 0x8000000000000L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlsViewModelIsPauseEnabled = null;
                if (controlsViewModel != null) {
                    // read controlsViewModel.isPauseEnabled
                    controlsViewModelIsPauseEnabled = controlsViewModel.isPauseEnabled();
                }
                updateLiveDataRegistration(0, controlsViewModelIsPauseEnabled);

                // read controlsViewModel.isPauseEnabled.getValue()
                controlsViewModelIsPauseEnabledBoolean = androidx.databinding.ViewDataBinding.safeUnbox(controlsViewModelIsPauseEnabled != null ? controlsViewModelIsPauseEnabled.getValue() : null);
            }
            if ((dirtyFlags & 0x4000000000L) != 0) {
                if (controlsViewModel != null) {
                    // read controlsViewModel.isVideoEnabled
                    controlsViewModelIsVideoEnabled = controlsViewModel.isVideoEnabled();
                }
                // Re-reads video here because the controls section runs only under its own mask.
                // When the LiveData is null, the ternary falls back to any value read earlier in
                // this pass.
                updateLiveDataRegistration(8, controlsViewModelIsVideoEnabled);

                // read controlsViewModel.isVideoEnabled.getValue()
                controlsViewModelIsVideoEnabledBoolean = androidx.databinding.ViewDataBinding.safeUnbox(controlsViewModelIsVideoEnabled != null ? controlsViewModelIsVideoEnabled.getValue() : controlsViewModelIsVideoEnabledValue);
                // The branch bits are set again, so the screenshot and switch-camera reads happen
                // even when video was first read in this section.
                if((dirtyFlags & 0x2c540L) != 0) {
                    if(controlsViewModelIsVideoEnabledBoolean) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }
                if((dirtyFlags & 0x2c508L) != 0) {
                    if(controlsViewModelIsVideoEnabledBoolean) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }
                if((dirtyFlags & 0x28100L) != 0) {
                    if(controlsViewModelIsVideoEnabledBoolean) {
                            dirtyFlags |= 0x200000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000000L;
                    }
                }
            }
        }
        // Runs whenever the current-call chain was rebuilt in this pass, because one of the two
        // name bits is always set then.
        if ((dirtyFlags & 0xc000000L) != 0) {
            // read ViewModel.currentCallViewModel
            androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel> currentCallViewModel = viewModel != null ? viewModel.getCurrentCallViewModel() : viewModelCurrentCallViewModel;
            updateLiveDataRegistration(12, currentCallViewModel);
            if (currentCallViewModel != null) {
                viewModelCurrentCallViewModelValue = currentCallViewModel.getValue();
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                if (viewModelCurrentCallViewModelValue != null) {
                    // read ViewModel.currentCallViewModel.getValue().contact
                    viewModelCurrentCallViewModelContact = viewModelCurrentCallViewModelValue.getContact();
                }
                updateLiveDataRegistration(4, viewModelCurrentCallViewModelContact);
                if (viewModelCurrentCallViewModelContact != null) {
                    viewModelCurrentCallViewModelContactValue = viewModelCurrentCallViewModelContact.getValue();
                }
                if (viewModelCurrentCallViewModelContactValue != null) {
                    viewModelCurrentCallViewModelContactName = viewModelCurrentCallViewModelContactValue.getName();
                }
            }
            // The display name is read and observed through slot 11 only when the contact name is
            // null, so in that case a display-name change rebinds the text.
            if ((dirtyFlags & 0x8000000L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentCallViewModelDisplayName = null;
                if (viewModelCurrentCallViewModelValue != null) {
                    // read ViewModel.currentCallViewModel.getValue().displayName
                    viewModelCurrentCallViewModelDisplayName = viewModelCurrentCallViewModelValue.getDisplayName();
                }
                updateLiveDataRegistration(11, viewModelCurrentCallViewModelDisplayName);

                // read ViewModel.currentCallViewModel.getValue().displayName.getValue()
                if (viewModelCurrentCallViewModelDisplayName != null) {
                    currentCallDisplayText = viewModelCurrentCallViewModelDisplayName.getValue();
                }
            }
        }
        int activeCallHeaderVisibility = 0;
        if ((dirtyFlags & 0x34084L) != 0) {
            // hidden while there is no active call or while in a conference
            if (noActiveCallBoolean) {
                activeCallHeaderHidden = true;
            }
            if((dirtyFlags & 0x34084L) != 0) {
                if(activeCallHeaderHidden) {
                        dirtyFlags |= 0x2000000L;
                }
                else {
                        dirtyFlags |= 0x1000000L;
                }
            }

            activeCallHeaderVisibility = (activeCallHeaderHidden) ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        boolean currentCallDisplayTextNull = false;
        // Example: with contact name null and display name present, the display name remains; with
        // a contact name present, it replaces whatever display name was read.
        if ((dirtyFlags & 0x31810L) != 0) {
            // contact name first, display name as fallback
            if (!viewModelCurrentCallViewModelContactNameNull) {
                currentCallDisplayText = viewModelCurrentCallViewModelContactName;
            }
            currentCallDisplayTextNull = (currentCallDisplayText) == (null);
            if((dirtyFlags & 0x31810L) != 0) {
                if(currentCallDisplayTextNull) {
                        dirtyFlags |= 0x80000000000L;
                }
                else {
                        dirtyFlags |= 0x40000000000L;
                }
            }
        }
        else {
            // Outside the text mask the value is cleared; the TextView is written only under that
            // same mask, so the clear never reaches the view.
            currentCallDisplayText = null;
        }
        boolean noActiveCallOrVideoEnabled = false;
        if ((dirtyFlags & 0x3c504L) != 0) {
            // noActiveCall wins outright. Otherwise video decides, and only the false result sets
            // 0x1000000000000, which triggers the slot-10 conference read for the avatar further
            // down.
            noActiveCallOrVideoEnabled = (noActiveCallBoolean) ? (true) : (controlsViewModelIsVideoEnabledBoolean);
            if((dirtyFlags & 0x3c504L) != 0) {
                if(noActiveCallOrVideoEnabled) {
                        dirtyFlags |= 0x2000000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000000L;
                }
            }
        }
        boolean mboundView7Enabled = false;
        if ((dirtyFlags & 0x38201L) != 0) {
            // read !ViewModel.callPausedByRemote.getValue() ? controlsViewModel.isPauseEnabled : false
            mboundView7Enabled = (notPausedByRemote) ? (controlsViewModelIsPauseEnabledBoolean) : (false);
        }
        int mboundView7Visibility = 0;
        if ((dirtyFlags & 0x34404L) != 0) {
            // Hidden with no active call. Otherwise it follows the slot-10 conference value, which
            // was read only for active calls.
            boolean mboundView7Hidden = (noActiveCallBoolean) ? (true) : (conferenceViewModelIsInConferenceBoolean);
            if((dirtyFlags & 0x34404L) != 0) {
                if(mboundView7Hidden) {
                        dirtyFlags |= 0x2000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000L;
                }
            }

            mboundView7Visibility = (mboundView7Hidden) ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        boolean showSwitchCameraBoolean = false;
        // Read only on the video-on branch chosen earlier. Otherwise it stays false and its
        // observer slot is not re-pointed in this pass.
        if ((dirtyFlags & 0x200000000L) != 0) {
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> showSwitchCamera = null;
            if (controlsViewModel != null) {
                // read controlsViewModel.showSwitchCamera
                showSwitchCamera = controlsViewModel.getShowSwitchCamera();
            }
            updateLiveDataRegistration(3, showSwitchCamera);

            // read controlsViewModel.showSwitchCamera.getValue()
            showSwitchCameraBoolean = androidx.databinding.ViewDataBinding.safeUnbox(showSwitchCamera != null ? showSwitchCamera.getValue() : null);
        }
        boolean takeScreenshotEnabledBoolean = false;
        // Same rule as the switch-camera read: only on the video-on branch. Otherwise screenshots
        // stay false.
        if ((dirtyFlags & 0x20000000L) != 0) {
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> takeScreenshotEnabled = null;
            if (controlsViewModel != null) {
                // read controlsViewModel.takeScreenshotEnabled
                takeScreenshotEnabled = controlsViewModel.getTakeScreenshotEnabled();
            }
            updateLiveDataRegistration(6, takeScreenshotEnabled);

            // read controlsViewModel.takeScreenshotEnabled.getValue()
            takeScreenshotEnabledBoolean = androidx.databinding.ViewDataBinding.safeUnbox(takeScreenshotEnabled != null ? takeScreenshotEnabled.getValue() : null);
        }
        // The avatar's conference read happens only for an active call with video off; in every
        // other case the avatar is already hidden.
        if ((dirtyFlags & 0x1000000000000L) != 0) {
            if (conferenceViewModel != null) {
                // read conferenceViewModel.isInConference
                conferenceViewModelIsInConference = conferenceViewModel.isInConference();
            }
            updateLiveDataRegistration(10, conferenceViewModelIsInConference);

            // read conferenceViewModel.isInConference.getValue()
            if (conferenceViewModelIsInConference != null) {
                conferenceViewModelIsInConferenceValue = conferenceViewModelIsInConference.getValue();
            }
            conferenceViewModelIsInConferenceBoolean = androidx.databinding.ViewDataBinding.safeUnbox(conferenceViewModelIsInConferenceValue);
        }
        java.lang.String mboundView3Text = ((dirtyFlags & 0x31810L) != 0) ? ((currentCallDisplayTextNull) ? (null) : (currentCallDisplayText)) : null;
        // Screenshots count only with video on: video off clears the flag, and outside the mask it
        // is false too. The true branch sets 0x800000000000, which asks for the conference read
        // below.
        if ((dirtyFlags & 0x2c540L) != 0) {
            if (!controlsViewModelIsVideoEnabledBoolean) {
                takeScreenshotEnabledBoolean = false;
            }
            if((dirtyFlags & 0x2c540L) != 0) {
                if(takeScreenshotEnabledBoolean) {
                        dirtyFlags |= 0x800000000000L;
                }
                else {
                        dirtyFlags |= 0x400000000000L;
                }
            }
        }
        else {
            takeScreenshotEnabledBoolean = false;
        }
        // Switch camera gets the same video gate. Its true branch sets 0x800000, which also
        // requests the conference read below.
        if ((dirtyFlags & 0x2c508L) != 0) {
            if (!controlsViewModelIsVideoEnabledBoolean) {
                showSwitchCameraBoolean = false;
            }
            if((dirtyFlags & 0x2c508L) != 0) {
                if(showSwitchCameraBoolean) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
        }
        else {
            showSwitchCameraBoolean = false;
        }
        int avatarVisibility = 0;
        // Example: an active audio-only call outside a conference gives VISIBLE. No call, video
        // on, or a conference each give GONE. The conference boolean is reused to hold the
        // combined hidden result.
        if ((dirtyFlags & 0x3c504L) != 0) {
            if (noActiveCallOrVideoEnabled) {
                conferenceViewModelIsInConferenceBoolean = true;
            }
            if((dirtyFlags & 0x3c504L) != 0) {
                if(conferenceViewModelIsInConferenceBoolean) {
                        dirtyFlags |= 0x20000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000000L;
                }
            }

            avatarVisibility = (conferenceViewModelIsInConferenceBoolean) ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        boolean notInConference = false;
        // One conference read serves both switchCamera and the screenshot button, and happens only
        // if either is still allowed. A null model falls back to the LiveData and value read
        // earlier.
        if ((dirtyFlags & 0x800000800000L) != 0) {
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> isInConference = conferenceViewModel != null ? conferenceViewModel.isInConference() : conferenceViewModelIsInConference;
            updateLiveDataRegistration(10, isInConference);

            // read !conferenceViewModel.isInConference.getValue()
            notInConference = !androidx.databinding.ViewDataBinding.safeUnbox(isInConference != null ? isInConference.getValue() : conferenceViewModelIsInConferenceValue);
        }
        int switchCameraVisibility = 0;
        if ((dirtyFlags & 0x2c508L) != 0) {
            // Must come before the screenshot step, which overwrites notInConference. Example:
            // video on, showSwitchCamera true and no conference give VISIBLE.
            boolean switchCameraShown = (showSwitchCameraBoolean) ? (notInConference) : (false);
            if((dirtyFlags & 0x2c508L) != 0) {
                if(switchCameraShown) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }

            switchCameraVisibility = (switchCameraShown) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        int mboundView9Visibility = 0;
        if ((dirtyFlags & 0x2c540L) != 0) {
            // Combines the screenshot flag into notInConference. Example: video on, screenshots
            // allowed and no conference give VISIBLE; any false gives GONE.
            if (!takeScreenshotEnabledBoolean) {
                notInConference = false;
            }
            if((dirtyFlags & 0x2c540L) != 0) {
                if(notInConference) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }

            mboundView9Visibility = (notInConference) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Each view is written only when its own mask matches, so a change to one LiveData leaves
        // unrelated views untouched.
        if ((dirtyFlags & 0x34084L) != 0) {
            this.activeCallHeader.setVisibility(activeCallHeaderVisibility);
        }
        if ((dirtyFlags & 0x3c504L) != 0) {
            this.avatar.setVisibility(avatarVisibility);
        }
        if ((dirtyFlags & 0x31000L) != 0) {
            // Hands the current call object to the avatar, or null when there is no model or no
            // current call.
            this.avatar.setViewModel(viewModelCurrentCallViewModelValue);
        }
        if ((dirtyFlags & 0x28000L) != 0) {
            // One controls model feeds the conference include and both button-row includes.
            this.mboundView01.setControlsViewModel(controlsViewModel);
            this.mboundView03.setViewModel(controlsViewModel);
            this.primaryButtonsRow.setViewModel(controlsViewModel);
        }
        if ((dirtyFlags & 0x24000L) != 0) {
            this.mboundView01.setConferenceViewModel(conferenceViewModel);
            this.mboundView02.setConferenceViewModel(conferenceViewModel);
        }
        if ((dirtyFlags & 0x28100L) != 0) {
            this.mboundView1.setVisibility(mboundView1Visibility);
        }
        if ((dirtyFlags & 0x20000L) != 0) {
            // Listeners are attached only on the full-rebind bit. They need no re-attaching after
            // a model change, because the click handler reads the model fields at click time.
            this.mboundView10.setOnClickListener(mCallback71);
            this.mboundView7.setOnClickListener(mCallback68);
            this.mboundView9.setOnClickListener(mCallback70);
            this.switchCamera.setOnClickListener(mCallback69);
        }
        if ((dirtyFlags & 0x28002L) != 0) {
            this.mboundView10.setVisibility(mboundView10Visibility);
        }
        if ((dirtyFlags & 0x31810L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, mboundView3Text);
        }
        if ((dirtyFlags & 0x30200L) != 0) {
            this.mboundView5.setVisibility(mboundView5Visibility);
            // One value drives both buttons: screenshot and switch camera are disabled while the
            // remote side pauses the call, and enabled otherwise.
            this.mboundView9.setEnabled(mboundView9Enabled);
            this.switchCamera.setEnabled(mboundView9Enabled);
        }
        if ((dirtyFlags & 0x34404L) != 0) {
            this.mboundView7.setVisibility(mboundView7Visibility);
        }
        if ((dirtyFlags & 0x38201L) != 0) {
            this.mboundView7.setEnabled(mboundView7Enabled);
        }
        if ((dirtyFlags & 0x2c540L) != 0) {
            this.mboundView9.setVisibility(mboundView9Visibility);
        }
        if ((dirtyFlags & 0x32000L) != 0) {
            // Hands the paused-call list and the call_paused_cell row layout to setEntries for the
            // pausedCalls container.
            org.linphone.utils.DataBindingUtilsKt.setEntries(this.pausedCalls, viewModelPausedCallsValue, R.layout.call_paused_cell);
        }
        if ((dirtyFlags & 0x2c508L) != 0) {
            this.switchCamera.setVisibility(switchCameraVisibility);
        }
        // Includes run their pending work after this binding has pushed the current model
        // references into them, so they bind against those models in the same frame.
        executeBindingsOn(mboundView01);
        executeBindingsOn(mboundView02);
        executeBindingsOn(primaryButtonsRow);
        executeBindingsOn(mboundView03);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the number given to each listener in the constructor. Each case copies the
        // model field to a local before checking it, so a setter clearing it on another thread
        // cannot cause a NullPointerException between the check and the call. A null model makes
        // the click do nothing.
        switch(sourceId) {
            case 3: {
                // localize variables for thread safety
                // ViewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // ViewModel
                org.linphone.activities.call.viewmodels.CallsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // The screenshot button calls the calls model, not the controls model.
                    viewModel.takeScreenshot();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // ViewModel
                org.linphone.activities.call.viewmodels.CallsViewModel viewModel = mViewModel;
                // ViewModel.currentCallViewModel.getValue()
                org.linphone.activities.call.viewmodels.CallViewModel viewModelCurrentCallViewModelGetValue = null;
                // ViewModel.currentCallViewModel
                androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel> viewModelCurrentCallViewModel = null;
                // ViewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // ViewModel.currentCallViewModel.getValue() != null
                boolean viewModelCurrentCallViewModelGetValueJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // Pausing needs both the calls model and a current call; if either is null the
                // click does nothing.
                if (viewModelJavaLangObjectNull) {


                    // read ViewModel.currentCallViewModel
                    viewModelCurrentCallViewModel = viewModel.getCurrentCallViewModel();

                    // read ViewModel.currentCallViewModel.getValue()
                    viewModelCurrentCallViewModelGetValue = viewModelCurrentCallViewModel != null ? viewModelCurrentCallViewModel.getValue() : null;

                    // read ViewModel.currentCallViewModel.getValue() != null
                    viewModelCurrentCallViewModelGetValueJavaLangObjectNull = (viewModelCurrentCallViewModelGetValue) != (null);


                    if (viewModelCurrentCallViewModelGetValueJavaLangObjectNull) {
                        viewModelCurrentCallViewModelGetValue.pause();
                    }
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // ControlsViewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel controlsViewModel = mControlsViewModel;
                // ControlsViewModel != null
                boolean controlsViewModelJavaLangObjectNull = false;



                controlsViewModelJavaLangObjectNull = (controlsViewModel) != (null);
                if (controlsViewModelJavaLangObjectNull) {






                    // Calls toggleRecording with false; this button is visible only while
                    // isRecording is true.
                    controlsViewModel.toggleRecording(false);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // ControlsViewModel
                org.linphone.activities.call.viewmodels.ControlsViewModel controlsViewModel = mControlsViewModel;
                // ControlsViewModel != null
                boolean controlsViewModelJavaLangObjectNull = false;



                controlsViewModelJavaLangObjectNull = (controlsViewModel) != (null);
                if (controlsViewModelJavaLangObjectNull) {




                    // Called only when a controls model is set; the button is visible only with
                    // video on, showSwitchCamera true and no conference.
                    controlsViewModel.switchCamera();
                }
                break;
            }
        }
    }
    // dirty flag: bits 0-13 observed fields, 14-16 variables, 17 invalidate all, higher bits derived values
    private  long mDirtyFlags = -1L;
}
