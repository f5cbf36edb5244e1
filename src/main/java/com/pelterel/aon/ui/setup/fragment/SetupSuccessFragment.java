/*
 * Shows the end of setup: one or more numbers drawn as coloured cards, plus a start button that
 * reports to the host through SetupSuccessListener. The getInstance factories put everything into
 * the arguments Bundle, which onCreate unpacks into fields. For a list, the first entry also fills
 * the single-card fields. onCreateView binds the layout's own card to those fields in setView,
 * then builds an extra card for each remaining list entry with makeCardLayout. That method takes
 * the layout card's parameters and padding and adds label and number views made by
 * makeLabelTextView and makeNumberTextView.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.setup.SuccessAon;
import com.pelterel.aon.ui.setup.listener.SetupSuccessListener;

import java.util.ArrayList;

public class SetupSuccessFragment extends CommonFragment
{
    /**
     * Set in onAttach; notified when the start button is clicked.
     */
    private SetupSuccessListener mListener;
    private TextView mCongText;
    private TextView mDesc1Text;
    private TextView mDesc2Text;
    private TextView mLabelText;
    private TextView mNumberText;
    private ImageView mCardBg;
    private View mCardLayout;
    private Button mNextBtn;
    
    /**
     * Colour code and drawable-name suffix taken from the AonTheme, kept as strings so they fit in
     * the arguments Bundle.
     */
    private String mColor;
    private String mSuffix;
    
    private String mLabel;
    private String mNumber;
    
    /**
     * Null when the fragment is built by the single-number factory, because that Bundle has no
     * "aonList" entry.
     */
    private ArrayList<SuccessAon> mAonList;
    private ViewGroup mContentLayout;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement SetupSuccessListener; otherwise attaching throws a
            // ClassCastException that names it.
            mListener = (SetupSuccessListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement SetupSuccessListener");
        }
    }

    /**
     * Empty constructor used when the framework re-creates the fragment. The arguments Bundle set
     * by the private constructors is kept and read again in onCreate.
     */
    public SetupSuccessFragment()
    {
    	
    }
    
    private SetupSuccessFragment(AonTheme theme, String label, String number) {
        Bundle bundle = new Bundle();
        bundle.putString("color", theme.getColorCode());
        bundle.putString("suffix", theme.getSuffix());
        bundle.putString("label", label);
        bundle.putString("number", number);
        setArguments(bundle);
    }

    private SetupSuccessFragment(ArrayList<SuccessAon> aonList)
	{
	    Bundle bundle = new Bundle();
	    bundle.putParcelableArrayList("aonList", aonList);
	    // The list must hold at least one entry, since get(0) throws on an empty list. Its first
	    // entry supplies what the layout's own card shows.
	    SuccessAon item = aonList.get(0);
	    AonTheme theme = AonTheme.valueOf(item.themeName);
	    bundle.putString("color", theme.getColorCode());
        bundle.putString("suffix", theme.getSuffix());
	    bundle.putString("label", item.label);
	    bundle.putString("number", item.number);
	    setArguments(bundle);
	}

    public static SetupSuccessFragment getInstance(AonTheme theme, String label, String number)
    {
        return new SetupSuccessFragment(theme, label, number);
    }
    
    public static SetupSuccessFragment getInstance(ArrayList<SuccessAon> aonList)
    {
        return new SetupSuccessFragment(aonList);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through one of the
        // getInstance factories.
        mColor = getArguments().getString("color");
        mSuffix = getArguments().getString("suffix");
        mLabel = getArguments().getString("label");
        mNumber = getArguments().getString("number");
        // A Bundle returns null for an absent key, which is how single-number instances end up
        // with no list.
        mAonList = getArguments().getParcelableArrayList("aonList");

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setup_success, container, false);
        if (isAppKilled())
            return view;
        
        mCongText = (TextView) view.findViewById(R.id.setup_success_cong_text);
        mDesc1Text = (TextView) view.findViewById(R.id.setup_success_desc1_text);
        mDesc2Text = (TextView) view.findViewById(R.id.setup_success_desc2_text);
        mLabelText = (TextView) view.findViewById(R.id.setup_success_label_text);
        mNumberText = (TextView) view.findViewById(R.id.setup_success_number_text);
        mCardLayout = view.findViewById(R.id.setup_success_card_layout);
        mCardBg = (ImageView) view.findViewById(R.id.setup_success_card_bg);
        mNextBtn = (Button) view.findViewById(R.id.setup_success_next);
        mContentLayout = (ViewGroup) view.findViewById(R.id.setup_success_card_content_layout);

        setView(view);
        
        // the first number is shown in the layout card, the rest get generated cards
        if(mAonList != null && mAonList.size() > 1)
        {
        	// Starts at index 1 because entry 0 is already on the layout card. For example, three
        	// entries give two generated cards, for indices 1 and 2, appended to the content
        	// layout in list order.
        	for(int i = 1; i < mAonList.size(); i++)
        	{
        		SuccessAon item = mAonList.get(i);
        		View cardLayout = makeCardLayout(item.number, item.label, AonTheme.valueOf(item.themeName));
        		mContentLayout.addView(cardLayout);
        	}
        }

        return view;

    }

    private void setView(View view)
    {
        mCongText.setVisibility(View.GONE);
        mDesc1Text.setText(mApplication.getStringByApp(R.array.msg_setup_success_desc1));
        mDesc2Text.setText(mApplication.getStringByApp(R.array.msg_setup_success_desc2));
        mLabelText.setText(mLabel);
        // The number goes through remove852 before formatting, and the app's selected secondary
        // number is passed to the formatter.
        mNumberText.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(mApplication
                .getSelectedSecondaryNumber(), PhoneNumUtil.remove852(mNumber)));
        // Color.parseColor throws IllegalArgumentException if the stored colour code cannot be
        // parsed.
        mLabelText.setTextColor(Color.parseColor(mColor));
        mNumberText.setTextColor(Color.parseColor(mColor));
        // The card image is found through a drawable name built from the theme suffix, the same
        // scheme the generated cards use.
        mCardBg.setImageResource(getResourcesId("img_main_aon_bg_rect_" + mSuffix));
        mNextBtn.setText(mApplication.getStringByApp(R.array.btn_getStart));
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The static flag on SecondaryNumberListActivity is set before the host is told,
                // so it already holds when the host reacts.
                SecondaryNumberListActivity.sDonotDestroyHandlers = true;
                mListener.onSetupSuccessClicked();
            }
        });
    }
    
    public View makeCardLayout(String number, String label, AonTheme theme)
    {
    	// Reuses the layout card's LayoutParams instance and copies its padding, so generated
    	// cards match its size and spacing. mCardLayout must already be bound, which onCreateView
    	// does before any card is built.
    	LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) mCardLayout.getLayoutParams();
		int paddingLeft = mCardLayout.getPaddingLeft();
		int paddingRight = mCardLayout.getPaddingRight();
		int paddingTop = mCardLayout.getPaddingTop();
		int paddingBottom = mCardLayout.getPaddingBottom();
		
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundResource(getResourcesId("img_main_aon_bg_rect_" + theme.getSuffix()));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		TextView labelText = makeLabelTextView(label, theme);
		layout.addView(labelText);
		TextView numberText = makeNumberTextView(number, theme);
		layout.addView(numberText);
    	
    	return layout;
    }
    
    public TextView makeLabelTextView(String label, AonTheme theme)
    {
    	FlexibleTextView textView = new FlexibleTextView(mContext);
    	// A weight of 1 in the vertical card makes the label share the height with the number
    	// view; both are centred horizontally.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	textView.setLayoutParams(layoutParams);
    	// getDimension returns pixels, so the size is set in PX to avoid scaling it a second time.
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension( R.dimen.setup_success_label_fontsize ));
    	// Long labels stay on one line and end in an ellipsis.
    	textView.setEllipsize(TextUtils.TruncateAt.END);
    	textView.setLines(1);
    	textView.setSingleLine();
    	textView.setMaxLines(1);
    	textView.setText(label);
    	textView.setTextColor(Color.parseColor(theme.getColorCode()));
    	
    	return textView;
    }
    

    public TextView makeNumberTextView(String number, AonTheme theme)
    {
    	FlexibleTextView textView = new FlexibleTextView(mContext);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	textView.setLayoutParams(layoutParams);
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension( R.dimen.setup_success_number_fontsize ));
    	// Unlike setView, this passes the number as given, without remove852.
    	textView.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(mApplication.getSelectedSecondaryNumber(),
    			number));
    	textView.setTextColor(Color.parseColor(theme.getColorCode()));
    	return textView;
    }

    

}
