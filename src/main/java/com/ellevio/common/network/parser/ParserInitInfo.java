/*
 * doParser reads the stream into text and hands it to stringToJsonParser, the same entry point
 * used for text stored by AdInitInfoSharedManager, so received and stored configs are read alike.
 * Each successful parse replaces the result with a new DataNTInitInfo, and getResult gives null
 * before the first one. All values stay text, and callers such as AdSharedManager convert them.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.network.data.DataNTInitInfo;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the init info (config) answer. Its keys are DataNTInitInfo's field names, and a missing
 * key reads as "".
 */
public class ParserInitInfo extends ParserNTCommon {

    private DataNTInitInfo data;

    @Override
    public boolean doParser(Context context, InputStream is) throws Exception {
        stringToJsonParser(convertStreamToString(is));
        return true;
    }

    /**
     * Parses a received or stored JSON text and keeps that text in the result's json field.
     */
    public void stringToJsonParser(String json) throws JSONException {
        // Text that is not a JSON object throws here, before data is replaced, so a failed parse
        // keeps the previous result.
        JSONObject object = new JSONObject(json);
        data = new DataNTInitInfo();
        // optString also turns a number into text, so an ab_interval sent as 30 reads as "30".
        data.setVersion(object.optString("version"));
        data.setPkg_target_use(object.optString("pkg_target_use"));
        data.setPkg_target_info_ver(object.optString("pkg_target_info_ver"));
        data.setPkg_target_period(object.optString("pkg_target_period"));
        data.setConf_period(object.optString("conf_period"));
        data.setAb_interval(object.optString("ab_interval"));
        data.setClose_location(object.optString("close_location"));
        data.setLogo_location(object.optString("logo_location"));
        data.setResponse_time(object.optString("response_time"));
        data.setSdk_url(object.optString("sdk_url"));
        data.setSdk_movie_url(object.optString("sdk_movie_url"));
        data.setSdk_isLog(object.optString("sdk_isLog"));
        data.setJson(json);
    }

    @Override
    public Object getResult() {
        return data;
    }
}
