/*
 * Carries out the network and notification steps of a clip download. requestDownloadInfoBody posts
 * uuid and token to the clipboard info endpoint and parses the reply. requestDownloadFileBody
 * fetches one ClipFileInfo's file into ClipDataManager.downloadRoot, fills in its path, size and
 * content type, and returns a URI. Both requests take their client from clipHttpClient and turn
 * failures into logged fallback values instead of throwing. The two notify functions share
 * clipNotificationBuilder, whose notification opens NAClipViewController when tapped.
 */
package com.cyvotec.oneui.clip.workers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cyvotec.framework.webkit.plugins.push.MPushUtil
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.common.FileUtil
import com.cyvotec.oneui.common.NAJsonParser
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.ClipDownloadInfo
import com.cyvotec.oneui.http.ClipFileInfo
import com.cyvotec.oneui.http.LogHttpClient
import com.cyvotec.oneui.main.NAClipViewController
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Builds a new client on each call. Dev mode gets LogHttpClient's client; otherwise it uses 15 s
 * connect and write timeouts and a 60 s read timeout.
 */
private fun clipHttpClient(): OkHttpClient = if (NAProperties.shared.isDevMode) {
    LogHttpClient.logHttpClient()
} else {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()
}

//클립 정보(문자열, html, 파일정보)를 서버에 요청한다.
internal fun requestDownloadInfoBody(uuid: String, token: String): ClipDownloadInfo {
    NaLog.log("requestDownloadInfo() uuid = $uuid")
    try {
        val body = FormBody.Builder()
            .add("uuid", uuid)
            .add("token", token)
            .build()

        val request = Request.Builder()
            .url(ConstDefine.getDomain() + ConstDefine.OPA_CLIPBOARD_INFO)
            .post(body)
            .header("User-Agent", ConstDefine.webviewUserAgent)
            .header("Connection", "keep-alive")
            .header("Cache-Control", "no-cache")
            .header("token", token)
            .build()

        // use closes the response, and with it the body, on every exit, including the early return
        // below.
        clipHttpClient().newCall(request).execute().use { response ->
            if (response.isSuccessful && response.code == 200) {
                // This return leaves the whole function from inside the inline use block.
                // isSuccessful accepts any 2xx, so the added code check narrows it: a 204 is
                // logged and falls through to the empty result.
                return NAJsonParser.parseDownloadInfo(response.body?.string() ?: "")
            }
            NaLog.log("requestDownloadInfo response code = ${response.code}")
        }
    } catch (e: Exception) {
        NaLog.log("requestDownloadInfo Exception \n$e")
    }
    // Reached on a non-200 reply or any exception, so callers get a default ClipDownloadInfo
    // rather than an error.
    return ClipDownloadInfo()
}

//클립 파일을 받아 클립 다운로드 폴더에 저장하고 미디어스토어에 등록한다.
internal fun requestDownloadFileBody(token: String, infoClip: ClipFileInfo, context: Context): Pair<Boolean, Uri?> {
    NaLog.log("requestDownloadFile() url = ${infoClip.url}")
    try {
        // Absolute URLs, http or https, are used as they are; a relative one such as /files/a.png
        // is appended to the configured domain.
        val url = if (infoClip.url.startsWith("http")) infoClip.url else ConstDefine.getDomain() + infoClip.url

        val request = Request.Builder()
            .url(url)
            .get()
            .header("User-Agent", ConstDefine.webviewUserAgent)
            .header("token", token)
            .build()

        clipHttpClient().newCall(request).execute().use { response ->
            val body = response.body
            // A failed status or an absent body gives (false, null) without touching the disk.
            if (!response.isSuccessful || body == null) {
                NaLog.log("requestDownloadFile response code = ${response.code}")
                return Pair(false, null)
            }

            val dir = File(ClipDataManager.downloadRoot)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = FileUtil.newCreateFile(dir, infoClip.fileName)
            // The path is recorded before the bytes are written, so it stays set on infoClip even
            // if the copy below throws.
            infoClip.path = file.path

            // Both streams are closed by use, whether the copy finishes or throws.
            body.byteStream().use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
            // The size comes from the written file, not from any length the server announced.
            infoClip.size = file.length()

            if (infoClip.contentType.isEmpty()) {
                // Only type and subtype are kept, so a header of text/plain; charset=utf-8 yields
                // text/plain; with no header the type stays empty.
                infoClip.contentType = body.contentType()?.let { "${it.type}/${it.subtype}" } ?: ""
            }

            // MediaStore registration is tried first; when it returns null, the file's own URI is
            // used instead.
            val uri = FileUtil.insertMediaStore(context, infoClip.contentType, file) ?: FileUtil.getFileUri(context, file)
            NaLog.log("fileUri = $uri")
            return Pair(true, uri)
        }
    } catch (e: Exception) {
        NaLog.log("requestDownloadFile Exception \n$e")
    }
    return Pair(false, null)
}

private fun clipNotificationBuilder(context: Context, title: String): NotificationCompat.Builder {
    // Notification channels exist only from API 26, so the clip channel is created there before
    // anything is posted on it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        MPushUtil.getInstance(context).createClipChannel()
    }

    val intent = Intent(context, NAClipViewController::class.java)
    intent.action = ClipDataManager.ACTION_CLIP
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it
    // each time; FLAG_IMMUTABLE is required when targeting Android 12 and above.
    val pendingIntent = PendingIntent.getActivity(context, MPushUtil.CLIP_NOTIFICATION_ID, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    return NotificationCompat.Builder(context, MPushUtil.CLIP_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_clipboard)
        .setContentTitle(context.getString(R.string.clip_notification_title))
        .setContentText(title)
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setShowWhen(true)
        .setColor(MPushUtil.NOTIFICATION_ICON_COLOR)
        .setGroup(MPushUtil.CLIP_GROUP_ID)
        .setContentIntent(pendingIntent)
}

//받은 클립(문자열, 파일명)을 클립보드 알림 채널로 알린다.
internal fun notifyClipDataBody(context: Context, content: String) {
    val builder = clipNotificationBuilder(context, content)
        .setStyle(NotificationCompat.BigTextStyle().bigText(content))
    // Both notify functions post under CLIP_NOTIFICATION_ID, so each new clip notification
    // replaces the previous one.
    NotificationManagerCompat.from(context).notify(MPushUtil.CLIP_NOTIFICATION_ID, builder.build())
}

//받은 이미지 클립을 미리보기와 함께 클립보드 알림 채널로 알린다.
internal fun notifyClipDataImageBody(worker: ClipDownloadWorker, context: Context, uri: Uri, title: String) {
    NaLog.log("notifyClipDataImage() work = ${worker.id}, uri = $uri")
    val builder = clipNotificationBuilder(context, title)
    try {
        // Decodes the whole image at full size; bitmap is null if the resolver gives no stream or
        // the data is not a decodable image.
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(title))
        }
    } catch (e: Exception) {
        // A failure to read the image is only logged; the notification is still posted, without a
        // picture.
        NaLog.log("notifyClipDataImage Exception \n$e")
    }
    NotificationManagerCompat.from(context).notify(MPushUtil.CLIP_NOTIFICATION_ID, builder.build())
}
