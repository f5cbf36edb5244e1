/*
 * Shows a fixed success message with a Next button that tells the host activity, through
 * DoneChooseAonListener, that number selection is finished. The host must implement that
 * interface, or attaching throws.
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
import com.pelterel.aon.ui.setup.listener.DoneChooseAonListener;

public class DoneChooseAonFragment extends CommonFragment {
	private DoneChooseAonListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try{
        	// The cast fails fast at attach time, with a message naming the required interface.
        	mListener = (DoneChooseAonListener)activity;
        }catch(ClassCastException e){
        	throw new ClassCastException(activity.toString()+" must implement  DoneChooseAonListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_done_choose_aon, container, false);
		TextView reasonText = (TextView) rootView.findViewById(R.id.done_choose_aon_text1);
		reasonText.setText(mApplication.getStringByApp(R.array.msg_choose_aon_success));
		// The accept button is labelled with the app's Next string; a tap only calls
		// onDoneChooseAon.
		Button cancelbtn = (Button) rootView.findViewById(R.id.done_choose_aon_accept_btn);
		cancelbtn.setText(mApplication.getStringByApp(R.array.btn_next));
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDoneChooseAon();
				
			}
		});

		return rootView;
	}
}
