/*
 * Binds the landscape call-controls layout to three view models: a calls view model for the
 * current and paused calls, a controls view model for pause, video, camera, screenshot and
 * recording state, and a conference view model. Setters and LiveData change callbacks mark bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, reads only
 * the LiveData values that the set bits need, and registers each LiveData it reads so a later
 * change flips its bit again. It then writes visibility, enabled state, text and list entries to
 * the views and binds the four included layouts after itself. Clicks on four buttons come back
 * through _internalCallbackOnClick, which forwards them to the view models by source id.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

import java.util.ArrayList;

import org.linphone.activities.call.viewmodels.CallViewModel;
import org.linphone.activities.call.viewmodels.CallsViewModel;
import org.linphone.activities.call.viewmodels.ConferenceViewModel;
import org.linphone.activities.call.viewmodels.ControlsViewModel;
import org.linphone.core.Friend;
import org.linphone.utils.DataBindingUtilsKt;

/**
 * Implements the click-listener callback interface so each of its four OnClickListener objects can
 * route a click back here, carrying the id it was built with.
 */
public class CallControlsFragmentBindingLandImpl extends CallControlsFragmentBinding implements OnClickListener.Listener {

    /**
     * Describes the layouts included into the root view (bindings slot 0): their names, their
     * slots 11 to 14 in the bindings array and their layout resources, given in matching order.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that have no bound expression to their bindings-array slots, 15 for the call
     * timer and 16 for the divider, so they can still be handed to the base class.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 17 is the size of the bindings array: slots 0 to 10 hold tagged views, 11 to 14 the
        // included layouts and 15 to 16 the id-only views.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(17);
        // The three arrays must stay index-aligned; entry n of the names goes with slot n and
        // layout n.
        sIncludes.setIncludes(0, 
            new String[] {"call_conference", "conference_paused", "call_primary_buttons", "call_secondary_buttons"},
            new int[] {11, 12, 13, 14},
            new int[] {R.layout.call_conference,
                R.layout.conference_paused,
                R.layout.call_primary_buttons,
                R.layout.call_secondary_buttons});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.active_call_timer, 15);
        sViewsWithIds.put(R.id.vertical_divider, 16);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Binding of the included call_conference layout; it receives both the controls and the
     * conference view model.
     */
    @NonNull
    private final CallConferenceBinding mboundView01;
    /**
     * Binding of the included conference_paused layout; it receives only the conference view
     * model.
     */
    @NonNull
    private final ConferencePausedBinding mboundView02;
    /**
     * Binding of the included call_secondary_buttons layout; it receives the controls view model
     * through its setViewModel.
     */
    @NonNull
    private final CallSecondaryButtonsBinding mboundView03;
    /**
     * Its visibility follows videoOffVisibility, so it is shown unless video is enabled.
     */
    @NonNull
    private final android.view.View mboundView1;
    /**
     * Shown only while recording; a click calls toggleRecording(false) on the controls view model.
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
     * Visible only while the current call is paused by the remote side.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    /**
     * Pause button: hidden with no active call or in a conference, disabled while paused by the
     * remote or when pausing is not enabled; a click pauses the current call.
     */
    @NonNull
    private final android.widget.ImageView mboundView7;
    /**
     * Screenshot button: shown only when screenshots are enabled, video is on and no conference is
     * running; disabled while paused by the remote; a click calls takeScreenshot on the calls view
     * model.
     */
    @NonNull
    private final android.widget.ImageView mboundView9;
    // listeners
    private final android.view.View.OnClickListener mCallback27;
    /**
     * The four listeners are created once in the constructor and never replaced; their source ids
     * are 1 for mCallback26, 2 for mCallback27, 3 for mCallback28 and 4 for mCallback29.
     */
    private final android.view.View.OnClickListener mCallback28;
    private final android.view.View.OnClickListener mCallback29;
    private final android.view.View.OnClickListener mCallback26;
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root once and fills a 17-slot array from the include and id
     * tables; the private constructor then unpacks that array.
     */
    public CallControlsFragmentBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * The 14 passed to super is the number of observable local fields, matching cases 0 to 13 in
     * onFieldChange; the remaining arguments are the views the base class exposes as fields.
     */
    private CallControlsFragmentBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 14
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.Chronometer) bindings[15]
            , (org.linphone.contact.BigContactAvatarView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (CallPrimaryButtonsBinding) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (android.view.View) bindings[16]
            );
        // Tags on the layout views are used only to locate them during mapping, so each tagged
        // view has its tag cleared once it has been picked up.
        this.activeCallHeader.setTag(null);
        this.avatar.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (CallConferenceBinding) bindings[11];
        // setContainedBinding makes this binding the container of the include, so rebinds the
        // include requests are driven through this binding.
        setContainedBinding(this.mboundView01);
        this.mboundView02 = (ConferencePausedBinding) bindings[12];
        setContainedBinding(this.mboundView02);
        this.mboundView03 = (CallSecondaryButtonsBinding) bindings[14];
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
        // primaryButtonsRow is a base-class field but is contained here like the other includes;
        // onFieldChange handles it as local field 5.
        setContainedBinding(this.primaryButtonsRow);
        this.switchCamera.setTag(null);
        // Tags the root so the binding can later be looked up from the view.
        setRootTag(root);
        // listeners
        mCallback27 = new OnClickListener(this, 2);
        mCallback28 = new OnClickListener(this, 3);
        mCallback29 = new OnClickListener(this, 4);
        mCallback26 = new OnClickListener(this, 1);
        // Runs last so the first executeBindings pass writes every view, including the click
        // listeners that are attached only on full invalidation.
        invalidateAll();
    }

    /**
     * Overwrites, rather than ORs, the flags with 0x20000, the full-invalidation bit; the
     * constructor relies on this to replace the initial -1. Every view-write mask at the end of
     * executeBindings contains 0x20000, so the next pass rewrites all views. Each include is also
     * invalidated before the rebind is scheduled.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20000L;
        }
        mboundView01.invalidateAll();
        mboundView02.invalidateAll();
        primaryButtonsRow.invalidateAll();
        mboundView03.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding has any dirty bit or if any of the four includes does,
     * stopping at the first hit.
     */
    @Override
    public boolean hasPendingBindings() {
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

    /**
     * Dispatches by variable id to the typed setters; an unknown id changes nothing and returns
     * false. A value of the wrong type throws ClassCastException from the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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

    /**
     * Each of the three setters stores the value, sets its own bit (conference 0x4000, controls
     * 0x8000, calls 0x10000), notifies observers of this binding and schedules a rebind. The
     * LiveData the new view model exposes are registered during the next executeBindings, not
     * here.
     */
    @Override
    public void setConferenceViewModel(@Nullable org.linphone.activities.call.viewmodels.ConferenceViewModel ConferenceViewModel) {
        this.mConferenceViewModel = ConferenceViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(BR.conferenceViewModel);
        super.requestRebind();
    }

    @Override
    public void setControlsViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel ControlsViewModel) {
        this.mControlsViewModel = ControlsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(BR.controlsViewModel);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable org.linphone.activities.call.viewmodels.CallsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Passes the owner to every include so their LiveData observation follows the same lifecycle
     * as this binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
        mboundView02.setLifecycleOwner(lifecycleOwner);
        primaryButtonsRow.setLifecycleOwner(lifecycleOwner);
        mboundView03.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Maps the local field id of a registered observable, which is the first argument given to
     * updateLiveDataRegistration, to its handler. Each handler sets the single bit 1 <<
     * localFieldId; for example field 9, the paused-by-remote LiveData, sets 0x200. Ids outside 0
     * to 13 return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeControlsViewModelIsPauseEnabled((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeControlsViewModelIsRecording((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelNoActiveCall((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeControlsViewModelShowSwitchCamera((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelCurrentCallViewModelContact((androidx.lifecycle.MutableLiveData<org.linphone.core.Friend>) object, fieldId);
            case 5 :
                return onChangePrimaryButtonsRow((CallPrimaryButtonsBinding) object, fieldId);
            case 6 :
                return onChangeControlsViewModelTakeScreenshotEnabled((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 7 :
                return onChangeConferenceViewModelIsInConference((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 8 :
                return onChangeControlsViewModelIsVideoEnabled((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelCallPausedByRemote((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 10 :
                return onChangeConferenceViewModelIsInConference1((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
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
     * Like every handler below, this acts only when fieldId equals BR._all, the id LiveData
     * changes are reported with; any other id returns false. Returning true asks the base class to
     * schedule a rebind.
     */
    private boolean onChangeControlsViewModelIsPauseEnabled(androidx.lifecycle.MutableLiveData<Boolean> ControlsViewModelIsPauseEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsViewModelIsRecording(androidx.lifecycle.MutableLiveData<Boolean> ControlsViewModelIsRecording, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNoActiveCall(androidx.lifecycle.MutableLiveData<Boolean> ViewModelNoActiveCall, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsViewModelShowSwitchCamera(androidx.lifecycle.MutableLiveData<Boolean> ControlsViewModelShowSwitchCamera, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentCallViewModelContact(androidx.lifecycle.MutableLiveData<org.linphone.core.Friend> ViewModelCurrentCallViewModelContact, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryButtonsRow(CallPrimaryButtonsBinding PrimaryButtonsRow, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsViewModelTakeScreenshotEnabled(androidx.lifecycle.MutableLiveData<Boolean> ControlsViewModelTakeScreenshotEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConferenceViewModelIsInConference(androidx.lifecycle.MutableLiveData<Boolean> ConferenceViewModelIsInConference, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsViewModelIsVideoEnabled(androidx.lifecycle.MutableLiveData<Boolean> ControlsViewModelIsVideoEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCallPausedByRemote(androidx.lifecycle.MutableLiveData<Boolean> ViewModelCallPausedByRemote, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * isInConference is registered twice: under field 7 for the header and under field 10 for the
     * pause button, avatar, switch-camera and screenshot logic, each with its own bit.
     */
    private boolean onChangeConferenceViewModelIsInConference1(androidx.lifecycle.MutableLiveData<Boolean> ConferenceViewModelIsInConference1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentCallViewModelDisplayName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentCallViewModelDisplayName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentCallViewModel(androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel> ViewModelCurrentCallViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPausedCalls(androidx.lifecycle.MutableLiveData<java.util.ArrayList<org.linphone.activities.call.viewmodels.CallViewModel>> ViewModelPausedCalls, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in three phases. First it reads the LiveData values the dirty bits need and records
     * which way each condition went as extra high bits in the local dirtyFlags. Then it combines
     * those values into visibility and enabled states. Last it writes only the views whose masks
     * intersect dirtyFlags. The high bits stay in the local copy and are not stored back into
     * mDirtyFlags; they let later steps skip reads whose result cannot matter.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change that arrives during this
        // pass sets a fresh bit and causes another pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local so that one pass works with a single set of view
        // models even if a setter runs meanwhile.
        ConferenceViewModel conferenceViewModel = mConferenceViewModel;
        ControlsViewModel controlsViewModel = mControlsViewModel;
        CallsViewModel viewModel = mViewModel;

        // The values declared here get placeholders on skipped branches; a placeholder is written
        // to a view only when that view's mask bits are set.
        int recordingVisibility;
        boolean videoEnabled;
        int videoOffVisibility;
        Boolean videoEnabledValue;
        MutableLiveData<Boolean> controlsViewModelIsVideoEnabled;
        // 0x2c54a is the union of every bit that may need isRecording or isVideoEnabled: full
        // invalidation, the controls and conference view-model bits, and the fields whose values
        // are combined with video state.
        if ((dirtyFlags & 0x2c54aL) != 0) {
            if ((dirtyFlags & 0x28002L) != 0) {
                // read controlsViewModel.isRecording()
                MutableLiveData<Boolean> controlsViewModelIsRecording = controlsViewModel != null ? controlsViewModel.isRecording() : null;
                updateLiveDataRegistration(1, controlsViewModelIsRecording);
                // safeUnbox turns a null view model, a null LiveData or an unset value into false,
                // so the recording indicator stays GONE until a true value arrives.
                boolean recording = ViewDataBinding.safeUnbox(controlsViewModelIsRecording != null ? controlsViewModelIsRecording.getValue() : null);
                if ((dirtyFlags & 0x28002L) != 0) {
                    dirtyFlags |= recording ? 0x80000000000000L : 0x40000000000000L;
                }
                recordingVisibility = recording ? View.VISIBLE : View.GONE;
            } else {
                // This VISIBLE is never applied: without the 0x28002 bits the write to the
                // recording indicator at the end is skipped.
                recordingVisibility = View.VISIBLE;
            }

            if ((dirtyFlags & 0x2c548L) != 0) {
                // read controlsViewModel.isVideoEnabled()
                controlsViewModelIsVideoEnabled = controlsViewModel != null ? controlsViewModel.isVideoEnabled() : null;
                // Registering under field 8 subscribes to this view model's video LiveData in
                // place of any previous one, so later video changes set 0x100.
                updateLiveDataRegistration(8, controlsViewModelIsVideoEnabled);
                videoEnabledValue = controlsViewModelIsVideoEnabled != null ? controlsViewModelIsVideoEnabled.getValue() : null;
                videoEnabled = ViewDataBinding.safeUnbox(videoEnabledValue);
                // Three branch records on one value. A true value sets 0x20000000, which allows
                // takeScreenshotEnabled to be read, and 0x200000000, which allows showSwitchCamera
                // to be read; 0x200000000000 belongs to the video-off view. False sets the lower
                // bit of each pair, and those reads are skipped.
                if ((dirtyFlags & 0x2c540L) != 0) {
                    dirtyFlags |= videoEnabled ? 0x20000000L : 0x10000000L;
                }
                if ((dirtyFlags & 0x2c508L) != 0) {
                    dirtyFlags |= videoEnabled ? 0x200000000L : 0x100000000L;
                }
                if ((dirtyFlags & 0x28100L) != 0) {
                    dirtyFlags |= videoEnabled ? 0x200000000000L : 0x100000000000L;
                }
                // Example: isVideoEnabled true gives GONE; false, null or an unset value gives
                // VISIBLE.
                videoOffVisibility = ((dirtyFlags & 0x28100L) != 0 && videoEnabled) ? View.GONE : View.VISIBLE;
            } else {
                controlsViewModelIsVideoEnabled = null;
                videoEnabledValue = null;
                videoEnabled = false;
                videoOffVisibility = View.VISIBLE;
            }
        } else {
            recordingVisibility = View.VISIBLE;
            controlsViewModelIsVideoEnabled = null;
            videoEnabledValue = null;
            videoEnabled = false;
            videoOffVisibility = View.VISIBLE;
        }

        boolean contactNameIsNull;
        String contactName;
        Friend contact;
        boolean notPausedByRemoteEnabled;
        MutableLiveData<CallViewModel> viewModelCurrentCallViewModel;
        int pausedByRemoteVisibility;
        boolean noActiveCall;
        CallViewModel currentCall;
        boolean notPausedByRemote;
        MutableLiveData<Friend> currentCallContact;
        ArrayList<CallViewModel> pausedCallsValue;
        // 0x3ff95 covers every bit that leads to a read from the calls view model or its current
        // call; the inner masks narrow each read to the views that use it.
        if ((dirtyFlags & 0x3ff95L) != 0) {
            if ((dirtyFlags & 0x3c584L) != 0) {
                // read viewModel.getNoActiveCall()
                MutableLiveData<Boolean> viewModelNoActiveCall = viewModel != null ? viewModel.getNoActiveCall() : null;
                updateLiveDataRegistration(2, viewModelNoActiveCall);
                noActiveCall = ViewDataBinding.safeUnbox(viewModelNoActiveCall != null ? viewModelNoActiveCall.getValue() : null);
                // The false outcomes drive later reads: 0x100000 lets the header read
                // isInConference, 0x4000000000 lets the avatar read video state, and
                // 0x10000000000000 lets the pause button read the conference state. With no active
                // call those reads are skipped, because the result is already decided.
                if ((dirtyFlags & 0x34084L) != 0) {
                    dirtyFlags |= noActiveCall ? 0x200000L : 0x100000L;
                }
                if ((dirtyFlags & 0x3c504L) != 0) {
                    dirtyFlags |= noActiveCall ? 0x8000000000L : 0x4000000000L;
                }
                if ((dirtyFlags & 0x34404L) != 0) {
                    dirtyFlags |= noActiveCall ? 0x20000000000000L : 0x10000000000000L;
                }
            } else {
                noActiveCall = false;
            }

            if ((dirtyFlags & 0x38201L) != 0) {
                // read viewModel.getCallPausedByRemote()
                MutableLiveData<Boolean> viewModelCallPausedByRemote = viewModel != null ? viewModel.getCallPausedByRemote() : null;
                updateLiveDataRegistration(9, viewModelCallPausedByRemote);
                boolean pausedByRemote = ViewDataBinding.safeUnbox(viewModelCallPausedByRemote != null ? viewModelCallPausedByRemote.getValue() : null);
                if ((dirtyFlags & 0x30200L) != 0) {
                    dirtyFlags |= pausedByRemote ? 0x80000L : 0x40000L;
                }
                // The paused-by-remote panel is VISIBLE only when the remote paused the call; for
                // example pausedByRemote false gives GONE.
                pausedByRemoteVisibility = ((dirtyFlags & 0x30200L) != 0 && !pausedByRemote) ? View.GONE : View.VISIBLE;
                notPausedByRemote = !pausedByRemote;
                if ((dirtyFlags & 0x38201L) != 0) {
                    // 0x8000000000000, not paused, is what later allows isPauseEnabled to be read;
                    // a call paused by the remote leaves the pause button disabled whatever that
                    // value holds.
                    dirtyFlags |= notPausedByRemote ? 0x8000000000000L : 0x4000000000000L;
                }
                // Enables the screenshot and switch-camera buttons; the mask test keeps it false
                // whenever the paused-by-remote bits are clear.
                notPausedByRemoteEnabled = (dirtyFlags & 0x30200L) != 0 && notPausedByRemote;
            } else {
                notPausedByRemote = false;
                pausedByRemoteVisibility = View.VISIBLE;
                notPausedByRemoteEnabled = false;
            }

            if ((dirtyFlags & 0x31810L) != 0) {
                // read viewModel.getCurrentCallViewModel().getValue().getContact().getValue().getName()
                viewModelCurrentCallViewModel = viewModel != null ? viewModel.getCurrentCallViewModel() : null;
                // Walks calls view model, current call, contact, then name, registering both
                // LiveData in the chain (fields 12 and 4) so that replacing the current call or
                // its contact reruns this. Any null link gives a null name.
                updateLiveDataRegistration(12, viewModelCurrentCallViewModel);
                currentCall = viewModelCurrentCallViewModel != null ? viewModelCurrentCallViewModel.getValue() : null;
                currentCallContact = currentCall != null ? currentCall.getContact() : null;
                updateLiveDataRegistration(4, currentCallContact);
                contact = currentCallContact != null ? currentCallContact.getValue() : null;
                contactName = contact != null ? contact.getName() : null;
                contactNameIsNull = contactName == null;
                // 0x8000000, name missing, selects reading the call's display name further down;
                // 0x4000000, name present, selects reloading the contact name there.
                if ((dirtyFlags & 0x40000031810L) != 0) {
                    dirtyFlags |= contactNameIsNull ? 0x8000000L : 0x4000000L;
                }
            } else {
                currentCallContact = null;
                contact = null;
                currentCall = null;
                viewModelCurrentCallViewModel = null;
                contactName = null;
                contactNameIsNull = false;
            }

            if ((dirtyFlags & 0x32000L) != 0) {
                // read viewModel.getPausedCalls()
                MutableLiveData<ArrayList<CallViewModel>> viewModelPausedCalls = viewModel != null ? viewModel.getPausedCalls() : null;
                // Only a new value set on this LiveData marks 0x2000; changing the list object in
                // place does not notify observers and so does not rebind.
                updateLiveDataRegistration(13, viewModelPausedCalls);
                pausedCallsValue = viewModelPausedCalls != null ? viewModelPausedCalls.getValue() : null;
            } else {
                pausedCallsValue = null;
            }
        } else {
            pausedCallsValue = null;
            notPausedByRemoteEnabled = false;
            contact = null;
            notPausedByRemote = false;
            currentCall = null;
            noActiveCall = false;
            pausedByRemoteVisibility = View.VISIBLE;
            viewModelCurrentCallViewModel = null;
            currentCallContact = null;
            contactName = null;
            contactNameIsNull = false;
        }

        boolean inConference;
        Boolean inConferenceValue;
        boolean headerHidden;
        MutableLiveData<Boolean> conferenceViewModelIsInConference;
        // 0x100000 is the header's active-call branch and 0x10000000000000 the pause button's;
        // isInConference is read only for the branches that asked for it.
        if ((dirtyFlags & 0x10000000100000L) != 0) {
            if ((dirtyFlags & 0x100000L) != 0) {
                // read conferenceViewModel.isInConference()
                MutableLiveData<Boolean> conferenceViewModelIsInConferenceForHeader = conferenceViewModel != null ? conferenceViewModel.isInConference() : null;
                updateLiveDataRegistration(7, conferenceViewModelIsInConferenceForHeader);
                // headerHidden starts as the conference flag; the header step below forces it true
                // when there is no active call.
                headerHidden = ViewDataBinding.safeUnbox(conferenceViewModelIsInConferenceForHeader != null ? conferenceViewModelIsInConferenceForHeader.getValue() : null);
            } else {
                headerHidden = false;
            }
            if ((dirtyFlags & 0x10000000000000L) != 0) {
                // read conferenceViewModel.isInConference()
                conferenceViewModelIsInConference = conferenceViewModel != null ? conferenceViewModel.isInConference() : null;
                updateLiveDataRegistration(10, conferenceViewModelIsInConference);
                inConferenceValue = conferenceViewModelIsInConference != null ? conferenceViewModelIsInConference.getValue() : null;
                inConference = ViewDataBinding.safeUnbox(inConferenceValue);
            } else {
                inConferenceValue = null;
                conferenceViewModelIsInConference = null;
                inConference = false;
            }
        } else {
            headerHidden = false;
            inConferenceValue = null;
            conferenceViewModelIsInConference = null;
            inConference = false;
        }

        boolean pauseEnabled;
        // 0x8000000000000, not paused by the remote, needs isPauseEnabled; 0x4000000000, active
        // call seen from the avatar's side, needs isVideoEnabled.
        if ((dirtyFlags & 0x8004000000000L) != 0) {
            if ((dirtyFlags & 0x8000000000000L) != 0) {
                // read controlsViewModel.isPauseEnabled()
                MutableLiveData<Boolean> controlsViewModelIsPauseEnabled = controlsViewModel != null ? controlsViewModel.isPauseEnabled() : null;
                updateLiveDataRegistration(0, controlsViewModelIsPauseEnabled);
                pauseEnabled = ViewDataBinding.safeUnbox(controlsViewModelIsPauseEnabled != null ? controlsViewModelIsPauseEnabled.getValue() : null);
            } else {
                pauseEnabled = false;
            }
            if ((dirtyFlags & 0x4000000000L) != 0) {
                if (controlsViewModel != null) {
                    // read controlsViewModel.isVideoEnabled()
                    controlsViewModelIsVideoEnabled = controlsViewModel.isVideoEnabled();
                }
                // Registers and reads video state for the avatar when the earlier block may have
                // been skipped, falling back to videoEnabledValue captured above; it repeats the
                // same branch records so the screenshot and switch-camera reads below see them.
                updateLiveDataRegistration(8, controlsViewModelIsVideoEnabled);
                videoEnabled = ViewDataBinding.safeUnbox(controlsViewModelIsVideoEnabled != null ? controlsViewModelIsVideoEnabled.getValue() : videoEnabledValue);
                if ((dirtyFlags & 0x2c540L) != 0) {
                    dirtyFlags |= videoEnabled ? 0x20000000L : 0x10000000L;
                }
                if ((dirtyFlags & 0x2c508L) != 0) {
                    dirtyFlags |= videoEnabled ? 0x200000000L : 0x100000000L;
                }
                if ((dirtyFlags & 0x28100L) != 0) {
                    dirtyFlags |= videoEnabled ? 0x200000000000L : 0x100000000000L;
                }
            }
        } else {
            pauseEnabled = false;
        }

        String displayName;
        // Runs when the contact-name check recorded either outcome. The current call LiveData
        // falls back to the one captured above when the view model is null; a present name reloads
        // contactName and a missing name reads the call's display name under field 11.
        if ((dirtyFlags & 0xc000000L) != 0) {
            // read viewModel.getCurrentCallViewModel()
            MutableLiveData<CallViewModel> currentCallViewModelData = viewModel != null ? viewModel.getCurrentCallViewModel() : viewModelCurrentCallViewModel;
            updateLiveDataRegistration(12, currentCallViewModelData);
            if (currentCallViewModelData != null) {
                currentCall = currentCallViewModelData.getValue();
            }
            if ((dirtyFlags & 0x4000000L) != 0) {
                if (currentCall != null) {
                    currentCallContact = currentCall.getContact();
                }
                updateLiveDataRegistration(4, currentCallContact);
                if (currentCallContact != null) {
                    contact = currentCallContact.getValue();
                }
                if (contact != null) {
                    contactName = contact.getName();
                }
            }
            if ((dirtyFlags & 0x8000000L) != 0) {
                // read viewModel.getCurrentCallViewModel().getValue().getDisplayName()
                MutableLiveData<String> currentCallDisplayName = currentCall != null ? currentCall.getDisplayName() : null;
                updateLiveDataRegistration(11, currentCallDisplayName);
                displayName = currentCallDisplayName != null ? currentCallDisplayName.getValue() : null;
            } else {
                displayName = null;
            }
        } else {
            displayName = null;
        }

        // header is hidden without an active call or during a conference
        int headerVisibility;
        // Example: with an active call and isInConference true, headerHidden stays true and the
        // header is GONE; with no active call it is GONE without reading the conference state; an
        // active call outside a conference gives VISIBLE.
        if ((dirtyFlags & 0x34084L) != 0) {
            if (noActiveCall) {
                headerHidden = true;
            }
            if ((dirtyFlags & 0x34084L) != 0) {
                dirtyFlags |= headerHidden ? 0x2000000L : 0x1000000L;
            }
            headerVisibility = headerHidden ? View.GONE : View.VISIBLE;
        } else {
            headerVisibility = View.VISIBLE;
        }

        // the contact name wins over the call display name
        boolean displayNameIsNull;
        // Example: a non-null contact name is shown as is; a null contact name with a non-null
        // display name shows the display name; when both are null displayNameIsNull is true and
        // the text is set to null.
        if ((dirtyFlags & 0x31810L) != 0) {
            if (!contactNameIsNull) {
                displayName = contactName;
            }
            displayNameIsNull = displayName == null;
            if ((dirtyFlags & 0x31810L) != 0) {
                dirtyFlags |= displayNameIsNull ? 0x80000000000L : 0x40000000000L;
            }
        } else {
            displayName = null;
            displayNameIsNull = false;
        }

        boolean noCallOrVideoEnabled;
        if ((dirtyFlags & 0x3c504L) != 0) {
            // Combines the two cheap avatar conditions first; only when both are false
            // (0x1000000000000) is the conference state read for the avatar.
            noCallOrVideoEnabled = noActiveCall || videoEnabled;
            if ((dirtyFlags & 0x3c504L) != 0) {
                dirtyFlags |= noCallOrVideoEnabled ? 0x2000000000000L : 0x1000000000000L;
            }
        } else {
            noCallOrVideoEnabled = false;
        }

        boolean pauseButtonEnabled;
        if ((dirtyFlags & 0x38201L) != 0) {
            // Example: paused by the remote gives false whatever isPauseEnabled holds; not paused
            // with isPauseEnabled true gives true.
            pauseButtonEnabled = notPausedByRemote ? pauseEnabled : false;
        } else {
            pauseButtonEnabled = false;
        }

        int pauseButtonVisibility;
        if ((dirtyFlags & 0x34404L) != 0) {
            // Computed before the avatar step below reuses inConference, so the pause button sees
            // the actual conference state; for example an active call outside a conference gives
            // VISIBLE.
            boolean pauseButtonHidden = noActiveCall || inConference;
            if ((dirtyFlags & 0x34404L) != 0) {
                dirtyFlags |= pauseButtonHidden ? 0x2000000000L : 0x1000000000L;
            }
            pauseButtonVisibility = pauseButtonHidden ? View.GONE : View.VISIBLE;
        } else {
            pauseButtonVisibility = View.VISIBLE;
        }

        boolean showSwitchCamera;
        // Read only when the switch-camera chain recorded video as on (0x200000000); otherwise it
        // stays false.
        if ((dirtyFlags & 0x200000000L) != 0) {
            // read controlsViewModel.getShowSwitchCamera()
            MutableLiveData<Boolean> controlsViewModelShowSwitchCamera = controlsViewModel != null ? controlsViewModel.getShowSwitchCamera() : null;
            updateLiveDataRegistration(3, controlsViewModelShowSwitchCamera);
            showSwitchCamera = ViewDataBinding.safeUnbox(controlsViewModelShowSwitchCamera != null ? controlsViewModelShowSwitchCamera.getValue() : null);
        } else {
            showSwitchCamera = false;
        }

        boolean takeScreenshotEnabled;
        // Read only when the screenshot chain recorded video as on (0x20000000); otherwise it
        // stays false.
        if ((dirtyFlags & 0x20000000L) != 0) {
            // read controlsViewModel.getTakeScreenshotEnabled()
            MutableLiveData<Boolean> controlsViewModelTakeScreenshotEnabled = controlsViewModel != null ? controlsViewModel.getTakeScreenshotEnabled() : null;
            updateLiveDataRegistration(6, controlsViewModelTakeScreenshotEnabled);
            takeScreenshotEnabled = ViewDataBinding.safeUnbox(controlsViewModelTakeScreenshotEnabled != null ? controlsViewModelTakeScreenshotEnabled.getValue() : null);
        } else {
            takeScreenshotEnabled = false;
        }

        // With an active call and video off the avatar still needs the conference state, so it is
        // registered and read here in case the earlier read was skipped.
        if ((dirtyFlags & 0x1000000000000L) != 0) {
            if (conferenceViewModel != null) {
                conferenceViewModelIsInConference = conferenceViewModel.isInConference();
            }
            updateLiveDataRegistration(10, conferenceViewModelIsInConference);
            if (conferenceViewModelIsInConference != null) {
                inConferenceValue = conferenceViewModelIsInConference.getValue();
            }
            inConference = ViewDataBinding.safeUnbox(inConferenceValue);
        }

        // Null whenever the name bits are clear or neither name exists; otherwise the contact or
        // display name chosen above.
        String displayedName = (dirtyFlags & 0x31810L) != 0 ? (displayNameIsNull ? null : displayName) : null;

        // Screenshots require video: takeScreenshotEnabled true with video off becomes false. A
        // true result records 0x800000000000, which allows the conference read for notInConference
        // below.
        if ((dirtyFlags & 0x2c540L) != 0) {
            if (!videoEnabled) {
                takeScreenshotEnabled = false;
            }
            if ((dirtyFlags & 0x2c540L) != 0) {
                dirtyFlags |= takeScreenshotEnabled ? 0x800000000000L : 0x400000000000L;
            }
        } else {
            takeScreenshotEnabled = false;
        }

        // Switching camera also requires video; a true result records 0x800000, which likewise
        // allows the notInConference read.
        if ((dirtyFlags & 0x2c508L) != 0) {
            if (!videoEnabled) {
                showSwitchCamera = false;
            }
            if ((dirtyFlags & 0x2c508L) != 0) {
                dirtyFlags |= showSwitchCamera ? 0x800000L : 0x400000L;
            }
        } else {
            showSwitchCamera = false;
        }

        // avatar is hidden without an active call, with video or during a conference
        int avatarVisibility;
        // inConference is reused here to mean avatar hidden. Example: active call, video off and
        // not in a conference keeps it false, so the avatar is VISIBLE; turning video on makes it
        // true and the avatar GONE.
        if ((dirtyFlags & 0x3c504L) != 0) {
            if (noCallOrVideoEnabled) {
                inConference = true;
            }
            if ((dirtyFlags & 0x3c504L) != 0) {
                dirtyFlags |= inConference ? 0x20000000000L : 0x10000000000L;
            }
            avatarVisibility = inConference ? View.GONE : View.VISIBLE;
        } else {
            avatarVisibility = View.VISIBLE;
        }

        boolean notInConference;
        // Read only if the screenshot or switch-camera chain is still true; with a null conference
        // view model it falls back to the LiveData and value captured earlier.
        if ((dirtyFlags & 0x800000800000L) != 0) {
            MutableLiveData<Boolean> isInConferenceData = conferenceViewModel != null ? conferenceViewModel.isInConference() : conferenceViewModelIsInConference;
            updateLiveDataRegistration(10, isInConferenceData);
            notInConference = !ViewDataBinding.safeUnbox(isInConferenceData != null ? isInConferenceData.getValue() : inConferenceValue);
        } else {
            notInConference = false;
        }

        int switchCameraVisibility;
        if ((dirtyFlags & 0x2c508L) != 0) {
            // Must run before the screenshot step, which may clear notInConference. Example:
            // showSwitchCamera true, video on and not in a conference gives VISIBLE; in a
            // conference it gives GONE.
            boolean switchCameraShown = showSwitchCamera ? notInConference : false;
            if ((dirtyFlags & 0x2c508L) != 0) {
                dirtyFlags |= switchCameraShown ? 0x800000000L : 0x400000000L;
            }
            switchCameraVisibility = switchCameraShown ? View.VISIBLE : View.GONE;
        } else {
            switchCameraVisibility = View.VISIBLE;
        }

        int screenshotVisibility;
        // Example: screenshots enabled and video on, but in a conference, leaves notInConference
        // false and the button GONE.
        if ((dirtyFlags & 0x2c540L) != 0) {
            if (!takeScreenshotEnabled) {
                notInConference = false;
            }
            if ((dirtyFlags & 0x2c540L) != 0) {
                dirtyFlags |= notInConference ? 0x80000000L : 0x40000000L;
            }
            screenshotVisibility = notInConference ? View.VISIBLE : View.GONE;
        } else {
            screenshotVisibility = View.VISIBLE;
        }

        // batch finished
        if ((dirtyFlags & 0x34084L) != 0) {
            // Each write below uses the same mask as the value it writes, so a view is touched
            // only when one of its inputs may have changed.
            this.activeCallHeader.setVisibility(headerVisibility);
        }
        if ((dirtyFlags & 0x3c504L) != 0) {
            this.avatar.setVisibility(avatarVisibility);
        }
        if ((dirtyFlags & 0x31000L) != 0) {
            // The avatar gets the current call view model itself, updated on full invalidation, a
            // new calls view model or a new current call (0x31000).
            this.avatar.setViewModel(currentCall);
        }
        if ((dirtyFlags & 0x28000L) != 0) {
            // Pushing view models into the includes only schedules their rebinds; their views are
            // updated by the executeBindingsOn calls at the end.
            this.mboundView01.setControlsViewModel(controlsViewModel);
            this.mboundView03.setViewModel(controlsViewModel);
            this.primaryButtonsRow.setViewModel(controlsViewModel);
        }
        if ((dirtyFlags & 0x24000L) != 0) {
            this.mboundView01.setConferenceViewModel(conferenceViewModel);
            this.mboundView02.setConferenceViewModel(conferenceViewModel);
        }
        if ((dirtyFlags & 0x28100L) != 0) {
            this.mboundView1.setVisibility(videoOffVisibility);
        }
        if ((dirtyFlags & 0x20000L) != 0) {
            // Attached only on full invalidation (0x20000), because the listener objects are final
            // and never change.
            this.mboundView10.setOnClickListener(mCallback29);
            this.mboundView7.setOnClickListener(mCallback26);
            this.mboundView9.setOnClickListener(mCallback28);
            this.switchCamera.setOnClickListener(mCallback27);
        }
        if ((dirtyFlags & 0x28002L) != 0) {
            this.mboundView10.setVisibility(recordingVisibility);
        }
        if ((dirtyFlags & 0x31810L) != 0) {
            // Receives null when no name is available, as well as when the name bits are clear.
            TextViewBindingAdapter.setText(this.mboundView3, displayedName);
        }
        if ((dirtyFlags & 0x30200L) != 0) {
            this.mboundView5.setVisibility(pausedByRemoteVisibility);
            // The screenshot and switch-camera buttons share this enabled state, so both are
            // disabled while the remote has paused the call.
            this.mboundView9.setEnabled(notPausedByRemoteEnabled);
            this.switchCamera.setEnabled(notPausedByRemoteEnabled);
        }
        if ((dirtyFlags & 0x34404L) != 0) {
            this.mboundView7.setVisibility(pauseButtonVisibility);
        }
        if ((dirtyFlags & 0x38201L) != 0) {
            // Pause enabled state uses its own mask, which adds the isPauseEnabled bit (0x1) to
            // the paused-by-remote inputs.
            this.mboundView7.setEnabled(pauseButtonEnabled);
        }
        if ((dirtyFlags & 0x2c540L) != 0) {
            this.mboundView9.setVisibility(screenshotVisibility);
        }
        if ((dirtyFlags & 0x32000L) != 0) {
            // Passes the paused calls and the cell layout to setEntries; the list is null when the
            // view model, its LiveData or its value is missing.
            DataBindingUtilsKt.setEntries(this.pausedCalls, pausedCallsValue, R.layout.call_paused_cell);
        }
        if ((dirtyFlags & 0x2c508L) != 0) {
            this.switchCamera.setVisibility(switchCameraVisibility);
        }
        // The includes are bound after this binding has pushed its view models to them, so they
        // render this pass's values.
        executeBindingsOn(mboundView01);
        executeBindingsOn(mboundView02);
        executeBindingsOn(primaryButtonsRow);
        executeBindingsOn(mboundView03);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // controlsViewModel != null
        boolean controlsViewModelJavaLangObjectNull = false;
        // viewModel
        org.linphone.activities.call.viewmodels.CallsViewModel viewModel = mViewModel;
        // controlsViewModel
        org.linphone.activities.call.viewmodels.ControlsViewModel controlsViewModel = mControlsViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.getCurrentCallViewModel()
        androidx.lifecycle.MutableLiveData<org.linphone.activities.call.viewmodels.CallViewModel> viewModelCurrentCallViewModel = null;
        // viewModel.getCurrentCallViewModel().getValue()
        org.linphone.activities.call.viewmodels.CallViewModel viewModelCurrentCallViewModelGetValue = null;
        // viewModel.getCurrentCallViewModel().getValue() != null
        boolean viewModelCurrentCallViewModelGetValueJavaLangObjectNull = false;

        // sourceId is the id each OnClickListener was built with in the constructor; ids outside 1
        // to 4 do nothing. The view models were copied into locals above, so the null check and
        // the call use the same object, and a null view model or current call makes the click a
        // no-op.
        switch(sourceId) {
            // Pause button (mCallback26): pauses the call currently held by the calls view model,
            // if there is one.
            case 1: {
                // when null checks
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // assign getters
                    viewModelCurrentCallViewModel = viewModel.getCurrentCallViewModel();
                    if (viewModelCurrentCallViewModel != null) {
                        viewModelCurrentCallViewModelGetValue = viewModelCurrentCallViewModel.getValue();
                    }

                    // when null checks
                    viewModelCurrentCallViewModelGetValueJavaLangObjectNull = (viewModelCurrentCallViewModelGetValue) != (null);
                    if (viewModelCurrentCallViewModelGetValueJavaLangObjectNull) {

                        viewModelCurrentCallViewModelGetValue.pause();
                    }
                }
                break;
            }
            // Switch-camera button (mCallback27): delegates to the controls view model.
            case 2: {
                // when null checks
                controlsViewModelJavaLangObjectNull = (controlsViewModel) != (null);
                if (controlsViewModelJavaLangObjectNull) {

                    controlsViewModel.switchCamera();
                }
                break;
            }
            // Screenshot button (mCallback28): delegates to the calls view model, not the controls
            // one.
            case 3: {
                // when null checks
                // read viewModel != null ? viewModel.takeScreenshot() : null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.takeScreenshot();
                }
                break;
            }
            // Recording indicator (mCallback29): calls toggleRecording with the literal false on
            // the controls view model.
            case 4: {
                // when null checks
                // read controlsViewModel != null ? controlsViewModel.toggleRecording(false) : null
                controlsViewModelJavaLangObjectNull = (controlsViewModel) != (null);
                if (controlsViewModelJavaLangObjectNull) {
                    controlsViewModel.toggleRecording(false);
                }
                break;
            }
        }
    }
}
