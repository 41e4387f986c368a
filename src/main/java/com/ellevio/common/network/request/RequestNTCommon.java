/*
 * Describes one network request (url, body, method, timeouts) and turns its outcome into a
 * listener callback. The network layer calls process with a CONNECTION outcome, the response
 * stream and a Handler; on success the attached parser runs on the calling thread and its result
 * is stored before anything is posted. Every listener notification from process is posted to the
 * Handler, so it runs on that handler's thread. The caller's Message is handed back unchanged with
 * each callback so the listener can tell requests apart.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ellevio.common.MzLog;
import com.ellevio.common.network.parser.ParserNTCommon;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestNTCommon {
    private String url;
    private Object result;
    private String body;
    /**
     * Defaults returned by getConnectionTimeOut and getReadTimeout; subclasses can override those
     * getters, though toString always prints this constant.
     */
    public static final int TIMEOUT = 3000;
    public static final int READTIMEOUT = 1500;
    private Context context;
    private ParserNTCommon parser;
    private Message msg;
    private OnConnectionListener connectionListener;
    /**
     * Outcomes reported to the listener: CODE_ERROR means no parser was set, NETWORK_DATA_NULL
     * means the parser returned false.
     */
    public enum CONNECTION {
        NETWORK_SUCCESS,
        NETWORK_FAIL,
        SERVER_FAIL,
        NETWORK_DATA_NULL,
        CODE_ERROR,
        TIMEOUT,

    }
    public static final class  METHOD{
        public static final String POST = "POST";
        public static final String GET = "GET";
    }

    /**
     * GET by default; a subclass overrides this to send POST.
     */
    public String getMethod(){
        return METHOD.GET;}
    public int getConnectionTimeOut(){return TIMEOUT;}
    public int getReadTimeout(){return READTIMEOUT;}

    public OnConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public void setConnectionListener(final OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Parsing happens before the post, so getResult already holds the parser's output when the
     * listener runs; an exception from doParser skips setResult and propagates to process.
     */
    private void processWork(final Context context, InputStream is, Handler handler, final boolean isError ) throws Exception {
        if(getParser() != null) {   //parser가 있으면
                final boolean isParser = getParser().doParser(context, is);
                setResult(getParser().getResult());
                // The listener is looked up when the task runs, not when it is posted, so a
                // listener replaced in between receives the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getConnectionListener() != null) {
                            if (isParser) {
                                MzLog.d("NETWORK_SUCCESS");
                                getConnectionListener().onConnection(context, CONNECTION.NETWORK_SUCCESS, RequestNTCommon.this, getMsg());
                            } else {
                                MzLog.d("NETWORK_SUCCESS but data is null");
                                if (isError) {
                                    errorCheck("Parser Error");
                                }
                                getConnectionListener().onConnection(context, CONNECTION.NETWORK_DATA_NULL, RequestNTCommon.this, getMsg());
                            }
                        }
                    }
                });
        } else {
            // With no parser the error check runs right away on the calling thread, whereas in the
            // parser branch it runs inside the posted task.
            if(isError) {
                errorCheck("code Error");
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getConnectionListener() != null) {
                        getConnectionListener().onConnection(context, CONNECTION.CODE_ERROR, RequestNTCommon.this, getMsg());
                    }
                }
            });
        }
    }
    /**
     * Chooses the path from the outcome: NETWORK_SUCCESS with a stream parses it; NETWORK_SUCCESS
     * with a null stream reports SERVER_FAIL; TIMEOUT reports TIMEOUT; any other value, for
     * example NETWORK_FAIL passed in, also reports SERVER_FAIL.
     */
    public void process(final Context context, InputStream is, Handler handler, final boolean isError, CONNECTION connection) {

        if(connection == CONNECTION.NETWORK_SUCCESS) {
            if(is != null) {
                try {
                    processWork(context,is,handler,isError);
                } catch (Exception e) {
                    networkFail(handler, isError, "NETWORK_FAIL");
                    e.printStackTrace();
                }
            }else{
                networkFail(handler, isError, "SERVER_FAIL");
            }
        }else{
            if(connection == CONNECTION.TIMEOUT) {
               networkFail(handler, isError, "TIMEOUT");
            }else{
                networkFail(handler, isError, "SERVER_FAIL");
            }
        }
    }

    /**
     * The errorLog text is both the log message and the outcome selector: only "NETWORK_FAIL" and
     * "TIMEOUT" map to their constants, and any other string gives SERVER_FAIL. These callbacks
     * pass the stored context field, not the context given to process.
     */
    private void networkFail(Handler handler, final boolean isError, final String errorLog) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MzLog.e(errorLog);
                if (isError) {
                    errorCheck(errorLog);
                }

                if (getConnectionListener() != null) {
                    if (errorLog.equals("NETWORK_FAIL")) {
                        getConnectionListener().onConnection(getContext(), CONNECTION.NETWORK_FAIL, RequestNTCommon.this, getMsg());
                    } else if (errorLog.equals("TIMEOUT")) {
                        getConnectionListener().onConnection(getContext(), CONNECTION.TIMEOUT, RequestNTCommon.this, getMsg());
                    } else {
                        getConnectionListener().onConnection(getContext(), CONNECTION.SERVER_FAIL, RequestNTCommon.this, getMsg());
                    }
                }
            }
        });
    }

    /**
     * getUrl re-parses the stored string, so a malformed url prints as null here.
     */
    @Override
    public String toString() {
        StringBuilder rHelper = new StringBuilder("Request : [");

        rHelper.append("url: "+getUrl()+"\n");
        rHelper.append("Method: "+ getMethod()+"\n");
        rHelper.append("TimeOut: "+ TIMEOUT + "\n");
        rHelper.append("Body: "+getBody()+"]\n");

        return rHelper.toString();
    }
    /**
     * Unlike process, this calls the listener directly on the caller's thread without going
     * through a Handler.
     */
    public void onInternetNotSupport(){
        if (getConnectionListener() != null) {
            getConnectionListener().onInternetNotSupport(getContext(), this, getMsg());
        }
    }
    private void errorCheck(String error) {
        if (context != null) {
        }
    }

    public String getUrlString() {
        return url;
    }
    /**
     * Parses the stored string on each call and returns null after logging when it is null or
     * malformed; getUrlString gives the raw text instead.
     */
    public URL getUrl() {
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            MzLog.e(e.toString());
        }

        return parsedUrl;
    }

    public void setUrl(String url) {
        MzLog.d("request url : " + url);
        this.url = url;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ParserNTCommon getParser() {
        return parser;
    }

    public void setParser(ParserNTCommon parser) {
        this.parser = parser;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }
}
