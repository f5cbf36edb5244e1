/*
 * Single callback that confirms a chosen option, passed as a string.
 */
package com.pelterel.aon.ui.setup.listener;

public interface OTAContentListener {
	void onOTAContentConfirm(String otaOption);
}
