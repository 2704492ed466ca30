/*
 * Holds app-wide constants and settings: user-agent strings, server API paths, WebView exception
 * lists, intent extras, request and result codes, push identifiers and broadcast actions. Most
 * members are plain fields that other code reads directly. Several start empty and stay empty
 * unless assigned. getDomain and getPushDomain build base URLs from stored connection settings.
 * Both add an explicit port only when SSL is on and the stored port is non-empty and not "443".
 * UserAgent is computed once, when the object is first initialized.
 */
package com.cyvotec.oneui.datastore

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import kotlin.jvm.JvmStatic

object ConstDefine {
    var HTTP_USER_AGENT: String = "mobileApps/android"
    const val HTTP = "http"
    const val HTTPS = "https"

    const val ANAONWEBMSGR = "ANAONWEBMSGR"
    var URL_SCHEME_NAONTALK = ""
    var NAONTALK_APPSTORE_URL = ""

    var GW_LANG_CODE_ARRAY = arrayOf("ko, en, ja, zh, vi")   // 사용가능 언어코드 배열
    var GW_URL_FILE_UPLOAD = "/ekp/service/file/moblAppsUpload"

    // DEFINE for API URL
    var OPA_GW_URL_GET_APPLOGO = "/ekp/service/openapi/IF_HAPP_009_getAppLogo"
    var OPA_GW_URL_LANGLIST = "/webmsgr/api/open-api/mobile/languages"
    var OPA_GW_URL_MSGR_SERVER_INFO = "/webmsgr/api/open-api/mobile/msgrInfo"
    var OPA_GW_URL_JOBS = "/webmsgr/api/open-api/mobile/jobs"
    var OPA_GW_URL_SECUCERT_CONFIG = "/webmsgr/api/open-api/mobile/checkSecuCertConfig"
    var OPA_GW_URL_APPS_LOGIN = "/webmsgr/api/open-api/mobile/appsLogin"
    var OPA_GW_URL_GET_HOLIDAYINFOLIST = "/ekp/service/openapi/IF_HAPP_016_getHolidayInfoList"
    var OPA_GW_URL_SIGN_LOGON = "/webmsgr/api/open-api/mobile/signLogOn"
        private set

    // 클립보드연동용
    var OPA_CLIPBOARD_INFO = "/webmsgr/api/open-api/clipboard/info"
    var OPA_CLIPBOARD_UPLOAD = "/webmsgr/api/open-api/clipboard/upload"
    var OPA_CLIPBOARD_TOKEN_VALIDATION = "/webmsgr/api/open-api/clipboard/tokenValidation"

    // 푸시
    var OPA_PUSH_URL_LOGIN = "/ekp/service/openapi/IF_MPUSH_login?"
    var OPA_PUSH_URL_LOGOUT = "/ekp/service/openapi/IF_MPUSH_logout?"
    var OPA_PUSH_URL_GET_PUSHSETTINGINFO = "/ekp/service/openapi/IF_MPUSH_getPushSettingInfo?"  // 푸시설정정보 조회
    var OPA_PUSH_URL_SET_MOBLNOTIINFO = "/ekp/service/openapi/IF_MPUSH_setMoblNotiInfo?"       // 푸시설정정보 수정
    var OPA_PUSH_URL_GET_PUSHVERINFO = ""

    @JvmStatic
    var downloadRoot = ""
    @JvmStatic
    var mobileImagePath = ""
    @JvmStatic
    var imageCacheDirectory = ""

    @JvmStatic
    var AppUserAgent = "mobileApps/android;ANAONWEBMSGR"
        private set
    /**
     * Evaluated once at object initialization from the system "http.agent" property plus
     * AppUserAgent. If that property is null, the template inserts the text "null" before the
     * semicolon.
     */
    @JvmStatic
    val UserAgent = "${System.getProperty("http.agent")};${AppUserAgent}"

    /**
     * While the backing field is empty, the getter returns UserAgent. Assigning an empty string
     * later restores that fallback.
     */
    @JvmStatic
    var webviewUserAgent: String = ""
        get() = field.ifEmpty { ConstDefine.UserAgent }
        set(value) {
            field = value
        }

    // 웹 Web exception
    @JvmStatic
    var exceptionWebUrls = arrayListOf(
        "/ekp/common/error/mobileError.jsp"
    )
    // 네이티브 Web exception
    @JvmStatic
    var exceptionNativeUrls = arrayListOf(
        "/common/error/error.jsp",
        "/common/error/badRequest.jsp",
        "/common/error/unauthorized.jsp",
        "/common/error/forbidden.jsp",
        "/common/error/notFound.jsp",
        "/common/error/internalServer.jsp"
    )
    /**
     * Extensions are stored lowercase and without a leading dot.
     */
    @JvmStatic
    var exceptionExts = arrayListOf("ico", "jpg", "jpeg", "gif", "png", "css")     // 웹뷰 익셉션 파일

    object Notify {
        // for action or event notify
        var pushMsgReceived = ""
        var reqFidoAutenticationFromPC = ""
        var openBrowser = ""
        var runPushMsgSettings =""
        var runBioSettings = ""
        var runAppManageSettings=""
        var runCaldavCarddavSync = ""
    }

    object Key {
        var PACKAGE = "PACKAGE" // pakage 키값
    }

    object Package {
        var NaonTalk = "com.cyvotec.gwwebmsgr"
        var GWOTP = "com.cyvotec.gwotp"
    }

    object Action {                             // for implict intent action
        const val ExecNaonGWScannerImagelist = "kr.co.cyvotec.naongwscanner.main.UIScanImageList"
    }

    object Config {
        /**
         * false means the back key and screen touches are not used while the progress dialog is
         * showing.
         */
        const val ProgressDialogIsCancelable = false    // 프로그래스가 보여지는 동안 백키와 화면 터치 이벤트 사용 여부 설정 ture : 사용, false : 미사용
    }

    /**
     * Every value in this object is distinct, so a result handler can tell requests apart; keep
     * new codes unique here. All values also stay below 65536.
     */
    object RequestCode {
        const val TAKE_CAMERA = 2010
        const val TAKE_VIDEO = 2011
        const val FILE_UPLOAD_VIEW = 60000

        const val EMAIL_AUTH = 5000
        const val PC_EMAIL_AUTH = 5001

        const val SELECT_FILE = 2008
        const val SELECT_IMAGE = 2009
        const val SELECT_VIDEO_FILE = 2012

        const val SETTING_SSL = 1002
        const val CONTACTS_BACKUP_COMPLETE = 10002
        /**
         * Paired with the implicit intent action ConstDefine.Action.ExecNaonGWScannerImagelist.
         */
        const val SELECT_GWSCANNER_IMAGELIST = 3001 // ConstDefine.Action.ExecNaonGWScannerImagelist

        const val FILE_SHARE_UPLOAD_VIEW = 60002
        const val FILE_DOWNLOAD_VIEW = 60001
        const val M2_AUTH_WEBVIEW = 60003
        const val PASSWORD_WEBVIEW = 60004
        const val InAppBrowser = 1000

        const val SHOW_SKINCOLOR_SETTING = 3020

        // location
        const val LOCATION_PERMISSION = 9100

        // qrcoder
        const val QRCODE = 2020

        // 파일 업로드
        const val FILE_UPLOAD_LIST = 2001
        const val FILE_UPLOAD_DLG = 2003

        const val ADRESSBOOK_ATTACH_USERS = 3010
    }

    /**
     * These values overlap numerically with RequestCode (5000 appears in both), so compare them
     * only against result codes.
     */
    object ResultCode {
        const val UPLOAD_ERROR = 4003
        const val WEBLOGOUT = 5000
        const val PASSWORD_NEXT_CHANGE = 6000 // 다음에 변경
    }

    object ExtraParams {
        const val title = "title"
        const val url = "url"
        const val webViewMode = "webViewMode"
        const val reload = "reload"
        const val exit = "exit"
        const val attachUserList = "attachUserList"
        const val attachTabSort = "attachTabSort"


        const val userID = "userID"
        const val userPW = "userPW"
        const val noDisturbance = "NoDisturbance"
        const val hiddenNavigationbar = "hiddenNavigationbar"
        const val cancelBackPressed = "cancelBackPressed"
        const val login = "login"
        const val jwtErrorMessage = "jwtErrorMessage"
    }

    /**
     * These are integer reasons for a logout, compared by value.
     */
    object LogoutResult {
        const val APP_LOGOUT = 0
        const val GW_SESSION_TIMEOUT = 1
        const val APP_SESSION_TIMEOUT = 2
        const val AFFLIATES_RELOGIN = 3
        const val CHANGE_DEPARTMENT = 4
        const val GW_MOBILE_JWT_ERROR = 6
    }

    /**
     * INIT (-1) sits outside the two real modes, so it can mark a state where neither ID/password
     * nor biometrics is chosen.
     */
    object FidoMode {
        const val INIT = -1
        const val ID_PW = 0
        const val BIOMETRICS = 1
    }

    object Result {
        const val Fail = "FAIL"
        const val Success = "SUCCESS"
    }

    object PushType {
        const val FAU = "FAU"
        const val FAU_MSG = "FAU_MSG"
    }
    object PushMode {
        const val FCM = "FCM"
    }
    object PushAppCode {
        /**
         * Codes are two-digit strings, not integers, so the leading zero is kept.
         */
        const val GWMSGR = "01"
        const val GWMOBILE = "02"
    }
    object PushAppPlatformCD {
        const val ANDROID = "A"
        const val IOS = "I"
    }
    object PushMessage {
        const val TYPE_EML = "EML"
        const val TYPE_NOT = "NOT"
        const val TYPE_SIG = "SIG"
        const val TYPE_SETTING = "SETTING"

        const val TYPE_SYNC = "SYNC"
    }

    object MSG {
        const val UPLOAD_COMPLETE = 1001
        const val PROGRESS_OPEN = 1002
        const val PROGRESS_CLOSE = 1003
    }

    object AppCode {
        var AGWMOBL = "AGWMOBL"
        var IGWMOBL = "IGWMOBL"
        var AGWMSGR = "AGWMSGR"
        var IGWMSGR = "IGWMSGR"
        var AGWSCNR = "AGWSCNR"
        var IGWSCNR = "IGWSCNR"
    }

    @JvmStatic
    fun getDomain(host : String = ""): String {
        NaLog.log("getDomain()")
        NaLog.log("host = " + host)
        var sslSupport = PropertyDataStore.NC().isSslSupport()
        val protocol = if (sslSupport) HTTPS else HTTP
        val port = PropertyDataStore.NC().getSslPort()
        // The suffix is only added for HTTPS on a non-default port, because 443 is implied by the
        // https scheme.
        val args_port = if (sslSupport && (port.isNotEmpty() && "443" != port)) ":${port}" else ""

        if (host.isEmpty()) {
            // 호스트가 없으면 저장된 회사 URL 사용
            return "$protocol://${PropertyDataStore.NC().getCompanyURL()}${args_port}"
        } else {
            return "$protocol://${host}${args_port}"
        }
    }

    @JvmStatic
    fun getPushDomain(): String {
        NaLog.log("getPushDomain()")
        // 앱 환경설정에 저장된 http 정보를 가져옴
        val PushURL     = NAProperties.shared.userPushURL
        val PushPort    = NAProperties.shared.userPushPort
        val PushSsl     = NAProperties.shared.userPushSsl
        val protocol    = if (PushSsl) HTTPS else HTTP
        // This uses the same port rule as getDomain: an explicit port appears only for HTTPS with
        // a non-empty port other than "443".
        val port        = if (PushSsl && (PushPort.isNotEmpty() && "443" != PushPort)) ":${PushPort}" else ""

        NaLog.log("$protocol://${PushURL}${port}")
        return "$protocol://${PushURL}${port}"
    }

    /**
     * The first six actions carry a package-style prefix. The last three are bare names, so
     * receivers must match them exactly as written.
     */
    object BroadcastMessage {
        const val CaldavStartSync = "com.cyvotec.naongw.broadcast.CALDAV_START_SYNC"
        const val CaldavEndSync = "com.cyvotec.naongw.broadcast.CALDAV_END_SYNC"
        const val CarddavStartSync = "com.cyvotec.naongw.broadcast.CARDDAV_START_SYNC"
        const val CarddavEndSync = "com.cyvotec.naongw.broadcast.CARDDAV_END_SYNC"
        const val SYNC_AUTH_ERROR = "com.cyvotec.naongw.broadcast.SYNC_AUTH_ERROR"

        const val PushMessageRecieved = "com.cyvotec.gwwebmsgr.broadcast.PushMessageRecieved"

        const val UiMainReload = "UiMainReload"
        const val ShortcutWebviewReload = "ShortcutWebviewReload"
        const val LoadWebviewReceiver = "LoadWebviewReceiver"
    }

    object Sync {
        const val CALENDAR_AUTHORITY = "com.android.calendar"
        const val CONTACTS_AUTHORITY = "com.android.contacts"
        /**
         * -100 + 100 evaluates to 0. It is a val, so it cannot be reassigned.
         */
        @JvmStatic
        val SECTION_SYNC_PEROID = -100 + 100
        /**
         * -100 + 101 evaluates to 1. The private setter means only code inside Sync can change it.
         */
        @JvmStatic
        var SECTION_NORMAL = -100 + 101
            private set
    }

    /**
     * The setters are private, so these scheme names are read-only outside this object.
     */
    object Scheme {
        var GROUPWARE = "naon-groupware"
            private set
        var NAONTALK = "naon-messenger"
            private set
    }

    // AppManagement
    object MobileApp {
        object PakageName {
            const val GWWebMsgr = "com.cyvotec.gwwebmsgr"
        }

        object ClassName {
            const val GWWebMsgr = "com.cyvotec.gwwebmsgr.ui.MainFragmentActivity"
        }

        /**
         * Each list holds one entry built from the nested constants. An index in packageNameList
         * corresponds to the same index in classNameList, so add entries to both lists in the same
         * order.
         */
        val packageNameList = arrayListOf(
            PakageName.GWWebMsgr
        )
        val classNameList = arrayListOf(
            ClassName.GWWebMsgr
        )
    }
}
