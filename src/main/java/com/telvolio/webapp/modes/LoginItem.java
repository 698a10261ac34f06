package com.telvolio.webapp.modes;

/**
 * Parsed login request consumed by OverrideUrlUtils.login: platform selects the sign-in provider,
 * forwardurl is loaded after a successful login, and callbackMethod names the JavaScript function
 * that gets the result.
 */
public class LoginItem {
    public String platform;
    public String forwardurl;
    public String callbackMethod;
}
