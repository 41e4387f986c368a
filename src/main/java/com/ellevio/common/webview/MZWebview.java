/*
 * Wraps an Android WebView that loads an ad script page and relays the ad's results to an
 * AdListener. The constructor creates the view. setting() configures it, installs the BridgeCall
 * JavaScript interface and the clients, and routes BridgeCall callbacks back through this class.
 * request() stores the event handler, builds bridgeData and loads the script URL, and
 * onPageFinished then hands bridgeData to the page's adStart function. A timeout runnable
 * scheduled at each page start reports a 408 failure unless timeoutCheck saw a complete load while
 * online; onDestroy cancels it and destroys the view.
 */
package com.ellevio.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ellevio.common.MZBtnUtils;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call setting before request, so the bridge and clients exist before loading. Listener callbacks
 * only flow once request has stored an event handler.
 */
public class MZWebview {

    /**
     * Created in the constructor and set to null by onDestroy. The later public methods check it
     * for null before use.
     */
    private WebView webviewArea = null;
    private Context c = null;
    private AdListener adListener;
    private BridgeCall bridgeCall;
    /**
     * Grows by seven asterisks on each resource load below 100% progress and is used only to draw
     * a log progress bar. Nothing in this class resets it, so it keeps growing across page loads.
     */
    private String htmlLoading = "";
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built this
     * object. It is used for click events and handed to bridgeCall.javascriptCall.
     */
    private Handler handler = new Handler();
    private ViewGroup view;
    /**
     * Set back to true at every page start. Only timeoutCheck clears it, and the timeout runnable
     * reads it when it fires.
     */
    private boolean isTimeout = true;
    private Handler timeoutHandler = new Handler();
    /**
     * Holds the timeout check that is currently pending, or null when none is scheduled.
     */
    private Runnable timeoutRun;
    /**
     * Delay in milliseconds: 10 * 1000 = 10000 ms, or ten seconds. It is static, so changing it
     * affects every instance's next page start.
     */
    public static int webloading_timeout = 10 * 1000;

    private AdData adData;
    /**
     * Built anew by each request and sent as a JSON string argument to adStart when the page
     * finishes.
     */
    private JSONObject bridgeData = null;

    //이벤트 핸들러
    private Handler eventHandler = null;

    /**
     * A black FrameLayout that swallows every touch event.
     */
    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true consumes the touch, so it never reaches views underneath.
            return true;
        }

    }

    private class WebChromeClientCustomPoster extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Supplies a small blank 10x10 bitmap, so the video poster is an empty image rather
            // than one the WebView has to load.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


    }

    /**
     * The layout params must be RelativeLayout.LayoutParams, because the success callback in
     * setting casts them back to that type.
     */
    public MZWebview(final Context c, AdData adData) {
        MzLog.d("MZWebview");
        this.c = c;
        this.adData = adData;

        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webviewArea = new WebView(c);

        webviewArea.setLayoutParams(webviewParams);

    }

    @SuppressLint({"NewApi", "JavascriptInterface"})
    public void setting(ViewGroup view, AdListener adListener) {

        MzLog.d("MZWebview: setting");
        this.adListener = adListener;
        this.view = view;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content debugging follows the app's own debuggable flag. The setting is static, so
            // it applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled((c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        }
        // 자바스크립트 지원
        webviewArea.getSettings().setJavaScriptEnabled(true);
        webviewArea.setVerticalScrollbarOverlay(true);
        webviewArea.setVerticalScrollBarEnabled(false);
        webviewArea.setHorizontalScrollBarEnabled(false);
        webviewArea.getSettings().setGeolocationEnabled(true);

        webviewArea.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webviewArea.getSettings().setLoadsImagesAutomatically(true);
        webviewArea.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webviewArea.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Render priority, single-column layout and smooth transition are applied only up to API
        // 26.
        if (Build.VERSION.SDK_INT <= 26) {
            webviewArea.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webviewArea.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webviewArea.getSettings().setEnableSmoothTransition(true);
        }

        webviewArea.getSettings().setAppCacheEnabled(true);

        webviewArea.getSettings().setLoadWithOverviewMode(true);
        webviewArea.getSettings().setUseWideViewPort(true);
        webviewArea.getSettings().setSupportZoom(false);
        webviewArea.getSettings().setBuiltInZoomControls(false);

        webviewArea.getSettings().setDomStorageEnabled(true);
        webviewArea.getSettings().setDatabaseEnabled(true);
        webviewArea.setScrollbarFadingEnabled(true);

        //자동 재생
        webviewArea.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webviewArea.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }

        // The inner listener styles the WebView from the success payload and forwards every other
        // callback unchanged to the matching m* helper.
        bridgeCall = new BridgeCall(c, this.adData, view, new AdListener() {
            @Override
            public void onAdSuccessCode(final Object webview, final String id, final String type, final String status, final String jsonDataString) {

                // A null or empty payload skips styling, but success is still forwarded below.
                if (jsonDataString != null && !"".equals(jsonDataString)) {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonDataString);
                        // getString throws when a key is missing. click_url is read only for that
                        // check, so a payload without bg_color, click_url or mobileweb_type skips
                        // all styling.
                        String bgcolor = jsonObject.getString("bg_color");
                        jsonObject.getString("click_url");
                        String mobileweb_type = jsonObject.getString("mobileweb_type");

                        if (AdConfig.API_BANNER.equals(adData.getApiMode()) && AdConfig.USED.equals(adData.getIsFloatingBanner())) {

                            // Converts the dp height to pixels; for example, 50 dp at display
                            // density 2.0 gives 100 px.
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adData.getAdAreaHeight(), c.getResources().getDisplayMetrics());

                            RelativeLayout.LayoutParams webviewParams = (RelativeLayout.LayoutParams) webviewArea.getLayoutParams();

                            webviewParams.height = height;

                            // "1" pins the view to the parent's top and "2" to its bottom. Any
                            // other value changes only the height.
                            if ("1".equals(mobileweb_type)) {
                                webviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            } else if ("2".equals(mobileweb_type)) {
                                webviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }

                            webviewArea.setLayoutParams(webviewParams);
                        }

                        if (bgcolor != null && !"".equals(bgcolor)) {
                            // Color.parseColor throws IllegalArgumentException on an unknown
                            // format, which the catch below absorbs.
                            webviewArea.setBackgroundColor(Color.parseColor(bgcolor));
                        }

                    } catch (JSONException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }


                // Runs after styling, whether or not the parsing failed, and is followed by
                // recording the next ad call time for this adData.
                mAdSuccessCode(webview, id, type, status, jsonDataString);

                AdSharedManager adSharedManager = new AdSharedManager();
                adSharedManager.setAdCallNextTime(c, MZWebview.this.adData);

            }

            @Override
            public void onAdFailCode(Object webview, String id, String type, String status, String jsonDataString) {
                mAdFailCode(webview, id, type, status, jsonDataString);
            }

            @Override
            public void onAdErrorCode(Object webview, final String id, final String type, final String status, final String failingUrl) {

                mAdErrorCode(webview, id, type, status, failingUrl);
            }

            @Override
            public void onAdEvent(Object view, String id, String type, String status, String jsonDataString) {
                mAdEvent(view, id, type, status, jsonDataString);
            }

            @Override
            public void onPermissionSetting(Object view, String id) {
                mPermissionSetting(view, id);
            }


        });

        // Page scripts reach bridgeCall through the global name BridgeCall.
        webviewArea.addJavascriptInterface(bridgeCall, "BridgeCall");
        webviewArea.setWebChromeClient(new WebChromeClientCustomPoster());

        webviewArea.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                MzLog.d("# RESOURCE URL : " + url);
                MzLog.d("\n");
                int progress = view.getProgress();
                MzLog.d("# " + htmlLoading + view.getProgress() + "( % )");
                // Asterisks are added only while progress is below 100, so the logged bar stops
                // growing once loading completes.
                if (progress < 100) htmlLoading += "*******";
                MzLog.d("\n");
            }

            // 클릭된 URL은 웹뷰 밖에서 연다.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                // Returning true means the WebView never navigates itself. The URL is opened
                // outside it on a new thread, inside the callback given to
                // MZBtnUtils.setDelayClick.
                MZBtnUtils.setDelayClick(() -> {
                    Thread thread = new Thread(new Runnable() {

                        public void run() {
                            try {
                                MzLog.d("shouldOverrideUrlLoadingurl  :   " + url);
                                try {
                                    // URLs containing opt_bridge skip the click event but are
                                    // still opened below.
                                    if (!url.contains("opt_bridge")) {
                                        // Posts to handler so the click report starts from
                                        // handler's thread rather than from the worker.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                MzLog.d("shouldOverrideUrlLoadingurl : AD_CLICK");
                                                // view here is the ViewGroup field, not the WebView
                                                // parameter, which is named webView.
                                                mAdEvent(view, adData.getId(), "click", "", "");
                                            }

                                        });

                                    }
                                } catch (Exception e) {
                                    MzLog.d("shouldOverrideUrlLoadingurl  :  Exception");
                                    e.printStackTrace();
                                }

                                // Runs for every overridden URL, on the worker thread. Any
                                // exception is only logged.
                                MZUtils.goClickUrl(c, url);

                            } catch (Exception e) {
                                MzLog.d("shouldOverrideUrlLoading : " + e);
                            }
                        }
                    });
                    thread.start();
                    return true;
                });

                return true;
            }

            // Not annotated, but the signature matches WebViewClient.onPageStarted, so it still
            // overrides it.
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                MzLog.d("onPageStarted");
                webview.performClick();
                // A second start (a redirect) replaces the earlier timeout check.
                timeoutHandlerRemove();
                // When it fires after webloading_timeout, it reports a failure of type
                // devicerenderingtimeout with status 408 if isTimeout is still true, then clears
                // its own reference.
                timeoutRun = new Runnable() {
                    public void run() {
                        MzLog.d("timeout check");
                        if (isTimeout) {
                            MzLog.d("timeout");
                            // view is the ViewGroup field, since the WebView parameter here is
                            // named webview.
                            mAdFailCode(view, adData.getId(), "devicerenderingtimeout", "408", "");
                        } else {
                            MzLog.d("don't timeout");
                        }

                        timeoutHandlerRemove();
                    }
                };
                // Reset before posting, so a load that already completed for an earlier start
                // cannot suppress this check.
                isTimeout = true;

                // postDelayed on timeoutHandler, so the runnable runs on that handler's thread.
                timeoutHandler.postDelayed(timeoutRun, webloading_timeout);
                super.onPageStarted(webview, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                MzLog.d("onPageFinished");
                // Runs before adStart, so a page that reached 100% while online clears isTimeout
                // and the pending check reports nothing.
                timeoutCheck();
                // Passes the request's parameters to the page as one JSON string through
                // BridgeCall.
                bridgeCall.javascriptCall(handler, webviewArea, "adStart", bridgeData.toString());

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView v, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(v, errorCode, description, failingUrl);
                MzLog.d("Error loading in webview -- " + errorCode + " -- " + description);

                // The error code becomes the type and the description becomes the status. The
                // report is tied to the ViewGroup field, not to the WebView.
                mAdErrorCode(view, adData.getId(), String.valueOf(errorCode), description, failingUrl);

            }
        });


    }

    /**
     * Like the other m* helpers, it starts a thread whose only job is to post the listener call to
     * eventHandler, so the listener runs on eventHandler's looper. Two quick calls may arrive in
     * either order, because each posts from its own thread.
     */
    private void mAdFailCode(final Object view, final String id, final String type, final String status, final String jsonDataString) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                adListener.onAdFailCode(view, id, type, status, jsonDataString);

                            }

                        });
                    }
                });
                thread.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
    }
    /**
     * Same thread-then-post pattern, forwarding onAdSuccessCode.
     */
    private void mAdSuccessCode(final Object view, final String id, final String type, final String status, final String jsonDataString) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                adListener.onAdSuccessCode(view, id, type, status, jsonDataString);
                            }

                        });
                    }
                });
                thread.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
    }
    /**
     * Same pattern, forwarding onPermissionSetting with only the view and id.
     */
    private void mPermissionSetting(final Object view, final String id) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                adListener.onPermissionSetting(view, id);
                            }

                        });
                    }
                });
                thread.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
    }
    /**
     * Same pattern. The click handling in shouldOverrideUrlLoading also goes through here.
     */
    private void mAdEvent(final Object view, final String id, final String type, final String status, final String jsonDataString) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                adListener.onAdEvent(view, id, type, status, jsonDataString);
                            }

                        });
                    }
                });
                thread.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
    }
    /**
     * Logs the error details before the null checks, so errors are recorded even when no handler
     * or listener will receive them.
     */
    private void mAdErrorCode(final Object view, final String id, final String type, final String status, final String failingUrl) {
        MzLog.devLog("mAdErrorCode :  type " + type + " status " + status + "failingUrl " + failingUrl);
        if (eventHandler != null) {
            if (adListener != null) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                adListener.onAdErrorCode(view, id, type, status, failingUrl);
                            }

                        });
                    }
                });
                thread.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
    }

    /**
     * Each call replaces the event handler and bridgeData and reloads the page. It returns the
     * WebView even when building the request failed.
     */
    public WebView request(String mparam, String ssp, AdData adData, String adid, Handler handler) {
        MzLog.d("MZWebview: request");
        this.eventHandler = handler;

        // Cancels any pending check from an earlier load, so it cannot fire against this new
        // request.
        timeoutHandlerRemove();

        String closeShow = "1";


        //닫기 버튼 노출 여부
        if (AdConfig.NONE.equals(adData.getIsCloseShow())) {
            if (AdConfig.API_INTER.equals(adData.getApiMode())) {
                closeShow = "1";

            } else if (AdConfig.API_ENDING.equals(adData.getApiMode())) {
                closeShow = "0";

            } else if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
                //배너형태일때 닫기버튼 안보여지게 처리
                closeShow = "0";

            }
        } else {
            closeShow = adData.getIsCloseShow();
        }

        bridgeData = new JSONObject();
        try {

            bridgeData.put("requestmode", adData.getRequestmode());
            bridgeData.put("sdktype", adData.getSdkType());
            bridgeData.put("bridgetype", "and");
            bridgeData.put("adid", adid);
            bridgeData.put("w", adData.getAdAreaWidth());
            bridgeData.put("h", adData.getAdAreaHeight());
            bridgeData.put("showclose", closeShow);

            String baseUrl = MzConfig.JS_URL;

            String[] checkurl = baseUrl.split("://");

            if (checkurl.length > 1) {
                if (AdConfig.REAL_MODE.equals(adData.getRequestmode())) {
                    baseUrl = "https://" + checkurl[1];
                } else {
                    baseUrl = "http://" + checkurl[1];
                }
            } else {
                if (AdConfig.REAL_MODE.equals(adData.getRequestmode())) {
                    baseUrl = "https://" + MzConfig.JS_URL;
                } else {
                    baseUrl = "http://" + MzConfig.JS_URL;
                }
            }

            // Movie mode adds player flags and switches to the movie script URL, using the same
            // scheme rule as above.
            if (AdConfig.API_MOVIE.equals(adData.getApiMode())) {

                bridgeData.put("auto_play", adData.getAutoPlay());
                bridgeData.put("auto_replay", adData.getAutoReplay());
                bridgeData.put("click_full_area", adData.getClickFullArea());
                bridgeData.put("muted", adData.getMuted());
                // Viewability is always sent as "0" here, whatever adData holds.
                bridgeData.put("viewability", "0");
                bridgeData.put("sound_btn_show", adData.getSoundBtnShow());
                bridgeData.put("click_btn_show", adData.getClickBtnShow());
                bridgeData.put("skip_btn_show", adData.getSkipBtnShow());
                bridgeData.put("elementMode", adData.getElementMode());

                baseUrl = MzConfig.JS_MOVIE_URL;

                String[] checkMovieurl = baseUrl.split("://");

                if (checkMovieurl.length > 1) {
                    if (AdConfig.REAL_MODE.equals(adData.getRequestmode())) {
                        baseUrl = "https://" + checkMovieurl[1];
                    } else {
                        baseUrl = "http://" + checkMovieurl[1];
                    }
                } else {
                    if (AdConfig.REAL_MODE.equals(adData.getRequestmode())) {
                        baseUrl = "https://" + MzConfig.JS_MOVIE_URL;
                    } else {
                        baseUrl = "http://" + MzConfig.JS_MOVIE_URL;
                    }
                }

            }

            String encodedParam = mparam;
            String encodedSspParam = ssp;

            // Only non-empty values are URL-encoded; for example, "a b&c" becomes "a+b%26c". A
            // null passes through, and JSONObject.put with a null value leaves that key out of
            // bridgeData.
            if (mparam != null && !"".equals(mparam)) {
                encodedParam = URLEncoder.encode(mparam, "UTF-8");
            }

            if (ssp != null && !"".equals(ssp)) {
                encodedSspParam = URLEncoder.encode(ssp, "UTF-8");
            }

            bridgeData.put("mparam", encodedParam);
            bridgeData.put("sspparam", encodedSspParam);

            if (webviewArea != null) {
                // Loading starts onPageStarted, which schedules the timeout; when the page
                // finishes, adStart receives bridgeData.
                webviewArea.loadUrl(baseUrl);
                MzLog.devLog("⛤⛥⛦⛧☆★✩✫✬ webview version : " + webviewArea.getSettings().getUserAgentString());
                // 0 is fully transparent. It stays that way until a success payload supplies
                // bg_color.
                webviewArea.setBackgroundColor(0);
                // Returning true consumes long presses, so the WebView's default long-press
                // handling never runs.
                webviewArea.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MzLog.d("On Long Press Web View");
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, such as a JSONException or an encoding failure, is only printed. If
            // it happens before loadUrl, the returned WebView loads nothing.
            e.printStackTrace();
        }

        return webviewArea;

    }

    public WebView getWebviewArea() {
        MzLog.d("MZWebview: getWebviewArea");
        return webviewArea;
    }

    /**
     * Forwards the static MzConfig.adid, not the adid passed to request. Nothing happens before
     * setting has created bridgeCall.
     */
    public void setData(String mparam, String sspParam) {
        if (webviewArea != null && bridgeCall != null) {
            MzLog.d("MZWebview: setData");
            bridgeCall.javascriptCall(handler, webviewArea, "setData", MzConfig.adid, mparam, sspParam);

        }

    }


    public void onDestroy() {

        // Requires both the view and bridgeCall, so the WebView is destroyed only if setting ran.
        // A second call does nothing, because webviewArea becomes null.
        if (webviewArea != null && bridgeCall != null) {
            MzLog.d("MZWebview: onDestroy");
            // Cancelled first, so the timeout cannot report a failure after the view is gone.
            timeoutHandlerRemove();
            // Detached from its parent before destroy, so the layout no longer holds the destroyed
            // view.
            if (webviewArea.getParent() != null) {
                ViewGroup webViewContainer = (ViewGroup) webviewArea.getParent();
                webViewContainer.removeView(webviewArea);
            }

            webviewArea.removeAllViews();
            webviewArea.destroy();
            webviewArea = null;
        }

    }

    public void onPause() {
        // Pauses and resumes the WebView only below API 23; on newer versions these two methods do
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (webviewArea != null) webviewArea.onPause();
        }
    }

    public void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (webviewArea != null) webviewArea.onResume();
        }
    }

    /**
     * Safe to call repeatedly: after the first call timeoutRun is null and the method does
     * nothing.
     */
    public void timeoutHandlerRemove() {
        if (timeoutRun != null) {
            timeoutHandler.removeCallbacks(timeoutRun);
            timeoutRun = null;
        }
    }

    private void timeoutCheck() {


        if (webviewArea != null) {

            // Being offline forces isTimeout to true even for a loaded page. Online with progress
            // below 100 leaves the flag as it was, which is true after a page start.
            if (MZUtils.isOnline(c)) {
                MzLog.d("# " + webviewArea.getProgress() + "( % )");
                if (webviewArea.getProgress() >= 100) {
                    isTimeout = false;
                }
            } else {
                isTimeout = true;

            }
        }

    }


}
