package com.pelterel.aon.ui.comm.listener;

/**
 * methodName identifies which remote call reported the failure.
 */
public abstract interface OnHessianFailListener {
	public abstract void onHessianFailReceived(String methodName);
}
