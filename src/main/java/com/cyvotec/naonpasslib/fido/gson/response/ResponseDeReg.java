/*
 * Response with only result and resultMsg strings; its toString labels the output "Result" instead
 * of the class name.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

public class ResponseDeReg extends BaseResponse {
    public String result;
    public String resultMsg;

    public ResponseDeReg() {
    }

    @Override
    public String toString() {
        return "Result{" +
                "result='" + result + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}
