/*
 * Takes Android share intents, clears stored push-message state and forwards the action, type and
 * shared text or stream extras to MainFragmentActivity, then closes itself. Both onCreate and
 * onNewIntent run startMain, so a reused instance handles a new share the same way. A
 * multiple-item share with more than ten streams is not forwarded; an alert is shown instead.
 */
package com.cyvotec.oneui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity
import java.util.ArrayList

class NAShareViewController : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NaLog.log("NAShareView onNewIntent()")
        startMain()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Needed so that startMain, which reads getIntent(), sees this new share rather than the
        // intent that first created the activity.
        setIntent(intent)

        NaLog.log("NAShareView onNewIntent()")
        startMain()
    }

    fun startMain() {

        // This reset runs for every share, including ones later rejected by the count limit.
        PropertyDataStore.NC().setPushMsgReceived(false)
        PropertyDataStore.NC().setPushdata("")

        val action: String? = this.getIntent().getAction()
        val type: String? = this.getIntent().getType()

        //파일전송건수 처리
        var isOver = false
        if(android.content.Intent.ACTION_SEND_MULTIPLE == action) {
            val intent : Intent? = intent
            if(intent != null) {
                val uris : ArrayList<Parcelable>? = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                // The limit is strict: 10 URIs pass and 11 trigger the alert. A missing list
                // counts as not over.
                if(uris != null && uris.size > 10){
                    isOver = true
                }
            }
        }

        if(isOver){
            CommonFun.showAlertMessage(this, this.getString(R.string.Information), this.getString(R.string.file_share_count_limit_error), Runnable {
                finish()
            })
            // Returning skips forwarding. The activity stays open until the alert callback calls
            // finish.
            return
        }


        val intent = Intent(this, MainFragmentActivity::class.java)
        intent.action=action
        intent.type = type

        if(android.content.Intent.ACTION_SEND == action) {
            intent.putExtra(Intent.EXTRA_TEXT, getIntent()?.getStringExtra(Intent.EXTRA_TEXT))
            intent.putExtra(Intent.EXTRA_STREAM, getIntent()?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
        else if(android.content.Intent.ACTION_SEND_MULTIPLE == action) {
            var list: ArrayList<Parcelable>? = null
            getIntent()?.let {
                list = it.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
            }
            // If the sender supplied no stream list, this stores null.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun finish() {
        super.finish()
        // Zero animation resources let this pass-through screen close with no visible transition.
        overridePendingTransition(0,0)
    }

}
