/*
 * Builds and starts background WorkManager jobs that upload or download clipboard data, and offers
 * a home-screen shortcut to the clip screen and a way to open that screen. Uploads are enqueued at
 * once, and the caller gets a LiveData to follow the job. Downloads go through requestList so that
 * only one runs at a time: the set at the head of the list is the running one. An observer on each
 * job starts the next set when the job finishes. The shortcut is pinned through ShortcutManager on
 * API 26 and later, and is sent as a launcher install broadcast on older versions.
 */
package com.cyvotec.oneui.clip

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.clip.workers.ClipDownloadWorker
import com.cyvotec.oneui.clip.workers.ClipUploadWorker
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.main.NAClipViewController
import java.util.Collections

object ClipDataManager {
    public const val KEY_CLIP = "isClip"

    public const val ACTION_CLIP = "android.intent.action.CLIP"

    public const val ACTION_CREATE_CLIP = "android.intent.action.CREATE_CLIP"

    // 1 일
    const val DAY_TIME = 1000 * 60 * 60 * 24

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes.
     */
    const val SIZE_100MB = 1024 * 1024 * 100

    const val DEFAULT_HISTORY_COUNT = 30
    const val DEFAULT_FIXED_COUNT = 3

    var downloadRoot = ""

    /**
     * Download queue shared between callers and work observers, which is why it is wrapped as a
     * synchronized list. Index 0 holds the set whose work is currently running.
     */
    var requestList:MutableList<ClipWorkRequestSet> = Collections.synchronizedList(mutableListOf())
    /**
     * Holds the Operation of the last queued download, and is only read for logging.
     */
    var curOp: Operation? = null

    @JvmStatic var isClipShare = false

    /**
     * Exposes the object itself so that Java code can write ClipDataManager.getShared().
     */
    @JvmStatic
    val shared = this

    @JvmStatic
    fun getSupportClipShare(): Boolean {
        // Clip sharing counts as supported only when the stored saveMaxLen is positive, so zero or
        // a negative value turns it off.
        return NAProperties.shared.saveMaxLen > 0
    }

    /**
     * Upload work bypasses requestList, so uploads are not serialized with downloads or with each
     * other. Empty-string defaults are passed through to the worker unchanged.
     */
    fun uploadClip(context: Context, token: String, string: String = "", html: String = "", uri: String = "", uuid: String = "", path: String = "", save: Boolean = true): LiveData<WorkInfo> {
        NaLog.log("uploadClip()")
        NaLog.log("string = ${string}, html = ${html}, uri = ${uri}, save = ${save}, uuid = ${uuid}")
        val upBuilder = OneTimeWorkRequestBuilder<ClipUploadWorker>()
        val input = createInputUploadData(token = token, string = string, html = html, uri = uri, path = path, save = save, uuid = uuid)
        upBuilder.setInputData(input)
        val request = upBuilder.build()
        NaLog.log("downladClip op result = ${curOp?.result}")

        val instance = WorkManager.getInstance(context)
        instance.enqueue(request)
        return instance.getWorkInfoByIdLiveData(request.id)
    }

    fun downladClip(context: Context, uuid: String, token: String) {
        NaLog.log("downladClip()")
        NaLog.log("uuid = ${uuid}")

        val upBuilder = OneTimeWorkRequestBuilder<ClipDownloadWorker>()
        val input = createInputDownloadData(uuid, token)
        upBuilder.setInputData(input)
        val wr = upBuilder.build()

        NaLog.log("downladClip op result = ${curOp?.result}")

        val requestSet = ClipWorkRequestSet(uuid, wr)
        // The job is started only when the queue is empty; otherwise the observer of the running
        // job starts it later.
        if (requestList.size <= 0) {
            enqueue(context, requestSet)
        }

        // Added after enqueue, so a freshly started set sits at index 0, where the finish handler
        // expects the running request.
        requestList.add(requestSet)
    }

    /**
     * Starts one download request and watches it until it ends, then moves the queue along. It
     * calls itself recursively for the next set.
     */
    internal fun enqueue(context: Context, requestSet: ClipWorkRequestSet) {
        val (uuid, request) = requestSet

        NaLog.log("enqueue = ${request.id}")
        val instance = WorkManager.getInstance(context)
        curOp = instance.enqueue(request)
        NaLog.log("op result = ${curOp?.result}")

        val liveData = instance.getWorkInfoByIdLiveData(request.id)

        liveData.observeForever(object : Observer<WorkInfo> {
            override fun onChanged(t: WorkInfo?) {
                t?.let {
                    val state = it.state
                    // isFinished is true for succeeded, failed and cancelled work, so a failed
                    // download still advances the queue.
                    if (state.isFinished) {
                        if (requestList.size > 0) {
                            val finishedRequestSet = requestList.removeAt(0)

                            var nextRequestSet:ClipWorkRequestSet? = null
                            // When the head was this job, the finished set is dropped and the new
                            // head is started but left in the list. It is removed when its own job
                            // finishes. For example, with [A, B, C], A ends, B starts, and the
                            // list becomes [B, C].
                            if (finishedRequestSet.request == requestSet.request) {
                                NaLog.log("동일한 request... 제외")
                                NaLog.log("requestList.size = ${requestList.size}")
                                if(requestList.size > 0) {
                                    nextRequestSet = requestList[0]
                                }
                            } else {
                                // The set taken from the head is started when the head was not
                                // this job's set.
                                nextRequestSet = finishedRequestSet
                            }

                            nextRequestSet?.let{
                                enqueue(context, nextRequestSet)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 클립보드 shortcut 생성
     */
    fun createShortcut(context: Context) {
        // Shortcut pinning through ShortcutManager exists only from API 26, so older versions use
        // the launcher broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // api 26 이상
            createShortcutApi26(context)
        } else {
            createShortcutApi21(context)
        }
    }

    private fun createShortcutApi21(context: Context) {
        val shortcutIntent = Intent(context, NAClipViewController::class.java)
        shortcutIntent.action = ACTION_CLIP
        shortcutIntent.putExtra(KEY_CLIP, true)
        // These flags bring an existing clip screen forward instead of stacking a new copy.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        val intent = Intent()
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.clip_shortcut))
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.applicationContext, R.drawable.ic_clipboard))
        // The install-shortcut broadcast action read by launchers that support it.
        intent.action = "com.android.launcher.action.INSTALL_SHORTCUT"

        context.applicationContext.sendBroadcast(intent)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createShortcutApi26(context: Context) {
        val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as? ShortcutManager

        shortcutManager?.let{
            if (shortcutManager.isRequestPinShortcutSupported) {
                // The shortcut id is the localized label text, so the pinned lookup below matches
                // only shortcuts created with the same label string.
                val shortcutId = context.getString(R.string.clip_shortcut)

                val pinnedShortcutList = shortcutManager.getPinnedShortcuts()

                var clipShortcut = pinnedShortcutList.find {
                    it.id == shortcutId
                }

                // An already pinned clip shortcut ends the method, so no second pin request is
                // made.
                clipShortcut?.run {
                    return
                }

                val shortcutInfoBuilder = ShortcutInfo.Builder(context, shortcutId)
                shortcutInfoBuilder.setShortLabel(context.getString(R.string.clip_shortcut))
                // add icon
                shortcutInfoBuilder.setIcon(Icon.createWithResource(context, R.drawable.ic_clipboard))

                val intent = Intent(context, NAClipViewController::class.java)
                intent.action = ACTION_CLIP
                intent.putExtra(KEY_CLIP, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                shortcutInfoBuilder.setIntent(intent)

                val shortcutInfo = shortcutInfoBuilder.build()
                val pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcutInfo)

                // The system fires this broadcast after the user accepts the pin request.
                val successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, 0)

                shortcutManager.requestPinShortcut(shortcutInfo, successCallback.intentSender)
            } else {
                Toast.makeText(context, "고정 바로가기를 지원하지않습니다.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * These key names form the worker's input Data; renaming one changes what the worker receives
     * under that key.
     */
    private fun createInputUploadData(token: String, string: String, html: String, uri: String, uuid: String, path: String, save: Boolean): Data {
        val upBuilder = Data.Builder()
            .putString("token", token)
            .putString("string", string)
            .putString("html", html)
            .putString("uri", uri)
            .putString("uuid", uuid)
            .putString("path", path)
            .putBoolean("save", save)
        return upBuilder.build()
    }

    /**
     * Carries only the clip uuid and token for the download worker.
     */
    private fun createInputDownloadData(uuid: String, token: String): Data {
        val upBuilder = Data.Builder()
            .putString("uuid", uuid)
            .putString("token", token)
        return upBuilder.build()
    }

    /**
     * Opens the clip screen in normal mode, clearing the share flag first.
     */
    @JvmStatic
    fun openNaonClipboard(context: Context) {
        NaLog.log("openNaonClipboard()")
        isClipShare = false

        val naonClipboardIntent = Intent(context, NAClipViewController::class.java)
        naonClipboardIntent.action = ClipDataManager.ACTION_CLIP
        // NEW_TASK is needed because the given context may not be an Activity.
        naonClipboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(naonClipboardIntent)
    }
}
