package com.cyvotec.oneui.http

/**
 * 클립보드 다운로드 결과 파일 클립의 경우 파일 정보
 *
 **/
data class ClipFileInfo (
    var contentType: String = "", //파일의 mime타입
    var fileName: String = "",    //파일명
    var url: String = "",         //서버의 다운로드 url
    var size: Long = 0L, 		  //파일 크기
    var path: String = ""         //저장경로
)
