/*
 * Native side of an Adobe AIR extension: getFunctions gives the runtime its one callable,
 * isInstagramAvailable, and isInstagram answers by asking the package manager for the package
 * named by INSTAGRAM_PACKAGE.
 */
package com.valnetra.nativeExtensions.instagram;

import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class InstagramExtensionContext extends FREContext {

	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("isInstagramAvailable", new IsInstagramAvailableFunction());
		return functionMap;
	}

	/**
	 * True when the Instagram app is installed on the device.
	 */
	public boolean isInstagram() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, and
			// that exception is the false case below.
			getActivity().getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void dispose() {
	}
}
