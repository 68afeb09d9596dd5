/*
 * Starts the app process: builds the dependency component and stores it on AdAnalytics, requests
 * the messaging token and starts the analytics client with one publisher configuration. It then
 * flags a cold start in shared preferences, loads remote config defaults before fetching, and
 * clears a cached ad unit value that names certain networks.
 */
package com.telnevia.mobile

import android.app.Application
import android.util.Log
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import di.AdAnalytics
import di.AppComponentFactory
import listeners.MessagingTaskListener

class TelneviaApp : Application() {
    override fun onCreate() {
        super.onCreate()

        val builder = AppComponentFactory.builder()
        builder.application(this)
        val appComponent = builder.build()

        // The component is stored in a static field before any later step runs, so code reached
        // from onCreate onward can read it.
        AdAnalytics.appComponent = appComponent

        // The token request is asynchronous; the listener gets the result later, after onCreate
        // has returned.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(MessagingTaskListener.INSTANCE)

        val myPublisherConfig = PublisherConfiguration.Builder().publisherId("YOUR_COMSCORE_PUBLISHER_ID")
                .build()

        Analytics.getConfiguration().addClient(myPublisherConfig)
        Analytics.start(this)

        val prefs = this.getSharedPreferences("TelneviaPrefs", MODE_PRIVATE)
        // apply writes to disk in the background.
        prefs.edit().putBoolean("IsColdAppStart", true).apply();

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Defaults are set first so config reads return them until the fetch and activate below
        // finish; that fetch is not awaited.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()

        // Drop cached ad units that name the MoPub or Amazon networks
        val mediationPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        val cachedAdUnits = mediationPrefs.getString("ai.brireno.ad_units", null);
        // Only a whole-value, case-insensitive match clears the key: "MoPub" or "AMAZON" is
        // cleared, but "mopub,admob" is kept.
        if ((cachedAdUnits != null && cachedAdUnits.equals("mopub", ignoreCase = true)) ||
                (cachedAdUnits != null && cachedAdUnits.equals("amazon", ignoreCase = true))) {
            mediationPrefs.edit()
                    .putString("ai.brireno.ad_units", null)
                    .apply();
            Log.v("SampleApp", "Cleared cached ad units");
        }

    }

    companion object {
        const val INITIAL_FLAG = 0;
    }
}
