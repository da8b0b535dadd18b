package com.lanrato.riversdk.core.social.model;

/**
 * What a social share carries; an empty text is a part not given. type picks the way of sharing
 * (1 feed link, 2 Messenger).
 */
public class ShareContent {
    public String title = "";
    public String description = "";
    public String imageUrl = "";
    public String contentUrl = "";
    public int type;

    public ShareContent() {
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

}
