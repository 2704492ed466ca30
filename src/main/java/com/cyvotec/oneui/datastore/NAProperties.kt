package com.cyvotec.oneui.datastore

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.naonpasslib.fido.FidoLoginInfo

import java.util.LinkedHashSet

import kr.co.cyvotec.util.Util

object NAProperties {
    /**
     * Must be assigned before any preference-backed property or helper is used.
     * createSharedPreferences reads it on every call, and reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    @JvmStatic
    val shared = this
    /**
     * Put in front of the key of every per-account property. An empty prefix selects the active
     * values. "dom.u1." selects the copy saved for domain dom and user u1, so empId is then stored
     * under "dom.u1.empId".
     */
    var prefix: String = ""

    /**
     * Kept in PropertyDataStore, not through the helpers below, so prefix never scopes it.
     * saveLoginInfo uses its value as the preference key of the set of saved user IDs.
     */
    @JvmStatic
    var gwDomain // 사용자 회사 도메인
        get() = PropertyDataStore.NC().getCompanyURL()
        set(value) {
            PropertyDataStore.NC().setCompanyURL(value)
        }

    /**
     * Stored in PropertyDataStore and therefore shared by all accounts. updateFidoLoginInfo writes
     * it and toFidoLoginInfo reads it.
     */
    @JvmStatic
    var sslSupport: Boolean // 사용자 회사 ssl 지원 여부
        get() {
            return PropertyDataStore.NC().isSslSupport()
        }
        set(value) {
            PropertyDataStore.NC().setSslSupport(value)
        }

    @JvmStatic
    var sslPort: String // 사용자 회사 ssl 포트
        get() {
            return PropertyDataStore.NC().getSslPort()
        }
        set(value) {
            PropertyDataStore.NC().setSslPort(value)
        }

    @JvmStatic
    var currLanguage
        get() = PropertyDataStore.NC().getLoginSelectLangCode()
        set(value) {
            PropertyDataStore.NC().setLoginSelectLangCode(value)
        }

    @JvmStatic
    var languageListInfo: String
        get() = findProperty("LanguageListInfo", "")
        set(value) {
            NaLog.log("languageListInfo value = \n$value")
            addProperty("LanguageListInfo", value)
        }

    @JvmStatic
    var lastLoginUserId: String
        get() = findProperty("lastLoginUserd", "")
        set(value) {
            addProperty("lastLoginUserd", value)
        }

    /**
     * Plain field with no persistence, so it is false again in every new process.
     */
    @JvmStatic
    var isGwIpBlocking = false;

    /**
     * Written with putLong. Reading this key through a getter of another type would make
     * SharedPreferences throw ClassCastException.
     */
    @JvmStatic
    var uploadMaxSize: Long
        get() = findLongProperty("uploadMaxSize", 0)
        set(value) {
            addLongProperty("uploadMaxSize", value)
        }

    @JvmStatic
    var limitExtentions : Set<String> //업로드 제한 확장자명
            get() = findPropertyStringSet("limitExtentions")
            set(value) {
                addPropertyStringSet("limitExtentions", value)
            }

    @JvmStatic
    var topFiexedMaxLen: Int
        get() = findIntProperty("topFiexedMaxLen", 0)
        set(value) {
            addIntProperty("topFiexedMaxLen", value)
        }

    /**
     * This field and uploadFolderID live only in memory and start empty in each process.
     */
    @JvmStatic
    var uploadFileModuleName = "" // 업로드 파일 모듈명
    @JvmStatic
    var uploadFolderID = ""


    @JvmStatic
    var regFcmToken: String
        get() = findProperty("regFcmToken", "")
        set(value) {
            addProperty("regFcmToken", value)
        }

    @JvmStatic
    var accessToken: String
        get() = findProperty("accessToken", "")
        set(value) {
            addProperty("accessToken", value)
        }

    @JvmStatic
    var JSESSOINID: String
        get() = findProperty("JSESSOINID", "")
        set(value) {
            addProperty("JSESSOINID", value)
        }

    /**
     * These three certificate fields are in memory only and are never written to preferences.
     */
    @JvmStatic
    var secuCertURL: String = ""
    @JvmStatic
    var secuCertCheckYn: Boolean = false //보안 인증서 체크 여부
    @JvmStatic
    var isSecuCertUseYn : Boolean = false //보안 인증서 사용 여부

    @JvmStatic
    var userAgentString: String
        get() = findProperty("userAgentString", "")
        set(value) {
            addProperty("userAgentString", value)
        }

    @JvmStatic
    var isFirstAppExe: Boolean //앱 설치 후 최초 실행인지
        get() = findBooleanProperty("isFirstAppExe", false)
        set(value) {
            addBooleanProperty("isFirstAppExe", value)
        }

    @JvmStatic
    var logWriteMode: Boolean
        get() = findBooleanProperty("logWriteMode", false)
        set(value) {
            addBooleanProperty("logWriteMode", value)
        }

    @JvmStatic
    var logWriteKind: Int
        get() = findIntProperty("logWriteKind", 0)
        set(value) {
            addIntProperty("logWriteKind", value)
        }


    @JvmStatic
    var logfilePrefixName: String
        get() = findProperty("logfilePrefixName", "")
        set(value) {
            addProperty("logfilePrefixName", value)
        }

    /**
     * First of the prefix-scoped properties. A key built as prefix + name is carried per account
     * only because saveLoginInfo, findLoginInfo and updateLoginInfo each copy the property by
     * hand. A new scoped property has to be added to all three methods.
     */
    @JvmStatic
    var gwMobilePushDomain: String
        get() = findProperty(prefix + "gwMobilePushDomain", "")
        set(value) {
            addProperty(prefix + "gwMobilePushDomain", value)
        }
    @JvmStatic
    var gwMobileDomain: String
        get() = findProperty(prefix + "gwMobileDomain", "")
        set(value) {
            addProperty(prefix + "gwMobileDomain", value)
        }
    /**
     * The stored string is String(Util.GetSeedEncPass(value)), and reads return
     * Util.GetSeedDecPass of the stored string. A null or empty value is stored as "" directly,
     * without going through GetSeedEncPass.
     */
    @JvmStatic
    var userId
        get() = Util.GetSeedDecPass(findProperty(prefix + "userId", ""))
        set(value) {
            if (value.isNullOrEmpty())
                addProperty(prefix + "userId", "")
            else
                addProperty(prefix + "userId", String(Util.GetSeedEncPass(value)))
        }
    /**
     * Same storage scheme as userId, under prefix + "password".
     */
    @JvmStatic
    var password
        get() = Util.GetSeedDecPass(findProperty(prefix + "password", ""))
        set(value) {
            if (value.isNullOrEmpty())
                addProperty(prefix + "password", "")
            else
                addProperty(prefix + "password", String(Util.GetSeedEncPass(value)))
        }
    @JvmStatic
    var empId: String
        get() = findProperty(prefix + "empId", "")
        set(value) {
            addProperty(prefix + "empId", value)
        }
    @JvmStatic
    var cmpId: String
        get() = findProperty(prefix + "cmpId", "")
        set(value) {
            addProperty(prefix + "cmpId", value)
        }
    @JvmStatic
    var deptId: String
        get() = findProperty(prefix + "deptId", "")
        set(value) {
            addProperty(prefix + "deptId", value)
        }

    @JvmStatic
    var skinColorIndex: Int
        get() = findIntProperty(prefix + "skinColorIndex", 0)
        set(value) {
            addIntProperty(prefix + "skinColorIndex", value)
        }

    /**
     * Unlike its scoped neighbours, gwVer has no prefix, so one stored value serves every account.
     */
    @JvmStatic
    var gwVer: String
        get() = findProperty("gwVer", "")
        set(value) {
            addProperty("gwVer", value)
        }

    @JvmStatic
    var autoLogin: Boolean
        get() = findBooleanProperty(prefix + "autoLogin", false)
        set(value) {
            addBooleanProperty(prefix + "autoLogin", value)
        }
    @JvmStatic
    var autoLoginFido: Boolean
        get() = findBooleanProperty(prefix + "autoLoginFido", false)
        set(value) {
            addBooleanProperty(prefix + "autoLoginFido", value)
        }

    @JvmStatic
    var isLogin: Boolean
        get() = PropertyDataStore.NC().isLogin()
        set(value) {
            PropertyDataStore.NC().setLogin(value)
        }

    /**
     * In memory only; starts false in each process.
     */
    @JvmStatic
    var logoutStatus = false

    @JvmStatic
    var msgUseYN: Boolean
        get() {
            return findBooleanProperty("msgUseYN", false);
        }
        set(value) {
            addBooleanProperty("msgUseYN", value)
        }

    @JvmStatic
    var startScreenIndex: Int // default 값을 0으로 한다
        get() = findIntProperty(prefix + "startScreenIndex", 0)
        set(value) {
            addIntProperty(prefix + "startScreenIndex", value)
        }
    @JvmStatic
    var shortcutScreenIndex: Int
        get() = findIntProperty(prefix + "shortcutScreenIndex", 0)
        set(value) {
            addIntProperty(prefix + "shortcutScreenIndex", value)
        }
    @JvmStatic
    var gwHomeUrl: String
        get() = findProperty("gwHomeUrl", "")
        set(value) {
            addProperty("gwHomeUrl", value)
        }
    @JvmStatic
    var shortcutMainUrl: String
        get() = findProperty("shortcutMainUrl", "")
        set(value) {
            addProperty("shortcutMainUrl", value)
        }

    @JvmStatic
    var shareUrl: String
        get() = findProperty("shareUrl", "")
        set(value) {
            addProperty("shareUrl", value)
        }

    /**
     * Kept in PropertyDataStore, where prefix has no effect, even though the login-info methods
     * copy it together with the prefixed fields.
     */
    @JvmStatic
    var gwLoginMethod
    get() = PropertyDataStore.NC().getFidoSelectAuthenticator()
    set(value) {
        PropertyDataStore.NC().setFidoSelectAuthenticator(value);
    }

    @JvmStatic
    var deptName: String
        get() = findProperty(prefix + "deptName", "")
        set(value) {
            addProperty(prefix + "deptName", value)
        }

    @JvmStatic
    var cmpName: String
        get() = findProperty(prefix + "cmpName", "")
        set(value) {
            addProperty(prefix + "cmpName", value)
        }

    /**
     * Computed on each read, with no key of its own. It is true once accessToken holds any
     * non-empty string and false again after accessToken is set to "".
     */
    @JvmStatic
    val useAccesstoken : Boolean
        get() = accessToken.isNotEmpty()

    @JvmStatic
    var sessionExfired: Boolean
        get() = findBooleanProperty("sessionExfired", false)
        set(value) {
            addBooleanProperty("sessionExfired", value)
        }

    @JvmStatic
    var logPathIndex: Int
        get() = findIntProperty("logPathIndex", 0)
        set(value) {
            addIntProperty("logPathIndex", value)
        }

    @JvmStatic
    var requestShortcut: Boolean
        get() = findBooleanProperty("requestShortcut", false)
        set(value) {
            addBooleanProperty("requestShortcut", value)
        }

    @JvmStatic
    var saveMaxLen: Int
        get() = findIntProperty("saveMaxLen", 0)
        set(value) {
            addIntProperty("saveMaxLen", value)
        }

    @JvmStatic
    var prevLoginDomain: String
        get() = findProperty("prevLoginDomain", "")
        set(value) {
            addProperty("prevLoginDomain", value)
        }

    @JvmStatic
    var prevLoginEmpId: String
        get() = findProperty("prevLoginEmpId", "")
        set(value) {
            addProperty("prevLoginEmpId", value)
        }

    @JvmStatic
    var prevPushVersion: String
        get() = findProperty("prevPushVersion", "")
        set(value) {
            addProperty("prevPushVersion", value)
        }

    @JvmStatic
    var fidoAuthYN: Boolean
        get() = findBooleanProperty("fidoAuthYN", false)
        set(value) {
            addBooleanProperty("fidoAuthYN", value)
        }

    //이메일 본인인증 고객사 이용여부.
    @JvmStatic
    var psnEmailCertUseYN: Boolean
        get() = findBooleanProperty("psnEmailCertUseYN", false)
        set(value) {
            addBooleanProperty("psnEmailCertUseYN", value)
        }

    //휴대폰 본인인증 고객사 이용 여부
    @JvmStatic
    var meCertRequiredYN: Boolean
        get() {
            return PropertyDataStore.NC().isMeCertRequiredYN()
        }
        set(value) {
            PropertyDataStore.NC().setMeCertRequiredYN(value)
        }

    //사용자 인증 여부.
    @JvmStatic
    var userAuthYN: Boolean
        get() {
            return PropertyDataStore.NC().isUserAuthYN()
        }
        set(value) {
            PropertyDataStore.NC().setUserAuthYN(value)
        }

    //생체 인증 정보 등록 필요 여부
    @JvmStatic
    var bioCertRegRequiredYN: Boolean
        get() {
            return PropertyDataStore.NC().isBioCertRegRequiredYN()
        }
        set(value) {
            PropertyDataStore.NC().setBioCertRegRequiredYN(value)
        }
    @JvmStatic
    var fidoSelectInit: Int
        get() {
            return PropertyDataStore.NC().getFidoSelectInit()
        }
        set(value) {
            PropertyDataStore.NC().setFidoSelectInit(value)
        }

    @JvmStatic
    var deviceStatus
        get() = PropertyDataStore.NC().getPushDeviceStatus()
        set(value) {
            PropertyDataStore.NC().setPushDeviceStatus(value)
        }

    //메신저 버전 저장
    @JvmStatic
    var pushServerVersion
        get() = PropertyDataStore.NC().getPushServerVersion()
        set(value) {
            PropertyDataStore.NC().setPushServerVersion(value)
        }

    //마지막으로 수신한 푸쉬의 타입을 저장
    @JvmStatic
    var noticeKind: Int
        get() {
            return PropertyDataStore.NC().getPushNoticeKind()
        }
        set(value) {
            PropertyDataStore.NC().setPushNoticeKind(value)
        }

    //마지막으로 수신한 푸쉬의 module kind 저장
    @JvmStatic
    var moduleKind: Int
        get() {
            return PropertyDataStore.NC().getPushModuleKind()
        }
        set(value) {
            PropertyDataStore.NC().setPushModuleKind(value)
        }

    //푸쉬사용 상태 저장
    @JvmStatic
    var pushEnable: Boolean
        get() {
            return PropertyDataStore.NC().getIsC2DMPushEnable()
        }
        set(value) {
            PropertyDataStore.NC().setIsC2DMPushEnable(value)
        }

    //푸쉬 메시지 수신여부
    @JvmStatic
    var pushMsgReceived: Boolean
        get() {
            return PropertyDataStore.NC().getPushMsgReceived()
        }
        set(value) {
            PropertyDataStore.NC().setPushMsgReceived(value)
        }

    @JvmStatic
    var startDate: String?//날짜 설정 시작 날짜
        get() = PropertyDataStore.NC().getStartDate()

        set(value) {
            PropertyDataStore.NC().setStartDate(value)
        }

    @JvmStatic
    var endDate: String?//날짜 설정 종료 날짜
        get() = PropertyDataStore.NC().getEndDate()
        set(value) {
            PropertyDataStore.NC().setEndDate(value)
        }

    @JvmStatic
    var doNotDisturbMode: Boolean //방해금지
        get() = PropertyDataStore.NC().getDoNotDisturbModeSetting()
        set(value) {
            PropertyDataStore.NC().setDoNotDisturbModeSetting(value)
        }

    @JvmStatic
    var holidaySetting: Boolean //휴일 설정 체크 여부
        get() = PropertyDataStore.NC().getHolidaySetting()
        set(value) {
            PropertyDataStore.NC().setHolidaySetting(value)
        }

    /**
     * Every read comes from PropertyDataStore, so the initializer and the private setter never
     * change what callers see. Outside this object the value changes only through
     * setWeekDaySettingData.
     */
    @JvmStatic
    var weekDaySettingData: Int = 0 //일반 요일 설정 Data
        get() = PropertyDataStore.NC().getWeekDaySettingData()
        private set

    @JvmStatic
    var holidayDate: String? //휴일 달력 조회 날짜
        get() = PropertyDataStore.NC().getCheckHolidayDate()
        set(value) {
            PropertyDataStore.NC().setCheckHolidayDate(value)
        }

    //휴일 달력 조회 결과 data
    @JvmStatic
    var holidayResultData: String?
        get() {
            return PropertyDataStore.NC().getCheckHolidayResultData()
        }
        set(value) {
            PropertyDataStore.NC().setCheckHolidayResultData(value)
        }

    @JvmStatic
    var mobileImageInfo: String //데스크 배경 이미지
        get() = findProperty("mobileImageInfo", "")
        set(value) {
            addProperty("mobileImageInfo", value)
        }


    //Auth 인증 Properties.
    //Authorization 값.
    @JvmStatic
    var authorization: String
        get() = findProperty("authorization", "")
        set(value) {
            addProperty("authorization", value)
        }

    @JvmStatic
    var xAuthToken: String
        get() = findProperty("xAuthToken", "")
        set(value) {
            addProperty("xAuthToken", value)
        }

    @JvmStatic
    var themeColor
        get() = PropertyDataStore.NC().getThemeColor()
        set(value) {
            PropertyDataStore.NC().setThemeColor(value)
        }


    //Company 정보
    @JvmStatic
    var userCompanyURL
        get() = PropertyDataStore.NC().getUserCompanyURL()
        set(value) {
            PropertyDataStore.NC().setUserCompanyURL(value)
        }
    @JvmStatic
    var userCompanyMobileURL
        get() = PropertyDataStore.NC().getUserCompanyMobileURL()
        set(value) {
            PropertyDataStore.NC().setUserCompanyMobileURL(value)
        }
    @JvmStatic
    var userSslSupport: Boolean
        get() {
            return PropertyDataStore.NC().isUserSslSupport()
        }
        set(value) {
            PropertyDataStore.NC().setUserSslSupport(value)
        }
    /**
     * Reads go through NAPropertiesUserSslPortClosure, while writes go straight to
     * PropertyDataStore. The getter and setter take different paths.
     */
    @JvmStatic
    var userSslPort: String
        get() {
            return NAPropertiesUserSslPortClosure()
        }
        set(value) {
            PropertyDataStore.NC().setUserSslPort(value)
        }

    @JvmStatic
    var userPushURL
        get() = PropertyDataStore.NC().getUserPushURL()
        set(value) {
            PropertyDataStore.NC().setUserPushURL(value)
        }

    @JvmStatic
    var userPushSsl: Boolean
        get() {
            return PropertyDataStore.NC().getUserPushSsl()
        }
        set(value) {
            PropertyDataStore.NC().setUserPushSsl(value)
        }

    /**
     * Same split as userSslPort: reads use NAPropertiesUserPushPortClosure, writes use
     * PropertyDataStore.
     */
    @JvmStatic
    var userPushPort: String
        get() {
            return NAPropertiesUserPushPortClosure()
        }
        set(value) {
            PropertyDataStore.NC().setUserPushPort(value)
        }


    /**
     * Passes both arguments to PropertyDataStore; how weekOfDay is applied is decided there.
     */
    @JvmStatic
    fun setWeekDaySettingData(weekDaySettingData: Int, weekOfDay: Boolean) {
        PropertyDataStore.NC().setWeekDaySettingData(weekDaySettingData, weekOfDay);
    }

    @JvmStatic
    var isDevMode: Boolean //개발자 모드 여부
        get() = findBooleanProperty("isDevMode", false)
        set(value) {
            addBooleanProperty("isDevMode", value)
        }

    @JvmStatic
    var mdmDeviceInfo: String //MDM 디바이스 정보
        get() = findProperty("mdmDeviceInfo", "")
        set(value) {
            addProperty("mdmDeviceInfo", value)
        }

    @JvmStatic
    var requestOverlayPermission: Boolean //오버레이 권한 설정 필요 여부
        get() = findBooleanProperty("requestOverlayPermission", false)
        set(value) {
            addBooleanProperty("requestOverlayPermission", value)
        }


    // public 사용 부분
    // string 타입
    fun addProperty(key: String?, value: String) {
        // Each add* helper opens the default preferences, writes one key and calls commit().
        // commit() writes synchronously on the calling thread, and its Boolean success result is
        // dropped. prefix is not applied here; the property accessors add it themselves before
        // calling.
        val prefs = createSharedPreferences()
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun addPropertyStringSet(key: String?, value: Set <String> ) {
        // Stores the whole set under key, replacing any earlier set.
        val prefs = createSharedPreferences()
        val editor = prefs.edit()
        editor.putStringSet(key, value)
        editor.commit()
    }

    // boolean 타입
    fun addBooleanProperty(key: String?, value: Boolean) {
        val prefs = createSharedPreferences()
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    // int 타입
    fun addIntProperty(key: String?, value: Int) {
        // Same pattern for Int. A later findIntProperty on the same key returns this value instead
        // of the default.
        val prefs = createSharedPreferences()
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.commit()
    }


    // long 타입
    fun addLongProperty(key: String?, value: Long) {
        val prefs = createSharedPreferences()
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.commit()
    }


    // string 타입 가져오기
    fun findProperty(key: String?, defaultValue: String?): String {
        // SharedPreferences returns defaultValue when the key is missing. The elvis operator turns
        // a null default into "", so callers always get a non-null String. A key holding another
        // type makes getString throw ClassCastException.
        val prefs = createSharedPreferences()
        return prefs.getString(key, defaultValue) ?: ""
    }

    fun findPropertyStringSet(key: String?): MutableSet<String> {
        // Returns a new empty LinkedHashSet when the key is absent. When the key exists, the set
        // comes from SharedPreferences itself, which is why saveLoginInfo copies it before adding.
        val prefs = createSharedPreferences()
        return prefs.getStringSet(key, LinkedHashSet()) ?: LinkedHashSet()
    }

    // boolean 타입 가져오기
    fun findBooleanProperty(key: String?, defaultValue: Boolean): Boolean {
        val prefs = createSharedPreferences()
        // Primitive getters cannot return null, so these three need no fallback beyond
        // defaultValue.
        return prefs.getBoolean(key, defaultValue)
    }

    // int 타입 가져오기
    fun findIntProperty(key: String?, defaultValue: Int): Int {
        val prefs = createSharedPreferences()
        return prefs.getInt(key, defaultValue)
    }

    fun findLongProperty(key: String?, defaultValue: Long): Long {
        val prefs = createSharedPreferences()
        return prefs.getLong(key, defaultValue)
    }

    // key에 해당하는 값 삭제 하기
    fun removeProperty(key: String?) {
        // Removes the raw key only. For a per-account field the caller must pass the full key,
        // such as "dom.u1.empId", because prefix is not added here.
        val prefs = createSharedPreferences()
        val editor = prefs.edit()
        editor.remove(key)
        editor.commit()
    }

    // sharedPreferences 생성
    fun createSharedPreferences(): SharedPreferences {
        // Looked up again on every helper call, so each read or write uses the current context.
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @JvmStatic
    fun saveLoginInfo() {
        NaLog.log("saveLoginInfo()\ndomain = $gwDomain, id = $userId")
        // gwDomain is never prefixed. userId is read at the current prefix, which is empty in the
        // normal case, so these are the active values.
        val domain = gwDomain
        val id = userId;
        // If either value is empty, nothing is written, so no saved copy can be keyed by an empty
        // domain or id.
        if (domain.isEmpty() || id.isEmpty()) {
            NaLog.log("saveLoginInfo fail")
            return
        }
        // SharedPreferences가 돌려준 Set은 수정하면 안 되므로 복사해서 사용한다
        val userIdSet = LinkedHashSet(findPropertyStringSet(domain))
        NaLog.log("userIdSet = $userIdSet")
        // add does nothing for an id already in the set, so saving the same account twice keeps
        // one entry. For example, {u1} plus u1 stays {u1}, and plus u2 becomes {u1, u2}.
        userIdSet.add(id)
        // The domain string itself is the key of this set, stored next to the per-account keys
        // that begin with the same domain.
        addPropertyStringSet(domain, userIdSet)

        // Unprefixed, so it always names the most recently saved account, whatever prefix is set
        // later.
        lastLoginUserId = id

        // 현재 prefix와 연결된 내부 데이터를 다른 변수에 보관한 후 prefix를 변경하고 변수에 보관한 데이터를 다시 저장한다
        val localGwMobilePushDomain = gwMobilePushDomain
        val localGwMobileDomain = gwMobileDomain
        val localUserId = userId
        val localPassword = password
        val localEmpId = empId
        val localCmpId = cmpId
        val localDeptId = deptId
        val localSkinColorIndex = skinColorIndex
        val localAutoLogin = autoLogin
        val localStartScreenIndex = startScreenIndex
        val localShortcutScreenIndex = shortcutScreenIndex
        val localGwLoginMethod : String? = gwLoginMethod
        val localDeptName = deptName
        val localCmpName = cmpName
        val localAutoLoginFido = autoLoginFido


        NaLog.log("localUserId = $localUserId")
        NaLog.log("localEmpId = $localEmpId")
        NaLog.log("localCmpId = $localCmpId")
        NaLog.log("localDeptId = $localDeptId")
        NaLog.log("localAutoLogin = $localAutoLogin")
        NaLog.log("localGwLoginMethod = $localGwLoginMethod")
        NaLog.log("localDeptName = $localDeptName")
        NaLog.log("localCmpName = $localCmpName")
        NaLog.log("localAutoLoginFido = $localAutoLoginFido")

        // From here each setter writes scoped keys. With domain dom and id u1, empId goes to
        // "dom.u1.empId". The snapshot above must come first, because after this line the getters
        // would read the scoped keys instead of the active ones.
        prefix = "$domain.$id."
        gwMobilePushDomain = localGwMobilePushDomain
        gwMobileDomain = localGwMobileDomain
        // userId and password were decoded by their getters and are encoded again by their
        // setters, so the scoped copy has the same stored form as the active one.
        userId = localUserId
        password = localPassword
        empId = localEmpId
        cmpId = localCmpId
        deptId = localDeptId
        skinColorIndex = localSkinColorIndex
        autoLogin = localAutoLogin
        startScreenIndex = localStartScreenIndex
        shortcutScreenIndex = localShortcutScreenIndex
        // Goes to PropertyDataStore, where prefix has no effect, so this writes back the value
        // just read.
        gwLoginMethod = localGwLoginMethod
        deptName = localDeptName
        cmpName = localCmpName
        autoLoginFido = localAutoLoginFido
        // Resetting points every later read or write back at the active keys. Without it, all
        // prefixed properties would keep addressing the saved copy.
        prefix = ""
    }



    /**
     * Returns the copy saved by saveLoginInfo for this domain and id. It returns null when either
     * argument is empty or the id is not in the domain's saved set. The active values are not
     * changed; updateLoginInfo is the step that makes the result current.
     */
    fun findLoginInfo(domain: String, id: String) : LoginInfo? {
        NaLog.log("findLoginInfo() domain = $domain, id = $id")
        var loginInfo : LoginInfo? = null
        if (domain.isEmpty() || id.isEmpty()) {
            NaLog.log("LoginInfo = null")
            return loginInfo
        }
        var userIdSet = findPropertyStringSet(domain)
        NaLog.log("userIdSet = $userIdSet")
        // 저장된 로그인 정보가 있는지 검사
        if (!userIdSet.contains(id)) {
            NaLog.log("저장된 사용자 정보 없음 ---------------")
            return loginInfo
        }

        // 저장된 Shared Preferences에서 값을 가져오기 위해 prefix를 지정한다
        prefix = "$domain.$id."
        NaLog.log("prefix = $prefix")
        val localGwMobilePushDomain = gwMobilePushDomain
        val localGwMobileDomain = gwMobileDomain
        val localUserId = userId
        val localPassword = password
        val localEmpId = empId
        val localCmpId = cmpId
        val localDeptId = deptId
        val localSkinColorIndex = skinColorIndex
        val localAutoLogin = autoLogin
        val localStartScreenIndex = startScreenIndex
        val localShortcutScreenIndex = shortcutScreenIndex
        val localGwLoginMethod = gwLoginMethod
        val localDeptName = deptName
        val localCmpName = cmpName
        val localAutoLoginFido = autoLoginFido

        // 값을 전부 가져왔으면 초기화
        loginInfo = LoginInfo(localGwMobilePushDomain,
            localGwMobileDomain,
            localUserId,
            localPassword,
            localEmpId,
            localCmpId,
            localDeptId,
            localSkinColorIndex,
            localAutoLogin,
            localStartScreenIndex,
            localShortcutScreenIndex,
            localGwLoginMethod,
            localDeptName,
            localCmpName,
            localAutoLoginFido)

        // Reset only after every getter has run. The returned LoginInfo keeps the values already
        // read, so changing prefix does not alter it.
        prefix = ""
        NaLog.log("$loginInfo")
        return loginInfo
    }

    /**
     * Makes a LoginInfo, such as one returned by findLoginInfo, the current account. Clearing
     * prefix first makes every setter below write the active keys, replacing whatever account was
     * active.
     */
    fun updateLoginInfo(loginInfo: LoginInfo) {
        NaLog.log("updateLoginInfo()\nloginInfo = $loginInfo")
        prefix = ""
        NaLog.log("prefix = $prefix")

        gwMobilePushDomain = loginInfo.gwMobilePushDomain
        gwMobileDomain = loginInfo.gwMobileDomain
        // userId and password are plain here and get encoded by their setters; an empty value is
        // stored as "".
        userId = loginInfo.userId
        password = loginInfo.password
        empId = loginInfo.empId
        cmpId = loginInfo.cmpId
        deptId = loginInfo.deptId
        skinColorIndex = loginInfo.skinColorIndex
        autoLogin = loginInfo.autoLogin
        startScreenIndex = loginInfo.startScreenIndex
        shortcutScreenIndex = loginInfo.shortcutScreenIndex
        gwLoginMethod = loginInfo.gwLoginMethod
        deptName = loginInfo.deptName
        cmpName = loginInfo.cmpName
        autoLoginFido = loginInfo.autoLoginFido
    }

    /**
     * Works like updateLoginInfo but takes a FidoLoginInfo and also writes sslSupport and sslPort
     * to PropertyDataStore. It sets no gwDomain, currLanguage, gwLoginMethod or autoLoginFido, so
     * those keep their current values.
     */
    fun updateFidoLoginInfo(fidoLoginInfo: FidoLoginInfo) {
        NaLog.log("updateFidoLoginInfo()\nfidoLoginInfo = $fidoLoginInfo")
        prefix = ""
        NaLog.log("prefix = $prefix")

        sslSupport = fidoLoginInfo.sslSupport
        sslPort = fidoLoginInfo.sslPort
        gwMobilePushDomain = fidoLoginInfo.gwMobilePushDomain
        gwMobileDomain = fidoLoginInfo.gwMobileDomain
        userId = fidoLoginInfo.userId
        password = fidoLoginInfo.password
        empId = fidoLoginInfo.empId
        cmpId = fidoLoginInfo.cmpId
        deptId = fidoLoginInfo.deptId
        skinColorIndex = fidoLoginInfo.skinColorIndex
        autoLogin = fidoLoginInfo.autoLogin
        startScreenIndex = fidoLoginInfo.startScreenIndex
        shortcutScreenIndex = fidoLoginInfo.shortcutScreenIndex
        deptName = fidoLoginInfo.deptName
        cmpName = fidoLoginInfo.cmpName
    }

    @JvmStatic
    public fun toFidoLoginInfo(): FidoLoginInfo {
        // When PropertyDataStore reports no native login, an empty FidoLoginInfo from the
        // no-argument constructor is returned and prefix is left unchanged.
        if(!PropertyDataStore.NC().getNativeLoginYN()){
            return FidoLoginInfo()
        }

        NaLog.log("toFidoLoginInfo()")
        NaLog.log("prefix = $prefix")

        // Unlike findLoginInfo, this method does not set prefix. Scoped values come from whatever
        // prefix is current, normally empty for the active account, and the log line above records
        // which one.
        val localGwDomain = gwDomain
        val localSslSupport = sslSupport
        val localSslPort = sslPort
        val localCurrLanguage = currLanguage
        val localGwMobilePushDomain = gwMobilePushDomain
        val localGwMobileDomain = gwMobileDomain
        val localUserId = userId
        val localPassword = password
        val localEmpId = empId
        val localCmpId = cmpId
        val localDeptId = deptId
        val localSkinColorIndex = skinColorIndex
        val localAutoLogin = autoLogin
        val localStartScreenIndex = startScreenIndex
        val localShortcutScreenIndex = shortcutScreenIndex
        val localGwLoginMethod = gwLoginMethod
        val localDeptName = deptName
        val localCmpName = cmpName

        // 값을 전부 가져왔으면 초기화
        val fidoLoginInfo = FidoLoginInfo(localGwDomain,
            localSslSupport,
            localSslPort,
            localCurrLanguage,
            localGwMobilePushDomain,
            localGwMobileDomain,
            localUserId,
            localPassword,
            localEmpId,
            localCmpId,
            localDeptId,
            localSkinColorIndex,
            localAutoLogin,
            localStartScreenIndex,
            localShortcutScreenIndex,
            localGwLoginMethod,
            localDeptName,
            localCmpName)

        // Cleared even though this method never set it, so any prefix left by an earlier caller is
        // dropped here.
        prefix = ""
        NaLog.log("$fidoLoginInfo")
        return fidoLoginInfo;
    }
}
