/*
 * Forwards each WorkManager WorkInfo update to a UIClipInfomationDialog, turning the work's state
 * into progress, completion or failure on the dialog.
 */
package com.cyvotec.oneui.clip.database

import androidx.lifecycle.Observer
import androidx.work.WorkInfo

import com.cyvotec.oneui.dialog.UIClipInfomationDialog

internal class HistoryAdapterHistoryViewHolderUploadDataClosure<T>(private val infomationDialog: UIClipInfomationDialog) :
    Observer<WorkInfo> {

    override fun onChanged(workInfo: WorkInfo?) {
        workInfo?.let { info ->
            val status = info.state
            val data = info.progress
            // A missing "Progress" key gives 0f.
            val progress = data.getFloat("Progress", 0f)
            when (status) {
                WorkInfo.State.RUNNING -> {
                    // toInt truncates, so 42.7 shows as 42.
                    infomationDialog.setProgress(progress.toInt())
                }
                WorkInfo.State.SUCCEEDED -> {
                    infomationDialog.complete()
                }
                // Cancellation shows the same failure as FAILED. Other states leave the dialog
                // unchanged.
                WorkInfo.State.FAILED,
                WorkInfo.State.CANCELLED -> {
                    infomationDialog.fail()
                }
                else -> {}
            }
        }
    }

}
