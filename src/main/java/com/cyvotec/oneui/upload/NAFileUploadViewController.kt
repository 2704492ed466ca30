/*
 * Shows a picker menu or launches one picker directly, collects the chosen local paths or shared
 * content URIs, and uploads them one at a time to the URL in the FileUploadInfo passed in the
 * launching intent. A picker is started by a *DidClick method, its result comes back through
 * onActivityResult into a process* method that appends paths to mArrUploadFile, and
 * showAlertFileSending then starts executeUpload after a short delay. executeUpload builds
 * mUploadFileList, checkSendFile applies the count, size and extension limits, and a chain of
 * async tasks walks the list using the shared index nowNum, each task starting the next from
 * onPostExecute. Progress goes to an embedded status view, and the collected server results are
 * returned with setResult before the screen finishes.
 */
package com.cyvotec.oneui.upload

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.cyvotec.framework.activity.fileexplorer.NAFileExplorerActivity
import com.cyvotec.framework.activity.imageloader.NAGridImageLoaderActivity
import com.cyvotec.framework.webkit.plugins.file.FileUploadInfo
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.ImageUtil
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.PermisionsCheck
import com.cyvotec.gwwebmsgr.common.ShareData
import com.cyvotec.gwwebmsgr.common.ShareFileManager
import com.cyvotec.naonpasslib.fido.FidoLoginInfo
import com.cyvotec.oneui.common.getExtensionName
import com.cyvotec.oneui.common.NAXmlParser
import com.cyvotec.oneui.common.toDataSize
import com.cyvotec.oneui.components.NAViewController
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.http.ResponseInfo
import com.cyvotec.oneui.main.NAFileSendRecvStatusView
import com.cyvotec.oneui.main.NAFileSendRecvStatusViewDelegate
import com.cyvotec.oneui.setting.SettingAdapter
import com.cyvotec.oneui.setting.SettingListItem

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.Serializable
import java.util.Arrays

import kr.co.cyvotec.util.ThreadedAsyncTask
import kr.co.cyvotec.util.Util

/**
 * Screen controller that hosts the upload menu and status view, listens for its own clicks, and
 * acts as delegate of the send/receive status view.
 */
class NAFileUploadViewController : NAViewController(), View.OnClickListener, AdapterView.OnItemClickListener,
    NAFileSendRecvStatusViewDelegate {

    /**
     * Returned from getContainerId as this screen's container view id.
     */
    private val containerId = R.id.upload_container

    /**
     * Status view that is added as a child only when an upload starts; createView makes this
     * controller its delegate and sets its title.
     */
    private var fileSendRecvStatusView = NAFileSendRecvStatusView.newInstance()

    /**
     * Target file the camera writes into; it is assigned by takeImageButtonDidClick before the
     * capture intent starts, and processTakeImage reads it on API 24 and above, so reading it
     * without a prior capture launch throws.
     */
    private lateinit var mCameraFileBuff: File

    /**
     * Most recent recompressed temp image from checkQualityFromFile;
     * FileUploadThread.onPostExecute deletes it once that file's upload has finished, failed or
     * been cancelled.
     */
    private var cacheTempFile:File? = null

    /**
     * Content URI handed to the camera on API 24 and above, built from mCameraFileBuff through
     * FileProvider.
     */
    private lateinit var photoUri: Uri
    /**
     * Backing rows for the menu; the order of the addSettingItem calls fixes the positions that
     * onItemClick switches on.
     */
    private val settingArrayList = ArrayList<SettingListItem>()
    lateinit var settingAdapter: SettingAdapter
    override fun getContainerId(): Int {
        return containerId
    }

    /**
     * Picker results arrive here: a cancel from any picker ends the screen as cancelled, a camera
     * photo is handled without reading data, and every other request code needs a non-null data
     * intent before its process* method runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        NaLog.log("NAFileUploadViewController onActivityResult requestCode = $requestCode, resultCode = $resultCode")
        NaLog.log("data = $data")

        if (resultCode == Activity.RESULT_CANCELED) { //cancel filepicker
            onBackPressed()
            return
        }
        // Handled ahead of the null-data check because a camera app given EXTRA_OUTPUT writes to
        // that file and may return no data intent.
        if (requestCode == ConstDefine.RequestCode.TAKE_CAMERA) {
            processTakeImage(resultCode)
            return
        }
        if (data == null) {
            return
        }

        //////  사진 선택 후 처리
        when (requestCode) {
            // Result of NAGridImageLoaderActivity, which returns the chosen paths in the
            // "filenames" extra.
            ConstDefine.RequestCode.SELECT_IMAGE -> //imagePicker를 이용한 이미지 선택 후 처리
            {
                processSelectImageAndVideoEx(data)
            }

            ConstDefine.RequestCode.TAKE_VIDEO ->                 //동영상 촬영 후 처리
            {
                processTakeVideo(data)
            }

            ConstDefine.RequestCode.SELECT_VIDEO_FILE ->                 //내부 갤러리 동영상 선택 후 처리
            {
                processSelectVideoFile(data)
            }
            ConstDefine.RequestCode.SELECT_FILE ->                 //파일 선택 후 처리
            {
                processSelectFile(data)
            }
        }
    }

    /**
     * Replaced in createView by the intent extra; supplies the upload URL, module type, image
     * quality and the limits that checkSendFile applies.
     */
    private var fileUploadInfo = FileUploadInfo()
    /**
     * Cleared at the start of executeUpload, so the upload list is always taken from
     * mArrUploadFile.
     */
    private var filename = ""//업로드 할 파일 이름
    lateinit var listView: ListView
    /**
     * Index into mUploadFileList of the file now uploading; it is passed to each uploader, comes
     * back as values[0] in onProgressUpdate, and onPostExecute advances it.
     */
    private var nowNum = 0// 업로드 할 파일 순번
    /**
     * Bracketed list of success messages built across the FileUploadThread chain; for two
     * successes with messages m1 and m2 it ends as "[m1,m2]".
     */
    private var mUploadFileInfoList = StringBuilder()            // 파일 업로드 결과 XML
    /**
     * Raw server response of each successful upload, in upload order, returned under
     * "uploadresultlist_msgr".
     */
    private var mUploadResultList = ArrayList<String>()

    /**
     * One item per file to send, with its path, display state, size and progress; the upload tasks
     * index it with nowNum.
     */
    private var mUploadFileList = ArrayList<FileUploadItem>()
    /**
     * Local paths chosen by the pickers; each picker launcher resets it to an empty list, and the
     * process* methods append to it.
     */
    private var mArrUploadFile: ArrayList<String> = ArrayList()                // 업로드 할 파일 목록

    /**
     * The launching intent must carry a FileUploadInfo under "fileUploadInfo", since the cast of a
     * missing extra throws; the "share" flag and the module type then choose between a shared-data
     * upload, the menu, and a picker launched at once.
     */
    override fun createView() {
        super.createView()
        setContentView(R.layout.content_upload_popup)

        fileUploadInfo = intent.getSerializableExtra("fileUploadInfo") as FileUploadInfo
        uploadPopupRoot = findViewById(R.id.upload_popup_root)!!
        uploadPopupClose = findViewById(R.id.upload_popup_close)!!
        listView = findViewById<ListView>(R.id.upload_popup_listview) as ListView
        fileSendRecvStatusView.delegate = this
        fileSendRecvStatusView.tempTitle = getString(R.string.uploading)
        fileSendRecvStatusView.setTitle(getString(R.string.uploading))

        uploadPopupClose.setOnClickListener(this)
        val isShare = intent.getBooleanExtra("share", false)
        val module = fileUploadInfo.moduleName
        // Shared data skips the menu and goes straight to the URI upload chain.
        if (isShare){
            uploadPopupRoot.visibility = View.GONE
            executeShareUpload()
            addChildView(fileSendRecvStatusView)

        }else {
            // An empty module type shows the menu; the "addr" module gets only the two photo rows,
            // at positions 0 and 1.
            if (fileUploadInfo.moduleType == "") {
                uploadPopupRoot.visibility = View.VISIBLE
                if(module == "addr"){
                    addSettingItem(12, getString(R.string.upload_photos), R.drawable.ico_pic_album)
                    addSettingItem(12, getString(R.string.upload_takephoto), R.drawable.ico_pic_shoot)
                }else {
                    addSettingItem(12, getString(R.string.upload_photos), R.drawable.ico_pic_album)
                    addSettingItem(12, getString(R.string.upload_takephoto), R.drawable.ico_pic_shoot)
                    addSettingItem(12, getString(R.string.upload_videos), R.drawable.ico_mov_album)
                    addSettingItem(12, getString(R.string.upload_takevideo), R.drawable.ico_mov_shoot)
                    addSettingItem(12, getString(R.string.my_file), R.drawable.ico_file_add)
                }

                // The adapter also receives this controller as its click listener, so row clicks
                // can arrive through onClick as well as onItemClick.
                settingAdapter = SettingAdapter(this, settingArrayList)
                settingAdapter.setOnClickListener(this)
                listView.adapter = settingAdapter
                listView.onItemClickListener = this

            } else {
                // A non-empty module type opens a picker directly with the menu hidden; a value
                // that matches no branch of startModule opens nothing.
                uploadPopupRoot.visibility = View.GONE
                startModule(fileUploadInfo.moduleType)
            }
        }
    }

    /**
     * Each branch opens its picker only if the permission check it calls returns true; otherwise
     * the screen finishes, and no result is set here.
     */
    private fun startModule(module:String) {
        when (module) {
            "file" -> { // 파일 선택일 경우
                if (PermisionsCheck.camera(this)) {
                    fileExplorerButtonDidClick()
                }else{
                    finish()
                }
            }
            "picture" -> { // 사진 선택일 경우
                if (PermisionsCheck.storage(this)) {
                    albumImageButtonDidClick()
                }else{
                    finish()
                }
            }
            "movie" -> { // 비디오 선택일 경우
                if (PermisionsCheck.camera(this)) {
                    albummMovieButtonDidClick()
                }else{
                    finish()
                }
            }
            "takeImage" -> { // 사진촬영일 경우
                if (PermisionsCheck.camera(this)) {
                    takeImageButtonDidClick()
                }else{
                    finish()
                }
            }
            "takeVideo" -> { // 비디오 촬영일 경우
                if (PermisionsCheck.camera(this)) {
                    takeMovieButtonDidClick()
                }else{
                    finish()
                }
            }
        }
    }
    /**
     * Positions follow the order of the addSettingItem calls in createView, so changing that order
     * needs the same change here; a failed permission check simply leaves the menu open.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        NaLog.log("onItemClick() position = $position")
            when(position){
            0 -> {//albumImageButton 사진 모두 보기
                if (PermisionsCheck.storage(this)) {
                    albumImageButtonDidClick()
                }
            }
            1 -> { //takeImageButton 사진 촬영
                if (PermisionsCheck.camera(this)) {
                    takeImageButtonDidClick()
                }
            }
            2 -> { //albummMovieButton 비디오 모두 보기
                if (PermisionsCheck.storage(this)) {
                    albummMovieButtonDidClick()
                }
            }
            3 -> { //takeMovieButton 동영상 촬영
                if (PermisionsCheck.camera(this)) {
                    takeMovieButtonDidClick()
                }
            }
            4 -> { //fileExplorerButton 파일 선택
                if (PermisionsCheck.storage(this)) {
                    fileExplorerButtonDidClick()
                }
            }
        }
    }
    /**
     * Appends one menu row; loginInfo defaults to null, and every call in this class omits it.
     */
    private fun addSettingItem(itemID: Int, title: String, iconId: Int, loginInfo: FidoLoginInfo? = null) {
        val item = SettingListItem()
        item.title = title
        item.itemTypeID = itemID
        item.isChecked = false
        item.iconId = iconId

        item.loginInfo = loginInfo

        settingArrayList.add(item)
    }
    /**
     * The close button goes to closeButtonDidClick; the other ids start the same pickers as the
     * menu, each behind its own permission check.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.cyvotec.gwwebmsgr.R.id.pic1 -> {
                if (PermisionsCheck.camera(this)) {
                    takeImageButtonDidClick()
                }
            }
            com.cyvotec.gwwebmsgr.R.id.pic2 -> {
                if (PermisionsCheck.storage(this)) {
                    albumImageButtonDidClick()
                }
            }
            com.cyvotec.gwwebmsgr.R.id.movie1 -> {
                if (PermisionsCheck.camera(this)) {
                    takeMovieButtonDidClick()
                }
            }
            com.cyvotec.gwwebmsgr.R.id.movie2 -> {
                if (PermisionsCheck.storage(this)) {
                    albummMovieButtonDidClick()
                }

            }
            com.cyvotec.gwwebmsgr.R.id.file -> {
                if (PermisionsCheck.storage(this)) {
                    fileExplorerButtonDidClick()
                }
            }
            com.cyvotec.gwwebmsgr.R.id.upload_popup_close -> {
                closeButtonDidClick()
            }
        }
    }

    /////////////////////////////////////////////////////
    //widget선언
    lateinit var uploadPopupRoot : ConstraintLayout
    lateinit var uploadPopupClose : ImageView

    /**
     * Opens the in-app grid picker for images, allowing one selection for the "addr" module and up
     * to ten otherwise; the paths return under SELECT_IMAGE.
     */
    private fun albumImageButtonDidClick()
    {
        mArrUploadFile = ArrayList()

        val myIntent = Intent(this, NAGridImageLoaderActivity::class.java)
        myIntent.putExtra("fileMode", "image")
        // Reads the module name from NAProperties, not from fileUploadInfo.
        if(NAProperties.uploadFileModuleName == "addr"){ // 주소록설정일때 1명만 선택 할 수 있게
            myIntent.putExtra("maxSelectCount", 1)
        }else{
            myIntent.putExtra("maxSelectCount", 10)
        }
        myIntent.putExtra("langCode", NAProperties.currLanguage)
        startActivityForResult(myIntent, ConstDefine.RequestCode.SELECT_IMAGE)
    }

    /**
     * Asks the system picker for a video; processSelectVideoFile turns the returned URI into a
     * file path with Util.getAlbumImageFilePath.
     */
    private fun albummMovieButtonDidClick()
    {
        mArrUploadFile = ArrayList()

        val myIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        myIntent.type = "video/*"
        startActivityForResult(myIntent, ConstDefine.RequestCode.SELECT_VIDEO_FILE)
    }

    /**
     * Opens the in-app file explorer rooted at ConstDefine.downloadRoot with up to ten selections;
     * the paths return under SELECT_FILE.
     */
    private fun fileExplorerButtonDidClick()
    {
        mArrUploadFile = ArrayList()

        val intent = android.content.Intent(this, NAFileExplorerActivity::class.java)

        intent.putExtra("langCode", NAProperties.currLanguage)
        intent.putExtra("maxSelectCount",10)
        intent.putExtra("projectHomeDir",ConstDefine.downloadRoot)
        startActivityForResult(intent, ConstDefine.RequestCode.SELECT_FILE)
    }

    /**
     * Only names the file; nothing is written until the camera app saves into it. mkdir creates
     * only the last directory level, so downloadRoot's parent must already exist.
     */
    private fun createImageFile(): File {
        val dir = File(ConstDefine.downloadRoot)

        if(!dir.exists()){
            dir.mkdir()
        }

        val filename = Util.GetStringDateTime() + ".jpg"

        return File(dir, filename)
    }

    private fun takeImageButtonDidClick()
    {
        mArrUploadFile = ArrayList()

        mCameraFileBuff = createImageFile()

        val takePictureIntent = Intent()
        takePictureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //FileProvider 에서 URI 가져오기
            photoUri = FileProvider.getUriForFile(this, "com.cyvotec.gwwebmsgr.provider", mCameraFileBuff)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(takePictureIntent, ConstDefine.RequestCode.TAKE_CAMERA)
        } else {
            val imageUri = Uri.fromFile(mCameraFileBuff)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            mFilePath = imageUri.path ?: ""
            NaLog.log("mFilePath : $mFilePath")
            startActivityForResult(takePictureIntent, ConstDefine.RequestCode.TAKE_CAMERA)
        }
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera app chooses where to save and returns the video's
     * URI in the result data, which processTakeVideo resolves through getPath.
     */
    private fun takeMovieButtonDidClick()
    {
        mArrUploadFile = ArrayList()

        val takePictureIntent = Intent()
        takePictureIntent.action = MediaStore.ACTION_VIDEO_CAPTURE

        startActivityForResult(takePictureIntent, ConstDefine.RequestCode.TAKE_VIDEO)
    }

    //////////////////////////////////////////////////////
     fun processSelectImageAndVideoEx(intent: Intent)
    {
        try {
            val filenames = intent.getStringArrayListExtra("filenames") ?: ArrayList()
            mArrUploadFile.addAll(filenames)
            if (mArrUploadFile.size == 0) {
                showAlertNotSelectedFile()
                return
            }

            showAlertFileSending()
        }
        catch (e: Exception) {
            Toast.makeText(this, resources.getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show()
        }
    }

    //////////////////////////////////////////////////
    fun processSelectVideoFile(intent:Intent) {
        try {
            val filePath = Util.getAlbumImageFilePath(this, intent)
            mFilePath = filePath

            if (filePath != null) {
                val arrStr = ArrayList<String>()
                arrStr.add(filePath)
                mArrUploadFile.addAll(arrStr)

                if (mArrUploadFile.size == 0) {
                    showAlertNotSelectedFile()
                    return
                }

                showAlertFileSending()

            }
        } catch (e: Exception) {
            Toast.makeText(this, resources.getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show()
        }
    }

    //////////////////////////////////////////////////
    fun processTakeImage(resultCode:Int) {

        if (resultCode == RESULT_OK) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mArrUploadFile.add(mCameraFileBuff.path)
                    //미디어 스캐닝
                    val shareFileList = arrayOf(mCameraFileBuff.absolutePath)
                    MediaScannerConnection.scanFile(applicationContext, shareFileList, null, null)

                    showAlertFileSending()
                } else {
                    // A null mFilePath queues nothing and shows no message.
                    val filePath = mFilePath
                    if(filePath != null) {
                        if (Util.IsFileExist(this, filePath)) {
                            mArrUploadFile.add(filePath)
                            //미디어 스캐닝
                            val shareFileList = arrayOf(filePath)
                            MediaScannerConnection.scanFile(applicationContext, shareFileList, null, null)

                            showAlertFileSending()
                        }else {
                            Toast.makeText(this, resources.getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show()
                        }
                    }
                }

            } catch (e: Exception) {
                // Showing the toast is itself guarded, and a second failure is only logged.
                try {
                    Toast.makeText(this, resources.getString(R.string.error_loading_image_failed), Toast.LENGTH_LONG).show()
                } catch (e1: Exception) {
                    NaLog.log(e1.toString())
                }

            }
        }
    }


    /////////////////////////////////////////////////
    fun processTakeVideo(intent:Intent) {
        try {
            val uri = intent.data
            if (uri != null) {

                val path = getPath(uri)

                mArrUploadFile.add(path)

                showAlertFileSending()

                //미디어 스캐닝
                val shareFileList = arrayOf(path)
                MediaScannerConnection.scanFile(applicationContext, shareFileList, null, null)
            }
        } catch (e: Exception) {

        }
    }

    //////////////////////////////////////////////////////
    fun processSelectFile(intent:Intent){

        try {
            val filenames = intent.getStringArrayListExtra("filenames") ?: ArrayList()
            mArrUploadFile.addAll(filenames)
            if (mArrUploadFile.size == 0) {
                showAlertNotSelectedFile()
                return
            }

            showAlertFileSending()
        } catch (e: Exception) {

        }

    }

    /**
     * The no-argument Handler posts to the calling thread's looper, here the main thread; after
     * 100 ms the menu is hidden, the status view is added and executeUpload runs.
     */
    fun showAlertFileSending()
    {
        Handler().postDelayed({
            uploadPopupRoot.visibility = View.GONE
            addChildView(fileSendRecvStatusView)
            executeUpload()
        }, 100)
    }

    // 콘텐츠 URI의 실제 파일 경로 조회
    private fun getPath(uri: Uri): String {
        val cursor = managedQuery(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val result = cursor.getString(columnIndex)
        return result ?: ""
    }

    public fun showAlertNotSelectedFile()
    {
        CommonFun.showAlertMessage(this, getString(R.string.Information), getString(R.string.Upload_NotAttachedFile))
    }


    /**
     * Cancelling the running task makes its onPostExecute return early, so no next file is
     * chained.
     */
    override fun closeButtonDidClick() {
        uploadThread?.cancel(true)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The task now running in the chain; each onPostExecute replaces it with the task for the next
     * file.
     */
    private var uploadThread: ThreadedAsyncTask<String, Int, String>? = null
    /**
     * Builds mUploadFileList from mArrUploadFile, with each size taken from File.length (0 for a
     * missing file), and starts the first upload only if checkSendFile passes.
     */
    fun executeUpload() {
        var file: File    // 업로드 할 파일의 객체 포인터를 관리
        mUploadFileList = ArrayList()
        var filenamelist= ArrayList<String>()

        try {
                // Because filename is cleared just before the check, filenamelist becomes
                // mArrUploadFile itself, the same list object rather than a copy.
                filename = ""
                if(filename?.isEmpty()!!) {
                    filenamelist = mArrUploadFile
                }else{
                    filenamelist.add(filename)
                }

            NaLog.log("filename = $filenamelist")
            val size = filenamelist.size
            for (i in 0 until size) {
                file = File(filenamelist[i])
                mUploadFileList.add(FileUploadItem(filenamelist[i], resources.getString(R.string.Upload_Waiting), file.length()))
                NaLog.log("Add List : " + filenamelist[i] + ":대기중:" + file.length())
            }
        } catch (e: Exception) {
            NaLog.log("" + e)
        }

        // The block runs only when every limit passes; otherwise checkSendFile has already set an
        // error result and finished. Every caller queues at least one path first, so index 0
        // exists.
        checkSendFile{
            val fileItem = mUploadFileList[0]
            val path = fileItem.PATH
            NaLog.log("==============================================")
            NaLog.log("============ check URL + $path ")
            NaLog.log("==============================================")
            nowNum = 0
            uploadThread = FileUploadThread()
            uploadThread?.executeStart(path)

        }
    }

    /**
     * Builds the upload items from ShareFileManager's shared data list, keeping each URI as a
     * string with its byte size and display name, and starts the URI chain at index 0. The count,
     * size and extension limits are not applied on this path, and at least one shared item must
     * exist.
     */
    fun executeShareUpload() {
        mUploadFileList = ArrayList()
        try {
            val sfManager = ShareFileManager.shared

            for (uploadItem:ShareData in sfManager.dataList) {
                NaLog.log(uploadItem.uri.toString())
                mUploadFileList.add(FileUploadItem(uploadItem.uri.toString(), resources.getString(R.string.Upload_Waiting), uploadItem.byteSize.toLong(),uploadItem.name))

            }

        } catch (e: Exception) {
            NaLog.log("" + e)
        }

        val fileItem = mUploadFileList[0]
        val path = fileItem.PATH
        NaLog.log("==============================================")
        NaLog.log("============ check URL + $path ")
        NaLog.log("==============================================")
        nowNum = 0
        uploadThread = UriUploadThread()
        uploadThread?.executeStart(path)

    }

    /**
     * Every exit from this screen uses the fade animations.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Reached by the system back key and by a cancelled picker result; it stops the running upload
     * and reports RESULT_CANCELED.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        uploadThread?.cancel(true)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Uploads the file at one index of mUploadFileList; on success its onPostExecute starts a new
     * task for the next index, so files go out strictly one after another.
     */
    inner class FileUploadThread : ThreadedAsyncTask<String, Int, String>() {

        var oFileUploader: FileUploader? = null

        /**
         * Display strings are set in onPreExecute; doInBackground replaces fileSize with the size
         * of the file actually sent after any recompression.
         */
        var fileName = ""
        var fileSize = ""
        var fileCount = ""

        override fun onPreExecute() {
            val item = mUploadFileList[nowNum]
            // Keeps the text after the last "/": "/sdcard/a/b.jpg" gives "b.jpg", and a path with
            // no slash is kept whole because lastIndexOf returns -1.
            fileName = item.PATH?.let { it.substring(it.lastIndexOf("/") + 1) } ?: ""
            // For the first of three files nowNum is 0, giving "1/3".
            fileCount = (nowNum + 1).toString() + "/" + mUploadFileList.size
            fileSize = item.SIZE.toDataSize()
            fileSendRecvStatusView.setFileName(fileName)
            fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "(0%)")
            fileSendRecvStatusView.setProgress(0)
            fileSendRecvStatusView.setFileStatusRightMsg(fileCount)
        }

        /**
         * Runs off the main thread. The file may be swapped for a recompressed copy before the
         * uploader is built with nowNum as its index; the returned response, or null, goes to
         * onPostExecute.
         */
        override fun doInBackground(vararg params: String?): String? {
            NaLog.log("FileUploadThread doInBackground() ")

            val path = params[0]
            var fileObj = File(path)
            val sURL = fileUploadInfo.url

            NaLog.log("path = $path ")

            fileObj = checkQualityFromFile(fileObj)
            fileSize = fileObj.length().toDataSize()

            NaLog.log("FileUploadThread  :: sURL $sURL")
            oFileUploader = FileUploader(this@NAFileUploadViewController, sURL, nowNum)
            oFileUploader?.setFileUploadInfo(fileUploadInfo)
            oFileUploader?.SetOnUploadProcessListener(NAFileUploadViewControllerFileUploadThreadDoInBackgroundClosure(this))

            return oFileUploader?.sendFileByOkHttp3(fileObj)
        }

        /**
         * values[0] is the item index and values[1] the percent; a null in either is treated as 0.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            val index = values[0] ?: 0
            val percent = values[1] ?: 0

            mUploadFileList[index].PER_DOWNLOAD = percent

            fileSendRecvStatusView.setFileName(fileName)
            fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "($percent%)")
            fileSendRecvStatusView.setProgress(percent)
            fileSendRecvStatusView.setFileStatusRightMsg(fileCount)
        }

        /**
         * The temp copy is deleted before anything else, so it is removed even on cancel or
         * failure. A null response or a result code other than "00" shows a toast and finishes
         * without setting a result here; a success records the response and either chains the next
         * file or returns all results.
         */
        override fun onPostExecute(strXml: String?) {
            // 캐시 파일 삭제
            cacheTempFile?.apply {
                if(this.exists()){
                    NaLog.log("캐시 파일 삭제")
                    this.delete()
                }
            }

            if (isCancelled) {
                NaLog.log("FileUploadThread Cancelled")
                return
            }

            if (strXml == null) {
                Toast.makeText(this@NAFileUploadViewController, R.string.upload_fail, Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            val response = ResponseInfo()

            // The module type picks the parser: the menu flow (empty type) uses
            // parserMessageResult, and a direct module uses parserUploadResult.
            if(fileUploadInfo.moduleType == ""){
                NAXmlParser.parserMessageResult(strXml, response)
            }else{
                NAXmlParser.parserUploadResult(strXml, response)
            }

            // Only result code "00" counts as success, and then its message becomes the entry
            // added to mUploadFileInfoList.
            val res = if (response.resultCode == "00") response.resultMsg else "FAIL"

            if (res == "FAIL") {
                if (TextUtils.isEmpty(response.resultMsg))
                    response.resultMsg = getString(R.string.upload_fail)
                mUploadFileList[nowNum].STATE = getString(R.string.Upload_Error)

                Toast.makeText(this@NAFileUploadViewController, response.resultMsg, Toast.LENGTH_LONG).show()
                finish()

            } else {
                mUploadFileList[nowNum].STATE = getString(R.string.Upload_SendComplete)

                // The first success opens the bracket and later ones add a comma, so m1, m2 and m3
                // give "[m1,m2,m3]" once the closing bracket is added.
                if (nowNum == 0) {
                    mUploadFileInfoList.append("[$res")
                } else {
                    mUploadFileInfoList.append(",$res")
                }
                mUploadResultList.add(strXml)

                // Finished when the incremented index reaches the list size; with two files,
                // nowNum goes 0, 1, 2, and 2 equals the size.
                nowNum++
                if (nowNum == mUploadFileList.size) {
                    NaLog.log("==============================================")
                    NaLog.log("============ UpLoad Complete   ===============")
                    NaLog.log("==============================================")
                    mUploadFileInfoList.append("]")
                    NaLog.log("mUploadFileInfoList = $mUploadFileInfoList")

                    val data = Intent()
                    // The same bracketed string is returned under both "uploadresult" and
                    // "uploadresultlist_gw".
                    data.putExtra("uploadresult", mUploadFileInfoList.toString())
                    data.putExtra("uploadresultlist_gw", mUploadFileInfoList.toString())
                    data.putStringArrayListExtra("uploadresultlist_msgr", mUploadResultList)
                    setResult(Activity.RESULT_OK, data)

                    finish()
                } else {
                    val next = mUploadFileList[nowNum].PATH
                    uploadThread = FileUploadThread()
                    uploadThread?.executeStart(next)
                }
            }
        }
    }

    /**
     * The same one-at-a-time chain as FileUploadThread, but for shared content URIs: there is no
     * recompression, the response is parsed by parserShareUploadResult, and only the raw responses
     * are returned.
     */
    inner class UriUploadThread : ThreadedAsyncTask<String, Int, String>() {

        var uriUploader: UriUploader? = null

        var fileName = ""
        var fileSize = ""
        var fileCount = ""

        override fun onPreExecute() {
            val item = mUploadFileList[nowNum]
            // Shared items carry their own display name, because the stored path is a URI string.
            fileName = item.NAME
            fileCount = (nowNum + 1).toString() + "/" + mUploadFileList.size
            fileSize = item.SIZE.toDataSize()

            fileSendRecvStatusView.setFileName(fileName)
            fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "(0%)")
            fileSendRecvStatusView.setProgress(0)
            fileSendRecvStatusView.setFileStatusRightMsg(fileCount)
        }

        override fun doInBackground(vararg params: String?): String? {
            val path = params[0]
            val sURL = fileUploadInfo.url

            NaLog.log("FileUploadThread  :: sURL $sURL")
            uriUploader = UriUploader(this@NAFileUploadViewController, sURL, nowNum)
            uriUploader?.setFileUploadInfo(fileUploadInfo)
            uriUploader?.SetOnUploadProcessListener(NAFileUploadViewControllerUriUploadThreadDoInBackgroundClosure(this))

            // The item's path holds the URI's string form, so it is parsed back to a Uri here.
            return uriUploader?.sendFileByOkHttp3(Uri.parse(path))
        }

        override fun onProgressUpdate(vararg values: Int?) {
            val index = values[0] ?: 0
            val percent = values[1] ?: 0

            mUploadFileList[index].PER_DOWNLOAD = percent

            fileSendRecvStatusView.setFileName(fileName)
            fileSendRecvStatusView.setFileStatusLeftMsg(fileSize, "($percent%)")
            fileSendRecvStatusView.setProgress(percent)
            fileSendRecvStatusView.setFileStatusRightMsg(fileCount)
        }

        override fun onPostExecute(strJson: String?) {
            NaLog.log("strJson = $strJson")

            if (isCancelled) {
                NaLog.log("FileUploadThread Cancelled")
                return
            }

            if (strJson == null) {
                Toast.makeText(this@NAFileUploadViewController, R.string.upload_fail, Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            val response = ResponseInfo()
            NAXmlParser.parserShareUploadResult(strJson, response)

            val res = if (response.resultCode == "00") response.resultMsg else "FAIL"

            if (res == "FAIL") {
                if (TextUtils.isEmpty(response.resultMsg))
                    response.resultMsg = getString(R.string.upload_fail)
                mUploadFileList[nowNum].STATE = getString(R.string.Upload_Error)
                Toast.makeText(this@NAFileUploadViewController, response.resultMsg, Toast.LENGTH_LONG).show()
                finish()
            } else {
                mUploadFileList[nowNum].STATE = getString(R.string.Upload_SendComplete)

                mUploadResultList.add(strJson)

                nowNum++
                if (nowNum == mUploadFileList.size) {
                    NaLog.log("==============================================")
                    NaLog.log("============ UpLoad Complete   ===============")
                    NaLog.log("==============================================")
                    mUploadFileInfoList.append("]")

                    val data = Intent()
                    // The cast selects the Serializable overload of putExtra; ArrayList implements
                    // Serializable.
                    data.putExtra("uploadresultlist_msgr", mUploadResultList as Serializable)
                    setResult(Activity.RESULT_OK, data)

                    finish()
                } else {
                    val next = mUploadFileList[nowNum].PATH
                    uploadThread = UriUploadThread()
                    uploadThread?.executeStart(next)
                }
            }
        }
    }

    /**
     * 해상도 검토
     */
    fun checkQualityFromFile(file: File): File {
        NaLog.log("해상도 변경 검토\nfile = $file")

        NaLog.log(" file.length(): ${(file.length() / 1024)} KB")

        val quality = when(fileUploadInfo.imageQuality) {
            "high" -> 80
            "normal" -> 50
            else -> 100
        }

        if(quality >= 100){
            return file
        }

        try {
            NaLog.log("해상도 변경!")
            // File.createTempFile needs a prefix of at least three characters, so a source such as
            // "ab.jpg" throws here and the original file is uploaded.
            val pFile = File.createTempFile(file.nameWithoutExtension, ".jpg", cacheDir)

            val fis = FileInputStream(file)
            val fos = FileOutputStream(pFile)

            val degree = ImageUtil.exifOrientationToDegrees(file.absolutePath)
            val bitmap = ImageUtil.rotateBitmap(BitmapFactory.decodeStream(fis), degree)

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            bitmap.recycle()

            NaLog.log("해상도 변경 quality = $quality")
            NaLog.log("degree = $degree")
            NaLog.log("pFile = " + pFile.absolutePath)
            NaLog.log("최종 length(): ${(pFile.length() / 1024)} KB")

            // Recorded so that the task's onPostExecute can delete this copy after the upload.
            cacheTempFile = pFile

            return pFile
        } catch (e: Exception) {
            NaLog.log("compress error!!!\n$e")

            return file
        }
    }

    /**
     * 업로드 가능한지 여부 체크
     */
    private fun checkSendFile(doWork:() -> Unit)  {
        NaLog.log("checkSendFile()")

        NaLog.log("mArrUploadFile = $mArrUploadFile")

        // Counts every selected path, even missing ones, plus the files already attached according
        // to fileUploadInfo.
        val fileCount = mArrUploadFile.size + fileUploadInfo.getNowFileCount()

        val fileArray = java.util.ArrayList<File>()

        var totalSize = 0L// 선택하는 파일 사이즈

        // Only files that exist go into the extension and size checks and into the total size.
        for (filePath in mArrUploadFile) {
            val file = File(filePath)
            if (file.exists()) {
                fileArray.add(file)
                totalSize += file.length()
            }
        }

        // The size of files already attached is added, so the total limit covers both earlier and
        // new selections.
        totalSize += fileUploadInfo.getNowFileSize()

        NaLog.log("totalSize = $totalSize")

        val intent = Intent()

        // 금지된 확장자인지 체크
        if (checkUploadFileExtention(fileArray, fileUploadInfo.limitExtentionsList)) {
            NaLog.log("확장자 제한 오류")
            intent.putExtra("upload_error_value", "-1000")
            setResult(ConstDefine.ResultCode.UPLOAD_ERROR, intent)
            finish()
            return
        }
        // 제한된 파일 갯수인지 체크
        if (fileUploadInfo.isFileLimitCount == "Y" && fileUploadInfo.getFileLimitCount() != -1 && fileCount > fileUploadInfo.getFileLimitCount()) {
            NaLog.log("파일 개수 제한")

            intent.putExtra("upload_error_value", "-1001")
            setResult(ConstDefine.ResultCode.UPLOAD_ERROR, intent)
            finish()
            return
        }

        // 금지된 사이즈 용량인지 체크
        if (fileUploadInfo.isFileLimitSize == "Y" &&
            fileUploadInfo.getFileLimitSize() != -1L &&
            checkUploadFileSize(fileArray, fileUploadInfo.getFileLimitSize())) {
            NaLog.log("파일 용량 제한")

            intent.putExtra("upload_error_value", "-1002")
            setResult(ConstDefine.ResultCode.UPLOAD_ERROR, intent)
            finish()
            return
        }

        // 제한된 토탈 사이즈 용량인지 체크. (-1일 경우 제한 받지 않음)
        if (fileUploadInfo.getFileLimitTotalSize() != -1L &&
            totalSize > fileUploadInfo.getFileLimitTotalSize()) {
            NaLog.log("파일 총 용량 제한")
            NaLog.log("$totalSize > ${fileUploadInfo.fileLimitTotalSize}")

            intent.putExtra("upload_error_value", "-1002")
            setResult(ConstDefine.ResultCode.UPLOAD_ERROR, intent)
            finish()
            return
        }

        doWork()
    }

    /**
     * Splits the banned list on commas and compares entries exactly, so spaces or letter case in
     * the list must match the extension as returned. A null or empty list bans nothing, and a file
     * with an empty extension is never banned.
     */
    private fun checkUploadFileExtention(files: ArrayList<File>, banExtentions: String?): Boolean {
        NaLog.log("checkUploadFileExtention()")
        if (banExtentions == null || banExtentions.isEmpty()) {
            return false
        }
        val banExtensionArr = banExtentions.split(",").toTypedArray()
        for (file in files) {
            val extention = file.name.getExtensionName()
            NaLog.log("extention = $extention")

            if (extention.isNotEmpty() && banExtensionArr.contains(extention)) {
                NaLog.log("$extention == ${Arrays.toString(banExtensionArr)}")
                return true
            }
        }
        return false
    }

    /**
     * True as soon as one file is strictly larger than the limit; with a limit of 1000 bytes, a
     * 1000-byte file passes and a 1001-byte file fails.
     */
    private fun checkUploadFileSize(files: ArrayList<File>, banSize: Long): Boolean {
        NaLog.log("checkUploadFileSize()")
        NaLog.log("files = $files")

        for (file in files) {
            if (file.length() > banSize) {
                NaLog.log("${file.length()} > $banSize")
                return true
            }
        }
        return false
    }

    /**
     * Kept in the companion object, so the value is shared by every instance and outlives a
     * recreated screen in the same process.
     */
    companion object {
        /**
         * Written by takeImageButtonDidClick below API 24 and by processSelectVideoFile, and read
         * by processTakeImage below API 24.
         */
        var mFilePath: String? = null
    }
}
