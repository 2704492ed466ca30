package com.cyvotec.oneui.clip.database

class HistoryAdapterHistoryViewHolderCheckContentInlinedRunnableClosure2 : Runnable {
    override fun run() {
    }
}
