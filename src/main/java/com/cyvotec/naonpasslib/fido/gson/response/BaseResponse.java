/*
 * Empty class that ResponseAuthResp and ResponseDeReg both extend as their common supertype.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

public class BaseResponse {
}
