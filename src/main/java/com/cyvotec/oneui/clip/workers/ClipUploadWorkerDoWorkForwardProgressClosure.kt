/*
 * Forwards each upload progress value posted to the LiveData to the worker's setProgressAsync
 * under the key "Progress".
 */
package com.cyvotec.oneui.clip.workers

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope

/** Forwards upload progress from [liveData] to the worker's progress data. */
internal class ClipUploadWorkerDoWorkForwardProgressClosure(
    private val worker: ClipUploadWorker,
    private val liveData: MutableLiveData<Float>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // LiveData requires observeForever to be called on the main thread, and the observer stays
        // registered after invoke returns.
        liveData.observeForever { progress ->
            worker.setProgressAsync(worker.workDataInfo("Progress" to progress))
        }
    }
}
