/*
 * Three header or cookie names, each mapped to a lowercase key string read through getKeyValue.
 */
package com.velvinor.android.constants;

public enum CookiesHeaderNames {
	MSREQUESTQUERY("msrequestquery"), MSRESPONSEQUERY("msresponsequery"), MXB(
			"mxb");

	private final String key;

	private CookiesHeaderNames(String key) {
		this.key = key;
	}

	public String getKeyValue() {
		return key;
	}
}
