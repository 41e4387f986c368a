/*
 * Robolectric tests of the popup path from AdManPage into AdActivity, plus an AdData parcel round
 * trip. They rely on AdTestBase's activity, listener, handler and helpers. They play the ad page's
 * side through the BridgeCall interface and read started activities from the shadow application.
 * Two tests start AdActivity directly with a bundle shaped like the one the popup sends, to check
 * layout, colours and clicks without any request.
 */
package com.ellevio;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellevio.common.webview.BridgeCall;
import com.ellevio.man.AdConfig;
import com.ellevio.man.activity.AdActivity;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdManPageTest extends AdTestBase {

    private static final String AD = "{\"bg_color\":\"#336699\",\"click_url\":\"https://click.example/ad\",\"mobileweb_type\":\"1\"}";

    /**
     * getNextStartedActivity takes one intent off this queue per call, so a null means nothing
     * further was started.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Same AdData as the full-screen test, except that the popup flag is set.
     */
    private static AdData popupData() {
        AdData data = adData("2", 0, 0);
        data.setPopup(AdConfig.USED);
        return data;
    }

    /**
     * The bundle goes under the extra "bundle" with keys "addata" and "adActivityData", the shape
     * the first test reads from the intent the popup starts.
     */
    private static AdActivity start(AdData data, AdActivityData activityData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("addata", data);
        bundle.putParcelable("adActivityData", activityData);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /** The layout that AdActivity places the ad in, inside its background. */
    private static View adArea(AdActivity activity) {
        // Child 0 of the content view is AdActivity's root, whose child 0 is the background and
        // child 1 the ad area.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(1);
    }

    @Test
    public void popupSuccessStartsAdActivityAndCloseFinishesIt() throws Exception {
        AdManPage page = new AdManPage(activity);
        page.setData(popupData(), listener);
        page.request(handler);
        AdManView adView = (AdManView) field(page, "adManView");
        WebView web = loadedPage(adView);
        JSONObject bridge = finishPage(web);
        // The page is given a 2:3 width-to-height size; for example, 320 by 480 satisfies 320 × 3
        // = 480 × 2.
        assertEquals(bridge.getInt("w") * 3, bridge.getInt("h") * 2);
        assertEquals("1", bridge.getString("showclose"));

        ((BridgeCall) shadowOf(web).getJavascriptInterface("BridgeCall")).adSuccuss("inter", "200", AD);
        // The one-element array lets the lambda keep the intent it polled, since each
        // getNextStartedActivity call consumes one.
        Intent[] started = {null};
        waitFor(() -> (started[0] = app.getNextStartedActivity()) != null);
        waitFor(() -> hasEvent("success inter 200"));
        assertEquals(AdActivity.class.getName(), started[0].getComponent().getClassName());
        AdActivityData shown = started[0].getBundleExtra("bundle").getParcelable("adActivityData");
        // The same 2:3 ratio reaches AdActivityData, for example 160 by 240.
        assertEquals(shown.getW() * 3, shown.getH() * 2);
        assertEquals("#336699", shown.getBackgroundColor());
        assertEquals("https://click.example/ad", shown.getClickUrl());
        assertEquals(adView, AdManPage.successAdManView);

        ActivityController<AdActivity> popup = Robolectric.buildActivity(AdActivity.class, started[0]).setup();
        // recreate replaces the activity instance. The checks after it show that the static
        // adActivity points at the new instance and that the ad view moved into its ad area.
        popup.pause().resume().recreate();
        AdActivity adActivity = popup.get();
        assertEquals(adActivity, AdManPage.adActivity);
        assertEquals(adArea(adActivity), adView.getParent());
        ((BridgeCall) shadowOf(web).getJavascriptInterface("BridgeCall")).adEvent("close", "", "");
        // The page's close event must both finish AdActivity and reach the listener as "event
        // close".
        waitFor(() -> adActivity.isFinishing() && hasEvent("event close"));
    }

    @Test
    public void adActivityCentresThePopupOverItsBackground() {
        AdActivity popup = start(popupData(), new AdActivityData(160, 240, "#336699", "https://click.example/ad"));
        View area = adArea(popup);
        assertEquals(160, area.getLayoutParams().width);
        assertEquals(240, area.getLayoutParams().height);
        View background = ((ViewGroup) area.getParent()).getChildAt(0);
        // A popup gets a fixed translucent black backdrop, not the ad's "#336699".
        assertEquals(0x88000000, ((ColorDrawable) background.getBackground()).getColor());
        area.performClick();
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void fullScreenAdActivityUsesTheAdColourAndOpensTheClickUrl() {
        AdActivity full = start(adData("2", 0, 0), new AdActivityData(0, 0, "#336699", "https://click.example/ad"));
        View area = adArea(full);
        ViewGroup root = (ViewGroup) area.getParent();
        // Without the popup flag, the ad colour fills the root at full opacity, so "#336699"
        // becomes 0xff336699.
        assertEquals(0xff336699, ((ColorDrawable) root.getBackground()).getColor());
        // The full-screen area is at least 1.5 times as tall as it is wide.
        assertTrue((double) area.getLayoutParams().height / area.getLayoutParams().width >= 1.5);
        root.performClick();
        Intent opened = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://click.example/ad", opened.getDataString());

        AdActivity noClick = start(adData("2", 0, 0), new AdActivityData(0, 0, "", ""));
        ViewGroup plain = (ViewGroup) adArea(noClick).getParent();
        // An empty colour falls back to opaque black, and an empty click URL means a click starts
        // nothing.
        assertEquals(0xff000000, ((ColorDrawable) plain.getBackground()).getColor());
        plain.performClick();
        assertNull(app.getNextStartedActivity());

        AdActivity unreadColour = start(adData("2", 0, 0), new AdActivityData(0, 0, "dark blue", ""));
        // A colour that cannot be read also falls back to opaque black.
        assertEquals(0xff000000, ((ColorDrawable) ((View) adArea(unreadColour).getParent()).getBackground()).getColor());
    }

    @Test
    public void adDataComesBackWholeFromAParcel() {
        // Every optional setter is called, so the parcel round trip covers fields that the
        // defaults would leave unset.
        AdData data = adData("4", 300, 250);
        data.setPopup(AdConfig.USED);
        data.setKeyword("shoes");
        data.setExternal("x=1");
        data.setvCode("v1");
        data.setPopupBackgroundColor("#80112233");
        data.movie("0", "1", "1", "0", "0", "0", "0");
        data.setSdkType(AdConfig.API_SSP);
        data.setRequestmode(AdConfig.DEV_MODE);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds so that reading starts where writing began.
        parcel.setDataPosition(0);
        AdData copy = AdData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(data.toString(), copy.toString());
        assertEquals(data.getUserAge(), copy.getUserAge());
    }
}
