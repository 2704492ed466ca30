/*
 * Holds client type labels; note that MOBILE carries the text "APP".
 */
package com.cyvotec.naonpasslib.fido.datastore

object ReqType {
    const val PC  = "PC"
    const val MOBILE = "APP"
    const val ANDROID = "Android"
}
