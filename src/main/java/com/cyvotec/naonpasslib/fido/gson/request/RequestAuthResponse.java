/*
 * Bundles a request type with a params string, app code, signData and language, each stored
 * unchanged by the constructor, nulls included.
 */
package com.cyvotec.naonpasslib.fido.gson.request;

public class RequestAuthResponse {

    public String reqType;
    public String params;
    public String appCode;
    public String signData;
    public String lang;


    public RequestAuthResponse(String reqType, String params, String appCode, String signData, String lang) {
        this.reqType = reqType;
        this.params = params;
        this.appCode = appCode;
        this.signData = signData;
        this.lang = lang;
    }
}
