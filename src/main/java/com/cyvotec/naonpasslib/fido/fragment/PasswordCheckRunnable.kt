/*
 * Compares the two PIN entries held by the fragment. On a match it stores the hashed PIN on the
 * PASSCODE authenticator and schedules AuthRunnable one second later. On a mismatch it raises the
 * failure count, shows it, and shakes the dots; MismatchRunnable then resets the input.
 */
package com.cyvotec.naonpasslib.fido.fragment

import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.fido.FidoCertificate
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR

internal class PasswordCheckRunnable(internal val fragment: PinFragment) : Runnable {
    override fun run() {

        val password1 = fragment.mPassword1.toString()
        val password2 = fragment.mPassword2.toString()
        // An empty first entry counts as a mismatch even when the second entry is also empty.
        if (password1.isNotEmpty() && (password1 == password2)) {
            val authenticator = FIDO_AUTHENTICATOR.PASSCODE
            val hashedPasswordString = FidoCertificate.hash(password2)
            authenticator.data = hashedPasswordString

            this.fragment.viewModel.handler.postDelayed(AuthRunnable(this, authenticator), 1000)
        } else {

            // The message shows count + 1 because the increment comes on the next line, so the
            // first failure reads 1 over the limit.
            val txt = "${this.fragment.getString(R.string.fido_pin_mismatch_password_message2)}\n(${this.fragment.getString(R.string.fido_error_count)} ${this.fragment.count + 1}/${this.fragment.AUTH_CHECKCOUNT})"
            this.fragment.count++
            this.fragment.mMessage.text = txt

            this.fragment.shakePasswordImage(MismatchRunnable(this))
        }
    }

}
