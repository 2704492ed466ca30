/*
 * Copies the content behind a URI into a directory, registers the copy with the media store, and
 * records the resulting File and new URI on the shared request data that the upload closures later
 * read.
 */
package com.cyvotec.oneui.clip.workers

import android.content.Context
import android.net.Uri

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.common.FileUtil
import com.cyvotec.oneui.main.RequestData

import kotlinx.coroutines.CoroutineScope

/** Copies the content behind [uri] into [dir] and stores the result in [requestData]. */
internal class ClipUploadWorkerSaveDataCopyFromUriClosure(
    private val context: Context,
    private val uri: Uri,
    private val dir: String,
    private val requestData: RequestData
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        NaLog.log("saveData()")

        val file = FileUtil.saveFromUri(context, uri, dir)
        // If the copy returns null, file and newUri on requestData keep their previous values and
        // only the entry line is logged.
        file?.let {
            val fileUri = FileUtil.insertMediaStore(context, uri, file)

            NaLog.log("fileUri = $fileUri")
            requestData.file = file
            requestData.newUri = fileUri
        }

    }
}
