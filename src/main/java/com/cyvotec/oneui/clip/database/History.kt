package com.cyvotec.oneui.clip.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "clip_table")
data class History(
    @PrimaryKey @ColumnInfo(name = "uuid") val uuid: String, // text, image
    @ColumnInfo(name = "time") val time: Long = 0, // text, image
    @ColumnInfo(name = "text") val text: String = "", // text
    @ColumnInfo(name = "html") val html: String = "", // "text/html"
    @ColumnInfo(name = "uri") val uri: String = "",  // image, "mime type"
    @ColumnInfo(name = "filename") val filename: String = "",  // image
    @ColumnInfo(name = "path") val path: String = "",  // image
    @ColumnInfo(name = "content_type") val contentType: String = "", // text / image - mime type, content type
    @ColumnInfo(name = "size") val size: Long = 0, // text / image
    @ColumnInfo(name = "state") val state: Int = HState.LOCAL.ordinal, // 상태 LOCAL UPLOAD downloadFail downloadSuccess
    @ColumnInfo(name = "pinned") var pinned: Boolean = false, // pinned 여부
    @ColumnInfo(name = "download_url") var downloadUrl: String = ""
)
