/*
 * Turns server replies into app state. Each parser reads a JSON body with org.json and copies the
 * result code and message into the caller's ResponseInfo or ResponsePushInfo. The rest of the
 * reply goes into shared stores such as PropertyDataStore, NADataStore, NAProperties or the
 * DataStore language list, usually only on a "00" code. The clipboard parsers instead build and
 * return a fresh ClipDownloadInfo or ClipUploadInfo. Every parser catches and logs its own
 * exceptions, so callers learn of a failure only through the state left behind, and several
 * parsers mark a failure by emptying the result code. parserLangList saves the raw language array
 * that parseLanguageInfo later rebuilds into the DataStore list.
 */
package com.cyvotec.oneui.common

import android.text.TextUtils
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.DataStore
import com.cyvotec.gwwebmsgr.datastore.Langauge
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.oneui.datastore.DeviceStatusType
import com.cyvotec.oneui.datastore.NADataStore
import com.cyvotec.oneui.datastore.NADepartment
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.ClipDownloadInfo
import com.cyvotec.oneui.http.ClipFileInfo
import com.cyvotec.oneui.http.ClipUploadInfo
import com.cyvotec.oneui.http.ResponseInfo
import com.cyvotec.oneui.http.ResponsePushInfo
import kr.co.cyvotec.util.Util
import org.json.JSONArray
import org.json.JSONObject

object NAJsonParser {

    /**
     * The code and text fields are set on info first, so they survive a later failure. The web
     * messenger settings are read before the code check but saved only when the code is "00".
     * Because data is fetched with getJSONObject, a missing data object throws before anything is
     * saved, even when the code is "00".
     */
    fun parserMsgrInfo(jsonString: String?, info: ResponseInfo) {
        try {
            val jsonParser = JSONObject(jsonString)
            info.resultCode = Util.getJsonStringData(jsonParser, "code")
            info.resultMsg = Util.getJsonStringData(jsonParser, "text")

            val nativeLoginYn = Util.getJsonStringData(jsonParser, "nativeLoginYn")
            val mPushVer = Util.getJsonIntData(jsonParser, "mPushVer")

            val jsonObject = jsonParser.getJSONObject("data")
            val webMsgrUrl = Util.getJsonStringData(jsonObject, "webMsgrUrl")
            val webMsgrMainUrl = Util.getJsonStringData(jsonObject, "webMsgrMainUrl")
            val webMsgrVer = Util.getJsonStringData(jsonObject, "webMsgrVer")

            if ("00" == info.resultCode) {
                val preference = PropertyDataStore.NC()
                preference.webMsgrUrl = webMsgrUrl
                preference.setWebMsgrVer(webMsgrVer)
                preference.webMsgrMainUrl = webMsgrMainUrl
                preference.pushServerVersion = mPushVer.toString()
                preference.nativeLoginYN = ("Y" == nativeLoginYn)
            }

            NaLog.log(info.toString())

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
    }


    fun parserJobList(jsonString: String?, resInfo: ResponseInfo) {
        NaLog.log("parserJobList()")
        try {
            // The list is emptied before parsing starts, so a malformed reply leaves it empty or
            // holding only the departments read before the failure. Departments are added whatever
            // the result code is.
            NADataStore.shared.departmentList.clear()

            val jsonParser = JSONObject(jsonString)

            resInfo.resultCode = Util.getJsonStringData(jsonParser, "code")
            resInfo.resultMsg = Util.getJsonStringData(jsonParser, "text")

            val jsonData = Util.getJSONObject(jsonParser, "data")
            val jsonArray = Util.getJSONArrayEx(jsonData, "dept")

            val jSize = jsonArray.length()
            // Each dept element becomes one NADepartment, built from its gwServerInfo,
            // pushServerInfo and bioInfo objects and its own secuCertCheckYn.
            for (j in 0 until jSize) {
                val jsonObject = jsonArray.getJSONObject(j)

                val secuCertCheckYn = Util.getJsonStringData(jsonObject, "secuCertCheckYn")
                val gwServerInfo = Util.getJSONObject(jsonObject, "gwServerInfo")

                val cmpId = Util.getJsonStringData(gwServerInfo, "cmpId")
                val cmpName = Util.getJsonStringData(gwServerInfo, "cmpName")
                val deptId = Util.getJsonStringData(gwServerInfo, "deptId")
                val deptName = Util.getJsonStringData(gwServerInfo, "deptName")
                val userId = Util.getJsonStringData(gwServerInfo, "userId")
                val empId = Util.getJsonStringData(gwServerInfo, "empId")
                val appServerDomain = Util.getJsonStringData(gwServerInfo, "mobileDomain")
                val appServerPort = Util.getJsonStringData(gwServerInfo, "port")
                val isAppSSLSupport = Util.getJsonStringData(gwServerInfo, "isSSlSupport")
                val themaColor = Util.getJsonStringData(gwServerInfo, "themaColor")
                val additionValue = Util.getJsonStringData(gwServerInfo, "additionValue")
                val additionText = Util.getJsonStringData(gwServerInfo, "additionText")


                val fcmInfo = Util.getJSONObject(jsonObject, "pushServerInfo")
                val pushServerDomain = Util.getJsonStringData(fcmInfo, "domain")
                val pushServerPort = Util.getJsonStringData(fcmInfo, "port")
                val isPushSslSupport = Util.getJsonStringData(fcmInfo, "isSSlSupport")


                val certInfo = Util.getJSONObject(jsonObject, "bioInfo")
                val bioCertRegRequiredYN = Util.getJsonStringData(certInfo, "bioCertRegRequiredYN")
                val fidoAuthYN = Util.getJsonStringData(certInfo, "fidoAuthYN")
                val meCertRequiredYN = Util.getJsonStringData(certInfo, "meCertRequiredYN")
                val psnEmailCertUseYN = Util.getJsonStringData(certInfo, "psnEmailCertUseYN")
                val userAuthYN = Util.getJsonStringData(certInfo, "userAuthYN")


                val department = NADepartment()
                department.cmpId = cmpId
                department.cmpName = cmpName
                department.deptId = deptId
                department.deptName = deptName
                department.userId = userId
                department.empId = empId

                // Only an exact "Y" becomes true, because the check is a case-sensitive equality,
                // so "y", "N" or an empty value all give false.
                department.fidoAuthYN = ("Y" == fidoAuthYN)
                department.fidoUserAuthYN = ("Y" == userAuthYN)
                department.bioCertRegRequiredYN = ("Y" == bioCertRegRequiredYN)
                // Unlike the other flags, this one defaults to true: an empty value counts as
                // required, and only a non-empty value other than "Y" turns it off.
                department.meCertRequiredYN =
                    (TextUtils.isEmpty(meCertRequiredYN) || "Y" == meCertRequiredYN)
                department.psnEmailCertUseYN = ("Y" == psnEmailCertUseYN)



                // the third '|'-separated field of additionValue is the additional domain
                val temp = additionValue.split("[|]".toRegex()).toTypedArray()
                // Example: "x|y|z" splits into three parts, giving "z"; "x|y" gives two parts and
                // so an empty domain. Kotlin's split keeps trailing empties, so "x|y|" also gives
                // an empty domain. The character class is needed because a bare "|" would be regex
                // alternation.
                department.additionlDomain = if (temp.size < 3) "" else temp[2]

                department.additionValue = additionValue
                department.additionText = additionText
                department.mobileDomain = appServerDomain
                department.port = appServerPort
                department.isSSlSupport = ("Y" == isAppSSLSupport)
                department.themaColor = themaColor

                department.pushDomain = pushServerDomain
                department.pushPort = pushServerPort
                department.pushIsSSlSupport = ("Y" == isPushSslSupport)

                department.secuCertCheckYn = ("Y" == secuCertCheckYn)
                NADataStore.shared.addDepartment(department)
            }

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }

    }

    /**
     * Copies the secure-certificate settings into NAProperties.shared on a "00" resultCode.
     * isSuccess stays false on any other code or on an exception. The block after the try then
     * resets all three settings to off and an empty URL, so a failed call never leaves values from
     * an earlier reply in place.
     */
    fun parserSecucertConfig(jsonString: String?, resInfo: ResponseInfo) {
        NaLog.log("parserSecucertConfig()")
        var isSuccess = false
        try {
            val jsonParser = JSONObject(jsonString)
            resInfo.resultCode = Util.getJsonStringData(jsonParser, "resultCode")
            resInfo.resultMsg = Util.getJsonStringData(jsonParser, "resultMsg")

            val isGwIpBlocking = ("Y" == Util.getJsonStringData(jsonParser, "isGwIpBlocking"))
            val isSecuCertUseYn = ("Y" == Util.getJsonStringData(jsonParser, "isSecuCertUseYn"))
            val secuCertURL = Util.getJsonStringData(jsonParser, "secuCertURL")

            if ("00" == resInfo.resultCode) {
                isSuccess = true
                val configData = NAProperties.shared
                configData.isGwIpBlocking = isGwIpBlocking
                configData.isSecuCertUseYn = isSecuCertUseYn
                configData.secuCertURL = secuCertURL
            }

            NaLog.log("resInfo = $resInfo")

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }

        if (!isSuccess) {
            val configData = NAProperties.shared
            configData.isGwIpBlocking = false
            configData.isSecuCertUseYn = false
            configData.secuCertURL = ""
        }
    }

    /**
     * Copies the push login reply into info. On a parse failure the result code is forced to
     * empty, so a code read before the failure is not taken for success.
     */
    fun parserPushLogin(jsonString: String?, info: ResponsePushInfo) {
        try {

            val jsonParser = JSONObject(jsonString)
            info.resultCode = Util.getJsonStringData(jsonParser, "resultCode")
            info.resultMsg = Util.getJsonStringData(jsonParser, "resultMsg")
            info.serverErrMsg = Util.getJsonStringData(jsonParser, "serverErrMsg")
            info.gwVer = Util.getJsonStringData(jsonParser, "gwVer")
            info.mPushVer = Util.getJsonStringData(jsonParser, "mPushVer")

        } catch (e: Exception) {
            NaLog.log(e.toString())
            info.resultCode = ""
        }
    }

    /**
     * Reads the same fields as parserPushLogin and keeps the same empty-code rule on failure.
     */
    fun parserPushLogout(jsonString: String?, info: ResponsePushInfo) {
        try {
            val jsonParser = JSONObject(jsonString)
            info.resultCode = Util.getJsonStringData(jsonParser, "resultCode")
            info.resultMsg = Util.getJsonStringData(jsonParser, "resultMsg")
            info.serverErrMsg = Util.getJsonStringData(jsonParser, "serverErrMsg")
            info.gwVer = Util.getJsonStringData(jsonParser, "gwVer")
            info.mPushVer = Util.getJsonStringData(jsonParser, "mPushVer")

        } catch (e: Exception) {
            NaLog.log(e.toString())
            info.resultCode = ""
        }
    }




    /**
     * Also reads noticeKind and moduleKind as ints, plus the device status. After a successful
     * parse, a null or empty deviceStatus is replaced with DeviceStatusType.stop, so the field
     * always holds a status value.
     */
    fun parserPushSettingInfo(jsonString: String?, info: ResponsePushInfo) {
        try {
            val jsonParser = JSONObject(jsonString)
            info.resultCode = Util.getJsonStringData(jsonParser, "resultCode")
            info.resultMsg = Util.getJsonStringData(jsonParser, "resultMsg")
            info.serverErrMsg = Util.getJsonStringData(jsonParser, "serverErrMsg")
            info.noticeKind = Util.getJsonIntData(jsonParser, "noticeKind")
            info.gwVer = Util.getJsonStringData(jsonParser, "gwVer")
            info.mPushVer = Util.getJsonStringData(jsonParser, "mPushVer")
            info.deviceStatus = Util.getJsonStringData(jsonParser, "deviceStatus")
            info.moduleKind = Util.getJsonIntData(jsonParser, "moduleKind")

            if( info.deviceStatus.isNullOrEmpty() ) {
                info.deviceStatus = DeviceStatusType.stop.value
            }


        } catch (e: Exception) {
            NaLog.log(e.toString())
            info.resultCode = ""
        }
    }


    /**
     * Reads the same fields as parserPushLogin and keeps the same empty-code rule on failure.
     */
    fun parserPushMoblNotiInfo(jsonString: String?, info: ResponsePushInfo) {
        try {

            val jsonParser = JSONObject(jsonString)
            info.resultCode = Util.getJsonStringData(jsonParser, "resultCode")
            info.resultMsg = Util.getJsonStringData(jsonParser, "resultMsg")
            info.serverErrMsg = Util.getJsonStringData(jsonParser, "serverErrMsg")
            info.gwVer = Util.getJsonStringData(jsonParser, "gwVer")
            info.mPushVer = Util.getJsonStringData(jsonParser, "mPushVer")

        } catch (e: Exception) {
            NaLog.log(e.toString())
            info.resultCode = ""
        }
    }

    /**
     * Only resultCode and resultMsg are read; a malformed body leaves resultCode empty.
     */
    fun parseTokenValidation(jsonString: String?, info: ResponseInfo) {
        try {
            val obj = JSONObject(jsonString)
            info.resultCode = Util.getJsonStringData(obj, "resultCode")
            info.resultMsg = Util.getJsonStringData(obj, "resultMsg")

        } catch (e: Exception) {
            NaLog.log(e.toString())
            info.resultCode = ""
        }
    }

    /**
     * Builds a ClipDownloadInfo from a reply whose body holds a uuid, plain text, html and a file
     * object. An empty input returns the default object without parsing. Every value is read
     * before any is stored, so an exception at any read leaves info at its defaults rather than
     * half filled.
     */
    fun parseDownloadInfo(jsonString: String): ClipDownloadInfo {
        val info = ClipDownloadInfo()

        if (jsonString.isEmpty()) {
            return info
        }

        try {
            val jsonParser = JSONObject(jsonString)

            val resultCode = jsonParser.getStringData("resultCode")
            val resultMsg = jsonParser.getStringData("resultMsg")
            val jobject = jsonParser.getJSONObjectData("body")

            val uuid = jobject.getStringData("uuid")
            val string = jobject.getStringData("string")
            val html = jobject.getStringData("html")

            val file = jobject.getJSONObjectData("file")

            // 파일인풋으로부터 온 클립보드 데이터에는 파일타입이 포함되어 올라옴.
            // ex) video/audio/image/...
            val fyleType = file.getStringData("content-type")
            val realFilePath = file.getStringData("realFilePath")
            val fileName = file.getStringData("fileName")
            val fileUrl = file.getStringData("url")


            info.resultCode = resultCode
            info.resultMsg = resultMsg
            info.uuid = uuid
            info.string = string
            info.html = html
            info.infoClip = ClipFileInfo(fyleType, fileName, fileUrl)


        } catch (e: Exception) {
            NaLog.log(e.toString())
        }

        return info
    }

    /**
     * There is no empty check here. An empty or malformed string makes the JSONObject constructor
     * throw, and body is fetched with getJSONObject, which throws when body is missing. In both
     * cases the default ClipUploadInfo is returned, because the fields are stored only after every
     * read succeeds.
     */
    fun parseUploadInfo(jsonString: String): ClipUploadInfo {
        val info = ClipUploadInfo()

        try {
            val jsonParser = JSONObject(jsonString)
            val resultCode = jsonParser.getStringData("resultCode")
            val resultMsg = jsonParser.getStringData("resultMsg")
            val jobject = jsonParser.getJSONObject("body")
            val uuid = jobject.getStringData("uuid")
            val deviceUuid = jobject.getStringData("deviceUuid")

            info.resultCode = resultCode
            info.resultMsg = resultMsg
            info.uuid = uuid

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }

        return info
    }


    /**
     * Appends one Langauge per data.lang element to the caller's list without clearing it first,
     * whatever the result code. Only on a "00" code is the raw lang array saved to
     * languageListInfo, in the shape parseLanguageInfo reads back.
     */
    fun parserLangList(jsonString: String?, resInfo: ResponseInfo, list: MutableList<Langauge>) {
        try {
            val jsonParser = JSONObject(jsonString)

            resInfo.resultCode = Util.getJsonStringData(jsonParser, "code")
            resInfo.resultMsg = Util.getJsonStringData(jsonParser, "text")

            val data = jsonParser.getJSONObject("data")


            val sourceJson = Util.getJSONArrayEx(data, "lang")
            val jSize = sourceJson.length()

            for (j in 0 until jSize) {
                val jsonObject = sourceJson.getJSONObject(j)
                val name = Util.getJsonStringData(jsonObject, "name")
                val code = Util.getJsonStringData(jsonObject, "code")

                val langauge = Langauge()
                langauge.name = name
                langauge.code = code

                list.add(langauge)
            }


            if ("00" == resInfo.resultCode) {
                val preference = PropertyDataStore.NC()
                preference.languageListInfo = sourceJson.toString()
            }

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }

    }

    /**
     * Rebuilds DataStore's language list from a JSON array of name/code objects, such as the one
     * parserLangList saves. A null or empty string returns early and keeps the current list.
     * Otherwise the list is cleared first, so a malformed array leaves it empty or partly filled.
     */
    @JvmStatic
    fun parseLanguageInfo(jsonData: String?) {
        if (jsonData.isNullOrEmpty()) {
            return
        }
        NaLog.log("parseLanguageInfo()")
        try {
            val store = DataStore.getLangaugeList()
            val list = store.langaugeList
            list.clear()

            val jsonList = JSONArray(jsonData)
            val jSize = jsonList.length()

            for (j in 0 until jSize) {
                val jsonObject = jsonList.getJSONObject(j)

                val name = Util.getJsonStringData(jsonObject, "name")
                val code = Util.getJsonStringData(jsonObject, "code")

                val langauge = Langauge()
                langauge.name = name
                langauge.code = code
                list.add(langauge)
            }

            NaLog.log("languageList = $list")

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
    }

}
