package com.cyvotec.oneui.http

/**
 * 클립보드 다운로드 요청결과
 *
 **/
data class ClipDownloadInfo(
    var resultCode: String = "",       //결과 코드
    var resultMsg: String = "",        //결과 메시지
    var uuid: String = "",             //세션키
    var string: String = "",           //텍스트타입 클립 문자열
    var html: String = "",             //HTML타입 클립
    var infoClip: ClipFileInfo = ClipFileInfo() //File타입 클립 정보
)
