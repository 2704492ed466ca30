/*
 * Downloads the update APK from url to downloadRoot/download/download.apk and hands progress and
 * completion to ApkDownloadListener. controller.downloadList is reset to this single item, because
 * the listener reads index 0. Any earlier file at that path is deleted, then the progress dialog
 * is shown before the download starts.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import android.content.DialogInterface
import com.cyvotec.oneui.filedownload.NewFileDownloadManager
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.filedownload.FileDownloadItem
import kr.co.cyvotec.util.Util

class UpdateDialogClickListener (val controller: NAMainViewController, val activity: Activity, private val url: String): DialogInterface.OnClickListener{

    /**
     * Runs for any button, since which is not checked.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {

        val fdm = NewFileDownloadManager(controller)
        fdm.setOnFileDownloadListener(ApkDownloadListener(this))

        controller.downloadList.clear()
        val fileItem = FileDownloadItem()
        fileItem.fileId = ""
        fileItem.fileName = "download.apk"
        fileItem.fileUrl = url
        fileItem.extention = "apk"
        //파일 다운로드 경로
        fileItem.fileDownloadPath = ConstDefine.downloadRoot + "/download"

        controller.downloadList.add(fileItem)
        val filePath: String = fileItem.fileDownloadPath + "/" + fileItem.fileName
        if (Util.IsFileExist(controller, filePath)) {
            Util.DeleteFileFromSdcard(controller, filePath)
        }
        // Shown only if the controller still holds a dialog; ApkDownloadListener dismisses it and
        // sets it to null when the download completes or is cancelled.
        controller.mProgressDialog?.show()
        fdm.startFileDownload(fileItem)
    }

}
