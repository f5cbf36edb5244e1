/*
 * Runs background polling for incoming SMS and MMS for one primary number: each secondary number
 * gets one SMS and one MMS thread that loop on HessianHandler, pass each message to the registered
 * AonChatReceiverListener objects and then acknowledge it. Runnables and their threads sit in
 * parallel lists, index i of each belonging to the same entry. startRecieveMessage fills the lists
 * and schedules a repeating check on a Handler that restarts threads which died without being
 * stopped; stopReceiveMessage flags every runnable and reports termination from a watcher thread.
 * addReceiver and removeReceiver adjust the lists afterwards.
 */
package com.pelterel.aon.logic.chat;

import android.content.Context;
import android.os.Handler;

import com.caucho.hessian.client.HessianConnectionException;
import com.pelterel.aon.logic.common.AonException;
import com.pelterel.aon.logic.messaging.HessianHandler;
import com.priretec.aon.messaging.entity.MMSMessageWithMediaAttachments;
import com.priretec.aon.messaging.entity.ReceiveMMSResp;
import com.priretec.aon.messaging.entity.ReceiveSMSResp;
import com.priretec.aon.messaging.entity.SMSMessage;
import com.priretec.aon.messaging.entity.SMSMessageSentDateImpl;
import com.priretec.vakalibrary.LogManager;

import java.util.ArrayList;

public class AonChatReceiver {
	private static final String TAG = "AonChatReceiver";
	private static AonChatReceiver sInstance = null;
	/**
	 * Pause in milliseconds after a connection or AonException failure before the receive loop
	 * retries.
	 */
	private static final int WAIT_ON_RECEIVE_ERROR = 2000;

	/**
	 * Event codes given to dispatchEvent to pick the listener callback.
	 */
	private static final int EVENT_RECEIVE_MESSAGE_TERMINATED = 1;
	private static final int EVENT_RECEIVE_MESSAGE_TERMINATING = 2;
	private static final int EVENT_SMS_RECEIVED = 3;
	private static final int EVENT_MMS_RECEIVED = 4;
	private static final int EVENT_INVALID_SESSION = 5;
	private static final int EVENT_USER_NOT_FOUND = 6;
	private static final int EVENT_NOT_AUTH = 7;
	
	private static final int CHECK_ALIVE_DELAY = 30*1000; // 30s
	
	private HessianHandler mHessianHandler = null;
	private Handler mThreadAliveHandler = null;
	
	/**
	 * Created in the constructor and never replaced; the runnable and thread lists stay null until
	 * startRecieveMessage.
	 */
	private ArrayList<AonChatReceiverListener> mListeners = null;
	/**
	 * Parallel to the thread lists: every add or remove touches both at the same index, which
	 * keepThreadAlive and removeReceiver rely on.
	 */
	private ArrayList<ReceiveSmsRunnable> mSmsRunnables = null;
	private ArrayList<ReceiveMmsRunnable> mMmsRunnables = null;
	private ArrayList<Thread> mSmsThreads = null;
	private ArrayList<Thread> mMmsThreads = null;
	/**
	 * Cleared at the start of stopReceiveMessage, before the old threads have actually ended.
	 */
	private boolean isStartedReceiveMessage = false;
	
	/**
	 * Reposts itself after each check, so it repeats every 30 s until stopReceiveMessage removes
	 * it.
	 */
	private Runnable mCheckAliveRunnable = new Runnable(){
		public void run() {
			keepThreadAlive();
			mThreadAliveHandler.postDelayed(mCheckAliveRunnable, CHECK_ALIVE_DELAY);
		}		
	};
	
	/**
	 * Private Constructor
	 */
	private AonChatReceiver(Context context){
		LogManager.e(TAG, "AonChatReceiver constructor, " + (mThreadAliveHandler == null));
		mListeners = new ArrayList<AonChatReceiverListener>();
		mHessianHandler = HessianHandler.getInstance(context);
		// The no-argument Handler binds to the calling thread's Looper, so the first getInstance
		// call must come from a thread that has one, and the liveness checks then run on that
		// thread.
		mThreadAliveHandler = new Handler();
}
	
	/**
	 * Get the single instance of AonChatReceiver
	 * @param context
	 * @return The single instance of AonChatReceiver
	 */
	public static AonChatReceiver getInstance(Context context){
		// The instance keeps the HessianHandler and Handler built from the first call's context.
		synchronized(context){
			if (sInstance == null){
				sInstance = new AonChatReceiver(context);
			}
		}
		return sInstance;
	}

	/**
	 * Destroy the singleton of AonChatReceiver
	 */
	public static void destroyInstance(){
		// Only drops the reference: the old instance's threads and posted check keep running
		// unless stopReceiveMessage was called first.
		sInstance = null;
	}	
	
	/**
	 * Runs on the caller's thread, usually a receiver thread, calling each listener in order; an
	 * exception from one listener skips the rest and reaches the caller. Unknown codes do nothing.
	 */
	private void dispatchEvent(int what, Object param) throws Exception{
		if (mListeners != null){
			for (AonChatReceiverListener l : mListeners){
				switch(what){
					case EVENT_RECEIVE_MESSAGE_TERMINATED:
						l.onMessageReceiverTerminated();
						break;
					
					case EVENT_RECEIVE_MESSAGE_TERMINATING:
						l.onMessageReceiverTerminating();
						break;
						
					case EVENT_SMS_RECEIVED:
						l.onSmsChatReceived((SMSMessageSentDateImpl)param);
						break;
					
					case EVENT_MMS_RECEIVED:
						l.onMmsChatReceived((MMSMessageWithMediaAttachments)param);
						break;
						
					case EVENT_INVALID_SESSION:
						l.onInvalidSession();
						break;
						
					case EVENT_USER_NOT_FOUND:
						l.onUserNotFound();
						break;
						
					case EVENT_NOT_AUTH:
						l.onNotAuth();
						break;	
				}
			}
		}
	}
		
	public void setChatReceiverListener(AonChatReceiverListener l){
		// Duplicates, judged by equals, are ignored, so a listener is called once per event.
		if (!mListeners.contains(l)){
			mListeners.add(l);
		}
	}

	public void removeChatReceiverListener(AonChatReceiverListener l){
		mListeners.remove(l);
	}
	
	public void stopReceiveMessage(){
		// Repeated calls after the first stop return here.
		if (!isStartedReceiveMessage){
			return;
		}
		if (mSmsRunnables == null && mMmsRunnables == null){
			return;
		}
		
		if (mSmsRunnables != null){
			LogManager.d(TAG, "going to stop all sms runnables");
			for (ReceiveSmsRunnable smsRun: mSmsRunnables){
				// Only sets the flag; a thread blocked in a receive call ends after that call
				// returns, and its runnable stays in the list.
				smsRun.stopTask();	
			}
		}
		if (mMmsRunnables != null){
			LogManager.d(TAG, "going to stop all mms runnables");
			for (ReceiveMmsRunnable mmsRun: mMmsRunnables){
				mmsRun.stopTask();	
			}
		}		
		if (mThreadAliveHandler != null){
			// A later startRecieveMessage posts the check again, so removing it here keeps only
			// one chain of checks running.
			mThreadAliveHandler.removeCallbacks(mCheckAliveRunnable);	
		}
		
		LogManager.d(TAG, "going to shutdown executorService now");
		isStartedReceiveMessage = false;	
		// Waits on its own thread so the caller returns at once; the terminating and terminated
		// events reach listeners on this thread.
		Thread t = new Thread(){
			public void run(){				
				ArrayList<ReceiveSmsRunnable> smsRunnables = mSmsRunnables;
				ArrayList<ReceiveMmsRunnable> mmsRunnables = mMmsRunnables;
				ArrayList<Thread> smsThreads = mSmsThreads;
				ArrayList<Thread> mmsThreads = mMmsThreads;
				// dispatch event
				try{
					dispatchEvent(EVENT_RECEIVE_MESSAGE_TERMINATING, null);
				}
				catch(Exception e){
					LogManager.e(TAG, "ERR: dispatch event MSG_TERMINATING", e);
				}
				
				int countSmsAlive = 0;
				int countMmsAlive = 0;
				long id = System.currentTimeMillis();
				LogManager.d(TAG, "await termination (id): " + id);
				while(true){
					try{
						countSmsAlive = 0;
						countMmsAlive = 0;
						int sizeSms = 0;
						int sizeMms = 0;
						if (smsRunnables != null){
							sizeSms = smsRunnables.size();
						}
						if (mmsRunnables != null){
							sizeMms = mmsRunnables.size();
						}
						// Threads are counted only when the matching runnable list is non-empty;
						// e.g. with two secondaries and one SMS thread still blocked, the log
						// shows 1/0 and it sleeps 10 s before counting again.
						if (sizeSms > 0){
							for (Thread t: smsThreads){	
								countSmsAlive+=(t.isAlive() ? 1 : 0);
							}
						}
						if (sizeMms > 0){
							for (Thread t: mmsThreads){	
								countMmsAlive+=(t.isAlive() ? 1 : 0);
							}
						}
						if (countSmsAlive > 0 || countMmsAlive > 0){
							LogManager.d(TAG, "await (" + id + ") sleep...(" + countSmsAlive + "/" + countMmsAlive + ")");
							Thread.sleep(10*1000);  // 10s
						}
						else{
							break;
						}
					}
					catch(InterruptedException e){
						// An interrupt only logs and loops again, so the wait ends only when no
						// counted thread is alive.
						e.printStackTrace();
					}
				}	
				LogManager.d(TAG, "terminated (id): " + id);	
				
				// dispatch event
				try{
					dispatchEvent(EVENT_RECEIVE_MESSAGE_TERMINATED, null);
				}
				catch(Exception e){
					LogManager.e(TAG, "ERR: dispatch event MSG_TERMINATED", e);
				}
			}
		};
		t.start();
	}
	
	public boolean isStartedReceiveMessage(){
		// Reports the started state, not whether any thread is still alive.
		if (mSmsRunnables != null && mMmsRunnables != null && isStartedReceiveMessage){
			return true;
		}
		else{	
			return false;
		}
	}
	
	/**
	 * For each dead thread whose runnable was not stopped, stops that runnable and appends a new
	 * runnable and thread with the same numbers, token and session, keeping the lists parallel.
	 * The dead entry stays with its stop flag set, so it is not restarted again and removeReceiver
	 * later drops it.
	 */
	private void keepThreadAlive(){
		try{
			if (mSmsThreads != null){
				// Size is read once, so SMS entries appended in this pass are checked next time;
				// the MMS loop below reads the size each step and also visits its new, already
				// started entries.
				int size = mSmsThreads.size();
				LogManager.v(TAG, "keepThreadAlive...sms:" + size);
				for (int i=0; i<size;i++){
					Thread t = mSmsThreads.get(i);
					LogManager.v(TAG, "thread " + t.getName() + ": " + t.isAlive() + ", " + t.isInterrupted());
					if (!t.isAlive()){	
						LogManager.v(TAG, "thread dead! " + t.getName() + ". *following logic not being tested!");
						// if this is not a stop task, should restart it - not being tested!
						if (!mSmsRunnables.get(i).isStopTask()){
							LogManager.v(TAG, "thread dead unexpectedly! restart it!");							
							mSmsRunnables.get(i).stopTask();
							ReceiveSmsRunnable smsRun = new ReceiveSmsRunnable(mSmsRunnables.get(i).getPrimary(), 
									mSmsRunnables.get(i).getSecondary(), 
									mSmsRunnables.get(i).getSmcToken(), 
									mSmsRunnables.get(i).getSessionId());
							mSmsRunnables.add(smsRun);
							Thread th = new Thread(smsRun, "sms-t" + System.currentTimeMillis());
							mSmsThreads.add(th);
							th.start();
						}
					}
				}
			}
			if (mMmsThreads != null){
				LogManager.v(TAG, "keepThreadAlive...mms:" + mMmsThreads.size());
				for (int j=0; j < mMmsThreads.size(); j++){
					Thread t = mMmsThreads.get(j);
					LogManager.v(TAG, "thread " + t.getName() + ": " + t.isAlive() + ", " + t.isInterrupted());
					if (!t.isAlive()){	
						LogManager.v(TAG, "thread dead! " + t.getName() + ". *following logic not being tested!");
						// if this is not a stop task, should restart it - not being tested!
						if (!mMmsRunnables.get(j).isStopTask()){
							LogManager.v(TAG, "thread dead unexpectedly! restart it!");
							mMmsRunnables.get(j).stopTask();
							ReceiveMmsRunnable mmsRun = new ReceiveMmsRunnable(mMmsRunnables.get(j).getPrimary(), 
									mMmsRunnables.get(j).getSecondary(), 
									mMmsRunnables.get(j).getSmcToken(), 
									mMmsRunnables.get(j).getSessionId());								
							mMmsRunnables.add(mmsRun);
							Thread th = new Thread(mmsRun, "mms-t" + System.currentTimeMillis());
							mMmsThreads.add(th);
							th.start();
						}
					}
				}	
			}
		}
		catch(IndexOutOfBoundsException e){
			// the runnable list may have been altered elsewhere
			LogManager.v(TAG, "keepThreadAlive:IndexOutOfBoundsException, ignore, probably somewhere else altered runnable list");
		}
	}
	
	/**
	 * Null or empty secondaries return at once and leave running receivers untouched. Otherwise
	 * old runnables are flagged, not awaited, so old and new threads can overlap briefly. Each
	 * secondary, duplicates included, gets one SMS and one MMS thread; e.g. two numbers give four
	 * threads.
	 */
	public void startRecieveMessage(Context context, String primary, ArrayList<String> secondaries, String smcToken, String sessionId){
		LogManager.d(TAG, "startRecieveMessage:" + secondaries);
		if (secondaries == null || secondaries.size() == 0){
			return;
		}
	
		// step1: stop existed runnables
		stopReceiveMessage();

	    // step2: start new runnables
	    synchronized(this){
	    	// initialize ArrayList
	    	mSmsRunnables = new ArrayList<ReceiveSmsRunnable>();
	    	mSmsThreads = new ArrayList<Thread>();
			for (String number: secondaries){
		    	ReceiveSmsRunnable smsRun = new ReceiveSmsRunnable(primary, number, smcToken, sessionId);
		    	mSmsRunnables.add(smsRun);
		    	Thread t = new Thread(smsRun, "sms-t" + System.currentTimeMillis());
		    	mSmsThreads.add(t);
		    	t.start();
			}
			// initialize ArrayList
			mMmsRunnables = new ArrayList<ReceiveMmsRunnable>();	
	    	mMmsThreads = new ArrayList<Thread>();
			for (String number: secondaries){
				ReceiveMmsRunnable mmsRun = new ReceiveMmsRunnable(primary, number, smcToken, sessionId); 
				mMmsRunnables.add(mmsRun);
		    	Thread t = new Thread(mmsRun, "mms-t" + System.currentTimeMillis());
		    	mMmsThreads.add(t);
		    	t.start();
			}	    	
	    }
	    isStartedReceiveMessage = true;
	    // First liveness check 30 s from now; the stop above removed any earlier one.
	    mThreadAliveHandler.postDelayed(mCheckAliveRunnable, CHECK_ALIVE_DELAY);	    
	}	
	
	/**
	 * Built from the SMS list, which keeps stopped and dead entries until removeReceiver drops
	 * them, so a restarted number can appear twice and numbers stay listed after
	 * stopReceiveMessage.
	 */
	public ArrayList<String> getNumbersStartedReceiveMessage(){
		ArrayList<String> numbers = new ArrayList<String>();
		if (mSmsRunnables == null){
			return numbers;
		}
		for (ReceiveSmsRunnable run: mSmsRunnables){
			numbers.add(run.getSecondary());
		}
		return numbers;
	}
	
	/**
	 * Needs startRecieveMessage to have run, since the MMS list is used whenever the SMS list
	 * exists. Step 1 flags matching entries of both kinds; step 2 removes every flagged entry,
	 * including ones flagged earlier by keepThreadAlive or stopReceiveMessage. Removed threads end
	 * on their own once their loop sees the flag.
	 */
	public void removeReceiver(Context context, ArrayList<String> numbers){
		if (numbers == null || numbers.size() == 0){
			return;
		}	
		if (mSmsRunnables == null){
			return;
		}
		// step1: stop
		for (String num: numbers){
			// sms
			for (ReceiveSmsRunnable sr: mSmsRunnables){
				if (sr.getSecondary().equals(num)){
					sr.stopTask();
				}
			}
			// mms
			for (ReceiveMmsRunnable sr: mMmsRunnables){
				if (sr.getSecondary().equals(num)){
					sr.stopTask();
				}
			}
		}
	
		// step2: remove
		synchronized(this){
			// sms
			for (int i=0; i<mSmsRunnables.size(); ){
				ReceiveSmsRunnable sr = mSmsRunnables.get(i);
				if (sr.isStopTask()){
					mSmsRunnables.remove(i);	
					mSmsThreads.remove(i);
				}
				else{
					i++;
				}
			}
			// mms
			for (int i=0; i<mMmsRunnables.size(); ){
				ReceiveMmsRunnable sr = mMmsRunnables.get(i);
				if (sr.isStopTask()){
					mMmsRunnables.remove(i);
					mMmsThreads.remove(i);
				}
				else{
					i++;
				}
			}
		}
	}
	
	/**
	 * Needs the lists from startRecieveMessage. A number already in the SMS list, even a stopped
	 * entry, is skipped; otherwise one SMS and one MMS receiver start for it with the given token
	 * and session.
	 */
	public void addReceiver(Context context, String primary, ArrayList<String> secondaries, String smcToken, String sessionId){
		if (secondaries == null || secondaries.size() == 0){
			return;
		}	
		for (String number: secondaries){	
			boolean found = false;
			// 1: check sms receiver
			for (ReceiveSmsRunnable sr: mSmsRunnables){
				if (sr.getSecondary().equals(number)){
					// already existed
					found = true;
					break;
				}
			}				
			
			if (!found){
				// 2: create a new one
				synchronized(this){
					// 2.1:sms
					ReceiveSmsRunnable smsRun = new ReceiveSmsRunnable(primary, number, smcToken, sessionId);
					mSmsRunnables.add(smsRun);
			    	Thread ts = new Thread(smsRun, "sms-t" + System.currentTimeMillis());
			    	mSmsThreads.add(ts);
			    	ts.start();
			    	// 2.2:mms
					ReceiveMmsRunnable mmsRun = new ReceiveMmsRunnable(primary, number, smcToken, sessionId);
					mMmsRunnables.add(mmsRun);
			    	Thread tm = new Thread(mmsRun, "sms-t" + System.currentTimeMillis());
			    	mMmsThreads.add(tm);
			    	tm.start();
				}
			}
		}
	}
	
	/**
	 * private implement
	 */
	private abstract class ReceiveMessageRunnable implements Runnable{
		protected String logName = null;	
		protected boolean stopTask = false;
		protected boolean pauseTask = false;
		
		protected String primary = null;
		protected String secondary = null;
		protected String sessionId = null;
		protected String smcToken = null;
		
		
		public ReceiveMessageRunnable(String primary, String secondary, String smcToken, String sessionId){
			this.primary = primary;
			this.secondary = secondary;
			this.sessionId = sessionId;
			this.smcToken = smcToken;
			this.logName = "msgRun";
		}
		
		/**
		 * Also clears the pause, so a paused loop wakes and exits after its 5 s sleep.
		 */
		public void stopTask(){
			stopTask = true;	
			pauseTask = false;
			LogManager.d(TAG, "set stop task to true for:" + secondary);
		}		
		public boolean isStopTask(){
			return stopTask;
		}
		/**
		 * Ignored once stopped, so a stopped task cannot be paused again.
		 */
		public void pauseTask(boolean pause){
			if (!stopTask){
				pauseTask = pause;
			}
		}
		public String getPrimary(){
			return new String(primary);
		}
		public String getSecondary(){
			return new String(secondary);
		}
		public String getSmcToken(){
			return new String(smcToken);
		}	
		public String getSessionId(){
			return new String(sessionId);
		}
		
		@Override
		public void run() {
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				LogManager.e(TAG, "TODO: pause when no network!!");
				receiveMessage();	
			} 
			catch(Exception e){
				e.printStackTrace();
				LogManager.e(TAG, e.getMessage());
			}
		}
			
		/**
		 * Each pass waits while paused, fetches, dispatches a non-null message, then acknowledges;
		 * ack runs even when the fetch returned null.
		 */
		protected void receiveMessage(){
			while(true && !stopTask){
				try{
					while(pauseTask == true){
						Thread.sleep(5*1000);
					}
					// Blocks on the server call; a stop set meanwhile is seen only after it
					// returns, and then exits without dispatch or ack.
					SMSMessage message = getMessage();
					if (stopTask){
						LogManager.d(TAG, "Stop task is set, break.");
						break;
					}
					// If a listener throws during dispatch, the generic catch below logs it and
					// this message's ack is skipped.
					if (message != null){
						// dispatch message event
						dispatchEvent(getReceiveType(), message);
					}
					// send ack
					LogManager.d(TAG, "going to ack");
					ack();
					LogManager.d(TAG, "sms ack-ed");
				}
				catch(HessianConnectionException ec){
					// unable to contact server
					LogManager.e(TAG, "receiverMsg " + "HessianConnectionException: " + ec.getMessage());
					// Connection failures back off 2 s and retry; the loop condition then notices
					// a stop.
					try{
						LogManager.v(TAG, "ERR->sleep...");
						LogManager.v(TAG, "isStopTask?" + isStopTask());
						Thread.sleep(WAIT_ON_RECEIVE_ERROR);
					}
					catch(Exception e1){
						LogManager.e(TAG, "receiverMsg " + "ignored Exception 1");
					}					
				}				
				catch(AonException e){
					LogManager.e(TAG, "receiverMsg " + "AonException: " + e.getMessage() + ", code:" + e.getCode());
					// Error codes map to listener events only while not stopping; INVALID_TOKEN is
					// reported as NOT_AUTH and other codes are only logged, then the loop waits 2
					// s.
					try{
						if (!stopTask){
							if ("INVALID_SESSION".equals(e.getCode())){
								dispatchEvent(EVENT_INVALID_SESSION, null);
							}
							else if ("USER_NOT_FOUND".equals(e.getCode())){
								dispatchEvent(EVENT_USER_NOT_FOUND, null);
							}
							else if ("NOT_AUTH".equals(e.getCode())){
								dispatchEvent(EVENT_NOT_AUTH, null);
							}
							else if ("INVALID_TOKEN".equals(e.getCode())){
								dispatchEvent(EVENT_NOT_AUTH, null);
							}
						}
						LogManager.v(TAG, "ERR->sleep...");
						LogManager.v(TAG, "isStopTask?" + isStopTask());
						Thread.sleep(WAIT_ON_RECEIVE_ERROR);
					}
					catch(Exception e2){
						LogManager.e(TAG, "receiverMsg " + "ignored Exception 2");
					}
				}
				catch(Exception e){
					// Any other failure, listener exceptions included, retries at once with no
					// pause.
					LogManager.e(TAG, "receiverMsg " + "Other Exception", e);
				}
			}
			
			LogManager.e(TAG, "Caution!! loop broken!!! no more receive " + logName + " from now!!!");
		}
		
		protected abstract SMSMessage getMessage() throws AonException;
		protected abstract void ack() throws AonException;
		protected abstract int getReceiveType();
	}
	
	private class ReceiveSmsRunnable extends ReceiveMessageRunnable{
		/**
		 * Set by getMessage and read by ack, so ack must follow a successful getMessage.
		 */
		ReceiveSMSResp response = null;
		public ReceiveSmsRunnable(String primary, String secondary, String smcToken, String sessionId){
			super(primary, secondary, smcToken, sessionId);
			this.logName = "smsRun";
		}
		@Override
		protected SMSMessage getMessage() throws AonException {
			LogManager.d("ReceiveSmsRunnable", "getMessage");
			response = mHessianHandler.receiveSms(primary, secondary, smcToken, sessionId);	
			return response.getMessage();
		}
		@Override
		protected void ack() throws AonException {
			mHessianHandler.acknowledgeSMSReceipt(primary, secondary, smcToken, sessionId, response.getMsgId());				
		}
		@Override
		protected int getReceiveType() {
			return EVENT_SMS_RECEIVED;
		}
	}
	
	private class ReceiveMmsRunnable extends ReceiveMessageRunnable{
		ReceiveMMSResp response = null;
		public ReceiveMmsRunnable(String primary, String secondary, String smcToken, String sessionId){
			super(primary, secondary, smcToken, sessionId);
			this.logName = "mmsRun";
		}
		@Override
		protected SMSMessage getMessage() throws AonException {
			LogManager.d("ReceiveMmsRunnable", "getMessage");
			response = mHessianHandler.receiveMms(primary, secondary, smcToken, sessionId);
			return response.getMessage();						
		}
		@Override
		protected void ack() throws AonException {
			mHessianHandler.acknowledgeMMSReceipt(primary, secondary, smcToken, sessionId, response.getMsgId());				
		}
		@Override
		protected int getReceiveType() {
			return EVENT_MMS_RECEIVED;
		}
	}
}
