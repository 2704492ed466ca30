/*
 * JSON lookup that logs the failure and returns an empty string instead of throwing, plus hex
 * conversion between byte arrays and lowercase strings.
 */
package com.cyvotec.naonpasslib.fido.common

import org.json.JSONObject

fun JSONObject.getJsonStringData(name: String): String {
    return try {
        this.getString(name)
    } catch (e: Exception) {
        NAFidoLog.log(">>> e = $e")
        ""
    }
}













fun ByteArray.toHexString(): String {     // byte[] to Hex String

    if (this.isEmpty()) return ""

    val sb = StringBuffer(this.size * 2)
    var str: String

    this.forEach {
        // Prefixing "0" and keeping the last two characters pads small values, e.g. 0x0A gives
        // "0a".
        str = "0" + Integer.toHexString(it.toInt() and 0xff)
        sb.append(str.substring(str.length-2))
    }

    return sb.toString()
}


fun String.hexToByteArray(): ByteArray {
    if (this.isNullOrEmpty()) return ByteArray(0)

    val ba = ByteArray(this.length / 2)

    // An odd trailing digit is dropped, e.g. "abc" gives one byte; non-hex text throws
    // NumberFormatException.
    for (i in ba.indices) {
        ba[i] = this.substring(2 * i, 2 * i + 2).toInt(16).toByte()
    }

    return ba
}
