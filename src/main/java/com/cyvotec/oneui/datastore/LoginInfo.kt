/*
 * Holds login and preference settings as mutable fields, each with a default (empty strings, zero
 * indexes, false flags), so LoginInfo() builds a blank record.
 */
package com.cyvotec.oneui.datastore

data class LoginInfo (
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
    var autoLoginFido: Boolean = false
)
