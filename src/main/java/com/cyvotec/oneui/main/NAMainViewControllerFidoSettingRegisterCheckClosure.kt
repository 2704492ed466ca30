/*
 * A shared Runnable object whose run method takes no action.
 */
package com.cyvotec.oneui.main

internal object NAMainViewControllerFidoSettingRegisterCheckClosure : Runnable {
    override fun run() {
    }
}
