package com.cyvotec.oneui.http

public class ResponsePushInfo : ResponseInfo() {

	public var deviceStatus: String? = null // 디바이스 등록상태
	public var noticeKind: Int = 0
	public var moduleKind: Int = 0
	public var gwVer: String? = null // 해당 도메인 G/W version 정보
	public var mPushVer: String? = null // 해당도메인 mPush version 정보
	public var serverErrMsg: String? = null // G/W server 내부 에러 메시지

	override fun toString(): String {
		return "ResponsePushInfo{" +
				"serverErrMsg='" + serverErrMsg + '\'' +
				", noticeKind=" + noticeKind +
				", gwVer='" + gwVer + '\'' +
				", mPushVer='" + mPushVer + '\'' +
				", moduleKind='" + moduleKind + '\'' +
				", resultCode='" + resultCode + '\'' +
				", resultMsg='" + resultMsg + '\'' +
				", empId='" + empId + '\'' +
				", statusCode=" + statusCode +
				", deviceStatus=" + deviceStatus +
				'}'
	}


}
