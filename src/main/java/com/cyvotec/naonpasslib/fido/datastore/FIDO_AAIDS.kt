/*
 * AAID strings for the three authenticator types, equal to the FIDO_AUTHENTICATOR codes.
 */
package com.cyvotec.naonpasslib.fido.datastore

object FIDO_AAIDS {
    const val FINGERPRINT = "0000#0002"  // 지문
    const val PIN = "0000#0004"      // 암증번호
    const val PATTERN = "0000#0008"   // 패턴
}
