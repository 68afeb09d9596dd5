/*
 * Starts each HTTP request on its own new thread through CommunicatorThread and returns at once;
 * results reach the listener on that thread.
 */
package com.velvinor.android.communicator;

import android.content.Context;

import com.velvinor.android.constants.CommunicatorTags;
import com.velvinor.android.constants.LibraryNumericValues;
import com.velvinor.android.constants.MethodType;

class Communicator implements ICommunicator {

	private CommunicatorListener communicatorListener;
	private Context context;

	protected Communicator(Context context) {
		// No listener is kept, so requests made this way report neither success nor failure.
		this(null, context);
	}

	protected Communicator(CommunicatorListener communicatorListener, Context context) {
		this.communicatorListener = communicatorListener;
		this.context = context;
	}

	@Override
	public void doRequest(String urlString, boolean isSecure, MethodType methodType, int connectionTimeout,
			int readTimeout, String requestBody, String cookie, CommunicatorTags communicatorTags) {
		CommunicatorThread communicatorThread = new CommunicatorThread(urlString, isSecure, methodType,
				connectionTimeout, readTimeout, requestBody, cookie, communicatorTags, communicatorListener, context);

		// A fresh thread per call; this class does not queue or limit calls.
		new Thread(communicatorThread).start();
	}

	@Override
	public void doRequest(String urlString, CommunicatorTags communicatorTags) {
		// Shortcut for a plain GET with no body or cookie, the default timeouts and isSecure
		// false.
		this.doRequest(urlString, false, MethodType.GET, LibraryNumericValues.CONNECT_TIMEOUT,
				LibraryNumericValues.READ_TIMEOUT, null, null, communicatorTags);
	}
}
