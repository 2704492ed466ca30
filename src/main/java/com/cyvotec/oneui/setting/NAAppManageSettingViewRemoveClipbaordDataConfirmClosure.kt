/*
 * Resets clipboard data when a dialog is confirmed: an IO coroutine deletes the clip download
 * folder and all repository rows, then switches to the main thread for a success toast.
 */
package com.cyvotec.oneui.setting

import android.content.Context
import android.content.DialogInterface

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.oneui.clip.ClipDataManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NAAppManageSettingViewRemoveClipbaordDataConfirmClosure
    constructor (
            private val settingView: NAAppManageSettingView
    ) : DialogInterface.OnClickListener {


    override fun onClick(dialog:DialogInterface, which:Int) {

        // A new scope is made on each click and is not kept, so the work cannot be cancelled from
        // here.
        CoroutineScope(Dispatchers.IO).launch {
            if (ClipDataManager.downloadRoot.isNotEmpty()) {
                var dTargetFile = File(ClipDataManager.downloadRoot)
                // The result of deleteRecursively is not checked, so the database clear still runs
                // if the delete only partly succeeds.
                if (dTargetFile.exists()) {
                    // 다운로드 폴더 삭제
                    dTargetFile.deleteRecursively()
                }
            }
            // 클립보드 DB 데이터 삭제
            NaonGwApplication.instance?.repository?.deleteAll(settingView.parantVC as Context)

            // The toast is shown from the main thread, so the code switches back after the IO
            // work.
            withContext(Dispatchers.Main) {
                CommonFun.showToastLongCenter((settingView.parantVC as Context), settingView.getStringRes(R.string.clip_init_success))
            }
        }


    }
}
