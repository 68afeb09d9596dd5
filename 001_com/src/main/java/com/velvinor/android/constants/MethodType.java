/*
 * Names the two HTTP methods; getMethod returns the exact string, "GET" or "POST".
 */
package com.velvinor.android.constants;

/**
 * getMethod returns the HTTP request method name.
 */
public enum MethodType {
	GET("GET"), POST("POST");

	private final String method;

	private MethodType(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}
}
