/*
 * Shared facade over AonSecondaryNumberDbHandler: it builds and inserts records, updates and
 * deletes them by id, and filters query results by status. getInstance creates the single instance
 * with the first context given and keeps it until destroyInstance clears it.
 */
package com.pelterel.aon.logic.common;

import android.content.Context;

import com.pelterel.aon.logic.storage.AonSecondaryNumberDbHandler;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class SecondaryNumberHandler {
	
	private static SecondaryNumberHandler sInstance = null;
	private Context mContext = null;
	
	private AonSecondaryNumberDbHandler mDbHandler = null;
	
	private SecondaryNumberHandler(Context context) 
	{
		mContext = context;
		mDbHandler = AonSecondaryNumberDbHandler.getInstance(context);
	}
	
	
	/**
	 * Not synchronized; the context from the first call is kept, and later ones are ignored.
	 */
	public static SecondaryNumberHandler getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new SecondaryNumberHandler(context);
		}
		return sInstance;
	}
	
	/**
	 * Only drops the reference; the next getInstance builds a fresh instance with its own context.
	 */
	public static void destroyInstance()
	{
		LogManager.d("2ndNumH", "destroy 2ndNum");
		sInstance = null;
	}
	
	public SecondaryNumber addSecondaryNumber(String primaryMsisdn, String msisdn, String prefix, String label, String color, 
		String incomingCallsTo, boolean showCallId, long expiryTime, SecondaryNumber.Status status, String aonId, String nextBillDate, String plan, boolean ableToDelete)
	{		
		// The id starts at 0 and is replaced below by the long that insert returns, cast to int.
		SecondaryNumber number = new SecondaryNumber(0, prefix, primaryMsisdn);
		number.setMsisdn(msisdn);
		number.setLabel(label);
		number.setColor(color);
		number.setIncomingCallsTo(incomingCallsTo);
		number.setIsShowCallId(showCallId);
		number.setExpiryTime(expiryTime);
		number.setStatus(status);
		number.setAonId(aonId);
		number.setNextBillDate(nextBillDate);
		number.setAbleToDelete(ableToDelete);
		number.setPlan(plan);
		
		int id = (int) mDbHandler.insert(number);
		number.setId(id);
		
		return number;
	}
	
	public boolean updateSecondaryNumber(SecondaryNumber number)
	{
		return mDbHandler.update(number, number.getId());
	}
	
	public SecondaryNumber removeSecondaryNumber(String id)
	{
		// Reads the record before deleting it so it can be returned; the id must parse as an int,
		// or parseInt throws after the query has already run.
		SecondaryNumber number = mDbHandler.queryById(id);
		mDbHandler.delete(Integer.parseInt(id));
		
		return number;
	}
	
	public ArrayList<SecondaryNumber> getSecondaryNumber(String primaryMsisdn, int sortField, boolean isAsc)
	{
		return mDbHandler.query(primaryMsisdn, sortField, isAsc);
	}
	public SecondaryNumber getSecondaryNumber(String msisdn)
	{
		return mDbHandler.queryByMsisdn(msisdn);
	}
	
	
	
	/**
	 * Keeps the entries whose status is Suspend. The size check comes before the status test, so
	 * with expiringSoon the loop ends after the first match and returns at most one entry.
	 */
	public ArrayList<SecondaryNumber> getSuspendSecondaryNumber(String primaryMsisdn, int limit, boolean fullField, boolean expiringSoon)
	{		
		ArrayList<SecondaryNumber> numberList = mDbHandler.query(primaryMsisdn, limit, fullField);
		ArrayList<SecondaryNumber> newList = new ArrayList<SecondaryNumber>();
		for(SecondaryNumber number: numberList)
		{
			if (expiringSoon && newList.size() == 1)
			{
				break;
			}
			if (number.getStatus() == SecondaryNumber.Status.Suspend)
			{
				newList.add(number);
			}
		}
		return newList;		
	}
	
	/**
	 * Filters like getSuspendSecondaryNumber, but for the Expired status.
	 */
	public ArrayList<SecondaryNumber> getExpirySecondaryNumber(String primaryMsisdn, int limit, boolean fullField, boolean expiringSoon)
	{		
		ArrayList<SecondaryNumber> numberList = mDbHandler.query(primaryMsisdn, limit, fullField);
		ArrayList<SecondaryNumber> newList = new ArrayList<SecondaryNumber>();
		
		for(SecondaryNumber number: numberList)
		{
			if (expiringSoon && newList.size() == 1)
			{
				break;
			}
			if (number.getStatus() == SecondaryNumber.Status.Expired)
			{
				newList.add(number);
			}
		}		
		return newList;		
	}
	
	/**
	 * Keeps only Active entries, in the query's sort order.
	 */
	public ArrayList<SecondaryNumber> getActiveSecondaryNumber(String primaryMsisdn, int sortField, boolean isAsc)
	{		
		ArrayList<SecondaryNumber> numberList = mDbHandler.query(primaryMsisdn, sortField, isAsc);
		ArrayList<SecondaryNumber> newList = new ArrayList<SecondaryNumber>();
		for(SecondaryNumber number: numberList)
		{
			if (number.getStatus() == SecondaryNumber.Status.Active)
			{
				newList.add(number);
			}
		}
		return newList;		
	}	
	
	public boolean hasFixLineAon(Context context, String msisdn){
		boolean result = false;
		// Uses the shared instance rather than this one; it is the same object unless
		// destroyInstance ran after this one was obtained.
		SecondaryNumberHandler numHandler = SecondaryNumberHandler.getInstance(context);
		ArrayList<SecondaryNumber> nums = numHandler.getSecondaryNumber(msisdn, SecondaryNumber.FIELD_ID, true);
		
		// True as soon as any number under this primary MSISDN carries the fixed-line flag set by
		// setMsisdn.
		for(SecondaryNumber num: nums){
			if(num.isFixLineNumber()){
				result = true;
				break;
			}
		}
		return result;
	}
}
