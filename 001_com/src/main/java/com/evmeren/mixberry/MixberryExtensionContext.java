/*
 * Connects ActionScript calls to an ad service from the velvinor SDK and reports the outcomes back
 * as status events. getFunctions exposes init, loadAd and playAd, and each wrapper forwards to the
 * matching method here. init has to run first, because it creates the service and registers this
 * object as its listener. The SDK then calls the listener methods. Some of them become events
 * (LOADING, READY, PLAYING, FINISHED, ERROR_LOADING, ERROR_PLAYING), and the rest only log.
 */
package com.evmeren.mixberry;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evmeren.mixberry.functions.InitFunction;
import com.evmeren.mixberry.functions.LoadAdFunction;
import com.evmeren.mixberry.functions.PlayAdFunction;
import com.velvinor.android.constants.ResultsCodes;
import com.velvinor.android.sdk.IMBAdService;
import com.velvinor.android.sdk.MBAdCriteria;
import com.velvinor.android.sdk.MBAdRequestError;
import com.velvinor.android.sdk.MBAdServiceFactory;
import com.velvinor.android.sdk.MBAdServiceListener;
import com.velvinor.android.sdk.MBAdType;
import com.velvinor.android.sdk.MBMusicGenre;

import java.util.HashMap;
import java.util.Map;

public class MixberryExtensionContext extends FREContext implements MBAdServiceListener {
    /**
     * Sent as the message of the INITIALIZED event.
     */
    public static String VERSION = "1.1";
    private String TAG = "MixberryANE";
    /**
     * False by default, so debug() writes nothing. Set it to true to trace every call and event
     * with Log.d.
     */
    private boolean _debug = false;
    private IMBAdService _service;

    public MixberryExtensionContext() {
        debug("MixberryExtensionContext()");
    }

    /**
     * Builds a new map and new wrapper objects on each call. The keys are the names ActionScript
     * uses to call into the extension.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        debug("getFunctions()");

        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("init", new InitFunction());
        functionMap.put("loadAd", new LoadAdFunction());
        functionMap.put("playAd", new PlayAdFunction());

        return functionMap;
    }

    public void init(String key) {
        debug("init ::: " + key + "!");
        // _service is set only here; before init, loadAd and playAd report an error. The SDK gets
        // the Activity, which its banner window needs, and this object as its listener.
        _service = MBAdServiceFactory.getMBAdService(getActivity(), key, this);
        dispatchEvent("INITIALIZED", VERSION);
    }

    public void loadAd() {
        debug("loadAudioAd()");

        // The criteria are fixed to audio-only ads in the hip-hop genre. No caller input reaches
        // them.
        MBAdCriteria criteria = new MBAdCriteria();
        criteria.setAdType(MBAdType.AUDIO_ONLY);
        criteria.setMusicGenre(MBMusicGenre.HIP_HOP);
        // With no service yet, the failure goes through the same listener method as an SDK error,
        // so ActionScript gets ERROR and then ERROR_LOADING.
        if (_service == null) {
            onFailedToLoadAd(new MBAdRequestError(ResultsCodes.INVALID_API_KEY, "INVALID_APP_KEY"));
            return;
        }
        _service.loadAd(criteria);
    }

    public void playAd() {
        debug("showAd()");
        // Before init, playing is reported as a play failure with the NO_LOADED_AD code.
        if (_service == null) {
            onFailedToPlayAd(new MBAdRequestError(ResultsCodes.NO_LOADED_AD, "NO_LOADED_AD"));
            return;
        }
        // The outcome arrives later through the listener methods below, as PLAYING, FINISHED or
        // ERROR_PLAYING.
        _service.playLoadedAd();
    }


    @Override
    public void dispose() {
        // Only logs, and only when debug output is on.
        debug("dispose()");
    }

    /**
     * The class-name prefix separates these lines from the wrappers' own logs under the same tag.
     */
    private void debug(String msg) {
        if (_debug) {
            Log.d(TAG, "MixberryExtensionContext: " + msg);
        }
    }

    @Override
    public void onAdLoaded() {
        debug("onAdLoaded()");
        dispatchEvent("READY");
    }

    @Override
    public void onAdPlayed() {
        debug("onAdPlayed()");
        dispatchEvent("FINISHED");
    }

    @Override
    public void onAdSkipped() {
        debug("onAdSkipped()");
    }

    @Override
    public void onAdWillLoad() {
        debug("onAdWillLoad()");
        dispatchEvent("LOADING");
    }

    @Override
    public void onAdWillPlay() {
        debug("onAdWillPlay()");
    }

    @Override
    public void onBannerClicked() {
        debug("onBannerClicked()");
    }

    @Override
    public void onBannerDismissed() {
        debug("onBannerDismissed()");
    }

    @Override
    public void onBannerShown() {
        debug("onBannerShown()");
    }

    @Override
    public void onFailedToLoadAd(MBAdRequestError args) {
        debug("onFailedToLoadAd()");
        // Each failure sends two events: first a generic ERROR whose text joins the message and
        // code, e.g. "Failed to Load: INVALID_APP_KEY(code)", then ERROR_LOADING carrying the
        // message alone.
        dispatchError("Failed to Load: " + args.getMessage() + "(" + args.getErrorCode() + ")");
        dispatchEvent("ERROR_LOADING", args.getMessage());
    }


    @Override
    public void onFailedToPlayAd(MBAdRequestError args) {
        debug("onFailedToPlayAd()");
        // Same pair as for loading, with "Failed to Play:" and ERROR_PLAYING.
        dispatchError("Failed to Play: " + args.getMessage() + "(" + args.getErrorCode() + ")");
        dispatchEvent("ERROR_PLAYING", args.getMessage());
    }

    @Override
    public void onStartPlayingAd() {
        debug("onStartPlayingAd()");
        dispatchEvent("PLAYING");
    }


    /** EVENTS **/

    public void dispatchError(String message) {
        // Sends a status event with code ERROR and the message as its level, delivered
        // asynchronously by the runtime. An exception from dispatching is caught and only logged,
        // so a failed dispatch does not reach the caller.
        try {
            debug("Error: " + message);
            this.dispatchStatusEventAsync("ERROR", message);
        } catch (Exception e) {
            debug(e.getMessage());
        }
    }

    public void dispatchEvent(String eventName, String message) {
        try {
            debug("Dispatching: " + eventName + " - " + message);
            // The event name becomes the status code and the message becomes the level that
            // ActionScript reads.
            this.dispatchStatusEventAsync(eventName, message);
        } catch (Exception e) {
            debug(e.getMessage());
        }
    }

    public void dispatchEvent(String eventName) {
        // Events without a payload carry "OK" as their message.
        this.dispatchEvent(eventName, "OK");
    }

}
