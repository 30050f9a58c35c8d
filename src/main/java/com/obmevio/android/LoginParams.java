package com.obmevio.android;

/**
 * The arguments of the last login call, kept so the login screen can be started again.
 */
public class LoginParams {
    private final String background;
    private final int requestCode;
    private final String account;
    /**
     * The password is held as a String for as long as this object lives.
     */
    private final String password;

    /**
     * Values are stored exactly as passed; nothing is checked, and there are no setters.
     */
    public LoginParams(String background, int requestCode, String account, String password) {
        this.background = background;
        this.requestCode = requestCode;
        this.account = account;
        this.password = password;
    }

    public String getBackground() {
        return background;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
