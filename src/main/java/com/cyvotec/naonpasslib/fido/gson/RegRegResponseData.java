/*
 * Holds eight strings from its constructor (userID, aaID, appID, facetID, keyID, publicKey,
 * deviceID and token) as public, mutable fields.
 */
package com.cyvotec.naonpasslib.fido.gson;

public class RegRegResponseData {
    public String userID;
    public String aaID;
    public String appID;
    public String facetID;
    public String keyID;
    public String publicKey;
    public String deviceID;
    public String token;

    
    /**
     * Assigns each argument unchanged and in order, with no validation, so nulls are kept and
     * nothing is derived from publicKey.
     */
    public RegRegResponseData(String userID, String aaID, String appID, String facetID, String keyID, String publicKey, String deviceID, String token) {
        this.userID = userID;
        this.aaID = aaID;
        this.appID = appID;
        this.facetID = facetID;
        this.keyID = keyID;
        this.publicKey = publicKey;
        this.deviceID = deviceID;
        this.token = token;
    }
}
