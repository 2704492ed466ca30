/*
 * Runs the login screen: it binds the form views, restores saved credentials from
 * NAProperties.shared, and switches between a launcher splash layout and the login form.
 * initializeView resets session values, checks permissions and calls checkNetwork, which posts a
 * start closure after one second; once requestGetAffiliateList returns the department list,
 * responseSuccessAffiliatesList requests mobile images and calls checkAuthenticator, which always
 * ends in processAutoLogin. processAutoLogin picks biometric auto-login, password auto-login or
 * the manual form. Password logins go loginDelegate, checkM2ndAuth, responseSuccessLogin,
 * fidoLoginRegisterCheck and then goToMain; biometric logins go requestAuth, loginFido,
 * loginFidoDelegate, responseSuccessLoginFido and then goToMain. State is shared through
 * NAProperties.shared, NADataStore.shared and the flags isAffiliatesListCheck and
 * isNowAutoLoginProcess.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyvotec.framework.webkit.plugins.fido.FidoManager
import com.cyvotec.framework.widget.NAButton
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.AppLauncher
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager
import com.cyvotec.gwwebmsgr.common.PermisionsCheck
import com.cyvotec.gwwebmsgr.ui.M2ndAuthActivity
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity
import com.cyvotec.gwwebmsgr.ui.MainWebviewFragment
import com.cyvotec.gwwebmsgr.ui.PasswordExpActivity
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.FidoLoginInfo
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.common.DeviceUtil
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import kr.co.cyvotec.util.DisplayUtil
import com.cyvotec.oneui.common.isValidURL
import com.cyvotec.oneui.components.CEditText
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.LoginInfo
import com.cyvotec.oneui.datastore.LoginMainViewType
import com.cyvotec.oneui.datastore.LoginMethodType
import com.cyvotec.oneui.datastore.NADataStore
import com.cyvotec.oneui.datastore.NADepartment
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.datastore.mobileImage.MobileImageInfoMaganger
import com.cyvotec.oneui.dialog.DialogSelectInterface
import com.cyvotec.oneui.dialog.UISelectLoginDepartmentDlg
import com.cyvotec.oneui.http.NAHttpOpenAPIManager
import com.cyvotec.oneui.http.ResponseInfo
import com.cyvotec.oneui.http.SimpleHttpOpenAPIDelegate
import com.cyvotec.oneui.push.NACustomDataInfo
import com.cyvotec.oneui.push.NAFcmPushData

import java.util.ArrayList
import java.util.HashSet

import com.cyvotec.oneui.filedownload.FileDownloadItem
import com.cyvotec.oneui.filedownload.FileDownloadManager
import com.cyvotec.oneui.filedownload.OnFileDownloadListener
import kr.co.cyvotec.util.SHA1Encoder
import kr.co.cyvotec.util.Util

/**
 * Screen object that handles its own clicks, department dialog results (onSelect), login-method
 * popup callbacks (selectLoginMethod, closedPopup) and the back key; build it with newInstance so
 * that initializeView finds the logout arguments.
 */
class NALoginView : NAView(), View.OnClickListener,
	DialogSelectInterface, NALoginMethodPopupDelegate, NAMainViewController.onKeyBackPressedListener {

	/**
	 * Read from the "isLogoutStatus" argument. While true, processAutoLogin skips biometric
	 * auto-login and initializeView marks isNowAutoLoginProcess; selectLoginMethod clears it.
	 */
	private var logoutStatus: Boolean = false // 로그 아웃 작업
	/**
	 * Read from the "logoutResult" argument; newInstance defaults it to -1, which matches no
	 * branch in initializeView, so no message is shown. Only 0, 1, 2 and 6 are handled.
	 */
	private var logoutResult: Int = 0
	/**
	 * Read from the "jwtErrorMessage" argument and shown only for logoutResult 6. A null message
	 * from newInstance arrives as "" because Bundle.getString with a default returns the default
	 * for null values.
	 */
	private var logoutMessage: String = ""
	/**
	 * Custom data of the pending push, copied from NADataStore.shared.fcmPushData in
	 * processAutoLogin.
	 */
	private var mCustomDataInfo: NACustomDataInfo? = null

	/**
	 * Private copy of the push data. processAutoLogin clears the shared copy for FAU pushes, so
	 * the fidoPCAuthPushCheck call reads this field instead (with !!).
	 */
	private var fcmPushData: NAFcmPushData? = null
	/**
	 * Snapshot of the id, password and domain taken when password auto-login starts; they are
	 * passed unchanged to NAHttpOpenAPIManager.login.
	 */
	private var bufferId: String = ""
	private var bufferPw: String = ""
	private var bufferDomain: String = ""
	/**
	 * True when the pending push reports isFAU(). It forces the biometric branch in
	 * processAutoLogin whatever autoLoginFido and fidoSelectInit hold, and lets
	 * requestFidoAutoLogin skip the fidoAuthYN check.
	 */
	private var isFAU = false
	/**
	 * Set to true only at the end of responseSuccessAffiliatesList and reset by initLoginData.
	 * processAutoLogin and requestFidoAutoLogin do nothing useful until it is true.
	 */
	private var isAffiliatesListCheck = false
	/**
	 * Rebuilt on every responseSuccessMobileImageInfo. The download listener looks items up by
	 * index, so the list must keep its order while FileDownloadManager runs.
	 */
	private var downloadList: ArrayList<FileDownloadItem> = arrayListOf()

	/**
	 * All lateinit views are bound in onCreateView; touching one earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var appVersion: TextView
	lateinit var launcherCenterLogo: ImageView
	lateinit var launcherCopyright: ImageView
	lateinit var loginLogo: ImageView
	lateinit var loginLauncherRoot: View
	lateinit var loginFormRoot: ConstraintLayout
	lateinit var loginAuthGroup : LinearLayout

	lateinit var loginFidoAuthGroup: View // 인증버튼 root
	lateinit var loginFidoAuthImage: ImageView // 인증버튼 이미지
	lateinit var loginFidoAuthText: TextView // 인증버튼 텍스트
	lateinit var loginFidoSelectText: TextView // 로그인 방식 선택 버튼 텍스트
	lateinit var loginFidoSelectRoot : LinearLayout

	lateinit var loginFidoArrow: ImageView // 팝업 화살표
	lateinit var autologinRoot: LinearLayout

	/**
	 * True when the password field holds text the user typed and false when initializeView filled
	 * it from the stored NAProperties.shared.password. responseSuccessLogin hashes the field only
	 * while this is true.
	 */
	private var userInputPwd : Boolean = true// 사용자가 입력한 로그인 비밀번호
	/**
	 * With no connection it shows an alert whose confirm finishes the host activity. Otherwise it
	 * starts the login flow one second later on the host handler.
	 */
	private fun checkNetwork() {
		NaLog.log(2, "checkNetwork")
		val isconnected = AppLauncher.isConnected(parantVC)
		if (!isconnected) {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes(R.string.network_error),
				Runnable { parantVC.finish() },
				false
			)
			NaLog.log(2, "Network Not Connected")
		} else {
			// Inside run, this is parantVC.handler, so the closure receives the handler and this
			// view; 1000 is the delay in milliseconds.
			parantVC.handler.run {
				postDelayed(NALoginViewCheckNetworkStartLoginFlowClosure(this, this@NALoginView), 1000)
			}
		}
	}

	/**
	 * Chooses the outcome after authenticators are fetched: biometric auto-login, password
	 * auto-login, or the manual form. checkAuthenticator is the caller shown here, and it runs
	 * whether or not FIDO is available.
	 */
	private fun processAutoLogin() {
		NaLog.log("processAutoLogin >>>>")
		// 자동로그인을 취소한 경우
		if(isNowAutoLoginProcess == true) {
			NaLog.log("자동 로그인 취소 isNowAutoLoginProcess == true")
			parantVC.closeProgressView()
			showKeyboarAndrequestFocus()
			return
		}

		// 언어목록, 계열사겸직자목록을 모두 받은 경우가 아니면 처리하지 않는다
		if(!isAffiliatesListCheck){
			// Without the department list there is no deptId or cmpId to log in with. The form is
			// forced only when domain or id is missing; with both present the current layout stays
			// until the list arrives.
			NaLog.log(">>> 언어목록, 계열사겸직자목록을 모두 받은 경우가 아니면 처리하지 않는다")
			var companyUrl = NAProperties.shared.gwDomain
			var id = loginId.text.toString()

			if (TextUtils.isEmpty(companyUrl) || TextUtils.isEmpty(id)) {
				NaLog.log("return companyUrl or id == null ")
				setLoginMainViewLayout(LoginMainViewType.login)
			}

			isNowAutoLoginProcess = false
			return
		}

		NaLog.log("gwLoginMethod = " + NAProperties.shared.gwLoginMethod)
		NaLog.log("_serverAAID = " + _serverAAID)

		// A saved biometric method that is not among the AAIDs registered for this user is
		// dropped. Example: gwLoginMethod "0000#0004" with allowedAAID ["0000#0002"] clears
		// password, method and both auto-login flags, saves them and shows the id/pw form.
		if(NAProperties.shared.gwLoginMethod.isNotEmpty() && !allowedAAID.contains(NAProperties.shared.gwLoginMethod)) {
			loginPw.setText("")
			autologinBtn.isSelected = false
			NAProperties.shared.password = ""
			NAProperties.shared.gwLoginMethod = ""
			NAProperties.shared.autoLogin = false
			NAProperties.shared.autoLoginFido = false
			// A fidoSelectInit of -1 is left unchanged everywhere in this class; any other value
			// resets to 0.
			if(NAProperties.shared.fidoSelectInit != -1) NAProperties.shared.fidoSelectInit = 0
			NAProperties.shared.saveLoginInfo()

			setLoginMethodTypeLayout(LoginMethodType.idpw)
			setLoginMainViewLayout(LoginMainViewType.login)
			loginId.editText?.requestFocus()
			return
		}

		// Set before any request so that a repeated call takes the cancel branch at the top.
		isNowAutoLoginProcess = true

		bufferId = loginId.text.toString()
		bufferPw = loginPw.text.toString()
		bufferDomain = NAProperties.shared.gwDomain
		var bufferDeptId = NAProperties.shared.deptId
		var bufferCmpId = NAProperties.shared.cmpId
		var isAutoLogin = NAProperties.shared.autoLogin
		// Password auto-login needs both fields. A saved id with an empty password turns
		// isAutoLogin false and leads to the manual branch below.
		if (bufferId.isEmpty() || bufferPw.isEmpty()) isAutoLogin = false

		var fidoAuthYN = NAProperties.shared.fidoAuthYN
		var fidoSelectInit = NAProperties.shared.fidoSelectInit
		var isAvailableFido = NAMainViewManager.parantVC.naAppPassManager.isFidoAvaliable()
		var isAutoLoginFido = NAProperties.shared.autoLoginFido

		// The shared push data is cleared only for FAU pushes, so a later processAutoLogin does
		// not handle the same FAU push twice; other pushes stay in NADataStore.
		val fcmPushData = NADataStore.shared.fcmPushData
		if (fcmPushData != null) {
			isFAU = fcmPushData.customData.isFAU()
			mCustomDataInfo = fcmPushData.customData
			this.fcmPushData = fcmPushData

			if (isFAU) {
				NADataStore.shared.fcmPushData = null
			}
			NaLog.log(fcmPushData.toString())
		}

		NaLog.log("logoutStatus =  $logoutStatus")
		NaLog.log("isAvaliableFido =  $isAvailableFido")
		NaLog.log("getFidoAuthYN =  $fidoAuthYN")
		NaLog.log("autoLoginFido =  $isAutoLoginFido")
		NaLog.log("getFidoSelectInit =  $fidoSelectInit")
		NaLog.log("isFAU =  $isFAU")
		NaLog.log("isAutoLogin =  $isAutoLogin")

		// 생체인증 자동 로그인을 비밀번호 자동 로그인보다 먼저 확인한다.
		if (!logoutStatus && isAvailableFido
			&& fidoAuthYN && ((isAutoLoginFido && fidoSelectInit == 1) || isFAU)){
			// Reached only when not after logout, FIDO is available, the department allows FIDO,
			// and either biometric auto-login was chosen with fidoSelectInit 1 or an FAU push is
			// pending. Example: autoLoginFido true but fidoSelectInit 0 fails this test and
			// password auto-login is tried next.
			NaLog.log("생체인증 자동 로그인...")

			if (isFAU) {
				// The FAU push is checked first; on pcAuthSuccess the launcher is shown and
				// loginFido is called with the token and keyID that the check returned. Any other
				// result clears the password and shows the form.
				NAMainViewManager.parantVC.fidoPCAuthPushCheck(this.fcmPushData!!) { result, deviceInfo ->
					NAMainViewManager.parantVC._callbackResult = null
					NaLog.log("fidoPCAuthPushCheck() result = $result")
					when (result) {
						FidoCallbackResult.pcAuthSuccess -> {
							setLoginMainViewLayout(LoginMainViewType.launcher)
							parantVC.showProgressView()

							val userCompanyURL = NAProperties.shared.userCompanyURL
							val gwDomain = NAProperties.shared.gwDomain
							// Missing map entries become empty strings instead of null, and are
							// still sent to loginFido.
							val token = deviceInfo?.get("token")?:""
							val keyID = deviceInfo?.get("keyID")?:""
							NAHttpOpenAPIManager.shared.loginFido(
								userCompanyURL, gwDomain, token, keyID, loginFidoDelegate
							)
						}
						else -> {
							initLoginPwd()
							setLoginMainViewLayout(LoginMainViewType.login)
						}
					}
				}
			} else {
				// Ordinary biometric auto-login fetches the authenticators again and runs only if
				// the saved method is still registered.
				requestFidoAutoLogin()
			}
		}
		else if (isAutoLogin) {
			// The password field already holds the value restored in initializeView. It is sent as
			// it is, without the getSHA256 step that loginButtonClick applies to short values.
			NaLog.log("자동 로그인...")

			loginPw.setText(bufferPw)
			autologinBtn.isSelected = true
			NAProperties.shared.autoLogin = true

			NAHttpOpenAPIManager.shared.login(
				bufferId, bufferPw, bufferDomain, bufferDeptId, bufferCmpId, loginDelegate
			)
		} else {
			// Manual login: the stored password is wiped. The keyboard opens only when no
			// biometric method is selected, because the biometric layout hides the id/pw inputs.
			NaLog.log("패스워드 자동 로그인 해제")

			loginPw.setText("")
			NAProperties.shared.password = ""
			autologinBtn.isSelected = false
			NAProperties.shared.autoLogin = false

			setLoginMainViewLayout(LoginMainViewType.login)

			if(NAProperties.shared.gwLoginMethod.isEmpty())
				showKeyboarAndrequestFocus()
		}
	}

	/**
	 * Runs after any successful login. It resets the save and upload limits, schedules the holiday
	 * request, marks the session logged in, then replaces this view with MainWebviewFragment and
	 * saves the login info.
	 */
	fun goToMain() {
		NaLog.log("goToMain()")

		NAProperties.shared.saveMaxLen = 0
		NAProperties.shared.topFiexedMaxLen = 0
		NAProperties.shared.uploadMaxSize = 0
		NAProperties.shared.limitExtentions = HashSet<String>()

		// 휴일 정보 요청 후 알림 타이머 설정
		NotificationServiceManager.requestHoliday(Runnable {
			NotificationServiceManager.setSettingTimer(parantVC.getApplicationContext())
		})

		NAProperties.shared.isLogin = true
		// Biometric auto-login is enabled for the next start exactly when a method is selected;
		// gwLoginMethod "" makes it false.
		NAProperties.shared.autoLoginFido = NAProperties.shared.gwLoginMethod.isNotEmpty()

		parantVC.closeProgressView()

		hideKeyboardAll()

		// The order matters: this view is removed before the web view is added, and the back-key
		// listener moves to the new fragment. If parantVC is not a MainFragmentActivity the cast
		// throws, saveLoginInfo is skipped and the activity is finished.
		try {
			//remove login Page
			parantVC.removeChildView(viewTag)
			var viewController = MainWebviewFragment.newInstance()
			// 키백버튼 콜백 설정
			(parantVC as MainFragmentActivity).setOnKeyBackPressedListener(viewController as NAMainViewController.onKeyBackPressedListener)
			parantVC.addChildView(viewController)

			NAProperties.shared.saveLoginInfo()
		} catch (ex: Exception) {
			NaLog.log(ex.toString())
			parantVC.finish()
		}
	}

	/**
	 * launcher shows only the splash root and login shows only the form; the login case also
	 * closes the progress view, and other enum values change nothing.
	 */
	fun setLoginMainViewLayout(loginMainViewType: LoginMainViewType) {
		NaLog.log("setLoginMainViewLayout = $loginMainViewType")
		when (loginMainViewType) {
			LoginMainViewType.launcher -> {
				loginFormRoot.visibility = View.GONE
				loginLauncherRoot.visibility = View.VISIBLE
			}
			LoginMainViewType.login -> {
				loginFormRoot.visibility = View.VISIBLE
				loginLauncherRoot.visibility = View.GONE
				parantVC.closeProgressView()
			}
			else -> {}
		}
	}

	/**
	 * idpw shows the id/pw group. Every other type shows the biometric button with the fingerprint
	 * text and icon, unless it is pattern or passcode. The department combo and the button height
	 * are refreshed as well.
	 */
	private fun setLoginMethodTypeLayout(methodType: LoginMethodType) {
		NaLog.log("setLoginMethodTypeLayout() loginMethodType = $methodType")
		when (methodType) {
			LoginMethodType.idpw -> {
				NaLog.log("LoginMethodType.idpw 설정")

				loginAuthGroup.visibility = View.VISIBLE
				loginFidoAuthGroup.visibility = View.GONE
			}
			else -> {
				hideKeyboardAll() // id, pw 키보드 감추기

				NaLog.log("생체인증 설정")
				// 기본값은 지문 인증
				var textId = R.string.login_fido_auth_text_fp
				var imageId = R.drawable.icon_finger
				when(methodType) {
					LoginMethodType.bio_pattern -> {
						textId = R.string.login_fido_auth_text_pattern
						imageId = R.drawable.icon_pattern
					}
					LoginMethodType.bio_passcode -> {
						textId = R.string.login_fido_auth_text_pin
						imageId = R.drawable.icon_pin
					}
					else -> {}
				}

				loginFidoAuthImage.setImageResource(imageId)
				loginFidoAuthText.setText(textId)

				loginAuthGroup.visibility = View.GONE
				loginFidoAuthGroup.visibility = View.VISIBLE

				// Called with true, but the combo stays hidden while departmentList is empty.
				updateAffiliateComboBox(true)
				updateFidoAuthLayout()
			}
		}
	}

	/**
	 * Closes the spinner and keyboards before pushing the settings screen, so neither stays above
	 * it.
	 */
	private fun loginSettingsButtonClick() {
		NaLog.log("loginSettingsButtonClick()")
		parantVC.closeProgressView()

		hideKeyboardAll() // 모든 키보드 내리기
		NAMainViewManager.addChildView(NALoginSettingView.newInstance())
	}

	/**
	 * Returns true only when a login request was sent. Checks run in this order: permissions, a
	 * valid domain, a non-empty id, then a non-empty password.
	 */
	private fun loginButtonClick(): Boolean {
		if (!PermisionsCheck.login(parantVC)) {
			return false
		}
		var _domain = NAProperties.shared.gwDomain
		if (_domain.isNotEmpty() && isValidURL(_domain)) {
			var _id = loginId.text.toString()
			if (_id.isEmpty()) {
				parantVC.showAlertMessage(
					getStringRes(R.string.Information),
					getStringRes(R.string.Login_InputId)
				)
				showKeyboarAndrequestFocus()
				return false
			}
			var _pw = loginPw.text.toString()
			if (_pw.isEmpty()) {
				parantVC.showAlertMessage(
					getStringRes(R.string.Information),
					getStringRes(R.string.Login_InputPw)
				)
				showKeyboarAndrequestFocus()
				return false
			}
			// Marks the field as typed, so responseSuccessLogin applies the same hashing rule when
			// it stores the password.
			userInputPwd = true
			parantVC.showProgressView()

			var pw = loginPw.text.toString()
			// Values shorter than 30 characters are hashed before sending; longer ones go
			// unchanged. Example: "abc123" (6 chars) is hashed, while a 40-character value is sent
			// as typed.
			if(pw.length < 30) {
				pw = FidoManager.getSHA256(pw)
			}

			NAHttpOpenAPIManager.shared.login(
				loginId.text.toString(), pw, NAProperties.shared.gwDomain,
				NAProperties.shared.deptId, NAProperties.shared.cmpId,
				loginDelegate
			)
			return true
		} else {
			// A missing or invalid domain makes the alert confirm open the settings screen, where
			// the domain can be entered.
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes(R.string.Login_InputURL),
				Runnable { loginSettingsButtonClick() },
				false
			)
			showKeyboarAndrequestFocus()
			return false
		}
	}

	/**
	 * Uses the allowedAAID list from the most recent authenticator fetch; it is empty if no fetch
	 * has succeeded yet.
	 */
	private fun bioLoginButtonClick() {
		NaLog.log("bioLoginButtonClick()")
		requestAuth(allowedAAID)
	}

	private fun companyListButtonClick() {
		// With 0 or 1 department there is nothing to choose, so no dialog opens; this matches the
		// combo getting its select-style background only when there are 2 or more.
		if(NADataStore.shared.departmentList.size <= 1) return

		// 팝업화면
		UISelectLoginDepartmentDlg(getContext(), this)
	}

	private fun gwLoginMethodButtonClick() {
		// Taps are ignored while the progress view is showing, so a second popup cannot open
		// during a request.
		if(parantVC.getProgressVisible() == View.VISIBLE) return
		hideKeyboardAll()

		// 팝업화면
		val view = NALoginMethodPopup.newInstance(this)
		parantVC.addChildView(view)
	}

	/**
	 * The focus listener on the id field; a changed user id resets the department data before the
	 * next fetch.
	 */
	private fun onClickUserIdTextField(edit: CEditText, hasFocus: Boolean): Boolean {
		// 이전에 사용된 Id와 다름 처리
		checkCompanyExceptionUrl()

		return true
	}

	/**
	 * The focus listener on the password field. It also fetches the department list, which returns
	 * at once if the list is already loaded.
	 */
	private fun onClickUserPwTextField(edit: CEditText, hasFocus: Boolean): Boolean {
		// 이전에 사용된 Id와 다름 처리
		checkCompanyExceptionUrl()

		// 겸직계열사 대상 요청
		requestGetAffiliateList()

		return true
	}

	/**
	 * Toggles auto-login, but it can only end up selected when both fields have text. Example:
	 * selected and tapped gives false; unselected with an empty password also stays false.
	 */
	private fun onClickAutologinCheckbox() {
		val loginIdText = loginId.text.toString()
		val loginpwText = loginPw.text.toString()
		var isAutoLogin = true

		if (autologinBtn.isSelected == true) isAutoLogin = false

		if (loginIdText.isEmpty() || loginpwText.isEmpty()) isAutoLogin = false
		autologinBtn.isSelected = isAutoLogin
		NAProperties.shared.autoLogin = isAutoLogin
	}

	/**
	 * Closes the spinner and removes the popup found under the tag "NALoginMethodPopup", if one is
	 * found.
	 */
	override fun closedPopup() {
		NaLog.log("closedPopup()")
		parantVC.closeProgressView()

		(NAMainViewManager.shared.findChildView("NALoginMethodPopup") as NALoginMethodPopup?)?.let {
			NAMainViewManager.shared.removeChildView(it)
		}
	}

	/**
	 * When the domain-filtered id differs from the saved userId, the stored password, deptId and
	 * department list are cleared, so the next requestGetAffiliateList asks the server again.
	 */
	private fun checkCompanyExceptionUrl() {
		NaLog.log("checkCompanyExceptionUrl()")

		var id = Util.GetDomainFilter(loginId.text.toString())
		var userId = NAProperties.shared.userId
		if(id != userId){
			NaLog.log("사용자 변경!!")
			NAProperties.shared.password = ""
			NAProperties.shared.deptId = ""
			NADataStore.shared.departmentList.clear()
		}
		// With an emptied list this only hides the department combo.
		updateAffiliatesName(NAProperties.shared.deptId)
	}

	/**
	 * Dispatches clicks by view id; the auto-login checkbox and its label both toggle the same
	 * setting.
	 */
	override fun onClick(v: View) {
		when (v.id) {
			R.id.login_setting -> {
				loginSettingsButtonClick()
			}
			R.id.login_btn -> {
				loginButtonClick()
			}
			R.id.login_affiliates -> {
				companyListButtonClick()
			}
			R.id.login_autologin_checkbox, R.id.login_autologin_text -> {
				onClickAutologinCheckbox()
			}
			R.id.login_fido_select_root -> {
				gwLoginMethodButtonClick()
			}

			// 생체 인증
			R.id.login_fido_auth_image -> {
				NaLog.log("생체인증 로그인 클릭!!")

				bioLoginButtonClick()
			}
		}
	}

	/**
	 * Binds every lateinit view from content_login; any missing id throws at the !! right away
	 * instead of failing later.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.content_login, container, false)
		loginAffiliates = view.findViewById(R.id.login_affiliates)!!
		loginId = view.findViewById(R.id.login_id)!!
		loginPw = view.findViewById(R.id.login_pw)!!
		loginBtn = view.findViewById(R.id.login_btn)!!
		autologinBtn = view.findViewById(R.id.login_autologin_checkbox)!!
		autologinText = view.findViewById(R.id.login_autologin_text)!!
		loginSetting = view.findViewById(R.id.login_setting)!!
		loginLauncherRoot = view.findViewById(R.id.login_launcher_root)!!
		launcherCenterLogo = view.findViewById(R.id.launcher_center_logo)!!
		launcherCopyright = view.findViewById(R.id.launcher_copyright)!!
		loginLogo = view.findViewById(R.id.login_logo)!!
		loginFidoSelectText = view.findViewById(R.id.login_fido_select_text)!!
		loginFidoArrow = view.findViewById(R.id.login_fido_arrow)!!
		loginFormRoot = view.findViewById(R.id.LLLoginFormMain)!!
		autologinRoot = view.findViewById(R.id.login_autologin_root)!!
		loginFidoSelectRoot = view.findViewById(R.id.login_fido_select_root)!!
		loginAuthGroup = view.findViewById(R.id.login_auth_group)!!
		loginFidoAuthGroup = view.findViewById(R.id.login_fido_auth_group)!!
		loginFidoAuthImage = view.findViewById(R.id.login_fido_auth_image)!!
		loginFidoAuthText = view.findViewById(R.id.login_fido_auth_text)!!
		appVersion = view.findViewById(R.id.login_app_version)!!
		return view
	}

	/**
	 * Handles only the login request code: any denied permission finishes the activity. If every
	 * permission is granted, or the arrays are empty, the flow continues with checkNetwork.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		NaLog.log(viewTag + " onRequestPermissionsResult requestCode = " + requestCode )

		if (requestCode == PermisionsCheck.REQUESTCODE_LOGIN) {
			for(i in permissions.indices) {
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					parantVC.finish()
					return
				}
			}
			checkNetwork()
		}

	}

	/**
	 * Back on the login screen closes the host activity rather than returning to an earlier view.
	 */
	override fun onBackPressed( ) {
		parantVC.finish()
	}

	/**
	 * Bound in onCreateView together with the views declared above.
	 */
	lateinit var autologinBtn: Button // 자동로그인 버튼(체크박스)
	lateinit var autologinText: TextView
	lateinit var loginAffiliates: TextView // 로그인 소속 버튼
	lateinit var loginBtn: NAButton // 로그인 버튼
	lateinit var loginId: CEditText // 로그인 아이디 입력
	lateinit var loginPw: CEditText // 로그인 패스워드 입력
	lateinit var loginSetting: ImageView // 로그인 설정

	/**
	 * Public flag set when auto-login starts or the screen opens after logout. initLoginData,
	 * selectLoginMethod and processAutoLogin's early return clear it.
	 */
	var isNowAutoLoginProcess = false

	// 등록된 인증장치의 AAID 목록
	private var allowedAAID = arrayListOf<String>()

	/**
	 * The aaid list returned by getRegisteredAuthenticators, stored by requestGetAuthenticator.
	 */
	private var _serverAAID:List<String> = listOf<String>()

	/**
	 * The biometric button height depends on orientation and screen height, so it is recomputed
	 * after each change.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		updateFidoAuthLayout()
	}

	/**
	 * Steps in order: read the logout arguments, reset session values, style the inputs, restore
	 * the saved password, attach listeners, handle the logout result, then check permissions. When
	 * PermisionsCheck.login returns false, the flow can resume from onRequestPermissionsResult.
	 */
	override fun initializeView() {
		super.initializeView()

		arguments?.let {
			logoutStatus = it.getBoolean("isLogoutStatus", false)
			logoutResult = it.getInt("logoutResult", 0)
			logoutMessage = it.getString("jwtErrorMessage", "")
			NaLog.log("arguments logoutStatus = ${logoutStatus}, logoutResult = ${logoutResult}, logoutMessage = ${logoutMessage}")
		}

		// Data 초기화
		NAProperties.shared.isGwIpBlocking = false
		NAProperties.shared.isSecuCertUseYn = false
		NAProperties.shared.sessionExfired = false
		NAProperties.shared.isLogin = false
		NAProperties.shared.secuCertURL = ""
		NAProperties.shared.JSESSOINID = ""
		NAProperties.shared.accessToken = ""
		NADataStore.shared.departmentList.clear()

		// The button's selected color comes from skin_btn_unselect_color and its unselected color
		// from skin_color_00.
		val buttonColorSelect: Int = getParentResources().getColor(R.color.skin_btn_unselect_color)
		val buttonColorUnSelect: Int = getParentResources().getColor(R.color.skin_color_00)

		// Field padding is 8dp on the left and 22dp on the right, converted to pixels for this
		// device.
		val defaultPadding = DisplayUtil.convertDiptoPix(parantVC, 8)
		val definePadding = DisplayUtil.convertDiptoPix(parantVC, 22)
		val defaultSize = DisplayUtil.getDefaultTextSize(parantVC)

		//TextView
		loginAffiliates.setPadding(defaultPadding, 0, definePadding, 0)
		loginAffiliates.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize.getTextViewSize());

		// 로그인 아이디 입력
		loginId.setSingleLine(true)
		loginId.setHint(getStringRes(R.string.Login_ID))

		// 기본값으로 편집영역 Padding 값 설정
		loginId.setEditPadding(defaultPadding, 0, definePadding, 0)

		// 디폴트 폰트 설정
		loginId.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize.getTextViewSize())
		loginId.setText(NAProperties.shared.userId)

		// The id field is plain text with suggestions turned off.
		val ivLogin = loginId.getEditText()
		ivLogin.inputType = (
				InputType.TYPE_CLASS_TEXT
						or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				)

		// 로그인 패스워드 부분 설정
		loginPw.setSingleLine(true)
		loginPw.setPasswordMode()

		// 입력박스 Hint값 설정
		loginPw.setHint(getStringRes(R.string.Login_Password))

		// 기본값으로 편집영역 Padding 값 설정
		loginPw.setEditPadding(defaultPadding, 0, definePadding, 0)

		// 디폴트 폰트 설정
		loginPw.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize.getTextViewSize())

		// Focus events on the id and password fields drive the user-change check and the
		// department list fetch.
		loginId.setCustomEditListener(CEditText.CustomEditListener { edit, hasFocus ->
			this@NALoginView.onClickUserIdTextField(edit, hasFocus)
		});

		loginPw.setCustomEditListener(CEditText.CustomEditListener { edit, hasFocus ->
			this@NALoginView.onClickUserPwTextField(edit, hasFocus)
		});

		// 로그인버튼 설정
		loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize.getTextfieldsize())
		loginBtn.setSelectColor(buttonColorSelect)
		loginBtn.setUnSelectColor(buttonColorUnSelect)
		loginBtn.setSelected(false)

		autologinBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize.getTextViewSize());

		loginFidoSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize.getTextViewSize());

		// 로그인 버전 정보 표시
		appVersion.setText( "Ver.2.1.2_136 (GW Ver.7.1.0)" );

		// With auto-login on, the field gets the stored password and userInputPwd becomes false,
		// so responseSuccessLogin stores it again without hashing. If autoLogin is null, neither
		// branch runs.
		NAProperties.shared.autoLogin?.let {
			NaLog.log("autoLogin = ${it}");
			if( it == true ) {
				userInputPwd = false
				loginPw.setText(NAProperties.shared.password)
				autologinBtn.isSelected = true
			} else {
				userInputPwd = true
				loginPw.setText("")
				autologinBtn.setSelected( false )
			}
		}

		loginSetting.setOnClickListener(this)
		loginAffiliates.setOnClickListener( this )
		loginBtn.setOnClickListener( this )
		autologinBtn.setOnClickListener( this )
		autologinText.setOnClickListener( this )
		loginFidoSelectRoot.setOnClickListener( this );

		loginFidoAuthImage.setOnClickListener( this );

		// Results 0 and 6 wipe the stored password and auto-login; 1 and 2 keep them and only show
		// a timeout message. The local logoutMessage hides the field of the same name and is
		// filled from that field only for result 6.
		if( logoutStatus == true ) {
			NaLog.log( "logoutStatus = ${logoutStatus}" )
			isNowAutoLoginProcess = true
			var logoutMessage = ""
			when(logoutResult) {
				0 -> {
					NaLog.log( 2,  "LogoutResult.APP_LOGOUT")
					loginPw.setText("")
					NAProperties.shared.password = ""
					autologinBtn.setSelected( false )
					NAProperties.shared.autoLogin = false
				}
				1 -> {
					NaLog.log( 2,  "GW_SESSION_TIMEOUT")
					logoutMessage = getStringRes( R.string.login_gw_session_timeout_logout_2 )
				}
				2 -> {
					NaLog.log( 2, "APP_SESSION_TIMEOUT")
					logoutMessage = getStringRes( R.string.login_app_session_timeout_logout )
				}
				6 -> {
					NaLog.log( 2,  "LogoutResult.GW_MOBILE_JWT_ERROR")
					loginPw.setText("")
					NAProperties.shared.password = ""
					autologinBtn.setSelected( false )
					NAProperties.shared.autoLogin = false

					logoutMessage = this.logoutMessage
				}
			}

			// Result 0 leaves the message empty, so the app-logout case shows no alert.
			if (logoutMessage.isNotEmpty()) {
				CommonFun.showAlertMessage(
					parantVC as Activity,
					getStringRes(R.string.Information),
					logoutMessage
				)
			}
		}
		// 단말 권한 체크
		if (PermisionsCheck.login(parantVC as Activity)) {
			// Runs only when PermisionsCheck.login reports the permissions as granted here.
			checkNetwork()
		}
	}

	/**
	 * Shared by manual and password auto-login. Success continues into the second-factor check;
	 * errors go to responseErrorLogin.
	 */
	val loginDelegate = object : SimpleHttpOpenAPIDelegate() {
		override fun onSuccess(responseInfo: ResponseInfo) {
			// 1. gw시스템 2차인증 설정을 체크한다.
			checkM2ndAuth()
		}
		override fun onError(responseInfo: ResponseInfo) {
			responseErrorLogin(responseInfo)
		}
	}

	/**
	 * A successful FIDO login goes straight to responseSuccessLoginFido, without checkM2ndAuth or
	 * fidoLoginRegisterCheck.
	 */
	val loginFidoDelegate = object : SimpleHttpOpenAPIDelegate() {
		override fun onSuccess(responseInfo: ResponseInfo) {
			responseSuccessLoginFido()
		}
		override fun onError(responseInfo: ResponseInfo) {
			responseErrorLogin(responseInfo)
		}
	}

	/**
	 * Receives the getJobList response from requestGetAffiliateList.
	 */
	private val companyListDelegate = object: SimpleHttpOpenAPIDelegate() {
		override fun onSuccess(responseInfo: ResponseInfo) {
			responseSuccessAffiliatesList();
		}
		override fun onError(responseInfo: ResponseInfo){
			responseErrorAffiliatesList(responseInfo)
		}
	}

	/**
	 * Receives the getMobileImageInfo response sent at the end of responseSuccessAffiliatesList.
	 */
	private val logoDelegate: SimpleHttpOpenAPIDelegate = object: SimpleHttpOpenAPIDelegate() {
		override fun onSuccess(responseInfo: ResponseInfo) {
			responseSuccessMobileImageInfo()
		}
		override fun onError(responseInfo: ResponseInfo) {
			responseErrorMobileImageInfo()
		}
	}

	/**
	 * Applies images from the cached MobileImageInfo if there is one, otherwise the built-in
	 * drawables. A cached file that fails to decode leaves that view's current image.
	 */
	private fun updateDefaultMobileImage() {
		NaLog.log(2, "updateDefaultMobileImage")
		MobileImageInfoMaganger.getInstance().loadMobileImageInfo();
		if (MobileImageInfoMaganger.getInstance().isMobileImageInfoExsit() == true) {
			val mobileImageInfo = MobileImageInfoMaganger.getInstance().mobileImageInfo
			val imageInfoList = mobileImageInfo.imageInfoList;

			val it = imageInfoList.keys.iterator()
			while (it.hasNext()) {
				val key = it.next()!!.toString()
				val imageInfo = imageInfoList.get(key)
				if (imageInfo != null) {
					val filePath = ConstDefine.mobileImagePath + "/" + imageInfo.fileName
					updateDownloadMobileImage(filePath, imageInfo.useCode)
				}
			}
		} else {
			launcherCenterLogo.setImageResource(R.drawable.intro_center_logo);
			launcherCopyright.setImageResource(R.drawable.intro_bottom_copyright);
			loginLogo.setImageResource(R.drawable.login_logo);
		}
	}

	/**
	 * Uses the cached intro and login background colors when image info is cached; otherwise both
	 * roots become white.
	 */
	private fun updateDefaultColor() {
		MobileImageInfoMaganger.getInstance().loadMobileImageInfo();
		if (MobileImageInfoMaganger.getInstance().isMobileImageInfoExsit() == true) {
			updateDownloadColor("INTRO_BG_COLOR");
			updateDownloadColor("LOGIN_BG_COLOR");
		} else {
			loginLauncherRoot.setBackgroundColor(Color.WHITE)
			loginFormRoot.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * A null color from findColor changes nothing. Only INTRO_BG_COLOR and LOGIN_BG_COLOR map to
	 * views.
	 */
	private fun updateDownloadColor(useCode:String) {
		val colorString = MobileImageInfoMaganger.getInstance().findColor(useCode);
		if (colorString != null) {
			val color = Color.parseColor(colorString)
			if ("INTRO_BG_COLOR".equals(useCode)) {
				loginLauncherRoot.setBackgroundColor(color);
			} else if ("LOGIN_BG_COLOR".equals(useCode)) {
				loginFormRoot.setBackgroundColor(color);
			}
		}
	}

	/**
	 * BitmapFactory.decodeFile returns null for a missing or unreadable file, and then no view
	 * changes. Use codes other than the three listed are ignored.
	 */
	private fun updateDownloadMobileImage( filePath:String, useCode:String) {
		val bitmap:Bitmap? = BitmapFactory.decodeFile(filePath)
		if (bitmap != null) {
			if ("INTRO_CENTER_LOGO" == useCode) {
				launcherCenterLogo.setImageBitmap(bitmap);
			}
			else if ("INTRO_BOTTOM_COPYRIGHT" == useCode) {
				launcherCopyright.setImageBitmap(bitmap);
			}
			else if ("LOGIN_LOGO" == useCode) {
				loginLogo.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Shown only when asked and the list is non-empty. More than one department uses the
	 * select-style background; exactly one uses the plain box, because companyListButtonClick will
	 * not open a dialog for it.
	 */
	fun updateAffiliateComboBox( isShowAffiliateComboBox: Boolean ) {
		NaLog.log( "updateAffiliateComboBox " + isShowAffiliateComboBox )
		// 보여줄 상태 : 수신된 데이터 동시 체크
		var dataList = NADataStore.shared.departmentList;
		if( isShowAffiliateComboBox == true && dataList.size > 0 ) {
			if(dataList.size > 1) {
				loginAffiliates.setBackgroundResource(R.drawable.login_input_select_2)
			} else {
				loginAffiliates.setBackgroundResource(R.drawable.login_input_box)
			}
			NaLog.log( "View.VISIBLE" )
			loginAffiliates.visibility = View.VISIBLE
		} else {
			loginAffiliates.visibility = View.GONE
			NaLog.log( "View.GONE" )
		}
	}

	/**
	 * With an empty list it only hides the combo. Otherwise it picks the department whose deptId
	 * matches, or the first one, and copies its fields into NAProperties.shared. Example: "D2" in
	 * [D1, D2] selects D2, while "D9" or "" selects D1.
	 */
	private fun updateAffiliatesName(_deptId: String) {
		NaLog.log( "updateAffiliatesName() deptId = " + _deptId )
		var dataList = NADataStore.shared.departmentList;
		if( dataList.size == 0 ) { // 보여줄 항목이 없음
			updateAffiliateComboBox( false ) // 계열사 선택 리스트 표시하지 않음

			return;
		}

		var _department:NADepartment? = dataList.get(0)
		if( _deptId.isEmpty() ) {
			NaLog.log("0번째 부서로 설정")
			_department = dataList.get(0)
		} else {
			// 수신된 부서 목록에서 같은 부서를 찾는다.
			for( i in 0 ..dataList.size-1 ) {
				if ( _deptId == dataList.get(i).deptId) {
					_department = dataList.get(i)
					break;
				}
			}
		}

		_department?.let { department ->
			NAProperties.shared.deptId = department.deptId
			NAProperties.shared.cmpId = department.cmpId
			NAProperties.shared.deptName = department.deptName
			NAProperties.shared.empId = department.empId
			NAProperties.shared.cmpName = department.cmpName
			NAProperties.shared.fidoAuthYN = department.fidoAuthYN
			NAProperties.shared.userAuthYN = department.fidoUserAuthYN
			NAProperties.shared.bioCertRegRequiredYN = department.bioCertRegRequiredYN
			NAProperties.shared.meCertRequiredYN = department.meCertRequiredYN
			NAProperties.shared.userCompanyURL = department.additionlDomain
			NAProperties.shared.userCompanyMobileURL = department.mobileDomain
			NAProperties.shared.userSslSupport = department.isSSlSupport
			NAProperties.shared.userSslPort = department.port
			NAProperties.shared.userPushURL = department.pushDomain
			NAProperties.shared.userPushSsl = department.pushIsSSlSupport
			NAProperties.shared.userPushPort = department.pushPort
			NAProperties.shared.secuCertCheckYn = department.secuCertCheckYn

			loginAffiliates.text = department.additionText;
		}
	}

	/**
	 * 최신 로그인 정보 처리
	 *
	 */
	private fun updateLoginInfo(loginInfo: LoginInfo) {
		// Applies the saved per-user info only when the saved company and department and the typed
		// id all match the current values; otherwise it returns and changes nothing.
		NaLog.log("updateLoginInfo()")

		NaLog.log("LoginInfo    cmpId = ${loginInfo.cmpId}, deptId = ${loginInfo.deptId}, userId = ${loginInfo.userId}")
		NaLog.log("NAProperties cmpId = ${NAProperties.shared.cmpId}, deptId = ${NAProperties.shared.deptId}, userId = ${NAProperties.shared.userId}")
		NaLog.log("NAProperties userId = ${NAProperties.shared.userId}, Input userId = ${loginId.text}")

		// 회사, 부서가 바꼈거나, UserId가 변경된 경우에는 처리하지 않는다
		val userId = loginId.text.toString()
		if (!(loginInfo.cmpId == NAProperties.shared.cmpId
			&& loginInfo.deptId == NAProperties.shared.deptId
			&& loginInfo.userId == userId)
		) {
			return
		}

		NaLog.log("저장된 userInfo 정보로 설정")
		NAProperties.shared.updateLoginInfo(loginInfo)

		// Each of the three known method strings marks biometric as chosen (fidoSelectInit 1) and
		// switches to the matching button layout.
		when(loginInfo.gwLoginMethod) {
			"0000#0002" -> {
				NAProperties.shared.fidoSelectInit = 1
				NAProperties.shared.gwLoginMethod = "0000#0002"
				setLoginMethodTypeLayout(LoginMethodType.bio_fingerprint)
				return
			}
			"0000#0004" -> {
				NAProperties.shared.fidoSelectInit = 1
				NAProperties.shared.gwLoginMethod = "0000#0004"
				setLoginMethodTypeLayout(LoginMethodType.bio_passcode)
				return
			}
			"0000#0008" -> {
				NAProperties.shared.fidoSelectInit = 1
				NAProperties.shared.gwLoginMethod = "0000#0008"
				setLoginMethodTypeLayout(LoginMethodType.bio_pattern)
				return
			}
		}

		// Any other or empty method falls back to id/pw and clears the saved method.
		if(NAProperties.shared.fidoSelectInit != -1)
			NAProperties.shared.fidoSelectInit = 0

		NAProperties.shared.gwLoginMethod = ""
		setLoginMethodTypeLayout(LoginMethodType.idpw)
	}

	/**
	 * Type 0 reapplies the department in NAProperties.shared.deptId, reinitializes FIDO when a
	 * domain is set and fetches authenticators again, falling back to id/pw when none are
	 * registered. Type 6 rebuilds the layout from gwLoginMethod; type 8 forces id/pw; other types
	 * are ignored.
	 */
	override fun onSelect(type: Int, value: Any?) {
		NaLog.log("onSelect ${type}")

		when (type) {
			//기관선택
			0 -> {
				updateAffiliatesName(NAProperties.shared.deptId)

				if (!TextUtils.isEmpty(NAProperties.shared.gwDomain)) {
					NAMainViewManager.parantVC.fidoInit()
				}
				requestGetAuthenticator() {
					if (it.isEmpty()) {
						setLoginMethodTypeLayout(LoginMethodType.idpw)
						return@requestGetAuthenticator
					}
				}
			}
			6 -> {
				//생체인증화면
				var gwLoginMethod = NAProperties.shared.gwLoginMethod
				val _type: LoginMethodType = when(gwLoginMethod) {
					"0000#0002" -> LoginMethodType.bio_fingerprint
					"0000#0004" -> LoginMethodType.bio_passcode
					"0000#0008" -> LoginMethodType.bio_pattern
					else -> LoginMethodType.idpw
				}
				setLoginMethodTypeLayout(_type)
			}
			8 -> {
				setLoginMethodTypeLayout(LoginMethodType.idpw)
			}
		}
	}

	/**
	 * Stretches the biometric button group from its top to the bottom of the screen, minus the
	 * version label and the status bar. Configuration, device height, status bar and label height
	 * are read now; the group's y is read after layout.
	 */
	private fun updateFidoAuthLayout() {
		val configuration = this.getParentResources().getConfiguration()
		val authLayoutParams = loginFidoAuthGroup.getLayoutParams()

		// 버전 표시 영역 높이까지 계산에 필요
		val deviceSize = DisplayUtil.getDeviceSize(parantVC)
		val deviceHeight = deviceSize.second
		var statusbarHeight = DisplayUtil.getStatusbarHeight(parantVC)
		val vH = appVersion.height

		// post에 안 넣으면 height가 0으로 나옴
		loginFidoAuthGroup.post {
			// A y of 0 or less means the group is not laid out yet, and the size stays as it is.
			val vY = loginFidoAuthGroup.y
			if (vY <= 0f) return@post
			// Landscape uses the dimen minimum when the space below is too short. Example:
			// minHeight 300, deviceHeight 1080 and y 900 give 300. Portrait: deviceHeight 1920, y
			// 1200, label 40 and status bar 60 give 620.
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				val minHeight = getParentResources().getDimensionPixelSize(R.dimen.login_fido_auth_group_height_land)
				if (deviceHeight >= minHeight + vY) {
					authLayoutParams.height = (deviceHeight - vY).toInt() - vH - statusbarHeight
				} else {
					authLayoutParams.height = minHeight
				}
			} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				authLayoutParams.height = (deviceHeight - vY).toInt() - vH - statusbarHeight
			}

			loginFidoAuthGroup.layoutParams = authLayoutParams
		}
	}

	/**
	 * The "loginInfo" entry must be a FidoLoginInfo, or the cast throws. An empty aaID clears the
	 * biometric choice, the password and the whole form; any other aaID selects it, saves it, puts
	 * its user id in the field and fetches departments again.
	 */
	override fun selectLoginMethod(authInfo: Map<String, Any>) {
		NaLog.log("selectLoginMethod() authInfo = $authInfo")

		closedPopup()
		val info = authInfo["loginInfo"] as FidoLoginInfo
		if(info.aaID.equals("")){
			if(NAProperties.shared.fidoSelectInit != -1)
				NAProperties.shared.fidoSelectInit = 0

			NAProperties.shared.gwLoginMethod = ""
			NAProperties.shared.autoLoginFido = false
			initLoginPwd()
			NAProperties.shared.saveLoginInfo()
			initLoginData()
		} else {
			when(info.aaID) {
				"0000#0002" -> {
					NAProperties.shared.gwLoginMethod = "0000#0002"
					setLoginMethodTypeLayout(LoginMethodType.bio_fingerprint)
				}
				"0000#0004" -> {
					NAProperties.shared.gwLoginMethod = "0000#0004"
					setLoginMethodTypeLayout(LoginMethodType.bio_passcode)
				}
				"0000#0008" -> {
					NAProperties.shared.gwLoginMethod = "0000#0008"
					setLoginMethodTypeLayout(LoginMethodType.bio_pattern)
				}
			}

			NAProperties.shared.fidoSelectInit = 1
			// 계열사 목록 초기화
			NADataStore.shared.departmentList.clear()
			isNowAutoLoginProcess = false
			logoutStatus = false
			NAProperties.shared.updateFidoLoginInfo(info)
			// This overwrites the value set in the when block, so an aaID outside the three known
			// strings is still saved even though the layout did not change.
			NAProperties.shared.gwLoginMethod = info.aaID
			NAProperties.shared.autoLoginFido = true
			NAProperties.shared.saveLoginInfo()

			loginId.setText(info.userId)

			requestGetAffiliateList()
		}
	}

	/**
	 * A loaded list is reused without a server call. An empty id returns silently. A missing or
	 * invalid domain shows an alert whose confirm opens settings.
	 */
	fun requestGetAffiliateList() {
		NaLog.log(2, "requestGetAffiliateList")

		var ds = NADataStore.shared
		var dataList = ds.departmentList
		if( dataList.size > 0 ) {
			// 서버 호출 없이 이전에 수신된 데이터를 이용해서 처리한다.
			NaLog.log(2, "return AffilList size > 0")
			return;
		}
		var companyUrl = NAProperties.shared.gwDomain
		var id = loginId.text.toString();
		if (companyUrl.isNotEmpty() && isValidURL(companyUrl)) {
			if (TextUtils.isEmpty(id)) {
				NaLog.log(2, "return companyUrl, id == null ")
				return;
			}

			NaLog.log(2, "getJobList 요청")
			parantVC.showProgressView()
			NAHttpOpenAPIManager.shared.getJobList( id, NAProperties.shared.gwDomain, companyListDelegate );
		} else {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes(R.string.error_connection_message),
				Runnable { loginSettingsButtonClick() },
				false
			)
		}
	}

	/**
	 * Both branches end in processAutoLogin. When FIDO is available, the authenticators are
	 * fetched first so that allowedAAID is current; the fetch's fail path also calls the callback.
	 */
	fun checkAuthenticator() {
		if (!NAMainViewManager.parantVC.naAppPassManager.isFidoAvaliable()) {
			processAutoLogin()
		} else {
			val callback = { list: ArrayList<String> ->
				processAutoLogin()
			}
			requestGetAuthenticator(callback)
		}
	}

	/**
	 * On success it replaces parantVC.authenticators, rebuilds allowedAAID from their aaIDs, keeps
	 * the server aaid list and passes allowedAAID on. On failure it closes the spinner and passes
	 * an empty list, leaving allowedAAID unchanged.
	 */
	private fun requestGetAuthenticator(successWork: (ArrayList<String>) -> Unit) {
		NaLog.log("UILogin requestGetAuthenticator()")

		val authenticatorInfo = AuthenticatorInfo()

		authenticatorInfo.userID = NAProperties.shared.userId

		authenticatorInfo.empId = NAProperties.shared.empId
		authenticatorInfo.reqType = "APP"
		authenticatorInfo.deviceID = DeviceUtil.getDeviceId( parantVC );
		authenticatorInfo.lang = NAProperties.shared.currLanguage

		NAMainViewManager.parantVC.naAppPassManager.getRegisteredAuthenticators(
			authenticatorInfo,
			object : NAAppPassManager.NAAppPassAuthenticatorResult {
					override fun success(result: String, deviceInfo: List<RespAuthenticator>, aaid: List<String>) {
						NAMainViewManager.parantVC.authenticators = deviceInfo

						var list = arrayListOf<String>()

						NAMainViewManager.parantVC.authenticators.forEach {
							list.add(it.aaID)
						}
						allowedAAID = list
						_serverAAID = aaid

						successWork(allowedAAID)
					}
					override fun fail(
						result: String,
						responseInfo: com.cyvotec.naonpasslib.fido.http.ResponseInfo
					) {
						parantVC.closeProgressView()
						successWork(arrayListOf<String>())
					}
			}
		)
	}

	/**
	 * Builds the request from the saved method, user, department and facet id, restricted to the
	 * given AAIDs. Success shows the launcher and logs in with the returned token and the
	 * manager's keyID; failure shows the form.
	 */
	private fun requestAuth(authenticators: ArrayList<String>, autoLogin: Boolean = false) {
		NaLog.log("UILogin requestAuth()")

		val authInfo = AuthenticatorInfo()
		authInfo.aaID = NAProperties.shared.gwLoginMethod
		authInfo.userID = NAProperties.shared.userId
		authInfo.deptId = NAProperties.shared.deptId
		authInfo.empId = NAProperties.shared.empId
		authInfo.reqType = "APP"
		authInfo.deviceID = DeviceUtil.getDeviceId( parantVC );
		authInfo.createFacetID(parantVC)
		authInfo.lang = NAProperties.shared.currLanguage;
		authInfo.allowedAuthenticators = authenticators

		authInfo.loginInfo = NAProperties.shared.toFidoLoginInfo()

		NAMainViewManager.parantVC.naAppPassManager.authentication(parantVC as Activity, authInfo,
			object : NAAppPassManager.NAAppPassResult {
				override fun success(result: String, deviceInfo: com.cyvotec.naonpasslib.fido.http.ResponseInfo) {
					val userCompanyURL = NAProperties.shared.userCompanyURL
					val domain = NAProperties.shared.gwDomain
					val keyID = NAMainViewManager.parantVC.naAppPassManager.authenticatorInfo.keyID
					setLoginMainViewLayout(LoginMainViewType.launcher)
					parantVC.showProgressView()
					NAHttpOpenAPIManager.shared.loginFido(userCompanyURL, domain, deviceInfo.token, keyID, loginFidoDelegate)
				}
				override fun fail(result: String, deviceInfo: com.cyvotec.naonpasslib.fido.http.ResponseInfo) {
					setLoginMainViewLayout(LoginMainViewType.login)
				}
			}
		)

	}

	/**
	 * Needs the department list first, and returns without any change until it is loaded. It then
	 * stops on the form unless an FAU push is pending or the department allows FIDO.
	 */
	private fun requestFidoAutoLogin() {
		NaLog.log("${viewTag} requestFidoAutoLogin()")

		if(!isAffiliatesListCheck) {
			NaLog.log(">>> 겸직부서 요청이 필요함")
			return
		}

		if (!isFAU && !NAProperties.shared.fidoAuthYN) {
			NaLog.log(">>> 생체인증 사용안함")
			setLoginMainViewLayout(LoginMainViewType.login)
			return
		}

		hideKeyboardAll()

		val authenticatorInfo = AuthenticatorInfo()

		authenticatorInfo.userID = NAProperties.shared.userId;
		authenticatorInfo.empId = NAProperties.shared.empId
		authenticatorInfo.reqType = "APP"
		authenticatorInfo.deviceID = DeviceUtil.getDeviceId( parantVC );
		authenticatorInfo.lang = NAProperties.shared.currLanguage
		authenticatorInfo.loginInfo = NAProperties.shared.toFidoLoginInfo()

		NAMainViewManager.parantVC.naAppPassManager.getRegisteredAuthenticators(
			authenticatorInfo,
			object : NAAppPassManager.NAAppPassAuthenticatorResult {
				override fun success(result: String, deviceInfo: List<RespAuthenticator>, aaid: List<String>) {
					parantVC.closeProgressView()

					NAMainViewManager.parantVC.authenticators = deviceInfo

					var lastSelectedID = NAProperties.shared.gwLoginMethod

					var list = arrayListOf<String>()

					NAMainViewManager.parantVC.authenticators.forEach {
						list.add(it.aaID)
					}
					allowedAAID = list

					// allowedAAID and list are the same object here, so the test only checks for a
					// non-empty list. Example: [A, B] with saved method B authenticates, while a
					// saved "" resets to the form.
					if(allowedAAID.size > 0 && list.size > 0) {
						var chk = false
						list.forEach {
							if(it == lastSelectedID) chk = true
						}

						if(chk)
							requestAuth(allowedAAID, autoLogin = true)
						else { // 사용 불가능 단말..
							loginPw.setText("")
							NAProperties.shared.password = ""
							NAProperties.shared.gwLoginMethod = ""
							autologinBtn.setSelected( false )
							NAProperties.shared.autoLogin = false
							if(NAProperties.shared.fidoSelectInit > -1)
								NAProperties.shared.fidoSelectInit = 0

							showKeyboarAndrequestFocus()
							setLoginMainViewLayout(LoginMainViewType.login)
						}

						return
					} else {
						// No authenticators are registered, so every biometric and password
						// auto-login setting is cleared and the id/pw layout is shown.
						NaLog.log(">>> 허용된 단말 없음")

						loginPw.setText("")
						NAProperties.shared.password = ""
						autologinBtn.setSelected( false )
						NAProperties.shared.autoLogin = false
						if(NAProperties.shared.fidoSelectInit > -1)
							NAProperties.shared.fidoSelectInit = 0
						NAProperties.shared.gwLoginMethod = ""

						setLoginMethodTypeLayout(LoginMethodType.idpw)
						setLoginMainViewLayout(LoginMainViewType.login)
					}
				}
				// A failed fetch shows the form and a generic server error with "(result : 500)"
				// added.
				override fun fail(result: String, deviceInfo: com.cyvotec.naonpasslib.fido.http.ResponseInfo) {
					setLoginMainViewLayout(LoginMainViewType.login)
					parantVC.showAlertMessage(
						getStringRes(R.string.Information),
						(getStringRes(R.string.error_default_server_message) + "(result : 500)").trimIndent())
				}
			}
		)
	}

	/**
	 * Closes keyboards, shows the form and picks a message by testing resultCode first and
	 * statusCode after. Example: resultCode "-14" with status 500 shows the wrong id/password
	 * text. Every path ends by clearing the stored password and auto-login.
	 */
	private fun responseErrorLogin(responseInfo: ResponseInfo) {
		NaLog.log("responseErrorLogin")
		// 키보드 닫기
		loginId.closeKeyboard(getContext())
		loginPw.closeKeyboard(getContext())
		// 에러메시지 표시
		setLoginMainViewLayout(LoginMainViewType.login)
		var resultMsg: String? = responseInfo.resultMsg
		val resultCode = responseInfo.resultCode
		// A null or empty server message is replaced by the default server error text before any
		// branch uses it.
		if (resultMsg == null || resultMsg.equals("")) {
			resultMsg = getStringRes( R.string.error_default_server_message )
		}
		if (resultCode == "-1" || resultCode == "-13") {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes( R.string.error_not_found_loginreqpage )
			)
		} else if (resultCode == "-14") {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes( R.string.login_error_incorrect_idorpass )
			)
		} else if (resultCode == "02") {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes( R.string.login_error_not_groupware_user)
			)
		} else if(resultCode == "1003" ) { // 패스워드 만료
			// Codes 1003 and 1004 both open the expired-password dialog, whose confirm starts
			// PasswordExpActivity.
			showPasswordExfiredAlertDialog(resultMsg)
		} else if(resultCode == "1004" ) { // 패스워드 만료
			showPasswordExfiredAlertDialog(resultMsg)
		} else if(resultCode == "81" ) {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				resultMsg
			)
		} else if(resultCode == "82" ) {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				resultMsg
			)
		} else if( responseInfo.statusCode == 1502 ) { // 접속 에러
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes( R.string.error_connection_message ),
				Runnable { loginSettingsButtonClick() },
				false
			)
		} else if( responseInfo.statusCode == 1501 ) { // 도메인 에러
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes( R.string.domain_error ),
				Runnable { loginSettingsButtonClick() }
			)
		} else if( responseInfo.statusCode >= 500 ) { //서버에러
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				getStringRes( R.string.server_error )
			)
		} else if(resultCode == "-15") {
			// 아이디, 비밀번호, 자동로그인 초기화
			loginId.setText("")
			loginPw.setText("")
			autologinBtn.setSelected(false)

			NAProperties.shared.userId = ""
			NAProperties.shared.password = ""
			NAProperties.shared.autoLogin = false

			loginId.editText?.requestFocus()

			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				(resultMsg)
			)

		} else {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				resultMsg
			)

		}
		// This reset runs after every branch above, including the expired-password dialog.
		NaLog.log("로그인실패시 인증정보 초기화")
		loginPw.setText("")
		autologinBtn.setSelected(false)
		NAProperties.shared.password = ""
		NAProperties.shared.autoLogin = false
	}

	/**
	 * 회사 리스트 수신 후 처리
	 *
	 */
	private fun responseSuccessAffiliatesList() {
		// A saved department missing from the new list is dropped. With more than one department,
		// auto-login is also turned off; with a single one it stays.
		NaLog.log("responseSuccessAffiliatesList")
		// 저장된 부서가 수신된 목록에 없으면 초기화한다.
		if (NADataStore.shared.findDepartment(NAProperties.shared.deptId) == null) {
			NAProperties.shared.deptId= ""
			if (NADataStore.shared.departmentList.size > 1) {
				NAProperties.shared.autoLogin = false
			}
		}
		NaLog.log( "<< NAProperties.shared.deptId = " + NAProperties.shared.deptId + " " )

		// 적용할 정보 확인한다.
		var userInfo = NAProperties.shared.findLoginInfo(NAProperties.shared.gwDomain, loginId.text.toString());
		NaLog.log("userInfo deptId = ${userInfo?.deptId ?: "없음"}")
		NaLog.log("NAProperties deptId = ${NAProperties.shared.deptId}")
		val deptId = userInfo?.deptId ?: NAProperties.shared.deptId
		updateAffiliatesName( deptId )

		userInfo?.let { updateLoginInfo(it) }

		val loginIdText = loginId.text.toString();
		NAProperties.shared.userId = loginIdText;

		var ds = NADataStore.shared
		var dataList = ds.departmentList
		// 데이터 유무에 따라 처리
		if( dataList.size > 0 ) {
			updateAffiliateComboBox(true)
		} else {
			updateAffiliateComboBox(false)
		}

		// 아이디가 없으면 아이디 입력, 있으면 패스워드 입력에 포커스
		if (loginId.text.isEmpty()) {
			val edit = loginId.getEditText()
			edit?.requestFocus()
		} else {
			val edit = loginPw.getEditText()
			edit?.requestFocus()
		}
		// This must be set before checkAuthenticator below, because processAutoLogin and
		// requestFidoAutoLogin do nothing while it is false.
		isAffiliatesListCheck = true

		NAMainViewManager.parantVC.fidoInit()

		var companyurl = NAProperties.shared.userCompanyURL
		var size = DisplayUtil.getScreenSize(parantVC)

		// 모바일이미지 요청
		NAHttpOpenAPIManager.shared.getMobileImageInfo( companyurl, size, logoDelegate  )

		// Runs after the image request is sent, without waiting for its response.
		checkAuthenticator()
	}

	/**
	 * Hides the combo and shows the form. The alert appears only if an id was typed. Then id,
	 * password, saved user and auto-login are cleared, and isAffiliatesListCheck stays false.
	 */
	private fun responseErrorAffiliatesList(responseInfo: ResponseInfo) {
		NaLog.log("responseErrorAffiliatesList")
		var resultCode = responseInfo.resultCode
		var resultMsg: String? = responseInfo.resultMsg
		if (resultMsg == null || resultMsg.equals("")) {
			resultMsg = getStringRes( R.string.error_default_server_message );
		}

		val message: String = resultMsg;

		// 부서 선택 항목 설정
		updateAffiliateComboBox( false )
		setLoginMainViewLayout(LoginMainViewType.login)

		// 로그인 아이디가 있으면 메시지 표시
		if (loginId.editText.length() > 0) {
			parantVC.showAlertMessage(
				getStringRes(R.string.Information),
				message
			)
		}

		loginId.setText("")
		loginPw.setText("")
		autologinBtn.isSelected = false
		NAProperties.shared.userId = ""
		NAProperties.shared.password = ""
		NAProperties.shared.autoLogin = false

		val edit = loginId.getEditText()
		edit?.requestFocus()
	}

	/**
	 * secuCertCheckYn 값이 true이면 서버에 2차 인증 설정을 요청하고,
	 * 아니면 2차 인증 정보를 초기화하고 로그인 성공 처리한다.
	 */
	private fun checkM2ndAuth() {
		// The second-factor config request answers through NALoginViewCheckM2ndAuthClosure;
		// without the check, the second-factor values are cleared and login continues.
		NaLog.log("checkM2ndAuth()")
		if (NAProperties.shared.secuCertCheckYn) {
			NaLog.log("// 2차 인증 정보를 요청한다.")

			NAHttpOpenAPIManager.shared.checkSecuCertConfig(
				NAProperties.shared.gwDomain,
				NAProperties.shared.userId,
				NAProperties.shared.deptId,
				NALoginViewCheckM2ndAuthClosure(this)
			)
		} else {
			NAProperties.shared.isGwIpBlocking = false
			NAProperties.shared.isSecuCertUseYn = false
			NAProperties.shared.secuCertURL = ""

			responseSuccessLogin()
		}
	}

	/**
	 * Saves the id and password, then lets fidoLoginRegisterCheck decide between the main screen,
	 * a FIDO login, waiting, or the form. closeProgressView runs once fidoLoginRegisterCheck
	 * returns, whether or not its callback has run.
	 */
	fun responseSuccessLogin() {
		NaLog.log("responseSuccessLogin")
		try {
			hideKeyboardAll()

			NAProperties.shared.userId = loginId.text.toString()

			var pw = loginPw.text.toString()
			// A typed password shorter than 30 characters is stored hashed; anything else is
			// stored as it is. Example: typed "pass1234" is hashed, while a value restored by
			// initializeView (userInputPwd false) is stored unchanged.
			if(pw.length < 30 && userInputPwd)  {
				NaLog.log("SHA256 암호화!!!")
				NAProperties.shared.password = FidoManager.getSHA256(pw)
			} else {
				NaLog.log("이미 SHA256  암호....")
				NAProperties.shared.password = pw
			}

			// 생체인증 등록 상태 확인 후 처리
			NAMainViewManager.parantVC.fidoLoginRegisterCheck { result, deviceInfo ->
				NaLog.log("fidoLoginRegisterCheck response() it = $result")
				NAMainViewManager.parantVC._callbackResult = null

				when(result) {
					FidoCallbackResult.cancelPopupOkBtnAndGotoMain, FidoCallbackResult.notRegPersonalEmailAndGotoMain-> {
						//사용자가 생체인증 팝업에서 '아니오' 버튼을 클릭했지만 로그인 처리는 해야 된다.
						goToMain();
					}
					FidoCallbackResult.checkDoneAndGotoMain -> {
						goToMain();
					}
					// A registration that completes inside the check continues straight into a
					// FIDO login with the returned token and keyID.
					FidoCallbackResult.regSuccessAndLogin -> {
						setLoginMainViewLayout(LoginMainViewType.launcher)
						parantVC.showProgressView()
						val userCompanyURL = NAProperties.shared.userCompanyURL
						val domain = NAProperties.shared.gwDomain
						val token = deviceInfo?.get("token")?:""
						val keyID = deviceInfo?.get("keyID")?:""
						NAHttpOpenAPIManager.shared.loginFido(userCompanyURL, domain, token, keyID, loginFidoDelegate)
					}

					FidoCallbackResult.persionalAuthFailed -> {
						// 팝업을 닫지 않고 재시도를 기다린다.
					}

					else -> {
						initLoginPwd()
						setLoginMainViewLayout(LoginMainViewType.login)
					}
				}
			}
		} catch(ex: Exception) {
			// Exceptions are only logged; the spinner is still closed below.
			NaLog.log(">>> " + ex)
		}
		parantVC.closeProgressView()
	}

	/**
	 * Stores the id, makes auto-login follow the checkbox, and goes to the main screen; on an
	 * exception it only closes the spinner.
	 */
	private fun responseSuccessLoginFido() {
		NaLog.log(2, "responseSuccessLoginFido")
		try {
			NAProperties.shared.userId = loginId.text.toString()
			if(autologinBtn.isSelected) {
				NAProperties.shared.autoLogin = true
				NaLog.log(2, "자동 로그인 설정 true")
			} else {
				NAProperties.shared.autoLogin = false
				NaLog.log(2, "자동 로그인 설정 false")
			}

			goToMain()
		} catch (ex: Exception) {
			parantVC.closeProgressView()
			NaLog.log(">>> " + ex);
		}
	}

	/**
	 * For each image, the SHA-1 of the first part of the local file is compared with the server
	 * hash. A missing file or a different hash queues a download; a match applies the local file
	 * at once. Colors are applied next, then downloads start.
	 */
	private fun responseSuccessMobileImageInfo() {
		NaLog.log(2, "responseSuccessMobileImageInfo")
		downloadList.clear()
		val imageInfo  = MobileImageInfoMaganger.getInstance().getMobileImageInfo();

		// 다운로드 받아야 할 항목 확인 처리
		if (imageInfo != null && imageInfo.getImageInfoList() != null) {
			val imageInfoList = imageInfo.getImageInfoList()
			val it = imageInfoList.keys.iterator()
			while (it.hasNext()) {
				val key = it.next()!!.toString()
				val value = imageInfoList.get(key)
				if (value != null) {
					NaLog.log("imageInfo = ${value}")
					val filePath = ConstDefine.mobileImagePath + "/" + value.fileName
					NaLog.log("filePath = ${filePath}")
					var isFiledownload = false
					if (Util.IsFileExist(null, filePath)) {
						val imageData = Util.LoadByteFileFromSdcard(null, filePath);
						NaLog.log("imageData = ${imageData}")

						if (imageData != null) {
							// 파일 앞부분 최대 2KB로 해시를 비교한다.
							var hashDataLen = 2 * 1024;
							if (imageData!!.size < hashDataLen) {
								hashDataLen = imageData!!.size;
							}

							var localHash = SHA1Encoder.encode(imageData, hashDataLen);
							NaLog.log("localHash = ${localHash}")
							NaLog.log("imageInfo.hash = ${value.hash}")
							isFiledownload = (value.hash != localHash)
							NaLog.log("isFiledownload = ${isFiledownload}")
						}
					} else {
						isFiledownload = true
					}

					if (isFiledownload == true) {
						val item = FileDownloadItem();
						val fileName = value.fileName;
						item.fileId = value.useCode;
						item.fileName = fileName;
						item.fileUrl = value.url;
						item.extention = value.getFileExtention(fileName);

						item.fileDownloadPath = ConstDefine.mobileImagePath;
						downloadList.add(item);
						NaLog.log("downloadList = ${downloadList}")
					} else {
						updateDownloadMobileImage(filePath, value.useCode);
					}
				}
			}
		}

		// 다운로드 항목이 있으면 처리
		NaLog.log("Logo downloadList = ${downloadList}");
		NaLog.log("downloadList size = ${downloadList.size}");

		updateDefaultColor()

		var manager = FileDownloadManager(getContext())
		manager.setOnFileDownloadListener(object : OnFileDownloadListener {
			override fun onDownloadStatus(proccess: Int, index: Int, percent: Int) {
				// 3: 다운로드 완료
				if (proccess == FileDownloadManager.COMPLETE) {
					val item = downloadList.get(index);
					val filePath = item.fileDownloadPath.toString() + "/" + item.fileName;
					updateDownloadMobileImage(filePath, item.fileId);
				}
			}

			override fun onDownloadCanceled(index: Int) {
				NaLog.log("onDownloadCanceled = ${index}")
			}
		})

		manager.startFileDownload(downloadList);
	}

	/**
	 * 로그인화면에 표시할 모바일이미지 에러처리
	 */
	private fun responseErrorMobileImageInfo() {
		// Both fallbacks reload the cached MobileImageInfo, so images and colors saved by earlier
		// runs still apply when this request fails.
		NaLog.log(2, "responseErrorMobileImageInfo")
		updateDefaultMobileImage();
		updateDefaultColor();
	}

	/**
	 * 2차 인증여부를 확인하는 요청에 대한 응답에서 에러를 처리한다.
	 */
	fun responseErrorSecuCertConfig(responseInfo:ResponseInfo)
	{
		// Same reset as the end of responseErrorLogin, but the server message, or the default
		// text, is always shown.
		NaLog.log("responseErrorSecuCertConfig")

		// 키보드 닫기
		loginId.closeKeyboard(getContext())
		loginPw.closeKeyboard(getContext())

		// 에러메시지 표시
		setLoginMainViewLayout(LoginMainViewType.login)
		var resultMsg: String? = responseInfo.resultMsg;
		if (resultMsg == null || resultMsg.equals("")) {
			resultMsg = getStringRes( R.string.error_default_server_message )
		}
		parantVC.showAlertMessage(
			getStringRes(R.string.Information),
			(resultMsg)
		)
		// 인증정보 초기화
		loginPw.setText("")
		autologinBtn.isSelected = false
		NAProperties.shared.password = ""
		NAProperties.shared.autoLogin = false
	}

	/**
	 * Opens the keyboard on the id field if it is empty, else on the password field if that is
	 * empty; with both filled nothing happens.
	 */
	private fun showKeyboarAndrequestFocus() {
		// 비어 있는 입력란에 키보드 표시
		var text = loginId.getText()
		if (text.length == 0) {
			loginId.showKeyboard(getContext())
		} else {
			text = loginPw.getText()
			if (text.length == 0) {
				loginPw.showKeyboard(getContext())
			}
		}
	}

	/**
	 * Starts M2ndAuthActivity for a result with request code M2_AUTH_WEBVIEW and a slide-up
	 * animation.
	 */
	fun showOTPPage() {
		NaLog.log("showOTPPage()");

		val intent = Intent(parantVC, M2ndAuthActivity::class.java);
		parantVC.startActivityForResult(intent, ConstDefine.RequestCode.M2_AUTH_WEBVIEW);
		parantVC.overridePendingTransition(
			R.anim.push_up_in,
			R.anim.push_up_out
		)
	}

	// 로그인 입력 정보와 사용자 저장정보를 초기화한다.
	fun initLoginData(){

		// Clearing isAffiliatesListCheck and the department list makes the next auto-login wait
		// for a fresh fetch; the skin, start and shortcut indexes and the mobile domains are reset
		// too.
		parantVC.closeProgressView()

		hideKeyboardAll()

		isAffiliatesListCheck = false
		isNowAutoLoginProcess = false

		updateAffiliateComboBox( false )

		loginId.setText( "" )
		loginPw.setText( "" )

		autologinBtn.isSelected = false

		// 사용자 저장정보 초기화
		NAProperties.shared.userId = "";
		NAProperties.shared.password = ""
		NAProperties.shared.empId = ""
		NAProperties.shared.cmpId = ""
		NAProperties.shared.deptId = ""
		NAProperties.shared.autoLogin = false
		NAProperties.shared.gwMobilePushDomain = ""
		NAProperties.shared.gwMobileDomain = ""
		NAProperties.shared.skinColorIndex = 0
		NAProperties.shared.startScreenIndex = 0
		NAProperties.shared.shortcutScreenIndex = 0
		NAProperties.shared.gwLoginMethod = "";
		NAProperties.shared.deptName = ""

		// 패스워드 설정 리스트 및 설정값 타입 초기화
		if(NAProperties.shared.fidoSelectInit != -1)
			NAProperties.shared.fidoSelectInit = 0
		// 계열사 목록 초기화
		NADataStore.shared.departmentList.clear()
		setLoginMethodTypeLayout(LoginMethodType.idpw)

		loginId.requestFocus()
	}

	/**
	 * Clears only the password and auto-login; the id, department and biometric choice stay.
	 */
	fun initLoginPwd(){
		loginPw.setText("")
		autologinBtn.setSelected(false)
		NAProperties.shared.password = ""
		NAProperties.shared.autoLogin = false
	}

	override fun onFragmentActivityResume(intent: Intent) {
	}


	/**
	 * An empty message falls back to the expired-password text; the confirm opens
	 * PasswordExpActivity for a result with PASSWORD_WEBVIEW.
	 */
	private fun showPasswordExfiredAlertDialog(msg: String) {
		parantVC.showAlertMessage(
			getStringRes(R.string.Information),
			(if(msg == "") getStringRes(R.string.login_exfired_password) else msg),
			Runnable {
				// 비밀번호 변경 요청
				val intent = Intent( parantVC, PasswordExpActivity::class.java);
				parantVC.startActivityForResult(intent, ConstDefine.RequestCode.PASSWORD_WEBVIEW)
				parantVC.overridePendingTransition(
					R.anim.push_up_in,
					R.anim.push_up_out
				)
			}
		)
	}


	/**
	 * Defaults build a normal, non-logout login screen: logoutResult -1 matches no logout branch,
	 * and a null message is read as "". The view is tagged "NALoginView" and is not added to the
	 * back stack.
	 */
	companion object {
		@JvmStatic
		fun newInstance(
			isLogoutStatus: Boolean = false,
			logoutResult: Int = -1,
			message: String? = null
		) =

			NALoginView().apply {
				arguments = Bundle().apply {
					putString(NAView.InstanceKey.VIEWTAG, "NALoginView")
					putString(NAView.InstanceKey.STATUS, DispStatus.login.name)
					putBoolean(NAView.InstanceKey.TOBACKSTACK, false)
					putBoolean("isLogoutStatus", isLogoutStatus)
					putInt("logoutResult", logoutResult)
					putString("jwtErrorMessage", message)
				}
			}
	}
}
