/*
 * Binds the conference panel of a call screen to two view models. It shows or hides the whole
 * panel from the conference state, shows a camera-switch button only while video is on, fills a
 * container with one cell per conference participant, and forwards two clicks to the view models.
 * Setters and LiveData change handlers only OR bits into mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the lock, re-reads only the values whose
 * bits are set, registers the LiveData it read, and updates only the affected views. Every method
 * shares the same bit layout, so a new bit or mask must be kept consistent across all of them.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.R;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

/**
 * Implements the click callback interface so that clicks come back through this binding and reach
 * whichever view models are set at click time.
 */
public class CallConferenceBindingImpl extends CallConferenceBinding implements OnClickListener.Listener {

    /**
     * Both are null because the layout includes no other layouts and no view is looked up by id,
     * so mapBindings finds every bound view by index.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The camera-switch button at index 1; its visibility follows isVideoEnabled. The root at
     * index 0 carries the visibility of the whole panel.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * The participant container at index 3, which receives the participant list through
     * setEntries.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    // listeners
    private final View.OnClickListener mCallback62;
    /**
     * Both listeners are created once in the constructor. Source ids 1 and 2 route clicks on the
     * camera button and on pauseConference into _internalCallbackOnClick.
     */
    private final View.OnClickListener mCallback63;

    /**
     * mapBindings walks the inflated tree and returns an array of 4 views, indexed 0 to 3, which
     * the private constructor unpacks.
     */
    public CallConferenceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CallConferenceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 passed here is the number of observed LiveData slots, ids 0 to 3, used by
        // updateLiveDataRegistration and onFieldChange. bindings[2] becomes the pauseConference
        // field of the superclass.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each bound view's tag is cleared once the view has been found, so the layout tag does
        // not stay on it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.pauseConference.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // listeners
        mCallback62 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 1);
        mCallback63 = new com.pelterel.sipsdk.generated.callback.OnClickListener(this, 2);
        // Schedules the first full bind; this also replaces the all-ones initial value of
        // mDirtyFlags with 0x40.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 alone stands for everything. Every mask tested in executeBindings
                // (0x5d, 0x51, 0x5c, 0x62, 0x40) includes it, so every view is refreshed and the
                // click listeners are attached.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while a setter, a field change or invalidateAll has set a bit that
            // executeBindings has not yet taken.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a variable id this layout does not declare. A value of the wrong class
        // for a known id fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.conferenceViewModel == variableId) {
            setConferenceViewModel((org.linphone.activities.call.viewmodels.ConferenceViewModel) variable);
        }
        else if (BR.controlsViewModel == variableId) {
            setControlsViewModel((org.linphone.activities.call.viewmodels.ControlsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConferenceViewModel(@Nullable org.linphone.activities.call.viewmodels.ConferenceViewModel ConferenceViewModel) {
        this.mConferenceViewModel = ConferenceViewModel;
        synchronized(this) {
            // Bit 0x10 is in masks 0x5d, 0x51 and 0x5c, so a new conference view model re-reads
            // participants, isInConference and isConferencePaused. The views change only later,
            // when the rebind runs.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.conferenceViewModel);
        super.requestRebind();
    }
    @Override
    public void setControlsViewModel(@Nullable org.linphone.activities.call.viewmodels.ControlsViewModel ControlsViewModel) {
        this.mControlsViewModel = ControlsViewModel;
        synchronized(this) {
            // Bit 0x20 appears only in mask 0x62, so a new controls view model refreshes just the
            // camera button's visibility.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.controlsViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings: 0
        // participants, 1 isVideoEnabled, 2 isInConference, 3 isConferencePaused. An unknown slot
        // changes nothing and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeConferenceViewModelConferenceParticipants((androidx.lifecycle.MutableLiveData<java.util.List<org.linphone.activities.call.data.ConferenceParticipantData>>) object, fieldId);
            case 1 :
                return onChangeControlsViewModelIsVideoEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeConferenceViewModelIsInConference((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeConferenceViewModelIsConferencePaused((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConferenceViewModelConferenceParticipants(androidx.lifecycle.MutableLiveData<java.util.List<org.linphone.activities.call.data.ConferenceParticipantData>> ConferenceViewModelConferenceParticipants, int fieldId) {
        // Only fieldId BR._all marks the bit; any other field id is ignored and reported as no
        // change. The three handlers below follow the same rule for bits 0x2, 0x4 and 0x8.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeControlsViewModelIsVideoEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ControlsViewModelIsVideoEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConferenceViewModelIsInConference(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConferenceViewModelIsInConference, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConferenceViewModelIsConferencePaused(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConferenceViewModelIsConferencePaused, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Slot 3 is registered only while in a conference, because executeBindings
                    // reads isConferencePaused only on the 0x80 branch.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a change that arrives while
            // the views are being updated sets fresh bits and triggers another pass, instead of
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean conferenceViewModelIsInConferenceGetValue2 = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> conferenceViewModelIsInConference = null;
        org.linphone.activities.call.viewmodels.ControlsViewModel controlsViewModel = mControlsViewModel;
        boolean conferenceViewModelIsConferencePausedGetValue2 = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> controlsViewModelIsVideoEnabled = null;
        int controlsViewModelIsVideoEnabledGetValueViewVISIBLEViewGONE = 0;
        androidx.lifecycle.MutableLiveData<java.util.List<org.linphone.activities.call.data.ConferenceParticipantData>> conferenceViewModelConferenceParticipants = null;
        int conferenceViewModelIsInConferenceViewGONECo = 0;
        // Starts true, so the panel stays hidden unless the in-conference branch below reads a
        // paused value of false.
        boolean conferenceHidden = true;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> conferenceViewModelIsConferencePaused = null;
        boolean controlsViewModelIsVideoEnabledGetValue2 = false;
        org.linphone.activities.call.viewmodels.ConferenceViewModel conferenceViewModel = mConferenceViewModel;
        java.util.List<org.linphone.activities.call.data.ConferenceParticipantData> conferenceViewModelConferenceParticipantsGetValue = null;

        // 0x5d gathers every bit that can affect values read from the conference view model: 0x1,
        // 0x4, 0x8, 0x10 and 0x40.
        if ((dirtyFlags & 0x5dL) != 0) {


                if ((dirtyFlags & 0x51L) != 0) {
                        // read conferenceViewModel != null ? conferenceViewModel.conferenceParticipants : null
                        conferenceViewModelConferenceParticipants = (((conferenceViewModel) != null) ? (conferenceViewModel.getConferenceParticipants()) : (null));
                        // Re-registering slot 0 on every such pass makes the binding follow the
                        // LiveData of the current view model. With a null view model the slot is
                        // registered with null.
                        updateLiveDataRegistration(0, conferenceViewModelConferenceParticipants);


                        if (conferenceViewModelConferenceParticipants != null) {
                            // read conferenceViewModel.conferenceParticipants.getValue()
                            conferenceViewModelConferenceParticipantsGetValue = conferenceViewModelConferenceParticipants.getValue();
                        }
                }
                if ((dirtyFlags & 0x5cL) != 0) {
                        // read conferenceViewModel != null ? conferenceViewModel.isInConference : null
                        conferenceViewModelIsInConference = (((conferenceViewModel) != null) ? (conferenceViewModel.isInConference()) : (null));
                        updateLiveDataRegistration(2, conferenceViewModelIsInConference);


                        // read !safeUnbox(conferenceViewModel.isInConference.getValue())
                        conferenceViewModelIsInConferenceGetValue2 = !ViewDataBinding.safeUnbox(((conferenceViewModelIsInConference) != null) ? (conferenceViewModelIsInConference.getValue()) : (null));
                    // These branch bits exist only in the local copy. 0x80 means in a conference
                    // and enables the isConferencePaused read below; 0x100 means not in a
                    // conference. A null view model or null value counts as not in a conference,
                    // since safeUnbox turns null into false.
                    if((dirtyFlags & 0x5cL) != 0) {
                        if(conferenceViewModelIsInConferenceGetValue2) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                }
        }
        // 0x62 covers 0x2, 0x20 and 0x40. A null controls view model or null value unboxes to
        // false, so the camera button becomes GONE.
        if ((dirtyFlags & 0x62L) != 0) {


                        // read controlsViewModel != null ? controlsViewModel.isVideoEnabled : null
                        controlsViewModelIsVideoEnabled = (((controlsViewModel) != null) ? (controlsViewModel.isVideoEnabled()) : (null));
                        updateLiveDataRegistration(1, controlsViewModelIsVideoEnabled);


                        // read safeUnbox(controlsViewModel.isVideoEnabled.getValue())
                        controlsViewModelIsVideoEnabledGetValue2 = ViewDataBinding.safeUnbox(((controlsViewModelIsVideoEnabled) != null) ? (controlsViewModelIsVideoEnabled.getValue()) : (null));
                    if((dirtyFlags & 0x62L) != 0) {
                        if(controlsViewModelIsVideoEnabledGetValue2) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                        // read safeUnbox(controlsViewModel.isVideoEnabled.getValue()) ? View.VISIBLE : View.GONE
                        controlsViewModelIsVideoEnabledGetValueViewVISIBLEViewGONE = ((controlsViewModelIsVideoEnabledGetValue2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Reached only when 0x80 was set above. Otherwise the paused value keeps its false default
        // and slot 3 is not re-registered on this pass.
        if ((dirtyFlags & 0x80L) != 0) {
                // read conferenceViewModel != null ? conferenceViewModel.isConferencePaused : null
                conferenceViewModelIsConferencePaused = (((conferenceViewModel) != null) ? (conferenceViewModel.isConferencePaused()) : (null));
                updateLiveDataRegistration(3, conferenceViewModelIsConferencePaused);


                // read safeUnbox(conferenceViewModel.isConferencePaused.getValue())
                conferenceViewModelIsConferencePausedGetValue2 = ViewDataBinding.safeUnbox(((conferenceViewModelIsConferencePaused) != null) ? (conferenceViewModelIsConferencePaused.getValue()) : (null));
        }
        // Example: in a conference and paused gives conferenceHidden true and GONE. In a
        // conference and not paused gives false and VISIBLE. Not in a conference keeps the initial
        // true and GONE.
        if ((dirtyFlags & 0x5cL) != 0) {
                // hidden when not in a conference, otherwise when the conference is paused
                if (!conferenceViewModelIsInConferenceGetValue2) {
                        conferenceHidden = conferenceViewModelIsConferencePausedGetValue2;
                }
            if((dirtyFlags & 0x5cL) != 0) {
                if(conferenceHidden) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                conferenceViewModelIsInConferenceViewGONECo = ((conferenceHidden) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        if ((dirtyFlags & 0x5cL) != 0) {
                this.mboundView0.setVisibility(conferenceViewModelIsInConferenceViewGONECo);
        }
        // Listeners are attached only when bit 0x40 is set, that is on the first bind and after
        // invalidateAll. Setting new view models does not re-attach them, because each click reads
        // the current view model field when it happens.
        if ((dirtyFlags & 0x40L) != 0) {
            this.mboundView1.setOnClickListener(mCallback62);
            this.pauseConference.setOnClickListener(mCallback63);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.mboundView1.setVisibility(controlsViewModelIsVideoEnabledGetValueViewVISIBLEViewGONE);
        }
        // With no view model, or a null list value, setEntries receives null for the participant
        // container.
        if ((dirtyFlags & 0x51L) != 0) {
            org.linphone.utils.DataBindingUtilsKt.setEntries(this.mboundView3, conferenceViewModelConferenceParticipantsGetValue, R.layout.call_conference_cell);
        }
    }
    /**
     * Both view model fields are copied to locals first, so a concurrent setter cannot turn a
     * checked reference into null before the call. A click while the matching view model is null
     * does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // controlsViewModel != null
        boolean controlsViewModelJavaLangObjectNull = false;
        // conferenceViewModel != null
        boolean conferenceViewModelJavaLangObjectNull = false;
        // controlsViewModel
        org.linphone.activities.call.viewmodels.ControlsViewModel controlsViewModel = mControlsViewModel;
        // conferenceViewModel
        org.linphone.activities.call.viewmodels.ConferenceViewModel conferenceViewModel = mConferenceViewModel;



        // A source id other than 1 or 2 matches no case and does nothing.
        switch(sourceId) {
            case 1: {
                // controlsViewModel.switchCamera()
                controlsViewModelJavaLangObjectNull = (controlsViewModel) != (null);
                if (controlsViewModelJavaLangObjectNull) {


                    controlsViewModel.switchCamera();
                }
                break;
            }
            case 2: {
                // conferenceViewModel.pauseConference()
                conferenceViewModelJavaLangObjectNull = (conferenceViewModel) != (null);
                if (conferenceViewModelJavaLangObjectNull) {


                    conferenceViewModel.pauseConference();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
