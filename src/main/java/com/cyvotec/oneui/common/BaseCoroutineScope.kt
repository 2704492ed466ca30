package com.cyvotec.oneui.common

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 화면/서비스 단위 코루틴 스코프 (job + 예외 처리기, 종료 시 releaseCoroutine)
 */
interface BaseCoroutineScope : CoroutineScope {
    val job: Job
    val coroutineExceptionHandler: CoroutineExceptionHandler

    fun releaseCoroutine()
}
