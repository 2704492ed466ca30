/*
 * Carries a request type, empId, deviceID, language and app code as public strings, each assigned
 * unchanged by the constructor.
 */
package com.cyvotec.naonpasslib.fido.gson.request;

public class RequestGetAuthenticators {
    public String reqType;
    public String empId;
    public String deviceID;
    public String lang;
    public String appCode;

    public RequestGetAuthenticators(String reqType, String empId, String deviceID, String lang, String appCode) {
        this.reqType = reqType;
        this.empId = empId;
        this.deviceID = deviceID;
        this.lang = lang;
        this.appCode = appCode;
    }
}
