/*
 * Runs FIDO register, authentication and deregister exchanges with a gateway's open-API endpoints,
 * and keeps per-user authenticator records on the device. The public flow methods store the
 * caller's listener and AuthenticatorInfo and launch NAAppPassActivity with an action. The
 * internal overloads then send HTTP requests tagged with command numbers, and onHttpRequestSuccess
 * and onHttpRequestError route each reply by that number. A reply either chains to a facet-list
 * request, posts a message to handler, or reports to a listener. State shared between these steps
 * lives in authenticatorInfo, mResponseInfo, comanyURL, port, isSsl and the saveMethod chosen by
 * version. The companion object holds one instance until destroy clears it.
 */
package com.cyvotec.naonpasslib.fido

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Handler
import com.cyvotec.naonpasslib.NAAppPassActivity
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.DomainSaveMethod
import com.cyvotec.naonpasslib.fido.datastore.EmpSaveMethod
import com.cyvotec.naonpasslib.fido.datastore.FIDO_ACTION
import com.cyvotec.naonpasslib.fido.datastore.FIDO_VERSION
import com.cyvotec.naonpasslib.fido.datastore.FidoError
import com.cyvotec.naonpasslib.fido.datastore.NAAppPassLibProperty
import com.cyvotec.naonpasslib.fido.datastore.SaveMethod
import com.cyvotec.naonpasslib.fido.gson.response.BaseResponse
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import com.cyvotec.naonpasslib.fido.gson.response.ResponseAuthResp
import com.cyvotec.naonpasslib.fido.gson.response.ResponseFacetIDs
import com.cyvotec.naonpasslib.fido.gson.response.ResponseRegAndAuth
import com.cyvotec.naonpasslib.fido.http.HttpConnectionListener
import com.cyvotec.naonpasslib.fido.http.NAFidoHttpOpenAPIManager
import com.cyvotec.naonpasslib.fido.http.RequestCreator
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import java.net.URL

/**
 * Mirrored by every manager's log setter; a manager created later starts its log value from
 * whatever this holds then.
 */
var _globalLog: Boolean = false
/**
 * Same mirroring as _globalLog, driven by the appCode setter.
 */
var _globalAppCode = "GWMOBL"

/**
 * Implements two pairs of HttpConnectionListener callbacks: a command-numbered pair for the FIDO
 * steps, and a pair typed on NAAppPassAuthenticatorResult for the authenticator list query.
 */
class NAAppPassManager(val context: Context) : HttpConnectionListener {
    /**
     * Overwritten by every step callback; when a policy or facet check fails, a FidoError is set
     * on it before handler is signalled.
     */
    lateinit var mResponseInfo: ResponseInfo
    /**
     * Receives message 17 on rejected policy, rejected facet or errors, and delayed message 1 or 8
     * after a facet check; being lateinit, it must be assigned before any HTTP reply arrives.
     */
    lateinit var handler: Handler
    /**
     * Assigned by the public flow methods; loadLocalData's default argument and every internal
     * request read it, so those must run only after one of the flows has set it.
     */
    lateinit var authenticatorInfo: AuthenticatorInfo
    /**
     * References the FidoCertificate object itself rather than constructing a new one.
     */
    private var certificate = FidoCertificate

    /**
     * Set by each public flow method; the step callbacks below report through their own listener
     * parameter, which shadows this field.
     */
    lateinit var listener: NAAppPassResult
    /**
     * Rebuilt by getAvailableLocalAuthenticators, then narrowed to the server's accepted AAIDs in
     * hasAllowedAuthenticators.
     */
    var allowedAuthenticators = arrayListOf<String>()

    internal fun initailize() {
    }

    internal fun destroy() {
        // Clears only the companion's reference; the next getInstance builds a fresh manager with
        // default settings.
        instance = null
    }

    /**
     * Chooses the https or http scheme in createUrl.
     */
    var isSsl = false
    /**
     * Captured by getRegisteredAuthenticators so that the list callback can reconcile local
     * records for the same user.
     */
    private var userID: String = ""
    private var empID: String = ""

    /**
     * Host used in request URLs, written into each info's gwDomain, passed as the storage domain,
     * and swapped into the appID by checkAppID.
     */
    var comanyURL = ""
    /**
     * An empty string means createUrl adds no ":port" part.
     */
    var port = ""
    var log = _globalLog
        set(value) {
            field = value
            // Writes through to the file-level flag so that managers created later inherit it.
            _globalLog = field
        }
    var appCode = _globalAppCode
        set(value) {
            field = value
            // Writes through to _globalAppCode so that later instances start with this code.
            _globalAppCode = field
        }

    /**
     * The initial "ko" bypasses the setter; values assigned later are normalised by it.
     */
    var lang = "ko"
        set(value) {
            // Maps aliases onto one code, for example "ja" becomes "jp" and "zh" becomes "cn"; any
            // unknown value such as "de" falls back to "ko".
            field = when(value) {
                "kr", "ko" -> "ko"
                "en" -> "en"
                "jp", "ja" -> "jp"
                "cn", "zh" -> "cn"
                "vi" -> "vi"
                else -> "ko"
            }
        }

    /**
     * The default matches version's default EMPID, which would also select EmpSaveMethod.
     */
    var saveMethod : SaveMethod = EmpSaveMethod()

    var version : FIDO_VERSION = FIDO_VERSION.EMPID
        set(value) {
            // Only DOMAIN selects DomainSaveMethod; every other version gets a fresh
            // EmpSaveMethod, replacing any saveMethod assigned directly before.
            saveMethod = when(value) {
                FIDO_VERSION.DOMAIN -> DomainSaveMethod()
                else -> EmpSaveMethod()
            }
            NAFidoLog.logT("SET version = ${value} ${saveMethod}")
            field = value
        }



    // =========================================================================================================

    interface NAAppPassResult {
        fun success(resultCode: String, responseInfo: ResponseInfo)
        fun fail(resultCode: String, responseInfo: ResponseInfo)
    }

    interface NAAppPassAuthenticatorResult {
        fun success(resultCode: String, authenticator: List<RespAuthenticator>, serverAAID:List<String>)
        fun fail(resultCode: String, responseInfo: ResponseInfo)
    }

    // =========================================================================================================

    /**
     * FIDO 기능 사용 가능 여부
     */
    fun isFidoAvaliable(): Boolean {
        // True on API level 23 and above, the level that FingerprintManager requires.
        return (Build.VERSION.SDK_INT >= 23)
    }

    /**
     * 지문 사용 가능 여부
     * 0 : 지문센서 미지원
     * 1 : 지문 등록 안된 상태
     * 2 : 지문 등록된 상태
     */
    fun isFingerprintAvaliable(): Int {
        // Counts up per condition, for example hardware present with no enrolled finger gives 1,
        // and both present gives 2.
        var result = 0

        if (Build.VERSION.SDK_INT >= 23) {
            // The safe cast gives null when the service is absent, which leaves the result at 0.
            val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager

            if (fingerprintManager != null
                    && fingerprintManager.isHardwareDetected) {
                result++
                if(fingerprintManager.hasEnrolledFingerprints()) {
                    result++
                }
            }
        }
        return result
    }

    // =========================================================================================================

    /**
     * 인증정보 생성
     * @param aaID
     */
    internal fun createCertificate(aaID: String): Boolean {
        // Returns whatever FidoCertificate.create reports for this aaID.
        return certificate.create(context, aaID)
    }

    /**
     * 인증정보 삭제
     * @param aaID
     */
    internal fun deleteCertificate(aaID: String): Boolean {
        return certificate.delete(aaID)
    }

    // =========================================================================================================

    /**
     * 로컬에 저장된 데이터 로드
     * @param aaID
     */
    internal fun loadLocalData(aaID: String = authenticatorInfo.aaID): Boolean {
        // The default argument reads authenticatorInfo.aaID at call time; aaID and gwDomain are
        // overwritten before loading so the stored record is looked up for the current company.
        authenticatorInfo.aaID = aaID
        authenticatorInfo.loginInfo.gwDomain = comanyURL

        // Passes an empty third argument, unlike getLoginInfoList, which passes a stored user key
        // there.
        return saveMethod.loadSEEDData(context, comanyURL, "", authenticatorInfo)
    }

    /**
     * 로컬에 데이터 저장
     */
    internal fun saveLocalData(): Boolean {
        // Persists the current authenticatorInfo under comanyURL through whichever saveMethod
        // version selected.
        return saveMethod.saveSEEDData(context, comanyURL, authenticatorInfo)
    }

    /**
     * 로컬에 저장된 Authenticator 리스트 조회
     * @return List<RespAuthenticator>
     */
    fun getLocalDataAll(userID: String?, empID: String?, aaIDList: List<String>?): List<RespAuthenticator> {
        NAFidoLog.logT("FidoCertificate getLocalDataAll()")
        val list = ArrayList<RespAuthenticator>()
        // A null or empty userID, empID or aaIDList returns an empty list without touching
        // storage.
        if(userID.isNullOrEmpty()) return list
        if(empID.isNullOrEmpty()) return list
        if(aaIDList.isNullOrEmpty()) return list

        for(aaID in aaIDList) {
            // A fresh AuthenticatorInfo per aaID keeps one record's loaded values from leaking
            // into the next.
            val info = AuthenticatorInfo().apply {
                this.userID = userID
                this.empId = empID
                this.aaID = aaID
                loginInfo.gwDomain = comanyURL
                // The load result is not checked, so an entry is added for every aaID; a list of
                // two aaIDs always gives two entries.
                saveMethod.loadSEEDData(context, comanyURL, "", this)
            }
            list.add(RespAuthenticator(info.keyID, info.aaID))
        }
        NAFidoLog.log(">>> ${list}")
        return list
    }

    /**
     * 로컬에 저장된 데이터 삭제
     */
    fun deleteLocalData(userID: String?, empID: String?, aaIDList: List<String>?) {
        NAFidoLog.logT("FidoCertificate deleteLocalData()")
        NAFidoLog.log("remove = ${aaIDList}")
        // The same null and empty guards as getLocalDataAll apply; nothing is logged beyond the
        // requested list.
        if(userID.isNullOrEmpty()) return
        if(empID.isNullOrEmpty()) return
        if(aaIDList.isNullOrEmpty()) return

        for(aaID in aaIDList) {
            val info = AuthenticatorInfo().apply {
                this.userID = userID
                this.empId = empID
                this.aaID = aaID
                loginInfo.gwDomain = comanyURL
            }
            // Stored data is removed first, then the certificate whose alias is the key saveMethod
            // builds from the same info.
            saveMethod.deleteSEEDData(context, comanyURL, info)
            deleteCertificate(saveMethod.getUserAAIDKey(info))
        }
    }


    // =========================================================================================================

    /**
     * 인증장치 등록
     */
    fun register(activity: Activity, info: AuthenticatorInfo, listener: NAAppPassResult) {
        NAFidoLog.logT("NAAppPassManager register(...)")
        // Stored before startActivity so the activity's flow can report back through it.
        this.listener = listener

        val intent = Intent(activity as Context, NAAppPassActivity::class.java)
        intent.action = FIDO_ACTION.register.action
        // startActivity only queues the launch, so when called on the main thread the fields set
        // below are in place before the activity runs.
        activity.startActivity(intent)

        authenticatorInfo = info
        // info and authenticatorInfo are the same object, so this also sets authenticatorInfo's
        // gwDomain.
        info.loginInfo.gwDomain = comanyURL
        authenticatorInfo.request = FIDO_ACTION.register.action
    }

    /**
     * 인증장치 등록 요청
     */
    internal fun register() {
        NAFidoLog.logT("NAAppPassManager register()")
        NAFidoHttpOpenAPIManager().apply {
            // Command 0 routes the reply to the REG branch of onHttpRequestSuccess, which goes on
            // to request facets under command 1.
            requtestReg(0, createUrl("/ekp/service/openapi/IF_HAPP_FIDO_001_reqRegister"), RequestCreator.createRegData(authenticatorInfo),
                    this@NAAppPassManager)
        }
    }

    /**
     * 인증장치 등록 결과보고
     * @param aaID
     */
    internal fun registerResponse(aaID: String, directListener: NAAppPassResult?=null) {
        NAFidoLog.logT("NAAppPassManager registerResponse(...)")
        // The aaID is stored before the body and the key are built, so both come from the updated
        // info.
        authenticatorInfo.aaID = aaID

        NAFidoHttpOpenAPIManager().apply {
            // Command 2 makes a success report straight to directListener; if it is null, the
            // success is not reported anywhere.
            requtestRegResponse(2, createUrl("/ekp/service/openapi/IF_HAPP_FIDO_002_reqRegisterResponse"),
                                RequestCreator.createRegResponseData(authenticatorInfo,
                                        saveMethod.getUserAAIDKey(authenticatorInfo)),
                                this@NAAppPassManager, directListener)
        }
    }


    // =========================================================================================================

    /**
     * 인증장치가  사용여부 확인
     */
    fun authentication(activity: Activity, info: AuthenticatorInfo, listener: NAAppPassResult) {
        NAFidoLog.logT("NAAppPassManager authentication(...)")
        this.listener = listener

        val intent = Intent(activity as Context, NAAppPassActivity::class.java)
        intent.action = FIDO_ACTION.authentication.action
        // Launch order matches register: the activity is queued first and the request fields are
        // set afterwards.
        activity.startActivity(intent)

        authenticatorInfo = info
        info.loginInfo.gwDomain = comanyURL
        authenticatorInfo.request = FIDO_ACTION.authentication.action
    }

    /**
     * 인증장치  사용여부 요청
     */
    internal fun authentication() {
        NAFidoLog.logT("NAAppPassManager authentication()")
        // 로컬 데이터에서 인증 정보를 가지고온다.
        val isAuthenticator = loadLocalData()
        NAFidoLog.log(">>> 로컬 데이터 load = ${isAuthenticator}")

        NAFidoHttpOpenAPIManager().apply {
            // Command 4 routes the reply to the AUTH branch, which then requests facets under
            // command 5.
            requtestAuth(4, createUrl("/ekp/service/openapi/IF_HAPP_FIDO_004_reqAuthentication"),
                         RequestCreator.createAuthData(authenticatorInfo),
                    this@NAAppPassManager)
        }
    }

    /**
     * 인증장치  사용여부 결과보고
     * @param aaID
     */
    internal fun authenticationResponse(aaID: String, directListener: NAAppPassResult?=null) {
        NAFidoLog.logT("NAAppPassManager authenticationResponse(...)")
        authenticatorInfo.aaID = aaID

        NAFidoHttpOpenAPIManager().apply {
            // Command 6 takes the token from a ResponseAuthResp before reporting success.
            requtestAuthResponse(6, createUrl("/ekp/service/openapi/IF_HAPP_FIDO_005_reqAuthenticationResponse"),
                                 RequestCreator.createAuthResponseData(authenticatorInfo,
                                         saveMethod.getUserAAIDKey(authenticatorInfo)),
                                 this@NAAppPassManager, directListener)
        }
    }


    // =========================================================================================================


    /**
     * 인증장치 등록해제
     */
    fun deRegister(activity: Activity, info: AuthenticatorInfo, listener: NAAppPassResult) {
        NAFidoLog.logT("NAAppPassManager deRegister(...)")
        this.listener = listener

        val intent = Intent(activity as Context, NAAppPassActivity::class.java)
        intent.action = FIDO_ACTION.deregister.action
        activity.startActivity(intent)

        authenticatorInfo = info
        info.loginInfo.gwDomain = comanyURL
        // Marks the flow as deregister so that code reading authenticatorInfo.request can tell the
        // flows apart.
        authenticatorInfo.request = FIDO_ACTION.deregister.action
    }

    /**
     * 인증장치 등록해제 요청
     */
    internal fun deRegister(directListener: NAAppPassResult? = null) {
        NAFidoLog.logT("NAAppPassManager deRegister()")
        NAFidoHttpOpenAPIManager().apply {
            // Command 8 reports success to directListener; the same number is also posted to
            // handler after an authentication facet check.
            requtestDeReg(8, createUrl("/ekp/service/openapi/IF_HAPP_FIDO_006_reqDeregister"),
                          RequestCreator.createDeRegData(authenticatorInfo),
                          this@NAAppPassManager, directListener)
        }
    }

    // =========================================================================================================

    fun getRegisteredAuthenticators(info: AuthenticatorInfo, directListener: NAAppPassAuthenticatorResult) {
        NAFidoLog.logT("NAAppPassManager getRegisteredAuthenticators()")
        // userID and empID are kept here because the list callback receives only the response and
        // a listener.
        userID = info.userID
        empID = info.empId

        NAFidoHttpOpenAPIManager().apply {
            // Command 10 has no branch in the command-numbered callbacks; its directListener is
            // the NAAppPassAuthenticatorResult handled by the overloads below.
            getAuthenticators(10, createUrl("/ekp/service/openapi/IF_HAPP_FIDO_009_getAuthenticators"),
                              RequestCreator.createGetAuthenticatorData(info),
                              this@NAAppPassManager, directListener)
        }
    }

    fun authenticationForPC(activity: Activity, info: AuthenticatorInfo, listener:NAAppPassResult) {
        NAFidoLog.logT("NAAppPassManager fromPC()")

        // Unlike the other flows, state is set and local data loaded before the activity is
        // launched.
        this.authenticatorInfo = info
        info.loginInfo.gwDomain = comanyURL
        authenticatorInfo.request = FIDO_ACTION.authenticationForPC.action
        this.listener = listener
        loadLocalData()

        val intent = Intent(activity as Context, NAAppPassActivity::class.java)
        intent.action = FIDO_ACTION.authenticationForPC.action
        activity.startActivity(intent)
    }


    fun getLoginInfoList(context: Context, domain: String): List<FidoLoginInfo> {
        NAFidoLog.logT("NAAppPassManager getLoginInfoList()")
        NAFidoLog.logT("domain = ${domain}")
        // The stored set is keyed by domain both as file and as key; an empty set returns an empty
        // list at once.
        val userKeySet = NAAppPassLibProperty.getPropertyStringSet(context , domain, domain)

        if(userKeySet.isEmpty()) return emptyList()
        NAFidoLog.log("userKeySet = ${userKeySet}")

        return userKeySet.map {
            AuthenticatorInfo().apply {
                // Uses the context and domain passed in, not the manager's context or comanyURL.
                saveMethod.loadSEEDData(context, domain, it, this)
                // Checks run in a fixed order, so a key containing "0000#0008" yields "0000#0008"
                // unless it also contains "0000#0002"; a key containing none yields an empty aaID.
                loginInfo.aaID  =
                if(it.contains("0000#0002")) {
                    "0000#0002"
                }else if(it.contains("0000#0008")) {
                    "0000#0008"
                }else if(it.contains("0000#0004")) {
                    "0000#0004"
                }else {
                    ""
                }
            }.loginInfo
        }.toList()
    }


    // =========================================================================================================

    /**
     * 지원되는 Facet 리스트 요청
     */
    internal fun reqFacetIDLists() {
        NAFidoLog.logT("NAAppPassManager reqFacetIDLists()")
        NAFidoHttpOpenAPIManager().apply {
            // Command 5 sends the reply down the authentication facet branch.
            requtestFacetIDLists(5, checkAppID(),
                                 RequestCreator.createFacetIDListData(authenticatorInfo),
                    this@NAAppPassManager)
        }
    }

    override fun onHttpRequestSuccess(responseInfo: ResponseInfo, command: Int, baseResponse: BaseResponse, listener: NAAppPassResult?) {
        NAFidoLog.logT("NAAppPassManager onHttpRequestSuccess()")
        mResponseInfo = responseInfo

        // Unlisted commands such as 10 fall through with no action.
        when(command) {
            0 -> {
                NAFidoLog.log(">>> Operation.REG")

                // A response of another type skips the policy check and goes straight to the facet
                // request.
                if(baseResponse is ResponseRegAndAuth) {
                    NAFidoLog.log(">>> responseRegAndAuth : ${baseResponse}")

                    authenticatorInfo.apply {
                        appID = baseResponse.appID
                        token = baseResponse.token
                        loginIdType = baseResponse.loginIdType
                    }

                    // A failure sets OX1100 and posts 17 instead of continuing to the facet
                    // request.
                    if(!checkPolicy(baseResponse)) {
                        NAFidoLog.log(">>> 허용되지 않는 기기, 아이디, 인증장치 입니다.")
                        mResponseInfo.setFidoError(FidoError.OX1100)
                        handler.sendEmptyMessage(17)
                        return
                    }
                }

                // Facet 목록 요청
                NAFidoHttpOpenAPIManager().apply {
                    requtestFacetIDLists(1, checkAppID(),
                                         RequestCreator.createFacetIDListData(authenticatorInfo),
                                         this@NAAppPassManager)
                }
            }
            1 -> {
                NAFidoLog.log(">>> Operation.REG_FACETLIST")
                // checkAllowedFacets returns true when the facet is NOT trusted, so a true result
                // here rejects.
                if(baseResponse is ResponseFacetIDs && checkAllowedFacets(baseResponse.trustedFacetIDs)) {
                    NAFidoLog.log(">>> 허용가능한 FacetId가 아닙니다.")
                    mResponseInfo.setFidoError(FidoError.OX1100)
                    handler.sendEmptyMessage(17)
                    return
                }
                // After the one-second delay the handler receives message 1.
                handler.sendEmptyMessageDelayed(1, 1000)
            }
            4 -> {
                NAFidoLog.log(">>> Operation.AUTH")

                if(baseResponse is ResponseRegAndAuth) {
                    authenticatorInfo.apply {
                        appID = baseResponse.appID
                        token = baseResponse.token
                    }

                    if(!checkPolicy(baseResponse)) {
                        NAFidoLog.log(">>> 허용되지 않는 기기, 아이디, 인증장치 입니다.")
                        mResponseInfo.setFidoError(FidoError.OX1100)
                        handler.sendEmptyMessage(17)
                        return
                    }
                }

                // Facet 목록 요청
                NAFidoHttpOpenAPIManager().apply {
                    requtestFacetIDLists(5, checkAppID(),
                                         RequestCreator.createFacetIDListData(authenticatorInfo),
                                         this@NAAppPassManager)
                }
            }
            5 -> {
                NAFidoLog.log(">>> Operation.AUTH_FACETLIST")
                if(baseResponse is ResponseFacetIDs && checkAllowedFacets(baseResponse.trustedFacetIDs)) {
                    NAFidoLog.log(">>> 허용가능한 FacetId가 아닙니다.")
                    mResponseInfo.setFidoError(FidoError.OX1100)
                    handler.sendEmptyMessage(17)
                    return
                }
                // PC authentication always posts 1, whatever the aaID.
                if(authenticatorInfo.request == FIDO_ACTION.authenticationForPC.action) {
                    handler.sendEmptyMessageDelayed(1, 1000)
                    return
                }
                // With no aaID yet, message 1 is posted; otherwise message 8 is posted.
                if(authenticatorInfo.aaID.isEmpty()) {
                    handler.sendEmptyMessageDelayed(1, 1000)
                } else {
                    // 결과보고
                    handler.sendEmptyMessageDelayed(8, 1000)
                }
            }
            6 -> {
                NAFidoLog.log(">>> Operation.AUTH_RESPONSE")
                if(baseResponse is ResponseAuthResp) {
                    authenticatorInfo.token = baseResponse.token
                    NAFidoLog.log(">>> token received")
                }
                // listener here is the parameter passed with the request, not the field; if it is
                // null, the success goes unreported.
                listener?.success(FidoError.OX0000.codeText, mResponseInfo)
            }
            2 -> {
                NAFidoLog.log(">>> Operation.REG_RESPONSE")
                listener?.success(FidoError.OX0000.codeText, mResponseInfo)
            }
            8 -> {
                NAFidoLog.log(">>> Operation.DEREG")
                listener?.success(FidoError.OX0000.codeText, mResponseInfo)
            }
        }
    }

    override fun onHttpRequestError(responseInfo: ResponseInfo, command: Int, baseResponse: BaseResponse, listener: NAAppPassResult?) {
        NAFidoLog.logT("NAAppPassManager onHttpRequestError()")
        NAFidoLog.log(">>> command : ${command}")
        NAFidoLog.log(">>> statusCode : ${responseInfo.statusCode}")

        mResponseInfo = responseInfo
        // Only a non-200 status with no FidoError already set is marked OX9998; a 200 reply keeps
        // its fidoError unchanged.
        if(responseInfo.statusCode != 200 && responseInfo.fidoError == null) {
            mResponseInfo.fidoError = FidoError.OX9998
        }
        when(command) {
            0 -> {
                NAFidoLog.log(">>> Operation.REG")
                // A registration request failure always goes to handler, even when a listener is
                // present.
                handler.sendEmptyMessage(17)
            }
            else -> {
                if(listener != null) {
                    // The code text is always OX9999, even when mResponseInfo carries OX9998 or
                    // another FidoError.
                    listener.fail(FidoError.OX9999.codeText, mResponseInfo)
                } else {
                    handler.sendEmptyMessage(17)
                }
                NAFidoLog.log(">>> Operation.else")
            }
        }
    }

    // ==============================================================
    override fun onHttpRequestSuccess(responseInfo: ResponseInfo, listener: NAAppPassAuthenticatorResult?) {
        NAFidoLog.log(">>> Operation.GETAUTHENTICATORS_COMPLETE")
        listener?.let {
            // checkLocalAuthenticators also deletes stale local records, so this callback has a
            // storage side effect before it reports.
            it.success(FidoError.OX0000.codeText, checkLocalAuthenticators(userID, empID, responseInfo), responseInfo.fidoAAIDs)
        }
    }

    override fun onHttpRequestError(responseInfo: ResponseInfo, listener: NAAppPassAuthenticatorResult?) {
        NAFidoLog.log(">>> Operation.GETAUTHENTICATORS")
        listener?.let {
            it.fail(FidoError.OX9999.codeText, responseInfo)
        }
    }

    // =========================================================================================================


    internal fun getAvailableLocalAuthenticators() {
        allowedAuthenticators.clear()
        // Fingerprint is offered whenever hardware exists, enrolled or not; the other two entries
        // are always added.
        if(isFingerprintAvaliable() != 0){
            allowedAuthenticators.add("0000#0002")
        }

        allowedAuthenticators.add("0000#0004")
        allowedAuthenticators.add("0000#0008")
    }

    private fun checkPolicy(regAndAuth: ResponseRegAndAuth):Boolean {
        // Short-circuits: the rejected-user check runs only if an accepted authenticator remains.
        return hasAllowedAuthenticators(regAndAuth.acceptedAaids) &&
                checkRejectUserID(regAndAuth.rejectUserIds)
    }


    /**
     * Authenticator 사용 가능여부 확인
     */
    private fun hasAllowedAuthenticators(acceptedAaidList: List<String>?):Boolean {
        NAFidoLog.logT("hasAllowedAuthenticators()")
        NAFidoLog.log(">>> acceptedAaidList : ${acceptedAaidList}")
        // A missing list fails the policy outright.
        if(acceptedAaidList == null) {
            return false
        }

        getAvailableLocalAuthenticators()

        NAFidoLog.log(">>> allowedAuthenticators ${allowedAuthenticators}")
        // Evaluating this log message already runs retainAll, so the list is narrowed here and the
        // call below repeats it with no further change.
        NAFidoLog.log(">>> allowedAuthenticators.retainAll(acceptedAaidList) ${allowedAuthenticators.retainAll(acceptedAaidList)}")
        NAFidoLog.log(">>> 최종 allowedAuthenticators ${allowedAuthenticators}")

        allowedAuthenticators.retainAll(acceptedAaidList)

        // Example: without fingerprint hardware the list is [0000#0004, 0000#0008]; if the server
        // accepts only 0000#0002, it becomes empty and the result is false.
        return if(allowedAuthenticators.size > 0) true else false
    }

    private fun checkRejectUserID(getRejectUserIds: List<String>?):Boolean {
        NAFidoLog.logT("NAAppPassManager checkRejectUserID()")
        NAFidoLog.logT("checkRejectUserID getRejectUserIds = ${getRejectUserIds}")
        // A null list gives null, which is not true, so the user passes; a list containing the
        // user's ID gives false.
        return (getRejectUserIds?.contains(authenticatorInfo.userID)) != true
    }

    /**
     * TrustedId 허용 여부 확인
     */
    private fun checkAllowedFacets(trustedIdList: List<String>?):Boolean {
        NAFidoLog.logT("checkAllowedFacets()")
        NAFidoLog.logT(">>> trustedIdList : ${trustedIdList}")
        if(trustedIdList == null) {
            return false
        }
        NAFidoLog.log(">>> getFacetID() : ${authenticatorInfo.facetID}")
        NAFidoLog.log(">>> trustedIdList.contains(mUserInfo.getFacetID()) = ${trustedIdList.contains(authenticatorInfo.facetID)}")

        // A null list returns false, so a missing list is treated as acceptable by the callers; a
        // list without facetID returns true, meaning rejected.
        return (trustedIdList.contains(authenticatorInfo.facetID)).not()
    }


    /**
     * 키값 생성
     *
     * @return String
     */
    internal fun getUserAAIDKey(): String {
        return saveMethod.getUserAAIDKey(authenticatorInfo)
    }


    /**
     * Keeps local entries that equal a server entry and deletes the rest. For example, if the
     * server aaIDs are A and B and only A's local keyID matches, the result is [A] and B's data
     * and certificate are removed.
     */
    private fun checkLocalAuthenticators(userID: String?, empID: String?, responseInfo: ResponseInfo): List<RespAuthenticator> {
        NAFidoLog.log("checkLocalAuthenticators()")
        val serverRespAuthenticator = responseInfo.authenticators
        val resp = ArrayList<RespAuthenticator>()
        val aaIDs = ArrayList<String>()

        // Local lookups use the server's aaID list, so local records under other aaIDs are neither
        // returned nor deleted.
        val localRespAuthenticator = getLocalDataAll(userID, empID, responseInfo.fidoAAIDs)

        NAFidoLog.log("서버 Authenticator = ${serverRespAuthenticator}")
        NAFidoLog.log("로컬 Authenticator = ${localRespAuthenticator}")

        for(item in localRespAuthenticator) {
            // contains relies on RespAuthenticator equality, so both keyID and aaID must match.
            if(serverRespAuthenticator.contains(item)) {
                resp.add(item)
            } else {
                aaIDs.add(item.aaID)
            }
        }

        deleteLocalData(userID, empID, aaIDs)

        return resp
    }

    // ==============================================================
    private fun createUrl(openApi: String):String {
        val port = if(port.length == 0) "" else ":${port}"
        val url : String = "${if(isSsl) "https://" else "http://"}${comanyURL}${port}${openApi}"
        return url
    }

    private fun checkAppID():String {
        NAFidoLog.log("checkAppID()");
        var appID = authenticatorInfo.appID
        var company = comanyURL;
        NAFidoLog.log("appID = ${appID}")
        NAFidoLog.log("company = ${company}")

        try {
            // An appID that does not parse as a URL throws, and the unchanged appID is returned.
            var appIDURL = URL(appID);
            NAFidoLog.log("appIDURL = ${appIDURL.host}")
            if (company.length > 0) {
                if (appIDURL.authority != company) {
                    var host = appIDURL.authority;
                    // replace swaps every occurrence of the old authority in the string, not only
                    // the host part.
                    appID = appID.replace(host, company);
                    NAFidoLog.log("변경 appID = ${appID}")
                }
            }

        } catch (e: Exception) {
            NAFidoLog.log(e.toString());
            return authenticatorInfo.appID;
        }
        return appID
    }

    // =========================================================================================================

    companion object {
        private var instance: NAAppPassManager? = null
        /**
         * The context from the first call is kept; contexts passed on later calls are ignored
         * until destroy clears the instance.
         */
        fun getInstance(context: Context): NAAppPassManager {
            if (instance == null) {
                synchronized(NAAppPassManager::class.java) {
                    if (instance == null) instance = NAAppPassManager(context)
                }
            }
            return instance!!
        }
    }
}
