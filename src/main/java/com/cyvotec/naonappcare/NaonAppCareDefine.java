/*
 * Constants shared by the manager and its callers: the type codes passed to appCareCheckResult,
 * negative error codes, the default gateway settings, and the string result codes compared against
 * native and server responses.
 */
package com.cyvotec.naonappcare;

public class NaonAppCareDefine {
	
	/**
	 * These type codes are the first argument of appCareCheckResult and tell the listener which
	 * check finished.
	 */
	public static final int NAC_TYPE_APP_UPDATE_CHECK		= 1;		// 업데이트 체크
	public static final int NAC_TYPE_APP_CARE_CHECK			= 2;		// 안전성 체크
	public static final int NAC_TYPE_ROOTING_CHECK			= 3;		// 루팅 체크
	
	public static final int NAC_ERR_CONNECTION_TIMEOUT		= -1;		// 타임아웃 
	public static final int NAC_ERR_NETWORK_ERROR			= -2;		// 네트웍 오류
	public static final int NAC_ERR_SERVER_ERROR			= -3;		// 서버 오류 발생
	public static final int NAC_ERR_LIB_INFO_SETTING_ERROR  = -4;		// 초기값 오류
	public static final int NAC_ERR_NOTUSE_FORGERY			= -5;		// 위변조 발생
	public static final int NAC_ERR_ROUTING_DETECTION		= -10;		// 루팅 
	public static final int NAC_ERR_PARSING_ERROR			= -11;		// JSON parsing Error
	
	
	/**
	 * setContexts falls back to this domain when its gateway argument is null or empty.
	 */
	public static final String NAC_GW_DOMAIN				= "gateway.example";
	public static final String NAC_GW_PORT					= "443";
	public static final boolean NAC_GW_SUPPORT_SSL			= true;
	
	public static final String NAC_LIB_VERSION				= "1.0.0";
		
	// APP ID 관련
	public static final String NAC_APPID_NAME 				= "APP_ID_PLACEHOLDER"; 
	
	// 업데이트 유무
	public static final String NAC_APP_NO_UPDATE	= "N";
	public static final String NAC_APP_UPDATE_EXIST	= "Y";
	/**
	 * updateApp delivers the update bundle only when the result equals this code; it is separate
	 * from the Y/N values above.
	 */
	public static final String NAC_APP_UPDATE_SUCCESS	= "00";
	
	// 안전성 유무
	public static final String NAC_APP_CARE_CHECK_RESULT_SUCCESS = "00";
	public static final String NAC_APP_CARE_CHECK_RESULT_MODIFIYED = "01";
	public static final String NAC_APP_CARE_CHECK_RESULT_SERVER_ERROR = "02";
	/**
	 * This value is a string, and checkApp2 treats it like success by passing it through
	 * appCareCheckResult instead of the error callback.
	 */
	public static final String NAC_APP_CARE_CHECK_RESULT_NOTUSE_FORGERY = "-5";
	
	// 루팅 유무
	public static final String NAC_APP_ROOTING_CHECK_RESULT_SUCCESS = "00";
	/**
	 * checkApp1 compares only against SUCCESS, so any other native result, this one included, is
	 * reported as rooting detected.
	 */
	public static final String NAC_APP_ROOTING_CHECK_RESULT_ROOTED = "01";
	
	/**
	 * Sent with NAC_ERR_ROUTING_DETECTION as the error message.
	 */
	public static final String NAC_ERR_ROUTING_DETECTION_MESSAGE = "루팅탐지";
	
	
}
