/*
 * Passes the publisher secret from ActionScript to comScore once init has run. Otherwise, or on
 * any caught failure, an ERROR event is sent and null is returned.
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

public class SetPublisherSecretFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ComscoreExtensionContext cnt = (ComscoreExtensionContext)context;

		try 
        {
			Log.d("ComscoreANE", "SetPublisherSecretFunction");
			
			if(!cnt.Initialized){
				cnt.dispatchError("SetPublisherSecretFunction: Comscore not initalized");
			}
			else {
				comScore.setPublisherSecret(args[0].getAsString());
				// Unlike the C2 setter, this log line leaves out the value itself.
				Log.d("ComscoreANE", "Set Publisher Secret");
	
			}
        } 
		catch (IllegalStateException e){
        	// Each exception kind maps to its own ERROR text prefixed "Setting Publisher Secret",
        	// so the ActionScript side can tell a bad argument type from a wrong thread.
        	cnt.dispatchError("Setting Publisher Secret: Illegal State Exception");
        }
        catch (FRETypeMismatchException e) 
        {
        	cnt.dispatchError("Setting Publisher Secret: Type Mismatch Exception");
        } 
        catch (FREInvalidObjectException e) 
        {
        	cnt.dispatchError("Setting Publisher Secret: Invalid Object Exception");
        }
        catch (FREWrongThreadException e)
        {
        	cnt.dispatchError("Setting Publisher Secret: Wrong Thread Exception");
        }

		return null;
	}
}
