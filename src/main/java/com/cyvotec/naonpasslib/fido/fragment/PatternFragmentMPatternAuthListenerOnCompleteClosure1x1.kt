package com.cyvotec.naonpasslib.fido.fragment

internal class PatternFragmentMPatternAuthListenerOnCompleteClosure1x1(private val listener: PatternFragmentMPatternAuthListenerClosure ) :
    Runnable {
    override fun run() {
        listener.fragment.mPatternLockView.clearPattern()
        listener.fragment.waiting = false
    }
}
