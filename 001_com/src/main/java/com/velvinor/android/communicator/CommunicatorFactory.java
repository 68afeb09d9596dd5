/*
 * Creates a Communicator, with or without a listener, so callers depend only on the ICommunicator
 * type.
 */
package com.velvinor.android.communicator;

import android.content.Context;

public class CommunicatorFactory {
	public static ICommunicator getCommunicator(CommunicatorListener communicatorListener, Context context){
		return new Communicator(communicatorListener, context);
	}

	public static ICommunicator getCommunicator(Context context) {
		return new Communicator(context);
	}
}
