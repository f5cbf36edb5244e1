/*
 * Callbacks the fragment's host activity must implement: selection changes, finished delete
 * selections, and completed loads.
 */
package com.pelterel.aon.ui.recents;

import java.util.ArrayList;

public interface CallLogListListener {

	public void onSelectedItem();
	public void onNothingSelected();
	public void onDoneSelection(ArrayList<CallLogItem> callLogList, boolean selectedAll);
	public void onCallLogListLoaded();
}
