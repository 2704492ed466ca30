/*
 * Runs as a background worker that turns a clip uuid and token from its input into clipboard
 * content. doWork asks the server for the clip's download info, then fills the system clipboard
 * with a file URI, HTML or plain text, and records each outcome in the history repository. Network
 * calls run their body functions on the IO dispatcher, while clipboard and notification work
 * switches to Main. showMessage reports start, errors and completion along the way. A failed file
 * download is still stored with a DOWNLOAD_FAIL state when text or HTML came with it, and such a
 * uuid is not rejected as a duplicate later.
 */
package com.cyvotec.oneui.clip.workers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.work.WorkerParameters
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.oneui.clip.database.HState
import com.cyvotec.oneui.clip.database.History
import com.cyvotec.oneui.common.getExtensionName
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.ClipDownloadInfo
import com.cyvotec.oneui.http.ClipFileInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClipDownloadWorker(context: Context, params: WorkerParameters) :
    BaseWorker(context, params) {

    override suspend fun doWork(): Result {
        NaLog.log("ClipImageWorkerEx     doWork()")

        val appContext = applicationContext

        // Missing input keys become empty strings. Only the token is checked for emptiness, so an
        // empty uuid still goes on to the server request.
        val uuid = inputData.getString("uuid") ?: ""
        val token = inputData.getString("token") ?: ""
        // The result is null when either the application instance or its repository is null, and
        // then the duplicate check below is skipped.
        val history = NaonGwApplication.instance?.repository?.getUuidList()

        if (token.isEmpty()) {
            showMessage(
                appContext,
                appContext.getString(R.string.clip_support_error),
                stop = true,
                success = false
            )
            return Result.failure()
        } else if (history != null) {
            // Skip UUIDs that are already in the history, unless their download failed
            if (history.filter { it.state != HState.DOWNLOAD_FAIL.ordinal }.map { it.uuid }.contains(uuid)) {
                NaLog.log("기존 UUID 로 제외....")
                // For example, an existing entry for uuid "a" in state DOWNLOAD_SUCCESS stops this
                // run, while an entry for "a" in state DOWNLOAD_FAIL lets it retry.
                return Result.failure()
            }
        }

        showMessage(
            appContext,
            appContext.getString(R.string.clip_download_start),
            stop = false,
            success = true
        )

        val downloadInfo = requestDownloadInfo(uuid, token)

        NaLog.log("downloadInfo = \n$downloadInfo")

        // The result code is compared as a string, so any value other than "0", including an empty
        // one, counts as an error.
        if (downloadInfo.resultCode != "0") {
            showMessage(
                appContext,
                appContext.getString(R.string.clip_download_error),
                stop = true,
                success = false
            )
            return Result.failure()
        } else if (downloadInfo.infoClip.url.isNotEmpty()) {

            // The extension of the server-reported file name is matched against the
            // limitExtentions collection as it stands, before any bytes are downloaded.
            if (NAProperties.shared.limitExtentions.contains(
                    downloadInfo.infoClip.fileName.getExtensionName()
                )
            ) {
                // 제외 확장명에 포함

                showMessage(
                    appContext,
                    appContext.getString(R.string.clip_data_extension_error),
                    stop = true,
                    success = false
                )
                return Result.failure()
            }

            // The uri can be null. It is only used after success is true.
            val (success, uri) = requestDownloadFile(
                appContext,
                token,
                downloadInfo.infoClip
            )

            NaLog.log("success = $success")

            if (!success) {
                // Removes whatever was left at the reported path after a failed download, so no
                // partial file remains.
                if (downloadInfo.infoClip.path.isNotEmpty()) {
                    val file = File(downloadInfo.infoClip.path)
                    if (file.exists()) {
                        file.delete()
                    }
                }

                // With no file, text or HTML there is nothing to keep, so no history row is
                // written.
                if (downloadInfo.string.isEmpty() && downloadInfo.html.isEmpty()) {
                    showMessage(
                        appContext,
                        appContext.getString(R.string.clip_download_error),
                        stop = true,
                        success = false
                    )
                    return Result.failure()
                }

                // This is the only record that stores the clip url, and its DOWNLOAD_FAIL state
                // keeps the uuid open for a later retry through the filter above.
                NaonGwApplication.instance?.repository?.let { history ->
                    history.insert(
                        appContext, History(
                            uuid,
                            System.currentTimeMillis(),
                            downloadInfo.string,
                            downloadInfo.html,
                            "",
                            downloadInfo.infoClip.fileName,
                            "",
                            downloadInfo.infoClip.contentType,
                            0,
                            HState.DOWNLOAD_FAIL.ordinal,
                            false,
                            downloadInfo.infoClip.url
                        )
                    )
                }

                showMessage(
                    appContext,
                    appContext.getString(R.string.clip_download_error),
                    stop = true,
                    success = false
                )
                return Result.failure()
            }

            setClip(
                appContext,
                ClipType.File,
                filename = downloadInfo.infoClip.fileName,
                uri = uri
            )

            // The success record keeps the content URI as text, plus the local path and size, so
            // the entry can point back to the saved file.
            NaonGwApplication.instance?.repository?.let { history ->
                history.insert(
                    appContext, History(
                        uuid,
                        System.currentTimeMillis(),
                        downloadInfo.string,
                        downloadInfo.html,
                        "$uri",
                        downloadInfo.infoClip.fileName,
                        downloadInfo.infoClip.path,
                        downloadInfo.infoClip.contentType,
                        downloadInfo.infoClip.size,
                        HState.DOWNLOAD_SUCCESS.ordinal,
                        false
                    )
                )
            }

            return Result.success()

        } else if (downloadInfo.html.isNotEmpty()) {
            // The HTML branch is reached only when no file url was given. The plain string is
            // passed as the text alternative for the HTML clip.
            setClip(appContext, ClipType.HTML, downloadInfo.string, downloadInfo.html)

            NaonGwApplication.instance?.repository?.let { history ->
                history.insert(
                    appContext, History(
                        uuid,
                        System.currentTimeMillis(),
                        downloadInfo.string,
                        downloadInfo.html,
                        "",
                        "",
                        "",
                        "text/html",
                        0,
                        HState.DOWNLOAD_SUCCESS.ordinal,
                        false
                    )
                )
            }

            return Result.success()
        } else if (downloadInfo.string.isNotEmpty()) {

            setClip(appContext, ClipType.TEXT, downloadInfo.string)

            NaonGwApplication.instance?.repository?.let { history ->
                history.insert(
                    appContext, History(
                        uuid,
                        System.currentTimeMillis(),
                        downloadInfo.string,
                        downloadInfo.html,
                        "",
                        "",
                        "",
                        "text/plain",
                        0,
                        HState.DOWNLOAD_SUCCESS.ordinal,
                        false
                    )
                )
            }
        }

        // Also reached when url, html and string are all empty. In that case the worker reports
        // success without changing the clipboard or the history.
        return Result.success()
    }

    /**
     * Builds the ClipData on the main thread. The second pair value is the text shown in the
     * notification: the file name for files, and for HTML the plain string, or the HTML itself
     * when the string is empty. If the clipboard service is unavailable, only an error message is
     * shown and nothing is copied.
     */
    private suspend fun setClip(
        ctx: Context,
        clipType: ClipType,
        string: String = "",
        html: String = "",
        filename: String = "",
        uri: Uri? = null
    ) {
        withContext(Dispatchers.Main) {
            val manager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (manager == null) {
                showMessage(
                    ctx,
                    ctx.getString(R.string.clip_download_error),
                    stop = true,
                    success = false
                )
                return@withContext
            }

            val (clip, content) = when (clipType) {
                ClipType.TEXT -> Pair(ClipData.newPlainText("text", string), string)
                ClipType.HTML -> Pair(
                    ClipData.newHtmlText("html", string, html),
                    if (string.isNotEmpty()) string else html
                )
                ClipType.File -> Pair(
                    ClipData.newUri(ctx.contentResolver, filename, uri),
                    filename
                )
            }

            // Text and HTML clips report text/plain and text/html. Only a File clip takes its type
            // from the content resolver, so an image type can only come from the File branch,
            // which is the branch that supplies a uri.
            val mimeType = clip.description.getMimeType(0)

            if (mimeType.startsWith("image")) {
                notifyClipDataImage(ctx, content, uri!!)
            } else {
                notifyClipData(ctx, content)
            }

            // The notification is posted before the clip is set, and the completion message is
            // shown only after the clip is set.
            manager.setPrimaryClip(clip)
            showMessage(
                ctx,
                ctx.getString(R.string.clip_download_complete),
                stop = true,
                success = true
            )
        }
    }

    /**
     * withContext suspends until the IO block finishes, so info is always assigned before it is
     * returned.
     */
    suspend fun requestDownloadInfo(uuid: String, token: String): ClipDownloadInfo {
        var info: ClipDownloadInfo
        withContext(Dispatchers.IO) {
            info = requestDownloadInfoBody(uuid, token)
        }

        return info
    }

    /**
     * Returns the download flag together with the resulting content URI. As above, the IO block
     * completes before info is read.
     */
    suspend fun requestDownloadFile(
        context: Context,
        token: String,
        infoClip: ClipFileInfo
    ): Pair<Boolean, Uri?> {
        var info: Pair<Boolean, Uri?>
        withContext(Dispatchers.IO) {
            info = requestDownloadFileBody(token, infoClip, context)
        }
        return info
    }

    /**
     * Posts the notification for non-image content from the main dispatcher.
     */
    suspend fun notifyClipData(context: Context, content: String) {
        withContext(Dispatchers.Main) {
            notifyClipDataBody(context, content)
        }
    }

    /**
     * Passes the worker itself as the first argument, along with the URI and title, so the image
     * notification body can use them.
     */
    suspend fun notifyClipDataImage(context: Context, title: String, uri: Uri) {
        withContext(Dispatchers.Main) {
            notifyClipDataImageBody(this@ClipDownloadWorker, context, uri, title)
        }
    }
}
