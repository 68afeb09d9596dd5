/*
 * Starts an HTTP request tagged with communicatorTags; the full form sets method, security,
 * timeouts, body and cookie, the short one uses defaults.
 */
package com.velvinor.android.communicator;

import com.velvinor.android.constants.CommunicatorTags;
import com.velvinor.android.constants.MethodType;

public interface ICommunicator {
	public void doRequest(String urlString, boolean isSecure, MethodType methodType, int connectionTimeout, int readTimeout, String requestBody, String cookie, CommunicatorTags communicatorTags);
	public void doRequest(String urlString, CommunicatorTags communicatorTags);
}
