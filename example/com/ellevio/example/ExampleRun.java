/*
 * Starts a stub ad server with a canned config answer, points MzConfig.DOMAIN at it and registers
 * a stub advertising-ID service, all before building ExampleActivity, whose onCreate sends both
 * requests. It then waits until the banner and the popup's inner view each show a loaded page. For
 * each page it finishes loading by hand and calls the page's adSuccuss. Finally it polls for the
 * activity start that the popup's success causes. The started intent, its AdActivityData and the
 * server's request log are printed, not asserted.
 */
package com.ellevio.example;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellevio.common.MzConfig;
import com.ellevio.common.webview.BridgeCall;
import com.ellevio.stubs.StubAdServer;
import com.ellevio.stubs.StubAdidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric against the ad-server stand-in and plays the ad page's
 * part (contents.html calling BridgeCall). Not in the default test run:
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static final String AD = "{\"bg_color\":\"#336699\",\"click_url\":\"https://click.example/ad\",\"mobileweb_type\":\"1\"}";

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer();
        server.answer(MzConfig.URLPKGCONF, 200, "{\"conf_period\":\"3600000\",\"ab_interval\":\"30\",\"pkg_target_use\":\"0\"}");
        MzConfig.DOMAIN = server.url();
        new StubAdidService("38400000-8cf0-11bd-b23e-10b96e40000d").register(RuntimeEnvironment.getApplication());

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // AdManPage keeps its view in a private field, so the view is read by reflection.
        Field pageView = activity.popup.getClass().getDeclaredField("adManView");
        pageView.setAccessible(true);
        WebView bannerPage = loadedPage(activity.banner);
        WebView popupPage = loadedPage((ViewGroup) pageView.get(activity.popup));

        for (WebView page : new WebView[]{bannerPage, popupPage}) {
            System.out.println("page loaded: " + shadowOf(page).getLastLoadedUrl());
            // The shadow WebView only records the loaded URL, so onPageFinished is invoked
            // directly before the success call.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            ((BridgeCall) shadowOf(page).getJavascriptInterface("BridgeCall")).adSuccuss("ad", "200", AD);
        }
        Intent started = null;
        // Up to 500 rounds of idle, each sleeping 20 ms, which gives at least about ten seconds
        // before giving up.
        for (int i = 0; i < 500 && started == null; i++) {
            idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        idle();
        System.out.println("popup starts: " + started + " " + started.getBundleExtra("bundle").getParcelable("adActivityData"));
        System.out.println("server asked: " + server.requests());
        server.stop();
    }

    private static WebView loadedPage(ViewGroup adView) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (adView.getChildCount() > 0 && shadowOf((WebView) adView.getChildAt(0)).getLastLoadedUrl() != null) {
                return (WebView) adView.getChildAt(0);
            }
        }
        throw new AssertionError("no page loaded");
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives work on other threads time to post back to the main looper before the
        // next idle.
        Thread.sleep(20);
    }
}
