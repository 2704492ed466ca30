/*
 * Runnable that, when run, clears the drawn pattern on the listener's fragment and then sets its
 * waiting flag to false.
 */
package com.cyvotec.naonpasslib.fido.fragment

internal class PatternFragmentMPatternAuthListenerOnCompleteClearPatternClosure(private val listener: PatternFragmentMPatternAuthListenerClosure ) :
    Runnable {
    override fun run() {
        listener.fragment.mPatternLockView.clearPattern()
        listener.fragment.waiting = false
    }
}
