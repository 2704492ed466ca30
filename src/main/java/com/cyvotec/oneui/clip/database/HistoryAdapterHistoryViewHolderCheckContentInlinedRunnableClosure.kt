package com.cyvotec.oneui.clip.database

class HistoryAdapterHistoryViewHolderCheckContentInlinedRunnableClosure : Runnable {
    /**
     * Running this Runnable has no effect, because its body is empty.
     */
    override fun run() {
    }
}
