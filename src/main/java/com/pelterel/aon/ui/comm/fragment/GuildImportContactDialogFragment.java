/*
 * Builds a non-cancelable alert dialog from its arguments: title and message always, a positive
 * button when a posBtn label is present, and a negative button only when both a negBtn label and a
 * listener are set. Without a custom positive listener, the default one dismisses the dialog and,
 * when quitApp is true, finishes the host and starts a fresh task at DummyActivity with a quitApp
 * extra.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.ui.comm.activity.DummyActivity;

public class GuildImportContactDialogFragment extends DialogFragment {
    /**
     * The host activity captured on attach; it serves as the builder's context and is the activity
     * finished on quit.
     */
    private FragmentActivity mActivity;

    private android.content.DialogInterface.OnClickListener mPosBtnOnClickListener;
    private android.content.DialogInterface.OnClickListener mNegBtnOnClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    /**
     * Listeners are held only in fields, not in the arguments, so a recreated fragment has none
     * and its positive button falls back to the default action.
     */
    public void setPosBtnOnClickListener(android.content.DialogInterface.OnClickListener mPosBtnOnClickListener) {
        this.mPosBtnOnClickListener = mPosBtnOnClickListener;
    }

    public void setNegBtnOnClickListener(android.content.DialogInterface.OnClickListener mNegBtnOnClickListener) {
        this.mNegBtnOnClickListener = mNegBtnOnClickListener;
    }

    /**
     * Stores only title and msg; the caller must add the posBtn, negBtn and quitApp keys read in
     * onCreateDialog to the arguments, or they read as null or false and the dialog shows no
     * buttons.
     */
    public static GuildImportContactDialogFragment newInstance(String title, String msg) {
        GuildImportContactDialogFragment fragment = new GuildImportContactDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        String posBtn = getArguments().getString("posBtn");
        String negBtn = getArguments().getString("negBtn");
        final boolean quitApp = getArguments().getBoolean("quitApp");
        getLayoutInflater(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(msg);
        if (posBtn != null) {
            if (mPosBtnOnClickListener == null) {
                builder.setPositiveButton(posBtn, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (quitApp) {
                                    mActivity.finish();
                                    Intent intent = new Intent(mActivity, DummyActivity.class);
                                    // Clearing the task and starting a new one removes every other
                                    // activity, leaving DummyActivity alone in a new task with the
                                    // quitApp extra.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("quitApp", true);
                                    startActivity(intent);
                                }
                            }
                        }
                );
            }
            else {
                builder.setPositiveButton(posBtn, mPosBtnOnClickListener
                );
            }
        }
        if (negBtn != null && mNegBtnOnClickListener != null) {
            builder.setNegativeButton(negBtn, mNegBtnOnClickListener
            );
        }
        // Back presses and outside taps cannot dismiss it, so the user must press one of its
        // buttons.
        setCancelable(false);
        return builder.create();
    }

}
