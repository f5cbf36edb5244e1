/*
 * Holds one lazily created, process-wide list of navigation listeners; finishCallLogList sends
 * onRequestFinish(1) to each listener that joined through addListener and has not left through
 * removeListener.
 */
package com.pelterel.aon.ui.comm;

import com.pelterel.aon.ui.comm.listener.ActivityNavigationListener;

import java.util.ArrayList;

public class ActivityNavigationController {

	private static ActivityNavigationController sActivityNavigationController = null;

	ArrayList<ActivityNavigationListener> mListeners = null;

	public static ActivityNavigationController getInstance() {
		if (null != sActivityNavigationController)
			return sActivityNavigationController;

		sActivityNavigationController = new ActivityNavigationController();
		return sActivityNavigationController;
	}

	public void addListener(ActivityNavigationListener listener) {
		// The list appears on the first add, so remove and finish before then do nothing.
		if (mListeners == null)
			mListeners = new ArrayList<ActivityNavigationListener>();
		mListeners.add(listener);
	}

	public void removeListener(ActivityNavigationListener listener) {
		if (mListeners == null)
			return;
		mListeners.remove(listener);
	}

	public void finishCallLogList() {
		if (mListeners == null)
			return;
		// Listeners must not add or remove themselves inside onRequestFinish; changing the list
		// mid-loop throws ConcurrentModificationException.
		for (ActivityNavigationListener tListener : mListeners)
			tListener.onRequestFinish(1);
	}
}
