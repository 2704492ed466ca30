/*
 * Singleton holding shared state: a token, a department list searched by first match, and logged
 * push data.
 */
package com.cyvotec.oneui.datastore

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.push.NAFcmPushData

object NADataStore {
    @JvmStatic
    val shared = this

    private val LANG_CODE = arrayOf("ko", "en", "ja", "zh", "vi")

    var certifyToken: String? = null
    @JvmStatic
    var departmentList : MutableList<NADepartment> = ArrayList()

    fun addDepartment(department: NADepartment) {
        departmentList.add(department)
    }

    /**
     * Returns the first match, or null when none; later duplicates are unreachable.
     */
    fun findDepartment(deptId: String) : NADepartment? {
        return departmentList.firstOrNull { it.deptId == deptId }
    }

    fun findDepartmentWithCmpId(cmpId: String) : NADepartment? {
        return departmentList.firstOrNull { it.cmpId == cmpId }
    }

    var fcmPushData : NAFcmPushData? = null
        set(value){
            NaLog.log("fcmPushData set value = $value")
            field = value
        }
}
