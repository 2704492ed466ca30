/*
 * Four FIDO states as plain constants, starting with none.
 */
package com.cyvotec.oneui.datastore

enum class FidoStatus {
    none, login, settings, pcAuth
}
