/*
 * A function object that hides the PIN fragment's progress when invoked.
 */
package com.cyvotec.naonpasslib.fido.fragment

internal class CheckHideProgressReference(private val fragment: PinFragment) : (() -> Unit){
    override fun invoke() {
        fragment.hideProgress()
    }
}
