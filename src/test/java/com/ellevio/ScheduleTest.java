/*
 * Tests the two background schedules an AdManView request starts. ScheduleRequestInitInfo fetches
 * the config from URLPKGCONF, applies it to MzConfig, MzLog and ScheduleRequestPackage.Data, and
 * stores it with its time. ScheduleRequestPackage fetches the package list and stores the ad
 * groups that match the installed packages. Each schedule keeps its next run in a private
 * TimerTask mTask, whose delay the tests read. Because the config writes static fields,
 * resetPolicy restores them after every test so each one starts from the same defaults.
 */
package com.ellevio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdPackageSharedManager;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.network.Nt;
import com.ellevio.common.network.request.RequestInitInfo;
import com.ellevio.man.data.AdData;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleTest extends AdTestBase {

    /**
     * Copied when the class loads, so resetPolicy can restore the URLs after a config answer
     * changes them.
     */
    private static final String JS_URL = MzConfig.JS_URL;
    private static final String JS_MOVIE_URL = MzConfig.JS_MOVIE_URL;
    /**
     * Stored config that turns package targeting on, with conf_period 600000 ms.
     */
    private static final String FRESH_TARGETING = "{\"conf_period\":\"600000\",\"pkg_target_use\":\"1\"}";

    @After
    public void resetPolicy() {
        MzConfig.JS_URL = JS_URL;
        MzConfig.JS_MOVIE_URL = JS_MOVIE_URL;
        MzLog.ISLOG = false;
        ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
        ScheduleRequestPackage.Data.PKG_TARGET_PERIOD = 1;
    }

    /** When the schedule's pending request will run, in milliseconds from now. */
    private static long retryDelay(Object schedule) throws Exception {
        // scheduledExecutionTime minus now, which stays positive while the task is still pending.
        return ((TimerTask) field(schedule, "mTask")).scheduledExecutionTime() - System.currentTimeMillis();
    }

    private static void assertAboutAMinute(long delay) {
        // The 55000 ms lower bound leaves room for the time between scheduling and this check. The
        // next run may not be more than a minute away.
        assertTrue("retry in " + delay + " ms", delay > 55000 && delay <= 60000);
    }

    @Test
    public void configAnswerIsAppliedAndStoredWithItsTime() throws Exception {
        String config = "{\"conf_period\":\"600000\",\"sdk_url\":\"https://js.example/contents.html\","
                + "\"sdk_movie_url\":\"https://js.example/movie.html\",\"sdk_isLog\":\"1\","
                + "\"pkg_target_use\":\"1\",\"pkg_target_period\":\"5\"}";
        // A single config answer sets both page URLs, logging and package targeting with a period
        // of 5.
        server.answer(MzConfig.URLPKGCONF, 200, config);
        long before = System.currentTimeMillis();
        requestBanner(adData("1", 320, 50));
        waitFor(() -> !AdInitInfoSharedManager.getInitInfo(activity).isEmpty());

        assertEquals(config, AdInitInfoSharedManager.getInitInfo(activity));
        // The stored time is not earlier than the start of the request.
        assertTrue(AdInitInfoSharedManager.getInitInfoRequestTime(activity) >= before);
        assertEquals("https://js.example/contents.html", MzConfig.JS_URL);
        assertEquals("https://js.example/movie.html", MzConfig.JS_MOVIE_URL);
        assertTrue(MzLog.ISLOG);
        assertTrue(ScheduleRequestPackage.Data.PKG_TARGET_USE);
        assertEquals(5, ScheduleRequestPackage.Data.PKG_TARGET_PERIOD);
        // The first request the server saw is the config request, and it carries d_adid in its m_i
        // pairs.
        String sent = server.requests().get(0);
        assertEquals(ADID, decode(sent.substring(sent.indexOf("m_i=") + 4, sent.indexOf("&e_version"))).get("d_adid"));
    }

    @Test
    public void freshStoredConfigIsNotAskedAgain() throws Exception {
        AdInitInfoSharedManager.setInitInfo(activity, FRESH_TARGETING, System.currentTimeMillis());
        requestBanner(adData("1", 320, 50));
        Object schedule = field(view, "scheduleRequestInitInfo");
        waitForField(schedule, "mTask");
        // Config stamped now is still fresh, so the schedule only waits: its next run is over 590
        // s away, close to the conf_period of 600000 ms.
        assertTrue(retryDelay(schedule) > 590000);
        // The package schedule may have asked for its list by now; the config is not asked.
        assertTrue(server.requests().toString(), server.requests().stream().noneMatch(r -> r.startsWith(MzConfig.URLPKGCONF)));
    }

    @Test
    public void failedConfigRequestRetriesInAMinuteAndStoresNothing() throws Exception {
        // After a 500 answer nothing is stored, and mTask is set about a minute ahead.
        server.answer(MzConfig.URLPKGCONF, 500, "");
        requestBanner(adData("1", 320, 50));
        Object schedule = field(view, "scheduleRequestInitInfo");
        waitFor(() -> server.requests().size() == 1);
        waitForField(schedule, "mTask");
        assertAboutAMinute(retryDelay(schedule));
        assertEquals("", AdInitInfoSharedManager.getInitInfo(activity));
    }

    @Test
    public void offlineConfigRequestRetriesInAMinute() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The schedule used directly: init, then schedule(true, listener). The listener is called
        // when the attempt ends, even offline, when no request reaches the server.
        ScheduleRequestInitInfo schedule = new ScheduleRequestInitInfo();
        schedule.init(activity, adData("1", 320, 50));
        boolean[] done = {false};
        schedule.schedule(true, () -> done[0] = true);
        waitFor(() -> done[0]);
        assertAboutAMinute(retryDelay(schedule));
        assertTrue(server.requests().isEmpty());
        assertEquals("", AdInitInfoSharedManager.getInitInfo(activity));
        // Stops the pending retry so it cannot fire during the rest of the test.
        schedule.cancel();

        List<Thread> hidden = new CopyOnWriteArrayList<>();
        // The same offline state, through Nt itself: the test expects hide to be called twice,
        // both times on the main looper's thread.
        Nt nt = new Nt(activity, handler, true, false);
        nt.setProgressbarListener(new Nt.OnProgressbarListener() {
            public void show() {
            }

            public void hide() {
                hidden.add(Thread.currentThread());
            }
        });
        nt.execute(new RequestInitInfo(activity, server.url(), new Message()));
        waitFor(() -> hidden.size() == 2);
        assertEquals(Collections.nCopies(2, Looper.getMainLooper().getThread()), hidden);
    }

    /**
     * Builds one listAD entry; the target and filter lists are package names joined by '^'.
     */
    private static String ad(String group, String target, String targets, String filter, String filters, String andYn) {
        return "{\"ad_group_no\":\"" + group + "\",\"pkg_target\":\"" + target + "\",\"pkg_target_list\":\"" + targets
                + "\",\"pkg_filter\":\"" + filter + "\",\"pkg_filter_list\":\"" + filters + "\",\"and_yn\":\"" + andYn + "\"}";
    }

    /**
     * Same as adData except for the section number, so the groups stored for one section can be
     * read apart from another's.
     */
    private AdData section(int section) {
        return new AdData("ad-1", "1", 100, 200, section, "https://store.example/app", "com.example.app",
                "Example", "M", "30", "user1", "user@example.com", "19", "0", "1", 320, 50);
    }

    @Test
    public void packageTargetingStoresMatchingGroupsAndRefreshesThePage() throws Exception {
        // Installs only com.example.a and com.example.b. Group 11 needs both (and_yn Y), so it
        // matches. Group 12 needs a missing package, so it does not. Group 13 needs either (N) and
        // b is there, so it matches. Group 14 filters out on any installed package and a is there,
        // so it is dropped. Group 15 filters out only when all are installed, so it is kept.
        // Result: 11$13$15.
        for (String name : new String[]{"com.example.a", "com.example.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        AdInitInfoSharedManager.setInitInfo(activity, FRESH_TARGETING, System.currentTimeMillis());
        // Section 301 starts with group 99 stored. Its answer, with one group targeting a missing
        // package, leaves it with no group.
        AdPackageSharedManager.setGroupNo(activity, section(301), "301", "99", 0);
        server.answer(MzConfig.URLPKGLIST, 200, "{\"version\":\"1\",\"error_code\":\"0\",\"listSection\":["
                + "{\"section_no\":\"300\",\"listAD\":["
                + ad("11", "1", "com.example.a^com.example.b", "0", "", "Y") + ","
                + ad("12", "1", "com.example.a^com.example.none", "0", "", "Y") + ","
                + ad("13", "1", "com.example.none^com.example.b", "0", "", "N") + ","
                + ad("14", "0", "", "1", "com.example.none^com.example.a", "N") + ","
                + ad("15", "0", "", "1", "com.example.a^com.example.none", "Y") + "]},"
                + "{\"section_no\":\"301\",\"listAD\":[" + ad("21", "1", "com.example.none", "0", "", "Y") + "]}]}");

        WebView web = requestBanner(section(300));
        // Once the groups are stored, the page gets javascript:setData. Its second argument holds
        // the refreshed parameters, with i_pkg_ag_flag 1 and the group list.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setData"));

        assertEquals("11$13$15", AdPackageSharedManager.getAdgroup(activity, section(300)));
        assertEquals("", AdPackageSharedManager.getAdgroup(activity, section(301)));
        assertTrue(AdPackageSharedManager.getPkg(activity, section(300)).contains("listSection"));
        Map<String, String> refreshed = decode(lastJavascriptArgs(web, "setData")[1]);
        assertEquals("1", refreshed.get("i_pkg_ag_flag"));
        assertEquals("11$13$15", refreshed.get("i_pkg_ag_list"));
    }

    @Test
    public void packageScheduleKeepsItsListenerWhileTargetingIsOff() throws Exception {
        // While PKG_TARGET_USE is off, which is resetPolicy's default, the first run sends nothing
        // but still sets the next mTask. Running that task by hand after turning targeting on
        // sends the list request and calls the listener given to schedule.
        ScheduleRequestPackage schedule = new ScheduleRequestPackage();
        schedule.init(activity, section(300));
        boolean[] done = {false};
        schedule.schedule(true, () -> done[0] = true);
        TimerTask next = (TimerTask) waitForField(schedule, "mTask");
        assertTrue(server.requests().isEmpty());

        ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
        next.run();
        waitFor(() -> done[0]);
        assertEquals(1, server.requests().size());
        schedule.cancel();
    }

    @Test
    public void packageListErrorCodeRemovesTheStoredListAndServerFailureAll() throws Exception {
        AdInitInfoSharedManager.setInitInfo(activity, FRESH_TARGETING, System.currentTimeMillis());
        AdData data = section(300);
        // An answer with error_code 1 clears the stored list but keeps group 11. The later 500
        // answer clears both the list and the groups.
        AdPackageSharedManager.setPkg(activity, data, "{\"error_code\":\"0\"}", 0);
        AdPackageSharedManager.setGroupNo(activity, data, "300", "11", 0);
        server.answer(MzConfig.URLPKGLIST, 200, "{\"version\":\"1\",\"error_code\":\"1\"}");
        requestBanner(data);
        waitFor(() -> AdPackageSharedManager.getPkg(activity, data).isEmpty());
        assertEquals("11", AdPackageSharedManager.getAdgroup(activity, data));
        view.onDestroy();

        AdPackageSharedManager.setPkg(activity, data, "{\"error_code\":\"0\"}", 0);
        server.answer(MzConfig.URLPKGLIST, 500, "");
        ScheduleRequestPackage schedule = new ScheduleRequestPackage();
        schedule.init(activity, data);
        boolean[] done = {false};
        schedule.schedule(true, () -> done[0] = true);
        waitFor(() -> done[0]);
        assertEquals("", AdPackageSharedManager.getAdgroup(activity, data));
        assertEquals("", AdPackageSharedManager.getPkg(activity, data));
        schedule.cancel();
    }
}
