/*
 * Static helpers with no shared state: empty checks, UTF-8 URL encoding, random request ids, a
 * connectivity check, opening a link and snapping a size to a grid.
 */
package com.ellevio.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * 공통 유틸
 */
public class MZUtils {

    /**
     * @return true for null or ""
     */
    public static boolean checkNullString(String s) {
        // Only the exact empty string counts, so " " is not treated as empty.
        return s == null || "".equals(s);
    }

    /**
     * @return s URL-encoded as UTF-8, "" when it cannot be
     */
    public static String getEncode(String s) {
        try {
            // Spaces become "+", so "a b" gives "a+b".
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            MzLog.e("getEncode : " + e);
            return "";
        }
    }

    /**
     * @return a new random id, sent as each ad request's i_request_id
     */
    public static String getUUIDKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return true when the active network is connected
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager manager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens url outside the app.
     */
    public static void goClickUrl(Context c, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because c may be an application context, and starting an activity from outside an
        // activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * Shrinks size to fit: the largest multiple of base that is not above size, e.g. 160 and 500
     * give 480.
     */
    public static int nearSize(int base, float size) {
        // The float quotient is truncated before multiplying, so a size below base gives 0, for
        // example base 160 and size 100.
        return (int) (size / base) * base;
    }
}
