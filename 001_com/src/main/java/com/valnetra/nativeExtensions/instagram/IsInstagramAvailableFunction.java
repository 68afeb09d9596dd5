/*
 * Answers the ActionScript availability query by wrapping the static context's isInstagram()
 * result in an FREObject, so createContext must have run first.
 */
package com.valnetra.nativeExtensions.instagram;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsInstagramAvailableFunction implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject returnObject = null;
        try {
			// The passed-in context is ignored; the static one is used.
			returnObject = FREObject.newObject(InstagramExtension.context.isInstagram());
		} catch (FREWrongThreadException e) {
			// On a wrong-thread failure, null is returned.
			e.printStackTrace();
		}
		return returnObject;
	}

}
