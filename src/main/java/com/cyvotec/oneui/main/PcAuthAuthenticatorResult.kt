/*
 * Handles the list of registered authenticators fetched for a PC login request. On success it
 * stores the authenticators and their AAIDs on the controller. If any exist, it fills the shared
 * AuthenticatorInfo with the facet ID and with the token and appID from the push body, then starts
 * authenticationForPC with a PcAuthPassResult. Otherwise it shows the PC registration alert, wired
 * to PcAuthSuccessRunnable and PcAuthRegRequiredRunnable. On failure it reports error through the
 * controller's _callbackResult.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import android.content.Context
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.push.NAFidoAuthBody

class PcAuthAuthenticatorResult(
    val controller: NAMainViewController,
    private val fidoData: NAFidoAuthBody,
    val authenticatorInfo: AuthenticatorInfo
) : NAAppPassManager.NAAppPassAuthenticatorResult {

    override fun success(resultCode: String, authenticator: List<RespAuthenticator>, serverAAID: List<String>) {

        controller.authenticators = authenticator

        val authenticatorAAIDList = ArrayList<String>()
        for (respAuthenticator in controller.authenticators) {
            val currentAAID = respAuthenticator.aaID
            authenticatorAAIDList.add(currentAAID)
        }
        controller.allowedAAID = authenticatorAAIDList

        // allowedAAID was just assigned this same list, so the branch depends on the server
        // returning at least one authenticator.
        if (controller.allowedAAID.size > 0 && authenticatorAAIDList.size > 0) {
            // 등록된게 있을때...
            NaLog.log("NAMainViewConroller authenticationForPC()")

            var token: String? = ""
            var appID: String? = ""
            try {
                token = fidoData.token
                try {
                    appID = fidoData.appID
                    NaLog.log(">>> authenticators = " + controller.authenticators)

                } catch (e: Exception) {
                    NaLog.log(">>> $e")
                }
            } catch (e: Exception) {
                NaLog.log(">>> $e")
            }

            this.authenticatorInfo.createFacetID(controller.applicationContext)
            // token and appID stay "" if reading fidoData threw. A null value throws here,
            // uncaught in this method, before authenticationForPC is reached.
            this.authenticatorInfo.token = token ?: throw NullPointerException()
            this.authenticatorInfo.appID = appID ?: throw NullPointerException()
            this.authenticatorInfo.allowedAuthenticators = authenticatorAAIDList

            // The controller is cast to Activity and to Context below, so it must be both.
            controller.naAppPassManager.authenticationForPC(controller as Activity, authenticatorInfo, PcAuthPassResult(this))
        }
        else {
            NAMainViewManager.parantVC.showPcRegAlert(
                controller as Context,
                PcAuthSuccessRunnable(this),
                PcAuthRegRequiredRunnable(this))
        }
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {

        NaLog.log(">>> requestFidoPcLogin fail()");
        NaLog.log(">>> resultCode = $resultCode, responseInfo = $responseInfo");
        // Only error is reported; resultCode and responseInfo are just logged.
        controller._callbackResult?.invoke(FidoCallbackResult.error, null)
    }
}
