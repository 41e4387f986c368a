/*
 * Both values sit in one private preferences file and are written in a single edit, so the text
 * and its time change together. Readers get "" and 0 until the first write.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last init info (config) answer and the time it was received.
 */
public class AdInitInfoSharedManager {

    private static final String PREF = "mz_init_info";
    private static final String INIT_INFO = "init_info";
    private static final String REQUEST_TIME = "init_info_request_time";

    private static SharedPreferences pref(Context c) {
        return c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored JSON text, "" when none
     */
    public static String getInitInfo(Context c) {
        return pref(c).getString(INIT_INFO, "");
    }

    /**
     * @return the time of the stored answer in milliseconds, 0 when none
     */
    public static long getInitInfoRequestTime(Context c) {
        return pref(c).getLong(REQUEST_TIME, 0);
    }

    public static void setInitInfo(Context c, String json, long time) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        pref(c).edit().putString(INIT_INFO, json).putLong(REQUEST_TIME, time).apply();
    }
}
