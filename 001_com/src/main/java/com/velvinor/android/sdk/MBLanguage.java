/*
 * Languages mapped to two-letter ISO 639-1 codes; getLanguageValue supplies the "userLanguage"
 * bundle entry and the value PreferencesController saves. Reading back from preferences gives only
 * the code string, not the constant.
 */
package com.velvinor.android.sdk;

public enum MBLanguage {
	ARABIC("ar"), SPANISH("es"), ENGLISH("en"), MALAY("ms"), FILIPINO("tl"), URDU("ur"), FRENCH("fr"), GREEK("el"), PORTUGUESE("pt"),
	HINDI("hi"), CHINESE("zh"), DANISH("da"), FINNISH("fi"), HUNGARIAN("hu"),ICELANDIC("is"),
	INDONESIAN("id"),PERSIAN("fa"),HEBREW("he"),ITALIAN("it"),JAPANESE("ja"),DUTCH("nl"),NORWEGIAN("no"),
	POLISH("pl"),RUSSIAN("ru"),KOREAN("ko"),SWEDISH("sv"),ZULU("zu"),THAI("th");
	
	private final String language;
	
	private MBLanguage(final String language) {
		this.language = language;
	}
	
	public String getLanguageValue() {
		return this.language;
	}

}
