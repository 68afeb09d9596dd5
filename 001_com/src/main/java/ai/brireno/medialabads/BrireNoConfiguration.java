/*
 * Holds the settings for one ad unit: values the app sets through the Builder (size, color,
 * listeners, targeting, user data) and values copied from the ANA auth client for that unit
 * (cohort id, refresh interval, expiry, ad server, interstitial pacing, partner configs). The
 * Builder validates the unit name and size and calls refreshFromAna() at once; ad views and
 * interstitials call refreshFromAna() again after ANA reports it is initialized and go on only if
 * isConfigLoaded() is true. Fields are plain mutable state with package-private setters, so code
 * holding the instance can change it after build().
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class BrireNoConfiguration {
    private String adUnitName;
    private String cohortId;
    private AdServer adServer;
    private AdSize adSize;
    /**
     * Whole seconds between refreshes, derived from the auth client's milliseconds; 0 until a
     * refresh succeeds.
     */
    private int refreshSeconds;
    private int backgroundColor = Color.BLACK;
    private int userAge;
    private UserGender userGender = UserGender.NONE;
    /**
     * -1 until refreshFromAna() copies an expiry from the auth client.
     */
    private long expiryTime = -1;
    private long lastUpdated;
    /**
     * Set true only when refreshFromAna() finds an auth client for adUnitName; never set back to
     * false.
     */
    private boolean configLoaded = false;
    /**
     * Changed only through setCategories(); refreshFromAna() reads the server's categories for the
     * ad size but does not store them here.
     */
    private String[] categories;
    private BrireNoAdView.BannerAdListener bannerAdListener;
    private BrireNoInterstitialAd.InterstitialListener interstitialListener;
    /**
     * Replaced wholesale by each successful refreshFromAna(), so targeting set through the Builder
     * is overwritten by the server's map at that point.
     */
    private Map<String, String> customTargeting;
    private double showProbability;
    private int minSkipCount;
    private int maxInterstitials;
    private Map<SdkPartner, JsonObject> partnerConfigs;
    private ArrayList<View> friendlyObstructions;

    // getters

    String getAdUnitName() {
        return adUnitName;
    }

    String getCohortId() {
        return cohortId;
    }

    AdSize getAdSize() {
        return adSize;
    }

    AdServer getAdServer() {
        return adServer;
    }

    int getRefreshSeconds() {
        return refreshSeconds;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    BrireNoAdView.BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    BrireNoInterstitialAd.InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    int getUserAge() {
        return userAge;
    }

    UserGender getUserGender() {
        return userGender;
    }

    Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    long getExpiryTime() {
        return expiryTime;
    }

    double getShowProbability() {
        return showProbability;
    }

    int getMinSkipCount() {
        return minSkipCount;
    }

    int getMaxInterstitials() {
        return maxInterstitials;
    }

    String[] getCategories() {
        return categories;
    }

    long getLastUpdated() {
        return lastUpdated;
    }

    Map<SdkPartner, JsonObject> getPartnerConfigs() {
        return partnerConfigs;
    }

    ArrayList<View> getFriendlyObstructions() {
        return friendlyObstructions;
    }

    boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Does nothing until ANA is initialized. Looks up the auth client keyed by adUnitName and
     * copies its values over this configuration; if the map or the unit is missing it only warns
     * and tracks an event, leaving configLoaded unchanged.
     */
    void refreshFromAna() {
        if (Ana.getInstance().isInitialized()) {
            Map<String, AuthClient> authMap = Ana.getInstance().getAuthClients();

            if (authMap != null) {
                AuthClient authClient = authMap.get(getAdUnitName());

                if (authClient != null) {
                    setCohortId(authClient.getCohortId());
                    // Integer division truncates, e.g. 30000 ms gives 30 seconds and 1500 ms gives
                    // 1.
                    setRefreshSeconds((int) authClient.getRefreshMillis() / 1000);
                    setExpiryTime(authClient.getExpiryTime());
                    // An unrecognised server name maps to NONE.
                    setAdServer(AdServer.fromString(authClient.getAdServerName()));
                    setShowProbability(authClient.getShowProbability());
                    setMinSkipCount(authClient.getMinSkipCount());
                    setMaxInterstitials(authClient.getMaxInterstitials());
                    setLastUpdated(authClient.getLastUpdated());
                    setCustomTargeting(authClient.getCustomTargeting());
                    setPartnerConfigs(authClient.getPartnerConfigs());

                    // The first server category is parsed as the ad size and, if it differs from
                    // the size given to the Builder, replaces it after logging an error; an empty
                    // or absent list keeps the Builder's size.
                    if (authClient.getCategories() != null && authClient.getCategories().length > 0) {
                        AdSize newAdSize = AdSize.fromString(authClient.getCategories()[0]);


                        if (adSize != newAdSize) {
                            Log.e("BrireNoConfiguration", "Conflicting ad sizes found. " +
                                "Please verify you have passed the correct AdSize in the " +
                                "BrireNoConfiguration Builder. Contact Example Ads for support. Ad unit: " +
                                adUnitName);

                            adSize = newAdSize;
                        }
                    }
                    // Reached whenever an auth client is present, even if it sent no categories.
                    configLoaded = true;
                } else {
                    AdLogger.warn("BrireNoConfiguration", "Ad Unit Not Found");
                    EventTracker2.getInstance().track("Ad Unit Not Found", new Pair<>("extra", adUnitName));
                }
            } else {
                AdLogger.warn("BrireNoConfiguration", "Ad Unit Map Not Found");
                EventTracker2.getInstance().track("Ad Unit Map Not Found", new Pair<>("extra", adUnitName));
            }
        }
    }

    // setters

    private BrireNoConfiguration() {
        // private constructor
    }

    void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    void setCohortId(String cohortId) {
        this.cohortId = cohortId;
    }

    void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    void setMinSkipCount(int minSkipCount) {
        this.minSkipCount = minSkipCount;
    }

    void setMaxInterstitials(int maxInterstitials) {
        this.maxInterstitials = maxInterstitials;
    }

    void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    void setAdServer(AdServer adServer) {
        this.adServer = adServer;
    }

    private void setPartnerConfigs(Map<SdkPartner, JsonObject> configs) {
        partnerConfigs = configs;
    }

    void setRefreshSeconds(int refreshSeconds) {
        this.refreshSeconds = refreshSeconds;
    }

    void setBannerAdListener(BrireNoAdView.BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    void setInterstitialListener(BrireNoInterstitialAd.InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    void setUserGender(UserGender userGender) {
        this.userGender = userGender;
    }

    /**
     * Stores the map reference itself, so later edits made through
     * BrireNoAdView.setCustomTargeting act on this same object.
     */
    void setCustomTargeting(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;

    }

    void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    void setShowProbability(double showProbability) {
        this.showProbability = showProbability;
    }

    void setCategories(String[] categories) {
        this.categories = categories;
    }

    /**
     * Builds a fresh configuration from this one's unit name, size, color, listeners, targeting
     * and user fields; server-derived values come from the new Builder's own refreshFromAna()
     * rather than being copied.
     */
    BrireNoConfiguration rebuild(Context context) {
        BrireNoConfiguration.Builder builder = new BrireNoConfiguration.Builder(getAdUnitName(), getAdSize());
        return builder.setBackgroundColor(backgroundColor)
            .setBannerAdListener(bannerAdListener)
            .setCustomTargeting(customTargeting)
            .setInterstitialAdListener(interstitialListener)
            .setUserAge(userAge)
            .setUserGender(userGender)
            .build(context);
    }

    void setFriendlyObstructions(ArrayList<View> friendlyObstructions) {
        this.friendlyObstructions = friendlyObstructions;
    }

    public enum SdkPartner {
        AMAZON, UNKNOWN;

        /**
         * Matches names case-insensitively; null or any unmatched name yields UNKNOWN.
         */
        public static BrireNoConfiguration.SdkPartner fromString(String name) {
            for (BrireNoConfiguration.SdkPartner partner: SdkPartner.values()) {
                if (partner.toString().equalsIgnoreCase(name)) {
                    return partner;
                }
            }

            return UNKNOWN;
        }
    }

    public enum AdServer {
        DFP, MOPUB, NONE;

        /**
         * Case-insensitive match, e.g. "dfp" gives DFP; anything else, including null, logs an
         * error and yields NONE.
         */
        public static AdServer fromString(String name) {
            for (AdServer server: AdServer.values()) {
                if (server.toString().equalsIgnoreCase(name)) {
                    return server;
                }
            }

            Log.e("BrireNoConfiguration", "Unknown ad server");
            return NONE;
        }
    }

    public static class Builder {
        private BrireNoConfiguration configuration;

        /**
         * Throws for a null or empty ad unit name or a null size, then pulls server values
         * immediately, so a size from ANA may already replace the one passed in.
         */
        public Builder(String adUnitName, AdSize adSize) {
            if (TextUtils.isEmpty(adUnitName)) {
                throw new IllegalArgumentException("Valid ad unit name required");
            }
            if (adSize == null) {
                throw new IllegalArgumentException("Valid ad size required");
            }

            this.configuration = new BrireNoConfiguration();
            this.configuration.setAdUnitName(adUnitName);
            this.configuration.setAdSize(adSize);
            this.configuration.refreshFromAna();
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.configuration.setBackgroundColor(backgroundColor);
            return this;
        }

        public Builder setBannerAdListener(BrireNoAdView.BannerAdListener listener) {
            this.configuration.setBannerAdListener(listener);
            return this;
        }

        /**
         * Applied after the constructor's refreshFromAna(), so it overrides server targeting until
         * the next refresh.
         */
        public Builder setCustomTargeting(Map<String, String> targeting) {
            this.configuration.setCustomTargeting(targeting);
            return this;
        }

        public Builder setFriendlyObstructions(ArrayList<View> views) {
            this.configuration.setFriendlyObstructions(views);
            return this;
        }

        public Builder setInterstitialAdListener(BrireNoInterstitialAd.InterstitialListener listener) {
            this.configuration.setInterstitialListener(listener);
            return this;
        }

        public Builder setUserAge(int age) {
            this.configuration.setUserAge(age);
            return this;
        }

        public Builder setUserGender(UserGender userGender) {
            this.configuration.setUserGender(userGender);
            return this;
        }

        /**
         * Returns the same instance each time without copying; the context is not read, and later
         * setter calls on this Builder still change the returned object.
         */
        public BrireNoConfiguration build(Context context) {
            return this.configuration;
        }
    }
}
