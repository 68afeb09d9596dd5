/*
 * Pauses the shared player when Android reports that audio is becoming noisy, as when headphones
 * are unplugged. Other broadcast actions are only logged.
 */
package com.evmeren.ane.mediaplayer.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evmeren.ane.mediaplayer.MediaPlayerExtensionContext;

public class HeadphonesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        debug("onReceive: " + intent.getAction());
        if(intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
            try {
                // The null check comes first, so a broadcast arriving while no player service is
                // set does nothing. Pause is called only while the player reports that it is
                // playing.
                if ( MediaPlayerExtensionContext.Service != null && MediaPlayerExtensionContext.Service.getIsPlaying() ){
                    MediaPlayerExtensionContext.Service.pause();
                }
            }
            catch (RuntimeException ex){
                debug("RuntimeException: " + ex.getMessage());
            }
            catch (Exception ex){
                debug("Exception: " + ex.getMessage());
            }
        }
    }
    
    /**
     * Logs under the extension's shared tag, and only when
     * MediaPlayerExtensionContext.DebugEnabled is set.
     */
    private void debug(String $msg){
        if (MediaPlayerExtensionContext.DebugEnabled){
            Log.d( MediaPlayerExtensionContext.TAG, "HeadphonesReceiver: " + $msg);
        }
    }
    
}
