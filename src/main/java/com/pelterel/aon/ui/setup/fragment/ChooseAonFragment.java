/*
 * Shows a list of phone numbers passed in as arguments and lets the user pick one. When Next is
 * tapped, the picked number goes to the host activity through ChooseAonListener. newInstance
 * stores the list in the argument Bundle, onCreate reads it back, and onCreateView builds the list
 * view with the inner NumberListAdapter. The adapter keeps the current selection and, on a row
 * tap, calls the fragment's setNextBtnEnable, so Next does nothing until a row has been tapped.
 * The host activity must implement ChooseAonListener, or attaching throws.
 */
package com.pelterel.aon.ui.setup.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.comm.fragment.CommonFragment;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.pelterel.aon.ui.setup.listener.ChooseAonListener;

import java.util.ArrayList;

public class ChooseAonFragment extends CommonFragment {
    /**
     * Number strings read from the "numberList" argument; the adapter renders them in this order.
     */
    private ArrayList<String> mNumberList;
    private NumberListAdapter mListAdapter;
    private ListView mListView;
    private ChooseAonListener mListener;
    private Button mNextButton;
    /**
     * Gate checked by the Next click handler; it stays false until a row tap calls
     * setNextBtnEnable(true).
     */
    private boolean mIsNextBtnEnable = false;

    /**
     * The list goes into the argument Bundle rather than a field, so it is restored under the same
     * key when the system recreates the fragment.
     */
    public static ChooseAonFragment newInstance(ArrayList<String> mAonList) {
        ChooseAonFragment fragment = new ChooseAonFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("numberList", mAonList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with a message naming the missing interface, so a host without
            // ChooseAonListener fails at attach time rather than at the first selection.
            mListener = (ChooseAonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement ChooseAonListener"
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNumberList = getArguments().getStringArrayList("numberList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_aon, container, false);
        // When isAppKilled() reports true, the bare layout is returned and nothing is wired, so
        // mListView, mListAdapter and mNextButton stay null.
        if (isAppKilled()) {
            return rootView;
        }

        mListView = (ListView) rootView.findViewById(R.id.choose_aon_listview);
        String desc;
        // The instruction text differs between trial and subscribed users; both come from
        // app-level string arrays through getStringByApp.
        if (mApplication.isInTrial()) {
            desc = mApplication.getStringByApp(R.array.msg_trial_chooseAon);
        } else {
            desc = mApplication.getStringByApp(R.array.msg_subs_aonChooseDesc);
        }
        TextView instruction = (TextView) rootView.findViewById(R.id.choose_aon_instruction);
        instruction.setText(desc);

        // Resource id -1 is passed because getView inflates its own row layout and never uses the
        // ArrayAdapter default.
        mListAdapter = new NumberListAdapter(mContext, -1, mNumberList, mApplication);
        mListView.setAdapter(mListAdapter);
        mNextButton = (Button) rootView.findViewById(R.id.choose_aon_next);
        mNextButton.setText(mApplication.getStringByApp(R.array.btn_next));

        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before any row is chosen are ignored; the dimmed background only signals
                // this, since the button itself stays clickable.
                if (!mIsNextBtnEnable) {
                    return;
                }
                String selectedItem = mListAdapter.getSelectedItem();
                // An empty string means nothing is selected, which is the adapter's starting
                // value.
                if (!selectedItem.equals("")) {
                    mListener.onChoseNumber(mListAdapter.getSelectedItem());
                }
            }
        });
        // Starts disabled each time the view is built, matching the new adapter, which also starts
        // with no selection.
        setNextBtnEnable(false);
        return rootView;
    }

    /**
     * Swaps between the active and dimmed red backgrounds and records the state that the Next
     * click handler checks.
     */
    private void setNextBtnEnable(boolean isEnable) {
        if (isEnable) {
            mNextButton.setBackgroundResource(R.drawable.btn_red_style);
        } else {
            mNextButton.setBackgroundResource(R.drawable.shape_btn_red_dim);
        }
        mIsNextBtnEnable = isEnable;
    }

    public class NumberListAdapter extends ArrayAdapter<String> {
        private Context mContext;
        /**
         * Compared by string equality in getView, so if the list holds the same number twice, both
         * rows are highlighted once either is tapped.
         */
        private String mSelectedItem = "";
        private ArrayList<String> items;
        private AonApplication mApplication;

        public NumberListAdapter(Context context, int textViewResourceId, AonApplication mApplication) {
            super(context, textViewResourceId);
            mContext = context;
            this.mApplication = mApplication;
        }

        public NumberListAdapter(Context context, int textViewResourceId, ArrayList<String> items, AonApplication mApplication) {
            super(context, textViewResourceId, items);
            this.items = items;
            mContext = context;
            this.mApplication = mApplication;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                holder = new ViewHolder();
                convertView = vi.inflate(R.layout.list_item_aon_choice, null);
                holder.numberText = (FlexibleTextView) convertView.findViewById(R.id.choose_aon_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are read from the list given to the four-argument constructor.
            final String item = items.get(position);
            holder.numberText.setText(PhoneNumUtil.displayPhoneNumIgnorePrefix(null, item));

            // The selected row gets the highlight color with white text. Other rows alternate by
            // position parity: positions 0 and 2 get choose_aon_item1, positions 1 and 3 get
            // choose_aon_item2, all with black text. Every branch sets both colors because
            // recycled views keep whatever a previous row set.
            if (item.equals(mSelectedItem)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.choose_aon_item_selected));
                ((TextView) convertView.findViewById(R.id.choose_aon_text)).setTextColor(Color.WHITE);
            } else {
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.choose_aon_item1));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.choose_aon_item2));
                }
                ((TextView) convertView.findViewById(R.id.choose_aon_text)).setTextColor(Color.BLACK);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row is recolored at once. notifyDataSetChanged then redraws all
                    // rows, so the previously selected row falls back to its striped color.
                    setNextBtnEnable(true);
                    mSelectedItem = item;
                    v.setBackgroundColor(getResources().getColor(R.color.choose_aon_item_selected));
                    ((TextView) v.findViewById(R.id.choose_aon_text)).setTextColor(Color.WHITE);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public String getSelectedItem() {
            return mSelectedItem;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Caches the number text view so a recycled row skips findViewById for it.
         */
        private class ViewHolder {
            FlexibleTextView numberText;
        }
    }

}
