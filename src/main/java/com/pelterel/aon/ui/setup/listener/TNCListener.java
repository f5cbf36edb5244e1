/*
 * Single no-argument callback raised when terms and conditions are accepted.
 */
package com.pelterel.aon.ui.setup.listener;

public interface TNCListener {
	void onTNCAccept();
}
