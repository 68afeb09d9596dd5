/*
 * Connects ActionScript calls to an Android bound MediaService and reports back through status
 * events. getFunctions gives the runtime the handler for each ActionScript function name. The
 * create handler calls setupService, which binds the service through the current activity. When
 * the system connects, the ServiceConnection stores the binder's service in the static Service
 * field and sends CREATED; the handlers then work through that field. dispose and killService both
 * release the binding through doUnbindService, and debug output is logged only while the static
 * DebugEnabled flag is on.
 */
package com.evmeren.ane.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evmeren.ane.mediaplayer.functions.CreateFunction;
import com.evmeren.ane.mediaplayer.functions.FinishFunction;
import com.evmeren.ane.mediaplayer.functions.GetIsBufferingFunction;
import com.evmeren.ane.mediaplayer.functions.GetIsInterruptedFunction;
import com.evmeren.ane.mediaplayer.functions.GetIsNotificationEnabled;
import com.evmeren.ane.mediaplayer.functions.GetIsPausedFunction;
import com.evmeren.ane.mediaplayer.functions.GetIsPlayingFunction;
import com.evmeren.ane.mediaplayer.functions.GetLockControls;
import com.evmeren.ane.mediaplayer.functions.GetPositionFunction;
import com.evmeren.ane.mediaplayer.functions.InitFunction;
import com.evmeren.ane.mediaplayer.functions.NotImplementedFunction;
import com.evmeren.ane.mediaplayer.functions.PauseFunction;
import com.evmeren.ane.mediaplayer.functions.PlayFunction;
import com.evmeren.ane.mediaplayer.functions.ResumeFunction;
import com.evmeren.ane.mediaplayer.functions.SeekToFunction;
import com.evmeren.ane.mediaplayer.functions.SetDebugFunction;
import com.evmeren.ane.mediaplayer.functions.SetInfoFunction;
import com.evmeren.ane.mediaplayer.functions.SetIsNotificationEnabled;
import com.evmeren.ane.mediaplayer.functions.SetLockControls;
import com.evmeren.ane.mediaplayer.functions.StopFunction;
import com.evmeren.ane.mediaplayer.functions.SupportedFunction;
import com.evmeren.ane.mediaplayer.utilities.MediaService;
import com.evmeren.ane.mediaplayer.utilities.NotificationService;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayerExtensionContext extends FREContext {
	
	/**
	 * Static, so every handler class reads it without a context reference; it is null until
	 * onServiceConnected runs and again after onServiceDisconnected.
	 */
	public static MediaService Service;
	public static NotificationService NotificationService;
	/**
	 * Set by the setDebug handler; debug() checks it before each log line.
	 */
	public static boolean DebugEnabled = false;
	public static String TAG = "MediaPlayerANE";
	/**
	 * Boxed Boolean, so doUnbindService tests for null separately before reading it as true or
	 * false.
	 */
	public Boolean isBound = false;
	
	public MediaPlayer mediaPlayer;
	public boolean isPlaying;
	public boolean isForwards;
	public boolean isPaused;
	public boolean isBuffering;
	public boolean isFinished;
	/**
	 * The activity used for bindService is kept so that unbindService is called on that same
	 * activity.
	 */
	private Activity _bindActivity = null;

	
	/**
	 * doUnbindService must run before _connection is cleared, because it calls unbindService only
	 * while _connection is non-null; clearing it first would leave the service bound.
	 */
	@Override
	public void dispose() {
		
		
		// The Context should de-comission itself as the Context is no
		// longer going to be used.
		doUnbindService();
		_connection = null;
	}

	/**
	 * Return a Map of the available functions that can be accessed by this Context.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		
		// Create a Map to store the functions in
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		// Add all of your functions here
		functionMap.put("isSupported", new SupportedFunction());
		// The keys are the names ActionScript uses to call into this context, and each call to
		// getFunctions builds a fresh map with new handler objects.
		functionMap.put("getPosition", new GetPositionFunction());
		functionMap.put("init", new InitFunction());
		functionMap.put("create", new CreateFunction());
		functionMap.put("pause", new PauseFunction());
		functionMap.put("play", new PlayFunction());
		functionMap.put("resume", new ResumeFunction());
		functionMap.put("seekTo", new SeekToFunction());
		functionMap.put("stop", new StopFunction());
		functionMap.put("finish", new FinishFunction());
		functionMap.put("setIsNotificationEnabled", new SetIsNotificationEnabled());
		functionMap.put("getIsNotificationEnabled", new GetIsNotificationEnabled());
		functionMap.put("setLockControls", new SetLockControls());
		functionMap.put("getLockControls", new GetLockControls());
		functionMap.put("setInfo", new SetInfoFunction());
		functionMap.put("getIsPlaying", new GetIsPlayingFunction());
		functionMap.put("getIsPaused", new GetIsPausedFunction());
		functionMap.put("getIsInterrupted", new GetIsInterruptedFunction());
		functionMap.put("getIsBuffering", new GetIsBufferingFunction());
		functionMap.put("setDebug", new SetDebugFunction());
        // The remaining keys map to NotImplementedFunction, so calls to them do nothing and return
        // null to ActionScript.
        functionMap.put("getDebugFileName", new NotImplementedFunction());
        functionMap.put("getDebugFileContents", new NotImplementedFunction());
        functionMap.put("debugFileClear", new NotImplementedFunction());
        functionMap.put("debugFileRecord", new NotImplementedFunction());
		functionMap.put("activate", new NotImplementedFunction());
		functionMap.put("reset", new NotImplementedFunction());
		return functionMap;
	}

	/**
	 * Any exception thrown while binding is caught, logged when debug is on and sent as an ERROR
	 * status event with the exception message, so it does not reach the caller.
	 */
	public void setupService()
	{
		debug("setupService");
		try {
			doBindService();
		} catch (Exception ex)
		{
			debug("Error: " + ex.getMessage());
			this.dispatchStatusEventAsync("ERROR",ex.getMessage());
		}
	}
	
	/**
	 * Releases the binding only, through the same isBound check that dispose uses.
	 */
	public void killService()
	{
		debug("killService");
		doUnbindService();
	}

	/**
	 * Service is set only when the system connects, which happens after bindService returns; CREATED
	 * is sent then, so that init finds it.
	 */
	private ServiceConnection _connection = new ServiceConnection() {

	    // The cast requires the bound service to return a MediaService.MediaBinder; Service is set
	    // here, after bindService has already returned.
	    public void onServiceConnected(ComponentName className, IBinder retService) {
	    	
	    	MediaService.MediaBinder binder = (MediaService.MediaBinder)retService;
	    	Service = binder.getService();
	    	// CREATED tells ActionScript that Service is now set, so calls such as init made after
	    	// it find the service.
	    	dispatchEvent("CREATED");
	    }

	    // Service is cleared so that the handlers with a null check report an error instead of
	    // calling a service that has gone.
	    public void onServiceDisconnected(ComponentName className) {
	    	Service = null;
	    }
	};
	
	/**
	 * BIND_AUTO_CREATE starts MediaService if it is not running, and isBound becomes true once
	 * bindService returns, before the connection callback has run.
	 */
	void doBindService() {
    	   debug("doBindService");
    	   _bindActivity = this.getActivity();
    	   _bindActivity.bindService(new Intent(_bindActivity,MediaService.class), _connection, Context.BIND_AUTO_CREATE);
    	   isBound = true;
    }

    /**
     * Unbinds only when isBound is true and then resets it, so a second call, for example
     * killService followed by dispose, does nothing.
     */
    void doUnbindService() {
    	
    	if(isBound != null && isBound)
    	{
	    	if (_connection != null) {
	    		_bindActivity.unbindService(_connection);
	    	}
	    	
    		isBound = false;
    	}
    	else if(isBound == null)
    	{
    		debug("isBound is NULL");
    	}
    }
    
    /**
     * Sends message with the level ERROR; a failure while dispatching is only logged.
     */
    public void dispatchError(String message)
    {
    	try
    	{
    		debug("Emit Error: " + message);
    		this.dispatchStatusEventAsync("ERROR",message);
    	}
    	catch(Exception ex)
    	{
    		debug(ex.getMessage());
    	}
    }
    
    /**
     * eventName becomes the status code and message the level of the async status event, and a
     * dispatch failure is logged instead of being thrown.
     */
    public void dispatchEvent(String eventName,String message)
    {
    	try
    	{
    		debug("Dispatching: " + eventName + " - " + message);
    		this.dispatchStatusEventAsync(eventName,message);
    	}
    	catch(Exception ex)
    	{
    		debug(ex.getMessage());
    	}
    }
    
    /**
     * Uses "OK" as the level, so CREATED is received with the level OK.
     */
    public void dispatchEvent(String eventName)
    {	
    	dispatchEvent(eventName,"OK");
    }
    
    /**
     * Each message gets the class-name prefix under TAG, so that the messages can be found in
     * logcat.
     */
    private void debug(String msg) {
    	if(DebugEnabled) {
        	Log.d(TAG,"MediaPlayerExtensionContext: " + msg);
    	}
    }

}
