/*
 * Turns server JSON replies into fields on ResponseInfo or ResponsePushInfo, into lists of
 * Langauge or AffiliatesDept objects, and into values in the shared PropertyDataStore. Replies
 * come in three shapes: code/text with a nested "data" object, result/resultMsg at the root, and
 * resultCode/resultMsg for push calls. Every method catches its own exceptions. A failure never
 * reaches the caller as an exception: boolean methods return false, the list-returning overload
 * returns null, and the push methods reset resultCode to an empty string.
 */
package com.cyvotec.gwwebmsgr.common;

import android.text.TextUtils;

import com.cyvotec.gwwebmsgr.datastore.AffiliatesDept;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.Langauge;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.ResponseInfo;
import com.cyvotec.gwwebmsgr.http.ResponsePushInfo;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;

import java.util.ArrayList;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class NAJsonParser {

    /**
     * Reads the code/text status into responseInfo, then appends one Langauge for each entry of
     * data.lang to the caller's list. The list is not cleared first, so repeated calls add to it.
     * On an exception the loop stops, items already added stay, and the stack trace is printed;
     * there is no status return.
     */
    public static void parserLangListNew(String jsonString, ResponseInfo responseInfo, ArrayList<Langauge> languageList) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData(rootObj, "code");
            responseInfo.resultMsg = Util.getJsonStringData(rootObj, "text");

            // getJSONObject throws when "data" is missing or not an object, which jumps to the
            // catch after code and text are already set.
            JSONObject dataObj = rootObj.getJSONObject("data");

            JSONArray listDept = Util.getJSONArrayEx(dataObj, "lang");

            for(int idx=0; idx<listDept.length(); idx++){

                JSONObject deptObj = listDept.getJSONObject(idx);

                String name = Util.getJsonStringData(deptObj, "name");
                String code = Util.getJsonStringData(deptObj, "code");

                Langauge language = new Langauge();
                language.setName(name);
                language.setCode(code);

                languageList.add(language);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true only means the text parsed as a JSON object; whether the server succeeded is
     * carried in resultCode.
     */
    public static boolean parserMessageResult(String jsonString, ResponseInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "result");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "resultMsg");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Besides the code/text status, stores the web messenger URL and version into the
     * PropertyDataStore singleton. Status fields are set first, so they survive when "data" is
     * missing and false is returned.
     */
    public static boolean parserMsgrInfo(String jsonString, ResponseInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "code");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "text");

            JSONObject dataObj = rootObj.getJSONObject("data");

            String webMsgrUrl = Util.getJsonStringData(dataObj, "webMsgrUrl");
            String webMsgrVer = Util.getJsonStringData(dataObj, "webMsgrVer");

            PropertyDataStore.NC().setWebMsgrUrl(webMsgrUrl);
            PropertyDataStore.NC().setWebMsgrVer(webMsgrVer);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Error replies use the same code/text keys as the language and messenger-info replies.
     */
    public static void parserError(String jsonString, ResponseInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "code");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "text");


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the shared DataStore affiliate list rather than returning a list. Synchronized on the
     * class so that two calls cannot interleave the clear and the refill of that shared list.
     */
    public static synchronized void parserAffiliatesDeptList(String jsonString, ResponseInfo responseInfo, ArrayList<AffiliatesDept> affiliatesDeptList) {
        try {
            // 기존 리스트 삭제 ==>
            DataStore.AffiliatesDeptList itemList = DataStore.getAffiliatesDeptList();
            // The clear happens before parsing, so a reply that fails to parse leaves the shared
            // list empty or only partly filled, not holding the previous entries.
            itemList.removeAll();
            // 기존 리스트 삭제 <==



            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData(rootObj, "result");
            responseInfo.resultMsg = Util.getJsonStringData(rootObj, "resultMsg");

            JSONArray listDept = Util.getJSONArrayEx(rootObj, "dept");

            for(int idx=0; idx<listDept.length(); idx++){

                JSONObject deptObj = listDept.getJSONObject(idx);

                String cmpId = Util.getJsonStringData(deptObj, "cmpId");
                String cmpName = Util.getJsonStringData(deptObj, "cmpName");
                String deptId = Util.getJsonStringData(deptObj, "deptId");
                String deptName = Util.getJsonStringData(deptObj, "deptName");
                String userId = Util.getJsonStringData(deptObj, "userId");
                String empId = Util.getJsonStringData(deptObj, "empId");
                String empName = Util.getJsonStringData(deptObj, "empName");
                String additionValue = Util.getJsonStringData(deptObj, "additionValue");
                String additionText = Util.getJsonStringData(deptObj, "additionText");
                String fidoAuthYN = Util.getJsonStringData(deptObj, "fidoAuthYN");
                String userAuthYN = Util.getJsonStringData(deptObj, "userAuthYN");


                AffiliatesDept affiliatesDept = new AffiliatesDept();
                affiliatesDept.setCmpId(cmpId);
                affiliatesDept.setCmpName(cmpName);
                affiliatesDept.setDeptId(deptId);
                affiliatesDept.setDeptName(deptName);
                affiliatesDept.setUserId(userId);
                affiliatesDept.setEmpId(empId);
                affiliatesDept.setEmpName(empName);
                affiliatesDept.setFidoAuthYN(fidoAuthYN);
                affiliatesDept.setUserAuthYN(userAuthYN);

                // Splits on a literal '|' (the character class avoids regex alternation) and takes
                // the third field as the domain. For example "a|b|c.com" gives "c.com", while
                // "a|b" gives null. String.split drops trailing empty strings, so "a|b|" also has
                // only two parts and gives null.
                String[] arrAdditionValue = additionValue.split("[|]");

                if(arrAdditionValue == null || arrAdditionValue.length < 3){
                    affiliatesDept.setAdditionlDomain(null);
                }else{
                    affiliatesDept.setAdditionlDomain(arrAdditionValue[2]);
                }

                affiliatesDept.setAdditionValue(additionValue);
                affiliatesDept.setAdditionText(additionText);


                // Each entry is added only after all of its fields are set, so readers of the
                // shared list never see a half-filled object from this loop.
                itemList.addAffiliatesDept(affiliatesDept);
            }

        } catch (Exception e) {
            // Errors go to NaLog rather than the console, and the shared list keeps whatever was
            // added before the failure.
            NaLog.log( e.toString());
        }
    }
    /**
     * Overload for replies that wrap the list in a "data" object. It builds and returns a new list
     * and leaves DataStore untouched. It returns null on any failure, so callers must tell null
     * apart from an empty list. It also reads two extra certificate flags.
     */
    public static ArrayList<AffiliatesDept> parserAffiliatesDeptList(String jsonString){

        ArrayList<AffiliatesDept> affiliatesDeptList = new ArrayList<>();
        try {

            JSONObject rootObj = new JSONObject(jsonString);
            JSONObject dataObj = Util.getJSONObject(rootObj, "data");

            JSONArray listDept = Util.getJSONArrayEx(dataObj, "dept");

            for(int idx=0; idx<listDept.length(); idx++){

                JSONObject deptObj = listDept.getJSONObject(idx);

                String cmpId = Util.getJsonStringData(deptObj, "cmpId");
                String cmpName = Util.getJsonStringData(deptObj, "cmpName");
                String deptId = Util.getJsonStringData(deptObj, "deptId");
                String deptName = Util.getJsonStringData(deptObj, "deptName");
                String userId = Util.getJsonStringData(deptObj, "userId");
                String empId = Util.getJsonStringData(deptObj, "empId");
                String empName = Util.getJsonStringData(deptObj, "empName");
                String additionValue = Util.getJsonStringData(deptObj, "additionValue");
                String additionText = Util.getJsonStringData(deptObj, "additionText");
                String fidoAuthYN = Util.getJsonStringData(deptObj, "fidoAuthYN");
                String userAuthYN = Util.getJsonStringData(deptObj, "userAuthYN");
                String bioCertRegRequiredYN = Util.getJsonStringData(deptObj, "bioCertRegRequiredYN");
                String meCertRequiredYN = Util.getJsonStringData(deptObj, "meCertRequiredYN");


                AffiliatesDept affiliatesDept = new AffiliatesDept();
                affiliatesDept.setCmpId(cmpId);
                affiliatesDept.setCmpName(cmpName);
                affiliatesDept.setDeptId(deptId);
                affiliatesDept.setDeptName(deptName);
                affiliatesDept.setUserId(userId);
                affiliatesDept.setEmpId(empId);
                affiliatesDept.setEmpName(empName);
                affiliatesDept.setFidoAuthYN(fidoAuthYN);
                affiliatesDept.setUserAuthYN(userAuthYN);

                // The bio flag is true only for exactly "Y". The ME flag is true for "Y" and also
                // when the field is empty, so a missing value counts as required; "N" gives false.
                affiliatesDept.setBioCertRegRequiredYN("Y".equals(bioCertRegRequiredYN));
                affiliatesDept.setMeCertRequiredYN( TextUtils.isEmpty(meCertRequiredYN) || "Y".equals(meCertRequiredYN) );

                NaLog.log(">>> isBioCertRegRequiredYN = " + affiliatesDept.isBioCertRegRequiredYN());
                NaLog.log(">>> isMeCertRequiredYN = " + affiliatesDept.isMeCertRequiredYN());

                String[] arrAdditionValue = additionValue.split("[|]");

                if(arrAdditionValue.length < 3){
                    affiliatesDept.setAdditionlDomain(null);
                }else{
                    affiliatesDept.setAdditionlDomain(arrAdditionValue[2]);
                }

                affiliatesDept.setAdditionValue(additionValue);
                affiliatesDept.setAdditionText(additionText);

                affiliatesDeptList.add(affiliatesDept);
            }

            return affiliatesDeptList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads five push status fields. On failure resultCode is overwritten with an empty string,
     * while fields assigned before the exception keep their values.
     */
    public static void parserPushLogin(String jsonString, ResponsePushInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "resultCode");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "resultMsg");
            responseInfo.serverErrMsg = Util.getJsonStringData( rootObj, "serverErrMsg");
            responseInfo.gwVer = Util.getJsonStringData( rootObj, "gwVer");
            responseInfo.mPushVer = Util.getJsonStringData( rootObj, "mPushVer");
        } catch (Exception e) {
            NaLog.log( e.toString());

            responseInfo.resultCode = "";
        }
    }

    /**
     * Same five fields and failure handling as the push login reply.
     */
    public static void parserPushLogout(String jsonString, ResponsePushInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "resultCode");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "resultMsg");
            responseInfo.serverErrMsg = Util.getJsonStringData( rootObj, "serverErrMsg");
            responseInfo.gwVer = Util.getJsonStringData( rootObj, "gwVer");
            responseInfo.mPushVer = Util.getJsonStringData( rootObj, "mPushVer");
        } catch (Exception e) {
            NaLog.log( e.toString());

            responseInfo.resultCode = "";
        }
    }
    /**
     * Also reads the numeric noticeKind and moduleKind through getJsonIntData, plus deviceStatus.
     */
    public static void parserPushSettingInfo(String jsonString, ResponsePushInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "resultCode");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "resultMsg");
            responseInfo.serverErrMsg = Util.getJsonStringData( rootObj, "serverErrMsg");
            responseInfo.noticeKind = Util.getJsonIntData( rootObj, "noticeKind");
            responseInfo.gwVer = Util.getJsonStringData( rootObj, "gwVer");
            responseInfo.mPushVer = Util.getJsonStringData( rootObj, "mPushVer");
            responseInfo.deviceStatus = Util.getJsonStringData( rootObj, "deviceStatus");
            responseInfo.moduleKind = Util.getJsonIntData( rootObj, "moduleKind");

            // An empty device status is replaced by the STOP value from
            // UIConfigPush702.NoticeDeviceStatus, so callers always get a status string when
            // parsing succeeds.
            if(TextUtils.isEmpty(responseInfo.deviceStatus)){
                responseInfo.deviceStatus = UIConfigPush702.NoticeDeviceStatus.STOP.getValue();
            }


        } catch (Exception e) {
            NaLog.log( e.toString());

            responseInfo.resultCode = "";
        }
    }
    /**
     * Reads the same five status fields as login and logout, with the same empty-resultCode
     * fallback.
     */
    public static void parserPushMoblNotiInfo(String jsonString, ResponsePushInfo responseInfo) {

        try {
            JSONObject rootObj = new JSONObject(jsonString);

            responseInfo.resultCode = Util.getJsonStringData( rootObj, "resultCode");
            responseInfo.resultMsg = Util.getJsonStringData( rootObj, "resultMsg");
            responseInfo.serverErrMsg = Util.getJsonStringData( rootObj, "serverErrMsg");

            responseInfo.gwVer = Util.getJsonStringData( rootObj, "gwVer");
            responseInfo.mPushVer = Util.getJsonStringData( rootObj, "mPushVer");
        } catch (Exception e) {
            NaLog.log( e.toString());

            responseInfo.resultCode = "";
        }
    }

}
