/*
 * Turns a choice in a history entry's "show more" popup into an action on that entry or on the
 * adapter's whole list. Every choice except opening runs as a coroutine launched on the holder's
 * adapter. Failures are caught and logged, and deletes go through the application's repository.
 */
package com.cyvotec.oneui.clip.database

import android.content.Context

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.oneui.dialog.DialogSelectInterface

import kotlinx.coroutines.launch

internal class HistoryAdapterHistoryViewHolderShowMorePopupClosure(private val holder: HistoryAdapter.HistoryViewHolder,
                                   private val context: Context,
                                   private val history: History
) : DialogSelectInterface {

    /**
     * 선택한 항목 결과 리턴
     *
     * @param index  선택한 항목 인덱스
     * @param value  선택한 항목 값
     */
    override fun onSelect(index: Int, value: Any) {
        // Index 0 opens, 1 toggles the pin and 2 deletes this entry; any other index, negative
        // included, deletes every unpinned entry.
        when (index) {
            0 -> {
                holder.openFile(context, history)
            }
            1 -> {
                holder.adapter.launch(block = HistoryAdapterHistoryViewHolderShowMorePopupTogglePinClosure(holder.adapter, holder, context, history))
            }
            2 -> {
                holder.adapter.launch {
                    try {
                        // If the application instance or repository is null, nothing is deleted
                        // and nothing is logged.
                        NaonGwApplication.instance?.repository?.delete(context, arrayOf<History>(history))
                    } catch (e: Exception) {
                        NaLog.log("파일 삭제 오류")
                        NaLog.log(e.toString())
                    }
                }
            }
            else -> {
                holder.adapter.launch {
                    try {
                        var list: List<History>? = holder.adapter.historyLists
                        if (list != null) {
                            // 고정(pinned)되지 않은 항목만 삭제
                            list = list.filter { !it.pinned }
                            // For example, five entries with two pinned leave three to delete, and
                            // an all-pinned list skips the repository call.
                            if (list.isNotEmpty()) {
                                NaonGwApplication.instance?.repository?.delete(context, list.toTypedArray())
                            }
                        }
                    } catch (e: Exception) {
                        NaLog.log("전체 파일 삭제 오류")
                        NaLog.log(e.toString())
                    }
                }
            }
        }
    }

}
