/*
 * Wraps an AdManView so that a successful ad load opens it in a separate AdActivity popup rather
 * than in a layout. setData builds the view and hooks in an inner listener that relays every view
 * callback to the caller's listener. request then checks connectivity and the shared ad-call rule
 * before asking the view to load. Each relay goes through a new thread that only posts onto the
 * handler given to request, so setData must come before request, and callbacks arrive on that
 * handler's thread. Two static fields publish the loaded view and the open activity across
 * instances, and onDestroy clears both.
 */
package com.ellevio.man.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.activity.AdActivity;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManPage {
    /**
     * Static, so one value is shared by every page. It is set to this page's view only when a
     * success callback reports status "200". The constructor, setData, any fail or error callback
     * and onDestroy all reset it to null.
     */
    public static AdManView successAdManView = null;
    /**
     * Static and never assigned in this class. When it is non-null, a "close" event finishes it,
     * and onDestroy drops the reference.
     */
    public static AdActivity adActivity = null;
    private Context c;
    private AdData adData;
    private AdManView adManView;
    private AdListener adListener;
    /**
     * Stays null until request runs, so any callback relayed before then is only logged and never
     * reaches the listener.
     */
    private Handler eventHandler = null;

    /**
     * The context is later cast to Activity for UI-thread work and display metrics, so it must be
     * an Activity.
     */
    public AdManPage(Context c) {
        this.c = c;
        successAdManView = null;
    }

    public void setData(AdData adData, AdListener adListener) {
        this.adData = adData;
        this.adListener = adListener;
        successAdManView = null;
        // A new view is built on every call, so a second setData replaces the earlier view
        // reference.
        adManView = new AdManView(c);
        adManView.setData(adData, new AdListener() {
            @Override
            public void onAdSuccessCode(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
                MzLog.d("onAdSuccessCode type " + type + " status " + status + " jsonDataString " + jsonDataString);
                // The caller hears about the result first, on its handler's thread. The popup work
                // below runs separately on the UI thread, so no order is guaranteed between the
                // two.
                mAdSuccessCode(obj, id, type, status, jsonDataString);
                ((Activity) c).runOnUiThread(new Runnable() {
                    public void run() {
                        if (status != null && !"".equals(status)) {
                            // Any other status, or a null or empty one, has already reached the
                            // listener and opens no popup.
                            if ("200".equals(status)) {
                                // Set before startActivity, so the field already holds the view by
                                // the time the activity starts.
                                successAdManView = adManView;

                                // The size comes from the window display, in pixels.
                                Display display = ((Activity) c).getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int width = size.x;
                                int height = size.y;
                                MzLog.d("AdActivity device width : " + width);
                                MzLog.d("AdActivity device height : " + height);
                                // Popup keeps a 2:3 ratio and is shrunk to fit the screen height
                                int w = MZUtils.nearSize(160, width);
                                int h = (int) (w * 1.5);
                                // Worked case: if w comes out as 400, h is 600. On a screen 560
                                // tall that overflows, so h is recomputed from 240 and the height,
                                // and w follows as h / 1.5, which gives 240 when h is 360.
                                if (h > height) {
                                    h = MZUtils.nearSize(240, height);
                                    w = (int) (h / 1.5);
                                }
                                MzLog.d("AdActivity popup w : " + w);
                                MzLog.d("AdActivity popup h : " + h);

                                Intent intent = new Intent(c, AdActivity.class);
                                // With SINGLE_TOP and CLEAR_TOP together, an AdActivity already in
                                // the task receives the new intent and the activities above it are
                                // cleared, instead of a second copy being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // (2) Bundle객체를 생성한다.
                                Bundle b = new Bundle();
                                String bgcolor = "";
                                String clickUrl = "";
                                // Both values stay empty when no JSON arrives.
                                if (jsonDataString != null && !"".equals(jsonDataString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonDataString);

                                        // getString throws when a key is missing. A missing
                                        // "bg_color" therefore leaves both values empty, while a
                                        // missing "click_url" keeps the colour and leaves only the
                                        // URL empty.
                                        bgcolor = jsonObject.getString("bg_color");
                                        clickUrl = jsonObject.getString("click_url");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Carries the pixel size and the two strings. It and the AdData
                                // travel in one bundle stored under the "bundle" extra, keyed
                                // "addata" and "adActivityData".
                                AdActivityData adActivityData = new AdActivityData(w, h, bgcolor, clickUrl);

                                // (3) Bundle객체에 데이터를 담는다.
                                b.putParcelable("addata", adData);
                                b.putParcelable("adActivityData", adActivityData);

                                // (4) Bundle객체를 Intent에 추가한다.
                                intent.putExtra("bundle", b);
                                c.startActivity(intent);
                            }
                        }
                    }
                });

            }

            @Override
            public void onAdFailCode(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
                // Cleared before relaying, so no success view stays published once a request has
                // failed.
                successAdManView = null;
                MzLog.d("onAdFailCode type " + type + " status " + status + " jsonDataString " + jsonDataString);
                mAdFailCode(obj, id, type, status, jsonDataString);
            }

            @Override
            public void onAdErrorCode(final Object obj, final String id,
                                      final String type, final String status,
                                      final String failingUrl) {
                successAdManView = null;
                MzLog.d("onAdFailCode type " + type + " status " + status + " failingUrl " + failingUrl);
                mAdErrorCode(obj, id, type, status, failingUrl);
            }

            @Override
            public void onAdEvent(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
                MzLog.d("onAdEvent type " + type + " status " + status + " jsonDataString " + jsonDataString);
                mAdEvent(obj, id, type, status, jsonDataString);
                // Only a "close" event type acts here; every event is still relayed to the
                // listener first.
                if ("close".equals(type)) {
                    if (adActivity != null) {
                        adActivity.finish();
                    }
                }
            }

            @Override
            public void onPermissionSetting(Object obj, String id) {
                mPermissionSetting(obj, id);
            }
        });


    }


    /**
     * The handler passed here becomes the delivery thread for every relayed callback and is also
     * handed on to the view's own request. When offline, a "devicenetworkerror" failure with
     * status "1000" is reported and no ad-call check takes place.
     */
    public void request(Handler handler) {
        MzLog.devLog("version : " + AdConfig.SDK_VERSION);
        MzLog.devLog("releaseDate : " + AdConfig.SDK_RELEASEDATE);

        MzLog.devLog("AdManPage 외부 호출");
        eventHandler = handler;
        if (MZUtils.isOnline(c)) {
            AdSharedManager adSharedManager = new AdSharedManager();
            // The no-argument Handler binds to the calling thread's Looper, so request must run on
            // a thread that has one. The check answers with a message: what == 1 lets the view
            // load, and any other value is reported as "device_ad_interval" with status "3000".
            adSharedManager.checkAdCall(c, adData, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int isSuccess = msg.what;
                    if (isSuccess == 1) {
                        // The view repeats its own settings, network and ad-call checks before
                        // loading.
                        adManView.request(handler);
                    } else {
                        // Here obj is this page, as on the other failure paths.
                        mAdFailCode(AdManPage.this, adData.getId(), "device_ad_interval", "3000", "");
                    }

                }
            });

        } else {
            mAdFailCode(this, adData.getId(), "devicenetworkerror", "1000", "");
        }
    }

    /**
     * The view is destroyed before its reference is dropped. The two statics are cleared too,
     * which affects every page because they are shared.
     */
    public void onDestroy() {
        MzLog.devLog("AdManPage onDestroy");
        adManView.onDestroy();
        adManView = null;
        adData = null;
        successAdManView = null;
        adActivity = null;
    }

    /**
     * Each relay helper needs both eventHandler and adListener and otherwise only logs. The
     * short-lived thread does nothing but post, so the listener runs on the handler's Looper
     * thread, not on the thread that started the relay.
     */
    private void mAdFailCode(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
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
                MzLog.d("MZWebview : adListener미적용");
                MzLog.devLog("AdManPage  adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
            MzLog.devLog("AdManPage  eventHandler is null");
        }
    }

    private void mAdSuccessCode(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adListener.onAdSuccessCode(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                });
                t.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
                MzLog.devLog("AdManPage  adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
            MzLog.devLog("AdManPage  eventHandler is null");
        }
    }

    /**
     * Logs the id first, then follows the same relay checks as the other helpers.
     */
    private void mPermissionSetting(final Object obj, final String id) {
        MzLog.devLog("AdManPage mPermissionSetting : id " + id);

        if (eventHandler != null) {
            if (adListener != null) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adListener.onPermissionSetting(obj, id);
                            }
                        });
                    }
                });
                t.start();

            } else {
                MzLog.d("MZWebview : adListener미적용");
                MzLog.devLog("AdManPage  adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
            MzLog.devLog("AdManPage  eventHandler is null");
        }
    }

    private void mAdEvent(final Object obj, final String id, final String type, final String status, final String jsonDataString) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adListener.onAdEvent(obj, id, type, status, jsonDataString);
                            }
                        });
                    }
                });
                t.start();

            } else {
                MzLog.d("MZWebview : adListener미적용");
                MzLog.devLog("AdManPage  adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
            MzLog.devLog("AdManPage  eventHandler is null");
        }
    }

    private void mAdErrorCode(final Object obj, final String id,
                              final String type, final String status,
                              final String failingUrl) {
        if (eventHandler != null) {
            if (adListener != null) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adListener.onAdErrorCode(obj, id, type, status, failingUrl);
                            }
                        });
                    }
                });
                t.start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
                MzLog.devLog("AdManPage  adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
            MzLog.devLog("AdManPage  eventHandler is null");
        }
    }

}
