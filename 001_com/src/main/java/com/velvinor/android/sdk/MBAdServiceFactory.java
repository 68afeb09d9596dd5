/*
 * Public way to obtain an ad service, since MBAdService and its constructor are package-private;
 * the shorter overload creates it with no listener.
 */
package com.velvinor.android.sdk;

import android.content.Context;

public class MBAdServiceFactory {

	public static IMBAdService getMBAdService(Context context, String appId) {
		return new MBAdService(context, appId, null);
	}

	public static IMBAdService getMBAdService(Context context, String appId, MBAdServiceListener serviceCallbackHandler) {
		return new MBAdService(context, appId, serviceCallbackHandler);
	}
	
}
