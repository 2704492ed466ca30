/*
 * Hosts the main activity: it drives startup, routes the back key, dispatches activity results,
 * and runs the biometric (FIDO) registration and PC-authentication flows. Startup goes through
 * onCreate and then createView, which shows the intro view, checks permissions and then either
 * starts the AppCare check or calls checkDomain. goToMain is the step that replaces the intro with
 * the login or web view. File pickers, uploads, email verification and second-factor screens all
 * report back through onActivityResult, which branches on the request code. The FIDO entry points
 * store a completion, a flow status and a selected AAID in shared fields. Later dialog, email-auth
 * and registration callbacks report through that stored completion, so each new entry point
 * replaces the previous flow's state.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.cyvotec.framework.datastore.SkinColorStore
import com.cyvotec.framework.webkit.NACallbackContext
import com.cyvotec.framework.webkit.NAWebChromeClient
import com.cyvotec.framework.webkit.plugins.fido.FidoManager
import com.cyvotec.framework.webkit.plugins.fido.UIEmailAuthActivity
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.biz.BizDefine
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.PermisionsCheck
import com.cyvotec.gwwebmsgr.common.ShareFileManager
import com.cyvotec.gwwebmsgr.datastore.DataStore
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.gwwebmsgr.ui.IntroFragment
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity
import com.cyvotec.gwwebmsgr.ui.MainWebviewFragment
import com.cyvotec.naonappcare.NaonAppCareManager
import com.cyvotec.naonappcare.NaonAppCareResponse
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.NAAppPassManager.NAAppPassAuthenticatorResult
import com.cyvotec.naonpasslib.fido.NAAppPassManager.NAAppPassResult
import com.cyvotec.naonpasslib.fido.common.DeviceUtil
import com.cyvotec.naonpasslib.fido.datastore.FIDO_VERSION
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.common.BaseCoroutineScope
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.components.NAViewController
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.FidoCallbackResult
import com.cyvotec.oneui.datastore.FidoStatus
import com.cyvotec.oneui.datastore.LoginMainViewType
import com.cyvotec.oneui.datastore.NADataStore
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder
import com.cyvotec.oneui.http.NAHttpOpenAPIDelegate
import com.cyvotec.oneui.http.NAHttpOpenAPIManager
import com.cyvotec.oneui.push.NAFcmPushData
import com.cyvotec.oneui.push.NAFidoAuthBody
import com.cyvotec.oneui.push.NAPushManager

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import com.cyvotec.oneui.filedownload.FileDownloadItem

import org.json.JSONArray
import org.json.JSONException

import kotlin.coroutines.CoroutineContext

open class NAMainViewController : NAViewController(), NaonAppCareResponse
        , BaseCoroutineScope {

    // Static handle to the latest instance, assigned in createView. Reading it before any
    // createView has run throws UninitializedPropertyAccessException, and a newer instance
    // overwrites it.
    companion object {
        @JvmStatic
        lateinit var activity: NAMainViewController
    }

    // The lazy delegate calls getInstance once per controller, on first access, so fidoInit and
    // the later FIDO calls all go through the same manager reference.
    val naAppPassManager: NAAppPassManager by lazy { NAAppPassManager.getInstance(this) }
    // Completion stored by fidoLoginRegisterCheck, fidoSettingRegisterCheck and
    // fidoPCAuthPushCheck. Every later FIDO outcome (dialogs, email auth, lookups, registration)
    // is delivered to whichever completion was stored last. While it is null, each report is
    // skipped.
    var _callbackResult: ((FidoCallbackResult, Map<String, String>?) -> Unit)? = null

    // Push payload kept by fidoPCAuthPushCheck and handed to reqFidoAutenticationFromPC.
    var _fcmPushData: NAFcmPushData? = null
    var _isFidoPCAuthStatus: Boolean = false

    // Stays null unless BizDefine.USE_APPCARE_LIB is on. The delayed checkApp1 calls dereference
    // it with !!, and they are only posted under that same flag.
    private var appCareManager: NaonAppCareManager? = null

    // Its only callback is onFragmentActivityResume, invoked from onResume and from the push
    // broadcast receiver. goToMain installs the login view or web view fragment here.
    var mOnKeyBackPressedListener : onKeyBackPressedListener? = null
    // Created by showVersionCheckAlertDialogNew and set back to null when the update is declined.
    internal var mProgressDialog: ProgressDialog? = null

    // Web-side callback waiting for the FILE_UPLOAD_VIEW result. onActivityResult answers it at
    // most once and then clears it.
    var uploadCallback: NACallbackContext? = null

    // Filled with the registered authenticators returned by the lookup during PC authentication.
    var authenticators: List<RespAuthenticator> = ArrayList()
    // AAIDs allowed by the server, copied from the lookup result and passed to requestFidoPCAuth
    // as the allowed authenticators.
    var allowedAAID : ArrayList<String> = ArrayList()
    // Bound to the looper of the thread that constructs the activity, which is the main thread. It
    // delays the AppCare check by 1000 ms.
    private val mHandler = android.os.Handler()

    internal val downloadList = ArrayList<FileDownloadItem>()

    override val job: Job = Job()

    override var coroutineExceptionHandler: CoroutineExceptionHandler = NAMainViewControllerSpecialInlinedCoroutineExceptionHandlerClosure(CoroutineExceptionHandler)
    // Combines the main dispatcher, this job and the exception handler. Coroutines started in this
    // scope run on the UI thread, are children of job, and send uncaught exceptions to the
    // handler.
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job + coroutineExceptionHandler

    override fun releaseCoroutine() {
    }

    // Implemented by the view that goToMain installs. The cast there throws ClassCastException if
    // the view does not implement this interface.
    open interface onKeyBackPressedListener {
        fun onFragmentActivityResume(intent: Intent);
    }

    fun setOnKeyBackPressedListener(listener: onKeyBackPressedListener?) {
        mOnKeyBackPressedListener = listener
    }

    // Runs before createView. It configures AppCare when that library is enabled, ties WebView
    // debugging to dev mode, makes sure the download, mobile image and clipboard directories
    // exist, and trims the dev log file.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The AppCare manager is only configured here. Its first check starts later, from
        // createView or from onRequestPermissionsResult.
        if(BizDefine.USE_APPCARE_LIB) {
            appCareManager = NaonAppCareManager.getInstance()
            if (appCareManager != null) {
                appCareManager!!.setUseAppcareCheck(BizDefine.USE_APPCARECHECK)
            }

            if (appCareManager != null) {
                appCareManager!!.setContexts(
                    this, "appcare.example", "YOUR_APPCARE_APP_ID",
                    "", false, 21
                )
            }
        }

        // 웹디버깅 설정
        val config = NAProperties.shared
        // This setting applies to every WebView in the process, so remote debugging is on exactly
        // when dev mode is set.
        WebView.setWebContentsDebuggingEnabled(config.isDevMode)

        // 다운로드 경로 확인
        val downloadDir = File(ConstDefine.downloadRoot)
        // mkdir creates only the last path element, so the parent of each directory must already
        // exist. The boolean result is not checked.
        if (!downloadDir.exists()) {
            downloadDir.mkdir()
        }

        val mobileImagePath = File(ConstDefine.mobileImagePath)
        if (!mobileImagePath.exists()) {
            mobileImagePath.mkdir()
        }

        // 클립보드 이미지 저장되는 다운로드 경로 확인
        val clipdataDin = File(ClipDataManager.shared.downloadRoot)
        if (!clipdataDin.exists()) {
            clipdataDin.mkdir()
        }

        // 개발모드 일때는 5M 용량을 최대로 정한다.
        config.let{
            // A log file of 5 * 1024 * 1024 bytes or more is deleted outright. For example, a
            // 6,000,000-byte file is removed and a 5,000,000-byte file is kept. Any exception,
            // including one from getLogfile, is swallowed so startup continues.
            if (it.isDevMode) {
                try {
                    val logFile = NaLog.getLogfile()

                    NaLog.log("logFile = $logFile")

                    if (logFile.exists()) {
                        if (logFile.length() >= 5242880) {
                            NaLog.log("로그 파일 삭제....")
                            logFile.delete()
                        }
                    }
                }catch (e : Exception) {
                }
            }
        }
    }

    // Builds the main screen and starts the startup chain. The order is: publish the instance,
    // configure push, cookies, skin and user agent, inflate the layout, register the receiver,
    // read the launch intent, add the intro view, then check permissions.
    override fun createView() {
        super.createView()

        // Published before any child view is added, so static users of activity see this instance
        // from here on.
        activity = this@NAMainViewController
        NAMainViewManager.setParantViewController(this@NAMainViewController)
        // Reset first, then set again below from the launch intent's isClip extra.
        ClipDataManager.shared.isClipShare = false

        // 서버푸쉬 모드로 설정한다.
        val config = PropertyDataStore.NC()
        config.setPushModeServer("FCM")

        // 쿠키저장 스토어를 활성화한다.
        CookieManager.getInstance().setAcceptCookie(true)

        // 스킨정보 초기상태 구성
        SkinColorStore.getInstance().setContext(this)

        // 웹뷰 UserAgent 설정
        val web = WebView(this)
        // A throwaway WebView supplies the default user agent. The custom agent is that string,
        // then a semicolon, then ConstDefine.AppUserAgent, and it is stored globally for web views
        // created later.
        val settings = web.settings
        val customUA = settings.userAgentString + ";" + ConstDefine.AppUserAgent
        ConstDefine.webviewUserAgent = customUA

        setContentView(R.layout.fragment_main_activity)

        // Receives the push-message broadcast. The action string must match the check inside
        // mBroadcastReceiver, and onDestroy unregisters it.
        val filter = IntentFilter()
        filter.addAction("com.cyvotec.gwwebmsgr.broadcast.PushMessageRecieved")
        registerReceiver(mBroadcastReceiver, filter)

        // 클릭 정보에 따른 수신처리
        val intent = intent

        // A push payload that launched the activity is parsed, marked as clicked and parked in
        // NADataStore instead of being handled now. pushMsgReceived clears it for FAU pushes.
        if (intent != null) {
            val customData = intent.getStringExtra("customData")
            if (customData != null) {
                NaLog.log("onCreate customData 전달...")
                val nadata = NAPushManager.parsePushData(customData)
                nadata.isNotiClicked = true
                NADataStore.shared.fcmPushData = nadata
            }
        }

        // 파일공유
        ShareFileManager.shared.cr = contentResolver
        // getShareData reads through the content resolver, so cr is assigned before it is called.
        ShareFileManager.shared.getShareData(getIntent(), this)

        DataStore.getLangaugeList().loadLanguageInfo()

        var isClip = false

        if (intent != null) {
            isClip = intent.getBooleanExtra("isClip", false)
        }

        // A clip launch turns off regular file sharing, so only the clipboard share path stays
        // active.
        if(isClip) {
            ShareFileManager.shared.isShare = false
            ClipDataManager.shared.isClipShare = true
        } else {
            ClipDataManager.shared.isClipShare = false
        }

        // The intro view is added first. goToMain later finds it by the "IntroFragment" tag and
        // removes it.
        addChildView(IntroFragment.newInstance())

        // Startup continues here only when both permission checks pass. Otherwise nothing further
        // starts until onRequestPermissionsResult arrives.
        if(BizDefine.USE_APPCARE_LIB) {
            if (PermisionsCheck.login(this) && PermisionsCheck.audio(this)) {
                // The progress view stays up through the one-second delay and the AppCare check.
                // appCareCheckResult or appCareCheckError closes it.
                showProgressView()
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        appCareManager!!.checkApp1()
                    }
                }, 1000)
            }
        } else {
            if (PermisionsCheck.login(this) && PermisionsCheck.audio(this)) {
                checkDomain()
            }
        }
    }

    // Handles an intent delivered to the running activity. It stops duplicate launcher starts,
    // processes push clicks under native login, refreshes shared files, and stores the intent for
    // later getIntent calls.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        NaLog.debug("isTaskRoot = " + isTaskRoot())

        // If this activity is not the task root and the intent is a launcher MAIN, this instance
        // finishes so that a second copy is not kept.
        if (intent != null) {
            //런처 아이콘을 통해 인입된 경우 이중으로 생성되는거 방지
            if (!this.isTaskRoot
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.action != null
                && Intent.ACTION_MAIN == intent.action
            ) {
                NaLog.log(2, "-------     런처 아이콘 클릭 시 이중 생성 방지    ----------")
                finish()
                return
            }
        }

        // 네이티브 로그인 인 경우 푸쉬코드 파싱 처리
        val config = PropertyDataStore.NC()

        NaLog.log("nativeLoginYN = " + config.getNativeLoginYN())
        NaLog.log("autoLogin = " + NAProperties.shared.autoLogin)

        if (intent != null) {
            val customData = intent.getStringExtra("customData")

            // Push clicks are acted on only when native login is on. Under web login the payload
            // is ignored here.
            if (customData != null) {
                val config = PropertyDataStore.NC()
                // 네이티브 로그인 여부 확인
                if (config.getNativeLoginYN()) {
                    val nadata = NAPushManager.parsePushData(customData)
                    nadata.isNotiClicked = true

                    // For FAU pushes the extra is overwritten with an empty string, so the intent
                    // later stored by setIntent no longer carries the payload.
                    if (nadata.customData.isFAU()) {
                        intent.putExtra("customData", "")
                    }

                    pushMsgReceived(nadata, customData)
                }
            }
        }

        ShareFileManager.shared.getShareData(intent, this)
        // setIntent comes last, so onResume passes this new intent, not the launch intent, to the
        // listener.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume and forwards the current intent, which onNewIntent may have
        // replaced, to the registered listener.
        if (mOnKeyBackPressedListener != null) {
            mOnKeyBackPressedListener!!.onFragmentActivityResume(intent);
        }
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when createView never ran, so the exception is swallowed.
        // CommonFun.exitApp then runs before the superclass teardown.
        try {
            this.unregisterReceiver(this.mBroadcastReceiver)
        } catch (e: Exception) {
        }

        CommonFun.exitApp(this)

        super.onDestroy()
    }

    // Reacts only to the push action registered in createView. It forwards the broadcast intent to
    // the listener in the same way onResume forwards the activity intent.
    public var mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.cyvotec.gwwebmsgr.broadcast.PushMessageRecieved" == action) {
                if (mOnKeyBackPressedListener != null) {
                    mOnKeyBackPressedListener!!.onFragmentActivityResume(intent);
                }
            }
        }
    }

    // Shared FIDO state: the AAID to register and the active flow (login, settings or pcAuth).
    // Each entry point resets both, and fidoUserAuthResult and showFidoAuthUseAlertDialog branch
    // on them.
    var _selectedAAID: String = ""
    var _fidoStatus: FidoStatus = FidoStatus.none

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Continues startup after a permission prompt. Which path runs depends on the request code
        // and on the AppCare flag.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        NaLog.log("onRequestPermissionsResult requestCode = $requestCode, permissions = $permissions")

        // For the audio request the grant results are not inspected, so startup proceeds even if
        // audio was denied.
        if (requestCode == PermisionsCheck.REQUESTCODE_AUDIO) {
            if(BizDefine.USE_APPCARE_LIB) {
                showProgressView()

                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        appCareManager!!.checkApp1()
                    }
                }, 1000)
            } else {
                checkDomain();
            }
        } else {
            // Any denied permission finishes the activity. An empty grantResults array, which
            // Android delivers when the request is interrupted, passes this loop and falls through
            // to the audio check.
            for (i in grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    // 퍼미션 허용이 안되면 기능을 실행하지 앟는다.
                    finish()
                    return
                }
            }

            if(BizDefine.USE_APPCARE_LIB) {
                //퍼미션 확인 완료시
                if (PermisionsCheck.audio(this)) {
                    showProgressView()
                    mHandler.postDelayed(object : Runnable {
                        override fun run() {
                            appCareManager!!.checkApp1()
                        }
                    }, 1000)
                }
            } else {
                //퍼미션 확인 완료시
                if (PermisionsCheck.audio(this)) {
                    checkDomain();
                }
            }
        }
    }

    // Dispatches every activity result by request code. Each branch consumes a callback or pending
    // state that was set when the other screen was launched, and an unmatched request code is
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        NaLog.log("onActivityResult requestCode = $requestCode  resultCode = $resultCode data = $data")

        // A logout inside the in-app browser is forwarded to the web view fragment's listener, if
        // both the fragment and its listener exist.
        if (requestCode == ConstDefine.RequestCode.InAppBrowser && resultCode == ConstDefine.ResultCode.WEBLOGOUT) {
            val manager = NAMainViewManager.findChildView("MainWebviewFragment") as MainWebviewFragment?
            if (manager != null) {
                if (manager.webViewEventListenerManager != null) {
                    manager.webViewEventListenerManager!!.onWebLogout("")
                }
            }
        } else if (requestCode == ConstDefine.RequestCode.FILE_UPLOAD_VIEW) {
            // 메신저 업로드 결과
            NaLog.log("메신저 업로드 결과")

            // Each returned string is itself JSON array text and becomes one element of the outer
            // array. For example, the list "[1]", "[2]" is sent as [[1],[2]].
            if (resultCode == RESULT_OK) {
                try {
                    val resultList = data?.getStringArrayListExtra("uploadresultlist_msgr")
                            ?: ArrayList<String>()
                    // An empty list calls neither success nor error, but the finally block still
                    // drops the callback.
                    if (resultList.isNotEmpty()) {
                        val resultArray = JSONArray()
                        for (one in resultList) {
                            val item = JSONArray(one)
                            resultArray.put(item)
                        }

                        uploadCallback?.success(resultArray.toString())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    uploadCallback?.error()
                } finally {
                    uploadCallback = null
                }
            } else if (resultCode == ConstDefine.ResultCode.UPLOAD_ERROR) {
                val uploadErrorValue = data?.getStringExtra("upload_error_value")
                        ?: "-2"
                uploadCallback?.error(uploadErrorValue)
                uploadCallback = null
            }
        } else if (requestCode == ConstDefine.RequestCode.FILE_SHARE_UPLOAD_VIEW) {
            NaLog.log("파일 공유 업로드 완료 처리")
            val shared = ShareFileManager.shared
            // Only a successful result with extras is processed. Anything else discards the
            // pending share data.
            if (Activity.RESULT_OK == resultCode && data != null && data.extras != null) {
                val manager = NAMainViewManager.findChildView("MainWebviewFragment") as MainWebviewFragment?

                // webviewFragment에서 실행한 경우의 uploadresultlist receive
                if (manager != null) {
                    val plugin = manager.webViewEngine.webViewPluginManager.findPlugin("Share")
                    // The result is answered only when the Share plugin holds a temporary
                    // callback; otherwise the share data is left in place.
                    if (plugin != null && plugin.isExsitTempCallback) {
                        // With share data present, the uploaded results are wrapped the same way
                        // as the messenger upload. Without share data the plugin gets an error.
                        if (shared.dataList.isNotEmpty()) {
                            val resultList = data.getStringArrayListExtra("uploadresultlist_msgr")
                            if (resultList.isNullOrEmpty()) return
                            val resultArray = JSONArray()
                            for (one in resultList) {
                                val item = JSONArray(one)
                                resultArray.put(item)
                            }
                            plugin.tempCallbackContext?.success(resultArray.toString())
                        } else {
                            plugin.tempCallbackContext?.error()
                        }
                        shared.clear()
                        plugin.clearTempCallback()
                    }
                }
            } else {
                shared.clear()
            }
        } else if (requestCode == 1) {
            // Single-file chooser: a cancel or missing data delivers null. The static callback is
            // cleared after one use because the WebView expects exactly one answer per chooser.
            if (NAWebChromeClient.filePathCallbackNormal == null) return
            val result = if (data == null || resultCode != RESULT_OK) null else data.data
            NAWebChromeClient.filePathCallbackNormal?.onReceiveValue(result)
            NAWebChromeClient.filePathCallbackNormal = null
        } else if (requestCode == 2) {
            // Multi-file chooser: the result defaults to an empty array on cancel, and the
            // callback is always invoked and then cleared.
            if (NAWebChromeClient.filePathCallbackLollipop == null) return
            var results: Array<Uri?> = arrayOf()
            if (resultCode == RESULT_OK) {
                // No data, or data without a URI, is treated as the camera path, and the URI held
                // in mCapturedImageURI is returned.
                if (data == null) {
                    //If there is not data, then we may have taken a photo
                    results = arrayOf<Uri?>(NAWebChromeClient.mCapturedImageURI)
                } else {
                    // ClipData carries several selections. Three picked images, for example, give
                    // three URIs in selection order.
                    if (data?.clipData != null) {        // MultiSelect
                        val count = data.clipData!!.itemCount
                        val multi_list  = ArrayList<Uri?>()
                        for (i in 0 until count) {
                            val item = data?.clipData!!.getItemAt(i)
                            multi_list.add(item.uri)
                        }

                        results = multi_list.toTypedArray()
                    } else if(data?.data == null) {
                        results = arrayOf<Uri?>(NAWebChromeClient.mCapturedImageURI)
                    } else {
                        // parseResult may return null, which is replaced with an empty array so
                        // the callback always receives a non-null value.
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: arrayOf()
                    }
                }
            }

            NAWebChromeClient.filePathCallbackLollipop?.onReceiveValue(results)
            NAWebChromeClient.filePathCallbackLollipop = null
        } else if (requestCode == ConstDefine.RequestCode.EMAIL_AUTH) {
            // Email verification for FIDO. Under native login the outcome becomes code "0" or "1"
            // for fidoUserAuthResult; under web login it goes straight to FidoManager.
            val info = LinkedHashMap<String, String>()
            val config = PropertyDataStore.NC()
            if (config.getNativeLoginYN()) {
                if (resultCode == Activity.RESULT_OK) {
                    info["code"] = "0"
                } else {
                    info["code"] = "1"
                }
                fidoUserAuthResult(info)
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    FidoManager.requestRegisterAndAuth(this)
                } else {
                    val config = PropertyDataStore.NC()
                    // A cancel while registration is mandatory answers the web side with code "5"
                    // and keeps the login screen. A cancel otherwise shows the cancel alert.
                    if (config.isBioCertRegRequiredYN) {
                        FidoManager.successCallback(FidoManager.getResponseJsonString("5", "생체인증 필수 등록 상테애서 취소 (로그인 화면 유지)"))
                    } else {
                        FidoManager.cancelAlert(this)
                    }
                }
            }
        } else if (requestCode == ConstDefine.RequestCode.PC_EMAIL_AUTH) {
            // Same split for PC registration. Here a cancel clears FidoManager's pending PC data
            // and the push flag before answering with code "99".
            val info = LinkedHashMap<String, String>()

            val config = PropertyDataStore.NC()
            if (config.getNativeLoginYN()) {
                if (resultCode == Activity.RESULT_OK) {
                    info["code"] = "0"
                } else {
                    info["code"] = "1"
                }
                fidoUserAuthResult(info)
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    FidoManager.requestRegisterPC(this)
                } else {
                    FidoManager.fidoData = null
                    FidoManager.isFAU = false
                    val config = PropertyDataStore.NC()
                    config.setPushMsgReceived(false)
                    FidoManager.successCallback(FidoManager.getResponseJsonString("99", "PC 인증 중 이메일 인증 취소"))
                }
            }
        } else if (requestCode == ConstDefine.RequestCode.M2_AUTH_WEBVIEW) {
            // Called for every result code; m2ndAuthResult reads the outcome from the intent
            // extras.
            m2ndAuthResult(data);
        } else if (requestCode == ConstDefine.RequestCode.PASSWORD_WEBVIEW) {
            // Only the "change later" result continues the login.
            if (resultCode == ConstDefine.ResultCode.PASSWORD_NEXT_CHANGE) {
                passwordNextChange();
            }
        } else if (requestCode == PermisionsCheck.REQUESTCODE_OVERLAY) {
            // The shortcut prompt appears only when it was never requested, auto login is off, and
            // it is not the case that FIDO auto login is on with fidoSelectInit 1. For example,
            // autoLogin false, autoLoginFido true and fidoSelectInit 0 still offers it. goToMain
            // runs in every case.
            if (!NAProperties.shared.requestShortcut && !NAProperties.shared.autoLogin && !(NAProperties.shared.autoLoginFido && NAProperties.shared.fidoSelectInit == 1)) {
                createShortcut()
            }

            goToMain()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NaLog.debug("onKeyDown")

        // Whenever fragments exist, the back key goes to the top visible NAView instead of the
        // activity, and returning true marks the key as handled. Other keys use the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NaLog.debug("KEYCODE_BACK")
            val fragmentManager = supportFragmentManager
            val fragments = fragmentManager.fragments

            NaLog.debug("fragments.size = " + fragments.size)

            if (fragments.size == 0) {
                return super.onKeyDown(keyCode, event)
            } else {
                // last() needs at least one visible fragment, otherwise it throws
                // NoSuchElementException. The cast also requires that fragment to be an NAView.
                val currFragment = fragments.filter {
                    it.isVisible
                }.last() as NAView

                currFragment.status
                NaLog.log(currFragment.viewTag + " onBackPressed() 호출!!")
                currFragment.onBackPressed()
            }

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        NaLog.debug("onBackPressed")
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments

        NaLog.debug("fragments.size = " + fragments.size)

        // Same routing as onKeyDown, for back presses delivered through the activity.
        if (fragments.size == 0) {
            super.onBackPressed()
        } else {
            val currFragment = fragments.filter {
                it.isVisible
            }.last() as NAView

            currFragment.status
            NaLog.log(currFragment.viewTag + " onBackPressed() 호출!!")
            currFragment.onBackPressed()
        }
    }

    internal fun checkDomain() {
        NaLog.log("checkDomain()")

        // Reads the company URL and posts a closure carrying it, to run after 1000 ms. Handler()
        // binds to the calling thread's looper, so this must be called on a thread that has one,
        // such as the main thread.
        val propertyDataStore = PropertyDataStore.NC()
        val companyUrl = propertyDataStore.getCompanyURL()

        Handler().postDelayed(NAMainViewControllerCheckDomainClosure(this, companyUrl), 1000)
    }

    fun createShortcut() {
        // requestShortcut is set right after the prompt is shown, whatever the user picks, so the
        // overlay result path skips the prompt while the flag stays set. Only the positive button
        // creates the shortcut.
        this.showAlertMessage(getString(com.cyvotec.gwwebmsgr.R.string.Information), getString(com.cyvotec.gwwebmsgr.R.string.clip_shortcut_create_infomation), {
            ClipDataManager.createShortcut(this)
        }, NAMainViewControllerCreateShortcutCancelClosure, false)

        NAProperties.shared.requestShortcut = true
    }

    internal fun goToMain() {

        // Ends startup: closes the progress view and removes the intro. With a web messenger URL
        // configured it shows the login view (native login) or the web view fragment; without one
        // it shows the login settings view.
        closeProgressView()

        // Intro 화면을 닫는다.
        val introCtl = NAMainViewManager.findChildView("IntroFragment") as IntroFragment?
        if (introCtl != null) {
            removeChildView(introCtl.viewTag)
        }

        val p = PropertyDataStore.NC()
        val companyUrl = p.getCompanyURL()

        // DataStore.Domain is assigned from the company URL before the URL table is rebuilt.
        // Neither step happens when no web messenger URL is configured.
        if (!TextUtils.isEmpty(p.getWebMsgrUrl())) {
            DataStore.Domain = companyUrl
            DataStore.URL.UpdateUrl()

            // 네이티브 로그인 여부 확인
            if (p.getNativeLoginYN()) {
                val loginView = NALoginView.newInstance(false, -1, null)
                // The new view becomes the resume listener. The cast throws ClassCastException if
                // the view does not implement the interface.
                setOnKeyBackPressedListener(loginView as onKeyBackPressedListener)
                NAMainViewManager.addChildView(loginView);
            } else {
                val webviewCnt = MainWebviewFragment.newInstance()
                setOnKeyBackPressedListener(webviewCnt as onKeyBackPressedListener)
                NAMainViewManager.addChildView(webviewCnt)
            }
        } else {
            // The settings view does not replace the listener, so the listener keeps its earlier
            // value.
            NAMainViewManager.addChildView(NALoginSettingView.newInstance())
        }
    }

    fun pushMsgReceived(fcmPushData: NAFcmPushData, customData: String) {

        // Only FAU pushes do anything. The work runs on the UI thread because it removes views and
        // starts activities.
        NaLog.log("pushMsgReceived()")
        NaLog.log("fcmPushData = \n${fcmPushData}")
        runOnUiThread(object : Runnable {
            override fun run() {
                if (fcmPushData.customData.isFAU()) {
                    // Cleared so that a payload parked at launch is not processed a second time.
                    NADataStore.shared.fcmPushData = null

                    // 네이티브 로그인일 경우에는 로그인화면에서 생체인증 알림 처리 위해 인텐트 전달
                    val config = PropertyDataStore.NC()
                    // With native login and no web view fragment yet, MainFragmentActivity
                    // restarts in a fresh task carrying the payload, so the login screen handles
                    // it. Otherwise PC authentication starts directly.
                    if (config.getNativeLoginYN() && NAMainViewManager.findChildView<NAView>("MainWebviewFragment") == null) {
                        NaLog.log("로그인 화면에서 생체인증 알림 처리")
                        NAMainViewManager.shared.removeAllView()
                        val intent = Intent(this@NAMainViewController,  MainFragmentActivity::class.java)

                        // NEW_TASK together with CLEAR_TASK drops the current task, and
                        // overridePendingTransition(0, 0) suppresses the switch animation.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.putExtra("isNotiMsgClick", true)
                        intent.putExtra("customData", customData);
                        this@NAMainViewController.startActivity(intent)
                        this@NAMainViewController.overridePendingTransition(0, 0)
                    } else {
                        fidoPCAuthPushCheck(fcmPushData, PcAuthLoginCallback)
                    }
                }
            }
        })
    }

    fun shareMsgReceived() {
        NaLog.log("shareMsgReceived()")

        // Nothing happens without a login. isShare is reset before the URL check, so it is cleared
        // even when the share URL is empty.
        if (!NAProperties.isLogin) {
            NaLog.log("로그인 상태가 아니므로 파일 공유를 취소한다.")
            return
        }

        ShareFileManager.shared.isShare = false
        if (NAProperties.shared.shareUrl.isEmpty()) {
            NaLog.log("공유 url이 없으므로 파일 공유를 취소한다.")
            return
        }
    }

    fun openBrowser(url: String) {
        // Hands the URL to whichever app handles ACTION_VIEW, in a new task. If no app handles it,
        // startActivity throws ActivityNotFoundException.
        val i = Intent("android.intent.action.VIEW", Uri.parse(url))
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
    }

    fun reqFidoAutenticationFromPC(fcmPushData: NAFcmPushData) {

        // Starts PC authentication from a push. It fails through the stored completion when FIDO
        // is unavailable or the push targets another of the user's companies; otherwise it looks
        // up this device's registrations with reqType PC.
        NaLog.log("NAMainViewConroller reqFidoAutenticationFromPC()")
        val data = fcmPushData.customData.fidoAuthBody
        if (!naAppPassManager.isFidoAvaliable()) {
            _callbackResult?.let {
                it(FidoCallbackResult.error, null)
            }
            return
        }

        val cmpId = data.cmpId
        // A push for a different company is rejected only if that company matches one of the
        // user's departments. An unknown cmpId continues with the current identity.
        if (cmpId != NAProperties.shared.cmpId) {
            val findDepartment = NADataStore.shared.findDepartmentWithCmpId(cmpId)
            if (findDepartment != null) {
                showFidoPcAuthAlert(findDepartment.cmpName)
                _callbackResult?.let {
                    it(FidoCallbackResult.error, null)
                }
                return
            }
        }

        val authenticatorInfo = AuthenticatorInfo().apply {
            userID  = NAProperties.shared.userId
            empId   = NAProperties.shared.empId
            deptId  = NAProperties.shared.deptId
            reqType = "PC"
            deviceID = DeviceUtil.getDeviceId(applicationContext)
            lang     = NAProperties.shared.currLanguage
            loginInfo = NAProperties.shared.toFidoLoginInfo()
        }

        // The lookup callback receives this controller, the push body and the request info, which
        // it needs for the follow-up authentication request.
        naAppPassManager.getRegisteredAuthenticators(authenticatorInfo, PcAuthAuthenticatorResult(this, data, authenticatorInfo))
    }

    fun requestFidoPCAuth(fidoData: NAFidoAuthBody, authenticators: ArrayList<String>) {
        // Builds the PC authentication request from the push token and appID plus the allowed
        // AAIDs. The result callback only logs, so the stored completion is not called from this
        // step.
        NaLog.log("NAMainViewConroller requestFidoPCAuth()")

        var token = ""
        var appId = ""

        // Nested try blocks: a failure reading token skips appID too and both stay empty, while a
        // failure on appID keeps the token.
        try {
            token = fidoData.token
            try{
                appId = fidoData.appID
                NaLog.log(">>> authenticators = $authenticators")
            }catch (e : Exception){
                e.printStackTrace()
                NaLog.log(">>> $e")
            }
        } catch (e : Exception) {
            e.printStackTrace()
            NaLog.log(">>> $e")
        }

        val authenticatorInfo = AuthenticatorInfo().apply{
            userID = NAProperties.shared.userId
            deptId = NAProperties.shared.deptId
            empId = NAProperties.shared.empId
            reqType = "PC"
            deviceID = DeviceUtil.getDeviceId(applicationContext)
            createFacetID(applicationContext)
            this.token = token
            this.appID = appId
            lang = NAProperties.shared.currLanguage
            allowedAuthenticators = authenticators
        }

        naAppPassManager.authenticationForPC(this, authenticatorInfo, FidoPcAuthResultCallback())
    }

    fun fidoUserAuthResult(info: Map<String, Any?>?) {
        // Handles the result of the email personal-auth step. Code "0" registers with the stored
        // AAID, and a missing or non-string code counts as failure. A failure during login either
        // keeps the login screen (mandatory registration) or offers the cancel dialog; in any
        // other flow it reports persionalAuthFailed.
        NaLog.log("fidoUserAuthResult() info = $info")

        removeChildView("NABioPersonanlAuthView")

        val code = info?.get("code") as? String ?: ""
        if (code == "0") {
            processFidoRegister(_selectedAAID)
        } else if (_fidoStatus == FidoStatus.login) {
            if (NAProperties.shared.bioCertRegRequiredYN) {
                _callbackResult?.let {
                    it(FidoCallbackResult.regRequriedCancelAndKeepLogin, null)
                }
            } else {
                // The first runnable records fidoSelectInit 0, the same value a "don't use" choice
                // sets, so fidoLoginRegisterCheck stops prompting. The second runnable only
                // reports.
                showFidoAuthCancelAlertDialog(Runnable {
                            NAProperties.shared.fidoSelectInit = 0
                            _callbackResult?.let {
                            it(FidoCallbackResult.cancelPopupOkBtnAndGotoMain, null)
                        }
                    }, Runnable {
                            _callbackResult?.let {
                            it(FidoCallbackResult.cancelPopupCancelBtnAndGotoMain, null)
                        }
                    })
            }
        } else {
            _callbackResult?.let {
                it(FidoCallbackResult.persionalAuthFailed, null)
            }
        }
    }

    fun fidoInit() {
        // Points the manager at the user's company server, language and app code. The port is set
        // only when sslSupport is on, and cleared to an empty string otherwise.
        NaLog.log("fidoInit()")
        naAppPassManager.comanyURL = NAProperties.shared.userCompanyURL
        naAppPassManager.isSsl = NAProperties.shared.userSslSupport

        if (NAProperties.shared.sslSupport) {
            naAppPassManager.port = NAProperties.shared.userSslPort
        } else {
            naAppPassManager.port = ""
        }

        // 메일메신저의 경우 GWMSGR 앱 코드 사용
        naAppPassManager.appCode = "GWMSGR"
        naAppPassManager.lang = NAProperties.shared.currLanguage

        naAppPassManager.version = FIDO_VERSION.DOMAIN

        naAppPassManager.log = true
    }

    fun fidoLoginRegisterCheck(completion: (FidoCallbackResult, Map<String, String>?) -> Unit) {
        // Decides what login does about biometrics. If it is disabled or unavailable, login goes
        // straight to main. If registration is mandatory, registrations are looked up and one is
        // required when none exist. If optional, the user is prompted only while fidoSelectInit is
        // -1; for example fidoSelectInit 0 returns checkDoneAndGotoMain at once.
        NaLog.log("fidoLoginRegisterCheck()")

        _selectedAAID = ""
        _fidoStatus = FidoStatus.login
        _callbackResult = completion

        val fidoUseYN = NAProperties.shared.fidoAuthYN
        val fidoAvaliable = naAppPassManager.isFidoAvaliable()
        val bioCertRegRequiredYN = NAProperties.shared.bioCertRegRequiredYN
        if (!fidoUseYN || !fidoAvaliable) {
            _callbackResult?.let {
                it(FidoCallbackResult.checkDoneAndGotoMain, null)
            }
            return
        }

        if (bioCertRegRequiredYN) { // 생체인증 등록 필수인 경우
            NaLog.log("생체인증 등록 필수인 경우 프로세스")
            // The lookup runs asynchronously, and its outcome answers the stored completion. The
            // exception is an empty list, which opens the mandatory registration dialog instead.
            getRegisteredAuthenticators(delegate = object: NAAppPassAuthenticatorResult {
                override fun success(resultCode: String, authenticator: List<RespAuthenticator>, serverAAID: List<String>) {
                    if (authenticator.isEmpty()) { // 등록된 생체인증이 없는 경우
                        gotoFidoRegRequiredProcess()
                    } else { // 등록된 생체인증이 있는 경우
                        // 로그인 처리 완료하고 메인화면으로
                        _callbackResult?.let {
                            it(FidoCallbackResult.checkDoneAndGotoMain, null)
                        }
                    }
                }

                override fun fail(resultCode: String, responseInfo: ResponseInfo) {
                    _callbackResult?.let {
                        it(FidoCallbackResult.error, null)
                    }
                }
            })
        } else { // 생체인증 등록 필수가 아닌 경우
            NaLog.log("생체인증 등록 필수가 아닌 경우 프로세스")

            if (NAProperties.shared.fidoSelectInit == -1) {// 생체인증 사용, 미사용 선택을 한번도 하지 않은 경우
                gotoFidoRegProcess()
            } else {
                // 로그인 처리 완료하고 메인화면으로
                _callbackResult?.let {
                    it(FidoCallbackResult.checkDoneAndGotoMain, null)
                }
            }
        }
    }

    fun fidoSettingRegisterCheck(selectedAAID: String, completion: (FidoCallbackResult, Map<String, String>?) -> Unit) {
        // Registration from settings. When personal verification is required, the user first gives
        // consent (userAuthYN) and then passes email auth, whose result returns through EMAIL_AUTH
        // to fidoUserAuthResult. Without that requirement, registration runs at once with the
        // given AAID.
        NaLog.log("fidoSettingRegisterCheck() selectedAAID = $selectedAAID")

        _selectedAAID = selectedAAID
        _fidoStatus = FidoStatus.settings
        _callbackResult = completion

        if (NAProperties.shared.meCertRequiredYN) {
            if (!NAProperties.shared.userAuthYN) { // 생체정보 사용동의서 동의가 안되어 있을때
                showFidoAuthUseAlertDialog(NAMainViewControllerFidoSettingRegisterCheckClosure, NAMainViewControllerFidoSettingRegisterCheckNegativeClosure)
            } else {
                gotoFidoPersonalAuthPage()
            }
        } else {
            processFidoRegister(selectedAAID);
        }
    }

    fun fidoPCAuthPushCheck(fcmPushData: NAFcmPushData, completion: (FidoCallbackResult, Map<String, String>?) -> Unit) {
        // The completion and push are stored before the request starts, so the early error returns
        // in reqFidoAutenticationFromPC can already report through them.
        NaLog.log("NAMainViewConroller fidoPCAuthPushCheck()")

        _selectedAAID = ""
        _fidoStatus = FidoStatus.pcAuth
        _isFidoPCAuthStatus = true
        _callbackResult = completion
        _fcmPushData = fcmPushData

        reqFidoAutenticationFromPC(_fcmPushData!!)
    }

    fun gotoFidoRegRequiredProcess() {
        // Mandatory-registration dialog. Declining keeps the user on the login screen by reporting
        // regRequriedCancelAndKeepLogin.
        NaLog.log("gotoFidoRegRequiredProcess()")
        FidoManager.showPassDialog(this, this.getString(
            R.string.fido_reg_require_message
        ), R.string.No, R.string.Yes, NAMainViewControllerGotoFidoRegRequiredProcessClosure(this), Runnable {
            _callbackResult?.let {
                it(FidoCallbackResult.regRequriedCancelAndKeepLogin, null)
            }
        })
    }

    fun gotoFidoPersonalAuthPage() {
        // Closes the progress view before launching email verification. The result arrives in
        // onActivityResult under EMAIL_AUTH.
        closeProgressView()
        startActivityForResult(Intent(this, UIEmailAuthActivity::class.java),
            ConstDefine.RequestCode.EMAIL_AUTH)
    }

    fun gotoFidoRegProcess() {
        // First-time use-or-not dialog. Both buttons are handled by closures that receive this
        // controller.
        NaLog.log("gotoFidoRegProcess()")
        FidoManager.showPassDialog(this, this.getString(
            R.string.fido_init_alert
        ), R.string.No, R.string.Yes, NAMainViewControllerGotoFidoRegProcessClosure(this), NAMainViewControllerGotoFidoRegProcessShowCancelAlertClosure(this))
    }

    fun processFidoRegister(selectedAAID: String = "") {
        // Registers an authenticator for this app with reqType APP. An empty AAID is passed to the
        // manager unchanged, and the result closure receives both the controller and the request
        // data.
        NaLog.log("processFidoRegister")
        val data = AuthenticatorInfo().apply {
            aaID     = selectedAAID
            userID   = NAProperties.shared.userId
            deptId   = NAProperties.shared.deptId
            empId    = NAProperties.shared.empId
            reqType  = "APP"
            deviceID = DeviceUtil.getDeviceId(this@NAMainViewController)
            createFacetID(this@NAMainViewController)
            lang     = NAProperties.shared.currLanguage
            loginInfo = NAProperties.shared.toFidoLoginInfo()
        }

        naAppPassManager.register(this, data, NAMainViewControllerProcessFidoRegisterClosure(this, data))
    }

    fun getRegisteredAuthenticators(
        userId: String = NAProperties.shared.userId,
        empId: String  = NAProperties.shared.empId,
        delegate: NAAppPassAuthenticatorResult
    ) {
        // The default arguments are evaluated at call time from the current login properties, so a
        // department change made through reqChangeDepartment affects later lookups.
        val data = AuthenticatorInfo().apply {
            this.userID = userId
            this.empId  = empId
            this.reqType = "APP"
            this.deviceID = DeviceUtil.getDeviceId(applicationContext)
            this.lang    = NAProperties.shared.currLanguage
        }
        naAppPassManager.getRegisteredAuthenticators(data, delegate)
    }

    fun reqChangeDepartment(deptId: String) {
        // Switches the active identity to a known department; an empty or unknown id changes
        // nothing. All five fields are copied before saveLoginInfo persists them.
        if (deptId.isNotEmpty()) {
            val findDepartment = NADataStore.shared.findDepartment(deptId)
            if (findDepartment != null) {
                NAProperties.shared.deptId   = findDepartment.deptId
                NAProperties.shared.cmpId    = findDepartment.cmpId
                NAProperties.shared.deptName = findDepartment.deptName
                NAProperties.shared.empId    = findDepartment.empId
                NAProperties.shared.cmpName  = findDepartment.cmpName

                NAProperties.shared.saveLoginInfo()
            }
        }
    }

    fun m2ndAuthResult(intent: Intent?) {
        // Handles the second-factor result. A null intent just resets the password field. Code "0"
        // stores any non-empty tokens, keeps the previous values for empty ones, and completes
        // login. Any other code resets the password and shows the server message, or a default
        // message when it is empty.
        NaLog.log("m2ndAuthResult intent = $intent")

        intent?.let {
            var resultCode: String
            var resultMsg: String
            var Authorization: String
            var xAuthToken: String

            // ?.let { it } ?: "" turns a missing extra into an empty string.
            resultCode = it.getStringExtra("resultCode")?.let { it } ?: ""
            resultMsg  = it.getStringExtra("resultMsg")?.let { it } ?: ""
            Authorization = it.getStringExtra("Authorization")?.let { it } ?: ""
            xAuthToken    = it.getStringExtra("xAuthToken")?.let { it } ?: ""

            if (resultCode == "0") {
                if (Authorization.isNotEmpty()) {
                    NAProperties.shared.authorization = Authorization;
                }

                if (xAuthToken.isNotEmpty()) {
                    NAProperties.shared.xAuthToken = xAuthToken
                }

                val loginView =
                    NAMainViewManager.findChildView("NALoginView") as NALoginView?
                loginView?.responseSuccessLogin()
            } else {
                val loginView =
                    NAMainViewManager.findChildView("NALoginView") as NALoginView?
                loginView?.initLoginPwd()

                showAlertMessage(this.getString(R.string.Information),
                                resultMsg.isEmpty().let { if (it) this.getString(R.string.error_default_server_message) else resultMsg },
                                null, false)
            }

            return
        }

        val loginView =
            NAMainViewManager.findChildView("NALoginView") as NALoginView?
        loginView?.initLoginPwd()
    }

    fun passwordNextChange() {
        // Resumes login after the user postpones a password change. It shows the launcher layout
        // and signs on with the stored certify token, or an empty string when there is none.
        // fidoSelectInit 1 selects the FIDO login delegate and any other value the regular one;
        // with no login view the delegate is null.
        NaLog.log("passwordNextChange()")
        val loginCtl = NAMainViewManager.findChildView("NALoginView") as NALoginView?
        if (loginCtl != null) {
            loginCtl.setLoginMainViewLayout(LoginMainViewType.launcher)
        }

        val fidoSelectInit = NAProperties.shared.fidoSelectInit
        NaLog.log("fidoSelectInit = $fidoSelectInit")

        // 서버에 로그인신청
        if ( fidoSelectInit == 1) {
            NAHttpOpenAPIManager.shared.signLogOn(
                NAProperties.shared.gwDomain,
                NADataStore.certifyToken ?: "",
                loginCtl?.loginFidoDelegate as NAHttpOpenAPIDelegate?
            )
        } else {
            NAHttpOpenAPIManager.shared.signLogOn(
                NAProperties.shared.gwDomain,
                NADataStore.certifyToken ?: "",
                loginCtl?.loginDelegate as NAHttpOpenAPIDelegate?
            )
        }
    }

    fun showEmailAlert(message: String?, positiveR: Runnable?) {
        // One-button dialog. The listener is attached after show() and receives the dialog
        // together with positiveR.
        NaLog.log("showEmailAlert")

        val builder = NAPassDialog.Builder(this)
        var dialog: NAPassDialog? = null

        builder.setTitle(getString(R.string.Information))
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setlabel0(R.string.Ok)
        builder.setScreen(NAPassDialog.Screen.HORIZONTAL)

        dialog = builder.build()
        dialog!!.show()

        dialog!!.setButtonListener(0, EmailAlertClickListener(dialog, positiveR))
    }

    fun showEmailAlert(runnable: Runnable) {
        // The two message lines are joined by a newline.
        val message = "${getString(R.string.fido_error_email_reg)}\n" +
                "${getString(R.string.fido_error_email_reg2)}"

        showEmailAlert(message, runnable)
    }

    fun showFidoAuthUseAlertDialog(positiveR: Runnable?, negativeR: Runnable?) {
        // The message depends on the active flow. Login with mandatory registration shows the
        // first line only, optional login shows both lines, and settings shows the first line.
        var message: String = ""
        if (_fidoStatus == FidoStatus.login) {
            if (NAProperties.shared.bioCertRegRequiredYN) { // 생체인증 등록 필수인 경우
                message = getString(R.string.fido_error_email_reg)
            } else {
                message = getString(R.string.fido_error_email_reg) +
                        "\n" +
                        getString(R.string.fido_error_email_reg2)
            }
        } else if (_fidoStatus == FidoStatus.settings) {
            message = getString(R.string.fido_error_email_reg)
        }

        showEmailAlert(message, positiveR)
    }

    fun showFidoAuthCancelAlertDialog(positiveR: Runnable?, negativeR: Runnable?) {
        // The three message parts are separated by blank lines.
        val message = "${getString(R.string.fido_init_cancel_alert1)}\n" +
                "\n" +
                "${getString(R.string.fido_init_cancel_alert2)}\n" +
                "\n" +
                "${getString(R.string.fido_init_cancel_alert3)}"

        FidoManager.showPassDialog(this, message, R.string.Cancel, R.string.Ok, positiveR, negativeR)
    }

    fun showPcRegAlert(context: Context, positiveR: Runnable?, negativeR: Runnable?) {
        // Two-button dialog. Button 0, labelled No, goes to the negative listener with negativeR;
        // button 1, labelled Yes, goes to the positive listener with positiveR.
        val builder = NAPassDialog.Builder(context)
        var dialog: NAPassDialog? = null

        builder.setTitle(context.getString(R.string.Information))
        builder.setMessage(R.string.fido_not_reg)
        builder.setCancelable(false)
        builder.setlabel0(R.string.No)
        builder.setlabel1(R.string.Yes)
        builder.setScreen(NAPassDialog.Screen.HORIZONTAL)

        dialog = builder.build()
        dialog!!.show()

        dialog!!.setButtonListener(0, PcRegAlertNegativeClickListener(dialog, negativeR))
        dialog!!.setButtonListener(1, PcRegAlertPositiveClickListener(dialog, positiveR))
    }

    fun showFidoPcAuthAlert(companyName: String?) {
        NaLog.log("UILogin showFidoPcAuthAlert()")
        val builder = NAPassDialog.Builder(this)
        var dialog: NAPassDialog? = null

        builder.setTitle(getString(R.string.Information))

        // The resource string is a format that takes the company name as its argument. A null name
        // is formatted as the text null.
        val message = getString(R.string.fido_pc_auth_alert)
        builder.setMessage(message.format(companyName))
        builder.setCancelable(false)
        builder.setlabel0(R.string.Ok)
        builder.setScreen(NAPassDialog.Screen.HORIZONTAL)

        dialog = builder.build()
        dialog!!.show()

        dialog!!.setButtonListener(0, FidoPcAuthAlertClickListener(dialog))
    }

    // AppCare 완료후 결과 Callback
    override fun appCareCheckResult(type: Int, result: String, data: Bundle?) {
        // Type 1 is the app check: on "00", an update flag of Y with a non-empty fileUrl opens the
        // update dialog and stops; every other type-1 outcome continues with checkDomain. Type 2
        // calls updateApp on "00" or "-5", and type 3 calls checkApp2 on "00". Other types and
        // results do nothing.
        NaLog.log(String.format("appCareCheckResult\ttype : %d, result : %s", type, result))
        when (type) {
            1 -> if (result == "00") {
                closeProgressView()

                if (data != null) {
                    // The update dialog needs both the Y flag and a non-empty URL. A Y with an
                    // empty URL continues as if there were no update.
                    if ("Y" == data.getString("update")) {
                        val fileUrl = data.getString("fileUrl")
                        if (fileUrl != null && fileUrl.length != 0) {
                            // 알림창 버전 업데이트 여부 확인.
                            showVersionCheckAlertDialogNew(this, fileUrl)
                            return
                        }
                    }
                }

                // 이동하지 않으면 도메인 확인
                checkDomain()
            } else {
                // 이동하지 않으면 도메인 확인
                checkDomain()
            }
            2 -> if (result == "00" || result == "-5") {
                if (appCareManager != null) appCareManager!!.updateApp()
            }
            3 -> if (result == "00") {
                if (appCareManager != null) appCareManager!!.checkApp2()
            }
        }
    }

    // AppCare 오류 Callback
    override fun appCareCheckError(errorCode: Int, errorMsg: String?) {
        // Any AppCare error closes the progress view and shows a non-cancelable alert whose OK
        // button finishes the activity.
        NaLog.log(String.format("appCareCheckError errorcode : %d, errorMsg : %s", errorCode, errorMsg))
        closeProgressView()

        NewAlertDialogBuilder(this).setTitle(com.cyvotec.gwwebmsgr.R.string.Information)
            .setMessage(errorMsg).setCancelable(false)
            .setPositiveButton(com.cyvotec.gwwebmsgr.R.string.Ok, object: DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    finish();
                }
            }).create().show()
    }

    open fun showVersionCheckAlertDialogNew(activity: Activity, url: String) {
        // Does nothing if the activity is finishing. It prepares a horizontal 0–100 progress
        // dialog without showing it, then asks whether to update. Yes hands the URL to the
        // positive listener; No drops the progress dialog and continues with checkDomain.
        if (activity.isFinishing) return

        mProgressDialog = ProgressDialog(activity);

        mProgressDialog?.setMessage("downloading...")
        mProgressDialog?.setIndeterminate(false)
        mProgressDialog?.setMax(100)
        mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        mProgressDialog?.progress = 0

        val alertdlg = NewAlertDialogBuilder(activity)
        alertdlg.setCancelable(false);
        alertdlg.setIcon(R.drawable.pop_confirm)
        alertdlg.setTitle(activity.getString(R.string.Information))
        alertdlg.setMessage(activity.getString(R.string.app_update))

        alertdlg.setPositiveButton(activity.getString(R.string.Yes), UpdateDialogClickListener(this, activity, url))

        alertdlg.setNegativeButton(activity.getString(R.string.No), DialogInterface.OnClickListener { dialog, which ->
            mProgressDialog = null
            checkDomain()
        })

        alertdlg.create().show()
    }
}

// 도메인 확인 후 메인 화면으로 이동
private class CheckDomainRunnable(
    private val controller: NAMainViewController,
    private val companyUrl: String?
) : Runnable {
    /**
     * Logs the company URL and finishes startup through goToMain.
     */
    override fun run() {
        NaLog.log("companyUrl = $companyUrl")
        controller.goToMain()
    }
}

/**
 * Function object that does nothing when invoked.
 */
private object CreateShortcutCancel : () -> Unit {
    override fun invoke() {
    }
}

private object FidoPcAuthPushCallback : (FidoCallbackResult, Map<String, String>?) -> Unit {
    /**
     * Only logs the result.
     */
    override fun invoke(result: FidoCallbackResult, info: Map<String, String>?) {
        NaLog.log("fidoPCAuthPushCheck result = $result")
    }
}

// PC 인증 요청 시 등록된 인증장치 조회 결과
private class FidoAuthenticatorCallback(
    private val controller: NAMainViewController,
    private val fidoAuthBody: NAFidoAuthBody,
    private val info: AuthenticatorInfo
) : NAAppPassAuthenticatorResult {
    /**
     * Saves the returned list on the controller. If it is empty, the user is asked to register:
     * Yes registers with an empty AAID and No reports error. Otherwise the server AAIDs are copied
     * and PC authentication is requested with them.
     */
    override fun success(resultCode: String, authenticator: List<RespAuthenticator>, serverAAID: List<String>) {
        controller.authenticators = authenticator
        if (authenticator.isEmpty()) {
            controller.showPcRegAlert(controller, Runnable {
                controller.processFidoRegister()
            }, Runnable {
                controller._callbackResult?.let {
                    it(FidoCallbackResult.error, null)
                }
            })
        } else {
            controller.allowedAAID = ArrayList(serverAAID)
            controller.requestFidoPCAuth(fidoAuthBody, controller.allowedAAID)
        }
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {
        // A failed lookup reports error through the completion stored on the controller.
        controller._callbackResult?.let {
            it(FidoCallbackResult.error, null)
        }
    }
}

/**
 * Logs the PC authentication outcome and reports nothing further.
 */
private class FidoPcAuthResultCallback : NAAppPassResult {
    override fun success(resultCode: String, responseInfo: ResponseInfo) {
        NaLog.log("authenticationForPC success resultCode = $resultCode")
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {
        NaLog.log("authenticationForPC fail resultCode = $resultCode")
    }
}

private object FidoSettingRegisterPositive : Runnable {
    /**
     * Runnable that does nothing.
     */
    override fun run() {
    }
}

private object FidoSettingRegisterNegative : Runnable {
    override fun run() {
    }
}

// 생체인증 등록 진행
private class GotoFidoRegRequiredRunnable(private val controller: NAMainViewController) : Runnable {
    /**
     * When personal verification is required, registration routes through email auth first.
     * Otherwise it starts right away with an empty AAID.
     */
    override fun run() {
        if (NAProperties.shared.meCertRequiredYN) {
            controller.gotoFidoPersonalAuthPage()
        } else {
            controller.processFidoRegister()
        }
    }
}

// 생체인증 사용 선택
private class FidoRegProcessPositive(private val controller: NAMainViewController) : Runnable {
    /**
     * Same routing as the mandatory case, used for the optional first-time "use" choice.
     */
    override fun run() {
        if (NAProperties.shared.meCertRequiredYN) {
            controller.gotoFidoPersonalAuthPage()
        } else {
            controller.processFidoRegister()
        }
    }
}

// 생체인증 미사용 선택
private class FidoRegProcessNegative(private val controller: NAMainViewController) : Runnable {
    override fun run() {
        // Stores fidoSelectInit 0, so fidoLoginRegisterCheck, which prompts only when the value is
        // -1, will not ask again. It then continues to main.
        NAProperties.shared.fidoSelectInit = 0
        controller._callbackResult?.let {
            it(FidoCallbackResult.checkDoneAndGotoMain, null)
        }
    }
}

// 생체인증 등록 결과
private class FidoRegisterResult(
    private val controller: NAMainViewController,
    private val info: AuthenticatorInfo
) : NAAppPassResult {
    /**
     * Both outcomes answer the completion stored at the moment the result arrives, not the one
     * stored when registration started.
     */
    override fun success(resultCode: String, responseInfo: ResponseInfo) {
        NaLog.log("register success aaID = ${info.aaID}")
        controller._callbackResult?.let {
            it(FidoCallbackResult.checkDoneAndGotoMain, null)
        }
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {
        NaLog.log("register fail resultCode = $resultCode")
        controller._callbackResult?.let {
            it(FidoCallbackResult.error, null)
        }
    }
}

private class EmailAlertButtonListener(
    private val dialog: NAPassDialog,
    private val positiveR: Runnable?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Dismisses the dialog first, then runs the action if one was given.
        dialog.dismiss()
        positiveR?.run()
    }
}

private class PcRegNegativeListener(
    private val dialog: NAPassDialog,
    private val negativeR: Runnable?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        negativeR?.run()
    }
}

private class PcRegPositiveListener(
    private val dialog: NAPassDialog,
    private val positiveR: Runnable?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        positiveR?.run()
    }
}

private class FidoPcAuthAlertListener(private val dialog: NAPassDialog) : View.OnClickListener {
    /**
     * Only dismisses the dialog.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

// 앱 업데이트 파일 경로로 이동
private class VersionUpdateListener(
    private val controller: NAMainViewController,
    private val activity: Activity,
    private val url: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Opens the update URL through openBrowser. checkDomain is not called on this path.
        controller.openBrowser(url)
    }
}
