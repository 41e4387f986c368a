/*
 * Each ad id gets a timestamp in its own preferences file. setAdCallNextTime stores when the next
 * call may happen, and checkAdCall compares the clock with it and answers through a Handler
 * message instead of a return value. With ab_interval "30" and a success at time T, calls are
 * refused until T + 30000 ms. An id that was never stored always passes, since the default is 0.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.os.Handler;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.common.network.data.DataNTInitInfo;
import com.ellevio.common.network.parser.ParserInitInfo;
import com.ellevio.man.data.AdData;

/**
 * Keeps, per ad id, the earliest time of the next ad call: a success allows the next call after
 * the stored config's ab_interval seconds.
 */
public class AdSharedManager {

    private static final String PREF = "mz_ad_call";

    /**
     * Stores now plus ab_interval seconds (0 when no config is stored) for adData's id.
     */
    public void setAdCallNextTime(Context c, AdData adData) {
        // Stays 0 when the config is missing, lacks ab_interval or fails to parse (for example
        // "30.5"), so the stored time is then simply now.
        long interval = 0;
        try {
            String json = AdInitInfoSharedManager.getInitInfo(c);
            if (!MZUtils.checkNullString(json)) {
                ParserInitInfo parser = new ParserInitInfo();
                parser.stringToJsonParser(json);
                String abInterval = ((DataNTInitInfo) parser.getResult()).getAb_interval();
                if (!MZUtils.checkNullString(abInterval)) interval = Long.parseLong(abInterval);
            }
        } catch (Exception e) {
            MzLog.e("setAdCallNextTime : " + e);
        }
        c.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putLong(adData.getId(), System.currentTimeMillis() + interval * 1000).apply();
    }

    /**
     * Sends handler a message whose what is 1 when the stored time has come or none is stored,
     * else 0.
     */
    public void checkAdCall(Context c, AdData adData, Handler handler) {
        long next = c.getSharedPreferences(PREF, Context.MODE_PRIVATE).getLong(adData.getId(), 0);
        handler.sendEmptyMessage(System.currentTimeMillis() >= next ? 1 : 0);
    }
}
