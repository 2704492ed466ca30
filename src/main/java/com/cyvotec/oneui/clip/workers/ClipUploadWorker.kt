/*
 * Uploads one clipboard item (a file, an HTML fragment or plain text) as a background WorkManager
 * job and records the outcome in the clip history repository. doWork reads the input keys, picks
 * exactly one upload path and returns success or failure from the shared `uploaded` flag. Each
 * path builds a RequestData, sends it through one of the two uploadFile overloads, and those
 * overloads are the only writers of `uploaded`. After a successful upload a path either inserts a
 * new History row, updates an existing row by uuid, or records nothing.
 */
package com.cyvotec.oneui.clip.workers

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkerParameters
import com.cyvotec.gwwebmsgr.common.MDMInfoManager
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.clip.database.HState
import com.cyvotec.oneui.clip.database.History
import com.cyvotec.oneui.common.FileUtil
import com.cyvotec.oneui.main.RequestData
import com.cyvotec.oneui.upload.CountingSinkRequestBody
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClipUploadWorker(context: Context, params: WorkerParameters) : BaseWorker(context, params) {
    override suspend fun doWork(): Result {
        NaLog.log("ClipUploadWorker     doWork()")
        val appContext: Context = applicationContext
        // Missing keys become empty strings, so a job with no uri and no html falls through to
        // uploadText, even when the text is empty too.
        val token = inputData.getString("token") ?: ""
        val string = inputData.getString("string") ?: ""
        val html = inputData.getString("html") ?: ""
        val uri = inputData.getString("uri") ?: ""
        val uuid = inputData.getString("uuid") ?: ""
        val file_path = inputData.getString("path") ?: ""
        val bHistory = inputData.getBoolean("save", false)

        NaLog.log("string = " + string
                + "\nhtml = " + html
                + "\nuri = " + uri)

        // Progress starts at 0 so observers see a value before any upload runs.
        setProgress(workDataInfo("Progress" to 0F))
        val liveData = MutableLiveData<Float>()
        // Runs the closure on the main thread with this worker and liveData before any upload
        // starts; the file path later reports through this same liveData.
        withContext(Dispatchers.Main, ClipUploadWorkerDoWorkForwardProgressClosure(this, liveData))
        // The order of checks sets priority: a non-empty uri wins over html, and html wins over
        // text.
        if (uri.isNotEmpty()) {
            uploadFile(appContext, token, Uri.parse(uri), uuid, file_path, bHistory, liveData)
        } else if (html.isNotEmpty()) {
            uploadHtml(appContext, token, html, uuid, bHistory)
        } else {
            uploadText(appContext, token, string, uuid, bHistory)
        }
        NaLog.log("작업 [완료]....")
        // If a path returns before calling an uploadFile overload, `uploaded` keeps its initial
        // false and the job fails.
        return if (uploaded) Result.success() else Result.failure()
    }

    /**
     * Set only by the two uploadFile(RequestData, …) overloads, from requestData.success, and read
     * once at the end of doWork.
     */
    private var uploaded = false

    suspend fun saveData(context: Context, uri: Uri, dir: String, requestData: RequestData) {
        withContext(Dispatchers.IO, ClipUploadWorkerSaveDataCopyFromUriClosure(context, uri, dir, requestData))
    }

    suspend fun uploadFile(context: Context, token: String, uri: Uri, uuid: String, path: String, bHistory: Boolean, liveData: MutableLiveData<Float>) {
        NaLog.log("uploadData()")
        try {
            val file = File(path)
            // The MIME type is looked up from the source uri first, then from a provider uri for
            // `path`, and becomes "" if both give null.
            var mtype = context.contentResolver.getType(uri)
            if(mtype == null) {
                // getUriForFile throws when the file is outside the provider's configured paths;
                // the catch below logs that and leaves `uploaded` false.
                val fUri = FileProvider.getUriForFile(context, "com.cyvotec.gwwebmsgr.provider", file)
                mtype = context.contentResolver.getType(fUri)
                if(mtype == null) {
                    mtype = ""
                }
            }

            val uidentifier = MDMInfoManager.getDeviceUUID(context)
            val requestData = RequestData(token, uidentifier, "", "", null, null, mtype)
            // Without history the original uri and file are sent as they are; with history,
            // saveData works from the uri under ClipDataManager.downloadRoot and fills
            // requestData.
            if (!bHistory) {
                requestData.newUri = uri
                requestData.file = File(path)
            } else {
                val downloadRoot = ClipDataManager.downloadRoot
                saveData(context, uri, downloadRoot, requestData)
            }
            // A null file here means nothing was set up to send, so the method returns without
            // uploading.
            if (requestData.file == null) {
                return
            }
            uploadFile(requestData, liveData)

            if (!requestData.success) {
                if (bHistory) {
                    // Only the copy made for history is deleted; the caller's own file is left
                    // alone.
                    requestData.file?.delete()
                }
                return;
            }

            // With bHistory=false and uuid="abc", the else branch updates row "abc". With
            // bHistory=false and an empty uuid, nothing is recorded. With bHistory=true, a new row
            // is inserted.
            if (bHistory || uuid.isEmpty()) {
                if (bHistory) {
                    // 업로드된 데이터 히스토리에 저장
                    NaonGwApplication.instance?.repository?.let {
                        val history = History(
                            requestData.uuid,
                            System.currentTimeMillis(),
                            "",
                            "",
                            requestData.newUri?.toString() ?: FileUtil.getFileUri(context, requestData.file!!).toString(),
                            requestData.file?.name ?: "",
                            requestData.file?.path ?: "",
                            mtype,
                            requestData.file?.length() ?: 0L,
                            HState.UPLOAD.ordinal
                        )
                        it.insert(applicationContext, history)
                    }
                }
            } else {
                NaonGwApplication.instance?.repository?.update(uuid, requestData.uuid, HState.UPLOAD.ordinal)
            }
        } catch (e: Exception) {
            // Every exception in this path is logged and swallowed, so doWork still returns based
            // on `uploaded`.
            NaLog.log("uploadData Exception \n" + e)
            e.cause?.let {
                NaLog.log(it.toString())
            }
            e.stackTrace.forEach {
                NaLog.log(it.toString())
            }
        }
    }

    suspend fun uploadText(context: Context, token: String, text: String, uuid: String, bHistory: Boolean) {
        NaLog.log("uploadText()")
        val uidentifier = MDMInfoManager.getDeviceUUID(context)
        val requestData = RequestData(token, uidentifier, text, "", null, null, "text/plain")
        // The single-argument call resolves to the listener overload with a null listener, so text
        // uploads report no progress.
        uploadFile(requestData)

        if (!requestData.success) {
            return;
        }
        // Same history rules as the file path. This method has no try/catch, so a repository
        // exception propagates out of doWork.
        if (bHistory || uuid.isEmpty()) {
            if (bHistory) {
                // 업로드된 데이터 히스토리에 저장
                NaonGwApplication.instance?.repository?.let {
                    val history = History(
                        requestData.uuid,
                        System.currentTimeMillis(),
                        text,
                        "",
                        "",
                        "",
                        "",
                        requestData.mimeType,
                        0L,
                        HState.UPLOAD.ordinal
                    )
                    it.insert(applicationContext, history)
                }
            }
        } else {
            NaonGwApplication.instance?.repository?.update(uuid, requestData.uuid, HState.UPLOAD.ordinal)
        }
    }

    suspend fun uploadHtml(context: Context, token: String, html: String, uuid: String, bHistory: Boolean) {
        NaLog.log("uploadHtml()")
        val uidentifier = MDMInfoManager.getDeviceUUID(context)
        val requestData = RequestData(token, uidentifier, "", html, null, null, "text/html")
        // Like text uploads, this sends no progress updates.
        uploadFile(requestData)

        if (!requestData.success) {
            return;
        }
        if (bHistory || uuid.isEmpty()) {
            if (bHistory) {
                // 업로드된 데이터 히스토리에 저장
                NaonGwApplication.instance?.repository?.let {
                    val history = History(
                        requestData.uuid,
                        System.currentTimeMillis(),
                        "",
                        html,
                        "",
                        "",
                        "",
                        requestData.mimeType,
                        0L,
                        HState.UPLOAD.ordinal
                    )
                    it.insert(applicationContext, history)
                }
            }
        } else {
            NaonGwApplication.instance?.repository?.update(uuid, requestData.uuid, HState.UPLOAD.ordinal)
        }
    }

    suspend fun uploadFile(requestData: RequestData, listener: CountingSinkRequestBody.Listener? = null) {
        withContext(Dispatchers.IO, ClipUploadWorkerUploadFileWithListenerClosure(requestData, listener))
        // Runs after the IO block completes, so `uploaded` reflects this request's final result.
        uploaded = requestData.success
    }

    suspend fun uploadFile(requestData: RequestData, liveData: MutableLiveData<Float>) {
        withContext(Dispatchers.IO, ClipUploadWorkerUploadFileWithLiveDataClosure(requestData, liveData))
        uploaded = requestData.success
    }

}
