/*
 * Adapter for a list that mixes date header rows (Long milliseconds) and call log rows
 * (CallLogListItem) held in one shared list, mItems. getView picks a row layout from the item
 * type, then fills the name or number, phone type, time, direction icon and colours, and wires the
 * row click. In normal mode a click opens CallLogDetailsActivity with a time range that ends at
 * the next call log row below. In edit mode a click toggles the row in mSelectedCallLogList, which
 * checkAllCallLog, uncheckAllCallLog and getSelectedCallLogList also use. Contact photos come from
 * the shared LruCache, or are loaded on a thread pool by BitmapWorkerTask, which fills that cache.
 */
package com.pelterel.aon.ui.recents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.common.SecondaryNumber;
import com.pelterel.aon.ui.AonTheme;
import com.pelterel.aon.ui.comm.PhoneNumUtil;
import com.pelterel.aon.ui.contacts.ContactsCoordinator;
import com.pelterel.aon.ui.contacts.PhoneType;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CallLogAdapter extends ArrayAdapter<Object> {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 up to getViewTypeCount()
	 * minus one so recycled views are matched to the right layout.
	 */
	static final int DATE_ROW  = 0;
	static final int LOG_ROW   = 1;
	/**
	 * Read at bind time to choose the row click listener and checkbox visibility, so each change
	 * must be followed by a rebind, which setIsEditMode triggers.
	 */
	private boolean mIsEditMode = false;
	
	private AonApplication mApplication;
	private Context mContext;
	private ArrayList<Object> mItems;
	private CallLogListFragment.CallLogOnClickListener mOnItemClickListener;
	private ContactsCoordinator mContactsCoordinator;
	private SecondaryNumber mSecondaryNumber;
	/**
	 * Only its size is used, by isSelectedAll and isSelectedSome, which subtract it from
	 * mItems.size(). The result counts log rows only when the map holds one entry per date row.
	 */
	private HashMap<Integer, Long> mDateMap;
	/**
	 * Cache owned by the caller and keyed by contact id; it is read in getView and written from
	 * BitmapWorkerTask threads.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Selected log rows; membership is tested with contains, so CallLogListItem equality decides
	 * what counts as a duplicate.
	 */
	private ArrayList<CallLogListItem> mSelectedCallLogList; 
	private CallLogListListener mListener;
	
	/**
	 * Leaves mOnItemClickListener null, so getView skips pushing the row name, number and time
	 * into it.
	 */
	public CallLogAdapter(Context ctx, int textViewResourceId, 
			ArrayList<Object> items, Activity parentActivity, LruCache<String, Bitmap> memoryCache, CallLogListListener listener) {
		super(ctx, textViewResourceId, items);
		mContext = ctx;
		mItems = items;
		// The parent activity's application must be an AonApplication, or this cast throws
		// ClassCastException.
		mApplication = (AonApplication) parentActivity.getApplication();
		// Captured once here and used for number formatting; the theme and colour in getView are
		// read fresh from the application on each bind instead.
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();		
		mContactsCoordinator = new ContactsCoordinator(ctx, mApplication);
		mDateMap = new HashMap<Integer, Long>();
		mMemoryCache = memoryCache;
		mSelectedCallLogList = new ArrayList<CallLogListItem>();

		mListener = listener;
	}
	
	/**
	 * Same as the other constructor, but also keeps the click listener that getView updates for
	 * every bound log row.
	 */
	public CallLogAdapter(Context ctx, int textViewResourceId, 
			ArrayList<Object> items, Activity parentActivity, CallLogListFragment.CallLogOnClickListener onItemClickListener, LruCache<String, Bitmap> memoryCache, CallLogListListener listener) {
		super(ctx, textViewResourceId, items);
		mContext = ctx;
		mItems = items;
		mApplication = (AonApplication) parentActivity.getApplication();
		mOnItemClickListener = onItemClickListener;
		mSecondaryNumber = mApplication.getSelectedSecondaryNumber();
		mDateMap = new HashMap<Integer, Long>();
		mContactsCoordinator = new ContactsCoordinator(ctx, mApplication);
		mMemoryCache = memoryCache;
		mSelectedCallLogList = new ArrayList<CallLogListItem>();

		mListener = listener;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any item that is not a Long is treated as a log row and is later cast to
		// CallLogListItem, so mItems may only hold these two kinds.
		return mItems.get(position) instanceof Long ? DATE_ROW : LOG_ROW;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, DATE_ROW and
		// LOG_ROW.
		return 2;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		boolean isDate = type == DATE_ROW;
		View v;
		ViewHolder holder;

		// A convertView is only handed back for the same view type, so the tag cast at the recycle
		// branch gets the matching holder class.
		if (convertView == null) {
			
			LayoutInflater vi = LayoutInflater.from(getContext());
			if (!isDate) {
				holder = new ViewHolder();
				v = vi.inflate(R.layout.list_item_calllog, null);				
				
				holder.firstnameText = (FlexibleTextView) v.findViewById(R.id.calllog_firstname_text);
				holder.lastnameText = (FlexibleTextView) v.findViewById(R.id.calllog_lastname_text);
				holder.phoneTypeText = (FlexibleTextView) v.findViewById(R.id.calllog_phone_type_text);
				holder.timeText = (FlexibleTextView) v.findViewById(R.id.calllog_time_text);
				holder.logTypeImg = (ImageView) v.findViewById(R.id.calllog_type_image);
				holder.arrow = (ImageView) v.findViewById(R.id.calllog_arrow_img);
				holder.contactImg = (ImageView) v.findViewById(R.id.calllog_contact_image);
				holder.divider = (ImageView) v.findViewById(R.id.calllog_divider);
				holder.checkBoxLayout = (RelativeLayout) v.findViewById(R.id.calllog_checkbox_layout);
				holder.tickImg = (ImageView) v.findViewById(R.id.calllog_checkbox_image);
				holder.bottomSep = v.findViewById(R.id.bottom_sep);
			} else {
				// DateViewHolder extends ViewHolder, so both kinds can be stored as the tag and
				// read back through one cast.
				holder = new DateViewHolder();
				v = vi.inflate(R.layout.list_item_recents_date, null);
				((DateViewHolder) holder).dateText = (TextView) v.findViewById(R.id.recents_date_row_date);
				((DateViewHolder) holder).divider = (ImageView) v.findViewById(R.id.recents_date_divider1);
			}
			v.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			v = convertView;
		}
		
		if (isDate) {
			final long date = (Long)mItems.get(position);
			DateViewHolder dateHolder = (DateViewHolder) holder; 
			dateHolder.dateText.setText(formatDate(date));
			// The header at the top of the list has no divider above it.
			dateHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		} else {
			final CallLogListItem calllog_item_holder = (CallLogListItem)mItems.get(position);
			final CallLogItem calllog_item = calllog_item_holder.getDisplayCallLog();
			
			if (holder.bottomSep != null) {
				// Only the very last row shows the bottom separator; the null check allows layouts
				// without that view.
				holder.bottomSep.setVisibility(position == mItems.size()-1 ? View.VISIBLE : View.GONE);
			}
			
			// Finds the older call that bounds the details range. For items [date, A, B, date, C],
			// A takes B, B skips the date row and takes C, and C, being last, takes itself.
			CallLogItem previous_calllog_item_of_that_date = new CallLogItem();
			
			// set previous calllog_item of that date 
			if (position < mItems.size()-1) {
				if (mItems.get(position+1) instanceof CallLogListItem) {
					previous_calllog_item_of_that_date = ((CallLogListItem)mItems.get(position+1)).getDisplayCallLog();
				} else {
					if (position < mItems.size()-2) { 
						// a date row follows this item, so take the call log after that date row
						previous_calllog_item_of_that_date = ((CallLogListItem)mItems.get(position+2)).getDisplayCallLog();

						// the same number with and without prefix should be "joined"
						if (PhoneNumUtil.remove001orPlus(previous_calllog_item_of_that_date.getNumber()).equals(PhoneNumUtil.remove001orPlus(calllog_item.getNumber()))) {
							// When the two numbers match after remove001orPlus, the lower bound
							// moves one millisecond past that older call's time. The inclusive
							// range sent at click then starts after that call.
							previous_calllog_item_of_that_date.setDate(previous_calllog_item_of_that_date.getDate()+1L);
						}
					} else {
						// A date row is the last item, so there is no older call and the range
						// starts at this call's own time.
						previous_calllog_item_of_that_date = calllog_item;
					}
				}
			} else {
				previous_calllog_item_of_that_date = calllog_item;
			}
			
			
			// A row placed directly under a date header hides its divider, because the header
			// already separates them.
			if (position > 0 && getItemViewType(position-1) == DATE_ROW) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
				
				
				ColorDrawable drawable = new ColorDrawable( mContext.getResources().getColor(R.color.recent_divider) );
				holder.divider.setImageDrawable(drawable);
			}
				
			

			// The name branch is taken when either name part is non-empty; otherwise the formatted
			// number is shown in the first-name field.
			if ((calllog_item.getFirstName() != null && ! calllog_item.getFirstName().equals("")) ||  
					(calllog_item.getLastName() != null && ! calllog_item.getLastName().equals("") )) {
				holder.firstnameText.setText(calllog_item.getFirstName());
				holder.lastnameText.setText(calllog_item.getLastName());
				// Both branches use Regular for the first name; only non-Chinese text shows the
				// last name in Light.
				if (mApplication.isChineseString(calllog_item.getFirstName()) || mApplication.isChineseString(calllog_item.getLastName())) {
					holder.firstnameText.setFontType(AonFontType.Regular);
					holder.lastnameText.setFontType(AonFontType.Regular);
				} else {
					holder.firstnameText.setFontType(AonFontType.Regular);
					holder.lastnameText.setFontType(AonFontType.Light);
				}
				holder.lastnameText.setVisibility(View.VISIBLE);
				holder.firstnameText.setVisibility(View.VISIBLE);
				
				// A LEFT_OF rule of 0 removes the rule, and the number branch sets it again. Views
				// are recycled, so each branch must set both the rule and the width.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.firstnameText.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF, 0);
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				holder.firstnameText.setLayoutParams(lp);
			} else {
				// appeared set in name if format numbers e.g. "0155512" or "+852556"
				String displayNumber = PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, calllog_item.getNumber());
				
				LogManager.i("CallLogAdapter", "getView set number to name:" + displayNumber);
				// Shows the no-caller-id label when the formatted number is empty, only "+", or
				// just the selected secondary number's prefix.
				if ( (displayNumber.equals("")) || (displayNumber.trim().equals("+")) || (mSecondaryNumber != null && displayNumber.trim().equals(mSecondaryNumber.getPrefix())) ) {
					holder.firstnameText.setText(mApplication.getStringByApp(R.array.label_no_cli_name));
				} else {
					holder.firstnameText.setText(displayNumber);
				}

				
				holder.lastnameText.setVisibility(View.INVISIBLE);
				holder.firstnameText.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.firstnameText.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF, R.id.calllog_time_text);
				lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				holder.firstnameText.setLayoutParams(lp);
				holder.firstnameText.setFontType(AonFontType.Regular);
			}

			String phoneTypeLabel = "";
			// The number type is stored as a string; a non-numeric value throws
			// NumberFormatException here.
			int numberType = Integer.parseInt(calllog_item.getNumberType());
			LogManager.i("CallLogAdapter", "getView numberType:" + numberType + ", number:" + calllog_item.getNumber());
			
			// Only the Chinese app language gets the Chinese label; every other language gets the
			// English one.
			if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
				phoneTypeLabel = PhoneType.getPhoneType(numberType).getChinese();
			} else {
				phoneTypeLabel = PhoneType.getPhoneType(numberType).getEnglish();
			}	
			
			holder.phoneTypeText.setText(phoneTypeLabel);
			holder.phoneTypeText.setFontType(AonFontType.Light);
			
			holder.timeText.setText(formatTime(calllog_item.getDate()));
			holder.timeText.setFontType(AonFontType.Light);
			
			// The arrow drawable name is built from the current theme suffix, falling back to the
			// Blue theme. getResourcesId returns 0 when no drawable has that name.
			String themeSuffix = null;
			SecondaryNumber secondaryNumber = mApplication.getSelectedSecondaryNumber();			
			if(secondaryNumber != null){
				themeSuffix = secondaryNumber.getTheme().getSuffix();				
			} else {
				themeSuffix = AonTheme.Blue.getSuffix();
			}
			holder.arrow.setImageResource(getResourcesId("btn_common_next_small_" + themeSuffix));
			
			// With first name "Ann" and last name "Lee" this gives "Ann Lee"; with an empty first
			// name it gives just "Lee".
			String display_name = "";
			if(calllog_item.getFirstName() == null || calllog_item.getFirstName().length() == 0) { 
				display_name = calllog_item.getLastName();
			} else {
				display_name = calllog_item.getFirstName() + " " + calllog_item.getLastName();
			}
			if(display_name == null) {
				display_name = "";
			}
			
			// For same-direction items the icon follows the call type, and missed calls reuse the
			// incoming icon in red. Otherwise a generic call icon is used, and only missed calls
			// are red.
			if(calllog_item.getIsSameDirection()) {
				switch (calllog_item.getType()) {
				case CallLog.Calls.MISSED_TYPE:
					holder.logTypeImg.setImageResource(R.drawable.img_calllog_incoming);
					holder.firstnameText.setTextColor(Color.RED);
					holder.lastnameText.setTextColor(Color.RED);
					break;
				case CallLog.Calls.INCOMING_TYPE:
					holder.logTypeImg.setImageResource(R.drawable.img_calllog_incoming);
					holder.firstnameText.setTextColor(Color.BLACK);
					holder.lastnameText.setTextColor(Color.BLACK);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					holder.logTypeImg.setImageResource(R.drawable.img_calllog_outgoing);
					holder.firstnameText.setTextColor(Color.BLACK);
					holder.lastnameText.setTextColor(Color.BLACK);
					break;
				}
			} else {
				holder.logTypeImg.setImageResource(R.drawable.img_call);
				if (calllog_item.getType() == CallLog.Calls.MISSED_TYPE) {
					holder.firstnameText.setTextColor(Color.RED);
					holder.lastnameText.setTextColor(Color.RED);
				} else {
					holder.firstnameText.setTextColor(Color.BLACK);
					holder.lastnameText.setTextColor(Color.BLACK);
				}
			}
			
			// Called for every bound row, so the listener ends up holding the values of whichever
			// row was bound last.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.setDisplayName(display_name);
				mOnItemClickListener.setNumber(calllog_item.getNumber());
				mOnItemClickListener.setUpToTimeInclusive(calllog_item.getDate());
			}
			
			// Null when no secondary number is selected; selected checkboxes then keep their
			// current background.
			String color = secondaryNumber != null ? secondaryNumber.getColor() : null;
			
			// The listener is chosen at bind time, so switching modes through setIsEditMode
			// rebinds the rows and swaps the listeners.
			if (!mIsEditMode) {
				// Copied into a final local so the anonymous listener can capture it.
				final CallLogItem previousCallLogItem = previous_calllog_item_of_that_date;
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    
						// Rebuilds the title at click time, like the bind code, but here only an
						// empty number or a bare "+" maps to the no-caller-id label.
						String display_name = "";
						if ((calllog_item.getFirstName() != null && ! calllog_item.getFirstName().equals("")) ||  
								(calllog_item.getLastName() != null && ! calllog_item.getLastName().equals("") )) {
							
							if(calllog_item.getFirstName() == null || calllog_item.getFirstName().length() == 0) { 
								display_name = calllog_item.getLastName();
							} else {
								display_name = calllog_item.getFirstName() + " " + calllog_item.getLastName();
							}
							if(display_name == null) {
								display_name = "";
							}
						} else {
							// appeared set in name if format numbers e.g. "0155512" or "+852556"
							String displayNumber = PhoneNumUtil.displayPhoneNumIgnorePrefix(mSecondaryNumber, calllog_item.getNumber());
							
							if ( (displayNumber.equals("")) || (displayNumber.trim().equals("+")) ) {
								display_name = mApplication.getStringByApp(R.array.label_no_cli_name);
							} else {
								display_name = displayNumber;
							}
						}
						
						// The details screen gets the number plus an inclusive range from the
						// older call's time up to this call's time.
						Intent intent = new Intent(mContext, CallLogDetailsActivity.class);
						intent.putExtra("displayName", display_name);
			            intent.putExtra("number", calllog_item.getNumber());
			            intent.putExtra("uptoTimeInclusive", calllog_item.getDate() );
			            intent.putExtra("fromTimeInclusive", previousCallLogItem.getDate());
						mContext.startActivity(intent);
					}
				});
			} else {
				v.setOnClickListener(new EditModeOnClickListener(holder.checkBoxLayout, calllog_item_holder, color));
			}
			
			
			// Returning true consumes every long press on a log row.
			v.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View v) {
		            return true;
		        }
		    });
			
			// The tag is set before any load, so BitmapWorkerTask can check in onPostExecute that
			// the view still shows this contact.
			String contactId = calllog_item.getContactId();
			if (contactId != null) {
				holder.contactImg.setTag(contactId);
				Bitmap bitmap = getBitmapFromMemCache(contactId);
				
			    if (bitmap == null) {
			    	LogManager.i("CallLogAdapter", "bitmap get from cache is null");
			    				    	
			    	// On a cache miss the photo loads on the shared thread pool, so several rows
			    	// can load at once.
			    	final BitmapWorkerTask task = new BitmapWorkerTask(holder.contactImg);
			        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactId);
			    } else {
			    	LogManager.i("CallLogAdapter", "bitmap get from cache is not null");
			    }
			    // On a miss this sets a null bitmap, which clears any photo left over from a
			    // recycled row until the task finishes.
			    holder.contactImg.setImageBitmap(bitmap);
			} else {
				// Clearing the tag stops a pending task for the row's previous contact from
				// setting its photo here.
				holder.contactImg.setTag(null);
				holder.contactImg.setImageResource(R.drawable.img_contact_photo_contact);
			}

			
			// In edit mode the checkbox replaces the arrow; otherwise the checkbox is removed from
			// layout.
			if ( mIsEditMode ) {
				holder.checkBoxLayout.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.INVISIBLE);
			} else {
				holder.checkBoxLayout.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.VISIBLE);
			}
			
			// Selection is drawn from mSelectedCallLogList on each bind, because a recycled view
			// still carries the previous row's tick and background.
			if (mSelectedCallLogList.contains(calllog_item_holder)) {
				if (color != null) {
					holder.checkBoxLayout.setBackgroundColor(Color.parseColor(color));
				}
				holder.tickImg.setVisibility(View.VISIBLE);
			} else {
				holder.checkBoxLayout.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
				holder.tickImg.setVisibility(View.INVISIBLE);
			}
			
			
			// The checkbox toggles selection in both modes, not only in edit mode.
			holder.checkBoxLayout.setOnClickListener(new EditModeOnClickListener(holder.checkBoxLayout, calllog_item_holder, color));
		}
		return v;
	}
	
	/**
	 * getCount, getItemViewType and getView read mItems, so they see the new list. mDateMap is not
	 * changed here, so setDateMap must keep it in step for the selection checks.
	 */
	public void refreshList(ArrayList<Object> items) {
		mItems = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Formats the date for display.
	 * 
	 * @param date
	 *            the date in milliseconds
	 * @return the string with the date
	 */
	private String formatDate(long date) {

		// Zero or negative timestamps produce an empty header.
		if (date <= 0) {
			return "";
		}

		// Both times are cut to midnight in the default time zone, so any time of day compares
		// equal to its own calendar day.
		DateTime effectiveDateTime = new DateTime(date);
		DateTime dateTimeToday = new DateTime().withMillisOfDay(0);
		DateTime dateTimeYesterday = dateTimeToday.minusDays(1);

		// yesterday and today are shown as words, other dates in full
		if (effectiveDateTime.withMillisOfDay(0).isEqual(dateTimeYesterday)) {
			return mApplication.getStringByApp(R.array.label_datetime_yesterday);			
		} else if (effectiveDateTime.withMillisOfDay(0).isEqual(dateTimeToday)) {
			return mApplication.getStringByApp(R.array.label_datetime_today);
		} else {
			// Days other than today and yesterday use the language-specific long format.
			return getFormattedDateDisplay(new Date (date));
		}
	}
	
	protected String getFormattedDateDisplay(Date date ) {
		String formattedDate = "";

		// English uses a weekday abbreviation, two-digit day, month abbreviation and four-digit
		// year.
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
			formattedDate = new SimpleDateFormat("EEE, dd MMM yyyy",
					Locale.ENGLISH).format(date);

		} else {
			// Other languages build year, month, day and weekday by hand. Calendar.MONTH is
			// zero-based, hence the plus one.
			Calendar calendar = Calendar.getInstance(mContext.getResources().getConfiguration().locale);
			calendar.setTime(date);
			int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
			String weekday = "";

			// Each of the seven Calendar day constants maps to one fixed weekday string.
			switch (dayInWeek) {
			case Calendar.SUNDAY:
				weekday = "\u65e5";
				break;
			case Calendar.MONDAY:
				weekday = "\u4e00";
				break;
			case Calendar.TUESDAY:
				weekday = "\u4e8c";
				break;
			case Calendar.WEDNESDAY:
				weekday = "\u4e09";
				break;
			case Calendar.THURSDAY:
				weekday = "\u56db";
				break;
			case Calendar.FRIDAY:
				weekday = "\u4e94";
				break;
			case Calendar.SATURDAY:
				weekday = "\u516d";
				break;
			}

			formattedDate = ""
					+ calendar.get(Calendar.YEAR)
					+ "\u5e74"
					+ (calendar.get(Calendar.MONTH) + 1)

					+ "\u6708"
					+ calendar.get(Calendar.DATE)
					+ "\u65e5"
					+ " \u661f\u671f" + weekday;

		}

		return formattedDate;
	}
	
	/**
	 * Formats the time of day for display.
	 * 
	 * @param date
	 *            the date in milliseconds
	 * @return the string with the time as HH:mm
	 */
	private String formatTime(long date) {

		// Zero or negative timestamps produce an empty time.
		if (date <= 0) {
			return "";
		}

		DateTime effectiveDateTime = new DateTime(date);
		

		// HH is the 24-hour clock, so a call at 1:05 PM prints as 13:05; the locale only changes
		// with the app language.
		DateTimeFormatter dtf = (DateTimeFormatter)DateTimeFormat.forPattern("HH:mm");
		if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese) {
			dtf = dtf.withLocale(Locale.CHINESE);
		} else if (mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English) {
			dtf = dtf.withLocale(Locale.ENGLISH);
		} else {
			dtf = dtf.withLocale(Locale.SIMPLIFIED_CHINESE);
		}
		return dtf.print(effectiveDateTime);
		
	}
	
	/**
	 * Get the resource id of a drawable by its name
	 * 
	 * @param name
	 *            the drawable name
	 * @return 0 if not found resource
	 */
	protected int getResourcesId(String name) {
		// Looks the name up among this package's drawable resources; the result is 0 when nothing
		// matches.
		return mContext.getResources().getIdentifier(name, "drawable",
				mContext.getPackageName());
	}

	/**
	 * Views of a log row, looked up once at inflate time and reused on every rebind.
	 */
	private class ViewHolder {
		RelativeLayout checkBoxLayout;
		FlexibleTextView firstnameText, lastnameText, phoneTypeText, timeText;
		ImageView tickImg, logTypeImg, arrow, contactImg, divider;
		View bottomSep;
		
	}
	
	/**
	 * Its divider field hides the inherited one; getView reaches it through a DateViewHolder
	 * reference, so header rows use this field.
	 */
	private class DateViewHolder extends ViewHolder {
		TextView dateText;
		ImageView divider;
	}
	
	/**
	 * Loads one contact photo off the UI thread, stores it in the shared cache, then sets it on
	 * the row if the row still shows that contact.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	    /**
	     * Holding the view weakly lets a scrolled-away row be collected while the load runs.
	     */
	    private final WeakReference<ImageView> imageViewReference;
	    private String mContactId;

	    public BitmapWorkerTask(ImageView imageView, View bottomSep) {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }
	    
	    public BitmapWorkerTask(ImageView imageView) {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    }
	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	// The contact id is the first argument and is kept for the tag check in onPostExecute.
	    	String contactId = params[0];
	    	mContactId = contactId;
			// Runs on a background thread; only non-null results are cached, so a failed load is
			// retried on the next bind.
			Bitmap bitmap = mContactsCoordinator.getContactImageById(contactId, true);
			
			if(bitmap != null){
				addBitmapToMemoryCache(contactId, bitmap);
			} else {
				LogManager.w("BitmapWorkerTask", "bitmap is null after decoded");
			}	
	        return bitmap;
	    }
	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	
	        // The photo is set only if the view still exists and its tag still equals this contact
	        // id, so a recycled row bound to another contact is left alone.
	        if (imageViewReference != null && bitmap != null) {
	            final ImageView imageView = imageViewReference.get();
	            if (imageView != null && mContactId.equals(imageView.getTag())) {
	                imageView.setImageBitmap(bitmap);
	            }
	        } else {
	        	LogManager.i("CallLogAdapter", "BitmapWorkerTask, onPost bitmap == null");
	        }
	    }
	}

	public HashMap<Integer, Long> getDateMap() {
		return mDateMap;
	}

	public void setDateMap(HashMap<Integer, Long> dateMap) {
		mDateMap = dateMap;
	}
	
	/**
	 * Returns a new list holding only the log rows, in list order.
	 */
	public ArrayList<CallLogListItem> getItems() {
		ArrayList<CallLogListItem> results = new ArrayList<CallLogListItem>();
		for (Object item : mItems) {
			if (item instanceof CallLogListItem) {
				results.add((CallLogListItem)item);
			}
		}
		return results;
	}
	
	/**
	 * Returns the live list itself, date rows included.
	 */
	public ArrayList<Object> getOriginalItems() {
		return mItems;
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		LogManager.i("CallLogAdapter", "addBitmapToMemoryCache, key:" + key);
		// Only logs whether the key exists; put always runs and replaces any earlier bitmap for
		// that key.
		if (getBitmapFromMemCache(key) == null) {
			LogManager.i("CallLogAdapter", "addBitmapToMemoryCache, cache does not contain that key");
		} else {
			LogManager.i("CallLogAdapter", "addBitmapToMemoryCache, cache contains that key, skip putting");
		}
	    mMemoryCache.put(key, bitmap);
	}
	
	private Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	/**
	 * Adds every log row not yet selected; the contains check keeps duplicates out when it is
	 * called twice.
	 */
	public void checkAllCallLog() {
		for (Object callLogListItem : mItems) {
			if (callLogListItem instanceof CallLogListItem) {
				if (!mSelectedCallLogList.contains((CallLogListItem)callLogListItem)) {
					mSelectedCallLogList.add((CallLogListItem)callLogListItem);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public void uncheckAllCallLog() {
		mSelectedCallLogList.clear();
		notifyDataSetChanged();
	}
	
	public void setIsEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		notifyDataSetChanged();
	}
	
	public boolean isSelectedAll() {
		// With 5 items of which 2 are date rows in mDateMap, this is true once 3 rows are
		// selected.
		return mSelectedCallLogList.size() == mItems.size() - mDateMap.size();
	}
	
	public boolean isSelectedSome() {
		// Compares only mItems and mDateMap sizes; the selection list is not consulted.
		return (mItems.size() - mDateMap.size() > 0); 
	}
	
	/**
	 * Toggles one row's selection and updates the checkbox directly, without a rebind. effectView
	 * must be a RelativeLayout whose first child is the tick.
	 */
	private class EditModeOnClickListener implements View.OnClickListener {

		View effectView;
		CallLogListItem calllog_item;
		String color;
		
		EditModeOnClickListener(View effectView, CallLogListItem calllog_item, String color) {
			this.effectView = effectView;
			this.calllog_item = calllog_item;
			this.color = color;
		}
		
		@Override
		public void onClick(View v) {
			if (mSelectedCallLogList.contains(calllog_item)) {
				mSelectedCallLogList.remove(calllog_item);
				effectView.setBackgroundResource(R.drawable.shape_rect_checkbox_bg);
				View tickView = ((RelativeLayout)effectView).getChildAt(0);
				tickView.setVisibility(View.INVISIBLE);
				// The listener hears onNothingSelected only when the last selection is removed,
				// and onSelectedItem on every add.
				if (mSelectedCallLogList.size() == 0) {
					mListener.onNothingSelected();
				}
				
			} else {		
				mSelectedCallLogList.add(calllog_item);
				
				if (color != null) {
					effectView.setBackgroundColor(Color.parseColor(color));
				}
				View tickView = ((RelativeLayout)effectView).getChildAt(0);
				tickView.setVisibility(View.VISIBLE);
				
				mListener.onSelectedItem();
			}
			
		}
		
	}
	
	/**
	 * Each selected row adds its displayed call log followed by any hidden grouped logs, so the
	 * result can be longer than the selection.
	 */
	public ArrayList<CallLogItem> getSelectedCallLogList () {
		ArrayList<CallLogItem> results = new ArrayList<CallLogItem>();
		for (CallLogListItem callLogListItem : mSelectedCallLogList) {
			CallLogItem callLogItem = callLogListItem.getDisplayCallLog();
			results.add(callLogItem);
			if ( callLogListItem.getHiddenCallLogGroup() != null && callLogListItem.getHiddenCallLogGroup().size() > 0) {
				results.addAll(callLogListItem.getHiddenCallLogGroup());
			}
			
		}
		return results;
	}
	
	
}
