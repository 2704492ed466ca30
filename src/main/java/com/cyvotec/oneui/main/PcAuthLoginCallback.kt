/*
 * Acts only on pcAuthSuccess. It starts a FIDO login using userCompanyURL and gwDomain from
 * NAProperties and the token and keyID from authInfo, using empty strings for missing keys. No
 * delegate is passed, so the response is not observed, and other results are ignored.
 */
package com.cyvotec.oneui.main

import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.NAHttpOpenAPIManager

object PcAuthLoginCallback : (FidoCallbackResult, Map<String, String>?) -> Unit{
    override fun invoke(result: FidoCallbackResult, authInfo: Map<String, String>?) {
        if(result == FidoCallbackResult.pcAuthSuccess) {
            NAHttpOpenAPIManager.shared.loginFido(
                domain = NAProperties.shared.userCompanyURL,
                host = NAProperties.shared.gwDomain,
                fidoAuthJWT = authInfo?.get("token") ?: "",
                fidoAuthKeyID = authInfo?.get("keyID") ?: "",
                delegate = null)
        }
    }
}
