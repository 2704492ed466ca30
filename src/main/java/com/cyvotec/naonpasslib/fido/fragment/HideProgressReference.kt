/*
 * A callable wrapper that calls hideProgress on the given PIN fragment.
 */
package com.cyvotec.naonpasslib.fido.fragment

internal class HideProgressReference(private val fragment: PinFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.hideProgress()
    }
}
