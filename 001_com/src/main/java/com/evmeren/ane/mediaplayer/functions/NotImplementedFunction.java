/*
 * Handler for names in the function map that have no behaviour, giving ActionScript null.
 */
package com.evmeren.ane.mediaplayer.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotImplementedFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The arguments are ignored.
		return null;
	}

}
