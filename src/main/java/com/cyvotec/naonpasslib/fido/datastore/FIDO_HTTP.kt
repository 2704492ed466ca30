/*
 * Result codes kept as strings, so they are compared as text, not numbers.
 */
package com.cyvotec.naonpasslib.fido.datastore

object FIDO_HTTP {
    const val SUCCESS = "0"
    const val FAIL = "99"
}
