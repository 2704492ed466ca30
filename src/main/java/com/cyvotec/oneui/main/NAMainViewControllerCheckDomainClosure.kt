/*
 * Runnable that checks the given domain before login. With no domain it opens the login settings
 * view. Otherwise it shows the progress view and asks the server for messenger server info for
 * that domain. On success it may create a shortcut, goes to main and sets the flag that asks for
 * overlay permission. On error it closes the progress view and shows an alert whose confirm action
 * opens the login settings view.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import android.text.TextUtils
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.NAHttpOpenAPIManager
import com.cyvotec.oneui.http.ResponseInfo
import com.cyvotec.oneui.http.SimpleHttpOpenAPIDelegate

internal class NAMainViewControllerCheckDomainClosure(private val controller: NAMainViewController, private val domain: String?) : Runnable {

    override fun run() {
        NaLog.log("domain = $domain")
        // TextUtils.isEmpty is true for both null and an empty string, so the domain!! below only
        // runs for a non-empty value.
        if(TextUtils.isEmpty(domain))
        {
            NAMainViewManager.addChildView(NALoginSettingView.newInstance())
        }
        else {
            controller.showProgressView()
            val referer = ConstDefine.getDomain("")
            NAHttpOpenAPIManager.getMsgrServerInfo(domain!!, referer, object : SimpleHttpOpenAPIDelegate() {
                override fun onSuccess(responseInfo: ResponseInfo) {
                    // A shortcut is created only when none was requested, auto login is off, and
                    // FIDO auto login is not active with fidoSelectInit equal to 1.
                    if (!NAProperties.shared.requestShortcut && !NAProperties.shared.autoLogin && !(NAProperties.shared.autoLoginFido && NAProperties.shared.fidoSelectInit == 1)) {
                        controller.createShortcut()
                    }
                    controller.goToMain()
                    NAProperties.shared.requestOverlayPermission = true
                }

                override fun onError(responseInfo: ResponseInfo) {
                    controller.closeProgressView()
                    CommonFun.showAlertMessage(controller as Activity, controller.getString(R.string.Information), controller.getString(R.string.error_default_server_message), Runnable{
                        NAMainViewManager.addChildView(NALoginSettingView.newInstance())}
                    )
                }
            })
        }
    }
}
