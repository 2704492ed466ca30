package com.cyvotec.oneui.http

/**
 * 클립보드 업로드 요청결과
 *
 */
data class ClipUploadInfo (
    var resultCode: String = "", //결과 코드
    var resultMsg: String = "",  //결과 메시지
    var uuid: String = ""        //세션키
)
