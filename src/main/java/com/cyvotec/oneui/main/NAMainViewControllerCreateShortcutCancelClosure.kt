/*
 * Zero-argument function object whose invoke does nothing and returns Unit.
 */
package com.cyvotec.oneui.main

internal object NAMainViewControllerCreateShortcutCancelClosure : Function0<Unit> {
    override fun invoke() {
    }
}
