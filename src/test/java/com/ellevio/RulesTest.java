/*
 * Checks two rules. MZUtils.nearSize rounds down to a multiple of its base.
 * AdSharedManager.checkAdCall answers through msg.what: 1 when an ad call may go ahead, and 0
 * while the ab_interval since setAdCallNextTime has not passed.
 */
package com.ellevio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.common.MZUtils;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.data.AdData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RulesTest extends AdTestBase {

    @Test
    public void nearSizeIsTheLargestMultipleOfBaseNotAboveSize() {
        // 320 is two times 160. 319.9 holds 160 only once, giving 160. 239 is below 240, giving 0.
        assertEquals(320, MZUtils.nearSize(160, 320));
        assertEquals(160, MZUtils.nearSize(160, 319.9f));
        assertEquals(0, MZUtils.nearSize(240, 239));
    }

    private int check(AdData data) {
        int[] what = {-1};
        new AdSharedManager().checkAdCall(activity, data, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        });
        // what starts at -1, so the wait ends only once the handler has run.
        waitFor(() -> what[0] != -1);
        return what[0];
    }

    @Test
    public void adCallIsAllowedOnceAbIntervalHasPassedSinceTheLastSuccess() throws Exception {
        AdData data = adData("1", 320, 50);
        assertEquals("nothing stored", 1, check(data));

        new AdSharedManager().setAdCallNextTime(activity, data);
        // Without stored init info there is no interval, so setting the next time still allows
        // calls.
        assertEquals("no config: no interval", 1, check(data));

        AdInitInfoSharedManager.setInitInfo(activity, "{\"ab_interval\":\"1\"}", System.currentTimeMillis());
        new AdSharedManager().setAdCallNextTime(activity, data);
        assertEquals(0, check(data));
        // The hold is per ad id: an empty AdData is still allowed. After 1.1 s the one-second
        // ab_interval has passed for the held id too.
        assertEquals("another ad id", 1, check(new AdData()));
        Thread.sleep(1100);
        assertEquals(1, check(data));
    }
}
