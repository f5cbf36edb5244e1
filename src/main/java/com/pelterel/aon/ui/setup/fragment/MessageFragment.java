/*
 * Shows a message with one optional button and, on click, passes the tag it was created with back
 * to the hosting activity. newInstance stores the message, button text and tag in the arguments
 * bundle, and onCreate reads them back so they are available whenever the fragment is created.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.listener.MessageListener;

public class MessageFragment extends CommonFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";
    private static final String ARG_TAG = "tag";

    private String mMessage;
    private String mButton;
    private String mTag;
    private MessageListener mListener;
    public static MessageFragment newInstance(String message, String button, String tag) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON, button);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement MessageListener; otherwise attaching throws a
            // ClassCastException.
            mListener = (MessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MessageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these fields stay null and onCreateView throws at mButton.equals, so
        // the fragment must be created through newInstance.
        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_MESSAGE);
            mButton = getArguments().getString(ARG_BUTTON);
            mTag = getArguments().getString(ARG_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        TextView v = (TextView) view.findViewById(R.id.message_content_textview);
        v.setText(mMessage);
        Button b = (Button)view.findViewById(R.id.message_next);
        b.setText(mButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lets a single listener tell which message screen was confirmed.
                mListener.onMessageNextClicked(mTag);
            }
        });

        // An empty button text hides the button entirely, so the screen then shows only the
        // message.
        if(mButton.equals("")){
            b.setVisibility(View.GONE);
        }


        return view;
    }
}
