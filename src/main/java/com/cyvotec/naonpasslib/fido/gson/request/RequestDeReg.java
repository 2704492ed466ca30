/*
 * Describes a request built from a type, user ID, appID, token, app code and language, plus a
 * nested Authenticator with a deviceID and aaID. The constructor keeps a reference to the
 * Authenticator it receives, so later edits to that object show in this request.
 */
package com.cyvotec.naonpasslib.fido.gson.request;

public class RequestDeReg {
    public String reqType;
    public String userId;
    public String appID;
    public String token;
    public Authenticator authenticator;
    public String appCode;
    public String lang;

    public RequestDeReg(String reqType, String userId, String appID, String token, Authenticator authenticator, String appCode, String lang) {
        this.reqType = reqType;
        this.userId = userId;
        this.appID = appID;
        this.token = token;
        this.authenticator = authenticator;
        this.appCode = appCode;
        this.lang = lang;
    }

    /**
     * Static nested, so it can be built on its own and passed in before the outer request exists.
     */
    public static class Authenticator {
        public String deviceID;
        public String aaID;

        public Authenticator(String deviceID, String aaID) {
            this.deviceID = deviceID;
            this.aaID = aaID;
        }
    }
}
