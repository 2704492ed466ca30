package com.cyvotec.oneui.common

import android.util.Base64
import android.util.Patterns
import org.json.JSONObject
import java.util.Locale

/** 파일명의 확장자 (마지막 '.' 뒤, 소문자). 없으면 "" */
fun String.getExtensionName(): String = substringAfterLast('.', "").lowercase(Locale.ROOT)

/** key 의 문자열 값. 객체가 없거나 key 가 없으면 "" */
fun JSONObject?.getStringData(key: String): String =
    if (this == null || isNull(key)) "" else optString(key, "")

/** key 의 JSONObject 값. 객체가 없거나 key 가 없으면 null */
fun JSONObject?.getJSONObjectData(key: String): JSONObject? = this?.optJSONObject(key)

fun ByteArray.toBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

/** 바이트 크기를 B / KB / MB / GB 로 표시 */
fun Long.toDataSize(): String {
    if (this < 1024) return "$this B"
    val units = arrayOf("KB", "MB", "GB", "TB")
    var size = this / 1024.0
    var unit = 0
    while (size >= 1024 && unit < units.size - 1) {
        size /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", size, units[unit])
}

/** 회사 도메인(주소) 형식 검사 */
fun isValidURL(url: String): Boolean = Patterns.WEB_URL.matcher(url.trim()).matches()
