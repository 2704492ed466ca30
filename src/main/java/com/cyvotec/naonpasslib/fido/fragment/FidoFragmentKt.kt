/*
 * Extension functions on FidoFragment that show an error dialog whose buttons post messages to a
 * Handler, switch the activity window to immersive full screen, and run a delayed FIDO
 * registration, authentication, or authentication-then-deregistration step. check() calls
 * startWork at once, then after 500 ms runs the chosen step on viewModel.handler through
 * passManager callbacks. Each finishing callback calls endWork. Success signals a handler message,
 * and failure opens showErrorAlert with an op equal to the failed type. The dialog's retry, select
 * and cancel buttons send messages back to viewModel.handler.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.os.Handler
import android.os.Message
import android.view.View
import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog

/**
 * Builds the message from the server's result, so resultMsg "Denied" and resultCode "1200" give
 * "Denied\n(result: 1200)".
 */
internal fun FidoFragment.showErrorAlert(op: Int?, authenticator: FIDO_AUTHENTICATOR, responseInfo: ResponseInfo, handler: Handler) {
    showErrorAlert(
        op,
        authenticator,
        responseInfo.resultMsg + "\n(result: " + responseInfo.resultCode + ")",
        handler
    )
}

/**
 * Builds the same two-line layout for local errors, taking the text from the error's string
 * resource and appending its codeText.
 */
internal fun FidoFragment.showErrorAlert(op: Int?, authenticator: FIDO_AUTHENTICATOR, error: FidoError, handler: Handler) {
    showErrorAlert(
        op,
        authenticator,
        getString(error.errorMessageId) + "\n(result: " + error.codeText + ")",
        handler
    )
}

internal fun FidoFragment.showErrorAlert(op: Int?, authenticator: FIDO_AUTHENTICATOR, errorMessage: String, handler: Handler) {
    // One Message is shared by the retry and select buttons. obj carries the authenticator so the
    // handler knows which one to act on.
    val msg = Message.obtain()
    msg.obj = authenticator
    // A null op becomes 0, so it is treated as a registration failure in the label choice below.
    msg.arg1 = op ?: 0
    // Ops 0, 1 and 2 each get their own cancel label, and any other op, for example 5, falls back
    // to the op 1 label.
    val label2 = when (msg.arg1) {
        0 -> getString(R.string.fido_authenticator_cancel1)
        1 -> getString(R.string.fido_authenticator_cancel2)
        2 -> getString(R.string.fido_authenticator_cancel3)
        else -> getString(R.string.fido_authenticator_cancel2)
    }
    // The dialog is not cancelable, so it closes only through one of its buttons. Button 0 is
    // retry and button 2 is cancel.
    val builder = NAPassDialog.Builder(context)
        .setTitle(R.string.fido_info)
        .setMessage(errorMessage)
        .setCancelable(false)
        .setlabel0(R.string.fido_authenticator_retry)
        .setlabel2(label2)

    // Deregistration (op 2) offers no authenticator selection button
    if (op != 2) {
        builder.setlabel1(R.string.fido_authenticator_select)
    }

    val dialog = builder.build()

    dialog.show()

    // Retry sends what 13 with the authenticator in obj and the op in arg1, then dismisses the
    // dialog.
    dialog.setButtonListener(0, View.OnClickListener {
        msg.what = 13
        handler.sendMessage(msg)
        dialog.dismiss()
    })

    // Cancel sends a bare message 10, so the handler gets neither the authenticator nor the op.
    dialog.setButtonListener(2, View.OnClickListener {
        handler.sendEmptyMessage(10)
        dialog.dismiss()
    })

    if (op != 2) {
        // Select sends what 14. Its listener is attached under the same op != 2 condition that
        // adds the button, so deregistration failures have no select action.
        dialog.setButtonListener(1, View.OnClickListener {
            msg.what = 14
            handler.sendMessage(msg)
            dialog.dismiss()
        })
    }
}

/**
 * ORs the hide-navigation, fullscreen, layout-fullscreen and immersive-sticky flags into the decor
 * view's current flags, so flags already set are kept. If the activity or decorView is null,
 * nothing changes.
 */
internal fun FidoFragment.forceFullScreen() {
    activity?.window
        .let { window ->
            window?.decorView
                ?.let { decorView ->
                    (decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                        .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
                        .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        .or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                        .let {
                            window?.decorView?.systemUiVisibility = it
                        }
                }
        }
}

// type 0: registration, 1: authentication, 2: authentication followed by deregistration
internal fun FidoFragment.check(startWork:() -> Unit, endWork:() -> Unit, type: Int, authenticator: FIDO_AUTHENTICATOR) {
    NAFidoLog.log("check()")

    // startWork runs immediately on the calling thread, while the server work below starts only
    // after the 500 ms delay on viewModel.handler.
    startWork()

    viewModel.handler.postDelayed(
        object : Runnable {
            override fun run() {

                // The authenticator's code is the value each branch sends to passManager.
                val str = FIDO_AUTHENTICATOR.code(authenticator)

                // A type outside 0 to 2 matches no branch, so after startWork nothing further runs
                // and endWork is never called.
                when (type) {
                    0 -> {
                        // Registration stores the aaID and confirm data first. It then deletes and
                        // recreates the certificate under the user AAID key, so the response is
                        // sent with a freshly created certificate.
                        passManager.authenticatorInfo.aaID = str
                        passManager.authenticatorInfo.confirmData = authenticator.data
                        val aaid = passManager.getUserAAIDKey()
                        passManager.deleteCertificate(aaid)
                        passManager.createCertificate(aaid)
                        passManager.registerResponse(
                            str,
                            object : NAAppPassManager.NAAppPassResult {
                                override fun success(resultCode: String, responseInfo: ResponseInfo) {
                                    NAFidoLog.log("registerResponse() success")
                                    // The save result is only logged, and the success path
                                    // continues even if saving locally fails.
                                    val result = passManager.saveLocalData()
                                    NAFidoLog.log(">>> 로컬 저장 결과 = $result")
                                    endWork()
                                    // Records which flow succeeded and clears autoClose before
                                    // message 16 is sent, so the handler can read both.
                                    viewModel.type.setValue(type)
                                    viewModel.autoClose = false
                                    viewModel.handler.sendEmptyMessage(16)
                                }

                                override fun fail(resultCode: String, responseInfo: ResponseInfo) {
                                    endWork()
                                    // Op 0 keeps the select button, so the user can retry or
                                    // switch authenticator.
                                    showErrorAlert(
                                        0,
                                        authenticator,
                                        responseInfo,
                                        viewModel.handler
                                    )
                                }
                            }
                        )
                    }
                    1 -> {
                        passManager.authenticationResponse(
                            str,
                            object : NAAppPassManager.NAAppPassResult {
                                override fun success(resultCode: String, responseInfo: ResponseInfo) {
                                    NAFidoLog.log("authenticationResponse() success")
                                    endWork()
                                    viewModel.type.setValue(type)
                                    viewModel.autoClose = false
                                    viewModel.handler.sendEmptyMessage(16)
                                }

                                override fun fail(resultCode: String, responseInfo: ResponseInfo) {
                                    endWork()
                                    showErrorAlert(
                                        1,
                                        authenticator,
                                        responseInfo,
                                        viewModel.handler
                                    )
                                }
                            }
                        )
                    }
                    2 -> {
                        passManager.authenticationResponse(
                            str,
                                object : NAAppPassManager.NAAppPassResult {
                                override fun success(resultCode: String, responseInfo: ResponseInfo) {
                                    // Deregistration is requested only after the authentication
                                    // step succeeds. Its success removes the certificate and
                                    // stored SEED data, then sends 12 to passManager.handler
                                    // instead of viewModel.handler.
                                    passManager.deRegister(object : NAAppPassManager.NAAppPassResult {
                                        override fun success(resultCode: String, responseInfo: ResponseInfo) {
                                            endWork()
                                            passManager.deleteCertificate(passManager.getUserAAIDKey())
                                            passManager.saveMethod
                                                .deleteSEEDData(
                                                    passManager.context,
                                                    passManager.comanyURL,
                                                    passManager.authenticatorInfo)
                                            passManager.handler.sendEmptyMessage(12)
                                        }

                                        override fun fail(resultCode: String, responseInfo: ResponseInfo) {
                                            endWork()
                                            // A deregistration failure uses op 2, so the dialog
                                            // shows only retry and cancel.
                                            showErrorAlert(
                                                2,
                                                authenticator,
                                                responseInfo,
                                                viewModel.handler
                                            )
                                        }
                                    })
                                }

                                override fun fail(resultCode: String, responseInfo: ResponseInfo) {
                                    endWork()
                                    // An authentication failure in the deregistration flow also
                                    // uses op 2, so this dialog has the same two buttons.
                                    showErrorAlert(
                                        2,
                                        authenticator,
                                        responseInfo,
                                        viewModel.handler
                                    )
                                }
                            }
                        )
                    }
                }
            }
        },
        500
    )
}
