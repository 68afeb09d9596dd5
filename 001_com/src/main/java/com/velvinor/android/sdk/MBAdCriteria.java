/*
 * Mutable ad request criteria whose setters each return this, so they can be chained. A new
 * instance defaults to audio with an interstitial banner, and the music genre stays null until it
 * is set.
 */
package com.velvinor.android.sdk;

public class MBAdCriteria {

    private MBAdType mBAdType;
    private MBMusicGenre musicGenre;
    private MBBannerType bannerType;

    public MBAdCriteria() {
        this.mBAdType = MBAdType.AUDIO_WITH_BANNER;
        this.bannerType = MBBannerType.INTERSTITIAL;
    }

    public MBAdType getAdType() {
        return mBAdType;
    }

    public MBMusicGenre getMusicGenre() {
        return musicGenre;
    }

    public MBBannerType getBannerType() {
        return bannerType;
    }

    public MBAdCriteria setAdType(MBAdType mbAdType) {
        this.mBAdType = mbAdType;
        return this;
    }

    public MBAdCriteria setMusicGenre(MBMusicGenre musicGenre) {
        this.musicGenre = musicGenre;
        return this;
    }

    public MBAdCriteria setBannerType(MBBannerType bannerType) {
        this.bannerType = bannerType;
        return this;
    }

}
