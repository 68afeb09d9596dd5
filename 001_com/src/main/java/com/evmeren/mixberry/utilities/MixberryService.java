/*
 * An Android bound Service that also implements the ad SDK listener. A client binds to it, gets
 * the instance through MixberryBinder.getService, and calls init with an extension context. init
 * stores that context and sends it an INITIALIZED event carrying this service's own version. Every
 * listener method here only logs, and none forwards to the stored context. Unbinding stops the
 * service.
 */
package com.evmeren.mixberry.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evmeren.mixberry.MixberryExtensionContext;
import com.velvinor.android.sdk.MBAdRequestError;
import com.velvinor.android.sdk.MBAdServiceListener;

public class MixberryService extends Service implements MBAdServiceListener {
    public static final int COMMAND_INITIALIZE = 1;
    private MixberryExtensionContext _context;
    /**
     * Sent with a "v" prefix, so the INITIALIZED message reads "v0.1", unlike the context's bare
     * VERSION.
     */
    private String _version = "0.1";
    /**
     * One binder per service instance. getService returns the enclosing service object directly,
     * which works for clients in the same process.
     */
    private final IBinder _binder = new MixberryBinder();
    private String TAG = "MixberryANE";
    /**
     * True by default, so this class logs, unlike the extension contexts.
     */
    private Boolean _debug = true;

    public class MixberryBinder extends Binder {
        public MixberryService getService(){
            Log.d("MixberryANE","getService()" );
            return MixberryService.this;
        }
    }

    public void init(MixberryExtensionContext cnt){
        debug("Init");
        _context = cnt;
        // The stored context is where the event goes, so cnt has to be non-null.
        _context.dispatchEvent("INITIALIZED", "v"+_version);
    }

    public void finish(){
        debug("finish()");
    }

    @Override
    public void onCreate() {
        debug("onCreate");
    }

    @Override
    public void onDestroy() {
        debug("onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        debug("onBind");
        return _binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        debug("onUnbind");
        // The service stops as soon as a client unbinds, so the next bind gets a new instance that
        // needs init again.
        stopSelf();
        return super.onUnbind(intent);
    }

    /** EVENT HANDLERS **/

    @Override
    public void onAdLoaded() {
        debug("onAdLoaded()");
    }

    @Override
    public void onAdPlayed() {
        debug("onAdPlayed()");
    }

    @Override
    public void onAdSkipped() {
        debug("onAdSkipped()");
    }

    @Override
    public void onAdWillLoad() {
        debug("onAdWillLoad()");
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
    }

    @Override
    public void onFailedToPlayAd(MBAdRequestError args) {
        debug("onFailedToPlayAd()");
    }

    @Override
    public void onStartPlayingAd() {
        debug("onStartPlayingAd()");
    }

    /** DEBUGGING **/

    private void debug(String msg) {
        if (_debug){
           Log.d(TAG, "MixberryService: " + msg);
        }
    }

    /**
     * When toast is true, the message is also shown on screen using the application context.
     */
    private void debug(String msg, Boolean toast) {
        if (_debug){
            Log.d(TAG,"MixberryService: " + msg);
            if (toast){
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
