/*
 * A function object that shows the PIN fragment's progress when invoked.
 */
package com.cyvotec.naonpasslib.fido.fragment

internal class CheckShowProgressReference(private val fragment: PinFragment) : (() -> Unit){
    override fun invoke() {
        fragment.showProgress()
    }
}
