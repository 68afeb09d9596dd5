/*
 * Callbacks a Banner uses to report to its owner on loading, failure, clicks and closing.
 */
package com.velvinor.android.banner;

interface BannerListener {
	void setFullScreenFlag();
    void onBannerLoaded();
    void onCloseButtonClicked();
    void onBannerWasClicked();
    void onBannerFailedToLoad();
}
