/*
 * Hands a matched PIN to the fragment's check, with callbacks that show and hide progress, and
 * then clears the fragment's waiting flag.
 */
package com.cyvotec.naonpasslib.fido.fragment

import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR

internal class AuthRunnable(private val passwordCheck: PasswordCheckRunnable, private val authenticator: FIDO_AUTHENTICATOR) : Runnable {
    override fun run() {
        // A null view-model type is passed as 0.
        this.passwordCheck.fragment.check(
            CheckShowProgressReference(this.passwordCheck.fragment),
            CheckHideProgressReference(this.passwordCheck.fragment),
            this.passwordCheck.fragment.viewModel.type.value ?: 0,
            authenticator
        )
        this.passwordCheck.fragment.waiting = false
    }

}
