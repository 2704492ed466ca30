package com.cyvotec.oneui.main

import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.NAHttpOpenAPIManager

object PcAuthLoginCallback : (FidoCallbackResult, Map<String, String>?) -> Unit{
    override fun invoke(result: FidoCallbackResult, authInfo: Map<String, String>?) {
        if(result == FidoCallbackResult.pcAuthSuccess) {
            NAHttpOpenAPIManager.shared.loginFido(
                url = NAProperties.shared.userCompanyURL,
                gwDomain = NAProperties.shared.gwDomain,
                token = authInfo?.get("token") ?: "",
                keyID = authInfo?.get("keyID") ?: "",
                listener = null)
        }
    }
}
