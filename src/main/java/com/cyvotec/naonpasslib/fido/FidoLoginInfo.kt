/*
 * Holds one account's gateway login settings in a mutable data class whose fields all default to
 * an empty string, false or zero, so an instance can be created empty and filled in one field at a
 * time.
 */
package com.cyvotec.naonpasslib.fido

/**
 * Being a data class, equals, hashCode and copy cover all nineteen constructor fields.
 */
data class FidoLoginInfo(
    var gwDomain: String = "",
    var sslSupport: Boolean = false,
    var sslPort: String = "",
    var language: String = "",
    var gwMobilePushDomain: String = "",
    var gwMobileDomain: String = "",
    var userId: String = "",
    var password: String = "",
    var empId: String = "",
    var cmpId: String = "",
    var deptId: String = "",
    var skinColorIndex: Int = 0,
    var autoLogin: Boolean = false,
    var startScreenIndex: Int = 0,
    var shortcutScreenIndex: Int = 0,
    var gwLoginMethod: String = "",
    var deptName: String = "",
    var cmpName: String = "",
    var aaID: String = ""
)
