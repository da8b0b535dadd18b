/*
 * Holds a ban's date, reason and account, all fixed at construction. The account has no getter and
 * is seen only in toString.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * Why and since when the server bans an account.
 */
public class AccountBanInfo {

    private final String date;

    private final String reason;

    private final String account;

    public AccountBanInfo(String date, String reason, String account) {
        this.date = date;
        this.reason = reason;
        this.account = account;
    }

    public String getDate() {
        return date;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // Prints all three fields.
        return "AccountBanInfo{date=" + date + ", reason=" + reason + ", account=" + account + "}";
    }
}
