/*
 * Declares the callbacks that report an HTTP exchange's outcome: one success/error pair carries a
 * command code and parsed BaseResponse for NAAppPassResult, the other pair carries only
 * ResponseInfo for NAAppPassAuthenticatorResult.
 */
package com.cyvotec.naonpasslib.fido.http

import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.gson.response.BaseResponse

interface HttpConnectionListener {
    /**
     * Every listener parameter defaults to null, so implementers must handle an absent callback.
     */
    fun onHttpRequestSuccess(responseInfo: ResponseInfo, command: Int, baseResponse: BaseResponse, listener: NAAppPassManager.NAAppPassResult? = null)

    fun onHttpRequestError(responseInfo: ResponseInfo, command: Int, baseResponse: BaseResponse, listener: NAAppPassManager.NAAppPassResult? = null)

    fun onHttpRequestSuccess(responseInfo: ResponseInfo, listener: NAAppPassManager.NAAppPassAuthenticatorResult? = null)

    fun onHttpRequestError(responseInfo: ResponseInfo, listener: NAAppPassManager.NAAppPassAuthenticatorResult? = null)
}
