/*
 * Sends two requests to the groupware server: one posts a user and a language to fetch the
 * affiliate department list, and one fetches holiday information for a company, employee and date.
 * Each public method creates a fresh task. Its doInBackground receives the command name first and
 * the request values after it in a fixed order, runs the call with OkHttp, fills that task's
 * ResponseInfo and returns SUCCESS or FAIL. The shared onPostExecute then logs the ResponseInfo
 * and passes it to the listener. Only the affiliate request writes shared state, into DataStore
 * and PropertyDataStore.
 */
package com.cyvotec.gwwebmsgr.http;

import android.content.Context;
import android.util.Base64;

import com.cyvotec.gwwebmsgr.common.NAJsonParser;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.http.LogHttpClient;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kr.co.cyvotec.util.Util;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 그룹웨어 Open API 요청 (계열사 목록, 휴일 정보)
 */
public class HttpCommandProc {

    /**
     * Created eagerly; the class holds no fields of its own, so every caller shares this one
     * object.
     */
    private static final HttpCommandProc instance = new HttpCommandProc();

    public static HttpCommandProc getInstance() {
        return instance;
    }

    /** 계열사(겸직 부서) 목록을 받아 DataStore.getAffiliatesDeptList() 를 채운다. */
    public void reqAffiliateList(String userId, String domain, Context context, HttpConnectionListener listener) {
        // The values after the command must stay in the order doInBackground reads them: domain,
        // user id, language code.
        new ATRequestAffiliateList(listener).executeStart(NAHttpDefine.CMD_AFFILIATES_LIST, domain, userId,
                PropertyDataStore.NC().getLoginSelectLangCode());
    }

    /** reqDt(yyyyMMdd) 가 휴일인지 조회한다. resultCode "0" = 휴일 */
    public void reqHolidayInfoList(String domain, String cmpId, String empId, String reqDt, HttpConnectionListener listener) {
        // The argument order matches the params indexes in ATRequestHolidayInfoList: domain,
        // company id, employee id, date.
        new ATRequestHolidayInfoList(listener).executeStart(NAHttpDefine.GET_HOLIDAY_INFO_LIST, domain, cmpId, empId, reqDt);
    }

    private static String getBaseUrl(String domain) {
        if (domain != null && (domain.startsWith("http://") || domain.startsWith("https://"))) {
            return domain;
        }
        return ConstDefine.getDomain(domain == null ? "" : domain);
    }

    /**
     * A new client is built for each request; in dev mode the logging client from LogHttpClient
     * replaces a plain OkHttpClient.
     */
    private static OkHttpClient newClient() {
        return NAProperties.isDevMode() ? LogHttpClient.logHttpClient() : new OkHttpClient();
    }

    private static Request.Builder newRequestBuilder(String url) {
        return new Request.Builder()
                .url(url)
                .header("User-Agent", ConstDefine.getWebviewUserAgent())
                .header("Connection", "keep-alive")
                .header("Cache-Control", "no-cache");
    }

    /**
     * Encodes the UTF-8 bytes as single-line Base64 (NO_WRAP), then URL-encodes the result so '+',
     * '/' and '=' survive in a query string; for example "a" becomes "YQ==" and then "YQ%3D%3D".
     */
    private static String base64(String value) throws Exception {
        String b64 = Base64.encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return URLEncoder.encode(b64, "UTF-8");
    }

    /** 결과를 리스너에 넘기는 공통 작업 */
    private abstract static class ATCommand extends HttpAsyncTaskBase {
        static final String SUCCESS = "SUCCESS";
        static final String FAIL = "FAIL";

        final HttpConnectionListener listener;
        /**
         * Each task owns its ResponseInfo, which doInBackground fills and onPostExecute hands
         * over, so separate requests never share a result object.
         */
        final ResponseInfo responseInfo = new ResponseInfo();

        ATCommand(HttpConnectionListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(String result) {
            NaLog.log(responseInfo.toString());
            if (listener == null) {
                return;
            }
            if (SUCCESS.equals(result)) {
                // The data argument is always null; the listener reads everything from
                // ResponseInfo.
                listener.onHttpRequestSucess(responseInfo, null);
            } else {
                listener.onHttpRequestError(responseInfo);
            }
        }
    }

    // 계열사 목록
    private static class ATRequestAffiliateList extends ATCommand {

        ATRequestAffiliateList(HttpConnectionListener listener) {
            super(listener);
        }

        @Override
        protected String doInBackground(String... params) {
            responseInfo.command = params[0];
            String domain = params[1];
            String userId = params[2];
            String langCd = params[3];

            try {
                requestUrl = getBaseUrl(domain) + DataStore.URL.AffiliatesList;
                NaLog.log(">>> requestUrl : " + requestUrl);

                FormBody body = new FormBody.Builder()
                        .add("userId", userId == null ? "" : userId)
                        .add("langCd", langCd == null ? "" : langCd)
                        .build();
                // A form-encoded POST of userId and langCd, with null values sent as empty fields.
                // execute() blocks this background thread until the response arrives.
                Response response = newClient().newCall(newRequestBuilder(requestUrl).post(body).build()).execute();
                responseInfo.statusCode = response.code();

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    responseString = response.body().string();
                    // The parser receives responseInfo and the list held by DataStore; the result
                    // code tested next is read from responseInfo after parsing.
                    NAJsonParser.parserAffiliatesDeptList(responseString, responseInfo, DataStore.getAffiliatesDeptList().getAffiliatesDeptList());
                    if (NAHttpDefine.SUCCESS.equals(responseInfo.resultCode)) {
                        PropertyDataStore.NC().setAffiliatelistJson(responseString); // read back by NAPluginMDM when the server cannot answer
                        return SUCCESS;
                    }
                } else {
                    // A non-200 status fails with ERROR_CONNECTION_ERROR. A 200 whose result code
                    // is not SUCCESS fails with the code the parser left.
                    responseInfo.resultCode = NAHttpDefine.ERROR_CONNECTION_ERROR;
                }
            } catch (Exception e) {
                NaLog.log(">>> response error : " + e);
                responseInfo.resultCode = NAHttpDefine.FALILD;
            }
            return FAIL;
        }
    }

    // 휴일 정보
    private static class ATRequestHolidayInfoList extends ATCommand {

        ATRequestHolidayInfoList(HttpConnectionListener listener) {
            super(listener);
        }

        @Override
        protected String doInBackground(String... params) {
            responseInfo.command = params[0];
            String domain = params[1];
            String cmpId = params[2];
            String empId = params[3];
            String reqDt = params[4];

            try {
                // cmpId and empId are Base64- and URL-encoded, while reqDt (yyyyMMdd) is appended
                // as given.
                requestUrl = getBaseUrl(domain) + DataStore.URL.HolidayInfoList
                        + "?cmpId=" + base64(cmpId) + "&empId=" + base64(empId) + "&reqDt=" + reqDt;
                NaLog.log(">>> requestUrl : " + requestUrl);

                Response response = newClient().newCall(newRequestBuilder(requestUrl).build()).execute();
                responseInfo.statusCode = response.code();

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    responseString = response.body().string();
                    JSONObject json = new JSONObject(responseString);
                    responseInfo.resultCode = Util.getJsonStringData(json, "result");
                    responseInfo.resultMsg = Util.getJsonStringData(json, "resultMsg");

                    // A holiday answer and a no-holiday answer both count as SUCCESS; the listener
                    // tells them apart by resultCode.
                    if (NAHttpDefine.SUCCESS_HOLIDAY_INFORMATION.equals(responseInfo.resultCode)
                            || NAHttpDefine.NO_HOLIDAY_INFORMATION.equals(responseInfo.resultCode)) {
                        return SUCCESS;
                    }
                }
            } catch (Exception e) {
                // Unlike the affiliate request, this path does not overwrite resultCode, so the
                // listener sees whatever was read before the failure.
                NaLog.log(">>> response error : " + e);
            }
            return FAIL;
        }
    }
}
