/*
 * Configures the inherited request through its setters with a fresh ParserInitInfo, so each
 * request parses into its own result object.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

import com.ellevio.common.network.parser.ParserInitInfo;

/**
 * The config (init info) request; its result is a DataNTInitInfo.
 */
public class RequestInitInfo extends RequestNTCommon {

    public RequestInitInfo(Context context, String url, Message msg) {
        setContext(context);
        setUrl(url);
        setMsg(msg);
        setParser(new ParserInitInfo());
    }
}
