/*
 * App code strings; each value equals its constant's name.
 */
package com.cyvotec.naonpasslib.fido.datastore

object FIDO_APPCODE {
    const val GWMOBL = "GWMOBL" // 그룹웨어

    const val GWMSGR = "GWMSGR" // 메신저
}
