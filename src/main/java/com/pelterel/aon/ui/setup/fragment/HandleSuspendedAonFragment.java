/*
 * Shows the user's suspended secondary numbers so each can be marked to extend or to dispose,
 * offers a day-or-year plan choice, and reports the result to the hosting activity. onCreateView
 * loads the list and takes its first entry as the number whose plan sets the initial choice.
 * setView then builds the list through ExpiredAonAdapter, and setPlanChoiceView wires the plan
 * options. The adapter keeps every item in exactly one of two lists, extend or dispose, and shows
 * or hides the plan section as rows are switched. On Next the fragment tells the activity whether
 * any item is marked extend, together with the first number and mIsDayPlan.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.logic.common.SecondaryNumberHandler;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.setup.listener.AonExpiredListener;

import java.util.ArrayList;

public class HandleSuspendedAonFragment extends CommonFragment {

    private Button mNextButton;
    private ListView mListView;
    /**
     * Suspended numbers shown in the list; the adapter reads this same list object, and its first
     * element supplies mSecondaryNumber.
     */
    private ArrayList<SecondaryNumber> mList;
    private ExpiredAonAdapter mAdapter;
    private AonExpiredListener mListener;
    private SecondaryNumber mSecondaryNumber;
    /**
     * Current plan selection, true for the day plan and false for the year plan; setPlanChoice
     * writes it and the Next click reports it.
     */
    private boolean mIsDayPlan = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement AonExpiredListener; otherwise attaching fails with
            // a ClassCastException that names the activity.
            mListener = (AonExpiredListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AonExpiredListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dispose_aon, container, false);

        // When isAppKilled reports true, the layout is returned without loading data or wiring any
        // view, so the fields set below stay null.
        if (isAppKilled()) return v;

        mList = SecondaryNumberHandler.getInstance(mContext).getSuspendSecondaryNumber(UserProfileHandler.getInstance(mContext).getUserProfile().getPrimaryMsisdn(),2, true, true);
        // The result must hold at least one number, since get(0) throws IndexOutOfBoundsException
        // on an empty list.
        mSecondaryNumber = mList.get(0);
        setView(v);
        setPlanChoiceView(v);
        return v;
    }

    public void setView(View view) {
        mListView = (ListView) view.findViewById(R.id.dispose_aon_listview);
        // The adapter receives the fragment's root view so it can toggle the plan section; its
        // constructor makes that section visible because every item starts as extend.
        mAdapter = new ExpiredAonAdapter(mContext, R.layout.list_item_dispose_aon, mList, view);
        mNextButton = (Button) view.findViewById(R.id.dispose_aon_next);
        TextView desctv = (TextView) view.findViewById(R.id.dispose_aon_desc);
        desctv.setText(mApplication.getStringByApp(R.array.msg_AonExpired_extend));
        mListView.setAdapter(mAdapter);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SecondaryNumber> extendList = mAdapter.getExtendItems();
                // True when at least one row is marked extend: three rows with one switched to
                // dispose still give true, and only all rows set to dispose give false.
                boolean isLatestYearExtend = extendList.size() > 0;
                // Only the first suspended number is passed, along with the extend flag and the
                // selected plan.
                mListener.onHandleSuspendedAonNextClicked(mSecondaryNumber, isLatestYearExtend, mIsDayPlan);
            }
        });

        mNextButton.setText(mApplication.getStringByApp(R.array.btn_ok));
    }

    private void setPlanChoiceView(View view) {
        View planChoice1Layout = view.findViewById(R.id.dispose_aon_select_plan_choice_1_layout);
        View planChoice2Layout = view.findViewById(R.id.dispose_aon_select_plan_choice_2_layout);
        TextView planChoice1Desc = (TextView) view.findViewById(R.id.dispose_aon_select_plan_choice_1_desc);
        TextView planChoice2Desc = (TextView) view.findViewById(R.id.dispose_aon_select_plan_choice_2_desc);
        TextView planDesc = (TextView) view.findViewById(R.id.dispose_aon_select_plan_desc);
        planChoice1Desc.setText(mApplication.getStringByApp(R.array.label_extend_dayPlan));
        planChoice2Desc.setText(mApplication.getStringByApp(R.array.label_extend_yearPlan));
        planDesc.setText(mApplication.getStringByApp(R.array.label_extend_selectPlan));
        planChoice1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option already selected does nothing; getView() is used because the
                // click arrives after onCreateView has returned, and setPlanChoice ignores a null
                // view.
                if (mIsDayPlan) return;
                setPlanChoice(getView(), true);
            }
        });
        planChoice2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsDayPlan) return;
                setPlanChoice(getView(), false);
            }
        });
        // The initial choice follows the first number's plan: "D" selects the day option, and any
        // other value, including null, selects the year option.
        setPlanChoice(view, "D".equals(mSecondaryNumber.getPlan()));
    }

    private void setPlanChoice(View view, boolean dayPlan) {
        if (view == null) return;
        ImageView choice1Btn = (ImageView) view.findViewById(R.id.dispose_aon_select_plan_choice_1_btn);
        ImageView choice2Btn = (ImageView) view.findViewById(R.id.dispose_aon_select_plan_choice_2_btn);
        mIsDayPlan = dayPlan;
        if (dayPlan) {
            choice1Btn.setImageResource(R.drawable.shape_plan_selection_on);
            choice2Btn.setImageResource(R.drawable.shape_plan_selection_off);
        } else {
            choice1Btn.setImageResource(R.drawable.shape_plan_selection_off);
            choice2Btn.setImageResource(R.drawable.shape_plan_selection_on);
        }
    }

    /**
     * Binds each suspended number to a row with extend and dispose options and records each row's
     * choice in two lists.
     */
    class ExpiredAonAdapter extends ArrayAdapter<SecondaryNumber> {

        private ArrayList<SecondaryNumber> mItems;
        private View mView;

        /**
         * Items currently marked extend; it starts as a copy of every item, so all rows begin as
         * extend.
         */
        private ArrayList<SecondaryNumber> mExtendItems;

        public ArrayList<SecondaryNumber> getExtendItems() {
            return mExtendItems;
        }

        /**
         * Items marked dispose; it starts empty and gains an item only when that row's dispose
         * option is tapped.
         */
        private ArrayList<SecondaryNumber> mDisposeItems;

        public ArrayList<SecondaryNumber> getDisposeItems() {
            return mDisposeItems;
        }

        class ViewHolder {
            FlexibleTextView label;
            FlexibleTextView number;
            FlexibleTextView extend;
            FlexibleTextView dispose;
            ImageView divider1;
            ImageView divider2;

            TextView extendSensible;
            TextView disposeSensible;
        }

        public ExpiredAonAdapter(Context context, int resource, ArrayList<SecondaryNumber> objects, View view) {
            super(context, resource, objects);
            // Keeps the caller's list itself, not a copy, so getCount and getView see the same
            // entries as the fragment's mList.
            this.mItems = objects;
            mExtendItems = new ArrayList<>();
            mExtendItems.addAll(mItems);
            mDisposeItems = new ArrayList<>();
            mView = view;
            displayPlanChoicesView(view, true);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_dispose_aon, null);
                holder.label = (FlexibleTextView) view.findViewById(R.id.dispose_aon_item_label);
                holder.number = (FlexibleTextView) view.findViewById(R.id.dispose_aon_item_number);
                holder.extend = (FlexibleTextView) view.findViewById(R.id.dispose_aon_item_extend);
                holder.dispose = (FlexibleTextView) view.findViewById(R.id.dispose_aon_item_dispose);
                holder.divider1 = (ImageView) view.findViewById(R.id.dispose_aon_item_diver1);
                holder.divider2 = (ImageView) view.findViewById(R.id.dispose_aon_item_diver2);

                holder.extendSensible = (TextView) view.findViewById(R.id.dispose_aon_item_extend_sensible);
                holder.disposeSensible = (TextView) view.findViewById(R.id.dispose_aon_item_dispose_sensible);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            final SecondaryNumber aon = mItems.get(position);
            holder.label.setText(aon.getLabel());
            holder.number.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(aon, aon.getMsisdn()));

            // Color.parseColor throws IllegalArgumentException if the theme's color code is not a
            // parseable color string.
            holder.label.setTextColor(Color.parseColor(aon.getTheme().getColorCode()));
            holder.number.setTextColor(Color.parseColor(aon.getTheme().getColorCode()));

            holder.extend.setText(mApplication.getStringByApp(R.array.label_aon_expired_extend));
            holder.dispose.setText(mApplication.getStringByApp(R.array.label_aon_expired_dispose));

            int dividerId = getResources().getColor(R.color.extend_aon_divider);

            holder.divider1.setImageDrawable(new ColorDrawable(dividerId));
            holder.divider2.setImageDrawable(new ColorDrawable(dividerId));

            // The "checked" and "unchecked" tags mirror membership in mExtendItems, and
            // RadioOnClickListener reads them to ignore repeat taps; they are reset on every bind
            // because rows are recycled.
            if (mExtendItems.contains(aon)) {
                holder.extend.setTag("checked");
                holder.extend.setTextColor(getResources().getColor(R.color.extend_aon_text_enable));
                holder.dispose.setTag("unchecked");
                holder.dispose.setTextColor(getResources().getColor(R.color.extend_aon_text_disable));
            } else {
                holder.extend.setTag("unchecked");
                holder.extend.setTextColor(getResources().getColor(R.color.extend_aon_text_disable));
                holder.dispose.setTag("checked");
                holder.dispose.setTextColor(getResources().getColor(R.color.extend_aon_text_enable));
            }

            // Listeners are recreated on each bind so a recycled row acts on the item now at its
            // position; taps land on the separate sensible views, while the labels only show
            // state.
            holder.extendSensible.setOnClickListener(new RadioOnClickListener(aon, holder.extend, holder.dispose, true));
            holder.disposeSensible.setOnClickListener(new RadioOnClickListener(aon, holder.dispose, holder.extend, false));

            return view;
        }


        /**
         * Handles a tap on one option of a row: regardingTextView is the tapped option and
         * oppositeTextView is the other option in the same row.
         */
        class RadioOnClickListener implements View.OnClickListener {

            SecondaryNumber item;
            TextView oppositeTextView;
            TextView regardingTextView;
            boolean isExtend = false;

            RadioOnClickListener(SecondaryNumber aon, TextView regardingTextView, TextView oppositeTextView, boolean isExtend) {
                this.item = aon;
                this.oppositeTextView = oppositeTextView;
                this.regardingTextView = regardingTextView;
                this.isExtend = isExtend;
            }

            @Override
            public void onClick(View v) {
                TextView current = regardingTextView;
                // A tap on the option that is already checked is ignored, so the lists and the
                // plan section stay as they are.
                if (current.getTag().equals("checked"))
                    return;

                // Moves the item into the chosen list and out of the other; the contains checks
                // keep each list free of duplicates.
                if (isExtend) {
                    if (!mExtendItems.contains(item))
                        mExtendItems.add(item);

                    if (mDisposeItems.contains(item))
                        mDisposeItems.remove(item);
                } else {
                    if (!mDisposeItems.contains(item))
                        mDisposeItems.add(item);

                    if (mExtendItems.contains(item))
                        mExtendItems.remove(item);
                }
                current.setTextColor(getResources().getColor(R.color.extend_aon_text_enable));
                current.setTag("checked");
                oppositeTextView.setTag("unchecked");
                oppositeTextView.setTextColor(getResources().getColor(R.color.extend_aon_text_disable));
                // Plan section visibility follows the latest tap: switching any row to extend
                // shows it and switching any row to dispose hides it, whatever the other rows
                // hold.
                displayPlanChoicesView(mView, isExtend);
            }

        }

    }

    /**
     * Shows the plan choice section when isExtend is true and sets it to GONE otherwise; view must
     * be the root view that contains that section.
     */
    private void displayPlanChoicesView(View view, boolean isExtend) {
        view.findViewById(R.id.dispose_aon_select_plan_layout).setVisibility(isExtend ? View.VISIBLE : View.GONE);
    }

}
