/*
 * Serves as the base for clip CoroutineWorkers, defining the keys that subclasses use in their
 * input and progress Data. It also gives them a user-facing message helper. When the app may draw
 * overlays, the helper sends the message, stop and success flags to ClipNotificationSevice.
 * Otherwise it falls back to a centered short Toast. workDataInfo packs a single named float into
 * Data for progress reporting.
 */
package com.cyvotec.oneui.clip.workers

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.widget.Toast

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.clip.service.ClipNotificationSevice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    companion object {

        const val PROGRESS = "Progress"
        const val PARAM_PATH = "path"
        const val PARAM_URI = "uri"
        const val PARAM_HTML = "html"
        const val PARAM_STRING = "string"
        const val PARAM_SAVE = "save"           // 다운로드 후 저장하지 않고 공유하러 갈 경우 false, 공유하기 위해 temp 에 저장 후 후 삭제..
        const val PARAM_TOKEN = "token"         // 콘소시움
        const val PARAM_UUID = "uuid"           // id
    }

    /**
     * Runs on the main dispatcher because a Toast must be created and shown on a Looper thread,
     * and workers run in the background.
     */
    suspend fun showMessage(context: Context, message: String, stop: Boolean = false, success: Boolean = false) = withContext(
        Dispatchers.Main) {

        // Before Android M the overlay permission was granted at install time, so it is treated as
        // available.
        var canDrawOverlay = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            Settings.canDrawOverlays(context)
        else
            true

        NaLog.log("showMessage = " + message)

        if (canDrawOverlay) {
            startFloatingMessage(context, message, stop, success)
        } else {
            val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

    }

    fun startFloatingMessage(context: Context, message: String, stop: Boolean = false, success: Boolean = false) {

        NaLog.log("startFloatingMessage() message = $message, stop = $stop")

        val intent = Intent(context, ClipNotificationSevice::class.java)
        intent.putExtra("message", message)
        intent.putExtra("stop", stop)
        intent.putExtra("success", success)

        // From Android O, a background caller must use startForegroundService, and the service
        // must then promote itself to the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * The pair's first value becomes the key. For example, ("Progress", 0.5f) yields Data holding
     * Progress = 0.5.
     */
    fun workDataInfo(value: Pair<String, Float>) : Data {
        val (text, progress) = value
        return Data.Builder()
            .putFloat(text, progress)
            .build()
    }
}
