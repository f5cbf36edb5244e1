/*
 * Backs a list view of device contacts in which Contact rows are interleaved with one-character
 * letter headers, and tracks which contacts the user has selected. Headers are built in one of two
 * ways: the list-taking constructor inserts them into the given list in place, and refreshList
 * rebuilds a fresh list from the Contacts in its input. Both record header positions in an index
 * map, which getView uses to hide the divider under the last contact of a section. Row and
 * checkbox taps add or remove contacts in a selection list shared with the caller, in multi-select
 * or single-select mode, and report through the listener. Filtering matches names and phone
 * numbers, and its result is re-headered by refreshList.
 */
package com.pelterel.aon.ui.contacts;

import android.content.Context;
import android.graphics.Color;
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
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Items are typed Object because the list mixes Contact rows and Character headers; any element
 * that is not a Character is cast to Contact when drawn or searched.
 */
public class DeviceContactListAdapter extends ArrayAdapter<Object> implements
        Filterable {

    /**
     * Unfiltered rows, headers included; returned by getItems and restored by an empty filter
     * query. In the list-taking constructor it is the same object as mItems and as the caller's
     * list.
     */
    private ArrayList<Object> mOriginalItems;
    /**
     * Rows currently shown, a mix of Contact and Character entries; getCount, getView and
     * checkAllContact read it, and refreshList replaces it with a new list.
     */
    private ArrayList<Object> mItems;
    /**
     * Maps a header's row position to its uppercase letter or '#'.
     */
    private HashMap<Integer, Character> mIndexMap;
    private Context mContext;
    /**
     * Selected contacts; the list-taking constructors keep the caller's list, and
     * getSelectedContacts hands back this same object, so changes are visible on both sides.
     */
    private ArrayList<Contact> mSelectedContactList = null;

    /**
     * True lets many contacts be toggled; false keeps one contact selected at a time and hides the
     * checkbox column.
     */
    private boolean mIsMultiSelect = true;

    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1.
     */
    private final static int INDEX_ROW = 0;
    private final static int CONTACT_ROW = 1;

    private ContactFilter mFilter;

    private AonApplication mApplication;
    private DeviceContactListListener mListener;

    /**
     * Every element of objects must be a Contact on entry. Headers are inserted into that same
     * list while it is walked: inserting at i shifts the current contact to i+1, which the next
     * pass visits and skips because its letter is already mapped. Example: [Anna, Alex, Bob]
     * becomes ['A', Anna, Alex, 'B', Bob] with map {0:'A', 3:'B'}.
     */
    public DeviceContactListAdapter(Context context, int textViewResourceId,
                                    ArrayList<Object> objects, AonApplication application,
                                    DeviceContactListListener deviceContactListener,
                                    ArrayList<Contact> selectedContactList) {
        super(context, textViewResourceId, objects);
        this.mItems = objects;
        this.mOriginalItems = objects;
        this.mContext = context;
        this.mIndexMap = new HashMap<Integer, Character>();
        this.mApplication = application;
        this.mListener = deviceContactListener;
        this.mSelectedContactList = selectedContactList;
        // Insert an index header before the first contact of each initial letter
        for (int i = 0; i < objects.size(); i++) {
            Contact c = (Contact) objects.get(i);
            // An empty first name or a first character that is not a letter falls into the '#'
            // section.
            char firstLetter = '#';
            if (c.getFirstName().length() > 0)
                firstLetter = c.getFirstName().charAt(0);
            if (!Character.isLetter(firstLetter)) {
                firstLetter = '#';
            }

            // Only the first contact with each uppercase letter gets a header; a later contact
            // with that letter gets none, even if other letters come between.
            if (!mIndexMap.containsValue(Character.toUpperCase(firstLetter))) {
                mIndexMap.put(i, Character.toUpperCase(firstLetter));
                mItems.add(i, Character.toUpperCase(firstLetter));
            }

        }
    }

    /**
     * Starts with empty rows and selection; mIndexMap stays null until refreshList creates it, and
     * multi-select is on by default.
     */
    public DeviceContactListAdapter(Context context, int textViewResourceId,
                                    AonApplication application, DeviceContactListListener listener) {
        super(context, textViewResourceId);
        this.mContext = context;
        this.mApplication = application;
        this.mListener = listener;

        mSelectedContactList = new ArrayList<Contact>();
        mOriginalItems = new ArrayList<Object>();
        mItems = new ArrayList<Object>();
    }

    public DeviceContactListAdapter(Context context, int textViewResourceId,
                                    ArrayList<Object> objects, AonApplication application,
                                    DeviceContactListListener listener, boolean isMultiSelect, ArrayList<Contact> selectedContactList) {
        // Builds the rows and headers first, then sets the selection mode.
        this(context, textViewResourceId, objects, application, listener, selectedContactList);
        this.mIsMultiSelect = isMultiSelect;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * A Character entry is a letter header; anything else is drawn as a contact.
     */
    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position) instanceof Character) {
            return INDEX_ROW;
        }
        return CONTACT_ROW;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int rowType = getItemViewType(position);
        boolean isIndex = (rowType == INDEX_ROW);

        final ViewHolder mViewHolder;

        // A recycled view comes from the same view type, so its ViewHolder already holds the
        // fields that row type needs.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            mViewHolder = new ViewHolder();

            if (!isIndex) {
                view = vi.inflate(R.layout.list_item_device_contacts, null);
                mViewHolder.firstnameText = (FlexibleTextView) view
                        .findViewById(R.id.device_contacts_firstname_text);
                mViewHolder.lastnameText = (FlexibleTextView) view
                        .findViewById(R.id.device_contacts_lastname_text);
                mViewHolder.divider = (ImageView) view.findViewById(R.id.device_contacts_divider);
                mViewHolder.checkboxLayout = (RelativeLayout) view.findViewById(R.id.device_contacts_checkbox_layout);
                mViewHolder.checkboxImage = view.findViewById(R.id.device_contacts_checkbox_image);
            } else {
                view = vi.inflate(R.layout.list_item_contact_index, null);
                mViewHolder.firstnameText = (FlexibleTextView) view
                        .findViewById(R.id.contact_row_index);
            }
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        if (!isIndex) {
            final Contact item = (Contact) mItems.get(position);
            // The highlight colour comes from the selected secondary number and is parsed with
            // Color.parseColor, which throws IllegalArgumentException on an unrecognised colour
            // string.
            final String color = mApplication.getSelectedSecondaryNumber().getColor();
            mViewHolder.firstnameText.setText(item.getFirstName());
            mViewHolder.lastnameText.setText(item.getLastName());

            // Names containing Chinese text use the Regular font on both lines; otherwise the last
            // name uses Light.
            if (mApplication.isChineseString(item.getFirstName())
                    || mApplication.isChineseString(item.getLastName())) {
                mViewHolder.lastnameText.setFontType(AonFontType.Regular);
                mViewHolder.firstnameText.setFontType(AonFontType.Regular);
            } else {
                mViewHolder.lastnameText.setFontType(AonFontType.Light);
                mViewHolder.firstnameText.setFontType(AonFontType.Regular);
            }

            // position + 1 is a header position when this contact ends its letter section.
            // Example: in ['A', Anna, Alex, 'B', Bob], Alex at 2 sees key 3 mapped, so its divider
            // is hidden.
            if (mIndexMap.containsKey(position + 1)) {
                mViewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.divider.setVisibility(View.VISIBLE);
            }

            // Both states are set explicitly because a recycled row may still show another
            // contact's selection.
            if (mSelectedContactList.contains(item)) {
                mViewHolder.checkboxLayout.setBackgroundColor(Color.parseColor(color));
                mViewHolder.checkboxImage.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.checkboxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
                mViewHolder.checkboxImage.setVisibility(View.INVISIBLE);
            }

            mViewHolder.checkboxLayout.setVisibility(mIsMultiSelect ? View.VISIBLE : View.GONE);
            // The handler captures this row's item and colour and is set again on each bind, so a
            // recycled view acts on its current contact. It treats child 0 of the checkbox layout
            // as the check image.
            mViewHolder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Multi-select toggles membership and redraws only this row; a removal also
                    // tells the listener through onCancelSelecteAll.
                    if (mIsMultiSelect) {
                        if (mSelectedContactList.contains(item)) {
                            mSelectedContactList.remove(item);
                            v.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
                            ((RelativeLayout) v).getChildAt(0).setVisibility(View.INVISIBLE);
                            mListener.onCancelSelecteAll();
                        } else {
                            mSelectedContactList.add(item);
                            v.setBackgroundColor(Color.parseColor(color));
                            ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Single-select replaces the whole selection with this contact, then
                        // redraws every row so the previous choice shows unchecked before
                        // onSingleItemSelected fires.
                        if (mSelectedContactList.size() > 0) {
                            mSelectedContactList.clear();
                            mSelectedContactList.add(item);
                            v.setBackgroundColor(Color.parseColor(color));
                            ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                        } else {
                            mSelectedContactList.add(item);
                            v.setBackgroundColor(Color.parseColor(color));
                            ((RelativeLayout) v).getChildAt(0).setVisibility(View.VISIBLE);
                        }
                        DeviceContactListAdapter.this.notifyDataSetChanged();

                        if (mListener != null) {
                            mListener.onSingleItemSelected();
                        }

                    }

                }
            });
            // A tap anywhere on the row does the same as a checkbox tap, but finds the checkbox
            // views by id instead of by child position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogManager.i("ContactListAdapter", "onClickedId:" + item.getContact_id());

                    if (mIsMultiSelect) {
                        if (mSelectedContactList.contains(item)) {
                            mSelectedContactList.remove(item);
                            v.findViewById(R.id.device_contacts_checkbox_layout)
                                    .setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
                            v.findViewById(R.id.device_contacts_checkbox_image).setVisibility(View.INVISIBLE);
                            mListener.onCancelSelecteAll();
                        } else {
                            mSelectedContactList.add(item);
                            v.findViewById(R.id.device_contacts_checkbox_layout)
                                    .setBackgroundColor(Color.parseColor(color));
                            v.findViewById(R.id.device_contacts_checkbox_image).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mSelectedContactList.size() > 0) {
                            mSelectedContactList.clear();
                            mSelectedContactList.add(item);
                            v.findViewById(R.id.device_contacts_checkbox_layout)
                                    .setBackgroundColor(Color.parseColor(color));
                            v.findViewById(R.id.device_contacts_checkbox_image).setVisibility(View.VISIBLE);
                        } else {
                            mSelectedContactList.add(item);
                            v.findViewById(R.id.device_contacts_checkbox_layout)
                                    .setBackgroundColor(Color.parseColor(color));
                            v.findViewById(R.id.device_contacts_checkbox_image).setVisibility(View.VISIBLE);
                        }
                        DeviceContactListAdapter.this.notifyDataSetChanged();

                        if (mListener != null) {
                            mListener.onSingleItemSelected();
                        }
                    }
                }
            });
            // Returning true consumes the long press, so nothing else handles a long click on a
            // contact row.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        } else {
            char item = (Character) mItems.get(position);
            mViewHolder.firstnameText.setText(String.valueOf(item));
        }
        return view;
    }

    /**
     * Toggles one contact's selection and updates the given holder's checkbox, the same way as the
     * multi-select branch of the click handlers.
     */
    private void checkItem(Contact contact, ViewHolder mViewHolder) {
        if (mSelectedContactList.contains(contact)) {
            mSelectedContactList.remove(contact);
            mViewHolder.checkboxLayout
                    .setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
            mViewHolder.checkboxLayout.getChildAt(0).setVisibility(View.INVISIBLE);
            mListener.onCancelSelecteAll();
        } else {
            mSelectedContactList.add(contact);
            mViewHolder.checkboxLayout.setBackgroundColor(Color
                    .parseColor(mApplication
                            .getSelectedSecondaryNumber().getColor()));
            mViewHolder.checkboxLayout.getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the unfiltered list, headers included, not the rows currently shown.
     */
    public ArrayList<Object> getItems() {
        return this.mOriginalItems;
    }

    /**
     * Adds each Contact in the rows currently shown, so while a filter is active only matching
     * contacts are selected; contacts already selected are not added twice.
     */
    public void checkAllContact() {
        for (Object object : mItems) {
            if (object instanceof Contact) {
                Contact contact = (Contact) object;
                contact.getContact_id();
                if (!mSelectedContactList.contains(contact)) {
                    mSelectedContactList.add(contact);
                }
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Empties the shared selection list in place, so the caller's list empties too.
     */
    public void uncheckAllContact() {
        mSelectedContactList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from the Contact entries of collectionList; any Character entries in it
     * are dropped and the headers regenerated. Example: [Anna, Bob] gives [Anna], then 'A' is
     * inserted at 0, then Bob is appended and 'B' inserted at 2, giving ['A', Anna, 'B', Bob].
     */
    public void refreshList(ArrayList<Object> collectionList) {

        LogManager.i("refershList", "list size:" + collectionList.size());
        LogManager.i("refershList", "list:" + collectionList.toString());
        // The constructor without a list leaves mIndexMap null.
        if (mIndexMap == null) {
            mIndexMap = new HashMap<Integer, Character>();
        }
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < collectionList.size(); i++) {
            if (collectionList.get(i) instanceof Contact) {
                Contact contact = (Contact) collectionList.get(i);
                list.add(contact);
                char firstLetter = '#';
                if (contact.getFirstName().length() > 0) {
                    firstLetter = contact.getFirstName().charAt(0);
                }

                if (!Character.isLetter(firstLetter)) {
                    firstLetter = '#';
                }

                // list.size() - 1 is the contact's position just before its header is inserted
                // there, which becomes the header's position. The map is not cleared first, so a
                // letter mapped by an earlier build keeps its earlier key.
                if (!mIndexMap.containsValue(Character
                        .toUpperCase(firstLetter))) {
                    mIndexMap.put(list.size() - 1,
                            Character.toUpperCase(firstLetter));
                }
                // Inserting at list.size() - 1 puts the header directly before the contact added
                // above.
                if (!list.contains(Character.toUpperCase(firstLetter))) {
                    list.add(list.size() - 1,
                            Character.toUpperCase(firstLetter));
                }
            }
        }

        LogManager.i("refershList", "list size:" + list.size());

        // A list passed in from outside the filter becomes the new unfiltered list.
        if (collectionList != mItems) {
            mOriginalItems = list;
        }
        // A filter result arrives here as mItems itself, so it skips the assignment above and
        // mOriginalItems is kept.
        mItems = list;
        notifyDataSetChanged();

    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, Character> getIndexMap() {
        return mIndexMap;
    }

    /**
     * Replaces the map that getView reads for dividers and that refreshList adds header keys to.
     */
    public void setIndexMap(HashMap<Integer, Character> indexMap) {
        this.mIndexMap = indexMap;
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<Contact> getSelectedContacts() {
        LogManager.i("DeviceContactListAdapter", "getSeletedContacts size:" + mSelectedContactList.size());
        return mSelectedContactList;
    }

    /**
     * The filter is created once and keeps, as its search source, the list mItems held at that
     * moment; later replacements of mItems by refreshList do not change it.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContactFilter(mItems);
        }
        return mFilter;
    }

    /**
     * Cached child views of one row, stored as the row view's tag; for header rows only
     * firstnameText is set.
     */
    private class ViewHolder {
        FlexibleTextView firstnameText;
        FlexibleTextView lastnameText;
        ImageView divider;
        RelativeLayout checkboxLayout;
        View checkboxImage;
    }

    /**
     * android.widget.Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private class ContactFilter extends Filter {

        ArrayList<Object> mItemsToBeFilter;

        public ContactFilter(ArrayList<Object> arraylist) {
            this.mItemsToBeFilter = arraylist;
        }

        /**
         * In both branches the result goes into mItems before refreshList, so refreshList sees its
         * own mItems, keeps mOriginalItems and rebuilds the headers.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.count == 0) {
                mItems = (ArrayList<Object>) results.values;
                refreshList(mItems);
            } else {
                mItems = (ArrayList<Object>) results.values;
                refreshList(mItems);

            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            LogManager.i("ChatRoomListFragment", "performFiltering:" + constraint);

            FilterResults results = new FilterResults();
            // A null or empty query returns the unfiltered list, which refreshList then
            // re-headers.
            if (constraint == null || constraint.length() == 0) {
                results.values = mOriginalItems;
                results.count = mOriginalItems.size();
            } else {
                ArrayList<Object> list = getSearchResult(
                        mItemsToBeFilter, constraint);
                results.values = list;
                results.count = list.size();
            }
            return results;

        }

    }

    /**
     * Returns matching Contacts only, with no headers; Character entries in the source are
     * skipped. Names and query are lowercased with Locale.ENGLISH, so case is ignored.
     */
    private ArrayList<Object> getSearchResult(ArrayList<Object> contacts, CharSequence constraint) {

        ArrayList<Object> returnList = new ArrayList<Object>();
        String searchText = constraint.toString().toLowerCase(
                Locale.ENGLISH);
        for (Object object : contacts) {
            if (!(object instanceof Character)) {
                Contact contact = (Contact) object;
                String firstName = contact.getFirstName().toLowerCase(Locale.ENGLISH);
                String lastName = contact.getLastName().toLowerCase(Locale.ENGLISH);
                // When one name is empty, only the other is matched; when both are empty, no name
                // test runs and only phone numbers are tried.
                if (firstName == null || firstName.length() <= 0 || lastName == null || lastName.length() <= 0) {
                    if (firstName != null && firstName.length() > 0) {
                        if (firstName.contains(searchText)) {
                            returnList.add(contact);
                            continue;
                        }
                    } else if (lastName != null && lastName.length() > 0) {
                        if (lastName.contains(searchText)) {
                            returnList.add(contact);
                            continue;
                        }
                    }
                } else {
                    // Both name orders are joined with a space, so "smith an" matches first name
                    // Anna, last name Smith.
                    if ((firstName + " " + lastName).contains(searchText) || (lastName + " " + firstName).contains(searchText)) {
                        returnList.add(contact);
                        continue;
                    }
                }
                // Fall back to matching against the contact's phone numbers
                for (RawContact rawContact : contact.getRawContactList()) {
                    // A name match skips this loop by continue, and the break stops a contact from
                    // being added once per matching number.
                    if (rawContact.getNumber().contains(searchText)) {
                        returnList.add(contact);
                        break;
                    }
                }
            }

        }

        return returnList;

    }
}
