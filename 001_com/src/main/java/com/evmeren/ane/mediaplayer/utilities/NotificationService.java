/*
 * Runs each notification command as a short-lived Android service. onStartCommand maps the intent
 * action to a call on the shared player service, stops itself and returns START_NOT_STICKY, so the
 * system does not restart it. While alive, the instance is published in
 * MediaPlayerExtensionContext.NotificationService, and onDestroy clears that reference. The static
 * Enabled flag gates commands: once a close action sets it to false, only close actions get
 * through until something sets it back.
 */
package com.evmeren.ane.mediaplayer.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class NotificationService extends Service {
    
    /**
     * Shared by all instances and starts true; in this class only the close action changes it.
     */
    public static Boolean Enabled = true;
    
    @Override
    public void onCreate() {
        debug("onCreate");
        // Publishes this instance so the extension side can reach the running service.
        MediaPlayerExtensionContext.NotificationService = this;
    }
    
    @Override
    public void onDestroy() {
        debug("onDestroy");
        MediaPlayerExtensionContext.NotificationService = null;
    }
    
    @Override
    public void onStart(Intent intent, int id) {
        debug("onStart");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        debug("onBind");
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        debug("onStartCommand");
        try {
            String action = intent.getAction();
            
            debug("Action: " + action + " ::: " + Enabled);
            
            // close passes even when disabled, so pausing and clearing the notification still work
            // after an earlier close.
            if ( !Enabled && !action.equals( "close" ) ){
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            
            // This early return, and the ones around it, stop the service as the end does.
            if (MediaPlayerExtensionContext.Service == null){
                debug("Extension doesn't have service set!");
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            // A busy player drops the command instead of queueing it, so a notification tap
            // arriving during that time has no effect.
            if (MediaPlayerExtensionContext.Service.isBusy){
                debug("Player is busy, bail!");
                // Bail, we're busy
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            
            debug("Player not busy");
            
            try{
                // These are separate ifs rather than else-ifs, but an action matches at most one
                // of them because the compared names all differ.
                if (action.equals( "playpause" )){
                    MediaPlayerExtensionContext.Service.playpause(false);
                }
                if (action.equals( "next" )){
                    MediaPlayerExtensionContext.Service.next();
                }
                if (action.equals( "previous" )){
                    MediaPlayerExtensionContext.Service.previous();
                }
                if (action.equals( "close" )){
                    // Disabling first means any non-close command that arrives later is stopped at
                    // the Enabled check above.
                    Enabled = false;
                    MediaPlayerExtensionContext.Service.pause();
                    MediaPlayerExtensionContext.Service.clearNotification();
                }
                if (action.equals( "show" )){
                    MediaPlayerExtensionContext.Service.show();
                }
            } 
            catch (NullPointerException e) {
                // Is service null?
                if (MediaPlayerExtensionContext.Service != null){
                    // On a failure while running the command, the player service is asked to leave
                    // the foreground with true, which also removes its notification.
                    MediaPlayerExtensionContext.Service.stopForeground(true);
                }
            }
            catch (Exception e) {
                if (MediaPlayerExtensionContext.Service != null){
                    MediaPlayerExtensionContext.Service.stopForeground(true);
                }
            }
        }
        catch (RuntimeException ex){
            debug("RuntimeException: " + ex.getMessage());
        } 
        catch (Exception ex){
            debug("Error: " + ex.getMessage() );
        }
        
        // Every path that reaches the end also stops the service, so each command is handled by a
        // fresh start.
        stopSelf();
        
        return Service.START_NOT_STICKY;
    }
    
    /**
     * Logs under the shared tag only when MediaPlayerExtensionContext.DebugEnabled is set.
     */
    private void debug(String $msg){
        if (MediaPlayerExtensionContext.DebugEnabled){
            Log.d( MediaPlayerExtensionContext.TAG, "NotificationService: " + $msg );
        }
    }
}
