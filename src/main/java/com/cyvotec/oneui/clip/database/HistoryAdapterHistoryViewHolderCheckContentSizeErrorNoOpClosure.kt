/*
 * Runnable whose run method does nothing at all when invoked.
 */
package com.cyvotec.oneui.clip.database

class HistoryAdapterHistoryViewHolderCheckContentSizeErrorNoOpClosure : Runnable {
    override fun run() {
    }
}
