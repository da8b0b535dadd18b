/*
 * Holds one float menu item as seven strings parsed from JSON. A getter reads each field, and the
 * red point flag is the only field that can be changed after parsing.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * One item of the float view menu, filled by Gson from the server's JSON; the field names are the
 * JSON keys.
 */
public class MenuFunctionInfo {

    private String FUNCTION_CONFIG_ID;

    private String FUNCTION_NAME;

    private String FUNCTION_TYPE;

    /** "browser" or "webview". */
    private String FUNCTION_OPEN;

    private String FUNCTION_ICON;

    private String FORWARD_LINK;

    /** "1" shows the red point. */
    private String HAS_RED_POINT;

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    /**
     * Returns the raw string, so callers decide which values count as showing the point.
     */
    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    /**
     * This is the class's one setter, so the red point flag is the only field whose parsed value
     * can later be replaced.
     */
    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    @Override
    public String toString() {
        // Prints all seven fields; a field that the JSON lacked shows as null through string
        // concatenation.
        return "MenuFunctionInfo{FUNCTION_CONFIG_ID=" + FUNCTION_CONFIG_ID + ", FUNCTION_NAME=" + FUNCTION_NAME
                + ", FUNCTION_TYPE=" + FUNCTION_TYPE + ", FUNCTION_OPEN=" + FUNCTION_OPEN
                + ", FUNCTION_ICON=" + FUNCTION_ICON + ", FORWARD_LINK=" + FORWARD_LINK
                + ", HAS_RED_POINT=" + HAS_RED_POINT + "}";
    }
}
