package com.cyvotec.oneui.clip.workers

/** 클립보드에 넣을 자료의 종류 */
enum class ClipType {
    TEXT,
    HTML,
    File
}
