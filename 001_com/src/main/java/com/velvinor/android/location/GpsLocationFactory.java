/*
 * Public way to create a GpsLocation, whose constructor is protected; creating one starts location
 * requests immediately.
 */
package com.velvinor.android.location;

import android.content.Context;

public class GpsLocationFactory {
	public static GpsLocation getGpsLocation (Context ctx,
			GpsLocationListener handler, String coordinates) {
		return new GpsLocation(ctx, handler, coordinates);
	}
}
