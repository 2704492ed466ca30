/*
 * Run from the PC registration alert, it reports regRequriedCancelAndKeepLogin, with no data,
 * through the controller's callback.
 */
package com.cyvotec.oneui.main

import com.cyvotec.oneui.datastore.FidoCallbackResult

class PcAuthRegRequiredRunnable (val owner: PcAuthAuthenticatorResult): Runnable {

    override fun run() {

        owner.controller._callbackResult?.invoke(FidoCallbackResult.regRequriedCancelAndKeepLogin, null)
    }
}
