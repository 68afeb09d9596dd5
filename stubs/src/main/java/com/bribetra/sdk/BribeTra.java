// Stand-in for the BribeTra ad SDK (an ad service, not rebuilt here): no network and no ad creative. An
// interstitial is cached on init and a rewarded ad on fetch; show plays it out through the listener's
// callbacks, and showing with nothing cached reports an error.
package com.bribetra.sdk;

import android.app.Activity;

public final class BribeTra {
    private BribeTra() {
    }

    public static final class Interstitial {
        private static BribeTraInterstitialEventListener listener;
        private static boolean cached;

        private Interstitial() {
        }

        public static void setEventListener(BribeTraInterstitialEventListener eventListener) {
            listener = eventListener;
        }

        public static void init(Activity activity) {
            cached = true;
            listener.onAdCached();
        }

        public static boolean isReady(Activity activity) {
            return cached;
        }

        public static void show(Activity activity) {
            if (!cached) {
                listener.onError("No interstitial cached");
                return;
            }
            cached = false;
            listener.onAdShown();
            listener.onAdHidden();
        }
    }

    public static final class Rewarded {
        private static BribeTraRewardedEventListener listener;
        private static boolean fetched;

        private Rewarded() {
        }

        public static void setEventListener(BribeTraRewardedEventListener eventListener) {
            listener = eventListener;
        }

        public static void fetch(Activity activity) {
            fetched = true;
            listener.onAdFetched();
        }

        public static boolean isReady(Activity activity) {
            return fetched;
        }

        public static void show(Activity activity) {
            if (!fetched) {
                listener.onError("No rewarded ad fetched");
                return;
            }
            fetched = false;
            listener.onAdShown();
            listener.onAdCompleted();
            listener.onAdHidden();
        }
    }
}
