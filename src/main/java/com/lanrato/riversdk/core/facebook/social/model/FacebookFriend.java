package com.lanrato.riversdk.core.facebook.social.model;

/**
 * A Facebook friend as handed to the game (serialised with Gson).
 */
public class FacebookFriend {
    /**
     * There are no getters. Gson writes fields by their names, so renaming a field renames its
     * JSON key.
     */
    private String fbid;
    private String name;
    private String picture;
    private String inviteToken;

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setInviteToken(String inviteToken) {
        this.inviteToken = inviteToken;
    }
}
