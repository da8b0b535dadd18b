package com.bumptech.glide.request;

import android.widget.ImageView;

/**
 * Stand-in for Glide's RequestOptions (Glide can't be had here): the images shown while loading,
 * on failure and for an empty link, and how the image is scaled (the last call wins).
 */
public class RequestOptions {
    public int placeholderId;
    public int errorId;
    public int fallbackId;
    public ImageView.ScaleType scaleType;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions fallback(int resourceId) {
        fallbackId = resourceId;
        return this;
    }

    /**
     * This sets the view's scale type; Glide instead crops the bitmap itself.
     */
    public RequestOptions centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestOptions fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }
}
