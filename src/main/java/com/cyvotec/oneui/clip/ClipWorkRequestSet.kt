/*
 * Pairs a string uuid with a WorkManager WorkRequest, with equality compared over both values.
 */
package com.cyvotec.oneui.clip

import androidx.work.WorkRequest

data class ClipWorkRequestSet(val uuid: String, val request: WorkRequest)
