/*
 * Single no-argument callback signalling that number selection has finished.
 */
package com.pelterel.aon.ui.setup.listener;

public interface DoneChooseAonListener {
	void onDoneChooseAon();
}
