package com.cyvotec.oneui.main

internal object NAMainViewControllerFidoSettingRegisterCheckClosure2 : Runnable {
    override fun run() {
    }
}
