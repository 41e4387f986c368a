/*
 * A RelativeLayout that hosts one MZWebview and drives its ad loading. setData optionally resizes
 * the ad area for interstitial mode and builds the ApiManager. request then checks settings,
 * connectivity and the shared ad-call rule, creates a fresh web view and fetches the advertising
 * id asynchronously; once the id arrives, it restarts the two schedulers and sends the first ad
 * request. The package scheduler later refreshes the web view's parameters through sendWebParam.
 * Failures are posted through the handler given to request, and detaching the view from its window
 * tears everything down through onDestroy.
 */
package com.ellevio.man.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ellevio.common.MZDisplayUtil;
import com.ellevio.common.MZUtils;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.common.api.ApiManager;
import com.ellevio.common.api.Position;
import com.ellevio.common.api.schedule.ScheduleRequestInitInfo;
import com.ellevio.common.api.schedule.ScheduleRequestPackage;
import com.ellevio.common.webview.MZWebview;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.adid.AdidClient;
import com.ellevio.man.adid.AdidListener;
import com.ellevio.man.adid.GetAdidTask;
import com.ellevio.man.data.AdData;

public class AdManView extends RelativeLayout {
    private Context c = null;
    private MZWebview mzWebview = null;
    private ApiManager apiManager = null;
    private ScheduleRequestInitInfo scheduleRequestInitInfo;
    private ScheduleRequestPackage scheduleRequestPackage;
    private Position position;
    private AdData adData;
    private AdListener adListener;
    /**
     * Recomputed on every request: true only in banner mode, and passed to both schedulers.
     */
    private boolean isSchedule = true;
    /**
     * Guards addBannerView so the view is attached only once; onDestroy resets it, which allows a
     * later attach.
     */
    private boolean isBannerInit = false;
    private Handler eventHandler = null;
    /**
     * Static, so one instance is shared by every view, and init replaces it each time it runs.
     */
    private static WebView tempWebview = null;
    /**
     * Hold the last built request strings. They start empty and keep their previous value whenever
     * building them throws.
     */
    private String param = "";
    private String sspParam = "";

    public AdManView(Context context) {
        this(context, null);
    }

    public AdManView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdManView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        c = context;
    }

    // Creates a WebView ahead of time on the handler's thread
    public static void init(Context context,Handler handler){
        MzLog.devLog("webview");
        // The thread only posts, so the WebView is constructed on the handler's Looper thread, and
        // init returns before that happens.
        Thread t = new Thread(new Runnable() {
                                  @Override
                                  public void run() {
                                      handler.post(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           tempWebview = new WebView(context);
                                                       }
                                                   });
                                      }
                          });
        t.start();
    }

    public void setData(AdData adData, AdListener adListener) {
        /**
         * 1. 팝업 광고 체크
         * 2. 전면 광고 체크
         * isPopup 1 : 팝업, 0:배너
         * */
        if (AdConfig.NOT_USED.equals(adData.getIsInLayout())) {
            // These are in dp, while AdManPage sizes its popup from pixel measurements.
            float width = MZDisplayUtil.getScreenWidthInDPs(c);
            float height = MZDisplayUtil.getScreenHeightInDPs(c);

            MzLog.devLog(adData.toString());

            MzLog.d("device width : " + width);
            MzLog.d("device height : " + height);

            if (AdConfig.API_INTER.equals(adData.getApiMode())) {
                MzLog.d("전면광고는 내부적으로 다시 계산한다. ");

                int w = 0;
                int h = 0;

                if (AdConfig.USED.equals(adData.isPopup())) {
                    w = MZUtils.nearSize(160, width);
                    h = (int) (w * 1.5);

                    // Worked case: with w at 300 dp, h is 450. On a 400 dp tall screen that
                    // overflows, so h is recomputed from 240 and the height, and w becomes h /
                    // 1.5.
                    if (h > height) {
                        // 디바이스에서 벗어나면 디바이스사이즈를 벗어나지 않도록 줄여준다.
                        h = MZUtils.nearSize(240, height);

                        w = (int) (h / 1.5);

                    }
                } else {

                    // Full-screen case: a screen flatter than 2:3 has its width narrowed to height
                    // / 1.5. For 400 by 500 dp the ratio is 1.25, so width becomes 333 and the
                    // area is 333 by 500, while a 400 by 800 screen keeps its full size.
                    if (height / width < 1.5) {
                        width = (int) (height / 1.5);
                    }
                    w = (int) width;
                    h = (int) height;

                }

                MzLog.d("inter width : " + w);
                MzLog.d("inter height : " + h);
                MzLog.d("inter getScreenWidthInDPs : " + MZDisplayUtil.getScreenWidthInDPs(c));
                MzLog.d("inter getScreenHeightInDPs : " + MZDisplayUtil.getScreenHeightInDPs(c));
                MzLog.devLog("adData w : " + w);
                MzLog.devLog("adData h : " + h);
                adData.setAdAreaWidth(w);
                adData.setAdAreaHeight(h);
            }

        }

        MzLog.d(adData.toString());

        this.adData = adData;
        this.adListener = adListener;
        // Rebuilt on every setData, so it reflects the AdData passed in last.
        apiManager = new ApiManager(c, adData);
    }

    @SuppressLint("MissingPermission")
    public void request(Handler handler) {
        if(!AdConfig.API_INTER.equals(adData.getApiMode()))
        {
            MzLog.devLog("version : " + AdConfig.SDK_VERSION);
            MzLog.devLog("releaseDate : " + AdConfig.SDK_RELEASEDATE);

            MzLog.devLog("AdManView 외부 호출");
        }

        eventHandler = handler;
        // Checks run in order: AdData settings ("device_setting_error", "2000"), then connectivity
        // ("devicenetworkerror", "1000"), then the shared ad-call check ("device_ad_interval",
        // "3000"). The first one to fail is reported and stops the request.
        if (adData.passCheck()) {
            if (AdConfig.API_BANNER.equals(adData.getApiMode())) {
                isSchedule = true;
            } else {
                isSchedule = false;
            }
            MzLog.d("isonline : " + MZUtils.isOnline(c));
            if (MZUtils.isOnline(c)) {
                AdSharedManager adSharedManager = new AdSharedManager();
                adSharedManager.checkAdCall(c, adData, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        int isSuccess = msg.what;
                        MzLog.d("isSuccess :::::::::::::::    " + isSuccess);
                        if (isSuccess == 1) {


                            // A new web view is created before the advertising id is known, so it
                            // already exists by the time requestAD uses it.
                            createWebView();
                            GetAdidTask task = new GetAdidTask(c, new AdidListener() {
                                @Override
                                public void onAdid(AdidClient.AdInfo adInfo) {

                                    // When no advertising id comes back, MzConfig.adid keeps
                                    // whatever value it already held; that static is shared with
                                    // all other code that reads it.
                                    if (adInfo != null) {
                                        MzConfig.adid = adInfo.getId();
                                    }

                                    // Schedulers and GPS from a previous request are stopped
                                    // before new ones are made, so repeated requests do not leave
                                    // earlier ones running.
                                    if (scheduleRequestInitInfo != null) {
                                        scheduleRequestInitInfo.cancel();
                                    }
                                    if (scheduleRequestPackage != null) {
                                        scheduleRequestPackage.cancel();
                                    }
                                    if (position != null) {
                                        position.stopUsingGPS();
                                    }

                                    // position is replaced only when location is used, and
                                    // requestAD reads it only under the same condition.
                                    if (AdConfig.USED.equals(adData.isLocation())) {
                                        position = new Position();
                                    }
                                    scheduleRequestInitInfo = new ScheduleRequestInitInfo();
                                    scheduleRequestPackage = new ScheduleRequestPackage();

                                    scheduleRequestInitInfo.init(c, adData);
                                    scheduleRequestInitInfo.initInfoData();

                                    scheduleRequestPackage.init(c, adData);
                                    scheduleRequestPackage.pkgData();

                                    // The package-target flag is a static shared by all
                                    // schedulers. It changes only when the loaded config holds a
                                    // non-empty value: "1" sets it true and anything else sets it
                                    // false.
                                    if (scheduleRequestInitInfo.data != null) {
                                        MzLog.d("Conf isn't null, request banner");
                                        if (scheduleRequestInitInfo.data.getPkg_target_use() != null && !"".equals(scheduleRequestInitInfo.data.getPkg_target_use())) {
                                            if ("1".equals(scheduleRequestInitInfo.data.getPkg_target_use())) {
                                                ScheduleRequestPackage.Data.PKG_TARGET_USE = true;
                                            } else {
                                                ScheduleRequestPackage.Data.PKG_TARGET_USE = false;
                                            }
                                        }
                                    }
                                    scheduleRequestInitInfo.schedule(isSchedule, new ScheduleRequestInitInfo.OnScheduleListener() {
                                        @Override
                                        public void OnSchedule() {
                                            MzLog.d("Conf schedule OnSchedule");
                                        }
                                    });

                                    // Each tick of the package schedule rebuilds the request
                                    // strings and pushes them into the current web view.
                                    scheduleRequestPackage.schedule(isSchedule, new ScheduleRequestPackage.OnScheduleListener() {
                                        @Override
                                        public void OnSchedule() {
                                            MzLog.d("Package schedule OnSchedule");
                                            sendWebParam();
                                        }
                                    });

                                    // Runs after the schedulers are set up, inside the
                                    // advertising-id callback, so the first ad request already
                                    // carries the fetched id.
                                    requestAD();
                                }
                            });
                            task.execute();
                        } else {
                            mAdFailCode(AdManView.this, adData.getId(), "device_ad_interval", "3000", "");
                        }
                    }
                });
            } else {
                mAdFailCode(this, adData.getId(), "devicenetworkerror", "1000", "");
            }
        } else {
            mAdFailCode(this, adData.getId(), "device_setting_error", "2000", "");
        }

    }

    /**
     * Uses the same relay as AdManPage: the listener runs on eventHandler's thread, and without a
     * handler or a listener the failure is only logged.
     */
    private void mAdFailCode(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
        MzLog.devLog("AdManView mAdFailCode : id " + id);
        MzLog.devLog("AdManView mAdFailCode : type " + type);
        MzLog.devLog("AdManView mAdFailCode : status " + status);
        MzLog.devLog("AdManView mAdFailCode : jsonDataString " + jsonDataString);
        if (eventHandler != null) {
            if (adListener != null) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adListener.onAdFailCode(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                });
                t.start();
            } else {
                MzLog.d("AdManView : adListener미적용");
            }
        } else {
            MzLog.d("AdManView : eventHandler is null");
        }
    }

    private void requestAD() {
        try {
            if (AdConfig.USED.equals(adData.isLocation())) {
                // The permission callback goes straight to adListener rather than through
                // eventHandler, so it runs on whatever thread Position calls it from.
                position.request(c, new Position.LocationChange() {
                    @Override
                    public void onPermissionSetting() {
                        MzLog.devLog("AdManView onPermissionSetting");
                        adListener.onPermissionSetting(AdManView.this, adData.getId());
                    }
                });
            }
            param = apiManager.banner(MzConfig.adid, AdConfig.API_BASE);
            sspParam = apiManager.banner(MzConfig.adid, AdConfig.API_SSP);
        } catch (Exception e) {
            MzLog.e("requestAD : " + e);

            e.printStackTrace();
        }
        // Reached even when building the strings threw; in that case the previous values, or the
        // initial empty ones, are sent.
        mzWebview.request(param, sspParam, adData, MzConfig.adid, eventHandler);

    }

    public void addBannerView(ViewGroup bannerArea) {

        // Later calls do nothing until onDestroy resets the flag. A view already inside another
        // parent is taken out first, because a child can have only one parent.
        if (!isBannerInit) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            MzLog.devLog("AdManView addBannerView");
            bannerArea.addView(this);
            isBannerInit = true;
        }

    }

    private void createWebView() {
        MzLog.d("createWebView");
        // A web view from an earlier request is removed and destroyed before the new one is added.
        if (mzWebview != null) {
            mzWebview.onDestroy();
        }
        mzWebview = new MZWebview(c, adData);
        // The web view receives this layout and the listener before its area is added as a child
        // of this view.
        mzWebview.setting(this, adListener);
        addView(mzWebview.getWebviewArea());


    }

    private void sendWebParam() {
        // Does nothing before the first request has created a web view.
        if (mzWebview != null) {
            try {
                param = apiManager.banner(MzConfig.adid, AdConfig.API_BASE);
                sspParam = apiManager.banner(MzConfig.adid, AdConfig.API_SSP);
            } catch (Exception e) {
                MzLog.e("sendWebParam : " + e);

                e.printStackTrace();
            }
            MzLog.d("banner : ScheduleRequestPackage refresh call");
            mzWebview.setData(param, sspParam);
        }
    }

    /**
     * Order matters here: schedulers and GPS stop before the web view is destroyed, then
     * references are dropped and all children are removed. adData must still be set, because its
     * location flag is read here.
     */
    public void onDestroy() {
        MzLog.devLog("AdManView onDestroy");
        MzLog.d("onDestroy");
        if (scheduleRequestInitInfo != null) {
            scheduleRequestInitInfo.cancel();
        }
        if (scheduleRequestPackage != null) {
            scheduleRequestPackage.cancel();
        }
        if (AdConfig.USED.equals(adData.isLocation()) && position != null) {
            position.stopUsingGPS();
        }
        if (mzWebview != null) {
            mzWebview.onDestroy();
        }
        scheduleRequestInitInfo = null;
        scheduleRequestPackage = null;
        position = null;
        isBannerInit = false;
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        MzLog.d("banner : onDetachedFromWindow");

        // Runs the full teardown whenever the view leaves the window, so a view taken out of its
        // container must be requested again before it can show ads.
        onDestroy();
        super.onDetachedFromWindow();
    }

    /**
     * Only forwards to the current web view and does nothing before the first request.
     */
    public void onPause() {
        MzLog.devLog("AdManView onPause");
        if (mzWebview != null) {
            mzWebview.onPause();
        }
    }

    public void onResume() {
        MzLog.devLog("AdManView onResume");
        if (mzWebview != null) {
            mzWebview.onResume();
        }
    }
}
