/*
 * Registers and unregisters this device's Firebase token with the push server, and fetches push
 * settings, using HTTP GET requests built with OkHttp. The static entry points find the push
 * domain through getPushUrl and fetch the FCM token asynchronously. They then create a new manager
 * for each request and call one of its request methods, which packs a String array in a fixed
 * order and starts a private background task. Each task builds a query-string URL, sends it,
 * resends once if anything throws, and parses the body with NAJsonParser into the manager's shared
 * mResponsePushInfo. It then reports SUCCESS or FAIL to the listener set through
 * setCommnadListener, which is read only when the task finishes.
 */
package com.cyvotec.gwwebmsgr.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cyvotec.gwwebmsgr.common.NAJsonParser;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.http.LogHttpClient;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One instance holds one listener and one result object, and every task started from it writes
 * into that same object, so overlapping requests on a single instance overwrite each other's
 * fields. The static helpers avoid this by creating a new instance per call.
 */
public class HttpPushAPIConnManager {

    /**
     * Receives the outcome in each task's onPostExecute; it may stay null, and then results are
     * only logged.
     */
    private HttpConnectionListener mHttpRequestListener;

    /**
     * Created once and reused by every task of this manager: setCommand sets its command field,
     * the NAJsonParser methods fill the rest in place, and the same object is handed to both
     * listener callbacks.
     */
    private ResponsePushInfo mResponsePushInfo = new ResponsePushInfo();

    /**
     * Replaces any earlier listener; a running task reads whatever value is current when it
     * finishes.
     */
    public void setCommnadListener(HttpConnectionListener httpRequestListener) {
        mHttpRequestListener = httpRequestListener;
    }

    /**
     * Each task calls this first with params[0], so the result object names the request that
     * produced it even when the call fails.
     */
    public void setCommand(String strCmd) {
        mResponsePushInfo.command = strCmd;
    }

    // 모바일 알림 정보
    private class ATRequestPushMoblNotiInfo extends HttpAsyncTaskBase {

        /**
         * Kept as fields rather than locals so the catch block can resend the same request with
         * the same client.
         */
        OkHttpClient client;
        okhttp3.Request request;

        /**
         * Expects exactly 11 params in the order built by requestPushMoblNotiInfo; here noticeKind
         * is index 5 and platformTypCd index 6, unlike the login task. Returns SUCCESS only when
         * the response is HTTP 200 and the parsed resultCode is "1".
         */
        protected String doInBackground(String... params) {
            NaLog.log(Log.INFO, "ATRequestPushMoblNotiInfo doInBackground()");

            // Defaults to FAIL, so any path that does not reach a SUCCESS assignment reports
            // failure, including both attempts throwing.
            String strResult = "FAIL";
            String strCmd = params[0];
            String strBaseUrl = params[1];
            String strEmpId = params[2];
            String strFcmToken = params[3];
            String strAppKindCb = params[4];
            String strNoticeKind = params[5];
            String strPlatformTypCd = params[6];
            String strPlatformVer = params[7];
            String strModelName = params[8];
            String strLang = params[9];
            String strDeviceStatus = params[10];

            setCommand(strCmd);

            try {
                // Only empId and fcmToken go through URLEncoder; the remaining values are appended
                // exactly as passed.
                String strUserId = "empId=" + URLEncoder.encode(strEmpId);
                String strFcmToken2 = "&fcmToken=" + URLEncoder.encode(strFcmToken);
                String strAppKindCd = "&appKindCd=" + strAppKindCb;
                String strNoticeKind2 = "&noticeKind=" + strNoticeKind;
                String strPlatformTypCd2 = "&platformTypCd=" + strPlatformTypCd;
                String strPlatformVer2 = "&platformVer=" + strPlatformVer;
                String strModelName2 = "&modelName=" + strModelName;
                String strLang2 = "&lang=" + strLang;
                String strDeviceStatus2 = "&deviceStatus=" + strDeviceStatus;

                // strBaseUrl must already end at the query separator, as the callers' URLs ending
                // in '?' do, because empId is appended with no leading '&'; e.g. base '...?' gives
                // '...?empId=E&fcmToken=T&appKindCd=01&noticeKind=...'.
                requestUrl = strBaseUrl + strUserId + strFcmToken2 + strAppKindCd + strNoticeKind2 + strPlatformTypCd2 + strPlatformVer2 + strModelName2 + strLang2 + strDeviceStatus2;

                NaLog.log(Log.INFO, ">>> requestUrl : " + requestUrl);

                // Dev mode uses the logging client from LogHttpClient; otherwise a new default
                // OkHttpClient is created for this task.
                if (NAProperties.isDevMode()) {
                    client = LogHttpClient.logHttpClient();
                } else {
                    client = new OkHttpClient();
                }

                okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
                reqBuilder.url(requestUrl);

                // The builder's default method is GET, so the parameters travel only in the URL
                // and no body is attached.
                reqBuilder.header("User-Agent", ConstDefine.getWebviewUserAgent());
                reqBuilder.header("Connection", "keep-alive");
                reqBuilder.header("Cache-Control", "no-cache");
                reqBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                request = reqBuilder.build();

                // Synchronous call; an exception here jumps to the catch block for the one resend.
                Response response = client.newCall(request).execute();

                // Only status 200 is read; any other status, including other 2xx codes, leaves
                // FAIL and is not resent.
                if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                    responseString = response.body().string();

                    // Fills mResponsePushInfo in place, including the resultCode checked next; if
                    // parsing throws, the resend path runs.
                    NAJsonParser.parserPushMoblNotiInfo(responseString, mResponsePushInfo);

                    if ("1".equals(mResponsePushInfo.resultCode)) {
                        strResult = "SUCCESS";
                    }

                } else {
                    strResult = "FAIL";
                }

            } catch (Exception e) {
                // An exception from the call, from reading the body or from parsing leads to
                // exactly one resend; a second exception is only logged, and the result stays
                // FAIL.
                NaLog.log(Log.INFO, ">>> response error : " + e.toString());

                try {
                    NaLog.log(Log.INFO, ">>> 재요청");

                    // Reuses the client and request from the first attempt unchanged.
                    Response response = client.newCall(request).execute();

                    if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                        responseString = response.body().string();

                        NAJsonParser.parserPushMoblNotiInfo(responseString, mResponsePushInfo);

                        if ("1".equals(mResponsePushInfo.resultCode)) {
                            strResult = "SUCCESS";
                        }

                    } else {
                        strResult = "FAIL";
                    }
                } catch (Exception e2) {
                    NaLog.log(Log.INFO, ">>> response error 2 : " + e2.toString());
                }
            }

            // Logs the shared result object whatever the outcome.
            NaLog.log(mResponsePushInfo.toString());

            return strResult;
        }

        /**
         * Maps the returned string to the listener: SUCCESS calls onHttpRequestSucess with the
         * result and a null second argument, and anything else calls onHttpRequestError with the
         * same object.
         */
        protected void onPostExecute(String result) {
            if (mHttpRequestListener != null) {
                if ("SUCCESS".equals(result)) {
                    mHttpRequestListener.onHttpRequestSucess(mResponsePushInfo, null);
                } else {
                    mHttpRequestListener.onHttpRequestError(mResponsePushInfo);
                }
            }
        }
    }



    // 푸시 설정 정보
    private class ATRequestPushSettingInfo extends HttpAsyncTaskBase {

        /**
         * Fields for the same reason as in the notification task: the catch block resends this
         * request.
         */
        OkHttpClient client;
        okhttp3.Request request;

        /**
         * Expects 6 params as built by requestPushSettingInfo. Succeeds on HTTP 200 with
         * resultCode "1" or "2", and on success it also copies the returned settings into
         * PropertyDataStore.
         */
        protected String doInBackground(String... params) {
            NaLog.log(Log.INFO, "ATRequestPushSettingInfo doInBackground()");

            String strCmd = params[0];
            String strBaseUrl = params[1];
            String strEmpId = params[2];
            String strFcmToken = params[3];
            String strAppKindCb = params[4];
            String strPlatformTypCd = params[5];

            setCommand(strCmd);

            String strResult = "FAIL";
            try {
                String strUserId = "empId=" + URLEncoder.encode(strEmpId);
                String strFcmToken2 = "&fcmToken=" + URLEncoder.encode(strFcmToken);
                String strAppKindCd = "&appKindCd=" + strAppKindCb;
                String strPlatformTypCd2 = "&platformTypCd=" + strPlatformTypCd;

                // Example: base '...?', empId E and token T give
                // '...?empId=E&fcmToken=T&appKindCd=01&platformTypCd=A' with the values
                // requestPushSettingInfo passes.
                requestUrl = strBaseUrl + strUserId + strFcmToken2 + strAppKindCd + strPlatformTypCd2;

                if (NAProperties.isDevMode()) {
                    client = LogHttpClient.logHttpClient();
                } else {
                    client = new OkHttpClient();
                }

                okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
                reqBuilder.url(requestUrl);

                reqBuilder.header("User-Agent", ConstDefine.getWebviewUserAgent());
                reqBuilder.header("Connection", "keep-alive");
                reqBuilder.header("Cache-Control", "no-cache");
                reqBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                request = reqBuilder.build();

                Response response = client.newCall(request).execute();

                if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                    responseString = response.body().string();

                    NAJsonParser.parserPushSettingInfo(responseString, mResponsePushInfo);

                    // Both "1" and "2" count as success here, unlike the other three tasks, which
                    // accept only "1".
                    if ("1".equals(mResponsePushInfo.resultCode) || "2".equals(mResponsePushInfo.resultCode)) {
                        strResult = "SUCCESS";

                        // The stored notice kind is capped at the module kind: noticeKind 3 with
                        // moduleKind 1 stores 1, while noticeKind 0 with moduleKind 2 stores 0.
                        PropertyDataStore.NC().setPushNoticeKind(Math.min(mResponsePushInfo.noticeKind, mResponsePushInfo.moduleKind));
                        PropertyDataStore.NC().setPushModuleKind(mResponsePushInfo.moduleKind);
                        PropertyDataStore.NC().setPushDeviceStatus(mResponsePushInfo.deviceStatus);
                        // Push is marked enabled only when deviceStatus equals the USE value; any
                        // other status stores false.
                        PropertyDataStore.NC().setIsC2DMPushEnable(UIConfigPush702.NoticeDeviceStatus.USE.getValue().equals(mResponsePushInfo.deviceStatus));

                    } else {
                        strResult = "FAIL";
                    }

                } else {
                    strResult = "FAIL";
                }

            } catch (Exception e) {
                NaLog.log(Log.INFO, ">>> response error : " + e.toString());

                try {
                    NaLog.log(Log.INFO, ">>> 재요청");

                    // The resend repeats the full success handling, including the
                    // PropertyDataStore writes.
                    Response response = client.newCall(request).execute();

                    if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                        responseString = response.body().string();

                        NAJsonParser.parserPushSettingInfo(responseString, mResponsePushInfo);

                        if ("1".equals(mResponsePushInfo.resultCode) || "2".equals(mResponsePushInfo.resultCode)) {
                            strResult = "SUCCESS";

                            PropertyDataStore.NC().setPushNoticeKind(Math.min(mResponsePushInfo.noticeKind, mResponsePushInfo.moduleKind));
                            PropertyDataStore.NC().setPushModuleKind(mResponsePushInfo.moduleKind);
                            PropertyDataStore.NC().setPushDeviceStatus(mResponsePushInfo.deviceStatus);
                            PropertyDataStore.NC().setIsC2DMPushEnable(UIConfigPush702.NoticeDeviceStatus.USE.getValue().equals(mResponsePushInfo.deviceStatus));

                        } else {
                            strResult = "FAIL";
                        }

                    } else {
                        strResult = "FAIL";
                    }
                } catch (Exception e2) {
                    NaLog.log(Log.INFO, ">>> response error 2 : " + e2.toString());
                }
            }

            // Whenever the outcome is FAIL, whether from a non-200 status, an unexpected
            // resultCode or both attempts throwing, push is switched off locally and the stored
            // device status is set to STOP.
            if ("FAIL".equals(strResult)) {
                PropertyDataStore.NC().setIsC2DMPushEnable(false);
                PropertyDataStore.NC().setPushDeviceStatus(UIConfigPush702.NoticeDeviceStatus.STOP.getValue());
            }

            NaLog.log(mResponsePushInfo.toString());

            return strResult;
        }

        /**
         * Runs after doInBackground, so the property changes above have already been made when the
         * listener is called.
         */
        protected void onPostExecute(String result) {
            if (mHttpRequestListener != null) {
                if ("SUCCESS".equals(result)) {
                    mHttpRequestListener.onHttpRequestSucess(mResponsePushInfo, null);
                } else {
                    mHttpRequestListener.onHttpRequestError(mResponsePushInfo);
                }
            }
        }
    }


    // 로그아웃
    private class ATRequestPushLogout extends HttpAsyncTaskBase {

        OkHttpClient client;
        okhttp3.Request request;

        /**
         * Expects 6 params from requestPushLogout and succeeds only on HTTP 200 with resultCode
         * "1". Unlike the settings task it writes nothing to PropertyDataStore, so local push
         * flags are not changed by this request.
         */
        protected String doInBackground(String... params) {
            NaLog.log(Log.INFO, "ATRequestPushLogout doInBackground()");

            String strResult = "FAIL";
            String strCmd = params[0];
            String strBaseUrl = params[1];
            String strEmpId = params[2];
            String strFcmToken = params[3];
            String strAppKindCb = params[4];
            String strPlatformTypCd = params[5];

            setCommand(strCmd);

            try {
                String strUserId = "empId=" + URLEncoder.encode(strEmpId);
                String strFcmToken2 = "&fcmToken=" + URLEncoder.encode(strFcmToken);
                String strAppKindCd = "&appKindCd=" + strAppKindCb;
                String strPlatformTypCd2 = "&platformTypCd=" + strPlatformTypCd;

                // Same query shape as the settings request, sent to whatever logout endpoint
                // strBaseUrl names.
                requestUrl = strBaseUrl + strUserId + strFcmToken2 + strAppKindCd + strPlatformTypCd2;

                if (NAProperties.isDevMode()) {
                    client = LogHttpClient.logHttpClient();
                } else {
                    client = new OkHttpClient();
                }

                okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
                reqBuilder.url(requestUrl);

                reqBuilder.header("User-Agent", ConstDefine.getWebviewUserAgent());
                reqBuilder.header("Connection", "keep-alive");
                reqBuilder.header("Cache-Control", "no-cache");
                reqBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                request = reqBuilder.build();

                Response response = client.newCall(request).execute();

                if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                    responseString = response.body().string();

                    NAJsonParser.parserPushLogout(responseString, mResponsePushInfo);

                    if ("1".equals(mResponsePushInfo.resultCode)) {
                        strResult = "SUCCESS";
                    } else {
                        strResult = "FAIL";
                    }

                } else {
                    strResult = "FAIL";
                }

            } catch (Exception e) {
                NaLog.log(Log.INFO, ">>> response error : " + e.toString());

                try {
                    NaLog.log(Log.INFO, ">>> 재요청");

                    // Single resend with the same request; a second exception leaves FAIL.
                    Response response = client.newCall(request).execute();

                    if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                        responseString = response.body().string();

                        NAJsonParser.parserPushLogout(responseString, mResponsePushInfo);

                        if ("1".equals(mResponsePushInfo.resultCode)) {
                            strResult = "SUCCESS";
                        } else {
                            strResult = "FAIL";
                        }

                    } else {
                        strResult = "FAIL";
                    }
                } catch (Exception e2) {
                    NaLog.log(Log.INFO, ">>> response error 2 : " + e2.toString());
                }
            }


            NaLog.log(mResponsePushInfo.toString());

            return strResult;
        }

        /**
         * Same SUCCESS/FAIL mapping to the listener as the other tasks.
         */
        protected void onPostExecute(String result) {
            if (mHttpRequestListener != null) {
                if ("SUCCESS".equals(result)) {
                    mHttpRequestListener.onHttpRequestSucess(mResponsePushInfo, null);
                } else {
                    mHttpRequestListener.onHttpRequestError(mResponsePushInfo);
                }
            }
        }
    }


    // 로그인
    private class ATRequestPushLogin extends HttpAsyncTaskBase {

        OkHttpClient client;
        okhttp3.Request request;

        /**
         * Expects 11 params in the order built by requestPushLogin: platformTypCd is index 5 and
         * noticeKind index 9, so this array layout and the notification one are not
         * interchangeable. Succeeds only on HTTP 200 with resultCode "1".
         */
        protected String doInBackground(String... params) {
            NaLog.log(Log.INFO, "ATRequestPushLogin doInBackground()");

            String strResult = "FAIL";
            String strCmd = params[0];
            String strBaseUrl = params[1];
            String strEmpId = params[2];
            String strFcmToken = params[3];
            String strAppKindCb = params[4];
            String strPlatformTypCd = params[5];
            String strPlatformVer = params[6];
            String strModelName = params[7];
            String strLang = params[8];
            String strNoticeKind = params[9];
            String strDeviceStatus = params[10];

            setCommand(strCmd);

            try {
                String strUserId = "empId=" + URLEncoder.encode(strEmpId);
                String strFcmToken2 = "&fcmToken=" + URLEncoder.encode(strFcmToken);
                String strAppKindCd = "&appKindCd=" + strAppKindCb;
                String strPlatformTypCd2 = "&platformTypCd=" + strPlatformTypCd;
                String strPlatformVer2 = "&platformVer=" + strPlatformVer;
                String strModelName2 = "&modelName=" + strModelName;
                String strLang2 = "&lang=" + strLang;
                String strNoticeKind2 = "&noticeKind=" + strNoticeKind;
                String strDeviceStatus2 = "&deviceStatus=" + strDeviceStatus;

                // The query order differs from the notification request: noticeKind and
                // deviceStatus come last, after lang.
                requestUrl = strBaseUrl + strUserId + strFcmToken2 + strAppKindCd + strPlatformTypCd2 + strPlatformVer2 + strModelName2 + strLang2 + strNoticeKind2 + strDeviceStatus2;

                if (NAProperties.isDevMode()) {
                    client = LogHttpClient.logHttpClient();
                } else {
                    client = new OkHttpClient();
                }

                okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
                reqBuilder.url(requestUrl);

                reqBuilder.header("User-Agent", ConstDefine.getWebviewUserAgent());
                reqBuilder.header("Connection", "keep-alive");
                reqBuilder.header("Cache-Control", "no-cache");
                reqBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

                request = reqBuilder.build();

                Response response = client.newCall(request).execute();

                if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                    responseString = response.body().string();

                    // Parsed with parserPushLogin into the shared result; this task writes nothing
                    // to PropertyDataStore.
                    NAJsonParser.parserPushLogin(responseString, mResponsePushInfo);

                    if ("1".equals(mResponsePushInfo.resultCode)) {
                        strResult = "SUCCESS";
                    } else {
                        strResult = "FAIL";
                    }

                } else {
                    strResult = "FAIL";
                }

            } catch (Exception e) {
                NaLog.log(Log.INFO, ">>> response error : " + e.toString());

                try {
                    NaLog.log(Log.INFO, ">>> 재요청");

                    // Single resend with the first attempt's client and request.
                    Response response = client.newCall(request).execute();

                    if(response.code() == HttpURLConnection.HTTP_OK) {   // 성공
                        responseString = response.body().string();

                        NAJsonParser.parserPushLogin(responseString, mResponsePushInfo);

                        if ("1".equals(mResponsePushInfo.resultCode)) {
                            strResult = "SUCCESS";
                        } else {
                            strResult = "FAIL";
                        }

                    } else {
                        strResult = "FAIL";
                    }
                } catch (Exception e2) {
                    NaLog.log(Log.INFO, ">>> response error 2 : " + e2.toString());
                }
            }


            NaLog.log(mResponsePushInfo.toString());

            return strResult;
        }

        protected void onPostExecute(String result) {
            if (mHttpRequestListener != null) {
                if ("SUCCESS".equals(result)) {
                    mHttpRequestListener.onHttpRequestSucess(mResponsePushInfo, null);
                } else {
                    mHttpRequestListener.onHttpRequestError(mResponsePushInfo);
                }
            }
        }
    }


    /**
     * Packs the arguments at the indexes ATRequestPushLogin reads. appKindCd "01" and
     * platformTypCd "A" are fixed, and the platform version and model come from android.os.Build.
     * Returns at once; the outcome arrives through the listener.
     */
    public void requestPushLogin(String strBaseUrl, String strEmpId, String strFcmToken, String strLang, String strNoticeKind, String strDeviceStatus){
        new ATRequestPushLogin().executeStart(new String[]{
                NAHttpDefine.CMD_PUSH_LOGIN,        // 0
                strBaseUrl,                         // 1
                strEmpId,                           // 2
                strFcmToken,                        // 3
                "01",                               // 4
                "A",                                // 5
                String.valueOf(Build.VERSION.RELEASE),    // 6
                Build.MODEL,                        // 7
                strLang,                            // 8
                strNoticeKind,                      // 9
                strDeviceStatus                     // 10
        });
    }


    /**
     * Sends only the six values ATRequestPushLogout reads: command, URL, empId, token and the
     * fixed "01" and "A".
     */
    public void requestPushLogout(String strBaseUrl, String strEmpId, String strFcmToken){
        new ATRequestPushLogout().executeStart(new String[]{
                NAHttpDefine.CMD_PUSH_LOGOUT,   // 0
                strBaseUrl,                     // 1
                strEmpId,                       // 2
                strFcmToken,                    // 3
                "01",                           // 4
                "A"                             // 5
        });
    }

    /**
     * Same 6-element layout as logout but routed to the settings task, whose success also updates
     * the stored push settings.
     */
    public void requestPushSettingInfo(String strBaseUrl, String strEmpId, String strFcmToken){
        new ATRequestPushSettingInfo().executeStart(new String[]{
                NAHttpDefine.CMD_PUSH_SETTINGINFO,   // 0
                strBaseUrl,                     // 1
                strEmpId,                       // 2
                strFcmToken,                    // 3
                "01",                           // 4
                "A"                             // 5
        });
    }

    /**
     * The index order matches ATRequestPushMoblNotiInfo, not requestPushLogin: noticeKind sits at
     * index 5, before the fixed "A", so reordering either side scrambles the query.
     */
    public void requestPushMoblNotiInfo(String strBaseUrl, String strEmpId, String strFcmToken, String strNoticeKind, String strLang, String strDeviceStatus){
        new ATRequestPushMoblNotiInfo().executeStart(new String[]{
                NAHttpDefine.CMD_PUSH_MOBL_NOTIINFO,        // 0
                strBaseUrl,                                 // 1
                strEmpId,                                   // 2
                strFcmToken,                                // 3
                "01",                                       // 4
                strNoticeKind,                              // 5
                "A",                                        // 6
                String.valueOf(Build.VERSION.RELEASE),      // 7
                Build.MODEL,                                // 8
                strLang,                                    // 9
                strDeviceStatus                             // 10
        });
    }




    // MPush 등록
    public static void registerPush() {
        // Registers with a null listener, so the outcome is only logged.
        registerPush(null);
    }

    /**
     * Does nothing when getPushUrl yields null or an empty string. Otherwise the token is fetched
     * asynchronously, and only when the lookup succeeds with a non-empty token does a new manager
     * send the login request. If the lookup fails or the token is empty, no request is sent and
     * the listener is never called.
     */
    public static void registerPush(HttpConnectionListener httpConnectionListener) {
        NaLog.log(Log.INFO, "MPushUtil registerPush()");

        String domain = getPushUrl();
        if (TextUtils.isEmpty(domain)) {
            NaLog.log(Log.INFO, "[registerPush] domain == null");
            return;
        }

        final PropertyDataStore prop = PropertyDataStore.NC();
        // The trailing '?' lets ATRequestPushLogin append 'empId=' directly.
        final String loginUrl = domain + "/ekp/service/openapi/IF_MPUSH_login?";

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            NaLog.log(Log.INFO, "MPushUtil onSuccess()");

            final String fcmToken = instanceIdResult.getToken();

            NaLog.log(Log.INFO, ">>> token = " + fcmToken);

            if (!TextUtils.isEmpty(fcmToken)) {
                HttpPushAPIConnManager manager = new HttpPushAPIConnManager();
                manager.setCommnadListener(httpConnectionListener);
                // empId comes from NAProperties after a native login and from the stored property
                // otherwise. The stored notice kind is sent as a decimal string, and the stored
                // device status is sent as is.
                manager.requestPushLogin(loginUrl, prop.getNativeLoginYN() ? NAProperties.getEmpId() : prop.getEmpId(), fcmToken, prop.getLoginSelectLangCode(), prop.getPushNoticeKind() + "", prop.getPushDeviceStatus());
            }
        });
    }

    // MPush 해제
    public static void unregisterPush(HttpConnectionListener httpConnectionListener) {
        NaLog.log(Log.INFO, "MPushUtil unregisterPush()");

        // Same domain check as registerPush: an empty domain returns without calling the listener.
        String domain = getPushUrl();
        if (TextUtils.isEmpty(domain)) {
            NaLog.log(Log.INFO, "[unregisterPush] domain == null");
            return;
        }

        final String logoutUrl = domain + "/ekp/service/openapi/IF_MPUSH_logout?";

        // 토큰 조회
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            // Properties are read inside the callback, so the empId sent is the one current when
            // the token arrives, not when unregisterPush was called.
            final PropertyDataStore prop = PropertyDataStore.NC();
            final String fcmToken = instanceIdResult.getToken();

            NaLog.log(Log.INFO, ">>> token = " + fcmToken);

            if (!TextUtils.isEmpty(fcmToken)) {
                HttpPushAPIConnManager manager = new HttpPushAPIConnManager();
                manager.setCommnadListener(httpConnectionListener);
                // Only the logout request is made here; stored push flags are left as they are.
                manager.requestPushLogout(logoutUrl, prop.getNativeLoginYN() ? NAProperties.getEmpId() : prop.getEmpId(), fcmToken);
            }
        });
    }

    public static String getPushUrl(){
        PropertyDataStore prop = PropertyDataStore.NC();

        String returnUrl;

        if(prop.getNativeLoginYN())
            returnUrl = ConstDefine.getPushDomain();
        else{
            StringBuilder pushDomain = new StringBuilder();
            if(prop.getUserPushSsl()) {
                pushDomain.append("https://");
            }else{
                pushDomain.append("http://");
            }

            pushDomain.append(prop.getUserCompanyMobileURL());
            String sslPort = prop.getUserSslPort();
            if( !TextUtils.isEmpty(sslPort) ){
                pushDomain.append(":"+sslPort);
            }

            returnUrl = pushDomain.toString();
        }

        return returnUrl;
    }

}
