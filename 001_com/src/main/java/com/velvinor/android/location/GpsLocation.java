/*
 * Construction alone starts location updates and schedules the timeout check on a shared
 * single-thread executor. Failure callbacks can therefore arrive on that thread, while fixes come
 * through the location manager. gpsReady, set by onLocationChanged and read by the timeout task,
 * decides whether the timeout reports failure. Only a failure removes updates, and the coordinates
 * field moves to each new fix.
 */
package com.velvinor.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.velvinor.android.constants.LibraryNumericValues;
import com.velvinor.android.debug.MBLogger;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Requests coarse, low-power location updates. It reports success with a lat:lon string on the
 * first fix, or after moving at least GPS_MIN_DIST meters from coordinates. It reports failure when no
 * provider is enabled or no fix arrives within GPS_TIMEOUT seconds.
 */
public class GpsLocation implements LocationListener {

	private static final String TAG = "GpsLocation";

	/**
	 * Static, so every instance's timeout check queues on the same single thread.
	 */
	private static final ScheduledExecutorService timeoutWorker = Executors
			.newSingleThreadScheduledExecutor();

	/**
	 * Static and overwritten by each constructor, so stopGpsUpdate uses whichever manager was
	 * fetched last.
	 */
	private static LocationManager locationMgr;

	private String bestProvider;

	private String coordinates;

	private GpsLocationListener locationHandler;

	/**
	 * Volatile because the timeout task reads it on the executor thread.
	 */
	private volatile boolean gpsReady;

	protected GpsLocation(Context ctx, GpsLocationListener handler, String coordinates) {

		MBLogger.writeLog(TAG, "Initializing gps controller");

		this.coordinates = coordinates;

		locationHandler = handler;

		locationMgr = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria crt = new Criteria();
		crt.setAccuracy(Criteria.ACCURACY_COARSE);
		crt.setCostAllowed(false);
		crt.setPowerRequirement(Criteria.POWER_LOW);
		crt.setSpeedRequired(false);

		// true limits the choice to enabled providers; null means none matches, which goes
		// straight to failure.
		bestProvider = locationMgr.getBestProvider(crt, true);

		MBLogger.writeLog(TAG, "Best provider " + bestProvider);

		if (null != bestProvider) {
			MBLogger.writeLog(TAG, "Best provider found");
			
			gpsReady = false;
			
			locationMgr.requestLocationUpdates(bestProvider,
					LibraryNumericValues.GPS_MIN_TIME,
					LibraryNumericValues.GPS_MIN_DIST, this);

			// TimerTask serves only as a Runnable here; it runs once and does nothing if any fix,
			// even a null one, already set gpsReady.
			timeoutWorker.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!gpsReady) {
						MBLogger.writeLog(TAG, "Timeout GPS Location");
						errorReceived();
					}
				}
			}, LibraryNumericValues.GPS_TIMEOUT, TimeUnit.SECONDS);
		} else {
			// With no provider, the failure callback runs inside the constructor, before the
			// factory returns.
			errorReceived();
		}
	}

	private void errorReceived() {
		
		MBLogger.writeLog(TAG, "GPS error Received");
		
		locationHandler.gpsFailedResponse();
		
		stopGpsUpdate();
	}

	private void stopGpsUpdate() {
		// No provider means no updates were requested, so there is nothing to remove.
		if (null != bestProvider) {

			MBLogger.writeLog(TAG, "stop GpsUpdate");

			locationMgr.removeUpdates(this);
		}
	}

	/**
	 * Great-circle distance by the spherical law of cosines. The central angle in degrees is
	 * multiplied by 60 nautical miles per degree, 1.1515 to statute miles, 1.609344 to kilometres
	 * and 1000 to meters. One degree of arc gives about 111,190 m.
	 */
	private static double CalculateDistance(double lat1, double lng1,
			double lat2, double lng2) {

		double distance;

		double delta = lng1 - lng2;

		distance = Math.sin(Degree2Radian(lat1)) * Math.sin(Degree2Radian(lat2))
				+ Math.cos(Degree2Radian(lat1)) * Math.cos(Degree2Radian(lat2))
				* Math.cos(Degree2Radian(delta));

		// For two identical points, rounding can push the cosine just above 1, so acos returns
		// NaN; NaN fails the threshold check, which counts as no movement.
		distance = Radian2Degree(Math.acos(distance));

		distance = 60.0 * distance * 1.1515 * 1.609344 * 1000.0;

		return distance;
	}

	private static double Degree2Radian(double d) {
		return d * Math.PI / 180.0;
	}

	private static double Radian2Degree(double r) {
		return r * 180.0 / Math.PI;
	}

	public void onLocationChanged(Location loc) {
		
		MBLogger.writeLog(TAG, "onLocationChanged");
		
		gpsReady = true;

		if (null != loc) {
			// lat:lon, the same form that is split from coordinates below.
			String coordinatesForMapping = new StringBuilder().append(loc.getLatitude())
					.append(":").append(loc.getLongitude()).toString();

			MBLogger.writeLog(TAG, "Location coordinates : lat = "
					+ coordinatesForMapping);

			MBLogger.writeLog(TAG, "xy from cache :" + coordinates);

			// No cached value means no earlier fix, so the first fix is reported unconditionally.
			if (coordinates != null) {

				// coordinates must be lat:lon with two parseable doubles, otherwise parseDouble throws.
				String[] homeCo = coordinates.split(":");

				double traveledDistance = CalculateDistance(loc.getLatitude(),
						loc.getLongitude(), Double.parseDouble(homeCo[0]),
						Double.parseDouble(homeCo[1]));

				MBLogger.writeLog(TAG, "Travelled distance in meters = "
						+ traveledDistance);

				// Example: moving 0.01 degrees of latitude is about 1,112 m, which meets the 1000
				// m threshold and is reported.
				if (traveledDistance >= LibraryNumericValues.GPS_MIN_DIST) {

					locationHandler.gpsSuccessResponse(coordinatesForMapping);

				} else {
					
					MBLogger.writeLog(TAG, "Location did not change");
					
				}

			} else {

				locationHandler.gpsSuccessResponse(coordinatesForMapping);

			}
			
			// Updated after every fix, reported or not, so the next distance is measured from this
			// fix; steps each under GPS_MIN_DIST never add up to a report.
			coordinates = coordinatesForMapping;

		}
	}

	public void onProviderDisabled(String provider) {
		MBLogger.writeLog(TAG, "onProviderDisabled");
	}

	public void onProviderEnabled(String provider) {
		MBLogger.writeLog(TAG, "onProviderEnabled " + provider);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			MBLogger.writeLog(TAG, "GPS out of service " + status);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			MBLogger.writeLog(TAG, "GPS temporarily unavailable" + status);
			break;
		case LocationProvider.AVAILABLE:
			MBLogger.writeLog(TAG, "GPS available again " + status);
			break;
		}

	}
}
