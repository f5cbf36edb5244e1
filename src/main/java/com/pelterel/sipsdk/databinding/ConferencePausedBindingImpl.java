/*
 * Shows a paused-conference banner and resumes the conference when its image is clicked. The root
 * LinearLayout is VISIBLE only while the view model reports both a paused state and an
 * in-conference state, and GONE otherwise. Setting the model, or a change in either of its two
 * Boolean LiveData values, marks a dirty bit. executeBindings then takes the bits, re-reads the
 * values, re-registers the LiveData it read and writes the visibility. The click listener is
 * installed on the first full pass.
 */
package com.pelterel.sipsdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelterel.sipsdk.BR;
import com.pelterel.sipsdk.generated.callback.OnClickListener;

public class ConferencePausedBindingImpl extends ConferencePausedBinding implements OnClickListener.Listener {

    /**
     * No included layouts and no id-only views exist, so mapBindings finds both views through
     * their tags.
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
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback54;

    public ConferencePausedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps two views: index 0 is the root LinearLayout and index 1 is the ImageView that
        // carries the resume click.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ConferencePausedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves two observed slots: 0 for the paused LiveData and 1 for the in-conference
        // LiveData.
        super(bindingComponent, root, 2
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback54 = new OnClickListener(this, 1);
        // Sets the flags to 0x8, the full-refresh bit, so the first pass sets both the visibility
        // and the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only conferenceViewModel is accepted. Other ids return false and leave the binding
        // unchanged.
        boolean variableSet = true;
        if (BR.conferenceViewModel == variableId) {
            setConferenceViewModel((org.linphone.activities.call.viewmodels.ConferenceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConferenceViewModel(@Nullable org.linphone.activities.call.viewmodels.ConferenceViewModel ConferenceViewModel) {
        this.mConferenceViewModel = ConferenceViewModel;
        synchronized(this) {
            // Bit 0x4 falls inside the 0xf mask, so a new model re-reads both values and
            // recomputes the visibility.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.conferenceViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The slot numbers match the updateLiveDataRegistration calls in executeBindings, and
        // unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeConferenceViewModelIsConferencePaused((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeConferenceViewModelIsInConference((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConferenceViewModelIsConferencePaused(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConferenceViewModelIsConferencePaused, int fieldId) {
        // LiveData notifies with BR._all. Bit 0x1 sits in the 0xf mask, so the banner visibility
        // is recomputed, and returning true lets the base class schedule that pass.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConferenceViewModelIsInConference(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConferenceViewModelIsInConference, int fieldId) {
        // Bit 0x2 also falls in the 0xf mask, so an in-conference change likewise recomputes the
        // whole visibility.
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
        // Copying and clearing under the lock keeps changes that arrive during this pass for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.linphone.activities.call.viewmodels.ConferenceViewModel conferenceViewModel = mConferenceViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> conferenceViewModelIsConferencePaused = null;
        java.lang.Boolean conferenceViewModelIsInConferenceGetValue = null;
        java.lang.Boolean conferenceViewModelIsConferencePausedGetValue = null;
        boolean safeUnboxConferenceViewModelIsInConference = false;
        boolean safeUnboxConferenceViewModelIsConferencePaused = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> conferenceViewModelIsInConference = null;
        int conferenceViewModelIsConferencePausedConferenceViewModelIsInConferenceViewVISIBLEViewGONE = 0;
        boolean conferenceViewModelIsConferencePausedConferenceViewModelIsInConference = false;

        // 0xf covers every input bit (both LiveData slots, the model and the full refresh), so any
        // recorded change enters here.
        if ((dirtyFlags & 0xfL) != 0) {



                if (conferenceViewModel != null) {
                    // read conferenceViewModel.isConferencePaused()
                    conferenceViewModelIsConferencePaused = conferenceViewModel.isConferencePaused();
                }
                // Slot 0 follows the current paused LiveData, or nothing when the model is null,
                // so its changes report back as bit 0x1.
                updateLiveDataRegistration(0, conferenceViewModelIsConferencePaused);


                if (conferenceViewModelIsConferencePaused != null) {
                    // read conferenceViewModel.isConferencePaused().getValue()
                    conferenceViewModelIsConferencePausedGetValue = conferenceViewModelIsConferencePaused.getValue();
                }
                // A null model or a null value unboxes to false, which takes the branch that skips
                // reading the in-conference value.
                safeUnboxConferenceViewModelIsConferencePaused = androidx.databinding.ViewDataBinding.safeUnbox(conferenceViewModelIsConferencePausedGetValue);
            if((dirtyFlags & 0xfL) != 0) {
                if(safeUnboxConferenceViewModelIsConferencePaused) {
                        // This bit is set only in the local copy, and it gates the next block
                        // within this same pass.
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // the conference state is only read when the conference is paused
        if ((dirtyFlags & 0x20L) != 0) {

                if (conferenceViewModel != null) {
                        // read conferenceViewModel.isInConference()
                        conferenceViewModelIsInConference = conferenceViewModel.isInConference();
                }
                // When this block runs, slot 1 follows the current in-conference LiveData, so its
                // changes report back as bit 0x2.
                updateLiveDataRegistration(1, conferenceViewModelIsInConference);


                if (conferenceViewModelIsInConference != null) {
                    // read conferenceViewModel.isInConference().getValue()
                    conferenceViewModelIsInConferenceGetValue = conferenceViewModelIsInConference.getValue();
                }
                // If this block is skipped, the value keeps its false default, which the ternary
                // below ignores anyway.
                safeUnboxConferenceViewModelIsInConference = androidx.databinding.ViewDataBinding.safeUnbox(conferenceViewModelIsInConferenceGetValue);
        }

        // Worked cases: paused true and in-conference true gives VISIBLE. Paused true and
        // in-conference false gives GONE. Paused false gives GONE whatever the in-conference value
        // is.
        if ((dirtyFlags & 0xfL) != 0) {

                // read conferenceViewModel.isConferencePaused() ? conferenceViewModel.isInConference() : false
                conferenceViewModelIsConferencePausedConferenceViewModelIsInConference = ((safeUnboxConferenceViewModelIsConferencePaused) ? (safeUnboxConferenceViewModelIsInConference) : (false));
            if((dirtyFlags & 0xfL) != 0) {
                if(conferenceViewModelIsConferencePausedConferenceViewModelIsInConference) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


            // read (conferenceViewModel.isConferencePaused() && conferenceViewModel.isInConference()) ? View.VISIBLE : View.GONE
            conferenceViewModelIsConferencePausedConferenceViewModelIsInConferenceViewVISIBLEViewGONE = ((conferenceViewModelIsConferencePausedConferenceViewModelIsInConference) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // The visibility is set on the root itself, so GONE removes the whole banner from the
            // layout.
            this.mboundView0.setVisibility(conferenceViewModelIsConferencePausedConferenceViewModelIsInConferenceViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The callback object is fixed, so it is attached only on a full refresh.
            this.mboundView1.setOnClickListener(mCallback54);
        }
    }
    /**
     * mCallback54 (id 1) is the only callback, so sourceId is not checked. With no model bound the
     * click does nothing; otherwise it calls resumeConference.
     */
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        org.linphone.activities.call.viewmodels.ConferenceViewModel conferenceViewModel = mConferenceViewModel;
        boolean conferenceViewModelJavaLangObjectNull = false;



        conferenceViewModelJavaLangObjectNull = (conferenceViewModel) != (null);
        if (conferenceViewModelJavaLangObjectNull) {

            conferenceViewModel.resumeConference();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): conferenceViewModel.isConferencePaused()
        flag 1 (0x2L): conferenceViewModel.isInConference()
        flag 2 (0x4L): conferenceViewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): conferenceViewModel.isConferencePaused() ? conferenceViewModel.isInConference() : false
        flag 5 (0x20L): conferenceViewModel.isConferencePaused() ? conferenceViewModel.isInConference() : false
        flag 6 (0x40L): (conferenceViewModel.isConferencePaused() && conferenceViewModel.isInConference()) ? View.VISIBLE : View.GONE
        flag 7 (0x80L): (conferenceViewModel.isConferencePaused() && conferenceViewModel.isInConference()) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
