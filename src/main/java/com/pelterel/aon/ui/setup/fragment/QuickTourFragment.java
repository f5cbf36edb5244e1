/*
 * Shows one page of the quick tour: the image whose resource ID was given at creation, plus a
 * bottom button. The button's label and action depend on which of the four tour images this page
 * holds. onActivityCreated measures the screen and raises the button on wider screens, then
 * loadTourImg sets the image and makeViews wires the button. The host must implement
 * QuickTourListener to receive next and done clicks.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.setup.QuickTourActivity;
import com.priretec.vakalibrary.LogManager;

import java.lang.ref.WeakReference;

public class QuickTourFragment extends CommonFragment {

	/**
	 * Decodes the drawable whose ID is the first parameter on a background thread. Once done, it
	 * sets the bitmap and calls makeViews with that same ID. The image view is held weakly so a
	 * pending task does not keep it alive.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Keeps the ID for onPostExecute, which runs after this method returns.
			data = params[0];
			return BitmapFactory.decodeResource(QuickTourFragment.this.mContext.getResources(), data);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// If decoding yields no bitmap, neither the image nor the button setup happens.
			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = (ImageView) imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				makeViews(data);
			}
		}
	}

	private QuickTourListener mListener;

	/**
	 * The ID stored under "resId" is read again by onActivityCreated and loadTourImg.
	 */
	public static QuickTourFragment getInstance(int imageResId) {
		QuickTourFragment fragment = new QuickTourFragment();
		Bundle args = new Bundle();
		args.putInt("resId", imageResId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (QuickTourListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement QuickTourListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_pager_item_quick_tour, container, false);
		if(isAppKilled()) return rootView;
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is null if onCreateView returned no view, in which case nothing is set up.
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		int dpHeight = displayMetrics.heightPixels;
		int dpWidth = displayMetrics.widthPixels;
		float dpScale = displayMetrics.scaledDensity;
		// Height over width in raw pixels: 1080x1920 gives about 1.78 and is left alone, while
		// 800x1280 gives 1.6.
		float sizeRatio = ((float) dpHeight) / (((float) dpWidth) * 1.0f);
		
		LogManager.d("quick tour", "size:::: "+dpWidth+"x"+dpHeight+" -> " + sizeRatio + ", scale: " + dpScale);
		
		// Below 1.7, the button's bottom margin becomes 11 times scaledDensity, e.g. 22 px at a
		// scale of 2.0.
		if(sizeRatio < 1.7){
			View btn  = rootView.findViewById(R.id.tour_done_btn);
			RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			btnParam.bottomMargin = (int) (dpScale * 11.0f);
			btn.setLayoutParams(btnParam);
		}
		
		ImageView imageView = (ImageView) rootView.findViewById(R.id.tour_image);
		loadTourImg(getArguments().getInt("resId"), imageView);
	}

	/**
	 * The image ID is compared with index 0 to 3 of both the English and Chinese arrays, so a page
	 * acts the same in either language. Pages 0 to 2 label the button Next and call
	 * onNextQuickTour, and page 3 labels it Start and calls onDoneQuickTour. Any other ID leaves
	 * the button untouched.
	 */
	public void makeViews(int imageResId) {
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		
		if (imageResId == QuickTourActivity.TOUR_ENG_IMAGE_RES_IDS[0] || imageResId == QuickTourActivity.TOUR_CHI_IMAGE_RES_IDS[0]) {
				// Only the first page fills in the skip text, underlined across its whole length.
				String message = this.mApplication.getStringByApp(R.array.start_tour_skip);
				SpannableString txt = new SpannableString(message);
				txt.setSpan(new UnderlineSpan(), 0, message.length(), 0);
				TextView SkipText = (TextView) rootView.findViewById(R.id.tour_skip_tour_text);
				SkipText.setText(txt);
				
				Button nextButton = (Button) rootView.findViewById(R.id.tour_done_btn);
				nextButton.setText(this.mApplication.getStringByApp(R.array.btn_next));
				rootView.findViewById(R.id.tour_done_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mListener.onNextQuickTour();
					}
				});
		} else if (imageResId == QuickTourActivity.TOUR_ENG_IMAGE_RES_IDS[1] || imageResId == QuickTourActivity.TOUR_CHI_IMAGE_RES_IDS[1]) {
			Button nextButton = (Button) rootView.findViewById(R.id.tour_done_btn);
			nextButton.setText(this.mApplication.getStringByApp(R.array.btn_next));
				rootView.findViewById(R.id.tour_done_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mListener.onNextQuickTour();
					}
				});
			return;
		} else if (imageResId == QuickTourActivity.TOUR_ENG_IMAGE_RES_IDS[2] || imageResId == QuickTourActivity.TOUR_CHI_IMAGE_RES_IDS[2]) {
			Button nextButton = (Button) rootView.findViewById(R.id.tour_done_btn);
			nextButton.setText(this.mApplication.getStringByApp(R.array.btn_next));
				rootView.findViewById(R.id.tour_done_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mListener.onNextQuickTour();
					}
				});
		} else if (imageResId == QuickTourActivity.TOUR_ENG_IMAGE_RES_IDS[3] || imageResId == QuickTourActivity.TOUR_CHI_IMAGE_RES_IDS[3]) {
				rootView.findViewById(R.id.tour_done_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mListener.onDoneQuickTour();
					}
				});
				
				Button mNextButton = (Button) rootView.findViewById(R.id.tour_done_btn);
				mNextButton.setText(this.mApplication.getStringByApp(R.array.btn_start));
		}
	}

	/**
	 * The image is taken from the "resId" argument while makeViews uses the parameter;
	 * onActivityCreated passes that same argument value as the parameter.
	 */
	public void loadTourImg(int imageResId, ImageView imageView) {
		imageView.setImageResource(getArguments().getInt("resId"));
		makeViews(imageResId);
	}

}
