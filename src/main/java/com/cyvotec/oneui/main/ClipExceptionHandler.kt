/*
 * Logs an uncaught coroutine failure, including its message, every stack frame and every
 * suppressed exception, then tells the user with a long toast that clip sharing was cancelled. It
 * is installed as a context element under the key it receives, and the controller supplies both
 * the toast's context and its text.
 */
package com.cyvotec.oneui.main

import android.widget.Toast

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ClipExceptionHandler(key: CoroutineContext.Key<*>, val controller : NAClipViewController) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NaLog.log("CoroutineExceptionHandler\n" + exception.message)
        for(stack in exception.stackTrace) {
            NaLog.log("stackTrace "+ stack)
        }
        for(stack in exception.suppressed) {
            NaLog.log("suppressed "+ stack)
        }
        Toast.makeText(controller, controller.getString(R.string.clip_share_cancel), Toast.LENGTH_LONG).show();
    }

}
