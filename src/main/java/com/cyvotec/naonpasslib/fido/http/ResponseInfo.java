/*
 * Collects the outcome of a request: result code and message, appID, token, version, login ID
 * type, HTTP-style status, several ID lists, authenticators and an optional FidoError. Strings
 * start empty, lists start empty and statusCode starts at -1, so only fidoError is null before
 * anything is assigned. setFidoError keeps the code, message and message id fields in step with
 * the error, and toErrorMsg turns them into display text. toString dumps every field, token
 * included.
 */
package com.cyvotec.naonpasslib.fido.http;

import android.content.Context;

import com.cyvotec.naonpasslib.fido.common.NAFidoLog;
import com.cyvotec.naonpasslib.fido.datastore.FidoError;
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator;

import java.util.ArrayList;

public class ResponseInfo {


    public String resultCode = "";
    public String resultMsg = "";
    public int resultMsgId = 0;

    public String appID = "";
    public String token = "";
    public String version = "";
    public String loginIdType = "";
    public int statusCode = -1;

    public ArrayList<String> acceptedAaidList = new ArrayList<>();    // 허용하는 인증기 aaid 목록

    public ArrayList<String> rejectUserIdList = new ArrayList<String>();
    public ArrayList<String> rejectUUIDList = new ArrayList<String>();
    public ArrayList<String> trustedIdList = new ArrayList<String>();


    public ArrayList<RespAuthenticator> authenticators = new ArrayList<>();
    public ArrayList<String> fidoAAIDs = new ArrayList<>();
    public FidoError fidoError = null;

    public FidoError getFidoError() {
        return fidoError;
    }

    /**
     * The argument must be non-null, since its getters run before the field is set; resultCode,
     * resultMsg and resultMsgId are overwritten so they match the error.
     */
    public void setFidoError(FidoError fidoError) {
        this.resultCode = fidoError.getCodeText();
        this.resultMsg = fidoError.getErrorMessage();
        this.resultMsgId = fidoError.getErrorMessageId();
        this.fidoError = fidoError;
    }

    /**
     * With both a Context and an error, the message comes from the string resource with the
     * error's message id; otherwise it falls back to resultMsg. Either way the result ends with a
     * newline and resultCode in parentheses, so message M and code C give "M\n(C)". The code
     * always comes from resultCode, so an error assigned straight to the public field without
     * setFidoError can pair its message with a stale code.
     */
    public String toErrorMsg(Context context) {
        NAFidoLog.INSTANCE.log("toErrorMsg ()");
        NAFidoLog.INSTANCE.log("fidoError = "+fidoError);

        if(context!=null && fidoError != null){
            return context.getString(fidoError.getErrorMessageId()) + "\n" + "(" + resultCode + ")";
        }else {
            return resultMsg + "\n" + "(" + resultCode + ")";
        }
    }

    @Override
    public String toString() {
        return "ResponseInfo{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", statusCode=" + statusCode +
                ", appID='" + appID + '\'' +
                ", token='" + token + '\'' +
                ", version='" + version + '\'' +
                ", loginIdType='" + loginIdType + '\'' +
                ", acceptedAaidList=" + acceptedAaidList +
                ", rejectUserIdList=" + rejectUserIdList +
                ", rejectUUIDList=" + rejectUUIDList +
                ", trustedIdList=" + trustedIdList +
                ", authenticators=" + authenticators +
                ", fidoAAIDs=" + fidoAAIDs +
                ", fidoError=" + fidoError +
                '}';
    }
}
