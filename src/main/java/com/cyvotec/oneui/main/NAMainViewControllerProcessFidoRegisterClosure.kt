/*
 * Handles the result of a FIDO registration and reports each outcome through the controller's
 * _callbackResult. In settings mode a successful registration ends with regSuccess. In other modes
 * the new authenticator is stored on authenticatorInfo and on the controller. Then either a
 * pending PC authentication request is sent, or a local FIDO authentication starts, whose success
 * reports a token and keyID. Failures clear the PC auth flag. In login mode they report error or
 * show a cancel dialog, depending on whether bio registration is required.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.FidoStatus
import com.cyvotec.oneui.datastore.NAProperties

class NAMainViewControllerProcessFidoRegisterClosure internal constructor(private val controller: NAMainViewController, private val authenticatorInfo: AuthenticatorInfo) : NAAppPassManager.NAAppPassResult {
    override fun success(s: String, responseInfo: ResponseInfo) {
        // Settings mode only registers, so no follow-up authentication or login is started.
        if (controller._fidoStatus === FidoStatus.settings) {
            controller._callbackResult?.invoke(FidoCallbackResult.regSuccess, null)
            return
        }
        // Narrows allowedAuthenticators to the single aaID just registered, and the controller's
        // authenticators list to that keyID/aaID pair.
        val allowedAuthenticators = ArrayList<String>()
        allowedAuthenticators.add(authenticatorInfo.aaID)
        authenticatorInfo.allowedAuthenticators = allowedAuthenticators
        val authenticators = ArrayList<RespAuthenticator>()
        authenticators.add(RespAuthenticator(authenticatorInfo.keyID, authenticatorInfo.aaID))
        controller.authenticators = authenticators
        if (controller._isFidoPCAuthStatus) {
            NaLog.log("PC인증>인증장치없음>본인인증>생체인증등록 완료하고 PC인증 요청")
            val data = controller._fcmPushData
            // Requires _fcmPushData to be non-null whenever _isFidoPCAuthStatus is true, because
            // !! throws on null.
            controller.reqFidoAutenticationFromPC(data!!)
        } else {
            controller.naAppPassManager.authentication(controller as Activity, authenticatorInfo, object : NAAppPassManager.NAAppPassResult {
                override fun success(s1: String, responseInfo1: ResponseInfo) {
                    // Setting fidoSelectInit to 1 is part of the condition the domain check reads
                    // with autoLoginFido to decide on shortcut creation.
                    NAProperties.shared.fidoSelectInit = 1
                    NAProperties.shared.gwLoginMethod = controller.naAppPassManager.authenticatorInfo.aaID
                    val keyID = controller.naAppPassManager.authenticatorInfo.keyID
                    // The callback receives the keys token and keyID. keyID is read from the
                    // manager's current authenticatorInfo, not from the constructor argument.
                    val resultData = LinkedHashMap<String, String>()
                    val token: String = responseInfo1.token
                    resultData.put("token", token)
                    resultData.put("keyID", keyID)
                    controller._callbackResult?.invoke(FidoCallbackResult.regSuccessAndLogin, resultData)
                }

                override fun fail(s1: String, responseInfo1: ResponseInfo) {
                    controller._isFidoPCAuthStatus = false
                    if (controller._fidoStatus === FidoStatus.login) {
                        // In login mode, an authentication failure after a successful registration
                        // first deletes the local data for this user, employee and aaID.
                        controller.naAppPassManager.deleteLocalData(authenticatorInfo.userID, authenticatorInfo.empId, arrayListOf(authenticatorInfo.aaID))
                        if (NAProperties.shared.bioCertRegRequiredYN) {
                            controller._callbackResult?.invoke(FidoCallbackResult.error, null)
                        } else {
                            // Confirming the dialog resets fidoSelectInit to 0 and reports
                            // cancelPopupOkBtnAndGotoMain. The trailing lambda is the cancel
                            // action, which reports cancelPopupCancelBtnAndGotoMain.
                            controller.showFidoAuthCancelAlertDialog(Runnable {
                                NAProperties.shared.fidoSelectInit = 0
                                controller._callbackResult?.invoke(FidoCallbackResult.cancelPopupOkBtnAndGotoMain, null)
                            }
                            ) { controller._callbackResult?.invoke(FidoCallbackResult.cancelPopupCancelBtnAndGotoMain, null) }
                        }
                    } else {
                        controller._callbackResult?.invoke(FidoCallbackResult.error, null)
                    }
                }
            })
        }
    }

    /**
     * A failed registration is handled like the inner authentication failure above, except that no
     * local data is deleted.
     */
    override fun fail(s: String, responseInfo: ResponseInfo) {
        controller._isFidoPCAuthStatus = false
        if (controller._fidoStatus === FidoStatus.login) {
            if (NAProperties.shared.bioCertRegRequiredYN) {
                controller._callbackResult?.invoke(FidoCallbackResult.error, null)
            } else {
                controller.showFidoAuthCancelAlertDialog(Runnable {
                    NAProperties.shared.fidoSelectInit = 0
                    controller._callbackResult?.invoke(FidoCallbackResult.cancelPopupOkBtnAndGotoMain, null)
                }
                ) { controller._callbackResult?.invoke(FidoCallbackResult.cancelPopupCancelBtnAndGotoMain, null) }
            }
        } else {
            controller._callbackResult?.invoke(FidoCallbackResult.error, null)
        }
    }
}
