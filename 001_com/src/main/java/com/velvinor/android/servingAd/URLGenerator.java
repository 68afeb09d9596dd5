package com.velvinor.android.servingAd;

import com.velvinor.android.debug.MBLogger;
import com.velvinor.android.sdk.MBAdCriteria;
import com.velvinor.android.sdk.MBUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class captures ad environment settings and gets a web link based on these
 * settings.
 * 
 */
public class URLGenerator {

	private static final String TAG = "URL Generator";

	/**
	 * Get a prepared String url of a VAST file on server based on ad context
	 * settings
	 * 
	 * @param adcri
	 *            MBAdCriteria object
	 * @param mbUserInfo
	 *            MBUserInfo object
	 * @param appKey
	 *            Application key
	 * @param coordinates
	 *            device location, as lat:lon
	 * @param adID
	 *            last Ad ID
	 * @return String line of URL
	 * @throws UnsupportedEncodingException
	 */
	public static String prepareURL(
			MBAdCriteria adcri, MBUserInfo mbUserInfo, String appKey, String coordinates,
			long adID) throws UnsupportedEncodingException {
		// The system property velvinor.adserver (e.g. http://127.0.0.1:8080) replaces the host.
		StringBuffer url = new StringBuffer(System.getProperty("velvinor.adserver",
				"http://api.adserver.example") + "/vast/getAd?");
		// Local time stamp in seconds (UTC plus the default time zone offset)
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// The offset is taken for the current instant, so daylight saving time is included; for
		// UTC+2 it is 7,200,000 ms, giving 7200 seconds.
		int offsetFromUTC = tz.getOffset(now.getTime()) / 1000;
		String timeStamp = "";
		long localSeconds = System.currentTimeMillis() / 1000;
		// The sent dateTime is therefore shifted from epoch seconds by the local offset, and is
		// not a plain Unix time.
		localSeconds += offsetFromUTC;
		timeStamp = Long.toString(localSeconds);

		MBLogger.writeLog(TAG, "time stamp " + timeStamp);
		url.append("apiKey=" + appKey + "&dateTime=" + timeStamp + "&device="
				+ "Android");

		String adType = adcri.getAdType().getAdType();
		url.append("&adType=" + adType);

		if (adcri.getMusicGenre() != null) {
			int genre = adcri.getMusicGenre().getGenreValue();
			// Only positive genre values are sent; zero or below leaves the parameter out.
			if (genre > 0) {
				url.append("&genre=" + genre);
			}
		}

		url.append(generateKeyValueString(mbUserInfo, "age"));
		url.append(generateKeyValueString(mbUserInfo, "gender"));

		// A stored language is URL-encoded, while the system language fallback is appended as
		// returned.
		if (mbUserInfo.getMBUserInfo().getString("userLanguage") != null) {
			url.append(generateKeyValueString(mbUserInfo, "userLanguage"));
		} else
			url.append("&userLanguage=" + getSystemLanguage());

		if (coordinates != null) {
			url.append("&xy=" + coordinates);
		}
		// An adID of 0 leaves out the lap parameter.
		if (adID != 0) {
			url.append("&lap=" + adID);
		}

		url.append("&version=a4.1");
        // Add the parameter of whether it needs to return a static ad or not
        url.append("&isStatic=true");

		MBLogger.writeLog(TAG, url.toString());

		return url.toString();

	}

	/**
	 * Get system language value of mobile
	 * 
	 * @return language code of the default locale
	 */
	private static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Generate a tag value String
	 * 
	 * @param mbUserInfo
	 *            MBUserInfo object
	 * @param tagName
	 *            name of a tag
	 * @return "&tagName=tagValue" with the value URL-encoded, or an empty
	 *         string if there is no value
	 * @throws UnsupportedEncodingException
	 */
	private static String generateKeyValueString(MBUserInfo mbUserInfo,
			String tagName) throws UnsupportedEncodingException {
		String value = mbUserInfo.getMBUserInfo().getString(tagName);
		// Returning an empty string leaves the parameter out of the URL entirely.
		if (value == null)
			return "";
		else
			return "&" + tagName + "=" + URLEncoder.encode(value, "UTF-8");
	}
}
