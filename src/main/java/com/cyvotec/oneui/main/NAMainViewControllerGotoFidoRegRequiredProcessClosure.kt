/*
 * Runnable that routes FIDO registration by meCertRequiredYN. Without it, registration runs at
 * once. With it, an unauthenticated user gets the email alert, which reports
 * notRegPersonalEmailAndGotoMain, and an authenticated user goes to the personal auth page.
 */
package com.cyvotec.oneui.main

import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.NAProperties

internal class NAMainViewControllerGotoFidoRegRequiredProcessClosure(private val controller: NAMainViewController) : Runnable {
    override fun run() {
        val isMeCertRequired = NAProperties.shared.meCertRequiredYN
        if (isMeCertRequired) {
            val userAuthStatus = NAProperties.shared.userAuthYN
            if (!userAuthStatus) {
                // fido 등록 시 이메일 요청
                controller.showEmailAlert(Runnable { controller._callbackResult?.invoke(FidoCallbackResult.notRegPersonalEmailAndGotoMain, null) })
                // Returning here keeps the personal auth page from opening while the email alert
                // is shown.
                return
            }
            controller.gotoFidoPersonalAuthPage()
        } else {
            controller.processFidoRegister()
        }
    }
}
