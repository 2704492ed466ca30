/*
 * Holds eight strings given to its constructor (userID, aaID, appID, facetID, keyID, deviceID,
 * token and loginIdType) as public, mutable fields that any caller may reassign later.
 */
package com.cyvotec.naonpasslib.fido.gson;

public class AuthData {
    public String userID;
    public String aaID;
    public String appID;
    public String facetID;
    public String keyID;
    public String deviceID;
    public String token;
    public String loginIdType;

    /**
     * Stores each argument exactly as passed, with no checks, so null or empty values go straight
     * into the fields.
     */
    public AuthData(String userID, String aaID, String appID, String facetID, String keyID, String deviceID, String token, String loginIdType) {
        this.userID = userID;
        this.aaID = aaID;
        this.appID = appID;
        this.facetID = facetID;
        this.keyID = keyID;
        this.deviceID = deviceID;
        this.token = token;
        this.loginIdType = loginIdType;
    }
}
