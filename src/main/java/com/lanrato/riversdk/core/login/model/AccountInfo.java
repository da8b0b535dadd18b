package com.lanrato.riversdk.core.login.model;

/**
 * An account name and password kept for the account list of the login view.
 */
public class AccountInfo {

    private final String account;

    /**
     * Kept exactly as passed to the constructor; nothing in this class encodes it.
     */
    private final String password;

    public AccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
