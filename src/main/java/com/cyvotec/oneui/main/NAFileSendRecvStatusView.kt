/*
 * Shows a file transfer progress popup with a title, file name, progress bar, size, percentage and
 * count texts, and a cancel control. newInstance stores the view tag, display status and fade-in
 * transition in the arguments. onCreateView inflates the layout and caches each child view, and
 * initializeView then blocks touch, wires cancel, resets the bar maximum and applies any pending
 * title. Setters write into the cached views and are skipped by the safe calls while those views
 * are still null. Cancel taps and back presses both go only to the delegate's closeButtonDidClick.
 */
package com.cyvotec.oneui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NATransition

class NAFileSendRecvStatusView : NAView(), View.OnClickListener {
    /**
     * Holds a title set before the views exist; initializeView applies it only when it is
     * non-empty.
     */
    var tempTitle: String = ""

    var titleView: TextView? = null
    var fileNameView: TextView? = null
    var progressBar: ProgressBar? = null
    var fileSizeView: TextView? = null
    var percentageView: TextView? = null
    var countView: TextView? = null
    var cancelView: TextView? = null
    /**
     * Stays null unless a caller assigns it, in which case cancel and back do nothing.
     */
    var delegate: NAFileSendRecvStatusViewDelegate? = null

    companion object {
        fun newInstance(): NAFileSendRecvStatusView {
            val args: Bundle = Bundle()
            args.putString(InstanceKey.VIEWTAG, "NAFileSendRecvStatusView")
            args.putString(InstanceKey.STATUS, DispStatus.file_send_recv_status.name)
            args.putString(InstanceKey.TRANSITION, NATransition.fadeIn.name)
            val viewController: NAFileSendRecvStatusView = NAFileSendRecvStatusView()
            viewController.arguments = args

            return viewController
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.content_file_send_recv_status, container, false)
        titleView = rootView.findViewById(R.id.upload_download_popup_title)
        fileNameView = rootView.findViewById(R.id.upload_download_popup_file)
        progressBar = rootView.findViewById(R.id.upload_download_popup_progressbar)
        fileSizeView = rootView.findViewById(R.id.upload_download_popup_size)
        percentageView = rootView.findViewById(R.id.upload_download_popup_percentage)
        countView = rootView.findViewById(R.id.upload_download_popup_count)
        cancelView = rootView.findViewById(R.id.upload_download_popup_cancel)

        return rootView
    }

    override fun initializeView() {
        super.initializeView()
        blockTouch()
        cancelView?.setOnClickListener(this)
        // Resets the maximum to 100, so a setMax made earlier is overwritten, and setProgress(45)
        // then fills 45 percent.
        progressBar?.max = 100
        if (tempTitle.length > 0) {
            setTitle(tempTitle)
        }
    }

    fun setTitle(title: String) {
        this.titleView?.text = title
    }

    fun setFileName(name: String) {
        this.fileNameView?.text = name
    }

    fun setFileNameVisible(visible: Int) {
        this.fileNameView?.visibility = visible
    }

    fun setProgress(progress: Int) {
        this.progressBar?.progress = progress
    }

    fun setMax(max: Int) {
        this.progressBar?.max = max
    }

    /**
     * The default re-reads the current text, so setFileSize() with no argument keeps the shown
     * size.
     */
    fun setFileSize(fileSize: String = fileSizeView?.text.toString()) {
        this.fileSizeView?.text = fileSize
    }

    /**
     * Callers can pass only percentage by name to keep the current size text.
     */
    fun setFileStatusLeftMsg(fileSize: String = fileSizeView?.text.toString(), percentage:String) {
        this.fileSizeView?.text = fileSize
        this.percentageView?.text = percentage
    }

    fun setFileStatusRightMsg(message:String) {
        this.countView?.text = message
    }

    /**
     * Only the cancel view registers this listener, so other ids reach the empty branch.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.upload_download_popup_cancel -> {
                cancelButtonDidClick()
            }

            else -> {}
        }
    }

    fun cancelButtonDidClick() {
        delegate?.closeButtonDidClick()
    }

    /**
     * Does not close the popup here and leaves closing to the delegate, just like cancel.
     */
    override fun onBackPressed() {
        delegate?.closeButtonDidClick()
    }
}
