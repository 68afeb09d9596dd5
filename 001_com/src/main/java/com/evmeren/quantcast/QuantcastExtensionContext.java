/*
 * Exposes QuantcastClient measurement calls to ActionScript as init, start, stop and log, and
 * sends replies back as status events. Initialize only stores the key and sets the client's
 * logging to match _debug. The key is first used by Start, so Initialize must come first,
 * otherwise Start passes the initial value of _key. Start, Stop and Log each wrap their client
 * call in a try block that turns any exception into an ERROR event with a fixed text.
 */
package com.evmeren.quantcast;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evmeren.quantcast.functions.InitFunction;
import com.evmeren.quantcast.functions.LogFunction;
import com.evmeren.quantcast.functions.StartFunction;
import com.evmeren.quantcast.functions.StopFunction;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.HashMap;
import java.util.Map;

public class QuantcastExtensionContext extends FREContext {

    public static String VERSION = "0.2";

    private String _key = "";

    private String TAG = "QuantcastANE";
    private boolean _debug = false;

    public QuantcastExtensionContext() {

        debug("QuantcastExtensionContext()");

    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        debug("getFunctions()");

        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("init", new InitFunction());
        functionMap.put("start", new StartFunction());
        functionMap.put("stop", new StopFunction());
        functionMap.put("log", new LogFunction());

        return functionMap;
    }

    public void Initialize(String key) {
        debug("Initialize(" + key + ")");
        _key = key;
        // Client logging follows _debug, which starts false, so it stays off unless that flag is
        // changed.
        QuantcastClient.enableLogging(_debug);
        dispatchEvent("INITIALIZED", VERSION);
    }

    public void Start() {
        debug("Start()");
        try {
            // Needs the Activity from the runtime. STARTED is sent only if the call returns
            // without throwing.
            QuantcastClient.activityStart(getActivity(), _key, null, null);
            dispatchEvent("STARTED");
        } catch (Exception e) {
            dispatchError("Error Starting");
        }
    }

    public void Stop() {
        debug("Stop");
        try {
            QuantcastClient.activityStop();
            // STOPPED is sent only if activityStop returns without throwing.
            dispatchEvent("STOPPED");
        } catch (Exception e) {
            dispatchError("Error Stopping");
        }
    }

    public void Log(String message) {
        debug("Log(" + message + ")");
        try {
            // The caller's message is passed as the event name. LOGGED is sent only once the call
            // returns without throwing.
            QuantcastClient.logEvent(message);
            dispatchEvent("LOGGED");
        } catch (Exception e) {
            dispatchError("Error Logging");
        }
    }



    @Override
    public void dispose() {
        // Logs whatever the value of _debug is. Nothing is released here.
        Log.d(TAG, "QuantcastExtensionContext.dispose()");
    }

    private void debug(String msg){
        if (_debug){
            // getActivity may throw IllegalStateException. When it does, neither the Activity nor
            // msg is logged, only the exception name, and the caller carries on.
            try{
                Log.d(TAG, "Activity: " + this.getActivity());
            Log.d(TAG, "QuantcastExtensionContext: " + msg);
            } catch(IllegalStateException e){
                Log.d(TAG, "QuantcastExtensionContext: " + "IllegalStateException");
            }

        }
    }


    public void dispatchError(String message){
        try {
            debug("Error: " + message);
            // Any exception from dispatching is caught and only logged.
            this.dispatchStatusEventAsync("ERROR", message);
        } catch (Exception e) {
            debug(e.getMessage());
        }
    }

    public void dispatchEvent(String eventName, String message){
        try {
            debug("Dispatching: " + eventName + " - " + message);
            // The event name becomes the status code and the message becomes the level.
            this.dispatchStatusEventAsync(eventName, message);
        } catch (Exception e) {
            debug(e.getMessage());
        }
    }

    public void dispatchEvent(String eventName){
        // Events without a payload carry "OK" as their message.
        this.dispatchEvent(eventName, "OK");
    }

}
