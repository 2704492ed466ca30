/*
 * Turns a saved History record into an ACTION_SEND intent, an ACTION_VIEW intent or a clipboard
 * entry. The send and clipboard builders pick one kind of content by the same order: non-empty
 * text first, then non-empty HTML, and otherwise the stored URI with its content type. The URL
 * overload of the view builder works on a plain string and needs no History.
 */
package com.cyvotec.oneui.clip.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.clip.database.History

object ClipUtil {

    fun createSendIntent(context: Context, history: History) : Intent {

        var intent = Intent(Intent.ACTION_SEND)

        // Only one kind of content goes into the intent, so a record that has both text and HTML
        // shares only its text.
        if (history.text.isNotEmpty()) {
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, history.text)
        }
        else if (history.html.isNotEmpty()) {
            intent.type = "text/html"
            intent.putExtra(Intent.EXTRA_HTML_TEXT, history.html)
        }
        else {
            // The fallback relies on contentType and uri being set when text and HTML are both
            // empty. The read grant lets the receiving app open a content URI owned by this app.
            intent.type = history.contentType
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(history.uri))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // NEW_TASK lets a caller that is not an Activity start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        NaLog.log("intent = $intent")

        return intent
    }

    fun createViewIntent(history: History, tempUri: String? = null) : Intent {

        val intent = Intent(Intent.ACTION_VIEW)
        // A non-null tempUri replaces the stored URI, but the MIME type still comes from the
        // record. For example, passing a temporary file's URI opens that file with the record's
        // type.
        intent.setDataAndType(Uri.parse(tempUri ?: history.uri), history.contentType)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        NaLog.log("intent = $intent")

        return intent
    }

    fun createViewIntent(url: String) : Intent {

        // No MIME type is set, so the target app is resolved from the URL alone.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        NaLog.log("intent = $intent")

        return intent
    }

    fun copyToClipboard(context: Context, history: History) {
        // The safe cast means copying is silently skipped if the service lookup yields no
        // ClipboardManager.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.let {
            var clip: ClipData

            if (history.text.isNotEmpty()) {
                clip = ClipData.newPlainText("text", history.text)
            } else if (history.html.isNotEmpty()) {
                clip = ClipData.newHtmlText("html", history.text, history.html)
            } else {
                // The URI string also serves as the clip's label.
                clip = ClipData.newUri(context.contentResolver, history.uri, Uri.parse(history.uri))
            }

            NaLog.log("clip = $clip")
            NaLog.log("clip.description = " + clip.description)

            clipboard.setPrimaryClip(clip)
        }
    }
}
