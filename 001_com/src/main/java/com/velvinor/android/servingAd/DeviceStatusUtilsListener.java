/*
 * Callback through which DeviceStatusUtils reports a call-state change that leaves the phone busy.
 */
package com.velvinor.android.servingAd;

public interface DeviceStatusUtilsListener {
	public void onPhoneBusy();
}
