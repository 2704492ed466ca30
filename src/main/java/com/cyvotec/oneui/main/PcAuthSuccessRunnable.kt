/*
 * Run from the PC registration alert, it calls gotoFidoPersonalAuthPage when meCertRequiredYN is
 * set, otherwise processFidoRegister.
 */
package com.cyvotec.oneui.main

import com.cyvotec.oneui.datastore.NAProperties

class PcAuthSuccessRunnable (val owner: PcAuthAuthenticatorResult): Runnable {

    override fun run() {
        if (NAProperties.shared.meCertRequiredYN) {
            owner.controller.gotoFidoPersonalAuthPage()
        } else {
            owner.controller.processFidoRegister()
        }
    }

}
