/*
 * Uses the shared intent and the clip-share setting to decide whether a clip is uploaded to the
 * server or only saved locally, and it drives the progress dialog on either path. When sharing is
 * on, the clip is only uploaded after the token checks and checkContent pass. This is a suspend
 * extension, so callers run it from a coroutine.
 */
package com.cyvotec.oneui.main

import android.content.Intent
import android.net.Uri

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.dialog.UIClipInfomationDialog
import com.cyvotec.oneui.http.NAHttpOpenAPIManager

//클립보드 공유 인텐트를 확인한다.
suspend fun NAClipViewController.handleIntentBlock() {
    NaLog.log("data =  " + intent?.data)
    // Missing extras become empty strings, so these values are never null; in this function they
    // are only logged.
    var text : String = intent?.getStringExtra(Intent.EXTRA_TEXT) ?: ""
    var html : String = intent?.getStringExtra(Intent.EXTRA_HTML_TEXT) ?: ""
    NaLog.log("text =  " + text)
    NaLog.log("htmll =  " + html)
    NaLog.log("EXTRA_STREAM =  " + intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

    // The "validation" extra lets the caller skip the token check's verdict; a missing extra or a
    // null intent counts as false.
    var validation = intent?.getBooleanExtra("validation", false) ?: false
    NaLog.log("validation =  " + validation)
    //클립보드 공유 on/off 에 따른 처리
    if(ClipDataManager.shared.getSupportClipShare()) {
        // An empty authorization fails at once, without calling tokenValidation.
        if(NAProperties.shared.authorization.isEmpty()) {
            NaLog.log("토큰이 유효하지 않습니다.")
            CommonFun.showAlertMessage(this@handleIntentBlock, getString(R.string.Information), getString(R.string.clip_support_error),
                Runnable {
                    val intent = Intent(this@handleIntentBlock, MainFragmentActivity::class.java)
                    this@handleIntentBlock.startActivity(intent)
                    this@handleIntentBlock.finish()
                })

            // Returns before setContentView, so only the alert is shown; its action opens
            // MainFragmentActivity and finishes this activity.
            return
        } else if(!NAHttpOpenAPIManager.tokenValidation() && !validation) {
            NaLog.log("토큰이 유효하지 않습니다.")
            CommonFun.showAlertMessage(this@handleIntentBlock, getString(R.string.Information), getString(R.string.clip_support_error),
                Runnable {
                    val intent = Intent(this@handleIntentBlock, MainFragmentActivity::class.java)
                    this@handleIntentBlock.startActivity(intent)
                    this@handleIntentBlock.finish()
                })

            return
        }
        // When checkContent is false, this returns with no layout and no dialog.
        if (!checkContent()) {
            //노출가능한 데이터가 존재하지 않을 경우
            return
        }
        setContentView(R.layout.activity_clipboard)
        //하단 보관함 화면을 출력한다.
        addChildView(NAClipStorageView())

        //진행상황 UI 다이얼로그를 출력한다.
        infomationBarDialog = UIClipInfomationDialog(this).also {
            it.show()
            it.setTitleName(getString(R.string.clip_sharing))
        }
        //서버로 전송한다.
        var result = upload()
        if(result) {
            infomationBarDialog?.complete()
        } else {
            infomationBarDialog?.fail()
        }
    } else {
        setContentView(R.layout.activity_clipboard)
        //하단 보관함 화면을 출력한다.
        addChildView(NAClipStorageView())

        //진행상황 UI 다이얼로그를 출력한다.
        infomationBarDialog = UIClipInfomationDialog(this).also {
            it.show()
            it.setTitleName(getString(R.string.clip_sharing_temp))
        }
        //저장한다.
        saveLocal()
        //complete
        infomationBarDialog?.setProgress(100)
        infomationBarDialog?.dismiss(500)
    }
}
