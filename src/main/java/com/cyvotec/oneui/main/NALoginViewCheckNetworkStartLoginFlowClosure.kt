/*
 * Runs on a Handler to choose the login screen: it ends the auto-login-in-progress state, then
 * opens the domain settings view when no domain is stored, requests the affiliate list when a
 * domain and a typed login ID both exist, or otherwise shows the plain login layout.
 */
package com.cyvotec.oneui.main

import android.os.Handler

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.datastore.LoginMainViewType
import com.cyvotec.oneui.datastore.NAProperties

internal class NALoginViewCheckNetworkStartLoginFlowClosure(private val handler: Handler, private val view: NALoginView) : java.lang.Runnable {

    override fun run() {
        view.isNowAutoLoginProcess = false

        val fidoSelectInit = NAProperties.shared.fidoSelectInit
        val isFidoAuthYN = NAProperties.shared.fidoAuthYN
        val pinFIDOavailable = NAMainViewManager.parantVC.naAppPassManager.isFidoAvaliable()

        // When auto-login is off and FIDO is not fully usable (selected as 1, available on the
        // device and enabled), this only writes a log line; the branches below run either way.
        if (!NAProperties.shared.autoLogin && !(fidoSelectInit == 1 && pinFIDOavailable && isFidoAuthYN)) {
            NaLog.log("자동로그인이나 생체인증 설정이 되지않았다면 로그인화면 표시")
        }

        //도메인 설정 안되어있으면 도메인 설정화면을 띄운다.
        val domainStr = NAProperties.shared.gwDomain
        val userId = view.loginId.text.toString()
        if (domainStr.isEmpty()) {
            view.parantVC.addChildView(NALoginSettingView.newInstance())
            // Switches the layout behind the settings view 500 ms later through the same handler,
            // not at once.
            handler.postDelayed({ view.setLoginMainViewLayout(LoginMainViewType.login) }, 500)
        } else {
            //도메인 설정되어있고 사용자아이디가 있으면 소속 목록을 읽어온다.
            if (domainStr.isNotEmpty() && userId.isNotEmpty()) {
                view.requestGetAffiliateList()
            } else {
                //도메인이 있으면 로그인 화면 표시
                NaLog.log(2, "로그인 화면 표시")
                view.parantVC.closeProgressView()
                view.updateAffiliateComboBox(false)
                // Clears auto-login in both the button state and the stored property so the two
                // agree.
                view.autologinBtn.isSelected = false
                NAProperties.shared.autoLogin = false
                view.setLoginMainViewLayout(LoginMainViewType.login)
            }
        }
    }
}
