/*
 * Receives the outcome of authenticationForPC. On success it clears the controller's
 * _isFidoPCAuthStatus flag, but it reports to _callbackResult only when the user is not logged in.
 * On failure it reports error with no data.
 */
package com.cyvotec.oneui.main

import com.cyvotec.framework.webkit.plugins.fido.FidoManager
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.NAProperties

class PcAuthPassResult(val owner: PcAuthAuthenticatorResult) : NAAppPassManager.NAAppPassResult {

    override fun success(resultCode: String, responseInfo: ResponseInfo) {
        owner.controller._isFidoPCAuthStatus = false

        val isLogin = NAProperties.shared.isLogin
        if(!isLogin){
            val authenticator = owner.controller.naAppPassManager.authenticatorInfo
            // The keyID is sent as a SHA-256 digest of the authenticator's keyID, not the raw
            // value.
            val keyID = FidoManager.getSHA256(authenticator.keyID)
            val token = responseInfo.token
            // The keys token and keyID match the ones PcAuthLoginCallback reads from authInfo.
            val pcAuthInfo = mutableMapOf<String, String>().apply {
                put("token", token)
                put("keyID", keyID)
            }
            owner.controller._callbackResult?.invoke(FidoCallbackResult.pcAuthSuccess, pcAuthInfo)
        }
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {
        owner.controller._callbackResult?.invoke(FidoCallbackResult.error, null)
    }
}
