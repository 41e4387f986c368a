/*
 * Sets up each Robolectric test with a fresh StubAdServer as MzConfig.DOMAIN, an advertising-id
 * service that answers ADID, and an Activity whose content is a FrameLayout. The view and the
 * server are torn down afterwards. Tests build an AdManView through requestBanner, drive page
 * loading with loadedPage and finishPage, and read results from events. decode and
 * lastJavascriptArgs undo the encoding the library puts on parameters and on javascript: URLs.
 * field and waitForField reach private state by reflection.
 */
package com.ellevio;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ellevio.common.AES256Cipher;
import com.ellevio.common.MzConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;
import com.ellevio.stubs.StubAdServer;
import com.ellevio.stubs.StubAdidService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: an app Activity, the ad-server stand-in as MzConfig.DOMAIN, an AdListener
 * that records its callbacks, and a wait that runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    /**
     * The id that StubAdidService answers. Tests compare d_adid and the bridge's adid against it.
     */
    protected static final String ADID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    protected StubAdServer server;
    protected Activity activity;
    protected FrameLayout layout;
    protected AdManView view;
    /**
     * Runs on the main looper, so the messages passed to request run during waitFor's idle calls.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** Each callback as "kind type status json". */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    protected final AdListener listener = new AdListener() {
        public void onAdSuccessCode(Object v, String id, String type, String status, String json) {
            events.add("success " + type + " " + status + " " + json);
        }

        public void onAdFailCode(Object v, String id, String type, String status, String json) {
            events.add("fail " + type + " " + status + " " + json);
        }

        public void onAdErrorCode(Object v, String id, String type, String status, String failingUrl) {
            events.add("error " + type + " " + status + " " + failingUrl);
        }

        public void onAdEvent(Object v, String id, String type, String status, String json) {
            events.add("event " + type + " " + status + " " + json);
        }

        public void onPermissionSetting(Object v, String id) {
            events.add("permission " + id);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new StubAdServer();
        // Each test gets its own server URL as DOMAIN, so config, package list and ad requests all
        // reach this server.
        MzConfig.DOMAIN = server.url();
        // Cleared so no advertising id carries over from an earlier test; the id is fetched again
        // through the registered service.
        MzConfig.adid = "";
        new StubAdidService(ADID).register(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void stopServer() {
        // onDestroy runs first, so no schedule or web view is still using the server when it
        // stops.
        if (view != null) view.onDestroy();
        server.stop();
    }

    /** Requests a banner (or, with apiMode "4", a video) as an app does, and returns its web view. */
    protected WebView requestBanner(AdData data) {
        view = new AdManView(activity);
        view.setData(data, listener);
        // Puts the view into the Activity's hierarchy; the teardown test relies on removing it
        // from this layout.
        view.addBannerView(layout);
        view.request(handler);
        return loadedPage(view);
    }

    /** Waits until the ad view's web view has loaded the ad page, and returns it. */
    protected static WebView loadedPage(AdManView adView) {
        // A child alone is not enough: its shadow must also report a loaded URL before it counts
        // as the ad page.
        waitFor(() -> adView.getChildCount() > 0 && shadowOf((WebView) adView.getChildAt(0)).getLastLoadedUrl() != null);
        return (WebView) adView.getChildAt(0);
    }

    /** Plays Android's part of a finished page load; returns the bridge data that adStart got. */
    protected static JSONObject finishPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // onPageStarted and then onPageFinished, in that order. The library answers by loading
        // javascript:adStart(...), whose first argument is the bridge JSON.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:adStart"));
        return new JSONObject(lastJavascriptArgs(web, "adStart")[0]);
    }

    /**
     * Publisher 100, media 200 and section 300, plus the user fields that the ApiManager tests
     * read back; only apiMode and the size vary between calls.
     */
    protected static AdData adData(String apiMode, int w, int h) {
        return new AdData("ad-1", apiMode, 100, 200, 300, "https://store.example/app", "com.example.app",
                "Example", "M", "30", "user1", "user@example.com", "19", "0", "1", w, h);
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Idles the looper before each check so that posted work runs. The 10 ms sleep between
        // polls also gives background threads time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** A private field of the library's, for what the app cannot reach but Android or the page can. */
    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the library has set a private field, and returns its value. */
    protected static Object waitForField(Object owner, String name) throws Exception {
        waitFor(() -> {
            try {
                return field(owner, name) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return field(owner, name);
    }

    protected boolean hasEvent(String prefix) {
        for (String event : events) if (event.startsWith(prefix)) return true;
        return false;
    }

    /** The key/value pairs of an encrypted parameter string. */
    protected static Map<String, String> decode(String encrypted) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are split at '&' and each at its first '=', so a value may itself contain '='.
        // Every pair must contain '='.
        for (String pair : AES256Cipher.AES_Decode(encrypted).split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    /** The arguments of the last javascript: call that the library loaded in webView. */
    protected static String[] lastJavascriptArgs(WebView webView, String function) {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:" + function + "('";
        if (url == null || !url.startsWith(prefix)) throw new AssertionError("last loaded: " + url);
        // Expects function('a', 'b'), with arguments joined by "', '". The length minus 2 cuts off
        // the closing "')".
        String[] args = url.substring(prefix.length(), url.length() - 2).split("', '");
        for (int i = 0; i < args.length; i++) {
            StringBuilder out = new StringBuilder();
            String s = args[i];
            for (int j = 0; j < s.length(); j++) {
                if (s.startsWith("\\u", j)) {
                    out.append((char) Integer.parseInt(s.substring(j + 2, j + 6), 16));
                    j += 5;
                } else {
                    out.append(s.charAt(j));
                }
            }
            args[i] = out.toString();
        }
        return args;
    }
}
