/*
 * Both fields are set only in the constructor and have no setters, so a pair does not change after
 * creation.
 */
package com.ellevio.common.api;

/**
 * One key and value of an ad request's query, joined by ApiManager.makeUrl.
 */
public class ParamData {

    private String key;
    private String value;

    public ParamData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
