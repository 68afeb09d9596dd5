/*
 * Gives code outside the package its only way to get a ServingAd, which is package-private,
 * through its interface.
 */
package com.velvinor.android.servingAd;

public class ServingAdFactory {
	
	public static IServingAd getServingAdInstance() {
		// Each call returns a new ServingAd whose fields stay unset until initServingAd runs.
		return ServingAd.getInstance();
	}
}
