/*
 * Runnable that shows the FIDO auth cancel dialog and reports the pressed button through the
 * controller's result callback.
 */
package com.cyvotec.oneui.main

import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.NAProperties

internal class NAMainViewControllerGotoFidoRegProcessShowCancelAlertClosure(private val controller: NAMainViewController) : Runnable {
    override fun run() {
        //fido등록 중지 알림창
        controller.showFidoAuthCancelAlertDialog(Runnable {
            // Only the OK path resets fidoSelectInit to 0; the cancel path leaves it as it is.
            NAProperties.shared.fidoSelectInit = 0
            // When _callbackResult is null, no result is reported.
            controller._callbackResult?.invoke(FidoCallbackResult.cancelPopupOkBtnAndGotoMain, null)
        }
        ) { controller._callbackResult?.invoke(FidoCallbackResult.cancelPopupCancelBtnAndGotoMain, null) }
    }
}
