/*
 * Extension helpers for activities: one shows a non-cancelable info dialog whose single button
 * sends message 10 to a handler, the other sets the locale from a short language code.
 */
@file:JvmName("NAAppPassActivityKt")

package com.cyvotec.naonpasslib

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog
import java.util.Locale

fun AppCompatActivity.showErrorAlert(errorMessage: String, handler: Handler) {
    val dialog = NAPassDialog.Builder(this)
        .setTitle(R.string.fido_info).setMessage(errorMessage)
        .setCancelable(false).setlabel0(R.string.fingerprint_dialog_ok).build()
    dialog.show()
    // The listener is attached after show(); tapping button 0 notifies the handler first, then
    // closes the dialog.
    dialog.setButtonListener(0) {
        handler.sendEmptyMessage(10)
        dialog.dismiss()
    }
}

fun Activity.updateConfiguration(lang: String) {
    // Any unmatched code falls back to Korean, so "fr" yields Locale.KOREA.
    val locale = when (lang) {
        "cn", "zh" -> Locale.CHINA
        "en" -> Locale.ENGLISH
        "ja", "jp" -> Locale.JAPAN
        "vi" -> Locale("vi")
        else -> Locale.KOREA
    }
    // Setting the JVM default too keeps Locale.getDefault() consistent with the resources updated
    // below.
    Locale.setDefault(locale)
    val config = Configuration()
    config.locale = locale
    resources.updateConfiguration(config, resources.displayMetrics)
    NAFidoLog.log("updateConfiguration ${locale}")
}
