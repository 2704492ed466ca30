/*
 * Shows a download screen for the items passed in the launching intent. It copies those items and
 * hands them to a downloader that sends the web view's cookies and user agent. The downloader's
 * status callbacks drive a child progress view, which shows the file name, size, percentage and an
 * "n/total" counter. When an item completes, the file is media-scanned and opened with a matching
 * app; if no app handles it, a store search by extension starts. The screen then closes, so it
 * finishes after the first completed item whose MIME type is found.
 */
package com.cyvotec.oneui.download

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager

import androidx.core.content.FileProvider

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.AppLauncher
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.common.toDataSize
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.components.NAViewController
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.main.NAFileSendRecvStatusView
import com.cyvotec.oneui.main.NAFileSendRecvStatusViewDelegate

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import com.cyvotec.oneui.filedownload.FileDownloadItem
import kr.co.cyvotec.network.filedownload.FileDownloadManagerEx
import com.cyvotec.oneui.filedownload.OnFileDownloadListener
import kr.co.cyvotec.util.Util

class NAFileDownloadViewController: NAViewController(), NAFileSendRecvStatusViewDelegate {
    private val containerId: Int = R.id.download_container
    private var fileSendRecvStatusView: NAFileSendRecvStatusView = NAFileSendRecvStatusView.newInstance()
    private var downloadList = ArrayList<FileDownloadItem>()

    /**
     * Holds the fileSize of the last item in the intent list, so every item shows this one size;
     * with items of 1 MB and then 2 MB, both display the 2 MB string.
     */
    private var size: Long = 0


    override fun getContainerId(): Int { return this.containerId }

    override fun createView() {
        super.createView()

        setContentView(R.layout.content_download_main)
        fileSendRecvStatusView.delegate = this

        fileSendRecvStatusView.tempTitle = getString(R.string.downloading)
        fileSendRecvStatusView.setTitle(getString(R.string.downloading))
        val intent = getIntent()

        // If there is no intent or no "items" extra, nothing is downloaded and the status view is
        // never attached.
        intent?.let { it ->

            it.getParcelableArrayListExtra<com.cyvotec.oneui.filedownload.FileDownloadItem>("items")?.let { list ->
                for ( item in list){
                    // The copy gets every listed field except fileSize, which goes only into size.
                    val fileItem = FileDownloadItem()

                    fileItem.extention = item.extention
                    fileItem.fileDownloadPath = item.fileDownloadPath
                    fileItem.fileId = item.fileId
                    fileItem.fileName = item.fileName
                    fileItem.fileUrl = item.fileUrl
                    fileItem.isDownloadSuccess = item.isDownloadSuccess
                    size = item.fileSize
                    downloadList.add(fileItem)
                }

                // The download is started before the status view is added as a child.
                executeDownload()
                addChildView(fileSendRecvStatusView)
            }
        }
    }

    fun executeDownload(){

        try{
            val cookieManager = CookieManager.getInstance();
            // The cookie is looked up for the first item's URL only and is sent for every item; an
            // empty list makes this index throw, and the catch below logs it.
            val cookieStr =  cookieManager.getCookie(downloadList[0]?.fileUrl)
            val downloader = FileDownloadManagerEx(this)

            downloader.setShowProgressbar(false)
            // A null cookie string is sent as an empty string.
            downloader.setServerCookie( if(cookieStr != null) cookieStr else "");
            downloader.setUserAgent(ConstDefine.webviewUserAgent);
            downloader.setSaveDirPath(ConstDefine.downloadRoot)
            downloader.setOnFileDownloadListener(object :OnFileDownloadListener{

                // These fields live on the listener object, so DOWNLOADING callbacks reuse the
                // name, size and counter captured at START.
                var fileName : String = ""
                var fileSize : String = ""
                var fileCount : String = ""

                override fun onDownloadStatus(status: Int, downloadIndex: Int, percent: Int) {
                    val item = downloadList[downloadIndex]

                    // A negative percent is shown as 0, so -1 displays "(0%)".
                    val percentage : Int = if(percent < 0 ) 0 else percent

                    // status: 1 = started, 0 = in progress, 3 = completed
                    if (status == FileDownloadManagerEx.START) {
                        this.fileName = item.fileName
                        fileSize = size.toDataSize()
                        // The index is zero-based, so index 0 of three items shows "1/3".
                        fileCount = "${downloadIndex + 1}/${downloadList.size}"

                        fileSendRecvStatusView.setFileName(this.fileName)
                        fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "(0%)")
                        fileSendRecvStatusView.setProgress(0)
                        fileSendRecvStatusView.setFileStatusRightMsg(fileCount)

                    } else if (status == FileDownloadManagerEx.DOWNLOADING) {

                        fileSendRecvStatusView.setFileName(this.fileName)
                        fileSendRecvStatusView.setFileStatusRightMsg(fileCount)
                        fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "($percentage%)")
                        fileSendRecvStatusView.setProgress(percentage)

                    } else if (status == FileDownloadManagerEx.COMPLETE) {

                        fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "(100%)")
                        fileSendRecvStatusView.setProgress(100)

                        // saveFileAndExecute finishes this screen once it finds a MIME type, so
                        // later items in the list may not be shown.
                        saveFileAndExecute(item)
                    }

                }

                override fun onDownloadCanceled(downloadIndex: Int) { finish() }
            })

            downloader.startFileDownload(downloadList)
        }catch (e: Exception){ NaLog.log(e.toString()) }
    }

    fun saveFileAndExecute(item: FileDownloadItem) {
        try{
            NaLog.log("saveAndExe()")

            val file = File(item.fileDownloadPath + "/" + item.fileName)
            val intent = Intent(Intent.ACTION_VIEW)


            var uri : Uri

            // From Android N on, raw file URIs can't be shared with other apps, so a content URI
            // is built; the authority must match the FileProvider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri =  FileProvider.getUriForFile(
                        this,
                        "com.cyvotec.gwwebmsgr.provider",
                        file )
            } else {
                uri = Uri.fromFile(file)
            }

            var mime : String? = null

            try {
                // The whole URI string is URL-encoded before it is passed to the MIME lookup.
                mime = Util.getMimeType(URLEncoder.encode(uri.toString(), "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                NaLog.log(e.toString())
            }

            // With no MIME type the method returns without calling finish, so the screen stays
            // open.
            if (mime == null ) {
                return
            } else {
                // The read grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, mime)

                MediaScannerConnection.scanFile(applicationContext, arrayOf(file.absolutePath), null, null)

                // A null result means no installed app handles this MIME type.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {

                    val fileName = item.fileName
                    val index = fileName.lastIndexOf('.')
                    // The extension is the text after the last dot, so "report.pdf" gives "pdf"; a
                    // name with no dot starts no search.
                    if (index > -1 && index < item.fileName.length) {
                        val extetion = item.fileName.substring(index + 1)
                        val launcher = AppLauncher(this)
                        launcher.goToGooglePlaySerch(extetion)
                    }
                }

                // The screen finishes after either launching a viewer or opening the search.
                finish()
            }
        }catch (e: Exception){NaLog.log(e.toString())}
    }

    override fun closeButtonDidClick() { finish() }
    /**
     * Overridden to turn off the closing transition animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
    override fun onBackPressed() {
        // The default back handling runs first, and then finish is called so the no-animation
        // override applies.
        super.onBackPressed()
        finish()
    }
}
