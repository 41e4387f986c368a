/*
 * Both callbacks get the context, the request and its Message; only onConnection also carries a
 * RequestNTCommon.CONNECTION value for the outcome.
 */
package com.ellevio.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * The outcome of one RequestNTCommon sent by Nt.
 */
public interface OnConnectionListener {

    void onConnection(Context context, RequestNTCommon.CONNECTION isConnection, RequestNTCommon request, Message msg);

    void onInternetNotSupport(Context context, RequestNTCommon request, Message msg);
}
