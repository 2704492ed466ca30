/*
 * Carries a request type, user and department IDs, language and app code as public strings, set
 * once by the constructor without checks.
 */
package com.cyvotec.naonpasslib.fido.gson.request;

public class RequestAuth {
    public String reqType;
    public String userId;
    public String deptId;
    public String lang;
    public String appCode;

    public RequestAuth(String reqType, String userId, String deptId, String lang, String appCode) {
        this.reqType = reqType;
        this.userId = userId;
        this.deptId = deptId;
        this.lang = lang;
        this.appCode = appCode;
    }
}
