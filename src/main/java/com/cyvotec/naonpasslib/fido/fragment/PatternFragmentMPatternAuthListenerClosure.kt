/*
 * Handles each finished drawing during pattern authentication. PatternLockUtils turns the drawn
 * dots into a string, which is stored in the fragment's patternData and hashed for comparison with
 * the fragment's confirmData. The listener keeps no state of its own. It reads and writes the
 * fragment's waiting flag, failure count and views, and schedules follow-up work 1000 ms later on
 * the lock view or on the view model's handler. Start, progress and clear events are only logged.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.content.Context
import android.os.Vibrator
import android.view.View
import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.fido.FidoCertificate
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError
import com.cyvotec.naonpasslib.fido.pattern.PatternLockView
import com.cyvotec.naonpasslib.fido.pattern.PatternLockViewListener
import com.cyvotec.naonpasslib.fido.pattern.util.PatternLockUtils

class PatternFragmentMPatternAuthListenerClosure(val fragment: PatternFragment): PatternLockViewListener {
    override fun onStarted() {
        NAFidoLog.log("Pattern drawing started")
    }

    override fun onProgress(progressPattern: List<PatternLockView.Dot>) {
        NAFidoLog.log("Pattern progress: " + progressPattern.size)
    }

    override fun onComplete(pattern: List<PatternLockView.Dot>) {
        NAFidoLog.log("Pattern complete: " + pattern.size)
        // patternData is overwritten on every completion, even for drawings rejected as too short,
        // so the comparison below always uses the latest drawing.
        fragment.patternData = PatternLockUtils.patternToString(fragment.mPatternLockView, pattern)
        // A null or empty string, or one shorter than MIN_POINT characters, is rejected before any
        // hashing. A null length counts as 0 through the elvis default.
        if (fragment.patternData.isNullOrEmpty() || (fragment.patternData?.length?:0) < fragment.MIN_POINT) {
            fragment.waiting = true
            fragment.mPatternLockView.viewMode = PatternLockView.PatternViewMode.WRONG

            fragment.mPatternMessage.text = fragment.getString(R.string.fido_authenticator_pattern_dot_count)
            (fragment.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(300)
            // Clearing is left to a separate runnable scheduled 1000 ms later, so the wrong-mode
            // pattern stays visible for that second. Returning here skips the hash comparison.
            fragment.mPatternLockView.postDelayed(PatternFragmentMPatternAuthListenerOnCompleteClearPatternClosure(this), 1000)
            return
        }
        else {
            // patternData cannot be null here because the null case returned above, so the
            // non-null assertion holds.
            if (fragment.confirmData == FidoCertificate.hash(fragment.patternData!!)) {
                fragment.waiting = true
                fragment.viewModel.handler.postDelayed({
                    // A null type in the view model falls back to 0. waiting is reset only after
                    // check returns.
                    fragment.check(PatternFragmentMPatternAuthListenerOnCompleteShowProgressClosure(fragment), fragment::hideProgress, fragment.viewModel.type.value?:0, FIDO_AUTHENTICATOR.PATTERN)
                    fragment.waiting = false
                }, 1000)
            } else {
                fragment.waiting = true
                fragment.mPatternLockView.viewMode = PatternLockView.PatternViewMode.WRONG
                (fragment.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(300)
                // The shown attempt number is count + 1, read before the increment below. With
                // count 0 and an AUTH_CHECKCOUNT of 5, the message ends in 1/5.
                val message = fragment.getString(R.string.fido_authenticator_pattern_message2) + "\n(" + fragment.getString(R.string.fido_error_count) + " " + (fragment.count + 1) + "/" + fragment.AUTH_CHECKCOUNT + ")"
                fragment.mPatternMessage.text = message
                fragment.count++
                if (fragment.count >= fragment.AUTH_CHECKCOUNT) {
                    // Once the failure count reaches AUTH_CHECKCOUNT, the foreground and close
                    // views are hidden and the error alert is shown. The pattern is cleared at
                    // once rather than after the delay.
                    fragment.binding.regPatternForeground.visibility = View.GONE
                    fragment.binding.patternTopClose.visibility = View.GONE

                    fragment.showErrorAlert(fragment.viewModel.type.value, FIDO_AUTHENTICATOR.PATTERN, FidoError.PATTERN_AUTH_COUNT, fragment.viewModel.handler)
                    fragment.mPatternLockView.clearPattern()
                    fragment.waiting = false

                } else {

                    // Below the limit, the wrong pattern stays on screen for 1000 ms before it is
                    // cleared and waiting is reset.
                    fragment.mPatternLockView.postDelayed({
                        fragment.mPatternLockView.clearPattern()
                        fragment.waiting = false
                    }, 1000)
                }

            }
        }
    }

    override fun onCleared() {
        NAFidoLog.log("Pattern has been cleared")
    }

}
