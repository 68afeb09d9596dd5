/*
 * Native-extension entry point that calls Stop on the extension context and ignores its arguments.
 * Every exception is logged with the same "Illegal State" text, and null is always returned.
 */
package com.evmeren.quantcast.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evmeren.quantcast.QuantcastExtensionContext;

/**
 * Function that will log a stop call too QuantCast.  
 */

public class StopFunction implements FREFunction {
  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    QuantcastExtensionContext cnt =(QuantcastExtensionContext) context;
    Log.d("QuantcastANE", "StopFunction()");

    try {
        cnt.Stop();
    } catch(Exception e) {
        Log.d("QuantcastANE", "Illegal State");
    } 
    return null;
  }

}
