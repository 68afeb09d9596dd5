/*
 * Music genres, each mapped to a distinct integer from 1 to 20 in declaration order and read
 * through getGenreValue, so ROCK gives 1 although its ordinal is 0. MBAdCriteria holds one as an
 * optional request criterion.
 */
package com.velvinor.android.sdk;

public enum MBMusicGenre {
	ROCK(1),
	COUNTRY(2),
	BLUES(3),
	FOLK(4),
	ELECTRONIC(5),
	SOUL_RNB(6),
	POP(7),
	JAZZ(8),
	REGGAE(9),
	HIP_HOP(10),
	METAL(11),
	NEW_AGE(12),
	ENTERTAINMENT(13), // Catchy
	CLASSICAL_EARLY_COMMON_PRACTICE(14), // Baroque
	CLASSICAL_MODERN_CONTEMPORARY(15), // Modern Classic
	MIDDLE_EAST(16),
	OCEANIA(17), // Australiasia
	LATIN(18),
	EUROPE(19),
	AFRICA(20);
	
	private int genre;
	
	private MBMusicGenre(int genre) {
		this.genre = genre;
	}
	
	public int getGenreValue() {
		return this.genre;
	}
}
