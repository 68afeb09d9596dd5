/*
 * Operations an owner uses to show, hide, stop and release a pop-up banner and to query its
 * preparation status.
 */
package com.velvinor.android.banner;

import com.velvinor.android.constants.PreparationStatus;

public interface IPopUpBanner {
	void release();
	void setStopFlag(boolean flag);
	void showCloseButton();
	PreparationStatus getPreparedStatus();
	void onCloseButtonClicked();
	void show();
	void hide();
}
