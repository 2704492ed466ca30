/*
 * Fragment name strings; each value equals its constant's name.
 */
package com.cyvotec.naonpasslib.fido.datastore

object FRAGMENT_NAME {
    const val SelectFragment = "SelectFragment"

    const val FingerprintFragment = "FingerprintFragment"

    const val PinFragment = "PinFragment"

    const val PatternFragment = "PatternFragment"
}
