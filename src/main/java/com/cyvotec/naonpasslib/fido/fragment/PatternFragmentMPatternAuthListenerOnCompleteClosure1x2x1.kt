package com.cyvotec.naonpasslib.fido.fragment

internal class PatternFragmentMPatternAuthListenerOnCompleteClosure1x2x1(private val fragment: PatternFragment) : () -> Unit {
    override fun invoke() {
        fragment.showProgress()
    }
}
