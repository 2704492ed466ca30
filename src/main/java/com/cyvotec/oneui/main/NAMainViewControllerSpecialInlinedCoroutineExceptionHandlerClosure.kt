/*
 * CoroutineExceptionHandler element that only logs. It writes the exception message, then each
 * stack frame and each suppressed exception on its own log line, and never rethrows. The caller
 * supplies its context key.
 */
package com.cyvotec.oneui.main

import com.cyvotec.gwwebmsgr.common.NaLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class NAMainViewControllerSpecialInlinedCoroutineExceptionHandlerClosure(
    key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        NaLog.log("CoroutineExceptionHandler\n${exception.message}")
        exception.stackTrace.forEach {
            NaLog.log("stackTrace $it")
        }
        exception.suppressed.forEach {
            NaLog.log("suppressed $it")
        }
    }

}
