/*
 * Click listener that copies the bound History entry to the clipboard via the holder and the
 * adapter's context.
 */
package com.cyvotec.oneui.clip.database

import android.view.View

class HistoryAdapterHistoryViewHolderBindClickCopyClosure(private val adapter: HistoryAdapter, private val holder: HistoryAdapter.HistoryViewHolder, private val history: History) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.copyToClipboard(adapter.context, history)
    }
}
