/*
 * Builds a vertical layout whose only child is an empty frame for the banner. It then makes a
 * banner view and a popup page, gives each its AdData with this activity as listener, and starts
 * both requests on one Handler bound to the main looper. The banner is placed into its frame, but
 * the popup has no slot in the layout. Pause is forwarded to the banner only, destroy goes to
 * both, and every listener callback only prints its arguments.
 */
package com.ellevio.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManPage;
import com.ellevio.man.view.AdManView;

/**
 * An app's Activity, as an app developer writes it: a banner in its layout and a popup, with each
 * callback printed.
 */
public class ExampleActivity extends Activity implements AdListener {

    /**
     * Package-visible, so ExampleRun in the same package can read banner and popup after setup.
     */
    AdManView banner;
    AdManPage popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout bannerArea = new FrameLayout(this);
        root.addView(bannerArea);
        setContentView(root);
        Handler handler = new Handler(Looper.getMainLooper());

        // Differs from popupData below in its id, its API constant, its third number and its last
        // two numbers, 320 and 50 against 0 and 0.
        AdData bannerData = new AdData("example-banner", AdConfig.API_BANNER, 100, 200, 300,
                "https://store.example/app", getPackageName(), "Example", "", "", "", "", "19",
                AdConfig.NOT_USED, AdConfig.USED, 320, 50);
        banner = new AdManView(this);
        banner.setData(bannerData, this);
        // Attaches the banner view inside bannerArea before request is called.
        banner.addBannerView(bannerArea);
        banner.request(handler);

        AdData popupData = new AdData("example-popup", AdConfig.API_INTER, 100, 200, 301,
                "https://store.example/app", getPackageName(), "Example", "", "", "", "", "19",
                AdConfig.NOT_USED, AdConfig.USED, 0, 0);
        // The popup flag is set after construction, as AdManPageTest's popupData also does.
        popupData.setPopup(AdConfig.USED);
        popup = new AdManPage(this);
        popup.setData(popupData, this);
        popup.request(handler);
    }

    @Override
    protected void onPause() {
        banner.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released before the activity's own onDestroy runs.
        banner.onDestroy();
        popup.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onAdSuccessCode(Object v, String id, String type, String status, String jsonDataString) {
        System.out.println("onAdSuccessCode " + id + " " + type + " " + status + " " + jsonDataString);
    }

    @Override
    public void onAdFailCode(Object v, String id, String type, String status, String jsonDataString) {
        System.out.println("onAdFailCode " + id + " " + type + " " + status + " " + jsonDataString);
    }

    @Override
    public void onAdErrorCode(Object v, String id, String type, String status, String failingUrl) {
        System.out.println("onAdErrorCode " + id + " " + type + " " + status + " " + failingUrl);
    }

    @Override
    public void onAdEvent(Object v, String id, String type, String status, String jsonDataString) {
        System.out.println("onAdEvent " + id + " " + type + " " + status + " " + jsonDataString);
    }

    @Override
    public void onPermissionSetting(Object v, String id) {
        System.out.println("onPermissionSetting " + id);
    }
}
