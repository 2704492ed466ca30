/*
 * Holds one department and employee record read from JSON, with company and domain details,
 * authentication flags and server connection settings. parseJson builds a temporary instance with
 * Gson and copies a subset of its properties onto this one, so callers fill an existing instance
 * in place.
 */
package com.cyvotec.oneui.datastore

import com.google.gson.Gson

import org.json.JSONObject

class NADepartment: NAObject() {
    var cmpId =                 ""
    var empId  =                ""
    var deptName =              ""
    var deptId =                ""
    var additionText =          ""
    var additionalDomain =      ""
    var fidoAuthYN =            false
    var fidoUserAuthYN =        false
    var bioCertRegRequiredYN =  false  // 생체 인증 등록시 인증서 로그인 필수
    var meCertRequiredYN =      false // 생체 인증 인증서 로그인시 필수
    var secuCertCheckYn =       false // 모바일 전자 서명 - 보안매체 여부
    var psnEmailCertUseYN =     false // 모바일 전자 서명
    var cmpName =               ""

    var userId =                ""
    var empName =               ""
    var additionlDomain =       ""
    var additionValue =         ""
    var bassDeptYn =            ""
    var bassAfftlsYn =          ""
    var mobileDomain =          ""
    var isSSlSupport =          false
    var port =                  ""
    var themaColor =            ""

    var pushIsSSlSupport =      false
    var pushDomain =            ""
    var pushPort =              ""

    override fun parseJson(jsonObject: JSONObject) {
        val gson = Gson()

        // Gson builds the temporary object with the no-argument constructor and matches JSON keys
        // to these property names, so a key missing from the JSON leaves that property at its
        // empty string or false.
        val property = gson.fromJson<NADepartment>(jsonObject.toString(), NADepartment::class.java!!)

        // Only the properties assigned below change; secuCertCheckYn, mobileDomain, isSSlSupport,
        // port, themaColor and the three push properties keep the values this instance already
        // had.
        this.cmpId = property.cmpId
        this.empId = property.empId
        this.deptName = property.deptName
        this.deptId = property.deptId
        this.additionText = property.additionText
        this.additionalDomain = property.additionalDomain
        this.fidoAuthYN = property.fidoAuthYN
        this.fidoUserAuthYN = property.fidoUserAuthYN
        this.bioCertRegRequiredYN = property.bioCertRegRequiredYN
        this.meCertRequiredYN = property.meCertRequiredYN
        this.psnEmailCertUseYN = property.psnEmailCertUseYN
        this.cmpName = property.cmpName
        this.userId = property.userId
        this.empName = property.empName
        this.additionlDomain = property.additionlDomain
        this.additionValue = property.additionValue
        this.bassDeptYn = property.bassDeptYn
        this.bassAfftlsYn = property.bassAfftlsYn
    }
}
