/*
 * Native-extension entry point that reads its first argument as a string and forwards it to the
 * extension context's Log method.
 */
package com.evmeren.quantcast.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.evmeren.quantcast.QuantcastExtensionContext;

/**
 * Function that logs a non-empty string.
 */

public class LogFunction implements FREFunction {
  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    QuantcastExtensionContext cnt =(QuantcastExtensionContext) context;
    Log.d("QuantcastANE", "LogFunction()");

    try {
      String message = args[0].getAsString();
      // Unlike the init function, an empty message is dropped silently and no error is dispatched.
      if(!message.equals(""))  {
	  cnt.Log(message);    	  
      }

    } catch(IllegalStateException e) {
        Log.d("QuantcastANE", "Illegal State");
    } catch(FRETypeMismatchException e) {
        Log.d("QuantcastANE", "Type Mismatch");
    } catch(FREInvalidObjectException e) {
        Log.d("QuantcastANE", "Invalid Object");
    } catch(FREWrongThreadException e) {
        Log.d("QuantcastANE", "Wrong Thread");
    }
    return null;
  }

}
