/*
 * Turns an Android share intent into a list of ShareData entries, serializes that list to JSON and
 * trims it to the items the user picked. getShareData reads ACTION_SEND or ACTION_SEND_MULTIPLE,
 * chooses a MIME type for each stream, and sends it to the text, file or thumbnail builder. Each
 * builder uses getMetaData and getPathFromUri to append one entry to dataList. The object keeps
 * cr, isShare and dataList as shared state, so getShareData must run before createSharedInfo or
 * filterSelectFile.
 */
package com.cyvotec.gwwebmsgr.common

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.cyvotec.framework.webkit.plugins.NAPluginShare
import com.cyvotec.oneui.common.getExtensionName
import com.cyvotec.oneui.common.toBase64
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object ShareFileManager {
    /**
     * Assigned only in getShareData, so the private builders and thumbnail helpers that read this
     * field must not run before that call.
     */
    lateinit var cr: ContentResolver
    @JvmStatic
    val shared: ShareFileManager = this
    /**
     * getShareData only ever sets this to true, so clear() is the only way back to false.
     */
    var isShare = false
    /**
     * Declared var because filterSelectFile replaces the whole list, not just its contents.
     */
    var dataList: MutableList<ShareData> = mutableListOf()

    fun clear() {
        isShare = false
        dataList.clear()
    }

    fun getShareData(intent: Intent?, context: Context): Boolean {
        NaLog.log("getShareData()")
        cr = context.contentResolver

        if (intent != null) {
            val action = intent.action
            var type = intent.type
            // Cleared on every non-null intent so entries never carry over between shares, while
            // isShare keeps its previous value.
            dataList.clear()

            if (Intent.ACTION_SEND == action) {
                isShare = true
                // If EXTRA_TEXT is missing, an empty string is passed and createTextData adds
                // nothing, but isShare is still true.
                if ("text/*" == type || "text/plain" == type || "text/location" == type){
                    val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                    createTextData(sharedText ?: "")
                }else{
                    //single resource
                    val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri?

                    if (uri != null) {
                        NaLog.log("uri = $uri, mime = ${cr.getType(uri)}")
                        // The type the resolver reports for the stream wins over the intent's
                        // declared type, and the item goes to the generic file branch if neither
                        // is known.
                        var mime = cr.getType(uri)
                        if (mime == null){
                            mime = type
                        }
                        if (mime == null) {
                            mime = ""
                        }
                        NaLog.log("최종 mime = $mime")
                        // Prefix match, so "image/png" or "video/mp4" gets a thumbnail entry and
                        // anything else becomes a plain file entry.
                        if(mime.startsWith("image/")) {
                            val thumnail = getImageThumbnail(uri)
                            createThumbnailData(uri, thumnail)
                        } else if (mime.startsWith("video/")) {
                            val thumbnail = getVedioThumbnail(uri)
                            createThumbnailData(uri, thumbnail)
                        }else{
                            createFileData(uri)
                        }
                    }

                }
            } else if (Intent.ACTION_SEND_MULTIPLE == action) {
                isShare = true
                //multiple resources

                val uris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)

                if (uris != null) {
                    // Null entries are skipped, and each URI falls back to the single intent type,
                    // which covers the whole batch.
                    for(uri in uris.filterNotNull()){
                        NaLog.log("-------------------------")
                        NaLog.log("mime = ${cr.getType(uri)}")
                        var mime = cr.getType(uri)
                        if (mime == null){
                            mime = type
                        }
                        if (mime == null) {
                            mime = ""
                        }
                        NaLog.log("최종 mime = $mime")
                        if(mime.startsWith("image/")) {
                            val thumnail = getImageThumbnail(uri)
                            createThumbnailData(uri, thumnail)
                        } else if (mime.startsWith("video/")) {
                            val thumbnail = getVedioThumbnail(uri)
                            createThumbnailData(uri, thumbnail)
                        }else{
                            createFileData(uri)
                        }
                    }
                }
            }
        }
        NaLog.log("create Share List size = ${dataList.size}\n$dataList")
        return isShare
    }

    private fun createTextData(text: String) {
        NaLog.log("createTextData()")
        if (text.isEmpty()) return

        var isUrl = try {
            URL(text)
            true
        } catch (e: MalformedURLException) {
            NaLog.log(e.toString())
            false
        }
        dataList.add(ShareData(type = if (isUrl) FileType.URL else FileType.TEXT, text = text))
    }


    private fun createFileData(uri: Uri) {
        NaLog.log("getFileData() uri = $uri")
        // The size is an Int, so a size of 0 or below means it could not be found and the item is
        // dropped silently.
        val (name, originSize) = getMetaData(cr, uri)

        if (originSize <= 0) {
            return
        }

        dataList.add(ShareData(type = FileType.FILE, uri = uri, name = name, ext = name.getExtensionName(), byteSize = originSize, filePath = getPathFromUri(cr, uri) ))
    }


    /** 파일 공유시 썸네일 정보를 생성한다. */
    private fun createThumbnailData(uri: Uri, thumbnail: Bitmap?) {
        NaLog.log("createThumbnailData()")
        // A missing thumbnail is only logged, and the entry is still added with an empty
        // base64Data.
        if (thumbnail == null) {
            NaLog.log("thumbnail == null")
        }
        val (filename, originSize) = getMetaData(cr, uri)
        if (originSize <= 0) {
            return
        }
        var base64thmnail = ""
        var thumnailSize = 0
        thumbnail?.let {
            val bitmapArray = BitmapUtil.bitmapToByteArray(thumbnail,60)
            // The byte count is kept only for the log lines below.
            thumnailSize = bitmapArray?.size ?: 0
            base64thmnail = bitmapArray.toBase64()
        }
        NaLog.log("thumbnail bitmapArray = $thumnailSize")
        NaLog.log("thumbnail size = ${thumnailSize / 1024} KB")
        NaLog.log("originSize = $originSize")
        // kbSize uses integer division, e.g. 1,500,000 bytes gives 1464.
        dataList.add(ShareData(type = FileType.THUMBNAIL, uri = uri, name = filename, ext = filename.getExtensionName(), byteSize = originSize, kbSize = (originSize / 1024), base64Data = base64thmnail, filePath = getPathFromUri(cr, uri)))
    }

    /**
     * Builds {"sharedType", "body": [...]} from dataList. Each item overwrites sharedType, so the
     * last item decides it, e.g. TEXT then FILE gives "file". An empty list yields only an empty
     * body, and an exception leaves whatever was built so far.
     */
    fun createSharedInfo(): JSONObject {
        NaLog.log("createSharedInfo()")
        val sharedInfo = JSONObject()
        try {
            var body = JSONArray()
            for (item in dataList) {
                val jsonObject = JSONObject()
                when(item.type) {
                    FileType.TEXT -> {
                        sharedInfo.put("sharedType", "text")
                        jsonObject.put("text", item.text )
                    }
                    FileType.URL -> {
                        sharedInfo.put("sharedType", "text")
                        jsonObject.put("url", item.text )
                    }
                    FileType.THUMBNAIL -> {
                        sharedInfo.put("sharedType", "file")
                        jsonObject.put("name", item.name )
                        jsonObject.put("ext", item.ext )
                        jsonObject.put("size", item.byteSize )
                        // The thumbnail key is left out when no thumbnail was made, so readers
                        // must treat it as optional.
                        if (item.base64Data.isNotEmpty()) {
                            jsonObject.put("thumbnail", item.base64Data)
                        }
                    }
                    FileType.FILE -> {
                        sharedInfo.put("sharedType", "file")
                        jsonObject.put("name", item.name )
                        jsonObject.put("ext", item.ext )
                        jsonObject.put("size", item.byteSize )
                    }
                    else -> {}
                }
                body.put(jsonObject)
            }
            sharedInfo.put("body", body )
        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
        return sharedInfo
    }

    private fun getVedioThumbnail(uri: Uri): Bitmap? {
        val path = getPathFromUri(cr, uri)
        // Video thumbnails need a real file path from the _data column; without one the entry has
        // no thumbnail.
        if(path.isEmpty()) return null

        // extractThumbnail scales and center-crops to exactly 100x100, and the image path uses the
        // same size.
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND), 100, 100)
    }

    private fun getImageThumbnail(uri: Uri): Bitmap? {
        return ThumbnailUtils.extractThumbnail(BitmapUtil.getBitmapFromUri(uri, cr), 100, 100)
    }

    @JvmStatic
    fun getMetaData(cr: ContentResolver, uri: Uri): Pair<String, Int> {
        NaLog.log("getMetaData uri: $uri")
        val uriString = uri.toString()
        if (uriString.startsWith("file://")) {
            val file = File(uri.path)
            NaLog.log("file.size = ${file.length()}")
            NaLog.log("file.name = ${file.name}")
            // A Long length above Int.MAX_VALUE wraps when converted, so the returned size can be
            // wrong for very large files.
            return Pair(file.name, file.length().toInt())
        }

        var displayName = ""
        var size = 0
        try {
            cr.query(uri, null, null, null, null, null)
        } catch (e: Exception) {
            NaLog.log(e.toString())
            null
        }?.use {
            if (it.moveToFirst()) {
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                displayName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                NaLog.log("Display Name: " + displayName)
                if (!it.isNull(sizeIndex)) {
                    val sizeStr = it.getString(sizeIndex)
                    // The size is read as text and parsed, so a non-numeric value gives 0.
                    size = sizeStr?.toIntOrNull() ?: 0
                }
            }
        }
        if (displayName.isNotEmpty() && size > 0) {
            return Pair(displayName, size)
        }

        if (displayName.isEmpty()) {
            displayName = uriString.substring(uriString.lastIndexOf("/") + 1)
        }

        try {
            cr.openFileDescriptor(uri, "r")?.run{
                // statSize is -1 when the descriptor is not a regular file, which fails the size
                // check and moves on to the asset descriptor.
                size = statSize.toInt()
            }
        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
        if (displayName.isNotEmpty() && size > 0) {
            return Pair(displayName, size)
        }

        try {
            cr.openAssetFileDescriptor(uri, "r")?.run{
                size = declaredLength.toInt()
            }
        } catch (e: Exception) {
            NaLog.log(e.toString())
        }

        return Pair(displayName, size)
    }

    /**
     * Returns the _data column of the first row. It returns "" when the query throws, returns
     * null, has no rows or has no such column.
     */
    fun getPathFromUri(cr: ContentResolver, uri: Uri): String {
        NaLog.log("getPathFromUri uri = $uri")
        return try {
            cr.query(uri, null, null, null, null)
        } catch (e: Exception) {
            NaLog.log(e.toString())
            null
        }?.use {
            var path = ""
            if (it.moveToNext()) {
                val index = it.getColumnIndex("_data")
                path = if (index >= 0) {
                    it.getString(index)
                } else {
                    ""
                }
            }
            NaLog.log("path = $path")
            return@use path
        }
            ?: ""
    }


    /**
     * Keeps only entries whose name equals a selected item's name, in the order of selectedList. A
     * selected name with no match is dropped, and only the first entry with a matching name is
     * used. A null or empty selection clears everything.
     */
    fun filterSelectFile(selectedList: List<NAPluginShare.ShareFileItem>?): List<ShareData> {
        NaLog.log("filterSelectFile()")

        if (selectedList.isNullOrEmpty()) {
            NaLog.log("dataList.clear()")
            dataList.clear()
            return dataList
        }

        val tempList = mutableListOf<ShareData>()

        for (item in selectedList) {
            var shareItem: ShareData?  = null
            for(shareFile in dataList) {
                NaLog.log("${item.name} == ${shareFile.name}")
                if (item.name == shareFile.name){
                    shareItem = shareFile
                    break
                }
            }
            shareItem?.run {
                tempList.add(this)
            }
        }
        // The list is replaced rather than edited in place, so lists returned earlier keep their
        // old contents; the returned list is the live dataList.
        dataList = tempList
        dataList.forEachIndexed { i, data ->
            NaLog.log("[$i] ${data.name} ${data.byteSize}")
        }
        return dataList
    }
}
