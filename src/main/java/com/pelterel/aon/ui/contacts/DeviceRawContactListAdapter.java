/*
 * Keeps two item lists: mOriginalItems, the full list given, and mItems, the rows shown, which the
 * filter swaps for a new list or back to the original. Selections live in mSelectedContactList and
 * are matched through the list's contains and remove. Rows therefore stay checked while the search
 * changes, and getSelectedContacts hands out that same list. A row's name is found by scanning the
 * contact pairs for its raw contact.
 */
package com.pelterel.aon.ui.contacts;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The new-chat picker's list: one row per phone number (RawContact) of the device contacts, with
 * its contact's name, and a checkbox in the selected number's colour. The two lists given are
 * parallel by index: each raw contact with the contact it belongs to.
 */
public class DeviceRawContactListAdapter extends ArrayAdapter<Object> implements Filterable {

	/**
	 * The same list object that is given to super, and it is never reassigned.
	 */
	private ArrayList<Object> mOriginalItems;
	/**
	 * Starts as the original list. getCount and getItem read it, which bypasses the base adapter's
	 * own list.
	 */
	private ArrayList<Object> mItems;
	private ArrayList<Pair<Contact, RawContact>> mContactList;
	private ArrayList<RawContact> mSelectedContactList = new ArrayList<RawContact>();
	private AonApplication mApplication;
	private DeviceContactListListener mListener;
	private RawContactFilter mFilter;

	public DeviceRawContactListAdapter(Context context, int textViewResourceId,
									   ArrayList<Object> objects, ArrayList<Pair<Contact, RawContact>> contactList,
									   AonApplication application, DeviceContactListListener listener) {
		super(context, textViewResourceId, objects);
		this.mOriginalItems = objects;
		this.mItems = objects;
		this.mContactList = contactList;
		this.mApplication = application;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * A linear scan using ==, so the raw contact must be the very object held in a pair. It
	 * returns null when none matches, and getDisplayName then gives "".
	 */
	private Contact getContact(RawContact rawContact) {
		for (Pair<Contact, RawContact> pair : mContactList) {
			if (pair.second == rawContact) {
				return pair.first;
			}
		}
		return null;
	}

	/**
	 * First and last name joined with a space, or whichever of them exists.
	 */
	private String getDisplayName(Contact contact) {
		if (contact == null) return "";
		String firstName = contact.getFirstName() == null ? "" : contact.getFirstName();
		String lastName = contact.getLastName() == null ? "" : contact.getLastName();
		// Example: "Ann" and "Lee" give "Ann Lee"; "Ann" with a null last name gives "Ann"; both
		// missing give "".
		if (firstName.length() > 0 && lastName.length() > 0) {
			return firstName + " " + lastName;
		}
		return firstName + lastName;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			// Inflated without a parent, so the row root's layout parameters from XML are not
			// applied.
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_device_raw_contacts, null);
			holder = new ViewHolder();
			holder.nameText = (FlexibleTextView) view.findViewById(R.id.device_raw_contacts_name_text);
			holder.numberText = (FlexibleTextView) view.findViewById(R.id.device_raw_contacts_number_text);
			holder.checkboxLayout = (RelativeLayout) view.findViewById(R.id.device_raw_contacts_checkbox_layout);
			holder.checkboxImage = (ImageView) view.findViewById(R.id.device_raw_contacts_checkbox_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Every item is cast to RawContact, so the Object list must hold only RawContacts.
		final RawContact item = (RawContact) mItems.get(position);
		Contact contact = getContact(item);
		holder.nameText.setText(getDisplayName(contact));
		holder.numberText.setText(item.getNumber());
		showChecked(holder, mSelectedContactList.contains(item));

		// Set on each bind because recycled rows move between items. holder and item are captured
		// for this row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking one number tells the listener, so a "select all" mark can be cleared.
				if (mSelectedContactList.contains(item)) {
					mSelectedContactList.remove(item);
					showChecked(holder, false);
					mListener.onCancelSelecteAll();
				} else {
					// Checking a row does not notify the listener; only unchecking does.
					mSelectedContactList.add(item);
					showChecked(holder, true);
				}
			}
		});
		return view;
	}

	/**
	 * A checked row takes the selected secondary number's colour, so a selected number must be set
	 * whenever a checked row is drawn.
	 */
	private void showChecked(ViewHolder holder, boolean checked) {
		if (checked) {
			holder.checkboxLayout.setBackgroundColor(Color.parseColor(mApplication.getSelectedSecondaryNumber().getColor()));
			holder.checkboxImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkboxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
			holder.checkboxImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Selects the rows shown now, which is the filtered set while a search is active.
	 */
	public void checkAllContact() {
		// Only the rows shown now are added, and earlier selections outside the filter are kept.
		// contains skips numbers that are already selected.
		for (Object object : mItems) {
			RawContact rawContact = (RawContact) object;
			if (!mSelectedContactList.contains(rawContact)) {
				mSelectedContactList.add(rawContact);
			}
		}
		notifyDataSetChanged();
	}

	public void uncheckAllContact() {
		// Clears every selection, including rows hidden by the current filter.
		mSelectedContactList.clear();
		notifyDataSetChanged();
	}

	public ArrayList<RawContact> getSelectedContacts() {
		LogManager.i("DeviceRawContactListAdapter", "getSelectedContacts size:" + mSelectedContactList.size());
		// Returns the live list, so later taps change what the caller holds.
		return mSelectedContactList;
	}

	@Override
	public Filter getFilter() {
		// One filter per adapter, made on first use.
		if (mFilter == null) {
			mFilter = new RawContactFilter();
		}
		return mFilter;
	}

	private class ViewHolder {
		FlexibleTextView nameText;
		FlexibleTextView numberText;
		RelativeLayout checkboxLayout;
		ImageView checkboxImage;
	}

	/**
	 * Matches the contact's name in either order, or the number; an empty query shows every row.
	 */
	private class RawContactFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty query restores the original list object itself.
			if (constraint == null || constraint.length() == 0) {
				results.values = mOriginalItems;
				results.count = mOriginalItems.size();
				return results;
			}
			// Example: "ann l" matches first name "Ann" with last name "Lee" through "ann lee",
			// and "lee a" matches through the reversed "lee ann". Numbers are compared as stored,
			// so a query matches only a contiguous run of the stored text, spaces and symbols
			// included.
			String searchText = constraint.toString().toLowerCase(Locale.ENGLISH);
			ArrayList<Object> list = new ArrayList<Object>();
			// Walks mContactList rather than the shown rows, so every search starts from all
			// contacts, in pair order. A single-space query matches every row, because each joined
			// name contains a space.
			for (Pair<Contact, RawContact> pair : mContactList) {
				String firstName = pair.first.getFirstName() == null ? "" : pair.first.getFirstName().toLowerCase(Locale.ENGLISH);
				String lastName = pair.first.getLastName() == null ? "" : pair.first.getLastName().toLowerCase(Locale.ENGLISH);
				String number = pair.second.getNumber() == null ? "" : pair.second.getNumber();
				if ((firstName + " " + lastName).contains(searchText) || (lastName + " " + firstName).contains(searchText)
						|| number.contains(searchText)) {
					list.add(pair.second);
				}
			}
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces only the shown list; the list the base ArrayAdapter holds is untouched.
			mItems = (ArrayList<Object>) results.values;
			notifyDataSetChanged();
		}
	}
}
