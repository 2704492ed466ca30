/*
 * Passes each current/total pair from onUploadStatus on to the URI upload thread's
 * publishProgress.
 */
package com.cyvotec.oneui.upload

internal class NAFileUploadViewControllerUriUploadThreadDoInBackgroundClosure(thread: NAFileUploadViewController.UriUploadThread) :
    OnUploadProcessListener {
        private val thread: NAFileUploadViewController.UriUploadThread
    init {
            this.thread = thread
        }

    override fun onUploadStatus(current: Int, total: Int) {
        thread.publishProgress(current, total)
    }
}
