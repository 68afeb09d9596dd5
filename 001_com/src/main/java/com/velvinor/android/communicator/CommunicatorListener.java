/*
 * Results of one request, called on its worker thread; onCommunicatorFailed receives either an
 * HTTP status or a library result code.
 */
package com.velvinor.android.communicator;

import com.velvinor.android.constants.CommunicatorTags;

import java.io.InputStream;
import java.util.List;

public interface CommunicatorListener {
	public void onCommunicatorSuccess(InputStream inStream, List<String> cookieList, CommunicatorTags communicatorTags);
	public void onCommunicatorFailed(int httpStatusCode, CommunicatorTags communicatorTags);
}
