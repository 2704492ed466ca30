/*
 * Pairs a clip_table row's uuid and state, as getUuidList selects them.
 */
package com.cyvotec.oneui.clip.database

data class HistoryUuid (
    val uuid: String = "",
    val state: Int = HState.LOCAL.ordinal
)
