/*
 * Runs after a PIN mismatch has been shown. It steps the fragment back to an earlier entry mode,
 * empties both entry buffers and the dots, and ends waiting. Once the failure count reaches the
 * limit, it hides the entry surface and the close button and raises a PIN count error alert.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.view.View
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError

internal class MismatchRunnable(private val passwordCheck: PasswordCheckRunnable) : Runnable {
    override fun run() {

        // INIT2 returns to INIT1, and any other mode, INIT1 included, goes to CHANGE_PASSWORD1.
        this.passwordCheck.fragment.lockMode =
            if (this.passwordCheck.fragment.lockMode == PinFragment.Mode.INIT2) PinFragment.Mode.INIT1 else PinFragment.Mode.CHANGE_PASSWORD1
        // New builders replace both entries, so the next attempt starts empty.
        this.passwordCheck.fragment.mPassword1 = StringBuilder()
        this.passwordCheck.fragment.mPassword2 = StringBuilder()
        this.passwordCheck.fragment.clearPasswordImage()
        this.passwordCheck.fragment.waiting = false
        // PIN 인증 실패 횟수 초과 시 PIN 인증 화면 종료
        if (this.passwordCheck.fragment.count >= this.passwordCheck.fragment.AUTH_CHECKCOUNT) {
            val regPinForeground = (
                this.passwordCheck.fragment
            ).binding.regPinForeground
            regPinForeground.visibility = View.GONE
            val pinTopClose = this.passwordCheck.fragment.binding.pinTopClose
            pinTopClose.visibility = View.GONE
            this.passwordCheck.fragment.showErrorAlert(
                this.passwordCheck.fragment.viewModel.type.value,
                FIDO_AUTHENTICATOR.PASSCODE,
                FidoError.PIN_AUTH_COUNT,
                this.passwordCheck.fragment.viewModel.handler
            )
        }
    }

}
