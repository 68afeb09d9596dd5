/*
 * Holds the ad-request and mapping-service base URLs, choosing production or staging hosts from
 * LibraryConfiguration.PRODUCTION, and builds image resource URLs by appending paths to the chosen
 * mapping URL.
 */
package com.velvinor.android.constants;

public final class HostsMappings {

    private static final String AS_SERVER_URL_DEVELOPMENT = "http://qaas.adstaging.example/vast/getAd";

    private static final String AS_SERVER_URL_PRODUCTION = "http://api.adnetwork.example/vast/getAd";

    /**
     * The condition and both operands are compile-time constants, so the chosen URL is inlined
     * into code that reads it; changing PRODUCTION needs those callers recompiled.
     */
    public static final String HOST_REQUEST_AD =
        (LibraryConfiguration.PRODUCTION) ? AS_SERVER_URL_PRODUCTION
            : AS_SERVER_URL_DEVELOPMENT;

    private static final String MAPPING_URL_DEVELOPMENT =
        "http://qams.adstaging.example/";

    public static final String MAPPING_URL_PRODUCTION =
        "http://ms.adnetwork.example/";

    public static final String MAPPING_URL =
        (LibraryConfiguration.PRODUCTION) ? MAPPING_URL_PRODUCTION
            : MAPPING_URL_DEVELOPMENT;

    /**
     * Ends in '?', so query parameters can be appended directly.
     */
    public static final String MAPPING_RESOURCE =
        "api/mappingService.php?";
    public static final String MB_WEBSITE =
        "http://adnetwork.example";

    /**
     * MAPPING_URL already ends in '/', so the path is appended without a separator.
     */
    public static final String MB_LINK_RESOURCE =
    	MAPPING_URL +
        "lib_resources/img/bottom-Right-retina.png";

    public static final String CLOSE_AD_RESOURCE =
        MAPPING_URL +
        "lib_resources/img/close40.png";

}
