/*
 * Routes the result of a login-view HTTP call: on success, shared NAProperties flags decide
 * between reporting an error, switching to the OTP page, or finishing login, and a failed call
 * goes to the same error handler.
 */
package com.cyvotec.oneui.main

import android.os.Handler

import com.cyvotec.oneui.datastore.LoginMainViewType
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.ResponseInfo
import com.cyvotec.oneui.http.SimpleHttpOpenAPIDelegate

class NALoginViewCheckM2ndAuthClosure(private val view: NALoginView) : SimpleHttpOpenAPIDelegate() {

    override fun onSuccess(responseInfo: ResponseInfo) {
        val mIsUseSecuCertConfig = NAProperties.shared.isSecuCertUseYn
        val mIsUseGatewayIpBlock = NAProperties.shared.isGwIpBlocking

        val isFidoAuthYN = NAProperties.shared.fidoAuthYN
        val fidoSelectInit = NAProperties.shared.fidoSelectInit

        // Gateway IP blocking is checked first and overrides every other flag.
        if (mIsUseGatewayIpBlock) {
            view.responseErrorSecuCertConfig(responseInfo)
        } else {
            // With cert config on, only FIDO enabled with fidoSelectInit equal to 1 skips OTP and
            // completes login.
            if (mIsUseSecuCertConfig && (!isFidoAuthYN || fidoSelectInit != 1)) {
                view.showOTPPage()
                view.parantVC.closeProgressView()
                view.hideKeyboardAll()
                // The layout reset runs 500 ms later on the calling thread's looper.
                Handler().postDelayed({ view.setLoginMainViewLayout(LoginMainViewType.login) }, 500)
            } else {
                view.responseSuccessLogin()
            }
        }
    }

    override fun onError(responseInfo: ResponseInfo) {
        view.responseErrorSecuCertConfig(responseInfo)
    }
}
