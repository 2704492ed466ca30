/*
 * Singleton Runnable whose run method does nothing when it is invoked.
 */
package com.cyvotec.oneui.main

internal object NAMainViewControllerFidoSettingRegisterCheckNegativeClosure : Runnable {
    override fun run() {
    }
}
