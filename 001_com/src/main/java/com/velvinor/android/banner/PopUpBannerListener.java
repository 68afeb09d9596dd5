/*
 * Events a pop-up banner sends to its owner: ready or load error, shown, dismissed, clicked and
 * close pressed.
 */
package com.velvinor.android.banner;

import com.velvinor.android.sdk.MBAdRequestError;

public interface PopUpBannerListener {
	public void onPopUpBannerIsReady();

	public void onPopUpBannerError(MBAdRequestError error);

	public void onBannerShown();

	public void onBannerDismissed();

	public void onBannerWasClicked();

	public void onCloseButtonClicked();
}
