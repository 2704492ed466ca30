/*
 * Invoked as a no-argument function, it calls showProgress on the held fragment.
 */
package com.cyvotec.naonpasslib.fido.fragment

internal class PatternFragmentMPatternAuthListenerOnCompleteShowProgressClosure(private val fragment: PatternFragment) : () -> Unit {
    override fun invoke() {
        fragment.showProgress()
    }
}
