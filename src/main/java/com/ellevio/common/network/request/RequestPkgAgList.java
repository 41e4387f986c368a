/*
 * Same setup as RequestInitInfo but with a fresh ParserPkgAgList, whose doParser returns false
 * whenever error_code is not "0".
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

import com.ellevio.common.network.parser.ParserPkgAgList;

/**
 * The package list request; its result is a DataNTPkgAgList.
 */
public class RequestPkgAgList extends RequestNTCommon {

    public RequestPkgAgList(Context context, String url, Message msg) {
        setContext(context);
        setUrl(url);
        setMsg(msg);
        setParser(new ParserPkgAgList());
    }
}
