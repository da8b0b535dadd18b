package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * The float view settings that the server sends (the "data" object), filled by Gson; the field
 * names are the JSON keys.
 */
public class FunctionInfo {

    /** "0" turns the float view off. */
    private String sdk_state;

    /** Page the float view opens. */
    private String sdk_url;

    /** Logo image URL. */
    private String sdk_icon;

    /**
     * Null when the JSON has no function_lists key, so check before iterating.
     */
    private List<MenuFunctionInfo> function_lists;

    /**
     * A string, so compare it with "0" rather than parsing a number.
     */
    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }
}
