/*
 * Adapts a mixed list for a ListView. Long entries are date headers in epoch millis, and
 * CallLogItem entries are call rows. getItemViewType picks one of two layouts, and each row keeps
 * a ViewHolder in its tag so recycled views skip the findViewById lookups. Call rows show a
 * 24-hour time, a call-type label and a rounded duration. Headers show a today or yesterday label,
 * or a full date chosen by app language. Count and items are read from mItems rather than
 * ArrayAdapter storage, so updates must go through refreshList. Labels come from mApplication,
 * which only the Activity-taking constructors set.
 */
package com.pelterel.aon.ui.recents;

import android.app.Activity;
import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.custom.AonFontType;
import com.pelterel.aon.ui.custom.FlexibleTextView;
import com.priretec.vakalibrary.AppLanguageInterface;
import com.priretec.vakalibrary.LogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CallLogDetailsAdapter extends ArrayAdapter<Object>
{
    private ArrayList<Object> mItems;
    /**
     * One listener instance is attached to every call row, and each bind overwrites its display
     * name and number with those of the row just bound.
     */
    private CallLogListFragment.CallLogOnClickListener mOnItemClickListener;
    private AonApplication mApplication;
    
    public CallLogDetailsAdapter(Context context, int resource) 
    {
        super(context, resource);
    }

    public CallLogDetailsAdapter(Context context, int textViewResourceId, ArrayList<Object> data)
    {
        super(context, textViewResourceId, data);
        mItems = data;
    }

    public CallLogDetailsAdapter(Context context, int textViewResourceId, ArrayList<Object> data, Activity act)
    {
        super(context, textViewResourceId, data);
        mItems = data;
        mApplication = (AonApplication)act.getApplication();
    }

    public CallLogDetailsAdapter(Context context, int textViewResourceId, ArrayList<Object> data, Activity act, CallLogListFragment.CallLogOnClickListener listener)
    {
        super(context, textViewResourceId, data);
        mItems = data;
        mApplication = (AonApplication)act.getApplication();
        mOnItemClickListener = listener;
    }

    /**
     * These values must stay within 0 to getViewTypeCount() minus 1, because ListView uses view
     * types as indices into its recycled-view pools.
     */
    private static int ROW_CALLLOG = 1;
    private static int ROW_DATE = 0;
    @Override
    public int getViewTypeCount()
    {
    	return 2;
    }
    
    @Override
    public int getItemViewType(int position)
    {
       // Any entry that is not a CallLogItem counts as a header, and getView then casts it to
       // Long.
       return (getItem(position) instanceof CallLogItem) ? ROW_CALLLOG : ROW_DATE;
    }
    
	@Override
    public int getCount() 
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return mItems.get(position);
    }

    private class ViewHolder
    {
    	FlexibleTextView timeText;
    	FlexibleTextView typeText;
    	FlexibleTextView durationText;
    }
    /**
     * Extending ViewHolder lets both holder kinds share one variable; the inherited call-row
     * fields stay unset in a header holder.
     */
    private class DateViewHolder extends ViewHolder
    {
    	TextView dateText;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder = null;
        // ListView only passes a convertView recycled from the same view type, so the tag cast
        // below matches the layout.
        boolean isDate = getItemViewType(position) == ROW_DATE;
        if(row == null) 
        {
	        LayoutInflater inflater = LayoutInflater.from(getContext());
	        if(!isDate)
	        {
		        holder = new ViewHolder();
		        row = inflater.inflate(R.layout.list_item_calllog_details, null);
		        holder.timeText = (FlexibleTextView) row.findViewById(R.id.calllog_time_text);
		        holder.typeText = (FlexibleTextView) row.findViewById(R.id.calllog_type_text);
		        holder.durationText = (FlexibleTextView) row.findViewById(R.id.calllog_duration_text);
	        }
	        else
	        {
		        holder = new DateViewHolder();
		        row = inflater.inflate(R.layout.list_item_calllog_details_date, null);
		        ((DateViewHolder)holder).dateText = (TextView) row.findViewById(R.id.calllog_date_text);
	        }
	        row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        if(isDate)
        {
	        // Header entries must be Long; any other non-CallLogItem object throws
	        // ClassCastException here.
	        long date = (Long)getItem(position);
	        ((DateViewHolder)holder).dateText.setText(formatDate(date));
        }
        else
        {
	        final CallLogItem item = (CallLogItem) mItems.get(position);
	        holder.timeText.setText(formatTime(item.getDate()));
	        holder.durationText.setText(formatDuration(item.getDuration()));
	        holder.timeText.setFontType(AonFontType.Light);
	        holder.durationText.setFontType(AonFontType.Light);
	        holder.typeText.setFontType(AonFontType.Light);
	        
	        int type = item.getType();
	        // Types other than incoming, outgoing and missed set no text, so a recycled row keeps
	        // the label it last showed.
	        switch(type)
	        {
		        case CallLog.Calls.INCOMING_TYPE:
		            holder.typeText.setText(mApplication.getStringByApp(R.array.label_calllog_type_incoming));
		        	break;
		        case CallLog.Calls.OUTGOING_TYPE:
		            holder.typeText.setText(mApplication.getStringByApp(R.array.label_calllog_type_outgoing));
		        	break;
		        case CallLog.Calls.MISSED_TYPE:
		            holder.typeText.setText(mApplication.getStringByApp(R.array.label_calllog_type_missed));
			}
	        if(mOnItemClickListener != null)
	        {
		        String displayName = "";
				String firstName = item.getFirstName();
				// Same name rule as the activity: "Ann" and "Lee" give "Ann Lee"; null or empty
				// first with "Lee" gives "Lee".
				if(firstName == null || firstName.length() == 0)
					firstName = item.getLastName();
				else
					firstName += " " + item.getLastName();
				if(firstName == null)
					firstName = "";
				displayName = firstName;
				mOnItemClickListener.setDisplayName(displayName);
		        mOnItemClickListener.setNumber(item.getNumber());
	        }
            // This also runs with a null listener, which clears any click handler left on a
            // recycled row.
            row.setOnClickListener(mOnItemClickListener);
	        
	        // consume long clicks so they do nothing
	        row.setOnLongClickListener(new View.OnLongClickListener() 
	        {
	            @Override
	            public boolean onLongClick(View v) 
	            {
	                return true;
	            }
	        });
        }
        return row;
    }
    
    public void refreshList(ArrayList<Object> items)
    {
    	LogManager.i("refreshList", "list size: " + items.size());
        mItems = items;
        notifyDataSetChanged();
    }

    private String formatDuration(long seconds)
    {
        // Traces: 0 or less gives "0" seconds; 45 gives 45 seconds; 60 gives 60 seconds; 150 gives
        // 2 minutes, truncated; 3600 gives 60 minutes; 3725 gives 1 hour 2 minutes; 3630 gives 1
        // hour alone.
        if(seconds <= 0)
        {
            return "0 " + mApplication.getStringByApp(R.array.label_seconds);
        }
        else if(seconds > 3600)
        {
            long extraHours = seconds / 3600;
            long extraMins = (seconds - 3600*extraHours)/60;
            if(extraMins >= 1)
                return extraHours + " " + mApplication.getStringByApp(R.array.label_hours) + " " + extraMins + " " + mApplication.getStringByApp(R.array.label_minutes);
            else
                return extraHours + " " + mApplication.getStringByApp(R.array.label_hours);
        }
        else if(seconds > 60)
        {
            long extraMins = seconds / 60;
            return extraMins + " " + mApplication.getStringByApp(R.array.label_minutes);
        }
        else
        {
            return seconds + " " + mApplication.getStringByApp(R.array.label_seconds);
        }
    }

    private String formatDate(long date) 
    {
        String result;
        if(date <= 0) 
            return "";

        DateTime d = new DateTime(date);
        // Both sides are cut to midnight in the default time zone, so any call on the previous
        // calendar day gets the yesterday label whatever its hour.
        DateTime today = new DateTime().withMillisOfDay(0);
        DateTime yesterday = today.minusDays(1);
        if(d.withMillisOfDay(0).isEqual(yesterday)) 
            result = mApplication.getStringByApp(R.array.label_datetime_yesterday);
        else if(d.withMillisOfDay(0).isEqual(today)) 
            result = mApplication.getStringByApp(R.array.label_datetime_today);
        else 
            result = getFormattedDateDisplay(new Date(date));
        
        return result;
    }
    
    protected String getFormattedDateDisplay(Date date)
    {
    	String resultDate = "";
    	// English uses an abbreviated weekday, two-digit day, abbreviated month and four-digit
    	// year. Other languages build year, month, day and a weekday character from Calendar
    	// fields.
    	if(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English)
    	{
    		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
    		resultDate = sdf.format(date);
    	}
    	else
    	{
		    Calendar cal = Calendar.getInstance(mApplication.getResources().getConfiguration().locale);
			cal.setTime(date);
			String dayOfWeek = "";
			switch(cal.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.MONDAY:
					dayOfWeek = "一";
					break;
				case Calendar.TUESDAY:
					dayOfWeek = "二";
					break;
				case Calendar.WEDNESDAY:
					dayOfWeek = "三";
					break;
				case Calendar.THURSDAY:
					dayOfWeek = "四";
					break;
				case Calendar.FRIDAY:
					dayOfWeek = "五";
					break;
				case Calendar.SATURDAY:
					dayOfWeek = "六";
					break;
				case Calendar.SUNDAY:
					dayOfWeek = "日";
					break;
			}
    		// Calendar.MONTH counts from 0, so 1 is added to show months 1 to 12.
    		resultDate = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月" + (cal.get(Calendar.DAY_OF_MONTH)) + "日 星期" + dayOfWeek;
    	}
    	return resultDate;
    }

    private String formatTime(long date) 
    {
        if(date <= 0) 
            return "";
        
        DateTime d = new DateTime(date);
        DateTime yesterday = new DateTime().minusDays(1);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
        DateTimeFormatter formatter2 = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");
        if(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.Chinese)
        {
        	formatter = formatter.withLocale(Locale.CHINESE);
        	formatter2.withLocale(Locale.CHINESE);
        }
        else if(mApplication.getAppLanguage() == AppLanguageInterface.AppLanguage.English)
        {
        	formatter2.withLocale(Locale.ENGLISH);
        }
        else
        {
        	formatter2.withLocale(Locale.SIMPLIFIED_CHINESE);
        }

        // The result is always 24-hour hour and minute, such as 14:05, and is "" for a
        // non-positive timestamp.
        return formatter.print(d);
    }
    
    public ArrayList<CallLogItem> getItems()
    {
    	// Returns a new list of only the call entries in their original order, with header Longs
    	// dropped.
    	ArrayList<CallLogItem> result = new ArrayList<CallLogItem>();
    	for(Object obj : mItems)
    	{
    		if(obj instanceof CallLogItem)
    			result.add((CallLogItem)obj);
    	}
    	return result;
    }
}
