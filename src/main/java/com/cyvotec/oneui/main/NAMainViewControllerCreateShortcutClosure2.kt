package com.cyvotec.oneui.main

internal object NAMainViewControllerCreateShortcutClosure2 : Function0<Unit> {
    override fun invoke() {
    }
}
