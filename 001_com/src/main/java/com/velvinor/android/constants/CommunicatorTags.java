/*
 * Eight tags, each with a fixed integer ID from 1 to 8 returned by getID; use that, not ordinal(),
 * which starts at 0.
 */
package com.velvinor.android.constants;

public enum CommunicatorTags {

	LOAD_AND_PLAY(1), IMPRESSION(2), START_MEDIA(3), FIRST_QUARTILE(4), MID_POINT(
			5), THIRD_QUARTILE(6), END_MEDIA(7), LOAD_AD(8);

	private final int tag;

	private CommunicatorTags(int tag) {
		this.tag = tag;
	}

	public int getID() {
		return tag;
	}
}
