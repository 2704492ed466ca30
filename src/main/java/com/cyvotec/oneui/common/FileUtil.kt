/*
 * Holds file helpers for sharing and saving content. saveFromUri gets a display name from
 * ShareFileManager, makes a non-clashing File in the target directory through newCreateFile, then
 * copies the source bytes into it. insertMediaStore registers a saved file in the MediaStore
 * collection that matches its MIME type, and falls back to getFileUri when no collection fits.
 * saveText writes a string straight to a given File.
 */
package com.cyvotec.oneui.common

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.ShareFileManager
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat

object FileUtil {

    fun getFileUri(context: Context, file: File): Uri {
        // On API 24 and up a content URI is built through FileProvider with this authority, which
        // must match the provider declared for the app; older versions get a plain file URI.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "com.cyvotec.gwwebmsgr.provider", file)
        } else {
            Uri.fromFile(file)
        }
        return uri
    }

    // same name file preprocessing
    fun newCreateFile(dir: File, name: String): File {
        NaLog.log("newCreateFile() dir = $dir, name = $name")

        // Each of - / < > * " : ? | becomes an underscore, so "a-b:c.txt" becomes "a_b_c.txt".
        val replacedName = """[-/<>*":?|]""".toRegex().replace(name, "_");
        NaLog.log("newName = $replacedName")

        val formatter = SimpleDateFormat("yyMMddHHmmss")
        val format = formatter.format(System.currentTimeMillis())

        var file = File(dir, replacedName)
        // On a clash, "_" plus the 12-digit timestamp goes before the extension. A name with no
        // extension gets no trailing dot.
        if (file.exists()) {
            // The pattern has no % specifiers, so String.format returns the timestamp text
            // unchanged.
            file = File(dir, file.nameWithoutExtension + "_" + String.format(format, System.currentTimeMillis()) + if (file.extension.isNotEmpty()) "." + file.extension else "")
        }
        return file
    }

    fun saveText(file: File, text: String): File? {
        NaLog.log("saveText() file = $file")
        try {
            // This overwrites any existing content with the UTF-8 bytes of the text. Any exception
            // is logged and yields null.
            FileOutputStream(file.absolutePath).use {
                it.write(text.toByteArray())
            }
            return file
        } catch (e: Exception) {
            NaLog.log("$e")
        }
        return null
    }

    fun saveFromUri(context: Context, uri: Uri, dir: String): File? {
        NaLog.log("saveFromUri() uri = $uri, dir = $dir")

        val contentResolver = context.getContentResolver()
        val (displayName, size) = ShareFileManager.getMetaData(contentResolver, uri)

        val f = File(dir)
        // The directory chain is created on demand before a name is picked inside it.
        if (!f.exists()) {
            f.mkdirs()
        }

        val file = FileUtil.newCreateFile(f, displayName)
        NaLog.log("file = $file")

        val output = file.absolutePath

        try {
            val afd: AssetFileDescriptor? = context.contentResolver.openAssetFileDescriptor(uri, "r")
            // If the provider returns no descriptor, nothing is copied, yet the new File path is
            // still returned.
            afd?.use {
                val filedescriptor: FileDescriptor = it.fileDescriptor
                val fis = FileInputStream(filedescriptor)
                val fos = FileOutputStream(output)
                // The bytes are copied in 4096-byte chunks until read returns -1 at end of stream.
                val data = ByteArray(4096)
                var count: Int = fis.read(data)
                while (count != -1) {
                    fos.write(data, 0, count)
                    count = fis.read(data)
                }
                fos.flush()
                fos.close()
                fis.close()
            }
        } catch (e: Exception) {
            NaLog.log("saveFromUri >>>")
            NaLog.log("$e")
            return null
        }
        return file
    }

    fun insertMediaStore(context: Context, uri: Uri, file: File): Uri? {
        val resolver = context.contentResolver
        // An unknown type becomes an empty string. That matches no media prefix, so it falls to
        // the Downloads or file-URI branch.
        val type: String =  resolver.getType(uri)?:""

        return insertMediaStore(context, type, file)
    }

    fun insertMediaStore(context: Context, mimeType: String, file: File): Uri? {
        val resolver = context.contentResolver

        var uri: Uri? = null

        val values = ContentValues(2)
        // The collection is chosen by MIME prefix, such as "image/png" going to Images. The DATA
        // column carries the file's absolute path.
        if (mimeType.startsWith("image")) {
            values.apply {
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.DATA, file.absolutePath)
            }
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else if (mimeType.startsWith("video")) {
            values.apply {
                put(MediaStore.Video.Media.MIME_TYPE, mimeType)
                put(MediaStore.Video.Media.DATA, file.absolutePath)
            }
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } else if (mimeType.startsWith("audio")) {
            values.apply {
                put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
                put(MediaStore.Audio.Media.DATA, file.absolutePath)
            }
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            values.apply {
                put(MediaStore.Downloads.MIME_TYPE, mimeType)
                put(MediaStore.Downloads.DATA, file.absolutePath)
            }
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        } else {
            // no MediaStore collection for other types before API 30
            uri = FileUtil.getFileUri(context, file)
        }
        // The result is null when the resolver insert fails.
        return uri
    }
}
