/*
 * Runs the fingerprint step of a FIDO flow. It sets a title from the view model's type, checks
 * whether the device has an enrolled fingerprint, and then takes one of three paths. It can offer
 * the system security settings for enrollment, run a FingerprintAuth ENCRYPT command and pass
 * success on to check(), or report the failure through showErrorAlert. update() is the entry
 * point. It runs from onActivityCreated when the "update" argument is true, and again from
 * onResume when the user returns from settings, which the startSettingFP flag tracks.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.databinding.ContentRegFpBinding
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError
import com.cyvotec.naonpasslib.fido.fingerprint.FPManager
import com.cyvotec.naonpasslib.fido.fingerprint.FingerprintAuth
import com.cyvotec.naonpasslib.fido.fingerprint.FingerprintAuthDelegate
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog
import org.json.JSONException
import org.json.JSONObject

class FingerprintFragment : FidoFragment("FingerprintFragment") {
    private lateinit var binding: ContentRegFpBinding
    private val fingerprintAuth: FingerprintAuth = FingerprintAuth()
    /**
     * Set true only by the enrollment dialog's settings button; onResume reads it to re-run update
     * once the user comes back.
     */
    private var startSettingFP = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        NAFidoLog.logT("FingerprintFragment onCreateView()")
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.content_reg_fp, container, false)
        val view = binding.root as ViewGroup
        binding.viewmodel = viewModel
        binding.fragment = this
        // The context is cast to LifecycleOwner, so bound LiveData follows the hosting activity's
        // lifecycle, and a host that is not a LifecycleOwner throws here.
        binding.setLifecycleOwner(context as LifecycleOwner)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Type 0 picks the fp1 title; 1, any other value and null all pick fp2.
        if (viewModel.authenticator.value == FIDO_AUTHENTICATOR.FINGERPRINT) {
            when (viewModel.type.value) {
                0 -> binding.regFpBackgroundTitle.text = getText(R.string.fido_authenticator_fp1)
                1 -> binding.regFpBackgroundTitle.text = getText(R.string.fido_authenticator_fp2)
                else -> binding.regFpBackgroundTitle.text = getText(R.string.fido_authenticator_fp2)
            }
        }
        val bundle = arguments
        bundle?.let {
            // getBoolean gives false when the key is absent, so without the "update" argument no
            // fingerprint check starts here.
            val delayed = it.getBoolean("update")
            if (delayed) {
                update()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        NAFidoLog.log("FingerprintFragment onResume()")
        // For example, the user taps OK in the not-enrolled dialog, the flag becomes true,
        // settings open, and on return this runs update once to check enrollment again.
        if (startSettingFP) {
            update()
        }
        // Cleared on every resume, so later resumes do not repeat the check.
        startSettingFP = false
    }

    override fun update() {
        NAFidoLog.logT("FingerprintFragment update()")
        // Unless the authenticator is FINGERPRINT, neither the title nor the check runs.
        if (viewModel.authenticator.value == FIDO_AUTHENTICATOR.FINGERPRINT) {
            when (viewModel.type.value) {
                0 -> binding.regFpBackgroundTitle.text = getText(R.string.fido_authenticator_fp1)
                1 -> binding.regFpBackgroundTitle.text = getText(R.string.fido_authenticator_fp2)
                else -> binding.regFpBackgroundTitle.text = getText(R.string.fido_authenticator_fp2)
            }
            checkFingerprint()
        }
    }

    private fun checkFingerprint() {
        NAFidoLog.logT("FingerprintFragment checkFingerprint()")
        // FingerprintAuth is given the host activity before the availability check and the execute
        // call below use it.
        fingerprintAuth.initialize(activity)
        // 1: no fingerprint enrolled, 2: fingerprint enrolled, anything else: not supported
        when (FPManager.checkFingerprintAvailable(context)) {
            1 -> {
                NAFidoLog.log(">>> FP_NOT_ENROLL")
                // The dialog is not cancelable, so it closes only through its buttons: button 0
                // opens security settings, and button 1 reports FP_NOT_ENROLL.
                val dialog = NAPassDialog.Builder(context)
                        .setTitle(R.string.fido_info)
                        .setMessage(R.string.fido_error_not_enroll_fp)
                        .setCancelable(false)
                        .setlabel0(R.string.fingerprint_dialog_ok)
                        .setlabel1(R.string.fingerprint_dialog_cancel)
                        .build()
                dialog.show()
                dialog.setButtonListener(0, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val intent = Intent().apply {
                            action = Settings.ACTION_SECURITY_SETTINGS
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                        // Set after launching settings so the next onResume knows to re-run
                        // update.
                        startSettingFP = true
                        dialog.dismiss()
                    }
                })
                dialog.setButtonListener(1, object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        this@FingerprintFragment.showErrorAlert(
                                viewModel.type.value,
                                FIDO_AUTHENTICATOR.FINGERPRINT,
                                FidoError.FP_NOT_ENROLL,
                                viewModel.handler
                        )
                        dialog.dismiss()
                    }
                })
            }
            2 -> {
                NAFidoLog.log(">>> TYPE_ENROLL")
                try {
                    // A JSONException thrown while building or executing the command is caught
                    // below and shown as FidoError.OX9999.
                    val jsonObject = JSONObject().apply {
                        put("clientId", "fido")
                    }
                    fingerprintAuth.execute(FingerprintAuth.CommandAction.ENCRYPT, jsonObject, object : FingerprintAuthDelegate {
                        override fun success(jsuccess: JSONObject) {
                            NAFidoLog.log(">>> success()")
                            NAFidoLog.log(">>> jsuccess = $jsuccess")
                            // The result continues only while the action is still ENCRYPT; a null
                            // type is passed to check as 0.
                            if (fingerprintAuth.mAction == FingerprintAuth.CommandAction.ENCRYPT) {
                                this@FingerprintFragment.check(
                                        ::showProgress,
                                        ::hideProgress,
                                        viewModel.type.value ?: 0,
                                        FIDO_AUTHENTICATOR.FINGERPRINT
                                )
                            }
                        }

                        override fun error(errorCode: Int, errorMsg: String?) {
                            NAFidoLog.log(">>> errorCode = $errorCode, error = $errorMsg")
                            // The numeric code goes to FidoError.parse as its decimal string, for
                            // example 7 becomes "7".
                            val error = FidoError.parse(errorCode.toString())
                            this@FingerprintFragment.showErrorAlert(
                                    this@FingerprintFragment.viewModel.type.value,
                                    FIDO_AUTHENTICATOR.FINGERPRINT,
                                    error,
                                    this@FingerprintFragment.viewModel.handler
                            )
                        }
                    })
                } catch (e: JSONException) {
                    NAFidoLog.log(">>> $e")
                    this@FingerprintFragment.showErrorAlert(
                            viewModel.type.value,
                            FIDO_AUTHENTICATOR.FINGERPRINT,
                            FidoError.OX9999,
                            viewModel.handler
                    )
                }
            }
            else -> {
                // Any availability result other than 1 or 2 ends in FP_NOT_SUPPORTED.
                NAFidoLog.log(">>> TYPE_NOT_SUPPORTED")
                showErrorAlert(
                        viewModel.type.value,
                        FIDO_AUTHENTICATOR.FINGERPRINT,
                        FidoError.FP_NOT_SUPPORTED,
                        viewModel.handler
                )
            }
        }
    }

    /**
     * Passed with hideProgress to check() as function references, so that code can toggle the
     * progress view.
     */
    fun showProgress() {
        binding.fpProgress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.fpProgress.visibility = View.GONE
    }
}
