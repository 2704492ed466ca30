/*
 * Copies the content at the URI into dir, registers the copy in the media store, and stores both
 * results in dataList.
 */
package com.cyvotec.oneui.main

import android.content.Context
import android.net.Uri

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.common.FileUtil

//수신이미지를 로컬에 저장한다.
//또한 미디어스토어에 등록한다.
internal fun saveDataBlock(context: Context, sourceuri: Uri, dir : String, dataList: RequestData) {
    NaLog.log("saveData()")

    // When the save result is null, registration is skipped and dataList stays unchanged.
    FileUtil.saveFromUri(context, sourceuri, dir)?.let {// 파일 로컬저장
        //미디어 스토어에 등록한다.
        FileUtil.insertMediaStore(context, sourceuri, it).let { uri ->
            NaLog.log("fileUri = " + uri)

            dataList.file = it
            dataList.newUri = uri
        }
    }
}
