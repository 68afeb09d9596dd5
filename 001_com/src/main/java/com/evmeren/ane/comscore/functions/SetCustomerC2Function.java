/*
 * Passes the C2 customer value from ActionScript to comScore once init has run. Before that, or on
 * any caught failure, an ERROR event is sent instead.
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

public class SetCustomerC2Function implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ComscoreExtensionContext cnt = (ComscoreExtensionContext)context;
		
		try 
        {
			Log.d("ComscoreANE", "SetCustomerC2Function");
			
			if(!cnt.Initialized){
				cnt.dispatchError("SetCustomerC2Function: Comscore not initalized");
			}
			else {    
	            // args[0] must be an ActionScript String. The value is read twice, once for the
	            // library and once for the log line.
	            comScore.setCustomerC2(args[0].getAsString());
	            Log.d("ComscoreANE", "Set CustomerC2: " + args[0].getAsString());
			}
        } 
		catch (IllegalStateException e){
        	// These error texts start with "Setting CustomerC2" rather than the class name used in
        	// the not-initialized message, so listeners that match on the text must allow both
        	// forms.
        	cnt.dispatchError("Setting CustomerC2: Illegal State Exception");
        }
        catch (FRETypeMismatchException e) 
        {
        	cnt.dispatchError("Setting CustomerC2: Type Mismatch Exception");
        } 
        catch (FREInvalidObjectException e) 
        {
        	cnt.dispatchError("Setting CustomerC2: Invalid Object Exception");
        }
        catch (FREWrongThreadException e)
        {
        	cnt.dispatchError("Setting CustomerC2: Wrong Thread Exception");
        }
		return null;
	}
}
