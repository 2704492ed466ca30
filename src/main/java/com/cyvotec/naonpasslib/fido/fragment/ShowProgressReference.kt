/*
 * A callable wrapper that calls showProgress on the given PIN fragment.
 */
package com.cyvotec.naonpasslib.fido.fragment

internal class ShowProgressReference(private val fragment: PinFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.showProgress()
    }
}
