/*
 * Screen and flow state codes. The values are not in declaration order and skip 2 and 6, so
 * compare against the named constants, not by numeric range.
 */
package com.cyvotec.naonpasslib.fido.datastore

object FIDO_STATE {
    const val LOADING = 0

    const val SELECT = 1 // SelectFragment

    const val REG_FP = 3

    const val REG_PASSCODE = 4

    const val REG_PATTERN = 5

     const val AUTH = 8

    const val COMPLETE = 7

    const val SUCCESS = 11

    const val CANCEL = 10

    const val DEREG = 9

    const val RETRY = 13

    const val DEREG_COMPLETE = 12

    const val SELECT_AUTHENTICATOR = 14

    const val MOVE_AUTHENTICATOR = 15

    const val REG_AUTH_COMPLETE = 16

    const val ALERT = 17
}
