/*
 * Shared string and int constants for HTTP command names, result codes and error codes used by the
 * HTTP layer. The push command constants are what the push tasks store in the result object's
 * command field, so listeners can tell which request a result came from.
 */
package com.cyvotec.gwwebmsgr.http;

public class NAHttpDefine {
    public static final String CMD_MSGR_SERVERINFO = "CMD_MSGR_SERVERINFO";                //메신저 서버정보 가져오기

    // PUSH
    public static final String CMD_PUSH_LOGIN = "CMD_PUSH_LOGIN";
    public static final String CMD_PUSH_SETTINGINFO = "CMD_PUSH_SETTINGINFO";
    public static final String CMD_PUSH_LOGOUT = "CMD_PUSH_LOGOUT";
    public static final String CMD_PUSH_MOBL_NOTIINFO = "CMD_PUSH_MOBL_NOTIINFO";

    /**
     * The value lacks the CMD_ prefix its name has, so match on the constant rather than on a
     * typed-out string.
     */
    public static final String CMD_LANG_LIST_NEW = "LANG_LIST_NEW";      //언어 리스트 가져오기
    public static final String CMD_AFFILIATES_LIST = "AFFILIATES_LIST"; //계열사 리스트 가져오기

    /**
     * Result codes are strings, so "00" and "99" are compared as text, not as numbers.
     */
    public static final String SUCCESS    = "00";
    public static final String FALILD     = "99";

    public static final String ERROR_USER_NOT_EXIT = "01";          //사용자 정보가 정확하지 않습니다.
    public static final String ERROR_UNKNOWN_MOBILE_USER = "02";    //모바일 사용자로 등록되지 않았습니다.
    public static final String ERROR_PASSWORD_EXFIRED = "03";       //암호가 유효기간이 지났습니다.
    public static final String ERROR_DMDINFO_ERROR = "80";

    public static final String Y = "Y";
    public static final String N = "N";

    public static final String ERROR_404       = "-1";
    public static final String ERROR_500       = "-2";

    public static final String ERROR_NOT_FOUND = "-10";
    public static final String ERROR_NOT_PRINT = "-11";
    public static final String ERROR_UNKNOWN   = "-12";
    public static final String ERROR_WEBPAGE_NOT_AVAILABLE = "-13";
    public static final String ERROR_ERROR_PAGE = "-14";
    public static final String ERROR_CONNECTION_ERROR = "-15";

    public static final int ERROR_HTTPCODE = 1000;

    public static final int ERROR_CONNECTEXCEPTION = 1502;

    /**
     * Shares the value "01" with ERROR_USER_NOT_EXIT, so which meaning applies depends on the
     * request being handled.
     */
    public static final String NO_HOLIDAY_INFORMATION = "01";
    public static final String SUCCESS_HOLIDAY_INFORMATION = "0";

    public static final String GET_HOLIDAY_INFO_LIST = "GET_HOLIDAY_INFO_LIST";
}
