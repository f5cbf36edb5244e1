/*
 * Draws the app's top banner, which is either a header image or a localized title, plus optional
 * left and right buttons, all chosen by three mode fields. The host activity must implement
 * OnTopBannerClickedListener: onAttach casts the activity, and button clicks are forwarded to it.
 * Each setter stores its mode and redraws at once. updateBanner applies the banner mode and then
 * hands button setup to updateLeftButton and updateRightButton. Before onCreateView binds the
 * views, the view fields are null and every redraw returns early; onCreateView redraws once
 * binding is done, so modes may be set before or after the view exists.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.comm.listener.OnTopBannerClickedListener;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.priretec.vakalibrary.AppLanguageInterface.AppLanguage;

public class TopBannerFragment extends CommonFragment{
	
    /**
     * The mode picks the header content in the if-chain of updateBanner and which buttons get
     * refreshed in its switch. MyAccount, Settings, FixedLine and MobileLine have no switch case,
     * so they leave the buttons as they were.
     */
    public enum BannerMode { 
    	LeftBtn, RightBtn, BothBtn, NoBtn, MainPage, Language,
    	MyAccount, Settings, PP , TNC , ServiceFeeSummary , FixedLine , MobileLine
    };
    
    public enum LeftButton {
    	Empty, Back , Cancel
    };
    
    public enum RightButton {
    	Empty, Language, Edit , Add , Done
    };
    
	private TextView mTitleTextView;
	private ImageView mTopBannerImage;
	private Button mLeftBtn;
	private ImageView mLeftBtnImage;
	private RelativeLayout mLeftBtnLayout;
	private Button mRightBtn;
	private ImageView mRightBtnImage;
	private RelativeLayout mRightBtnLayout;
	private RelativeLayout mRootLayout;
	
	/**
	 * NoBtn takes the final else branch in updateBanner, which shows the header image, and its
	 * switch case hides both text buttons.
	 */
	private BannerMode mBannerMode = BannerMode.NoBtn;
	private LeftButton mLeftBtnMode = LeftButton.Empty;
	private RightButton mRightBtnMode = RightButton.Empty;
	private OnTopBannerClickedListener mListener;
	/**
	 * This must be set before ServiceFeeSummary mode is applied, because updateBanner reads its
	 * label and theme colour code; Color.parseColor throws IllegalArgumentException on a code it
	 * cannot parse.
	 */
	private SecondaryNumber mSnForServiceFeeSum;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// On failure, the exception is rethrown with a message naming the activity, so the
        	// missing interface is visible at attach time.
        	mListener = (OnTopBannerClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTopBannerClickedListener");
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_top_banner_main, container, false);  
		// If isAppKilled() is true, the view is returned unbound; all view fields stay null, so
		// every later update returns early.
		if(isAppKilled()) return view;
		mTitleTextView = (TextView) view.findViewById(R.id.banner_title);
		mLeftBtn = (Button) view.findViewById(R.id.banner_left_button);
		mRightBtn = (Button) view.findViewById(R.id.banner_right_button);
		mLeftBtnImage = (ImageView) view.findViewById(R.id.banner_left_button_image);
		mRightBtnImage = (ImageView) view.findViewById(R.id.banner_right_button_image);
		
		// Both image backgrounds are built only here. Mode changes afterwards only toggle the
		// visibility of these images.
		mLeftBtnImage.setBackgroundDrawable(new ClickEffectDrawable(
				mContext, "btn_common_top_nobar_back", null , false));
		mRightBtnImage.setBackgroundDrawable(new ClickEffectDrawable(
				mContext, "btn_common_top_nobar_next", null , false));
		
		mLeftBtnLayout = (RelativeLayout) view.findViewById(R.id.banner_left_button_layout);
		mRightBtnLayout = (RelativeLayout) view.findViewById(R.id.banner_right_button_layout);
		mRootLayout = (RelativeLayout) view.findViewById(R.id.top_banner);
		mTopBannerImage = (ImageView) view.findViewById(R.id.top_banner_image);
		// Applies any modes that were set before the view existed.
		updateBanner();
		return view;
	}
	
	@Override
	public void changeLanguage(AppLanguage lang){
		updateBanner();
	}
	
	public void updateBanner(){
		if(mTitleTextView != null && mRootLayout != null){
			// Clears the previous header image so that title modes do not keep showing a header
			// left over from an earlier mode.
			mTopBannerImage.setImageResource(0);
			// For example, MainPage with the Chinese language shows the _zh header and hides the
			// title; any other language falls back to the _en header.
			if(mBannerMode == BannerMode.MainPage){
				mTitleTextView.setText("");
				if(mApplication.getAppLanguage() == AppLanguage.Chinese){
					mTopBannerImage.setImageResource(R.drawable.img_common_header_zh);
				}else{
					mTopBannerImage.setImageResource(R.drawable.img_common_header_en);
				}
				mTitleTextView.setVisibility(View.INVISIBLE);
			}else if(mBannerMode == BannerMode.MobileLine){
			    mTitleTextView.setText("");
                if(mApplication.getAppLanguage() == AppLanguage.Chinese){
                    mTopBannerImage.setImageResource(R.drawable.header_aon_mobile_cn);
                }else{
                    mTopBannerImage.setImageResource(R.drawable.header_aon_mobile_en);
                }
                mTitleTextView.setVisibility(View.INVISIBLE);
			}else if(mBannerMode == BannerMode.FixedLine){
                mTitleTextView.setText("");
                if(mApplication.getAppLanguage() == AppLanguage.Chinese){
                    mTopBannerImage.setImageResource(R.drawable.header_aon_fixed_line_cn);
                }else{
                    mTopBannerImage.setImageResource(R.drawable.header_aon_fixed_line_en);
                }
                mTitleTextView.setVisibility(View.INVISIBLE);
			}else if(mBannerMode == BannerMode.Language){
				mTitleTextView.setText(mApplication.getStringByApp(R.array.label_language));
				mRootLayout.setBackgroundResource(R.drawable.img_main_bottom_nav_holder);
				mTitleTextView.setVisibility(View.VISIBLE);
			}else if(mBannerMode == BannerMode.MyAccount){
				mTitleTextView.setText(mApplication.getStringByApp(R.array.label_myAccount));
				mRootLayout.setBackgroundResource(R.drawable.img_main_bottom_nav_holder);
				mTitleTextView.setVisibility(View.VISIBLE);
			}else if(mBannerMode == BannerMode.Settings){
				mTitleTextView.setText(mApplication.getStringByApp(R.array.label_setting_title));
				mRootLayout.setBackgroundResource(R.drawable.img_main_bottom_nav_holder);
				mTitleTextView.setVisibility(View.VISIBLE);
			}else if(mBannerMode == BannerMode.PP){
				mTitleTextView.setText(mApplication.getStringByApp(R.array.label_payment_PP));
				mRootLayout.setBackgroundResource(R.drawable.img_main_bottom_nav_holder);
				mTitleTextView.setVisibility(View.VISIBLE);
			}else if(mBannerMode == BannerMode.TNC){
				mTitleTextView.setText(mApplication.getStringByApp(R.array.label_payment_TC));
				mRootLayout.setBackgroundResource(R.drawable.img_main_bottom_nav_holder);
				mTitleTextView.setVisibility(View.VISIBLE);
			}else if(mBannerMode == BannerMode.ServiceFeeSummary){
				mTitleTextView.setText(mSnForServiceFeeSum.getLabel());
				mRootLayout.setBackgroundColor(Color.parseColor(mSnForServiceFeeSum.getTheme().getColorCode()));
				mTitleTextView.setVisibility(View.VISIBLE);
			}else{
				if(mApplication.getAppLanguage() == AppLanguage.Chinese){
					mTopBannerImage.setImageResource(R.drawable.img_common_header_zh);
				}else{
					mTopBannerImage.setImageResource(R.drawable.img_common_header_en);
				}
			}
		
			switch(mBannerMode){
			case NoBtn:
				mLeftBtn.setVisibility(View.GONE);
				mRightBtn.setVisibility(View.GONE);
				break;
			// The left text button's visibility is not set here; updateLeftButton decides it from
			// mLeftBtnMode.
			case LeftBtn:
				mRightBtn.setVisibility(View.GONE);
				updateLeftButton();
				break;
			case RightBtn:
				mLeftBtn.setVisibility(View.GONE);
				mRightBtn.setVisibility(View.VISIBLE);
				updateRightButton();
				break;
			case BothBtn:
				mLeftBtn.setVisibility(View.VISIBLE);
				mRightBtn.setVisibility(View.VISIBLE);
				updateLeftButton();
				updateRightButton();
				break;
			// The images are shown before the update methods run, which can hide them again.
			// updateRightButton makes mRightBtn visible for every right mode except Empty, so the
			// GONE here only holds when the right mode is Empty.
			case MainPage:
				mLeftBtn.setVisibility(View.GONE);
				mRightBtn.setVisibility(View.GONE);
				mLeftBtnImage.setVisibility(View.VISIBLE);
				mRightBtnImage.setVisibility(View.VISIBLE);
				updateLeftButton();
				updateRightButton();
				break;
			case Language:
				updateLeftButton();
				updateRightButton();
				break;
			case PP:
			case TNC:
				updateLeftButton();
				updateRightButton();
				break;
			case ServiceFeeSummary:
			    updateLeftButton();
	            updateRightButton();
				break;
			}
		}
	}
	
	/**
	 * Empty only hides the image and keeps any earlier click listener on the layout. Cancel
	 * changes nothing.
	 */
	private void updateLeftButton(){
		if(mLeftBtnImage == null || mLeftBtn == null || mLeftBtnLayout == null ) return;
		switch(mLeftBtnMode){
		case Empty:
			mLeftBtnImage.setVisibility(View.INVISIBLE);
			break;
		case Back:
			mLeftBtnImage.setVisibility(View.VISIBLE);
			mLeftBtn.setVisibility(View.GONE);
			// The listener is put on the whole layout rather than the image, so the entire left
			// area is the tap target.
			mLeftBtnLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mListener.onBackBtnClicked();
				}
			});
			break;
		case Cancel:
			break;
		}
	}
	
	private void updateRightButton(){
		if(mRightBtnImage == null || mRightBtn == null || mRightBtnLayout == null ) return;
		OnClickListener listener = null;
		AppLanguage appLanguage = mApplication.getAppLanguage();
		// The text button is shown up front. Only the Empty case hides it again, and Edit, Add and
		// Done leave the image's visibility unchanged.
		mRightBtn.setVisibility(View.VISIBLE);
		switch(mRightBtnMode){
		case Empty:
			mRightBtn.setVisibility(View.GONE);
			mRightBtnImage.setVisibility(View.INVISIBLE);
			break;
		case Language:
			// The button shows the other language, fetched in that language. For example, in an
			// English app it shows the Chinese label. Any other language leaves the text
			// unchanged.
			if(appLanguage == AppLanguage.English){
				mRightBtn.setText(getStringByLang(R.array.btn_chi, AppLanguage.Chinese));
			}else if(appLanguage == AppLanguage.Chinese){
				mRightBtn.setText(getStringByLang(R.array.btn_eng, AppLanguage.English));
			}
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The language is read again at click time instead of using the value captured
					// when the listener was built, because it may have changed since then.
					AppLanguage appLanguage = mApplication.getAppLanguage();
					if(appLanguage == AppLanguage.English){
						mApplication.setAppLanguage(AppLanguage.Chinese);
					}else if(appLanguage == AppLanguage.Chinese){
						mApplication.setAppLanguage(AppLanguage.English);
					}
					// The listener is notified only after the application language has already
					// been switched.
					mListener.onLanguageBtnClicked();
				}
			};
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtnImage.setVisibility(View.GONE);
			break;
		case Edit:
			mRightBtn.setText(getStringByApp(R.array.btn_edit));
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
			break;
		case Add:
			// A fixed full-width plus sign, the same in every language.
			mRightBtn.setText("＋");
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onAddBtnClicked();
				}
			};
			break;
		case Done:
			mRightBtn.setText(getStringByApp(R.array.btn_done));
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onDoneBtnClicked();
				}
			};
			break;
		}
		
		// The button and its layout share one listener. For Empty the listener is null, which
		// removes any earlier click handling from both.
		mRightBtn.setOnClickListener(listener);
		mRightBtnLayout.setOnClickListener(listener);
	}
	
	public SecondaryNumber getSnForServiceFeeSum() {
        return mSnForServiceFeeSum;
    }
	
    /**
     * This does not redraw, so call it before setBannerMode(ServiceFeeSummary).
     */
    public void setSnForServiceFeeSum(SecondaryNumber secondaryNumberForServiceFeeSum) {
        this.mSnForServiceFeeSum = secondaryNumberForServiceFeeSum;
    }
	
	public BannerMode getBannerMode() {
		return mBannerMode;
	}
	
	/**
	 * Redraws the whole banner, including both buttons where the switch covers the new mode.
	 */
	public void setBannerMode(BannerMode bannerMode) {
		this.mBannerMode = bannerMode;
		updateBanner();
	}
	
	public LeftButton getLeftBtnMode() {
		return mLeftBtnMode;
	}
	
	/**
	 * Refreshes only the left button. The visibility rules that updateBanner applies per banner
	 * mode are not rerun.
	 */
	public void setLeftBtnMode(LeftButton leftBtnMode) {
		this.mLeftBtnMode = leftBtnMode;
		updateLeftButton();
	}
	
	public RightButton getRightBtnMode() {
		return mRightBtnMode;
	}
	
	/**
	 * Refreshes only the right button, which also rebuilds its click listener for the new mode.
	 */
	public void setRightBtnMode(RightButton rightBtnMode) {
		this.mRightBtnMode = rightBtnMode;
		updateRightButton();
	}
}
