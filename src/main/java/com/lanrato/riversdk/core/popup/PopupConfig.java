package com.lanrato.riversdk.core.popup;

import java.util.List;

/**
 * The server's popup settings ("sdkPopup" of the enter-server answer), read with Gson.
 */
public class PopupConfig {
    /** Page that shows the popups. */
    private String popupLink;
    private int maxTimesInDay;
    /** Hours between two popups. */
    private int showInterval;
    /** Seconds until the shown popup closes itself; 0 keeps it open. */
    private int autoDismiss;
    /**
     * The JSON key is "adList" despite the getter's name. It is null when the answer has no list.
     */
    private List<PopupAdInfo> adList;

    public String getPopupLink() {
        return popupLink;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adList;
    }
}
