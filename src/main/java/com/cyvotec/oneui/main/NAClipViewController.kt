/*
 * Handles content shared into the app, either showing the clip storage screen or processing the
 * incoming intent in a coroutine when the action is anything other than CLIP. The intent's MIME
 * type picks the path: plain text and HTML are stored or sent as strings, and anything else is
 * read from the EXTRA_STREAM Uri. That stream is first copied into ClipDataManager.downloadRoot on
 * the IO dispatcher, then recorded locally or uploaded with progress reporting. Each successful
 * path inserts a History row marked LOCAL or UPLOAD. All coroutines share one Job on the main
 * dispatcher, so cancelling it stops any pending work.
 */
package com.cyvotec.oneui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.MutableLiveData
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.MDMInfoManager
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.gwwebmsgr.common.ShareFileManager
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.clip.database.HState
import com.cyvotec.oneui.clip.database.History
import com.cyvotec.oneui.common.BaseCoroutineScope
import com.cyvotec.oneui.common.FileUtil
import com.cyvotec.oneui.common.getExtensionName
import com.cyvotec.oneui.components.NAViewController
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.dialog.UIClipInfomationDialog
import com.cyvotec.oneui.upload.CountingSinkRequestBody
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NAClipViewController : NAViewController(), NAFileSendRecvStatusViewDelegate, BaseCoroutineScope {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NaLog.log("NAClipViewController onCreate()")
    }

    /**
     * setIntent replaces the stored intent, so checkContent, saveLocal and upload read the newly
     * delivered extras rather than those of the intent that first started this screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        NaLog.log("NAClipViewController onNewIntent()")
        if (intent?.action != "android.intent.action.CLIP") {
            handleIntent()
        }
    }
    /**
     * Every coroutine started through launch is a child of this Job, so releaseCoroutine's single
     * cancel stops all of them together.
     */
    override val job: Job = Job()
    /**
     * Uncaught exceptions in launched coroutines are only logged, which keeps a failed
     * handleIntent from ending the process.
     */
    override var coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        NaLog.log("NAClipViewController coroutine exception \n$exception")
    }
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job + coroutineExceptionHandler

    /**
     * Returning true consumes the back key after finishing, so the default back handling does not
     * run as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NaLog.log("NAClipViewController onKeyDown() KEYCODE_BACK")
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only the CLIP action builds a layout here; every other action, including a null intent, goes
     * straight to handleIntent.
     */
    override fun createView() {
        super.createView()
        if (intent?.action != "android.intent.action.CLIP") {
            handleIntent()
        } else {
            setContentView(R.layout.activity_clipboard)
            val fragment = NAClipStorageView()
            addChildView(fragment)
        }
    }

    /**
     * Returns the launched Job, which runs on the main dispatcher under this scope's handler.
     */
    fun handleIntent() = launch {
        handleIntentBlock()
    }

    /**
     * Recreated on each file upload and holds (bytesWritten, contentLength) pairs that feed the
     * progress dialog.
     */
    private var updateData: MutableLiveData<Pair<Long, Long>>? = null
    /**
     * Returns true when there is no intent or no EXTRA_STREAM, so text shares always pass. With
     * uploadMaxSize 1000, a 1000-byte file fails with the size message. A 0-byte file fails with
     * the extension message, unless uploadMaxSize is also 0, where 0 >= 0 selects the size
     * message. An uploadMaxSize of 0 removes only the upper bound. Each rejection shows an alert
     * and finishes on dismissal.
     */
    fun checkContent(): Boolean {
        intent?.let {
            val uri = it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: return@let
            val uploadMaxSize = NAProperties.shared.uploadMaxSize
            val data = ShareFileManager.getMetaData(contentResolver, uri)
            val mimeType = data.first ?: ""
            val fileSize = data.second ?: 0
            // The extension comes from the MIME type, and a null result is looked up as an empty
            // string.
            val isLimitExtention = NAProperties.shared.limitExtentions.contains(mimeType.getExtensionName() ?: "")
            if (isLimitExtention) {
                CommonFun.showAlertMessage(this, getString(R.string.Information), getString(R.string.clip_data_extension_error), Runnable {
                    finish()
                })
                return false
            } else if (fileSize <= 0 || (uploadMaxSize != 0L && fileSize >= uploadMaxSize)) {
                val message = if (fileSize >=uploadMaxSize) getString(R.string.clip_data_size_error) else getString(R.string.clip_data_extension_error)
                CommonFun.showAlertMessage(this, getString(R.string.Information), message, Runnable {
                    finish()
                })
                return false
            }
        }
        return true
    }



    /**
     * Text and HTML are stored directly as History rows. For a stream, nothing is recorded when
     * the copy leaves data.file null. The stored uri prefers data.newUri and otherwise falls back
     * to a file Uri from FileUtil. Exceptions are logged and swallowed, so callers cannot see a
     * failure.
     */
    suspend fun saveLocal() {
        if (intent.type == "text/plain") {
            val text = intent?.getStringExtra(Intent.EXTRA_TEXT) ?: ""
            NaonGwApplication.instance?.repository?.insert(applicationContext, History(uuid = UUID.randomUUID().toString(), time = System.currentTimeMillis(), text = text, contentType = "text/plain", state = HState.LOCAL.ordinal))
        } else if (intent.type == "text/html") {
            val html = intent?.getStringExtra(Intent.EXTRA_HTML_TEXT) ?: ""
            NaonGwApplication.instance?.repository?.insert(applicationContext, History(uuid = UUID.randomUUID().toString(), time = System.currentTimeMillis(), html = html, contentType = "text/html", state = HState.LOCAL.ordinal))
        } else {
            // A missing stream becomes Uri.EMPTY, which is still handed to getType and saveData.
            val uri = intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: Uri.EMPTY
            try {
                val mimeType = contentResolver.getType(uri) ?: ""
                val data = RequestData(mimeType = mimeType)
                val dir = ClipDataManager.downloadRoot
                saveData(this, uri, dir, data)
                if (data.file == null) {
                    return
                }

                NaonGwApplication.instance?.repository?.insert(applicationContext, History(uuid = UUID.randomUUID().toString(), time = System.currentTimeMillis(), uri = (data.newUri?.toString() ?: FileUtil.getFileUri(this, data.file!!).toString()), path = (data.file?.path ?: ""), size = (data.file?.length() ?: 0L), filename = (data.file?.name ?: ""), contentType = mimeType, state = HState.LOCAL.ordinal))
            } catch (e: Exception) {
                NaLog.log("uploadData Exception \n$e")
                e.cause?.let {
                    NaLog.log(it.toString())
                }
                e.stackTrace.forEach{
                    NaLog.log(it.toString())
                }
            }
        }
    }
    /**
     * Both text extras are logged on either text path, but text/plain sends only EXTRA_TEXT and
     * text/html sends only EXTRA_HTML_TEXT.
     */
    suspend fun upload(): Boolean {
        val authorization = NAProperties.shared.authorization
        if (intent.type == "text/plain") {
            val text = intent?.getStringExtra(Intent.EXTRA_TEXT) ?: ""
            val html = intent?.getStringExtra(Intent.EXTRA_HTML_TEXT) ?: ""
            NaLog.log(text)
            NaLog.log(html)
            return uploadText(this, authorization, text)
        } else if (intent.type == "text/html") {
            val text = intent?.getStringExtra(Intent.EXTRA_TEXT) ?: ""
            val html = intent?.getStringExtra(Intent.EXTRA_HTML_TEXT) ?: ""
            NaLog.log(text)
            NaLog.log(html)
            return uploadHtml(this, authorization, html)
        } else {
            val uri = intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: Uri.EMPTY
            updateData = MutableLiveData()
            // The observer is tied to this screen's lifecycle and converts bytes to a percentage:
            // 250 of 1000 bytes gives 25.
            updateData?.observe(this, { (a, b) ->
                val progress = (a.toFloat() / b * 100)
                infomationBarDialog?.setProgress(progress.toInt())
            })
            // postValue may be called off the main thread, and the observer above still receives
            // the values on the main thread.
            return uploadFile(this, authorization, uri, object : CountingSinkRequestBody.Listener {
                override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                    updateData?.postValue(Pair(bytesWritten, contentLength))
                }
            })
        }
    }

    /**
     * saveDataBlock fills requestData in place, and callers read data.file and data.newUri from it
     * after this returns.
     */
    suspend fun saveData(context: Context, uri: Uri, dir: String, requestData: RequestData) {
        withContext(Dispatchers.IO) {
            saveDataBlock(context, uri, dir, requestData)
        }
    }

    /**
     * Copies the stream locally, uploads the copy, and deletes the copy when the upload reports
     * failure. Only a successful upload stores a History row, using the uuid from the response
     * data with state UPLOAD. Any exception yields false.
     */
    suspend fun uploadFile(context: Context, token: String, uri: Uri, updateListener: CountingSinkRequestBody.Listener?): Boolean {
        NaLog.log("uploadData()")
        try {
            val mimeType = context.contentResolver.getType(uri) ?: ""
            val uuid = MDMInfoManager.getDeviceUUID(context)
            val data = RequestData(token = token, deviceUuid = uuid, mimeType = mimeType)

            val dir = ClipDataManager.downloadRoot
            saveData(context, uri, dir, data)
            if (data.file == null) {
                return false
            }
            uploadFile(data, updateListener)

            NaLog.log(data.toString())
            if (!data.success) {
                // data.file was checked non-null before the upload, so the assertion relies on
                // uploadFile not clearing it.
                data.file!!.delete()
                NaLog.log("업로드 실패...")
                return false
            }
            NaonGwApplication.instance?.repository?.insert(applicationContext, History(uuid = data.uuid, time = System.currentTimeMillis(), uri = (data.newUri?.toString() ?: FileUtil.getFileUri(context, data.file!!).toString()), path = (data.file?.path ?: ""), size = (data.file?.length() ?: 0L), filename = (data.file?.name ?: ""), contentType = mimeType, state = HState.UPLOAD.ordinal))
            return true
        } catch (e: Exception) {
            NaLog.log("uploadData Exception \n$e")
            e.cause?.let {
                NaLog.log(it.toString())
            }
            e.stackTrace.forEach{
                NaLog.log(it.toString())
            }
            return false
        }
    }

    /**
     * No local file is involved, so failure simply returns false and only success inserts a row.
     */
    suspend fun uploadText(context: Context, token: String, text: String): Boolean {
        NaLog.log("uploadText()")
        val uuid = MDMInfoManager.getDeviceUUID(context)
        val data = RequestData(token = token, deviceUuid = uuid, string = text, mimeType = "text/plain")
        uploadFile(data)
        if (!data.success) {
            return false
        }
        NaonGwApplication.instance?.repository?.insert(applicationContext, History(uuid = data.uuid, time = System.currentTimeMillis(), text = text, contentType = data.mimeType, state = HState.UPLOAD.ordinal))
        return true
    }

    /**
     * Mirrors uploadText but sends and stores the HTML string under text/html.
     */
    suspend fun uploadHtml(context: Context, token: String, html: String): Boolean {
        NaLog.log("uploadHtml()")
        val uuid = MDMInfoManager.getDeviceUUID(context)
        val data = RequestData(token = token, deviceUuid = uuid, html = html, mimeType = "text/html")
        uploadFile(data)
        if (!data.success) {
            return false
        }
        NaonGwApplication.instance?.repository?.insert(applicationContext, History(uuid = data.uuid, time = System.currentTimeMillis(), html = html, contentType = data.mimeType, state = HState.UPLOAD.ordinal))
        return true
    }

    /**
     * Runs uploadFileBlock on the IO dispatcher, and callers read requestData.success and uuid
     * afterwards.
     */
    suspend fun uploadFile(requestData: RequestData, listener: CountingSinkRequestBody.Listener? = null) {
        withContext(Dispatchers.IO) {
            uploadFileBlock(requestData, listener)
        }
    }

    /**
     * Receives upload progress when set; while it is null the observer's update is skipped by the
     * safe call.
     */
    var infomationBarDialog: UIClipInfomationDialog? = null

    /**
     * Passing 0 for both animations removes the exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun releaseCoroutine() {
        job.cancel()
    }

    /**
     * Cancels pending coroutines without finishing the screen.
     */
    override fun closeButtonDidClick() {
        releaseCoroutine()
    }
}
