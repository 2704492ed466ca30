/*
 * Seven logout causes as plain constants, with none listed first.
 */
package com.cyvotec.oneui.datastore

enum class LogoutStatus {
    none, appLogout, changeDepartment, gwSeseionTimeout, appSeseionTimeout, mobileJWTError, appLogoutWithHidddenLogin
}
