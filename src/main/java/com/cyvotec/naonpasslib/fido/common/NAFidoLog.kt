/*
 * Debug logger that, only while _globalLog is true, appends timestamped messages to a text file at
 * the external storage root and mirrors them to Logcat. File write failures go only to Logcat, so
 * callers never see them.
 */
package com.cyvotec.naonpasslib.fido.common

import android.os.Environment
import android.util.Log
import com.cyvotec.naonpasslib.fido._globalLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object NAFidoLog {
    private const val TAG = "NAFidoLog"

    /**
     * Resolved once, when the object is first used.
     */
    private val ROOT = Environment.getExternalStorageDirectory().absolutePath
    private const val LOGFILE_NAME = "mobile_log_android.txt"

    fun logT(str: String) {
        if (_globalLog) {  // 디버그 로그
            writeLog(str)
            Log.i(TAG, str)
        }
    }

    fun log(str: String) {
        if (_globalLog) {    // 디버그 로그
            writeLog(str)
            Log.d(TAG, str)
        }
    }

    /**
     * Unlike log and logT, this does not check _globalLog.
     */
    fun writeLog(str: String) {

        val cal = Calendar.getInstance()
        val dt = cal.time
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)
        val logTime = String.format("%s, %s\n", sdf.format(dt), str)

        val logFile = File(ROOT, LOGFILE_NAME)

        try {
            // Append mode keeps earlier entries; use closes the stream even if write throws.
            FileOutputStream(logFile, true).use { fos -> fos.write(logTime.toByteArray()) }
        } catch (e: IOException) {
            Log.i(TAG, e.toString())
        }

    }
}
