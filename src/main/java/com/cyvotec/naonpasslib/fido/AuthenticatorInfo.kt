package com.cyvotec.naonpasslib.fido

import android.content.Context
import com.cyvotec.naonpasslib.fido.common.DeviceUtil

class AuthenticatorInfo() {
    var reqType: String = ""         /*요청 정보 (Registration : REG / Non Transactional Authentication : NON / Transactional Authentication : TRAN) */
    var userID: String = ""          /* 로그인 아이디 */
    var deptId: String = ""          /* 회사 ID */
    var empId: String = ""           /* 사원 ID */
    var token: String = ""           /* 푸시 토큰 */
    var lang: String = ""            /* 단말의 로케일 값								*/
    var aaID: String = ""            /*<AAID> ex) NCEO#FNB0#06000001 형식으로 온다 */
    var appID: String = ""           /* 어플의 URI 샘플 : http://null			*/
    var facetID: String = ""         /* APP이 속해있는 내에서 식별 값 */
    var keyID: String = ""	         /* 생성된 키(공개키) 식별 값 */
    var deviceID: String = ""        /* 단말 id */
    var loginInfo: FidoLoginInfo = FidoLoginInfo()    /* 로그인 정보 */

    internal var policy: String = ""	        /* allowedAuthenticators 정책 정보								*/
    internal var confirmData: String = ""	    /* 트랜잭션일때 값										*/
    internal var loginIdType: String = ""
    internal var request: String = ""         /* JSON으로 변환된 문자열								*/
    var allowedAuthenticators: ArrayList<String> = ArrayList() /*변조되면 안되는 값임 */

    constructor(reqType:String, userID:String, deptId:String, empId:String, lang:String, deviceID:String, aaID:String): this()    {
        this.reqType = reqType
        this.userID = userID
        this.deptId = deptId
        this.empId = empId
        this.lang = lang
        this.deviceID = deviceID
        this.aaID = aaID
    }

    constructor(reqType:String, userID:String, deptId:String, empId:String, token:String, lang:String, appID:String, deviceID:String, allowedAuthenticators:ArrayList<String>): this()    {
        this.reqType = reqType
        this.userID = userID
        this.deptId = deptId
        this.empId = empId
        this.token = token
        this.lang = lang
        this.appID = appID
        this.deviceID = deviceID
        this.allowedAuthenticators = allowedAuthenticators
    }

    fun createFacetID(context: Context) {
        facetID = DeviceUtil.getFacetID(context)
    }

    override fun toString(): String {
        return "AuthenticatorInfo(reqType='$reqType', userID='$userID', deptId='$deptId', empId='$empId', token='$token', lang='$lang', aaID='$aaID', appID='$appID', facetID='$facetID', keyID='$keyID', deviceID='$deviceID', policy='$policy', confirmData='$confirmData', loginIdType='$loginIdType', request='$request', allowedAuthenticators=$allowedAuthenticators)"
    }
}
