/*
 * Holds the fields of a push server response on top of the inherited ResponseInfo fields. toString
 * prints them as one debug string, together with the inherited resultCode, resultMsg, empId and
 * statusCode.
 */
package com.cyvotec.gwwebmsgr.http;

public class ResponsePushInfo extends ResponseInfo {


    public String serverErrMsg;     // mPush 서버 에러 메세지
    public int noticeKind;          // 알림 종류
    public String gwVer;            // GW 버전
    public String mPushVer;         // mPush 서버 버전

    public int moduleKind;
    public String deviceStatus;     // 디바이스 상태


    @Override
    public String toString() {
        // Text fields are printed in quotes, but deviceStatus is not, so a null deviceStatus
        // prints as the bare word null.
        return "ResponsePushInfo{" +
                "serverErrMsg='" + serverErrMsg + '\'' +
                ", noticeKind=" + noticeKind +
                ", gwVer='" + gwVer + '\'' +
                ", mPushVer='" + mPushVer + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", empId='" + empId + '\'' +
                ", statusCode=" + statusCode +
                ", deviceStatus=" + deviceStatus +
                '}';
    }


}
