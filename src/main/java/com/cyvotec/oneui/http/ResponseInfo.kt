package com.cyvotec.oneui.http

public open class ResponseInfo {

    public var resultCode: String? = "" // HTTP Call 결과코드 
    public var resultMsg: String? = ""  // HTTP Call 결과메시지 
    public var appVer: String? = ""  	// AppVersion
    public var updateYn: String? = "" 	// 업데이트여부
    public var empId: String? = null 	// 사번 or 도메인명
    public var statusCode: Int = -1     // http status code
    public var command: String? = null 	// command 명령
    public var clipboardConfig: ClipboardConfig? = null // 각사에서 내려오는 클립보드 환경설정 값

    override fun toString(): String {
        return "ResponseInfo(command=" + command + ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + ", appVer=" + appVer + ", updateYn=" + updateYn + ", empId=" + empId + ", statusCode=" + statusCode + ", clipboardConfig=" + clipboardConfig + ')'
    }


}
