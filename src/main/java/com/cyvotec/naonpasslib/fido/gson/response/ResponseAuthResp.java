/*
 * Response holding result, resultMsg and token strings, all null until assigned; toString prints
 * all three, the token included, on one line.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

public class ResponseAuthResp extends BaseResponse {
    public String result;
    public String resultMsg;
    public String token;

    public ResponseAuthResp() {
    }

    @Override
    public String toString() {
        return "ResponseAuthResp{" +
                "result='" + result + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
