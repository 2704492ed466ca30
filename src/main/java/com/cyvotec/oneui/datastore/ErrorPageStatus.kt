/*
 * Two error-page states as plain constants with no attached values.
 */
package com.cyvotec.oneui.datastore

enum class ErrorPageStatus {
    server_error, net_disconnect_error
}
