/*
 * Serves as the AIR native extension entry point, whose createContext builds an
 * InstagramExtensionContext and publishes it through a static field that other classes read.
 */
package com.valnetra.nativeExtensions.instagram;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class InstagramExtension implements FREExtension {
	public static InstagramExtensionContext context;

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Each call replaces the previously stored context.
		context = new InstagramExtensionContext();
		return context;
	}
}
