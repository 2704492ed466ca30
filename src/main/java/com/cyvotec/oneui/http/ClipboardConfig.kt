package com.cyvotec.oneui.http

data class ClipboardConfig(
    //저장갯수 제한, 0인경우 무제한
    var saveMaxLen: Int = 0,

    //최상단 고정 제한
    var topFiexedMaxLen: Int = 0,

    //업로드 허용 파일 크기, 0인 경우 무제한, 단위는 byte
    var uploadMaxSize: Long = 0,

    //업로드 가능한 확장자 ex) {"xlsx", "xls"}
    var limitExtentions: Set<String> = mutableSetOf()
)
