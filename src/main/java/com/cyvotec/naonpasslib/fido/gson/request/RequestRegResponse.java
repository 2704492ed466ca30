/*
 * Packs a request type, params string, app code, signData and language together with a nested
 * DeviceInfo describing the client device. The constructor stores the DeviceInfo reference itself,
 * so a shared instance stays linked to every request built from it.
 */
package com.cyvotec.naonpasslib.fido.gson.request;

public class RequestRegResponse {
    public String reqType;
    public String params;
    public String appCode;
    public String signData;
    public DeviceInfo deviceInfo;
    public String lang;


    public RequestRegResponse(String reqType, String params, String appCode, String signData, DeviceInfo deviceInfo, String lang) {
        this.reqType = reqType;
        this.params = params;
        this.appCode = appCode;
        this.signData = signData;
        this.deviceInfo = deviceInfo;
        this.lang = lang;
    }


    /**
     * Static nested, so callers build it first from platform, platform version and model name,
     * then hand it to the outer constructor.
     */
    public static class DeviceInfo {
        public String platform;
        public String platformVer;
        public String modelName;

        public DeviceInfo(String platform, String platformVer, String modelName) {
            this.platform = platform;
            this.platformVer = platformVer;
            this.modelName = modelName;
        }
    }
}
