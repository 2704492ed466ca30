/*
 * Groups a request type, user ID, token, language and app code into public strings that the
 * constructor assigns without checks.
 */
package com.cyvotec.naonpasslib.fido.gson.request;

public class RequestFacetID {
    public String reqType;
    public String userId;
    public String token;
    public String lang;
    public String appCode;

    public RequestFacetID(String reqType, String userId, String token, String lang, String appCode) {
        this.reqType = reqType;
        this.userId = userId;
        this.token = token;
        this.lang = lang;
        this.appCode = appCode;
    }
}
