/*
 * Shows the app's log file on a settings screen, lets the user share a timestamped copy of it
 * through the system share sheet, and lets them delete it after a confirmation dialog.
 * onCreateView binds the layout's widgets to lateinit fields, and initializeView then sets up the
 * navigation bar, loads the log text and wires both buttons to onClick. onClick sends each button
 * to shareFile or deleteFile, and both of those fetch the file from NaLog.getLogfile() each time
 * they run. The log is never changed in place when shared: shareFile copies it with copyFile and
 * shares only the copy.
 */
package com.cyvotec.oneui.setting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.components.NANavigationBar
import com.cyvotec.oneui.components.NANavigationBarButton
import com.cyvotec.oneui.components.NANavigationBarDelegate
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NATransition
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Calendar

class NALogShareSettingView : NAView(), NANavigationBarDelegate, View.OnClickListener {

    /**
     * The lateinit fields are assigned only in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navgationBar: NANavigationBar
    lateinit var logView: TextView
    lateinit var logPathView: TextView
    lateinit var shareLogFile: Button
    lateinit var deleteLogFile: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = inflater.inflate(R.layout.content_setting_log_share, container, false)

        // The !! makes a missing id in the layout fail here with a NullPointerException rather
        // than later.
        navgationBar        = v.findViewById(R.id.setting_navigation_bar)!!
        logView             = v.findViewById(R.id.tv_share_log_data)!!
        logPathView         = v.findViewById(R.id.tv_share_log_file_path)!!
        shareLogFile        = v.findViewById(R.id.bt_share_log_file)!!
        deleteLogFile       = v.findViewById(R.id.bt_share_log_file_delete)!!

        return v
    }

    override fun initializeView() {
        super.initializeView()

        blockTouch()

        navgationBar.setTitle(getStringRes(R.string.devmode_share_file_title))
        navgationBar.leftButton = NANavigationBarButton(icon = R.drawable.icon_back)
        navgationBar.rightButton = NANavigationBarButton()
        navgationBar.delegate = this
        navgationBar.invalidate()

        var logfile = NaLog.getLogfile()

        logPathView.text = "File path : ${logfile.absolutePath}"
        // When there is no log file, logView keeps whatever text the layout gives it.
        if(logfile.exists()) {
            logView.setText(loadItemsFromFile(logfile))
        }

        shareLogFile.setOnClickListener(this)
        deleteLogFile.setOnClickListener(this)
    }


    /**
     * Every index goes back, so both navigation bar buttons act as back.
     */
    override fun didSelectNavigationBarItem(selectedIndex: Int) {
        parantVC.onBackPressed()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.bt_share_log_file -> {
                shareFile()
            }

            R.id.bt_share_log_file_delete -> {
                deleteFile()
            }
        }

    }

    /**
     * Reads the file line by line and puts "\n" after each line, so a last line with no newline
     * still ends with one. An empty or missing file gives "". On an I/O error it logs the
     * exception and returns the lines read so far.
     */
    private fun loadItemsFromFile(logfile: File): String {

        var buffer = StringBuffer()

        if (logfile.exists()) {
            try {

                var fr = FileReader(logfile)
                var br = BufferedReader(fr)

                var read : String?
                read = br.readLine()

                while (read != null) {
                    buffer.append(read)
                    buffer.append("\n")
                    read = br.readLine()
                }

                br.close()
                fr.close()

            } catch (e: Exception) {
                NaLog.log(e.toString())
            }
        }

        return buffer.toString()
    }

    fun shareFile() {
        try {

            var logfile = NaLog.getLogfile()

            if (logfile.exists()) {
                var formatter : SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HH_mm")
                var intent = Intent("android.intent.action.SEND")

                var date = Calendar.getInstance()

                var fileName = logfile.name
                // Drops the extension and appends the formatted time, so "app.log" becomes "app_"
                // + yyyyMMdd_HH_mm + ".txt". A name with no dot makes lastIndexOf return -1,
                // substring then throws, and the outer catch logs it.
                var shareSubject = "${fileName.substring(0, fileName.lastIndexOf("."))}_${formatter.format(date.time)}.txt"
                var shareText = "FROM " + Build.BRAND + " " + Build.MODEL + "\n" +
                        "     " + "Android( " + Build.VERSION.RELEASE + " )"

                // The copy goes into NaLog's log directory under the new name, so the share shows
                // that name.
                var file = File(NaLog.getLogFilePath(), shareSubject)

                copyFile(logfile, file)

                var fileUri : Uri

                fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                            parantVC as Context,
                            "com.cyvotec.gwwebmsgr.provider",
                            file);
                } else {
                    Uri.fromFile(file)
                }

                if (file.exists()) {
                    intent.type = "text/*"
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                    intent.putExtra(Intent.EXTRA_TEXT, shareText)

                    startActivity(Intent.createChooser(intent, "${file.name}"))
                }

            } else {
                Toast.makeText(this.parantVC as Context, "로그파일이 존재하지 않습니다!", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
    }

    /**
     * The file is looked up before the dialog opens, and that same File is deleted only when the
     * user confirms.
     */
    fun deleteFile() {
        var logfile = NaLog.getLogfile()

        showAlert("로그파일을 삭제하시겠습니까?", true, Runnable() {
            if (logfile.exists()) {
                // A false return from delete() brings up a toast but does not stop the reload
                // below.
                if (!logfile.delete())
                    Toast.makeText(this.parantVC as Context, "파일 삭제가 취소되었습니다.", Toast.LENGTH_LONG).show()

                // After a successful delete the file is gone, so this reload returns "" and clears
                // the shown log.
                logView.setText(loadItemsFromFile(logfile))
            }
        })
    }


    /**
     * runOnOK runs only from the positive button. The negative button has a null listener, so it
     * only dismisses the dialog.
     */
    private fun showAlert(message: String?, hasCancelButton: Boolean, runOnOK: Runnable?) {
        var alertDialog =
            NewAlertDialogBuilder(parantVC as Context)
                .setMessage(message)
                .setPositiveButton(R.string.Yes, DialogInterface.OnClickListener { dialog, i ->
                    if (null != runOnOK) {
                        runOnOK.run()
                    }
                })
        if (hasCancelButton) {
            alertDialog.setNegativeButton(R.string.No, null)
        }
        alertDialog.create().show()
    }


    /**
     * Creates the destination's parent folders and file when they are missing. FileOutputStream
     * truncates an existing target, and transferFrom then copies fic.size() bytes starting at
     * position 0. The finally block closes both channels even when the transfer throws.
     */
    @Throws(IOException::class)
    fun copyFile(fromFile: File?, toFile: File) {
        var folderTo = toFile.parentFile
        if (folderTo != null && !folderTo.exists()) {
            folderTo.mkdirs()
        }
        if (!toFile.exists()) {
            toFile.createNewFile()
        }

        var fic = FileInputStream(fromFile).channel
        var toC : FileChannel? = null
        try {
            toC = FileOutputStream(toFile).channel
            toC.transferFrom(fic, 0, fic.size())
        } finally {
            if (null != fic) {
                fic.close()
            }
            if (null != toC) {
                toC.close()
            }
        }

    }

    companion object {
        /**
         * Builds the screen with arguments for its view tag, display status and left-to-right
         * transition, which NAView reads through its InstanceKey keys.
         */
        fun newInstance(): NALogShareSettingView {
            var arg = Bundle()
            arg.putString(NAView.InstanceKey.VIEWTAG, "NALogShareSettingView")
            arg.putString(NAView.InstanceKey.STATUS, DispStatus.mainTab_Settings_AppManage_LogShare.name)
            arg.putString(NAView.InstanceKey.TRANSITION, NATransition.leftToRight.name)

            var newView = NALogShareSettingView()
            newView.arguments = arg

            return newView
        }
    }
}
