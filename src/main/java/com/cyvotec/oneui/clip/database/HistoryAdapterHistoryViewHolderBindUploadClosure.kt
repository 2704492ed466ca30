/*
 * Click handler that uploads a history entry. It first lets the view holder validate the content,
 * then either shows a sign-in alert or passes the entry to the holder's upload.
 */
package com.cyvotec.oneui.clip.database

import android.app.Activity
import android.view.View
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.oneui.datastore.NAProperties

class HistoryAdapterHistoryViewHolderBindUploadClosure(private val adapter: HistoryAdapter, private val holder: HistoryAdapter.HistoryViewHolder, private val history: History) : View.OnClickListener {
    override fun onClick(view: View) {

        // When the holder's check fails, nothing else happens.
        if (!holder.checkContent(adapter.context, history)) {
            return
        }

        // Uploading requires a signed-in session
        if (NAProperties.shared.authorization.isEmpty()) {
            CommonFun.showAlertMessage(
                adapter.context as Activity,
                adapter.context.getString(R.string.Information),
                adapter.context.getString(R.string.clip_support_error),
                Runnable { }
            )
        } else {
            holder.uploadData(adapter.context, history)
        }
    }
}
