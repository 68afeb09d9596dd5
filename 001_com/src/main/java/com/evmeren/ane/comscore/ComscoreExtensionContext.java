/*
 * Context that exposes the comScore library to ActionScript by function name and holds the state
 * those functions share. getFunctions maps each name to a function object that keeps no state of
 * its own. InitFunction sets Initialized, and the setters and the active/inactive functions check
 * it before calling the library. Every function reports back through dispatchError or
 * dispatchEvent, which send asynchronous status events rather than return values.
 */
package com.evmeren.ane.comscore;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evmeren.ane.comscore.functions.EnableAutoUpdateFunction;
import com.evmeren.ane.comscore.functions.EnteredForegroundFunction;
import com.evmeren.ane.comscore.functions.ExitedForegroundFunction;
import com.evmeren.ane.comscore.functions.InitFunction;
import com.evmeren.ane.comscore.functions.SetActiveFunction;
import com.evmeren.ane.comscore.functions.SetCustomerC2Function;
import com.evmeren.ane.comscore.functions.SetInactiveFunction;
import com.evmeren.ane.comscore.functions.SetPublisherSecretFunction;

import java.util.HashMap;
import java.util.Map;

public class ComscoreExtensionContext extends FREContext {

	private String TAG = "ComscoreANE";

	/*
	 * Flag to make sure the service was initialized
	 */
	public boolean Initialized = false;

	/*
	 * Flag controls debug output
	 */
	private boolean _debug = true;

	/*
	 * Constructor
	 */
	public ComscoreExtensionContext() {
		Log.d(TAG, "ComscoreExtensionContext()");
	}

	/*
	 * Dispose the Context
	 */
	@Override
	public void dispose() {
		Log.d(TAG, "ComscoreExtensionContext.dispose()");
	}

	/*
	 * Register the Context functions
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and new function instances are built on every call. The keys are the names
		// ActionScript passes when it calls into the extension, so renaming one breaks those
		// callers.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("init", new InitFunction());
		functionMap.put("setCustomerC2", new SetCustomerC2Function());
		functionMap.put("setPublisherSecret", new SetPublisherSecretFunction());
		functionMap.put("setActive", new SetActiveFunction());
		functionMap.put("setInactive", new SetInactiveFunction());
		functionMap.put("enableAutoUpdate", new EnableAutoUpdateFunction());
		functionMap.put("enteredForeground", new EnteredForegroundFunction());
		functionMap.put("exitedForeground", new ExitedForegroundFunction());
		return functionMap;
	}

	/*
	 * Dispatch Events
	 */
	public void dispatchError(String error) {
		try {
			debug("Emit Error: " + error);
			// The event code is always "ERROR" and the error text travels as the event level. Any
			// exception thrown while dispatching is logged and swallowed, so the calling function
			// still returns normally.
			this.dispatchStatusEventAsync("ERROR", error);
		} catch (Exception e) {
			debug(e.getMessage());
		}
	}

	public void dispatchEvent(String event, String message) {
		try {
			debug("Dispatching: " + event + " - " + message);
			this.dispatchStatusEventAsync(event, message);
		} catch (Exception e) {
			debug(e.getMessage());
		}
	}

	public void dispatchEvent(String event) {
		this.dispatchEvent(event, "OK");
	}

	/*
	 * Outputs log based on _debug boolean
	 */
	private void debug(String msg) {
		// _debug is private and set to true, so every debug message is logged under the
		// ComscoreANE tag.
		if (_debug) {
			Log.d(TAG, "MediaPlayerExtensionContext: " + msg);
		}
	}
}
