package com.pelterel.aon.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows contacts with a Character header row before each letter group; mItems mixes both kinds,
 * and every position indexes that mixed list.
 */
public class ContactListAdapter extends ArrayAdapter<Object> {

	private class ViewHolder {
		FlexibleTextView firstnameText;
		FlexibleTextView lastnameText;
		ImageView divider;
	}

	private AonApplication mApplication;
	private Context mContext;
	private static final int INDEX_ROW = 0;
	private static final int CONTACT_ROW = 1;
	private ArrayList<Object> mItems;
	private HashMap<Integer, Character> mIndexMap;

	public ContactListAdapter(Context context, int textViewResourceId,
			AonApplication application) {
		// This constructor leaves mItems and mIndexMap null, so refreshList must run before
		// getCount or insertIndexToList are used.
		super(context, textViewResourceId);
		mContext = context;
		mApplication=application;
	}

	public ContactListAdapter(Context context, int textViewResourceId,
			ArrayList<Object> list, AonApplication application) {
		super(context, textViewResourceId, list);
		mContext = context;
		mIndexMap = new HashMap<Integer, Character>();
		mApplication=application;
		// list is changed in place by header insertion and becomes mItems.
		insertIndexToList(list);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int getViewTypeCount() {
		// Recycling hands getView only a convertView of the same type, so a holder always matches
		// its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (mItems.get(position) instanceof Contact) {
			return CONTACT_ROW;
		} else {
			return INDEX_ROW;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isIndexRow = false;
		if (getItemViewType(position) == INDEX_ROW) {
			isIndexRow = true;
		}

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(getContext());

			holder = new ViewHolder();
			if (!isIndexRow) {
				convertView = inflater.inflate(R.layout.list_item_contacts, null);
				holder.firstnameText = (FlexibleTextView) convertView.findViewById(R.id.contacts_firstname_text);
				holder.lastnameText = (FlexibleTextView) convertView.findViewById(R.id.contacts_lastname_text);
				holder.divider = (ImageView) convertView.findViewById(R.id.contacts_divider);
			} else {
				convertView = inflater.inflate(R.layout.list_item_contact_index, null);
				// Index rows reuse firstnameText for the letter; lastnameText and divider stay
				// null on them.
				holder.firstnameText = (FlexibleTextView) convertView.findViewById(R.id.contact_row_index);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isIndexRow) {
			char item = (Character) mItems.get(position);
			holder.firstnameText.setText(String.valueOf(item));
		} else {
			final Contact item = (Contact) mItems.get(position);
			
			// A name counts as present if either part is non-empty.
			if ((item.getFirstName() != null && !item.getFirstName().equals(""))
					|| (item.getLastName() != null && !item.getLastName().equals(""))) {
				holder.firstnameText.setVisibility(View.VISIBLE);
				holder.lastnameText.setVisibility(View.VISIBLE);
				holder.firstnameText.setText(item.getFirstName());
				holder.lastnameText.setText(item.getLastName());
				
				if(mApplication.isChineseString(item.getFirstName())||mApplication.isChineseString(item.getLastName())){
					holder.lastnameText.setFontType(AonFontType.Regular);
					holder.firstnameText.setFontType(AonFontType.Regular);
				}else{
					holder.lastnameText.setFontType(AonFontType.Light);
					holder.firstnameText.setFontType(AonFontType.Regular);
				}
			} else {
				holder.firstnameText.setText("");
				holder.lastnameText.setVisibility(View.INVISIBLE);
			}

			// hide the divider before the next index row
			if (mIndexMap.containsKey((position + 1))) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on every bind so a recycled row opens the contact it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LogManager.i("ContactListAdapter", "onClickedId:" + item.getContact_id());
					
					Intent intent = new Intent(mContext, ContactDetailsActivity.class);
					intent.putExtra("mode", "view");
					intent.putExtra("contactId", item.getContact_id());
					mContext.startActivity(intent);
				}
			});
			// Returning true consumes the long press so nothing else handles it.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					return true;
				}

			});

		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void refreshList(ArrayList<Object> list) {
		// list is used before the null check below, so it must not be null here.
		LogManager.i("refershList", "list size:" + list.size());
		LogManager.i("refershList", "list:" + list.toString());
		synchronized (this) {
			mIndexMap = new HashMap<Integer, Character>();
			LogManager.i("refershList", "S. ================================");
			// Headers are inserted into a copy, so the caller's list is left unchanged.
			ArrayList<Object> tempList = new ArrayList<Object>();
			if (list != null)
				for (int i = 0; i < list.size(); i++) {
					tempList.add(list.get(i));
				}
			insertIndexToList(tempList);
			LogManager.i("refershList", "E. ================================");
			this.notifyDataSetChanged();
		}
	}

	// inserts an upper-case index character before the first contact of each letter group
	public void insertIndexToList(ArrayList<Object> items) {
		// The bound is re-read each pass because insertions grow the list. After a header is
		// inserted at i, the contact shifts to i+1, and on the next pass its letter is already
		// mapped, so no second header is added. Example: [Amy, Ann, Bob] becomes [A, Amy, Ann, B,
		// Bob] with map {0:'A', 3:'B'}.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof Character) {
				continue;
			}
			Contact contact = (Contact) items.get(i);

			char index = '#';
			// getFirstName must not be null; empty names and names not starting with a letter go
			// under '#'.
			if (contact.getFirstName().length() > 0) {
				index = contact.getFirstName().charAt(0);
			}

			if (!Character.isLetter(index)) {
				index = '#';
			}

			// Only the first contact of a letter gets a header, so input must be sorted by first
			// name. Unsorted, e.g. [Amy, Bob, Al], Al ends up under B.
			if (!mIndexMap.containsValue(Character.toUpperCase(index))) {
				// The key is the header's position in items; getView checks position + 1 to hide
				// the divider above it.
				mIndexMap.put(i, Character.toUpperCase(index));
				items.add(i, Character.toUpperCase(index));
			}
		}

		mItems = items;
	}

	public HashMap<Integer, Character> getIndexMap() {
		return mIndexMap;
	}

	public void setIndexMap(HashMap<Integer, Character> IndexMap) {
		this.mIndexMap = IndexMap;
	}
	
}
