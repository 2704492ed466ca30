/*
 * Click handler that retries fetching a history entry's clip, identified by its uuid, using the
 * current authorization.
 */
package com.cyvotec.oneui.clip.database

import android.view.View
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.datastore.NAProperties
import kotlinx.coroutines.launch

class HistoryAdapterHistoryViewHolderBindRetryDownloadClosure(private val adapter: HistoryAdapter, private val holder: HistoryAdapter.HistoryViewHolder, private val history: History) : View.OnClickListener {
    override fun onClick(view: View) {
        // Launched in the adapter's coroutine scope, so onClick returns before the download
        // finishes.
        adapter.launch {
            ClipDataManager.downladClip(adapter.context.applicationContext, history.uuid, NAProperties.shared.authorization)
        }
    }
}
