/*
 * Drives the progress dialog for an APK update download and acts when the download ends. Status 0
 * moves the controller's progress bar. Status 3 closes the dialog and opens the system package
 * installer on the file named by controller.downloadList[0], which UpdateDialogClickListener fills
 * before the download starts, and then finishes the activity. Cancellation closes the dialog,
 * shows a toast and calls checkDomain.
 */
package com.cyvotec.oneui.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.cyvotec.gwwebmsgr.R
import java.io.File
import kotlin.math.floor
import kotlin.math.min
import com.cyvotec.oneui.filedownload.FileDownloadItem
import com.cyvotec.oneui.filedownload.OnFileDownloadListener

class ApkDownloadListener(private val owner: UpdateDialogClickListener) : OnFileDownloadListener {

    /**
     * Fallback progress when no percent is reported: each such call adds 0.1 and the floor is
     * shown, capped at 100. The bar therefore moves about one point per ten calls.
     */
    var progress: Double = 0.1
    override fun onDownloadStatus(status: Int, downloadIndex: Int, percent: Int) {
        try {
            if(status == 3){
                owner.controller.mProgressDialog?.progress = 100
                owner.controller.mProgressDialog?.dismiss()
                owner.controller.mProgressDialog = null


                // Throws if the list is empty; the catch below only prints the stack trace, so the
                // dialog is already gone and no installer starts.
                val downloadInfo: FileDownloadItem = owner.controller.downloadList[0]
                val file = File(downloadInfo.fileDownloadPath + "/" + downloadInfo.fileName)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(owner.activity, "com.cyvotec.gwwebmsgr.provider", file)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    uri = Uri.fromFile(file)
                }

                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                owner.activity.startActivity(intent)
                // The activity is finished right after the installer intent is sent.
                owner.activity.finish()
            } else if(status == 0) {
                if(percent <= 0){
                    progress += 0.1
                    val progressVal = min(
                        floor(progress).toInt(),
                        100
                    )
                    owner.controller.mProgressDialog?.progress = progressVal
                }else {
                    owner.controller.mProgressDialog?.progress = percent
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDownloadCanceled(downloadIndex: Int) {
        try {
            owner.controller.mProgressDialog?.dismiss()
            owner.controller.mProgressDialog = null

            Toast.makeText(owner.controller, R.string.app_cancel_download, Toast.LENGTH_LONG).show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Outside the try block, so it runs even if dismissing the dialog or showing the toast
        // threw.
        owner.controller.checkDomain()
    }
}
