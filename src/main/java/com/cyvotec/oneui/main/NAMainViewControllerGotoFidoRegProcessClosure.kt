/*
 * Runnable that picks the next FIDO registration step from stored properties. When
 * meCertRequiredYN is set and userAuthYN is not, it shows the email alert, whose action reports
 * notRegPersonalEmailAndGotoMain through the controller callback. When meCertRequiredYN is set and
 * userAuthYN is too, it opens the personal auth page. When meCertRequiredYN is not set,
 * registration runs directly.
 */
package com.cyvotec.oneui.main

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.NAProperties

internal class NAMainViewControllerGotoFidoRegProcessClosure(private val controller: NAMainViewController) : Runnable {
    override fun run() {
        NaLog.log("UILogin requestEmailAuth()")
        val userAuthStatus = NAProperties.shared.userAuthYN
        val isMeCertRequired = NAProperties.shared.meCertRequiredYN
        val isBioCertRequired = NAProperties.shared.bioCertRegRequiredYN
        if (isMeCertRequired) {
            if (!userAuthStatus) {
                // fido 등록 시 이메일 요청
                controller.showEmailAlert(Runnable { controller._callbackResult?.invoke(FidoCallbackResult.notRegPersonalEmailAndGotoMain, null) })
            } else {
                controller.gotoFidoPersonalAuthPage()
            }
        } else {
            controller.processFidoRegister()
        }
    }

}
