/*
 * Checks the parameter strings ApiManager builds. banner returns an encrypted pair string, which
 * decode turns into a map. config and packageList return full URLs under MzConfig.DOMAIN, whose
 * m_i value is checked the same way. The tests vary apiMode, size, request type and the optional
 * AdData fields, and check which keys appear and with what values.
 */
package com.ellevio;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ellevio.common.MzConfig;
import com.ellevio.common.api.ApiManager;
import com.ellevio.man.data.AdData;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiManagerTest extends AdTestBase {

    private Map<String, String> banner(AdData data, String requestType) throws Exception {
        // banner takes the advertising id and a request type, "base" or "ssp", and returns the
        // encrypted pairs.
        return decode(new ApiManager(activity, data).banner(ADID, requestType));
    }

    /** The decoded m_i parameter of a config or package list URL, checked against its path. */
    private static Map<String, String> query(String url, String path) throws Exception {
        // The URL must be DOMAIN + path + "/?m_i=" + encrypted pairs + "&e_version=2". Only the
        // part between those is decoded.
        String prefix = MzConfig.DOMAIN + path + "/?m_i=";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&e_version=2"));
        return decode(url.substring(prefix.length(), url.length() - "&e_version=2".length()));
    }

    @Test
    public void bannerSendsTheAdDataAndDevice() throws Exception {
        AdData data = adData("1", 320, 50);
        // Free-text values are URL-encoded inside their pair, so the '&' and '=' in this keyword
        // cannot split it: the test expects red+shoes%26size%3D10.
        data.setKeyword("red shoes&size=10");
        Map<String, String> base = banner(data, "base");
        assertEquals("100", base.get("a_publisher"));
        assertEquals("200", base.get("a_media"));
        assertEquals("300", base.get("a_section"));
        assertEquals(ADID, base.get("d_adid"));
        assertEquals("Example", base.get("d_app_name"));
        assertEquals("320", base.get("i_banner_w"));
        assertEquals("50", base.get("i_banner_h"));
        assertEquals("red+shoes%26size%3D10", base.get("keyword"));
        assertEquals("user%40example.com", base.get("m2_ml_email"));
        assertEquals("30", base.get("u_age"));
        assertEquals("M", base.get("u_gender"));
        assertEquals("user1", base.get("u_ml_id"));
        assertEquals("19", base.get("u_age_level"));
        // d_os_index 3 and the json response format are expected in every base request.
        assertEquals("3", base.get("d_os_index"));
        assertEquals("json", base.get("i_response_format"));
        assertEquals("https%3A%2F%2Fstore.example%2Fapp", base.get("i_app_storeurl"));
        assertFalse(base.containsKey("i_video_w"));
        // i_pkg_ag_flag goes only with the base request type, never with ssp.
        assertTrue(base.containsKey("i_pkg_ag_flag"));
        assertFalse(banner(data, "ssp").containsKey("i_pkg_ag_flag"));
    }

    @Test
    public void bannerLeavesOutEmptyOptionalFields() throws Exception {
        // Empty gender, age, user id, email and age level, both permission flags "0" and a blank
        // adid are passed. Every listed key is then left out, but u_gps_flag is still sent, as 0.
        AdData data = new AdData("ad-1", "1", 100, 200, 300, "https://store.example/app", "com.example.app",
                "Example", "", "", "", "", "", "0", "0", 320, 50);
        Map<String, String> base = decode(new ApiManager(activity, data).banner("", "base"));
        for (String key : new String[]{"d_adid", "keyword", "u_age", "m2_ml_email", "u_ml_id", "u_gender",
                "u_age_level", "d_geo_lat", "d_network"}) {
            assertFalse(key, base.containsKey(key));
        }
        assertEquals("0", base.get("u_gps_flag"));
    }

    @Test
    public void deviceWithoutAMobileNetworkStillSendsTheNetworkFields() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, d_network and d_mcc are still sent, as "-".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Map<String, String> base = banner(adData("1", 320, 50), "base");
        assertEquals("-", base.get("d_network"));
        assertEquals("-", base.get("d_mcc"));
    }

    @Test
    public void interstitialWidthFrom640IsSentAs1024() throws Exception {
        // apiMode 2 sends its size as i_video_w and i_video_h. Width 320 goes unchanged, while
        // width 640 is sent as 1024 and the height stays 960.
        Map<String, String> small = banner(adData("2", 320, 480), "base");
        assertEquals("320", small.get("i_video_w"));
        assertEquals("480", small.get("i_video_h"));
        Map<String, String> wide = banner(adData("2", 640, 960), "base");
        assertEquals("1024", wide.get("i_video_w"));
        assertEquals("960", wide.get("i_video_h"));
    }

    @Test
    public void videoBaseSendsTheDeviceSizeAndSspAsksForXml() throws Exception {
        // For apiMode 4, base sends the device size turned sideways: the test expects d_h to be
        // the longer side, and it goes to i_video_w while d_w goes to i_video_h. ssp sends the
        // AdData's 300x250 instead, drops m_vcode and asks for xml.
        AdData data = adData("4", 300, 250);
        data.setvCode("v1");
        Map<String, String> base = banner(data, "base");
        long w = Long.parseLong(base.get("d_w"));
        long h = Long.parseLong(base.get("d_h"));
        assertTrue(h > w);
        assertEquals(String.valueOf(h), base.get("i_video_w"));
        assertEquals(String.valueOf(w), base.get("i_video_h"));
        assertEquals("v1", base.get("m_vcode"));
        assertEquals("json", base.get("i_response_format"));
        Map<String, String> ssp = banner(data, "ssp");
        assertEquals("300", ssp.get("i_video_w"));
        assertEquals("250", ssp.get("i_video_h"));
        assertFalse(ssp.containsKey("m_vcode"));
        assertEquals("xml", ssp.get("i_response_format"));
    }

    @Test
    public void configAndPackageListAskTheDomain() throws Exception {
        ApiManager api = new ApiManager(activity, adData("1", 320, 50));
        // config sends device pairs only, with no a_publisher, and drops d_adid when the id is
        // empty. packageList also sends publisher and media.
        Map<String, String> config = query(api.config(ADID), MzConfig.URLPKGCONF);
        assertEquals(ADID, config.get("d_adid"));
        assertEquals("3", config.get("d_os_index"));
        assertEquals("json", config.get("i_response_format"));
        assertFalse(config.containsKey("a_publisher"));
        assertFalse(query(api.config(""), MzConfig.URLPKGCONF).containsKey("d_adid"));

        Map<String, String> packages = query(api.packageList(ADID), MzConfig.URLPKGLIST);
        assertEquals("100", packages.get("a_publisher"));
        assertEquals("200", packages.get("a_media"));
        assertEquals(ADID, packages.get("d_adid"));
    }
}
