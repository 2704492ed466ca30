/*
 * Passes each current/total pair from onUploadStatus on to the file upload thread's
 * publishProgress.
 */
package com.cyvotec.oneui.upload

internal class NAFileUploadViewControllerFileUploadThreadDoInBackgroundClosure(thread: NAFileUploadViewController.FileUploadThread) :
    OnUploadProcessListener {
        private val thread: NAFileUploadViewController.FileUploadThread
    init {
            this.thread = thread
        }

    override fun onUploadStatus(current: Int, total: Int) {
        thread.publishProgress(current, total)
    }
}
