/*
 * Runs a four-page tour in a ViewPager with images chosen by app language, a row of indicator dots
 * and a Next/Start button. mPosition tracks the current page. Both swipes (onPageSelected) and
 * button presses (onNextQuickTour) update it, and each path moves the lit dot and sets the button
 * label. Finishing the tour sets RESULT_OK and, when the tour was opened from SMS verification,
 * starts WebappActivity on its OTP page. It also builds an LRU bitmap cache sized to one eighth of
 * the heap and exposes it through add and get methods.
 */
package com.pelterel.aon.ui.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.setup.fragment.QuickTourFragment;
import com.pelterel.aon.ui.setup.fragment.QuickTourListener;
import com.priretec.vakalibrary.AppLanguageInterface;

import java.util.ArrayList;

public class QuickTourActivity extends CommonActivity implements QuickTourListener {
	
	public final static int[] TOUR_CHI_IMAGE_RES_IDS = new int[]{R.drawable.android_cn_t1, R.drawable.android_cn_t2, R.drawable.android_cn_t3, R.drawable.android_cn_t4};
	public final static int[] TOUR_ENG_IMAGE_RES_IDS = new int[]{R.drawable.android_en_t1, R.drawable.android_en_t2, R.drawable.android_en_t3, R.drawable.android_en_t4};
	/**
	 * The four indicator IDs line up by index with the four images in each language array.
	 */
	public final static int[] TOUR_INDICATOR_RES_IDS = new int[]{R.id.quick_tour_indicator_1, R.id.quick_tour_indicator_2, R.id.quick_tour_indicator_3, R.id.quick_tour_indicator_4};

	private Button mNextBtn;
	private ViewPager mViewPager;
	private ArrayList<View> mViewList;

	private boolean isFromSmsVerify = false;
	private long buttonLock = 0;

	private LruCache<Integer, Bitmap> mCache;

	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited mIsKilledApp flag is set, onCreate stops here, so no views, adapter
		// or cache are created.
		if (mIsKilledApp) return;
		setContentView(R.layout.activity_quick_tour);

		Intent intent = getIntent();
		isFromSmsVerify = intent.getBooleanExtra("fromSmsVerify", false);

		mViewList = new ArrayList<View>();
		// The page count comes from the indicator array (4), so every page has a dot.
		mAdapter = new QuickTourPagerAdapter(getSupportFragmentManager(), TOUR_INDICATOR_RES_IDS.length);

		mNextBtn = (Button) findViewById(R.id.tour_done_btn);
		mNextBtn.setText(mApplication.getStringByApp(R.array.btn_next));
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click counts only if 400 ms have passed since the last accepted one. For
				// example, a click at t=1000 sets the lock to 1400, so a click at t=1300 is
				// ignored.
				long time = System.currentTimeMillis();
				if (buttonLock > time) {
					return;
				} else {
					buttonLock = time + 400;
				}

				// With four pages, a click at position 3 gives 3+1>=4 and finishes the tour.
				// Positions 0 to 2 advance one page.
				if (mPosition + 1 >= TOUR_ENG_IMAGE_RES_IDS.length) {
					onDoneQuickTour();
				} else {
					onNextQuickTour();
				}
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.quick_tour_viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Turning the old dot off before lighting the new one matters when both are the
                // same index. This happens after onNextQuickTour's setCurrentItem, which has
                // already updated mPosition, and the dot still ends up lit.
                offDot(mPosition);
                onDot(position);
                mPosition = position;
                if (mPosition == TOUR_ENG_IMAGE_RES_IDS.length -1) {
                    mNextBtn.setText(mApplication.getStringByApp(R.array.btn_start));
            	} else {
            		mNextBtn.setText(mApplication.getStringByApp(R.array.btn_next));
            	}
            }
        });
		
		View bottomLayout = findViewById(R.id.quick_tour_indicator_layout);
		bottomLayout.setVisibility(View.VISIBLE);
		// The first dot is lit here because the pager opens at page 0 without calling
		// onPageSelected.
		onDot(0);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int h = metrics.heightPixels;
		int w = metrics.widthPixels;
		float density = metrics.scaledDensity;
		
		// For example, 1920x1080 gives about 1.78, so no padding is added. 1280x800 gives 1.6, so
		// 58 scaled-density units of bottom padding lift the indicator row.
		float phoneRatio = (float) h / (float) w;
		
		if (phoneRatio < 1.7) {
			findViewById(R.id.quick_tour_indicator_layout).setPadding(0, 0, 0, (int)(density *58));
		}
		
		// maxMemory is in bytes, so this is kilobytes. For example, a 256 MB heap gives 262144 KB,
		// and the cache gets 32768 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		
		mCache = new LruCache<Integer, Bitmap>(cacheSize) {
            // Sizing each entry in kilobytes keeps entries in the same unit as cacheSize.
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsKilledApp) {
			return;
		}
	}
	
	private void offDot(int position) {
		// position must lie between 0 and 3 because it indexes TOUR_INDICATOR_RES_IDS.
		ImageView imageView = (ImageView) findViewById(TOUR_INDICATOR_RES_IDS[position]);
    	
    	imageView.setImageResource(R.drawable.icon_indicator_off);
	}
	
	private void onDot(int position) {
		ImageView imageView = (ImageView) findViewById(TOUR_INDICATOR_RES_IDS[position]);
    	
    	imageView.setImageResource(R.drawable.icon_indicator_on);
	}

	public void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
          // A key that is already cached keeps its existing bitmap, and the new one is not stored.
          if (getBitmapFromMemCache(key) == null) {
              mCache.put(key, bitmap);
          }
      }

      public Bitmap getBitmapFromMemCache(Integer key) {
          return mCache.get(key);
      }

	//======================================================
	// QuickTourListener
	//======================================================
	@Override
	public void onDoneQuickTour() {
		// The result is set before finishing so the calling activity receives RESULT_OK.
		setResult(Activity.RESULT_OK);

		if (isFromSmsVerify) {

			Intent intent = new Intent(getApplicationContext(), WebappActivity.class);
			intent.putExtra("page", WebappActivity.PAGE_OTP);
			// NEW_TASK is set because the intent is started with the application context rather
			// than this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}

		finish();
	}

	@Override
	public void onNextQuickTour() {
		offDot(mPosition);
		// The caller must not be on the last page, or mPosition+1 runs past the indicator array.
		// The click handler checks this before calling.
		onDot(mPosition+1);
		++mPosition;
		mViewPager.setCurrentItem(mPosition);
		if (mPosition == TOUR_ENG_IMAGE_RES_IDS.length -1) {
			mNextBtn.setText(mApplication.getStringByApp(R.array.btn_start));
    	} else {
    		mNextBtn.setText(mApplication.getStringByApp(R.array.btn_next));
    	}
	}
	
	//===============================================================
	// PagerAdapter for tour pages
	//===============================================================
	public class QuickTourPagerAdapter extends FragmentStatePagerAdapter {

		private int mSize = 0;
		
		public QuickTourPagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			// mSize comes from the constructor, here 4, and bounds the positions getItem receives.
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Only English selects the English images. Every other language falls back to the
			// Chinese set.
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
				return QuickTourFragment.getInstance(TOUR_ENG_IMAGE_RES_IDS[position]);
			} else {
				return QuickTourFragment.getInstance(TOUR_CHI_IMAGE_RES_IDS[position]);
			}
		}
	}
	/**
	 * The field is declared after the inner class but is assigned in onCreate before setAdapter
	 * uses it.
	 */
	private QuickTourPagerAdapter mAdapter;
}
