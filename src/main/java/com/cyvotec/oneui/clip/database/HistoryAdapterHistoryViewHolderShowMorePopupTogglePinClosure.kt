/*
 * Suspending block that toggles a history entry's pinned flag and saves the entry through the
 * application repository. Unpinning always proceeds. Pinning is refused once the adapter's list
 * already holds as many pinned entries as the limit allows, and a limit popup is shown on the main
 * thread instead.
 */
package com.cyvotec.oneui.clip.database

import android.content.Context
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.oneui.datastore.NAProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HistoryAdapterHistoryViewHolderShowMorePopupTogglePinClosure(
    private val adapter: HistoryAdapter,
    private val holder: HistoryAdapter.HistoryViewHolder,
    private val context: Context,
    private val history: History
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (history.pinned) {
            history.pinned = false
            NaonGwApplication.instance?.repository?.update(arrayOf(history))
        } else {
            // A null list counts as zero pinned entries.
            val pinnedCount = adapter.historyLists?.count { it.pinned } ?: 0

            // Falls back to 3 pinned items when no limit is configured
            val topFiexedMaxLen = if (NAProperties.shared.topFiexedMaxLen > 0) {
                NAProperties.shared.topFiexedMaxLen
            } else {
                3
            }

            // For example, with the default limit of 3 and 3 entries already pinned, the new pin
            // is refused.
            if (pinnedCount >= topFiexedMaxLen) {
                withContext(Dispatchers.Main) {
                    holder.showPinLimitPopup(context, topFiexedMaxLen)
                }
                return
            }

            history.pinned = true
            NaonGwApplication.instance?.repository?.update(arrayOf(history))
        }
    }
}
