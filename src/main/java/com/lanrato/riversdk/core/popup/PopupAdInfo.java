package com.lanrato.riversdk.core.popup;

/**
 * One popup of the config: shown on eventName between its start and end (ms).
 */
public class PopupAdInfo {
    private String popupId;
    private String eventName;
    /**
     * Both bounds are in milliseconds. Gson fills these fields by name, so renaming one breaks
     * parsing.
     */
    private long adStartTime;
    private long adEndTime;

    public String getPopupId() {
        return popupId;
    }

    public String getEventName() {
        return eventName;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }
}
