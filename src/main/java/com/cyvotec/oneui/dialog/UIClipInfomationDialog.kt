/*
 * Shows a title and a percentage in a dialog that cannot be cancelled. Views are bound in
 * onCreate, so setProgress and setTitleName do nothing before the dialog is shown. complete sets
 * 100% and a success title, while fail sets a cancel title; both then close after 500 ms.
 */
package com.cyvotec.oneui.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R

class UIClipInfomationDialog(context: Context) : AlertDialog(context) {
    private var titleView: TextView? = null
    private var percentageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_dialog_defalut)

        titleView = findViewById(R.id.dialog_content_title)
        percentageView = findViewById(R.id.dialog_content_percentage)

        setCancelable(false)
    }

    fun setProgress(progress: Int) {
        percentageView?.text = "$progress%"
    }

    fun setTitleName(title: CharSequence?) {
        titleView?.text = title
    }

    fun dismiss(delay: Long) {
        // Posting to the main looper runs super.dismiss on the main thread after delay
        // milliseconds, whatever thread calls this.
        Handler(Looper.getMainLooper()).postDelayed(Runnable { super.dismiss() }, delay)
    }

    fun complete(){
        setProgress(100)
        setTitleName(context.getString(R.string.clip_share_success))
        dismiss(500)
    }

    fun fail(){

        setTitleName(context.getString(R.string.clip_share_cancel))
        dismiss(500)
    }
}
