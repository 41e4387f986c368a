/*
 * Holds the string codes shared across the SDK: ad API kinds, content types, request modes and the
 * "1"/"0"/"-1" flags used instead of booleans.
 */
package com.ellevio.man;

public class AdConfig {

    public static final String SDK_VERSION = "110";
    public static final String SDK_RELEASEDATE = "20190822";

    public static final String API_BANNER = "1";
    public static final String API_INTER = "2";
    public static final String API_ENDING = "3";
    public static final String API_MOVIE = "4";
    public static final String API_SSP = "ssp";
    public static final String API_BASE = "base";

    public static final String TYPE_HTML = "0";
    public static final String TYPE_IMAGE = "1";

    public static final String REAL_MODE = "real";
    public static final String DEV_MODE = "dev";

    /**
     * NONE is a third flag state besides USED and NOT_USED; AdData starts isCloseShow at it, and
     * flags are compared with equals, e.g. USED.equals(adData.isPopup()).
     */
    public static final String NONE = "-1";
    public static final String USED = "1";
    public static final String NOT_USED = "0";
}
