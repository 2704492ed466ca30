/*
 * Long-click listener that copies the bound History entry through the holder with the adapter's
 * context.
 */
package com.cyvotec.oneui.clip.database

import android.view.View

class HistoryAdapterHistoryViewHolderBindContentLongClickCopyClosure(private val adapter: HistoryAdapter, private val holder: HistoryAdapter.HistoryViewHolder, private val history: History) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        holder.copyToClipboard(adapter.context, history)
        // Consumes the long click.
        return true
    }
}
