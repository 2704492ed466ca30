/*
 * Integer codes for the register, authenticate and deregister operations.
 */
package com.cyvotec.naonpasslib.fido.datastore

object FIDO_OP {
    const val REG = 0
    const val AUTH = 1
    const val DEREG = 2
}
