/*
 * Fingerprint availability states: not supported, not enrolled, enrolled.
 */
package com.cyvotec.naonpasslib.fido.datastore

// 지문 상태값
object FP_STATE {
    const val TYPE_NOT_SUPPORTED = 0

    const val TYPE_NOT_ENROLL = 1

    const val TYPE_ENROLL = 2
}
