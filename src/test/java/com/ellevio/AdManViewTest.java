/*
 * Drives AdManView end to end under Robolectric. Each test builds a view with the AdTestBase
 * helpers and plays the web view client's and the page bridge's part by hand. It then checks what
 * reaches the recording listener, the URLs the web view loaded and the stored settings. Requests
 * finish on the main looper, so every check goes through waitFor instead of asserting at once.
 * Init info, MzConfig.adid, network and permission shadows are set before the request they are
 * meant to affect. onDestroy is called before a second request under changed conditions.
 */
package com.ellevio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.ellevio.common.MZBtnUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.common.webview.BridgeCall;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.view.AdManView;
import com.ellevio.man.data.AdData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.TimerTask;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdManViewTest extends AdTestBase {

    @Test
    public void bannerLoadsPageStartsAdAndReportsTheResults() throws Exception {
        // Stores init info stamped now, so its ab_interval of 60 is enforced by the checkAdCall
        // further down once a success has been reported.
        AdInitInfoSharedManager.setInitInfo(activity, "{\"ab_interval\":\"60\",\"conf_period\":\"600000\"}",
                System.currentTimeMillis());
        WebView web = requestBanner(adData("1", 320, 50));

        // Only the part after the scheme is compared, so the page is expected over https whatever
        // scheme JS_URL holds.
        assertEquals("https://" + MzConfig.JS_URL.split("://")[1], shadowOf(web).getLastLoadedUrl());
        // finishPage fires onPageStarted and onPageFinished and returns the JSON passed to
        // javascript:adStart. w and h carry the 320x50 size given to adData.
        JSONObject bridge = finishPage(web);
        assertEquals(320, bridge.getInt("w"));
        assertEquals(50, bridge.getInt("h"));
        assertEquals(ADID, bridge.getString("adid"));
        assertEquals("0", bridge.getString("showclose"));
        // mparam is URL-encoded on top of the cipher, so it is URL-decoded before decode splits it
        // into pairs. a_section 300 is the section number from adData.
        Map<String, String> base = decode(URLDecoder.decode(bridge.getString("mparam"), "UTF-8"));
        assertEquals("300", base.get("a_section"));
        assertEquals("json", decode(URLDecoder.decode(bridge.getString("sspparam"), "UTF-8")).get("i_response_format"));

        BridgeCall page = (BridgeCall) shadowOf(web).getJavascriptInterface("BridgeCall");
        // The page reports through the BridgeCall JavaScript interface. A bg_color of #ff0000
        // becomes the opaque colour 0xffff0000 on the web view.
        page.adSuccuss("banner", "200", "{\"bg_color\":\"#ff0000\",\"click_url\":\"https://click.example\",\"mobileweb_type\":\"1\"}");
        waitFor(() -> hasEvent("success banner 200"));
        assertEquals(0xffff0000, shadowOf(web).getBackgroundColor());
        // A bg_color that is not a colour leaves the background from the earlier success
        // unchanged.
        page.adSuccuss("banner", "201", "{\"bg_color\":\"dark blue\",\"click_url\":\"\",\"mobileweb_type\":\"1\"}");
        waitFor(() -> hasEvent("success banner 201"));
        assertEquals(0xffff0000, shadowOf(web).getBackgroundColor());
        // checkAdCall answers through msg.what. After a reported success with ab_interval 60
        // stored, 0 means the next call is held back; -1 only marks "not answered yet".
        int[] allowed = {-1};
        new AdSharedManager().checkAdCall(activity, adData("1", 320, 50), new android.os.Handler() {
            public void handleMessage(Message msg) {
                allowed[0] = msg.what;
            }
        });
        waitFor(() -> allowed[0] == 0);

        // Failures and events from the page reach the listener as fail and event entries carrying
        // type and status.
        page.adFail("banner", "204", "{}");
        page.adEvent("banner", "close", "{}");
        waitFor(() -> hasEvent("fail banner 204") && hasEvent("event banner close"));
    }

    @Test
    public void videoLoadsTheMoviePageWithItsOptionsAndAsksXmlFromSsp() throws Exception {
        // apiMode 4 loads JS_MOVIE_URL and adds the player options auto_play, muted and
        // elementMode to the bridge data. Its ssp parameters ask for xml instead of json.
        WebView web = requestBanner(adData("4", 300, 250));
        assertEquals("https://" + MzConfig.JS_MOVIE_URL.split("://")[1], shadowOf(web).getLastLoadedUrl());
        JSONObject bridge = finishPage(web);
        assertEquals("1", bridge.getString("auto_play"));
        assertEquals("1", bridge.getString("muted"));
        assertEquals("OVERLAY", bridge.getString("elementMode"));
        assertEquals("xml", decode(URLDecoder.decode(bridge.getString("sspparam"), "UTF-8")).get("i_response_format"));
    }

    /**
     * Like requestBanner, but the view is not added to the layout and no page load is awaited,
     * because these tests only read the listener's fail entries.
     */
    private void request(AdData data) {
        view = new AdManView(activity);
        view.setData(data, listener);
        view.request(handler);
    }

    @Test
    public void guardsReportSettingNetworkAndIntervalFailures() {
        AdData incomplete = adData("1", 320, 50);
        // An empty age level makes the request fail with device_setting_error 2000.
        incomplete.setUserAgeLevel("");
        request(incomplete);
        waitFor(() -> hasEvent("fail device_setting_error 2000"));

        // With ab_interval 60 stored and the next call time set just now, a request within 60
        // seconds reports device_ad_interval 3000.
        AdInitInfoSharedManager.setInitInfo(activity, "{\"ab_interval\":\"60\"}", System.currentTimeMillis());
        new AdSharedManager().setAdCallNextTime(activity, adData("1", 320, 50));
        request(adData("1", 320, 50));
        waitFor(() -> hasEvent("fail device_ad_interval 3000"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request reports devicenetworkerror 1000.
        shadowOf(cm).setActiveNetworkInfo(null);
        request(adData("1", 320, 50));
        waitFor(() -> hasEvent("fail devicenetworkerror 1000"));
    }

    @Test
    public void requestAgainReplacesTheWebView() {
        WebView first = requestBanner(adData("1", 320, 50));
        // Requesting again on the same view destroys the first web view and puts a new one in its
        // place, so exactly one child remains.
        view.request(handler);
        waitFor(() -> shadowOf(first).wasDestroyCalled());
        assertTrue(loadedPage(view) != first);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void pageErrorAndPageTimeoutAreReported() {
        WebView web = requestBanner(adData("1", 320, 50));
        String url = shadowOf(web).getLastLoadedUrl();
        // onReceivedError goes to the listener as an error entry with the code, the description
        // and the failing URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        waitFor(() -> hasEvent("error -2 net::ERR_NAME_NOT_RESOLVED " + url));

        // onPageStarted without a matching onPageFinished, followed by advancing the main looper
        // by webloading_timeout, reports devicerenderingtimeout 408.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MZWebview.webloading_timeout));
        waitFor(() -> hasEvent("fail devicerenderingtimeout 408"));
    }

    @Test
    public void clickOpensTheUrlOutsideOnceIn3Seconds() throws Exception {
        // Turns on the click throttle under test: a second click 300 ms later opens no activity
        // and adds no click event.
        MZBtnUtils.setDelayClick(true);
        WebView web = requestBanner(adData("1", 320, 50));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // shouldOverrideUrlLoading returns true, so the web view does not follow the link. The URL
        // is opened as an ACTION_VIEW intent and a click event is recorded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://click.example/landing"));
        Intent[] opened = {null};
        waitFor(() -> (opened[0] = app.getNextStartedActivity()) != null);
        waitFor(() -> hasEvent("event click"));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://click.example/landing", opened[0].getDataString());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://click.example/landing");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedActivity());
        assertEquals(1, events.stream().filter(e -> e.startsWith("event click")).count());
    }

    /** A banner whose app lets the library read the location, with the permission granted and GPS on. */
    private AdData locatedAdData() {
        AdData located = adData("1", 320, 50);
        // Both flags are "1". Together with the fine-location permission and the GPS provider
        // enabled below, the request reads the location.
        located.isPermission("1", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return located;
    }

    @Test
    public void locationIsSentWithThePermissionAndAskedForWithout() throws Exception {
        AdData located = locatedAdData();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        // simulateLocation gives the GPS provider a fix, which the request sends as d_geo_lat and
        // d_geo_lon.
        shadowOf(lm).simulateLocation(location);
        Map<String, String> base = decode(URLDecoder.decode(finishPage(requestBanner(located)).getString("mparam"), "UTF-8"));
        assertEquals("37.5665", base.get("d_geo_lat"));
        assertEquals("126.978", base.get("d_geo_lon"));

        // The first view is released before requesting again. With both location permissions
        // denied, the request calls onPermissionSetting with the ad id "ad-1" instead.
        view.onDestroy();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        requestBanner(located);
        waitFor(() -> hasEvent("permission ad-1"));
    }

    @Test
    public void advertisingIdIsSentAndItsAbsenceDoesNotStopTheRequest() throws Exception {
        // With the advertising-id service registered by AdTestBase, d_adid carries ADID.
        Map<String, String> base = decode(URLDecoder.decode(finishPage(requestBanner(adData("1", 320, 50))).getString("mparam"), "UTF-8"));
        assertEquals(ADID, base.get("d_adid"));
        view.onDestroy();

        // Clearing the cached id and making the id service unbindable leaves no id. The request
        // still completes, with an empty adid and no d_adid pair.
        MzConfig.adid = "";
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        JSONObject bridge = finishPage(requestBanner(adData("1", 320, 50)));
        assertEquals("", bridge.getString("adid"));
        assertFalse(decode(URLDecoder.decode(bridge.getString("mparam"), "UTF-8")).containsKey("d_adid"));
    }

    @Test
    public void onDestroyStopsSchedulesLocationAndTheWebView() throws Exception {
        AdData located = locatedAdData();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A 500 answer from the config URL leaves a retry pending in scheduleRequestInitInfo,
        // whose mTask is the TimerTask this test expects cleanup to cancel.
        server.answer(MzConfig.URLPKGCONF, 500, "");
        WebView web = requestBanner(located);
        Object schedule = field(view, "scheduleRequestInitInfo");
        TimerTask retry = (TimerTask) waitForField(schedule, "mTask");
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // Removing the view from its layout is enough to run the cleanup. cancel returning false
        // shows the retry will not run, the location listeners are gone, and the web view is
        // destroyed and removed.
        layout.removeView(view);
        assertFalse("already cancelled", retry.cancel());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, view.getChildCount());

        // The static init still runs after teardown and sets tempWebview again.
        AdManView.init(activity, handler);
        waitForField(view, "tempWebview");
    }
}
