package com.cyvotec.naonpasslib.fido.http

import android.util.Base64
import com.google.gson.Gson
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.FidoCertificate
import com.cyvotec.naonpasslib.fido._globalAppCode
import com.cyvotec.naonpasslib.fido.common.DeviceUtil
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.common.toHexString
import com.cyvotec.naonpasslib.fido.gson.AuthData
import com.cyvotec.naonpasslib.fido.gson.RegRegResponseData
import com.cyvotec.naonpasslib.fido.gson.request.RequestAuth
import com.cyvotec.naonpasslib.fido.gson.request.RequestAuthResponse
import com.cyvotec.naonpasslib.fido.gson.request.RequestDeReg
import com.cyvotec.naonpasslib.fido.gson.request.RequestFacetID
import com.cyvotec.naonpasslib.fido.gson.request.RequestGetAuthenticators
import com.cyvotec.naonpasslib.fido.gson.request.RequestReg
import com.cyvotec.naonpasslib.fido.gson.request.RequestRegResponse
import java.util.UUID
import kotlin.text.Charsets

object RequestCreator {

    /**
     * Request 등록 시작 에 필요한 Json 문자열 생성
     * @param info AuthenticatorInfo 객체
     * @return reqType, userId, deptId, lang, appCode
     */
    fun createRegData(info: AuthenticatorInfo): String {
        NAFidoLog.logT("AuthenticatorInfo createRegData()")

        val req = RequestReg(info.reqType, info.userID, info.deptId, info.lang, _globalAppCode)
        return Gson().toJson(req, RequestReg::class.java)
    }

    /**
     * Request 등록 FacetIDs 목록 에 필요한 Json 문자열 생성
     * @param info AuthenticatorInfo 객체
     * @return reqType, 서명 데이터(hex), appCode, signData, deviceInfo, lang. 실패 시 빈 문자열
     */
    fun createRegResponseData(info: AuthenticatorInfo, aaidKey: String): String {
        NAFidoLog.logT("AuthenticatorInfo createRegResponseData()")

        // Assertion Data에 Base64 인코딩해서 KeyID 삽입
        createKeyID(info)

        try {
            // Assertion Data에 공개키 hex 문자열 삽입
            val publicKeyString = FidoCertificate.getKeyHexString(FidoCertificate.getPublicKey(aaidKey))

            val model = DeviceUtil.getDeviceModel()         //모델
            val os = DeviceUtil.getReleaseVersion()         //OS버전
            val platform = DeviceUtil.getPlatform()         //플랫폼

            NAFidoLog.log(">>> publicKeyString : $publicKeyString")

            // Assertion Data 조합
            val regSignData = RegRegResponseData(
                info.userID,
                info.aaID,
                info.appID,
                info.facetID,
                info.keyID,
                publicKeyString,
                info.deviceID,
                info.token
            )

            val regSignDataString = Gson().toJson(regSignData, RegRegResponseData::class.java)
            val regSignDataHex = regSignDataString.toByteArray(Charsets.UTF_8).toHexString()
            NAFidoLog.log(">>> RegSignData : $regSignDataString")

            // Assertion Data 문자열 조합
            val stringToSign = (info.userID + info.aaID + info.appID + info.facetID + info.keyID +
                    publicKeyString + info.deviceID + info.token)

            // 조합한 문자열을 AAID Private Key로 서명
            val privateKey = FidoCertificate.getPrivateKey(aaidKey)
            val signData = FidoCertificate.sign(privateKey, stringToSign)

            NAFidoLog.log(">>> signData : $signData")

            val param = RequestRegResponse(
                info.reqType, regSignDataHex,
                _globalAppCode, signData, RequestRegResponse.DeviceInfo(platform, os, model), info.lang
            )

            val paramData = Gson().toJson(param, RequestRegResponse::class.java)
            NAFidoLog.log(">>> param : $paramData")

            return paramData
        } catch (e: Exception) {
            NAFidoLog.log(">>> $e")
        }

        return ""
    }

    /**
     * FacetIDs 목록을 서버로 부터 가져오는 Json 생성.
     * @param info AuthenticatorInfo 객체
     * @return reqType, userID, token, lang, appCode
     */
    fun createFacetIDListData(info: AuthenticatorInfo): String {
        NAFidoLog.logT("AuthenticatorInfo createFacetIDListData()")

        val req = RequestFacetID(info.reqType, info.userID, info.token, info.lang, _globalAppCode)
        return Gson().toJson(req, RequestFacetID::class.java)
    }

    /**
     * Request 인증 시작 에 필요한 Json 문자열 생성
     * @param info AuthenticatorInfo 객체
     * @return reqType, userID, deptId, lang, appCode
     */
    fun createAuthData(info: AuthenticatorInfo): String {
        NAFidoLog.logT("AuthenticatorInfo createFacetIDListData()")

        val req = RequestAuth(info.reqType, info.userID, info.deptId, info.lang, _globalAppCode)
        return Gson().toJson(req, RequestAuth::class.java)
    }

    /**
     * AuthenticatorInfo 의 데이터로 authData 를 조합하고 서명해서 Json 생성
     * @param info AuthenticatorInfo 객체
     * @return reqType, 서명 데이터(hex), appCode, signData, lang
     * @throws Exception
     */
    fun createAuthResponseData(info: AuthenticatorInfo, aaidKey: String): String {
        NAFidoLog.logT("AuthenticatorInfo createAuthResponseData()")

        // assertion data 재조합
        val baseData = AuthData(
            info.userID,
            info.aaID, info.appID, info.facetID,
            info.keyID, info.deviceID, info.token, info.loginIdType
        )

        val authSignData = Gson().toJson(baseData, AuthData::class.java)
        val authSignDataHex = authSignData.toByteArray(Charsets.UTF_8).toHexString()

        NAFidoLog.log(">>> AuthSignData : $authSignData")

        // 서명에 사용을 위해 재조합
        val stringToSign = (info.userID + info.aaID + info.appID + info.facetID + info.keyID + info.deviceID + info.token)

        // 조합한 문자열을 AAID Private Key로 서명
        val privateKey = FidoCertificate.getPrivateKey(aaidKey)
        val signData = FidoCertificate.sign(privateKey, stringToSign)
        NAFidoLog.log(">>> signData = $signData")

        val param = RequestAuthResponse(
            info.reqType, authSignDataHex, _globalAppCode, signData, info.lang
        )
        val paramData = Gson().toJson(param, RequestAuthResponse::class.java)
        NAFidoLog.log(">>> param = $paramData")
        return paramData
    }


    /**
     * 디레지 정보인증 => 본인확인 통해 얻은 정보로 Json 생성
     * @param info AuthenticatorInfo 객체
     * @return reqType, userID, appID, token, authenticator, appCode, lang
     */
    fun createDeRegData(info: AuthenticatorInfo): String {
        NAFidoLog.logT("AuthenticatorInfo createDeRegData()")

        val authCode = RequestDeReg.Authenticator(info.deviceID, info.aaID)
        val req = RequestDeReg(info.reqType, info.userID, info.appID, info.token, authCode, _globalAppCode, info.lang)
        return Gson().toJson(req, RequestDeReg::class.java)
    }

    /**
     * 디레지 정보인증 => getAuthentictors
     * @param info AuthenticatorInfo 객체
     * @return reqType, empId, deviceID, lang, appCode
     */
    fun createGetAuthenticatorData(info: AuthenticatorInfo): String {
        NAFidoLog.logT("AuthenticatorInfo createGetAuthenticator()")

        val req = RequestGetAuthenticators(info.reqType, info.empId, info.deviceID, info.lang, _globalAppCode)
        return Gson().toJson(req, RequestGetAuthenticators::class.java)
    }

    /**
     * 인증키 ID 생성
     * @param info keyID 를 설정할 AuthenticatorInfo 객체
     */
    private fun createKeyID(info: AuthenticatorInfo) {
        NAFidoLog.logT("AuthenticatorInfo createKeyID()")

        val uid = UUID.randomUUID().toString()
        val b64Str = Base64.encode(uid.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        info.keyID = String(b64Str, Charsets.UTF_8)

        NAFidoLog.log(">>> keyID = ${info.keyID}")
    }
}
