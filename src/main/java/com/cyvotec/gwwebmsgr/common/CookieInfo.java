/*
 * Public fields for domain, full URL and cookie text, each initialized to an empty string rather
 * than null.
 */
package com.cyvotec.gwwebmsgr.common;

public class CookieInfo {
    public String domain;
    public String fullUrl;
    public String cookie;

    public CookieInfo()
    {
        domain = "";
        fullUrl = "";
        cookie = "";
    }
}
