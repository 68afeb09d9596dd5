/*
 * Forwards auto-update settings from ActionScript to the comScore library once init has run, and
 * turns failures into ERROR events instead of exceptions.
 */
package com.evmeren.ane.comscore.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.comscore.analytics.comScore;
import com.evmeren.ane.comscore.ComscoreExtensionContext;

public class EnableAutoUpdateFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ComscoreExtensionContext cnt = (ComscoreExtensionContext)context;
		Log.d("ComscoreANE", "EnableAutoUpdateFunction");
		
		try 
        {
			if(!cnt.Initialized){
				cnt.dispatchError("EnableAutoUpdateFunction: Comscore not initalized");
			}
			else {
				// args[0] is read as the foreground interval and args[1] as the background flag. A
				// wrong ActionScript type raises FRETypeMismatchException, which is caught below.
				int foregroundInterval = args[0].getAsInt();
				boolean backgroundEnabled = args[1].getAsBool();
				comScore.enableAutoUpdate(foregroundInterval, backgroundEnabled);
				Log.d("ComscoreANE", "Set Auto Update: " + args[0].getAsInt() + " - " + args[1].getAsBool());
			}
        } 
		catch (IllegalStateException e){
        	// Each caught exception becomes an ERROR event naming this function and the exception
        	// kind. The method still returns null, so ActionScript learns of a failure only
        	// through status events.
        	cnt.dispatchError("EnableAutoUpdateFunction: Illegal State Exception");
        }
        catch (FRETypeMismatchException e) 
        {
        	cnt.dispatchError("EnableAutoUpdateFunction: Type Mismatch Exception");
        } 
        catch (FREInvalidObjectException e) 
        {
        	cnt.dispatchError("EnableAutoUpdateFunction: Invalid Object Exception");
        }
        catch (FREWrongThreadException e)
        {
        	cnt.dispatchError("EnableAutoUpdateFunction: Wrong Thread Exception");
        }
		return null;
	}
}
