/*
 * Mutable holder for one request's values (token, device id, text, HTML, URI or file, MIME type)
 * and its success flag.
 */
package com.cyvotec.oneui.main

import android.net.Uri
import java.io.File

data class RequestData (
    var token:String = "",
    var deviceUuid:String = "",
    var string:String = "",
    var html:String = "",
    var newUri: Uri? = null,
    var file:File? = null,
    var mimeType:String = "",
    var uuid:String = "",
    var success:Boolean = false
)
