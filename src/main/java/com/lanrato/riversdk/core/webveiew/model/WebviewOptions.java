/*
 * Describes how WebViewActivity shows its page and travels between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: three
 * booleans, each as one byte, then the exit animation as an int.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How WebViewActivity shows its page (passed as the "WEBVIEW_OPTIONS" extra).
 */
public class WebviewOptions implements Parcelable {

    private boolean transparent;
    private boolean fullScreen;
    private boolean hideTitleBar;
    /** Animation played when the page closes; 0 for the default. */
    private int exitAnim;

    public WebviewOptions() {
    }

    protected WebviewOptions(Parcel in) {
        // Each boolean comes back as true for any nonzero byte; writeToParcel writes only 1 or 0.
        transparent = in.readByte() != 0;
        fullScreen = in.readByte() != 0;
        hideTitleBar = in.readByte() != 0;
        exitAnim = in.readInt();
    }

    /**
     * Android rebuilds parcelled instances through this static CREATOR, which hands the parcel to
     * the protected constructor.
     */
    public static final Creator<WebviewOptions> CREATOR = new Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel in) {
            return new WebviewOptions(in);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (hideTitleBar ? 1 : 0));
        dest.writeInt(exitAnim);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isHideTitleBar() {
        return hideTitleBar;
    }

    public void setHideTitleBar(boolean hideTitleBar) {
        this.hideTitleBar = hideTitleBar;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public void setExitAnim(int exitAnim) {
        this.exitAnim = exitAnim;
    }
}
