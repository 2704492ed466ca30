/*
 * Holds a result string and its message; toString prints both under the label Result rather than
 * the class name.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

public class ResponseRegResp extends BaseResponse {
    public String result;
    public String resultMsg;

    public ResponseRegResp() {
    }

    @Override
    public String toString() {
        return "Result{" +
                "result='" + result + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
