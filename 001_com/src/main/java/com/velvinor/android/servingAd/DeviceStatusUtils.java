/*
 * Tracks whether a call is ringing or active, and whether the music stream is muted. It registers
 * itself for call-state changes when constructed and tells its listener whenever a change leaves
 * the phone busy.
 */
package com.velvinor.android.servingAd;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velvinor.android.debug.MBLogger;

class DeviceStatusUtils extends PhoneStateListener{
	private static final int MUTE = 0;
	private Context context;
	
	private boolean phoneBusy;
	private DeviceStatusUtilsListener listener;
	
	public DeviceStatusUtils(Context context, DeviceStatusUtilsListener listener){
		this.context = context;
		this.listener = listener;
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		// Registration happens in the constructor, so phoneBusy stays false until the first
		// call-state callback arrives.
		telephonyMgr.listen(this,PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	boolean isInSilentMode()
	{
		boolean isSilentMode = false;
		int musicVolume;
		
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		musicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    
		// Only a music volume of exactly zero counts as silent; ringer mode is not consulted.
		isSilentMode = (musicVolume == MUTE) ? true : false;
	   
		return isSilentMode;
	}	
	
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		MBLogger.writeLog("PHONE STATE", "phone state = " + state);
        switch(state){
	        // Off-hook falls through to ringing, so both mark the phone busy; idle and any other
	        // state clear the flag.
	        case TelephonyManager.CALL_STATE_OFFHOOK:				
	        case TelephonyManager.CALL_STATE_RINGING:
        		phoneBusy = true;
        		break;
	        default:
        		phoneBusy = false;
        }

        // The listener hears only about busy states, once per callback; going back to idle clears
        // the flag silently.
        if (phoneBusy) listener.onPhoneBusy();
	}
	
	public boolean isPhoneBusy(){
		return phoneBusy;
	}
}
