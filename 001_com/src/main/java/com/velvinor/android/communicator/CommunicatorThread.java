/*
 * Performs one HTTP request as a Runnable and reports the outcome through CommunicatorListener,
 * passing the caller's tags back. run calls openHttpConnection, which first checks connectivity,
 * then configures and sends the request and, on status 200, hands the response stream and any
 * set-cookie values to the listener before the finally block disconnects. A non-200 status is
 * passed on as is, while no network, timeouts, bad URLs and other exceptions become result codes
 * chosen in run.
 */
package com.velvinor.android.communicator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvinor.android.constants.CommunicatorTags;
import com.velvinor.android.constants.MethodType;
import com.velvinor.android.constants.ResultsCodes;
import com.velvinor.android.debug.MBLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CommunicatorThread implements Runnable {
	private static final String TAG = "CommThread";
	private static final String COOKIE_HEADER = "set-cookie";

	private Context context;
	/**
	 * Timeouts in milliseconds, as HttpURLConnection takes them; 0 means wait without limit.
	 */
	private int connectionTimeout;
	private int readTimeout;
	private MethodType methodType;
	private CommunicatorTags communicatorTags;
	private CommunicatorListener communicatorListener;
	private String urlString;
	private String requestBody;
	private boolean isSecure;
	private String cookie;

	public CommunicatorThread(String urlString, boolean isSecure, MethodType methodType,
			int connectionTimeout, int readTimeout, String requestBody, String cookie,
			CommunicatorTags communicatorTags, CommunicatorListener communicatorListener, Context context) {

		this.context = context;
		this.urlString = urlString;
		this.isSecure = isSecure;
		this.methodType = methodType;
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
		this.requestBody = requestBody;
		this.cookie = cookie;
		this.communicatorTags = communicatorTags;
		this.communicatorListener = communicatorListener;
	}

	private void openHttpConnection(String urlString, boolean isSecure, MethodType methodType,
			int connectionTimeout, int readTimeout, String urlParameters, String cookie, CommunicatorTags communicatorTags) throws IOException {
		InputStream inStream = null;
		HttpURLConnection urlConnection = null;
		URL requestUrl;
		int resCode;
		
		// Without an active, connected network no connection is opened and
		// INTERNET_CONNECTION_NOT_AVAILABLE is reported instead.
		if (isInternetAvailable(context)) { 
			try {
				requestUrl = new URL(urlString);

				// The URL's scheme decides the protocol; isSecure only picks the cast, so an http
				// URL with isSecure set throws ClassCastException, reported from run as
				// HTTP_ERROR.
				if (isSecure) {
					MBLogger.writeLog(TAG, "Open a secure connection");
					urlConnection = (HttpsURLConnection) requestUrl
							.openConnection();
				} else {
					MBLogger.writeLog(TAG, "Open a connection "+urlString);
					urlConnection = (HttpURLConnection) requestUrl
							.openConnection();
				}

				MBLogger.writeLog(TAG, "set Cookie = "+(cookie != null));
				if (cookie != null)
					urlConnection.setRequestProperty("Cookie", cookie);

				urlConnection.setAllowUserInteraction(false);
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setConnectTimeout(connectionTimeout);
				urlConnection.setRequestMethod(methodType.getMethod());
				urlConnection.setReadTimeout(readTimeout);

				// Methods other than GET and POST set neither flag and send no body.
				if (methodType.equals(MethodType.GET)) {
					urlConnection.setDoInput(true);
				} else if (methodType.equals(MethodType.POST)) {
					urlConnection.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(
							urlConnection.getOutputStream());

					// writeBytes keeps only the low byte of each char, so the body must be
					// single-byte text; a null body throws and is reported as HTTP_ERROR.
					wr.writeBytes(urlParameters);
					wr.flush();
					wr.close();
				}

				urlConnection.connect();
				resCode = urlConnection.getResponseCode();

				// Only 200 counts as success; any other status, such as 204, goes to
				// onCommunicatorFailed with that code.
				if (resCode == HttpURLConnection.HTTP_OK) {
					// cookieList is null when the response carries no such header. Header names are
					// matched in any case, as HTTP has them.
					List<String> cookieList = null;
					for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
						if (COOKIE_HEADER.equalsIgnoreCase(header.getKey())) {
							cookieList = header.getValue();
						}
					}
					// The listener reads the stream before it returns; the connection is then
					// disconnected below.
					inStream = urlConnection.getInputStream();
					if(communicatorListener != null) communicatorListener.onCommunicatorSuccess(inStream, cookieList, communicatorTags);
				}else{
					if(communicatorListener != null) communicatorListener.onCommunicatorFailed(resCode, communicatorTags);
				}

			} catch (IOException e) {
				MBLogger.writeLog(TAG, "Open HTTP connection IOException was thrown");
				// Rethrown so run can map it to a timeout, URL or IO result code.
				throw e;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}else{
			MBLogger.writeLog(TAG, "No internet connection error");
			returnCommunicatorError(ResultsCodes.INTERNET_CONNECTION_NOT_AVAILABLE);
		}
	}

	public void run() {
		try {
			openHttpConnection(urlString, isSecure, methodType,
					connectionTimeout, readTimeout, requestBody, cookie, communicatorTags);
		} catch (SocketTimeoutException e) {
			MBLogger.writeLog(TAG, "Timeout exception");
			returnCommunicatorError(ResultsCodes.HTTP_STATUS_TIMEOUT);
		} catch (MalformedURLException e) {
			MBLogger.writeLog(TAG, "Error in the URL string passed");
			returnCommunicatorError(41);
		} catch (IOException e) {
			MBLogger.writeLog(TAG, "Error in reading the input stream");
			returnCommunicatorError(ResultsCodes.HTTP_IO_ERROR);
		} catch (Exception e) {
			MBLogger.writeLog(TAG, "Exception in Communicator:  " +e.getMessage());
			returnCommunicatorError(ResultsCodes.HTTP_ERROR);
		}
	}
    private void returnCommunicatorError(int httpStatusCode){
    	// With no listener the error is dropped.
    	if(communicatorListener != null) 
    		communicatorListener.onCommunicatorFailed(httpStatusCode, communicatorTags);
	
    }
	
    private boolean isInternetAvailable(Context context){
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission; null means no active
        // network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        if (info != null) {
			if (info.isAvailable() && info.isConnected()) {
				return true;
			}
		}
		
		return false;
        
    }
}
