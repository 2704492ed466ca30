/*
 * Sends the app's gateway and push-server HTTP requests. Each public entry point packs its inputs
 * into positional string arguments and starts a private background task, passing the optional
 * delegate to HttpAsyncTaskBase. The task's doInBackground unpacks the arguments by index, sends
 * the request through the inherited helpers, parses the reply into responseInfo or
 * responsePushInfo, and returns status. Every task first writes its command name into the shared
 * command field. The three login-type calls clear session cookies and reset
 * NAProperties.shared.isLogin before starting; on success they store the Authorization and
 * x-auth-token headers and flush cookies. The four push-server tasks build their GET query strings
 * themselves and resend the same request once if the first attempt throws.
 */
package com.cyvotec.oneui.http

import android.os.Build
import android.util.Base64
import android.webkit.CookieManager
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.DataStore
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.oneui.common.NAJsonParser
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.DeviceStatusType
import com.cyvotec.oneui.datastore.NADataStore
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.datastore.mobileImage.MobileImageInfoMaganger
import java.io.File
import java.net.ConnectException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.cyvotec.util.Util
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object NAHttpOpenAPIManager {

    @JvmStatic
    val shared = NAHttpOpenAPIManager
    /**
     * Body media types handed to requestPOST. JSON is used for the sign-on body, and FORM for the
     * language-list and messenger-info posts. toMediaTypeOrNull yields null instead of throwing if
     * a string cannot be parsed.
     */
    val JSON: MediaType? = ("application/json; charset=utf-8").toMediaTypeOrNull()
    val FORM: MediaType? = ("application/x-www-form-urlencoded; charset=utf-8").toMediaTypeOrNull()

    /**
     * Command names. Each public entry point passes one as the first execute argument, and the
     * task copies it into command before sending.
     */
    const val CMD_LANG_LIST: String = "LANG_LIST"
    const val CMD_MSGR_SERVERINFO: String = "CMD_MSGR_SERVERINFO"
    const val CMD_JOBS: String = "CMD_JOBS"
    const val CMD_LOGIN: String = "LOGIN"
    const val CMD_LOGIN_OLD: String = "LOGIN_OLD"
    const val CMD_LOGIN_FIDO: String = "LOGIN_FIDO"
    const val CMD_LOGIN_FIDO_OLD: String = "LOGIN_FIDO_OLD"
    const val CMD_SIGN_LOGON: String = "CMD_SIGN_LOGON"
    const val CMD_LOGOUT: String = "LOGOUT"
    const val CMD_GET_LOGIN: String = "CMD_GET_LOGIN"
    const val CMD_VER_CHECK: String = "VER_CHECK"
    const val CMD_PUSH_LOGIN: String = "CMD_PUSH_LOGIN"
    const val CMD_PUSH_LOGOUT: String = "CMD_PUSH_LOGOUT"
    const val CMD_PUSH_SETTINGINFO: String = "CMD_PUSH_SETTINGINFO"
    const val CMD_PUSH_MOBL_NOTIINFO: String = "CMD_PUSH_MOBL_NOTIINFO"
    const val CMD_SECU_CERTC_ONFIG: String = "CMD_SECU_CERTC_ONFIG"
    const val CMD_TOKEN_VALIDATION: String = "CMD_TOKEN_VALIDATION"
    const val CMD_OPENAPI_CHECK: String = "CMD_OPENAPI_CHECK"
    const val GET_HOLIDAY_INFO_LIST: String = "GET_HOLIDAY_INFO_LIST"

    const val CMD_MOBILE_IMAGE_INFO = "CMD_MOBILE_IMAGE_INFO"
    const val CMD_AFFILIATES_LIST = "AFFILIATES_LIST"
    const val CMD_COMPANY_INFO = "CMD_COMPANY_INFO"
    const val CMD_COMPANY_APPS_LOGIN = "CMD_COMPANY_APPS_LOGIN"

    const val CMD_CLIPBOARD_CONFIG = "CMD_CLIPBOARD_CONFIG"

    /**
     * A single field on the singleton, overwritten by every task at the start of its
     * doInBackground. When tasks overlap, it holds whichever command was assigned last, which need
     * not be the task whose result arrives next.
     */
    internal var command: String? = null

    /**
     * Fetches the language list. The three execute arguments reach doInBackground as params[0..2]
     * in this order, so the task reads cmd, domain and url by those indices. The url given here is
     * the base that the language-list path is appended to.
     */
    @JvmStatic
    fun getLangaugeList(domain: String, url: String, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestLangList(delegate)
        task.execute(CMD_LANG_LIST, domain, url)
    }

    @JvmStatic
    fun getMsgrServerInfo(domain: String, url: String, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestMsgrServerInfo(delegate)
        task.execute(CMD_MSGR_SERVERINFO, domain, url)
    }

    /**
     * Requests the job list for a user. The id is not sent as given: it is Base64-encoded and then
     * URL-encoded. The task receives it as params[1], and receives domain as params[2], which it
     * passes as the host argument.
     */
    @JvmStatic
    fun getJobList(id: String, domain: String, delegate: NAHttpOpenAPIDelegate? = null) {

        // Base64 인코딩 후 encoding
        val encode = Base64.encodeToString(
            id.toByteArray(StandardCharsets.UTF_8),
            Base64.DEFAULT
        )

        // Base64.DEFAULT output ends in a newline, which trim drops, and URL encoding then escapes
        // characters such as '=' that Base64 can emit. For id "ab" the steps give "YWI=\n", then
        // "YWI=", then "YWI%3D". From here on this local shadows the id parameter.
        val id = URLEncoder.encode(encode.trim())

        val task = ATRequestJobList(delegate)
        task.execute(CMD_JOBS, id, domain)
    }

    // 보안단말 체크
    @JvmStatic
    fun checkSecuCertConfig(domain: String, id: String, deptID: String, delegate: NAHttpOpenAPIDelegate? = null) {
        // Passes domain, id and deptID as params[1..3]. The task sends the id and department
        // together with the current login language code.
        val task =
            ATRequestSecuCertConfig(
                delegate
            )
        task.execute(
            CMD_SECU_CERTC_ONFIG,
            domain,
            id,
            deptID
        )
    }

    /**
     * Fetches mobile image info for the given screenSize. The company and employee ids are not
     * taken from the caller; the task looks them up from the current department.
     */
    @JvmStatic
    fun getMobileImageInfo(domain: String, screenSize: String, delegate: NAHttpOpenAPIDelegate? = null) {
        val task =
            ATRequestMobileImageInfo(
                delegate
            )
        task.execute(
            CMD_MOBILE_IMAGE_INFO,
            domain,
            screenSize)
    }

    // 일반 유저 ID/PW 로그인
    @JvmStatic
    fun login(
        id: String,
        pw: String,
        domain: String,
        deptID: String,
        cmpID: String,
        delegate: NAHttpOpenAPIDelegate? = null
    ) {
        // removeSessionCookies runs its callback only after the session cookies are removed. So
        // isLogin is reset and the login request goes out with cleared session cookies. The six
        // values become params[0..5] in this order.
        CookieManager.getInstance().removeSessionCookies {
            // 로그인 시작
            NAProperties.shared.isLogin = false
            val task = ATRequestLogin(delegate)
            task.execute(CMD_LOGIN, id, pw, domain, deptID, cmpID)
        }
    }

    // FIDO 로그인
    @JvmStatic
    fun loginFido(
        domain: String,
        host: String,
        fidoAuthJWT: String,
        fidoAuthKeyID: String,
        delegate: NAHttpOpenAPIDelegate? = null
    ) {
        // 쿠키삭제
        CookieManager.getInstance().removeSessionCookies {
            // 로그인 시작
            NAProperties.shared.isLogin = false
            // Same cookie-clearing order as login. The FIDO task receives domain, host, JWT and
            // key id as params[1..4].
            val task = ATRequestLoginFido(delegate)
            task.execute(CMD_LOGIN_FIDO, domain, host, fidoAuthJWT, fidoAuthKeyID)
        }
    }

    // 로그인 시도
    @JvmStatic
    fun signLogOn(domain: String, token: String, delegate: NAHttpOpenAPIDelegate? = null) {
        // 쿠키삭제
        CookieManager.getInstance().removeSessionCookies {
            // 로그인 시작
            NAProperties.shared.isLogin = false
            // Same cookie-clearing order as login, after which the token is posted as a JSON body.
            val task = ATRequestSignLogOn(delegate)
            task.execute(CMD_SIGN_LOGON, domain, token)
        }
    }

    /**
     * Eleven positional arguments, whose order must match the indices read in ATRequestPushLogin.
     * After url, empId and fcmToken come the fixed values "02" and "A", then the OS release, the
     * device model, lang, noticeKind and deviceStatus as params[4..10].
     */
    @JvmStatic
    fun pushServerLogin(url: String?, empId: String?, fcmToken: String?, lang: String?, noticeKind: String?, deviceStatus: String?, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestPushLogin(delegate)
        task.execute(CMD_PUSH_LOGIN, url, empId, fcmToken, "02", "A", Build.VERSION.RELEASE.toString(), Build.MODEL, lang, noticeKind, deviceStatus)
    }

    /**
     * Sends url, empId, fcmToken and the fixed "02" and "A" codes as params[1..5].
     * ATRequestPushLogout reads exactly those six indices.
     */
    @JvmStatic
    fun pushServerLogout(url: String?, empId: String?, fcmToken: String?, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestPushLogout(delegate)
        task.execute(CMD_PUSH_LOGOUT, url, empId, fcmToken, "02", "A")
    }

    /**
     * Same arguments as pushServerLogout. The task copies the returned push settings into
     * NAProperties.
     */
    @JvmStatic
    fun getPushSettingInfo(url: String?, empId: String?, fcmToken: String?, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestPushSettingInfo(delegate)
        task.execute(CMD_PUSH_SETTINGINFO, url, empId, fcmToken, "02", "A")
    }

    /**
     * Argument order differs from pushServerLogin: noticeKind sits at params[5], before "A",
     * followed by OS release, model, lang and deviceStatus. ATRequestPushMoblNotiInfo reads them
     * in this same order, so swapping any two here shifts the later fields in the query string.
     */
    @JvmStatic
    fun setMoblNotiInfo(url: String?, empId: String?, fcmToken: String?, noticeKind: String?, lang: String?, deviceStatus: String?, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestPushMoblNotiInfo(delegate)
        task.execute(CMD_PUSH_MOBL_NOTIINFO, url, empId, fcmToken, "02", noticeKind, "A", Build.VERSION.RELEASE.toString(), Build.MODEL, lang, deviceStatus)
    }

    /**
     * Passes domain, cmpID, empID and reqDt as params[1..4]. The task Base64-encodes the two ids
     * into the query string and appends reqDt unchanged.
     */
    @JvmStatic
    fun getHolidayInfo(domain: String, cmpID: String, empID: String, reqDt: String, delegate: NAHttpOpenAPIDelegate? = null) {
        val task = ATRequestHolidayInfo(delegate)
        task.execute(GET_HOLIDAY_INFO_LIST, domain, cmpID, empID, reqDt)
    }

    // 토큰 인증 여부 처리
    suspend fun tokenValidation(): Boolean = withContext(Dispatchers.IO, NAHttpOpenAPIManagerTokenValidationRequestClosure())

// region Task
    private class ATRequestLangList(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        // Posts with no body to url plus the language-list path. On HTTP 200 it parses the reply
        // into responseInfo and the shared language list.
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(">>> ATRequestLangList doInBackground")

            val cmd = params[0]
            val domain = params[1]
            val url = params[2]


            command = cmd

            try {
                val response = requestPOST("$url${ConstDefine.OPA_GW_URL_LANGLIST}", FORM, null)

                // status becomes SUCCESS only when HTTP is 200 and the parsed resultCode is "00".
                // Only the exception path sets ERROR; every other outcome leaves status as it was.
                if (response?.code == 200) { // 200 이면 성공

                    responseString = response.body?.string()

                    // 데이터 스토어에 저장
                    val store = DataStore.getLangaugeList()
                    // The store's list is cleared through also before parsing, so a reply refills
                    // it instead of appending to the previous languages.
                    NAJsonParser.parserLangList(responseString, responseInfo, store.getLangaugeList().also{ it.clear() })

                    if (responseInfo.resultCode == "00") {
                        status = SUCCESS
                    }
                } else {
                    // A non-200 reply is marked with resultCode "-15" without reading the body,
                    // and status is not changed here.
                    responseInfo.resultCode = "-15"
                }
            } catch (e: Exception) {
                // Any exception ends here, including a JSON failure after a 200. status becomes
                // ERROR and resultCode becomes "99", overwriting whatever the parser had set.
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log("<<< response error : $e")
            }

            return status
        }

    }

    private class ATRequestMsgrServerInfo(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Same flow as the language-list task, but for the messenger-server-info path. Here
         * parserMsgrInfo fills only responseInfo.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(">>> ATRequestLangList doInBackground")

            val cmd = params[0]
            val domain = params[1]
            val url = params[2]

            command = cmd

            try {
                val response = requestPOST("$url${ConstDefine.OPA_GW_URL_MSGR_SERVER_INFO}", FORM, null)

                if (response?.code == 200) { // 200 이면 성공

                    responseString = response.body?.string()
                    // Success again depends only on the parsed resultCode being "00".
                    NAJsonParser.parserMsgrInfo(responseString, responseInfo)

                    if (responseInfo.resultCode == "00") {
                        status = SUCCESS
                    }
                } else {
                    responseInfo.resultCode = "-15"
                }
            } catch (e: Exception) {
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log("<<< response error : $e")
            }

            return status
        }
    }

    private class ATRequestJobList(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Sends userId and langCd to the jobs path under ConstDefine.getDomain(). The caller's
         * domain (params[2]) is used only as the first argument to requestOkHttp3.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log( ">>> ATRequestJobList doInBackground")

            val cmd = params[0]
            // params[1] is the Base64-then-URL-encoded id from getJobList. A null becomes an empty
            // userId.
            val userId = params[1] ?: ""
            val host = params[2] // Host 값 설정

            command = cmd

            // The language comes from PropertyDataStore's login-selection code, whereas the login
            // tasks use NAProperties.shared.currLanguage.
            val currLanguage = PropertyDataStore.NC().getLoginSelectLangCode()

            try {
                val list = listOf(NewNameValuePair("userId", userId),
                    NewNameValuePair("langCd", currLanguage))

                val url = "${ConstDefine.getDomain()}${ConstDefine.OPA_GW_URL_JOBS}"

                val response = requestOkHttp3(host, url, list, null, 3000L)

                if (response?.code == 200) { // 200 이면 성공

                    responseString = response.body?.string()
                    NAJsonParser.parserJobList(responseString, responseInfo)

                    val deptList = NADataStore.shared.departmentList
                    // Success needs both a "00" result and at least one entry in
                    // NADataStore.shared.departmentList, which is read after the parser has run. A
                    // "00" reply with an empty list leaves status unchanged.
                    if (responseInfo.resultCode == "00") {
                        NaLog.log(response.headers.toString())
                        if(deptList.size > 0)
                        {
                            status = SUCCESS
                        }
                    }
                } else {
                    responseInfo.resultCode = "-15"
                }
            } catch (e: Exception) {
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }

    // 보안단말 settings 조회
    private class ATRequestSecuCertConfig(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Looks up settings for a user and department by sending userId, deptId and langCd. Unlike
         * the jobs task, the base URL comes from ConstDefine.getDomain(domain), so the caller's
         * domain shapes both the URL and the host argument.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(">>> ATRequestSecuCertConfig doInBackground")

            val cmd = params[0]
            val domain = params[1] ?: ""
            val id = params[2] ?: ""
            val deptID = params[3] ?: ""

            command = cmd

            try {
                val currLanguage = PropertyDataStore.NC().getLoginSelectLangCode()
                val list = listOf(NewNameValuePair("userId", id),
                    NewNameValuePair("deptId", deptID),
                    NewNameValuePair("langCd", currLanguage))

                val url = "${ConstDefine.getDomain(domain)}${ConstDefine.OPA_GW_URL_SECUCERT_CONFIG}"
                val response = requestOkHttp3(domain, url, list, null, 3000L)

                if (response?.code == 200) { // 200 이면 성공
                    responseString = response.body?.string()
                    NAJsonParser.parserSecucertConfig(responseString, responseInfo)

                    if (responseInfo.resultCode == "00") {
                        NaLog.log(response.headers.toString())
                        status = SUCCESS
                    }
                } else { // 응답값 확인
                    responseInfo.resultCode = "-15"
                    // This is the only task in this object that also empties resultMsg on a
                    // non-200 reply.
                    responseInfo.resultMsg = ""
                }
            } catch (e: Exception) {
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }

    private class ATRequestMobileImageInfo(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Reads screenSize from params[2] and derives cmpId and empId from the department matching
         * NAProperties.shared.deptId. If no department matches, both are sent as empty strings.
         * The reply decides whether the cached image info is refreshed or wiped.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(1, ">>> ATRequestGetMobileImageInfo doInBackground")
            try {
                val cmd = params[0]
                val domain = params[1]
                command = cmd

                val screenSize = params[2] ?: ""

                var cmpId = ""
                var empId = ""

                val deptId = NAProperties.shared.deptId

                val dept = NADataStore.shared.findDepartment(deptId)

                if(dept != null)
                {
                    cmpId = dept.cmpId
                    empId = dept.empId
                }

                // The parameters are sent in this order, with the app code fixed to
                // ConstDefine.AppCode.AGWMSGR.
                val list = mutableListOf<NewNameValuePair>()
                list.add(NewNameValuePair("cmpId", cmpId))
                list.add(NewNameValuePair("empId", empId))
                list.add(NewNameValuePair("screenSize", screenSize))
                list.add(NewNameValuePair("appCode", ConstDefine.AppCode.AGWMSGR))

                // The image path is passed as the URL on its own, with domain as the first
                // argument. By contrast, the login tasks prefix ConstDefine.getDomain().
                val response = requestOkHttp3(domain, ConstDefine.OPA_GW_URL_GET_APPLOGO, list, null)

                if (response?.code == 200) { // 200 이면 성공
                    responseString = response.body?.string()
                    // JSONObject throws on a null or malformed body, which sends control to the
                    // catch below and clears the cached images.
                    val json = JSONObject(responseString)

                    responseInfo.resultCode = Util.getJsonStringData(json, "result")
                    responseInfo.resultMsg = Util.getJsonStringData(json, "resultMsg")

                    // On "00" the raw reply is used three ways: it is kept as a string in
                    // NAProperties, persisted by saveMobileImageInfo, and then passed to
                    // loadMobileImageInfo.
                    if (responseInfo.resultCode == "00") {
                        status = SUCCESS
                        NAProperties.shared.mobileImageInfo = responseString ?: ""
                        MobileImageInfoMaganger.getInstance().saveMobileImageInfo(responseString)

                        MobileImageInfoMaganger.getInstance().loadMobileImageInfo(responseString)
                    }
                    else
                    {
                        // Any server result other than "00" deletes the contents of the image
                        // directory and the saved info. A non-200 reply, by contrast, only sets
                        // "-15" and keeps the existing images.
                        Util.ClearApplicationCache("NaLog", File(ConstDefine.mobileImagePath))
                        MobileImageInfoMaganger.getInstance().removeMobileImageInfo()
                    }
                } else { // 응답값 확인
                    responseInfo.resultCode = "-15"
                }
            } catch (e: Exception) {
                // Exceptions clear the cached images the same way as a non-"00" result, then
                // report "99".
                status = ERROR
                Util.ClearApplicationCache("NaLog", File(ConstDefine.mobileImagePath))
                MobileImageInfoMaganger.getInstance().removeMobileImageInfo()

                this.responseInfo.resultCode = "99"
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }

    private class ATRequestLogin(delegate: NAHttpOpenAPIDelegate?) : HttpAsyncTaskBase(delegate) {
        /**
         * Posts the language, bioLoginYn N, username, password, company and department to the
         * apps-login path. Success is checked twice: HTTP 200, then a body "code" of "200". Only
         * then are the auth headers saved and cookies flushed.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(1, ">>> ATRequestLogin doInBackground")
            val cmd = params[0]
            val id = params[1] ?: ""
            val pw = params[2] ?: ""
            val domain = params[3] ?: ""
            var deptID = params[4] ?: ""
            val cmpID = params[5] ?: ""

            command = cmd

            NaLog.log(">>> id = $id, domain = $domain, deptID = $deptID")

            try {
                val currLanguage = NAProperties.shared.currLanguage

                val deptList = NADataStore.shared.departmentList

                // An empty deptID is replaced by the first known department's id, trimmed of
                // spaces and control characters (anything at or below ' '). For example, a stored
                // " D01 " is sent as "D01". With no departments, the empty value is sent.
                if (deptList.isNotEmpty() && deptID == "") {
                    deptID = (deptList[0].deptId.trim { it <= ' ' })
                }

                val list = mutableListOf<NewNameValuePair>()
                list.add(NewNameValuePair("languageCode", currLanguage))

                NaLog.log("\uc77c\ubc18 \ub85c\uadf8\uc778\uc744 \ucc98\ub9ac\ud55c\ub2e4.")
                // Fido Login Y/N
                list.add(NewNameValuePair("bioLoginYn", "N"))

                list.add(NewNameValuePair("username", id))
                list.add(NewNameValuePair("password", pw))
                list.add(NewNameValuePair("companyId", cmpID))
                list.add(NewNameValuePair("departmentId", deptID))

                val response = requestOkHttp3(domain, "${ ConstDefine.getDomain() }${ ConstDefine.OPA_GW_URL_APPS_LOGIN }", list, null)
                // statusCode records the HTTP code before any body handling, or -1 when
                // requestOkHttp3 returns no response. This keeps the transport result apart from
                // the body's own code in resultCode.
                responseInfo.statusCode = response?.code ?: -1

                if (response?.code == 200) { // 200 이면 성공

                    responseString = response.body?.string()
                    val json = JSONObject(responseString)

                    val resultCode = Util.getJsonStringData(json, "code")

                    responseInfo.resultCode = resultCode
                    responseInfo.resultMsg = Util.getJsonStringData(json, "text")

                    // certifyToken is stored in NADataStore whether or not the body code is "200".
                    // It replaces any previous token with whatever the data object holds.
                    var certifyToken = Util.getJsonStringData(Util.getJSONObject(json, "data"), "certifyToken")

                    NADataStore.certifyToken = certifyToken

                    if (resultCode == "200") {
                        status = SUCCESS
                        // Logs a copy of the headers with the two auth headers removed. The
                        // response itself still carries them for the lines below.
                        NaLog.log(response.headers.newBuilder().removeAll("Authorization").removeAll("x-auth-token").build().toString())
                        // 일반 로그인 정보를 저장한다.
                        NaLog.log("\uc2e0\uaddc authorization \uc815\ubcf4\ub97c \uc800\uc7a5\ud55c\ub2e4. ")
                        // A missing header is stored as an empty string, overwriting any earlier
                        // value.
                        NAProperties.shared.authorization = response.header("Authorization") ?: ""
                        NAProperties.shared.xAuthToken = response.header("x-auth-token") ?: ""

                        // 쿠키정보 flush
                        CookieManager.getInstance().flush()
                    }
                } else { // 응답값 확인
                    responseInfo.resultCode = "-15"
                }

            } catch (e: UnknownHostException) {
                // 호스트명으로 접속할 수 없음
                status = ERROR
                // UnknownHostException and ConnectException are caught ahead of the general
                // Exception, so they record their own statusCode values instead of resultCode
                // "99". Placing the general catch first would make these two unreachable. In these
                // two cases resultCode is left as it was.
                this.responseInfo.statusCode = 1501
                NaLog.log(1, "<<< response error : $e")

            } catch (e: ConnectException) {
                // 연결 실패
                status = ERROR
                this.responseInfo.statusCode = 1502
                NaLog.log(1, "<<< response error : $e")

            } catch (e: Exception) {
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }

    // FIDO Login
    private class ATRequestLoginFido(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Same request and response handling as the password login, with these differences: it
         * sends bioLoginYn Y with the token and key id instead of credentials, adds
         * groupwareDomain, and passes host as requestOkHttp3's fourth argument where the password
         * login passes null.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(1, ">>> ATRequestLoginFido doInBackground")
            val cmd = params[0]
            val domain = params[1] ?: ""
            val host = params[2] ?: ""
            val fidoAuthJWT = params[3] ?: ""
            val fidoAuthKeyID = params[4] ?: ""

            command = cmd

            NaLog.log(">>>\ndomain = $domain\nfidoAuthKeyID = $fidoAuthKeyID")

            try {
                val currLanguage = NAProperties.shared.currLanguage

                val list = mutableListOf<NewNameValuePair>()
                list.add(NewNameValuePair("languageCode", currLanguage))

                NaLog.log("\uc0dd\uccb4\uc778\uc99d \ub85c\uadf8\uc778\uc744 \ucc98\ub9ac\ud55c\ub2e4.")
                //Fido Login Y/N
                list.add(NewNameValuePair("bioLoginYn", "Y"))

                // The JWT and key id are URL-encoded as UTF-8 before going into the list, so
                // characters such as '+' or '=' arrive escaped inside the values.
                list.add(NewNameValuePair("bioToken", URLEncoder.encode(fidoAuthJWT, "UTF-8")))

                list.add(NewNameValuePair("bioKeyId", URLEncoder.encode(fidoAuthKeyID, "UTF-8")))
                list.add(NewNameValuePair("groupwareDomain", domain))

                val response = requestOkHttp3(domain, "${ ConstDefine.getDomain() }${ ConstDefine.OPA_GW_URL_APPS_LOGIN }", list, host)
                responseInfo.statusCode = response?.code ?: -1

                if (response?.code == 200) { // 200 이면 성공

                    responseString = response.body?.string()
                    val json = JSONObject(responseString)

                    val resultCode = Util.getJsonStringData(json, "code")

                    responseInfo.resultCode = resultCode
                    responseInfo.resultMsg = Util.getJsonStringData(json, "text")

                    val certifyToken = Util.getJsonStringData(Util.getJSONObject(json, "data"), "certifyToken")

                    // As in the password login, the token is stored before the body code is
                    // checked.
                    NADataStore.certifyToken = certifyToken

                    if (resultCode == "200") {
                        status = SUCCESS
                        NaLog.log(response.headers.newBuilder().removeAll("Authorization").removeAll("x-auth-token").build().toString())

                        NAProperties.shared.authorization = response.header("Authorization") ?: ""
                        NAProperties.shared.xAuthToken = response.header("x-auth-token") ?: ""

                        // 쿠키정보 flush
                        CookieManager.getInstance().flush()
                    }
                } else { // 응답값 확인
                    responseInfo.resultCode = "-15"
                }

            } catch (e: UnknownHostException) {
                // 호스트명으로 접속할 수 없음
                status = ERROR
                this.responseInfo.statusCode = 1501
                NaLog.log(1, "<<< response error : $e")

            } catch (e: ConnectException) {
                // 연결 실패
                status = ERROR
                this.responseInfo.statusCode = 1502
                NaLog.log(1, "<<< response error : $e")

            } catch (e: Exception) {
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }

    private class ATRequestSignLogOn(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Posts {"certifyToken": token} as a JSON body to the sign-logon path. Success again needs
         * HTTP 200 and a body code of "200", after which the auth headers are stored and cookies
         * flushed as in the login tasks. The login tasks keep a certifyToken in NADataStore; this
         * task sends whatever token it was given.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(1, ">>> ATRequestSignLogOn doInBackground")
            val cmd = params[0]
            val domain = params[1]
            val token = params[2] ?: ""

            command = cmd

            try {
                val jsonObj = JSONObject()

                jsonObj.put("certifyToken", token)

                // The URL uses ConstDefine.getDomain() with no argument, so the domain in
                // params[1] is not part of it.
                val url = "${ ConstDefine.getDomain() }${ ConstDefine.OPA_GW_URL_SIGN_LOGON }"
                val response = requestPOST(url, JSON, jsonObj.toString())
                responseInfo.statusCode = response.code

                if (response.code == 200) { // 200 이면 성공
                    responseString = response.body?.string()
                    val json = JSONObject(responseString)

                    val resultCode = Util.getJsonStringData(json, "code")

                    responseInfo.resultCode = resultCode
                    responseInfo.resultMsg = Util.getJsonStringData(json, "text")

                    if (resultCode == "200") {
                        status = SUCCESS

                        NaLog.log(response.headers.newBuilder().removeAll("Authorization").removeAll("x-auth-token").build().toString())

                        NAProperties.shared.authorization = response.header("Authorization") ?: ""
                        NAProperties.shared.xAuthToken = response.header("x-auth-token") ?: ""

                        // 쿠키정보 flush
                        CookieManager.getInstance().flush()
                    }
                } else { // 응답값 확인
                    responseInfo.resultCode = "-15"
                }

            } catch (e: UnknownHostException) {
                // 호스트명으로 접속할 수 없음
                status = ERROR
                this.responseInfo.statusCode = 1501
                NaLog.log(1, "<<< response error : $e")

            } catch (e: ConnectException) {
                // 연결 실패
                status = ERROR
                this.responseInfo.statusCode = 1502
                NaLog.log(1, "<<< response error : $e")

            } catch (e: Exception) {
                status = ERROR
                this.responseInfo.resultCode = "99"
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }

    private class ATRequestPushLogin(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Registers the device with the push server using a GET built from the eleven params.
         * Success requires HTTP 200 and a parsed resultCode of "1". An exception in the first
         * attempt triggers one identical resend.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(4, "ATRequestPushLogin doInBackground()")

            val cmd = params[0]
            val url = params[1]
            val empId = params[2]
            val fcmToken = params[3]
            val appKindCd = params[4]
            val platformTypCd = params[5]
            val platformVer = params[6]
            val modelName = params[7]
            val lang = params[8]
            val noticeKind = params[9]
            val deviceStatus = params[10]

            command = cmd

            try {
                // Only empId and fcmToken are URL-encoded; the other values go into the query as
                // given. A null among those other values is written as the text "null" by the
                // string template.
                val sEmpId = "empId=${URLEncoder.encode(empId)}"
                val sFcmToken = "&fcmToken=${URLEncoder.encode(fcmToken)}"
                val sAppKindCd = "&appKindCd=$appKindCd"
                val sPlatformTypCd = "&platformTypCd=$platformTypCd"
                val sPlatformVer = "&platformVer=$platformVer"
                val sModelName = "&modelName=$modelName"
                val sLang = "&lang=$lang"
                val sNoticeKind = "&noticeKind=$noticeKind"
                val sDeviceStatus = "&deviceStatus=$deviceStatus"

                // "empId=" is appended with no separator, so url must already end with '?' or '&'.
                // For a url ending in '?', empId E1 and token T, the query starts
                // "?empId=E1&fcmToken=T&appKindCd=02&platformTypCd=A&platformVer=".
                requestUrl = "$url$sEmpId$sFcmToken$sAppKindCd$sPlatformTypCd$sPlatformVer$sModelName$sLang$sNoticeKind$sDeviceStatus"

                NaLog.log(4, ">>> requestUrl : $requestUrl")

                // A new OkHttpClient is created for each run and kept in the inherited client
                // field, together with request, so the catch block can resend the same call.
                client = OkHttpClient()

                // No method is set on the builder, so OkHttp sends a GET.
                val builder = Request.Builder()
                builder.url(this.requestUrl!!)

                builder.header("User-Agent", ConstDefine.webviewUserAgent)
                builder.header("Connection", "keep-alive")
                builder.header("Cache-Control", "no-cache")
                builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")

                this.request = builder.build()

                val response = client.newCall(request).execute()

                if (response.code == 200) {
                    responseString = response.body!!.string()
                    NAJsonParser.parserPushLogin(responseString, responsePushInfo)

                    if ("1" == responsePushInfo.resultCode) {
                        status = SUCCESS
                    }
                }

                NaLog.log(4, ">>> response.code : ${response.code}")
            } catch (e: Exception) {
                // Any exception from the first attempt leads to one resend using the stored client
                // and request, including an exception thrown while parsing a 200 reply. A failure
                // of the resend is only logged, and status stays as it was.
                NaLog.log(4, ">>> response error : $e")
                NaLog.log(4, ">>> \uc7ac\uc694\uccad")

                try {
                    val response = client.newCall(this.request).execute()

                    if (response.code == 200) {
                        responseString = response.body!!.string()
                        NAJsonParser.parserPushLogin(responseString, responsePushInfo)

                        if ("1" == responsePushInfo.resultCode) {
                            status = SUCCESS
                        }
                    }

                    NaLog.log(4, ">>> response.code 2 : ${response.code}")
                    NaLog.log(4, ">>> responseString 2 : $responseString")
                } catch (e: Exception) {
                    NaLog.log(4, ">>> response error 2 : $e")
                }
            }

            NaLog.log(responsePushInfo.toString())

            return status
        }
    }

    private class ATRequestPushLogout(delegate: NAHttpOpenAPIDelegate?) :
        HttpAsyncTaskBase(delegate) {
        /**
         * Unregisters the device. It uses the same URL building, GET, single resend and resultCode
         * "1" rule as the push login, with only empId, fcmToken and the two fixed codes in the
         * query.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(4, "ATRequestPushLogout doInBackground()")

            val cmd = params[0]
            val url = params[1]
            val empId = params[2]
            val fcmToken = params[3]
            val appKindCd = params[4]
            val platformTypCd = params[5]

            command = cmd

            try {
                val sEmpId = "empId=${URLEncoder.encode(empId)}"
                val sFcmToken = "&fcmToken=${URLEncoder.encode(fcmToken)}"
                val sAppKindCd = "&appKindCd=$appKindCd"
                val sPlatformTypCd = "&platformTypCd=$platformTypCd"

                // As in the push login, url must already end with '?' or '&', because "empId="
                // follows it directly.
                requestUrl = "$url$sEmpId$sFcmToken$sAppKindCd$sPlatformTypCd"

                NaLog.log(4, ">>> requestUrl : $requestUrl")

                client = OkHttpClient()

                val builder = Request.Builder()
                builder.url(this.requestUrl!!)

                builder.header("User-Agent", ConstDefine.webviewUserAgent)
                builder.header("Connection", "keep-alive")
                builder.header("Cache-Control", "no-cache")
                builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")

                this.request = builder.build()

                val response = client.newCall(request).execute()

                if (response.code == 200) {
                    responseString = response.body!!.string()
                    NAJsonParser.parserPushLogout(responseString, responsePushInfo)

                    if ("1" == responsePushInfo.resultCode) {
                        status = SUCCESS
                    }
                }

                NaLog.log(4, ">>> response.code : ${response.code}")
                NaLog.log(4, ">>> responseString : $responseString")
            } catch (e: Exception) {
                NaLog.log(4, ">>> response error : $e")
                NaLog.log(4, ">>> \uc7ac\uc694\uccad")

                try {
                    val response = client.newCall(this.request).execute()

                    if (response.code == 200) {
                        responseString = response.body!!.string()
                        NAJsonParser.parserPushLogout(responseString, responsePushInfo)

                        if ("1" == responsePushInfo.resultCode) {
                            status = SUCCESS
                        }
                    }

                    NaLog.log(4, ">>> response.code 2 : ${response.code}")
                    NaLog.log(4, ">>> responseString 2 : $responseString")
                } catch (e: Exception) {
                    NaLog.log(4, ">>> response error 2 : $e")
                }
            }

            NaLog.log(responsePushInfo.toString())

            return status
        }
    }

    private class ATRequestPushSettingInfo(delegate: NAHttpOpenAPIDelegate?) : HttpAsyncTaskBase(delegate) {
        /**
         * Reads push settings. Unlike the other push tasks, it accepts resultCode "1" or "2" and
         * copies the returned settings into NAProperties.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(4, "ATRequestPushSettingInfo doInBackground()")

            val cmd = params[0]
            val url = params[1]
            val empId = params[2]
            val fcmToken = params[3]
            val appKindCd = params[4]
            val platformTypCd = params[5]

            command = cmd

            try {
                val sEmpId = "empId=${URLEncoder.encode(empId)}"
                val sFcmToken = "&fcmToken=${URLEncoder.encode(fcmToken)}"
                val sAppKindCd = "&appKindCd=$appKindCd"
                val sPlatformTypCd = "&platformTypCd=$platformTypCd"

                requestUrl = "$url$sEmpId$sFcmToken$sAppKindCd$sPlatformTypCd"

                NaLog.log(4, ">>> requestUrl : $requestUrl")

                client = OkHttpClient()

                val builder = Request.Builder()
                builder.url(this.requestUrl!!)

                builder.header("User-Agent", ConstDefine.webviewUserAgent)
                builder.header("Connection", "keep-alive")
                builder.header("Cache-Control", "no-cache")
                builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")

                this.request = builder.build()

                val response = client.newCall(request).execute()

                if (response.code == 200) {
                    responseString = response.body!!.string()
                    NAJsonParser.parserPushSettingInfo(responseString, responsePushInfo)

                    if ("1" == responsePushInfo.resultCode || "2" == responsePushInfo.resultCode) {
                        status = SUCCESS

                        // noticeKind is capped by moduleKind. For example, with noticeKind 3 and
                        // moduleKind 1 the stored value is 1.
                        NAProperties.shared.noticeKind = min(responsePushInfo.noticeKind,responsePushInfo.moduleKind)

                        NAProperties.shared.moduleKind = responsePushInfo.moduleKind
                        // A null deviceStatus from the server is stored as the stop value.
                        // pushEnable is true only when the returned status equals
                        // DeviceStatusType.use.value.
                        NAProperties.shared.deviceStatus = responsePushInfo.deviceStatus ?: DeviceStatusType.stop.value // 사용여부

                        // 푸시 연결 유무
                        NAProperties.shared.pushEnable = DeviceStatusType.use.value == responsePushInfo.deviceStatus
                    }
                }
                NaLog.log(4, ">>> response.code : ${response.code}")
                NaLog.log(4, ">>> responseString : $responseString")

            } catch (e: Exception) {
                NaLog.log(4, ">>> response error : $e")
                NaLog.log(4, ">>> \uc7ac\uc694\uccad")

                // The resend applies the same success rule and the same NAProperties updates as
                // the first attempt.
                try {
                    val response = client.newCall(this.request).execute()

                    if (response.code == 200) {
                        responseString = response.body!!.string()
                        NAJsonParser.parserPushSettingInfo(responseString, responsePushInfo)

                        if ("1" == responsePushInfo.resultCode || "2" == responsePushInfo.resultCode) {
                            status = SUCCESS

                            NAProperties.shared.noticeKind = min(responsePushInfo.noticeKind, responsePushInfo.moduleKind)

                            NAProperties.shared.moduleKind = responsePushInfo.moduleKind
                            NAProperties.shared.deviceStatus = responsePushInfo.deviceStatus ?: DeviceStatusType.stop.value

                            // 푸시 연결 유무
                            NAProperties.shared.pushEnable = DeviceStatusType.use.value == responsePushInfo.deviceStatus
                        }
                    }

                    NaLog.log(4, ">>> response.code 2 : ${response.code}")
                    NaLog.log(4, ">>> responseString 2 : $responseString")
                } catch (e: Exception) {
                    NaLog.log(4, ">>> response error 2 : $e")
                }
            }

            NaLog.log(responsePushInfo.toString())

            // After both attempts, any outcome other than SUCCESS turns push off in NAProperties.
            // A failed or rejected settings call therefore never leaves an earlier enabled state
            // in place.
            if (SUCCESS != status) {
                NAProperties.shared.pushEnable = false
                NAProperties.shared.deviceStatus = DeviceStatusType.stop.value
            }

            return status
        }
    }

    private class ATRequestPushMoblNotiInfo(delegate: NAHttpOpenAPIDelegate?) : HttpAsyncTaskBase(delegate) {
        /**
         * Sends the device's notification settings to the push server. It uses the same GET,
         * single resend and resultCode "1" rule as the push login, with noticeKind read from
         * params[5] and placed right after appKindCd in the query.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(4, "ATRequestPushMoblNotiInfo doInBackground()")

            val cmd = params[0]
            val url = params[1]
            val empId = params[2]
            val fcmToken = params[3]
            val appKindCd = params[4]
            val noticeKind = params[5]
            val platformTypCd = params[6]
            val platformVer = params[7]
            val modelName = params[8]
            val lang = params[9]
            val deviceStatus = params[10]

            command = cmd

            try {
                val sEmpId = "empId=${URLEncoder.encode(empId)}"
                val sFcmToken = "&fcmToken=${URLEncoder.encode(fcmToken)}"
                val sAppKindCd = "&appKindCd=$appKindCd"
                val sNoticeKind = "&noticeKind=$noticeKind"
                val sPlatformTypCd = "&platformTypCd=$platformTypCd"
                val sPlatformVer = "&platformVer=$platformVer"
                val sModelName = "&modelName=$modelName"
                val sLang = "&lang=$lang"
                val sDeviceStatus = "&deviceStatus=$deviceStatus"

                // Here too "empId=" follows url with no separator, so url must end with '?' or
                // '&'.
                this.requestUrl = "$url$sEmpId$sFcmToken$sAppKindCd$sNoticeKind$sPlatformTypCd$sPlatformVer$sModelName$sLang$sDeviceStatus"

                client = OkHttpClient()

                val builder = Request.Builder()
                builder.url(this.requestUrl!!)

                builder.header("User-Agent", ConstDefine.webviewUserAgent)
                builder.header("Connection", "keep-alive")
                builder.header("Cache-Control", "no-cache")
                builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")

                this.request = builder.build()

                val response = client.newCall(request).execute()

                if (response.code == 200) {
                    responseString = response.body!!.string()
                    NAJsonParser.parserPushMoblNotiInfo(responseString, responsePushInfo)

                    if ("1" == responsePushInfo.resultCode) {
                        status = SUCCESS
                    }
                }

                NaLog.log(4, ">>> response.code : ${response.code}")
                NaLog.log(4, ">>> responseString : $responseString")
            } catch (e: Exception) {
                NaLog.log(4, ">>> response error : $e")
                NaLog.log(4, ">>> \uc7ac\uc694\uccad")

                try {
                    val response = client.newCall(this.request).execute()

                    if (response.code == 200) {
                        responseString = response.body!!.string()
                        NAJsonParser.parserPushMoblNotiInfo(responseString, responsePushInfo)

                        if ("1" == responsePushInfo.resultCode) {
                            status = SUCCESS
                        }
                    }

                    NaLog.log(4, ">>> response.code 2 : ${response.code}")
                    NaLog.log(4, ">>> responseString 2 : $responseString")
                } catch (e: Exception) {
                    NaLog.log(4, ">>> response error 2 : $e")
                }
            }

            NaLog.log(responsePushInfo.toString())

            return status
        }
    }

    private class ATRequestHolidayInfo(delegate: NAHttpOpenAPIDelegate?) : HttpAsyncTaskBase(delegate) {
        /**
         * Appends a query string to the holiday-list path and calls requestOkHttp3 with no
         * parameter list. Success is a body result of "0" or "01". Unlike the gateway tasks, a
         * non-200 reply sets no resultCode and an exception is only logged, so status keeps its
         * earlier value in both cases.
         */
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log(1, ">>> ATRequestHolidayInfo doInBackground")
            try {
                val cmd = params[0]
                val domain = params[1]
                val cmpID = params[2] ?: ""
                val empID = params[3] ?: ""
                val reqDt = params[4]

                command = cmd

                // Each id is Base64-encoded and its trailing newline trimmed, but it is not
                // URL-encoded; reqDt is appended as given. For example, cmpID "ab" becomes
                // "cmpId=YWI=".
                val url: String = "?cmpId=" + Base64.encodeToString(cmpID.toByteArray(charset("UTF-8")), Base64.DEFAULT).trim() + "&empId=" + Base64.encodeToString(empID.toByteArray(charset("UTF-8")), Base64.DEFAULT).trim() + "&reqDt=" + reqDt

                // The domain goes in as the first argument and the path plus query as the URL,
                // with no host override.
                val response = requestOkHttp3(domain, "${ ConstDefine.OPA_GW_URL_GET_HOLIDAYINFOLIST }${ url }", null, null, 3000L)

                if (response?.code == 200) { // 200 이면 성공
                    responseString = response.body?.string()
                    val json = JSONObject(responseString)

                    responseInfo.resultCode = Util.getJsonStringData(json, "result")
                    responseInfo.resultMsg = Util.getJsonStringData(json, "resultMsg")

                    if (responseInfo.resultCode == "0" || responseInfo.resultCode == "01") {
                        status = SUCCESS
                    }
                }
            } catch (e: Exception) {
                NaLog.log(1, "<<< response error : $e")
            }

            return status
        }
    }
// endregion Task
}
