/*
 * All entries share one private file and are keyed by publisher and media joined with "_". With a
 * publisher of 100 and media of 200, the list is under "pkg_100_200", the time under
 * "time_100_200" and section 300's groups under "group_100_200_300". Every write, removals
 * included, stamps that one time key, so it records the latest change of any kind for the pair.
 * removeAll clears every pair at once.
 */
package com.ellevio.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevio.man.data.AdData;

/**
 * Keeps, per publisher and media, the last package list answer, its time, and for each section
 * the matching ad group numbers ("$"-separated) that the banner request sends.
 */
public class AdPackageSharedManager {

    private static final String PREF = "mz_pkg";

    private static SharedPreferences pref(Context c) {
        return c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static String key(AdData adData) {
        return adData.getPublisher() + "_" + adData.getMedia();
    }

    private static String groupKey(AdData adData, String sectionNo) {
        return "group_" + key(adData) + "_" + sectionNo;
    }

    /**
     * @return the stored package list JSON text, "" when none
     */
    public static String getPkg(Context c, AdData adData) {
        return pref(c).getString("pkg_" + key(adData), "");
    }

    /**
     * @return the time of the last package request in milliseconds, 0 when none
     */
    public static long getPkgRequestTime(Context c, AdData adData) {
        return pref(c).getLong("time_" + key(adData), 0);
    }

    public static void setPkg(Context c, AdData adData, String json, long time) {
        pref(c).edit().putString("pkg_" + key(adData), json).putLong("time_" + key(adData), time).apply();
    }

    public static void removePkg(Context c, AdData adData, long time) {
        // The list is dropped, but the time is still written.
        pref(c).edit().remove("pkg_" + key(adData)).putLong("time_" + key(adData), time).apply();
    }

    public static void setGroupNo(Context c, AdData adData, String sectionNo, String groups, long time) {
        pref(c).edit().putString(groupKey(adData, sectionNo), groups).putLong("time_" + key(adData), time).apply();
    }

    /**
     * Drops only this section's groups; the list and the other sections stay.
     */
    public static void removeGroupNo(Context c, AdData adData, String sectionNo, String groups, long time) {
        pref(c).edit().remove(groupKey(adData, sectionNo)).putLong("time_" + key(adData), time).apply();
    }

    public static void removeAll(Context c) {
        pref(c).edit().clear().apply();
    }

    /**
     * @return the group numbers stored for adData's section, "" when none
     */
    public static String getAdgroup(Context c, AdData adData) {
        // The section number goes through String.valueOf so it matches the sectionNo text that
        // setGroupNo was given.
        return pref(c).getString(groupKey(adData, String.valueOf(adData.getSection())), "");
    }
}
