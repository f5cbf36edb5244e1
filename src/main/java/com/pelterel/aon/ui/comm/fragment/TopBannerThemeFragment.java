/*
 * Builds a themed top banner with a title area and optional left and right buttons, and forwards
 * button taps to the host activity through the listener captured at attach time. onCreateView
 * inflates the layout, takes the theme from the application's selected secondary number (Blue when
 * none is selected) and looks up the child views. updateBanner and the mode setters then restyle
 * those views and attach click handlers. The title switches between the number's label and its
 * display number, and that choice is stored in the application with setIsTopBannerLabelMode so
 * onResume can restore it. The setters touch views found in setView, so they need onCreateView to
 * have run first.
 */
package com.pelterel.aon.ui.comm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.chat.ChatRoomListActivity;
import com.pelterel.aon.ui.chat.ChatRoomListFragment;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.listener.OnTopBannerClickedListener;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.ClickEffectDrawable;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

public class TopBannerThemeFragment extends AonThemeFragment {

    private FlexibleTextView mTitleTextView;
    private FlexibleTextView mLeftBtnText;
    private FlexibleTextView mRightBtnText;
    private ImageView mLeftBtnImage;
    private ImageView mRightBtnImage;
    private ImageView mTitleLeftBtnImage;
    private ImageView mTitleRightBtnImage;
    private RelativeLayout mLeftBtnLayout;
    private RelativeLayout mRightBtnLayout;
    private ConstraintLayout mTitleTextLayout;
    private ImageView mTitleImage;
    private RelativeLayout mTitleLeftBtnLayout;
    private RelativeLayout mTitleRightBtnLayout;
    private OnTopBannerClickedListener mListener;

    /**
     * These modes start as NoBtn, Empty and Empty from the constructor and reach the views only
     * when updateBanner or the matching setter runs.
     */
    private BannerMode mBannerMode;
    private LeftButton mLeftBtnMode;
    private RightButton mRightBtnMode;
    /**
     * Its suffix is appended to drawable names to pick themed images, such as the title background
     * and the Home and Settings icons.
     */
    private AonTheme mTheme;
    /**
     * Read again from the application in onCreateView, updateBanner and updateUITheme; it is null
     * when the application has no selected number.
     */
    private SecondaryNumber mSecondaryNumber;

    public TopBannerThemeFragment() {
        mBannerMode = BannerMode.NoBtn;
        mLeftBtnMode = LeftButton.Empty;
        mRightBtnMode = RightButton.Empty;
    }

    public static enum LeftButton {
        Empty, Back, Cancel,Home
    }

    public static enum RightButton {
        Empty, Edit, Add, Done, Settings,Cancel,Next
    }

    /**
     * Decides which of the two button layouts updateBanner shows; each shown side is then filled
     * from its own LeftButton or RightButton mode.
     */
    public static enum BannerMode {
        LeftBtn, RightBtn, BothBtn, NoBtn
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing here at attach time lets every click handler call mListener without a check;
            // the rethrow adds the activity's text to the message.
            mListener = (OnTopBannerClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTopBannerClickedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top_banner_theme,
                container, false);
        // When isAppKilled is true, the bare layout is returned and setView is skipped, so the
        // view fields stay unset.
        if (isAppKilled()) return v;
        mSecondaryNumber=mApplication.getSelectedSecondaryNumber();
        if (mSecondaryNumber != null) {
            mTheme = mSecondaryNumber.getTheme();
        } else {
            mTheme = AonTheme.Blue;
        }
        setView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the title is restored from the stored label mode. Label
        // mode shows the label with the right title button, and number mode shows the display
        // number with the left title button. Nothing changes when no number is selected.
        if (mSecondaryNumber!=null) {
            if (mApplication.isTopBannerLabelMode()){
                mTitleTextView.setText(mSecondaryNumber.getLabel());
                mTitleRightBtnLayout.setVisibility(View.VISIBLE);
                mTitleLeftBtnLayout.setVisibility(View.INVISIBLE);
            }else {
                mTitleTextView.setText(getDisplayNum());
                mTitleLeftBtnLayout.setVisibility(View.VISIBLE);
                mTitleRightBtnLayout.setVisibility(View.INVISIBLE);
            }
        }

    }


    private String getDisplayNum() {
        // Needs mSecondaryNumber to be non-null. Only one leading pair is removed, so a formatted
        // "8612345" becomes "12345", while "12345" is returned unchanged.
        String msisdn = PhoneNumUtil.displayAonNumIgnorePrefix(mSecondaryNumber, mSecondaryNumber.getMsisdn());
        // Strip the "86" country code prefix
        if (msisdn.startsWith("86")) {
            msisdn = msisdn.substring(2);
        }
        return msisdn;
    }

    private void setView(View v) {
        // Each child is looked up once per inflated view, and each cast must match the view type
        // in fragment_top_banner_theme or a ClassCastException is thrown.
        mTitleTextView = (FlexibleTextView) v.findViewById(R.id.banner_title);
        mTitleTextView.setFontType(AonFontType.Regular);
        mLeftBtnText =(FlexibleTextView) v.findViewById(R.id.banner_left_button_text);
        mRightBtnText = (FlexibleTextView) v.findViewById(R.id.banner_right_button_text);
        mLeftBtnImage = (ImageView) v.findViewById(R.id.banner_left_button_image);
        mRightBtnImage = (ImageView) v.findViewById(R.id.banner_right_button_image);
        mTitleLeftBtnImage = (ImageView) v.findViewById(R.id.banner_title_left_button_image);
        mTitleRightBtnImage = (ImageView) v.findViewById(R.id.banner_title_right_button_image);
        mLeftBtnLayout = (RelativeLayout) v.findViewById(R.id.banner_left_button_layout);
        mRightBtnLayout = (RelativeLayout) v
                .findViewById(R.id.banner_right_button_layout);
        mTitleTextLayout = (ConstraintLayout) v.findViewById(R.id.banner_title_bg_layout);
        mTitleImage = (ImageView) v.findViewById(R.id.banner_title_bg_image);
        mTitleLeftBtnLayout = (RelativeLayout) v.findViewById(R.id.banner_title_left_button_layout);
        mTitleRightBtnLayout = (RelativeLayout) v.findViewById(R.id.banner_title_right_button_layout);
    }

    @Override
    public void changeLanguage(AppLanguageInterface.AppLanguage lang) {
        // The whole banner is rebuilt, so button texts fetched through getStringByApp are loaded
        // again for the new language.
        updateBanner();
    }

    public void updateBanner() {
        // The selected number is read again on every call, so a switch in the application shows up
        // here; the title is set to the label only when a number is selected.
        mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
        LogManager.d("updateBanner", "mSecondaryNumber ? " + (mSecondaryNumber != null ? mSecondaryNumber.getMsisdn() : null));
        if (mSecondaryNumber != null) {
            mTitleTextView.setText(mSecondaryNumber.getLabel());
        }
        // Both toggle images are always shown; which toggle the user sees is set by the visibility
        // of their parent layouts.
        mTitleLeftBtnImage.setVisibility(View.VISIBLE);
        mTitleRightBtnImage.setVisibility(View.VISIBLE);

        // The right title button switches to number mode: it hides itself, shows the display
        // number and the left title button, and stores false as the label mode. While the chat
        // room list is in edit mode, the tap only ends editing.
        mTitleRightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof ChatRoomListActivity && ((ChatRoomListActivity) mActivity).getChatRoomListMode() == ChatRoomListFragment.Mode.Edit){
                    ((ChatRoomListActivity) mActivity).doneChatRoomListEdit();
                    return;
                }
                v.setVisibility(View.INVISIBLE);
                mTitleTextView.setText(getDisplayNum());
                mTitleLeftBtnLayout.setVisibility(View.VISIBLE);
                mApplication.setIsTopBannerLabelMode(false);
            }
        });
        // This is the mirror of the right button: it switches to label mode, shows the right title
        // button and stores true. The same edit-mode check comes first.
        mTitleLeftBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof ChatRoomListActivity && ((ChatRoomListActivity) mActivity).getChatRoomListMode() == ChatRoomListFragment.Mode.Edit){
                    ((ChatRoomListActivity) mActivity).doneChatRoomListEdit();
                    return;
                }
                v.setVisibility(View.INVISIBLE);
                mTitleTextView.setText(mSecondaryNumber.getLabel());
                mTitleRightBtnLayout.setVisibility(View.VISIBLE);
                mApplication.setIsTopBannerLabelMode(true);
            }
        });

        // A tap on the title area toggles between the two modes, with the same edit-mode check as
        // the title buttons.
        mTitleTextLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mActivity instanceof ChatRoomListActivity && ((ChatRoomListActivity) mActivity).getChatRoomListMode() == ChatRoomListFragment.Mode.Edit){
                    ((ChatRoomListActivity) mActivity).doneChatRoomListEdit();
                    return;
                }
                // A visible left layout means number mode is showing, so the tap switches to label
                // mode; otherwise it switches to number mode.
                if (mTitleLeftBtnLayout.getVisibility() == View.VISIBLE) {
                    mTitleLeftBtnLayout.setVisibility(View.INVISIBLE);
                    mTitleTextView.setText(mSecondaryNumber.getLabel());
                    mTitleRightBtnLayout.setVisibility(View.VISIBLE);
                    mApplication.setIsTopBannerLabelMode(true);
                } else {
                    mTitleRightBtnLayout.setVisibility(View.INVISIBLE);
                    mTitleTextView.setText(getDisplayNum());
                    mTitleLeftBtnLayout.setVisibility(View.VISIBLE);
                    mApplication.setIsTopBannerLabelMode(false);
                }
            }
        });
        // With a theme suffix S, the drawable named img_common_top_nobar_S is resolved through
        // getResourcesId.
        String titleImg = "img_common_top_nobar_" + mTheme.getSuffix();
        mTitleImage.setImageResource(getResourcesId(titleImg));

        // Only the sides that the mode shows are refreshed; a hidden side keeps its earlier
        // content and click listener.
        switch (mBannerMode) {
            case NoBtn:
                mLeftBtnLayout.setVisibility(View.INVISIBLE);
                mRightBtnLayout.setVisibility(View.INVISIBLE);
                break;
            case LeftBtn:
                mLeftBtnLayout.setVisibility(View.VISIBLE);
                mRightBtnLayout.setVisibility(View.INVISIBLE);
                updateLeftButton();
                break;
            case RightBtn:
                mLeftBtnLayout.setVisibility(View.INVISIBLE);
                mRightBtnLayout.setVisibility(View.VISIBLE);
                updateRightButton();
                break;
            case BothBtn:
                mLeftBtnLayout.setVisibility(View.VISIBLE);
                mRightBtnLayout.setVisibility(View.VISIBLE);
                updateLeftButton();
                updateRightButton();
                break;
        }
    }

    private void updateLeftButton() {
        mApplication.getAppLanguage();
        // The layout is made visible first, so only the Empty case has to hide it again.
        mLeftBtnLayout.setVisibility(View.VISIBLE);
        // Stays null for Empty, so the final setOnClickListener clears any listener left from an
        // earlier mode.
        View.OnClickListener lis = null;
        switch (mLeftBtnMode) {
            case Empty:
                mLeftBtnLayout.setVisibility(View.INVISIBLE);
                break;
            case Back:
                // Back draws a ClickEffectDrawable built from the base name and the theme suffix
                // rather than a plain resource id.
                mLeftBtnImage.setImageDrawable(new ClickEffectDrawable(mContext, "btn_common_back", mTheme.getSuffix()));
                lis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBackBtnClicked();
                    }
                };
                mLeftBtnImage.setVisibility(View.VISIBLE);
                mLeftBtnText.setVisibility(View.GONE);
                break;

            // Back, Cancel and Home all report onBackBtnClicked; they differ only in what is
            // drawn.
            case Cancel:
                mLeftBtnText.setText(mApplication.getStringByApp(R.array.btn_cancel));
                mLeftBtnText.setTextColor(getTextColorStateList(mTheme));
                mLeftBtnText.setFontType(AonFontType.Light);
                lis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBackBtnClicked();
                    }
                };
                // Image and text share one layout, so each case shows one of them and sets the
                // other to GONE.
                mLeftBtnImage.setVisibility(View.GONE);
                mLeftBtnText.setVisibility(View.VISIBLE);
                break;
            case Home:
                String iconId = "btn_common_home_"+ mTheme.getSuffix();
                int id = getResourcesId(iconId);
                mLeftBtnImage.setImageResource(id);
                lis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBackBtnClicked();
                    }
                };
                mLeftBtnImage.setVisibility(View.VISIBLE);
                mLeftBtnText.setVisibility(View.GONE);
                break;
        }
        // Runs for every case, so the layout always ends up with the listener of the current mode.
        mLeftBtnLayout.setOnClickListener(lis);
    }

    /**
     * Edit reports onEditContactClicked, Add reports onAddBtnClicked, Done and Next report
     * onDoneBtnClicked, Cancel reports onBackBtnClicked and Settings reports onSettingsClicked.
     */
    private void updateRightButton() {
        mApplication.getAppLanguage();
        // The layout is made visible first, so only Empty has to hide it again; lis stays null for
        // Empty and clears the old listener.
        mRightBtnLayout.setVisibility(View.VISIBLE);
        View.OnClickListener lis = null;
        switch (mRightBtnMode) {
            case Empty:
                mRightBtnLayout.setVisibility(View.INVISIBLE);
                break;
            case Edit:
                mRightBtnText.setText(mApplication.getStringByApp(R.array.btn_edit));
                mRightBtnText.setTextColor(getTextColorStateList(mTheme));
                mRightBtnImage.setVisibility(View.GONE);
                mRightBtnText.setVisibility(View.VISIBLE);
                mRightBtnText.setFontType(AonFontType.Light);

                lis = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onEditContactClicked();
                    }
                };
                break;
            case Add:
                // A full-width plus sign, as on the plain top banner.
                mRightBtnText.setText("＋");
                mRightBtnText.setTextColor(getTextColorStateList(mTheme));
                mRightBtnImage.setVisibility(View.GONE);
                mRightBtnText.setVisibility(View.VISIBLE);
                lis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onAddBtnClicked();
                    }
                };
                break;
            case Done:
                mRightBtnText.setText(mApplication.getStringByApp(R.array.btn_done));
                mRightBtnText.setTextColor(getTextColorStateList(mTheme));
                mRightBtnImage.setVisibility(View.GONE);
                mRightBtnText.setVisibility(View.VISIBLE);
                mRightBtnText.setFontType(AonFontType.Light);
                lis = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onDoneBtnClicked();
                    }
                };
                break;
            case Cancel:
                mRightBtnText.setText(mApplication.getStringByApp(R.array.btn_cancel));
                mRightBtnText.setTextColor(getTextColorStateList(mTheme));
                mRightBtnImage.setVisibility(View.GONE);
                mRightBtnText.setVisibility(View.VISIBLE);
                mRightBtnText.setFontType(AonFontType.Light);
                lis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onBackBtnClicked();
                    }
                };
                break;
            case Next:
                // Next shows its own localized text but reports the same onDoneBtnClicked as Done.
                mRightBtnText.setText(mApplication.getStringByApp(R.array.btn_next));
                mRightBtnText.setTextColor(getTextColorStateList(mTheme));
                mRightBtnImage.setVisibility(View.GONE);
                mRightBtnText.setVisibility(View.VISIBLE);
                mRightBtnText.setFontType(AonFontType.Light);
                lis = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDoneBtnClicked();
                    }
                };
                break;
            case Settings:
                // Settings shows only an image; with a theme suffix S, the icon name is
                // icon_menu_S.
                String iconId = "icon_menu_";
                String resId = iconId + mTheme.getSuffix();
                int id = getResourcesId(resId);
                mRightBtnImage.setImageResource(id);
                lis = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mListener.onSettingsClicked();
                    }
                };
                mRightBtnImage.setVisibility(View.VISIBLE);
                mRightBtnText.setVisibility(View.GONE);
                break;
        }
        mRightBtnLayout.setOnClickListener(lis);
    }

    public BannerMode getBannerMode() {
        return mBannerMode;
    }

    /**
     * Setting the banner mode redraws the whole banner, including the title listeners and the
     * background image.
     */
    public void setBannerMode(BannerMode mode) {
        mBannerMode = mode;
        updateBanner();
    }

    public LeftButton getLeftBtnMode() {
        return mLeftBtnMode;
    }


    /**
     * Only the left side is redrawn, and the layout becomes visible even when the banner mode
     * hides it, unless the new mode is Empty.
     */
    public void setLeftBtnMode(LeftButton mode) {
        mLeftBtnMode = mode;
        updateLeftButton();
    }

    public RightButton getRightBtnMode() {
        return mRightBtnMode;
    }


    /**
     * Only the right side is redrawn, and the layout becomes visible even when the banner mode
     * hides it, unless the new mode is Empty.
     */
    public void setRightBtnMode(RightButton mode) {
        mRightBtnMode = mode;
        updateRightButton();
    }


    public void displayDivider(boolean display) {
        // getView is null before onCreateView and after the view is destroyed; in that case the
        // call does nothing.
        View v = getView();
        if (v == null) {
            return;
        }
        ImageView div = (ImageView) v.findViewById(
                R.id.banner_divider);
        if (display) {
            div.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, rather than GONE, keeps the divider's space in the layout.
            div.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateUITheme() {
        super.updateUITheme();
        // The number and its theme are read again, and the banner is then redrawn so images and
        // text colours use the new theme suffix.
        mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
        mTheme = mSecondaryNumber.getTheme();
        updateBanner();
    }

}
