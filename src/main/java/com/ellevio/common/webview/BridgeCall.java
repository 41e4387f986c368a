/*
 * Two-way bridge between ad page script and the app. Script calls adLog, adEvent, adSuccuss and
 * adFail, which log and forward to AdListener on the UI thread together with the host view and the
 * ad's id. javascriptCall goes the other way, building a javascript: URL from a function name and
 * escaped arguments and loading it into a WebView through a Handler. The stored context must be an
 * Activity, because each forwarding method casts it to one.
 */
package com.ellevio.common.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ellevio.common.MzLog;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdData;

public class BridgeCall {
    private  Context c = null;
    private AdListener adListener = null;
    private ViewGroup view =null;
    private AdData adData;

    public BridgeCall(Context c, AdData adData,ViewGroup view,AdListener adListener)
    {
        this.c = c;
        this.adListener =adListener;
        this.view = view;
        this.adData = adData;
    }

    /**
     * Only the JSON string reaches the log; type and status are ignored.
     */
    @JavascriptInterface
    public void adLog(String type, String status, String jsonDataString) {
        MzLog.javascriptLog(jsonDataString);
    }

    /**
     * WebView calls interface methods on a background thread, so the listener call is moved onto
     * the UI thread; a context that is not an Activity makes the cast throw ClassCastException.
     */
    @JavascriptInterface
    public void adEvent(final String type, final String status, final String jsonDataString)
    {
        MzLog.d("onAdEvent : type" + type + " status " + status + " jsonDataString : " + jsonDataString);
        MzLog.devLog("adEvent :  type "+type +" status "+status+ "jsonDataString "+jsonDataString);
        ((Activity)c).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adListener.onAdEvent(view,adData.getId(),type,status,jsonDataString);
            }
        });
    }

    @JavascriptInterface
    public void adSuccuss(final String type, final String status, final String jsonDataString)
    {
        MzLog.d("adSuccuss : type" + type + " status " + status + " jsonDataString : " + jsonDataString);
        MzLog.devLog("adSuccuss :  type "+type +" status "+status+ "jsonDataString "+jsonDataString);
        ((Activity)c).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adListener.onAdSuccessCode(view,adData.getId(),type,status,jsonDataString);
            }
        });
    }

    @JavascriptInterface
    public void adFail(final String type, final String status, final String jsonDataString){

        MzLog.d("adFail : "+status);
        MzLog.devLog("adFail :  type "+type +" status "+status+ "jsonDataString "+jsonDataString);
        ((Activity)c).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adListener.onAdFailCode(view,adData.getId(),type,status,jsonDataString);
            }
        });
    }

    /**
     * Each argument becomes a single-quoted string; for example name f with args a, b, c gives
     * javascript:f('a', 'b', 'c'), one arg gives f('a'), and none gives f().
     */
    @JavascriptInterface
    public void javascriptCall(Handler handler,final WebView wView,String javascriptMethodName,String... args) {
        int len = args.length;
        final StringBuilder builder = new StringBuilder("javascript:");
        if (len == 0) {
            builder.append(javascriptMethodName+"()");
        }
        else if(len == 1){
            builder.append(javascriptMethodName+"('" + escapeJsString(args[0]) + "')");
        }
        else {
            for (int i = 0 ; i < len ; i++){
                if(i == 0){
                    builder.append(javascriptMethodName + "('" + escapeJsString(args[i]) +"', '");
                }else if(i == len-1){
                    builder.append(escapeJsString(args[i]) + "')");
                }else{
                    builder.append(escapeJsString(args[i]) + "', '");
                }
            }
        }

        // With a null WebView nothing is posted and the built call is dropped; loading happens on
        // the handler's thread.
        if(wView != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!"".equals(builder.toString())) {
                            MzLog.d("javascriptCall : " + builder.toString());
                            if(wView != null) {
                                wView.loadUrl(builder.toString());
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>'
                    || ch == '%' || ch == '&' || ch == '\u2028' || ch == '\u2029') {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }
}
