/*
 * Callbacks from GpsLocation: a lat:lon string on success, or a failure signal with no detail.
 */
package com.velvinor.android.location;

public interface GpsLocationListener {
	public void gpsSuccessResponse(String coordinatesForMapping);

	public void gpsFailedResponse();
}
