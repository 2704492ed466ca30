/*
 * Holds one shared item's URI, file type, name, sizes, text, path and base64 content; only type
 * must be given.
 */
package com.cyvotec.gwwebmsgr.common

import android.net.Uri

data class ShareData(
    val uri: Uri = Uri.EMPTY,
    val type: FileType,
    val name: String = "",
    val ext: String = "",
    val byteSize: Int = 0,
    val kbSize: Int = 0,
    val text: String = "",
    val filePath:String="",
    val base64Data:String = ""
)
