package com.pelterel.aon.ui.comm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelterel.aon.R;

/**
 * Blocking spinner that CommonActivity adds to loading_fragment_container under the tag
 * FragmentTags.LoadingDialog. Its root view is clickable, so taps do not reach the screen below,
 * and CommonActivity.onBackPressed ignores Back while it is shown.
 */
public class LoadingDialogFragment extends CommonFragment {

	public static LoadingDialogFragment newInstance() {
		return new LoadingDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_loading, container, false);
		// Consumes every touch while loading.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		return v;
	}
}
