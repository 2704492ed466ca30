/*
 * Routes numbered state messages for the pass activity: each message number moves to a screen,
 * starts a pass manager request, or finishes the activity and reports to the listener. Shared
 * state lives on the activity's view model (type, authenticator, allowed authenticators, confirm
 * data) and on the pass manager's authenticatorInfo, and several states post the next number
 * through viewModel.handler. A typical path: state 1 sets the type from the request and, if an
 * aaID is already chosen, posts 3, 4 or 5 for registration or 8 otherwise. Those states open or
 * update an authenticator fragment. Later, 16 or 12 lead to 11, which reports success, while 10
 * reports failure.
 */
package com.cyvotec.naonpasslib

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_ACTION
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError

/**
 * Callback bound to one activity; every branch reaches through that activity for navigation, the
 * pass manager and the view model.
 */
internal class NAAppPassActivityHandlerClosure(internal val activity: NAAppPassActivity) : Handler.Callback {

    /**
     * Returns true for every message, including unknown numbers, so the Handler treats each one as
     * consumed.
     */
    override fun handleMessage(msg: Message): Boolean {
        NAFidoLog.logT("HANDLER MSG = $msg")
        when (msg.what) {
            0 -> {
                NAFidoLog.log(">>> FIDO_STATE.LOADING")
                activity.navController.navigate(R.id.loadingFragment)
            }
            1 -> {
                NAFidoLog.log(">>> FIDO_STATE.SELECT")
                val action = activity.passManager.authenticatorInfo.request
                // Type encoding used by the rest of this handler: 0 for register, 1 for
                // authentication or authenticationForPC, and 2 for any other request. For example,
                // a deregister request gives 2.
                activity.viewModel.type.value =
                    if (FIDO_ACTION.register.action == action) {
                        0
                } else if (FIDO_ACTION.authentication.action == action || FIDO_ACTION.authenticationForPC.action == action) {
                    1
                } else {
                    2
                }
                NAFidoLog.log(">>> viewModel.type = ${activity.viewModel.type.value}")

                val aaID = activity.passManager.authenticatorInfo.aaID
                if (aaID.isNotEmpty()) {
                    // An authenticator is already chosen: go straight to its screen
                    val localData = Message.obtain()
                    val authenticator = FIDO_AUTHENTICATOR.parse(aaID)
                    when (activity.viewModel.type.value) {
                        // For registration, each authenticator gets its own number: fingerprint 3,
                        // passcode 4, pattern 5. All three reach the shared 3, 4, 5 branch below,
                        // which decides the screen from obj.
                        0 -> {
                            when (authenticator) {
                                FIDO_AUTHENTICATOR.PATTERN -> {
                                    localData.what = 5
                                    localData.obj = FIDO_AUTHENTICATOR.PATTERN
                                    activity.viewModel.handler.sendMessage(localData)
                                }
                                FIDO_AUTHENTICATOR.PASSCODE -> {
                                    localData.what = 4
                                    localData.obj = FIDO_AUTHENTICATOR.PASSCODE
                                    activity.viewModel.handler.sendMessage(localData)
                                }
                                FIDO_AUTHENTICATOR.FINGERPRINT -> {
                                    localData.what = 3
                                    localData.obj = FIDO_AUTHENTICATOR.FINGERPRINT
                                    activity.viewModel.handler.sendMessage(localData)
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                            // Every non-registration type (1 or 2) goes to state 8, with the
                            // authenticator carried in obj.
                            localData.what = 8
                            when (authenticator) {
                                FIDO_AUTHENTICATOR.PATTERN -> {
                                    localData.obj = FIDO_AUTHENTICATOR.PATTERN
                                    activity.viewModel.handler.sendMessage(localData)
                                }
                                FIDO_AUTHENTICATOR.PASSCODE -> {
                                    localData.obj = FIDO_AUTHENTICATOR.PASSCODE
                                    activity.viewModel.handler.sendMessage(localData)
                                }
                                FIDO_AUTHENTICATOR.FINGERPRINT -> {
                                    localData.obj = FIDO_AUTHENTICATOR.FINGERPRINT
                                    activity.viewModel.handler.sendMessage(localData)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                } else {
                    // No authenticator chosen yet. Registration copies
                    // passManager.allowedAuthenticators, which stays null if that is null, and
                    // navigates to selection after 1000 ms. Other requests take the list from
                    // authenticatorInfo and refresh the current fragment in place.
                    if (FIDO_ACTION.register.action == action) {
                        activity.viewModel.allowedAuthenticators.value = activity.passManager.allowedAuthenticators?.toList()
                        activity.viewModel.handler.postDelayed(NAAppPassActivityHandlerNavigateToSelectClosure(this), 1000)
                    }
                    else {
                        activity.viewModel.allowedAuthenticators.value = activity.passManager.authenticatorInfo.allowedAuthenticators
                        activity.getCurrentFragment()?.update()
                    }
                    // Only this no-aaID path closes the progress view here; on the aaID path it is
                    // closed by state 3, 4, 5 or 8.
                    activity.closeProgressView()
                }
            }
            3, 4, 5 -> {
                NAFidoLog.log(">>> FIDO_STATE.REG_FP ...")
                activity.closeProgressView()
                // The type check guards the cast, so a message without an authenticator leaves the
                // view model's authenticator unchanged. The type is then forced to 0.
                if(msg.obj is FIDO_AUTHENTICATOR) {
                    activity.viewModel.authenticator.value = msg.obj as FIDO_AUTHENTICATOR
                }
                activity.viewModel.type.value = 0
                val currentFragment = activity.getCurrentFragment()
                val name = currentFragment?.name ?: ""
                // An open authenticator screen is updated in place instead of being navigated
                // again. With no current fragment the name is empty, so navigation is used. If obj
                // is not a known authenticator, nothing happens.
                when(name) {
                    "FingerprintFragment", "PinFragment", "PatternFragment" -> currentFragment?.update()
                    else -> {
                        // The update flag is passed to whichever authenticator fragment is opened.
                        val bundle = Bundle()
                        bundle.putBoolean("update", true)
                        when(msg.obj) {
                            FIDO_AUTHENTICATOR.FINGERPRINT -> activity.navController.navigate(R.id.fingerprintFragment, bundle)
                            FIDO_AUTHENTICATOR.PASSCODE -> activity.navController.navigate(R.id.pinFragment, bundle)
                            FIDO_AUTHENTICATOR.PATTERN -> activity.navController.navigate(R.id.patternFragment, bundle)
                        }
                    }
                }
            }
            8 -> {
                NAFidoLog.log(">>> FIDO_STATE.AUTH")
                activity.closeProgressView()
                // Prefers the authenticator code carried in obj and falls back to the stored aaID.
                // A message 8 posted by state 1 carries the authenticator, so its code is used.
                val aaID = (msg.obj as? FIDO_AUTHENTICATOR)?.code
                    ?: activity.passManager.authenticatorInfo.aaID
                NAFidoLog.log(">>> aaID = $aaID");
                // Local data is loaded for the chosen aaID before the view model fields below are
                // set.
                activity.passManager.loadLocalData(aaID)
                // Overrides the type set by state 1: 2 for deregistration, 1 for all other
                // requests.
                activity.viewModel.type.value =
                    if (activity.passManager.authenticatorInfo.request == FIDO_ACTION.deregister.action) {
                    2
                } else {
                    1
                }
                activity.viewModel.confirmData.value = activity.passManager.authenticatorInfo.confirmData
                activity.viewModel.authenticator.value = FIDO_AUTHENTICATOR.parse(aaID)
                val currentFragment = activity.getCurrentFragment()
                val name = currentFragment?.name ?: ""
                when(name) {
                    "FingerprintFragment", "PinFragment", "PatternFragment" -> currentFragment?.update()
                    else -> {
                        val bundle = Bundle()
                        bundle.putBoolean("update", true)
                        // An aaID that parses to none of the three authenticators leaves the
                        // current screen as it is.
                        when(FIDO_AUTHENTICATOR.parse(aaID)) {
                            FIDO_AUTHENTICATOR.FINGERPRINT -> activity.navController.navigate(R.id.fingerprintFragment, bundle)
                            FIDO_AUTHENTICATOR.PASSCODE -> activity.navController.navigate(R.id.pinFragment, bundle)
                            FIDO_AUTHENTICATOR.PATTERN -> activity.navController.navigate(R.id.patternFragment, bundle)
                            else -> {
                            }
                        }
                    }
                }
            }
            14 -> {
                NAFidoLog.log(">>> FIDO_STATE.SELECT_AUTHENTICATOR")
                // Clearing aaID makes a later state 1 take the selection path. PC requests ask for
                // facet ID lists. Otherwise arg1 0 registers, 1 authenticates, and any other value
                // starts nothing.
                activity.showProgressView()
                activity.navController.navigate(R.id.selectFragment)
                activity.passManager.authenticatorInfo.aaID = ""
                if (activity.passManager.authenticatorInfo.reqType == "PC") {
                    activity.passManager.reqFacetIDLists()
                } else {
                    when(msg.arg1) {
                        0 -> activity.passManager.register()
                        1 -> activity.passManager.authentication()
                        else -> {
                        }
                    }
                }
            }
            13 -> {
                NAFidoLog.log(">>> FIDO_STATE.RETRY")
                activity.showProgressView()
                // The cast is unchecked, so obj must be a FIDO_AUTHENTICATOR here. Its code
                // becomes the stored aaID, so the next state 1 goes straight to that
                // authenticator.
                activity.passManager.authenticatorInfo.aaID = (msg.obj as FIDO_AUTHENTICATOR).code
                NAFidoLog.log(">>> passManager.authenticatorInfo.aaID = ${activity.passManager.authenticatorInfo.aaID}")
                NAFidoLog.log(">>> viewModel.type = ${activity.viewModel.type.value}")
                if (activity.passManager.authenticatorInfo.reqType == "PC") {
                    activity.passManager.reqFacetIDLists()
                    // Returning early skips the arg1 dispatch for PC requests.
                    return true
                }
                // Unlike state 14, arg1 2 (the deregister type) also maps to authentication.
                when(msg.arg1) {
                    0 -> activity.passManager.register()
                    1, 2 -> activity.passManager.authentication()
                    else -> {
                    }
                }
            }
            16 -> {
                NAFidoLog.log(">>> FIDO_STATE.MOVE_COMPLETE")
                // Registration ends on the completion screen with autoClose set. Every other
                // request goes straight to success.
                if (activity.passManager.authenticatorInfo.request == FIDO_ACTION.register.action) {
                    activity.viewModel.autoClose = true
                    activity.navController.navigate(R.id.completeFragment)
                } else {
                    activity.viewModel.handler.sendEmptyMessage(11)
                }
            }
            12 -> {
                NAFidoLog.log(">>> FIDO_STATE.DEREG_COMPLETE")
                activity.viewModel.handler.sendEmptyMessage(11)
            }
            11 -> {
                NAFidoLog.log(">>> FIDO_STATE.SUCCESS")
                // The activity is finished before the listener gets the success code OX0000 and
                // the response info.
                activity.finish()
                activity.passManager.listener.success(FidoError.OX0000.codeText, activity.passManager.mResponseInfo)
            }
            17 -> {
                NAFidoLog.log(">>> FIDO_STATE.ALERT")
                activity.showErrorAlert(activity.passManager.mResponseInfo.toErrorMsg(activity), activity.viewModel.handler)
            }
            10 -> {
                NAFidoLog.log(">>> FIDO_STATE.CANCEL")
                activity.finish()
                val info = activity.passManager.mResponseInfo
                NAFidoLog.log(">>> $info")
                // Reports the stored error code when one exists and falls back to OX9999
                // otherwise. The response info is passed to the listener either way.
                if (info.fidoError != null) {
                    NAFidoLog.log(">>> fail ${info.fidoError}")
                    activity.passManager.listener.fail(info.fidoError!!.codeText, info)
                } else {
                    NAFidoLog.log(">>> fail ${FidoError.OX9999}")
                    activity.passManager.listener.fail(FidoError.OX9999.codeText, info)
                }
            }
            else -> {
            }
        }
        return true
    }
}
