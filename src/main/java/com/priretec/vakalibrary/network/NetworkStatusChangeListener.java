/*
 * Has a single method, so it can be implemented with a lambda.
 */
package com.priretec.vakalibrary.network;

/**
 * Told by NetworkManager when the connectivity status changes.
 */
public interface NetworkStatusChangeListener {
	void onNetworkStatusChanged(NetworkStatus status);
}
