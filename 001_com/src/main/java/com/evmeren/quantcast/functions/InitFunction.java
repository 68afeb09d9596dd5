/*
 * Native-extension entry point that reads its first argument as a key string and passes it to the
 * extension context's Initialize method. An empty key is not passed on; it is reported through
 * dispatchError as "Missing Key" instead.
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
 * Function that will initialize the Quantcast library
 */
public class InitFunction implements FREFunction {
  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    QuantcastExtensionContext cnt =(QuantcastExtensionContext) context;
    Log.d("QuantcastANE", "StartFunction()");

    try {
      String key=args[0].getAsString();
      if(!key.equals("")) {
    	  cnt.Initialize(key);
      }
      else {
    	  cnt.dispatchError("Missing Key");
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
