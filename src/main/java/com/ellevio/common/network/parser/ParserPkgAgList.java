/*
 * Uses the same two-step path as ParserInitInfo: doParser reads the stream and stringToJsonParser
 * builds the result, which also serves text stored by AdPackageSharedManager. The result nests a
 * DataListSection of DataSection entries, each holding a DataListAD of DataAD built from one
 * "listAD" object. A missing "listSection" or "listAD" array gives an empty list, but an element
 * that is not an object throws and aborts the parse.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.network.data.DataAD;
import com.ellevio.common.network.data.DataListAD;
import com.ellevio.common.network.data.DataListSection;
import com.ellevio.common.network.data.DataNTPkgAgList;
import com.ellevio.common.network.data.DataSection;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the package list answer. Its keys are the Data classes' field names: the sections are in
 * the array "listSection", each section's ad groups in the array "listAD", and and_yn is "Y" or
 * "N" ("N" alone means OR).
 */
public class ParserPkgAgList extends ParserNTCommon {

    private DataNTPkgAgList data;

    /**
     * Returns false when error_code is not "0", so the request reports NETWORK_DATA_NULL.
     */
    @Override
    public boolean doParser(Context context, InputStream is) throws Exception {
        stringToJsonParser(convertStreamToString(is));
        // The result is built before this check, so it is readable even when false is returned. A
        // missing error_code reads as "" and also gives false.
        return "0".equals(data.getError_code());
    }

    /**
     * Parses a received or stored JSON text and keeps that text in the result's json field.
     */
    public void stringToJsonParser(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        DataListSection listSection = new DataListSection();
        JSONArray sections = object.optJSONArray("listSection");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            DataListAD listAD = new DataListAD();
            JSONArray ads = section.optJSONArray("listAD");
            for (int j = 0; ads != null && j < ads.length(); j++) {
                JSONObject ad = ads.getJSONObject(j);
                // Anything but an exact "N" gives true, so "n", "Y" and a missing and_yn all mean
                // AND.
                listAD.add(new DataAD(ad.optString("ad_group_no"), ad.optString("pkg_target"),
                        ad.optString("pkg_target_list"), ad.optString("pkg_filter"),
                        ad.optString("pkg_filter_list"), !"N".equals(ad.optString("and_yn"))));
            }
            listSection.add(new DataSection(section.optString("publisher_no"), section.optString("media_no"),
                    section.optString("section_no"), section.optString("ad_count"), listAD));
        }
        // data is assigned only after every section is read, so an exception above leaves the
        // previous result in place.
        data = new DataNTPkgAgList(object.optString("version"), object.optString("error_code"),
                object.optString("package_info"), object.optString("section_count"), listSection);
        data.setJson(json);
    }

    @Override
    public Object getResult() {
        return data;
    }
}
