package com.ellevio;

import android.os.Message;
import android.webkit.WebView;

import com.ellevio.common.MzConfig;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.common.webview.BridgeCall;
import com.ellevio.man.data.AdData;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdManViewTest extends AdTestBase {

    private JSONObject finishPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:adStart"));
        return new JSONObject(lastJavascriptArgs(web, "adStart")[0]);
    }

    @Test
    public void bannerLoadsPageStartsAdAndReportsTheResults() throws Exception {
        AdInitInfoSharedManager.setInitInfo(activity, "{\"ab_interval\":\"60\",\"conf_period\":\"600000\"}",
                System.currentTimeMillis());
        WebView web = requestBanner(adData("1", 320, 50));

        assertEquals("https://" + MzConfig.JS_URL.split("://")[1], shadowOf(web).getLastLoadedUrl());
        JSONObject bridge = finishPage(web);
        assertEquals(320, bridge.getInt("w"));
        assertEquals(50, bridge.getInt("h"));
        assertEquals(ADID, bridge.getString("adid"));
        assertEquals("0", bridge.getString("showclose"));
        Map<String, String> base = decode(URLDecoder.decode(bridge.getString("mparam"), "UTF-8"));
        assertEquals("300", base.get("a_section"));
        assertEquals("json", decode(URLDecoder.decode(bridge.getString("sspparam"), "UTF-8")).get("i_response_format"));

        BridgeCall page = (BridgeCall) shadowOf(web).getJavascriptInterface("BridgeCall");
        page.adSuccuss("banner", "200", "{\"bg_color\":\"#ff0000\",\"click_url\":\"https://click.example\",\"mobileweb_type\":\"1\"}");
        waitFor(() -> hasEvent("success banner 200"));
        assertEquals(0xffff0000, shadowOf(web).getBackgroundColor());
        int[] allowed = {-1};
        new AdSharedManager().checkAdCall(activity, adData("1", 320, 50), new android.os.Handler() {
            public void handleMessage(Message msg) {
                allowed[0] = msg.what;
            }
        });
        waitFor(() -> allowed[0] == 0);

        page.adFail("banner", "204", "{}");
        page.adEvent("banner", "close", "{}");
        waitFor(() -> hasEvent("fail banner 204") && hasEvent("event banner close"));
    }
}
