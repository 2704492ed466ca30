/*
 * Holds result codes that response handling compares against. Most of them are strings, but
 * ERROR_CONNECTEXCEPTION and ERROR_UNKNOWN_HOST are Ints, so they match only Int values.
 */
package com.cyvotec.oneui.http

public object NAHttpDefine {
    /** HTTP Response Result Code  */
    public const val SUCCESS_LOGIN: String = "200"
    /**
     * Differs from SUCCESS_LOGIN, so a check must use the code that belongs to that API.
     */
    public const val SUCCESS: String = "00"
    public const val FALILD: String = "99"
    public const val ERROR_USER_NOT_EXIT: String = "01"
    public const val ERROR_UNKNOWN_MOBILE_USER: String = "02"

    public const val ERROR_TEMP_PASSWORD_EXFIRED: String = "1004"
    public const val ERROR_PASSWORD_EXFIRED: String = "1003"

    public const val Y: String = "Y"
    public const val N: String = "N"

    //http에서 발생하는 에러
    public const val ERROR_404: String = "-1"
    public const val ERROR_500: String = "-2"
    public const val ERROR_CONNECTEXCEPTION: Int = 1502
    public const val ERROR_UNKNOWN_HOST: Int = 1501
    public const val ERROR_NOT_FOUND: String = "-10"
    public const val ERROR_NOT_PRINT: String = "-11"
    public const val ERROR_UNKNOWN: String = "-12"
    public const val ERROR_WEBPAGE_NOT_AVAILABLE: String = "-13"
    public const val ERROR_ERROR_PAGE: String = "-14"
    public const val ERROR_CONNECTION_ERROR: String = "-15"

    // Mdm 쪽에서 발생하는 에러
    public const val ERROR_MDMINFO_ERROR: String = "80"
    public const val ERROR_FIDO_LOGIN_ERROR: String = "82"
    public const val ERROR_FIDO_JWT_ERROR: String = "81"

    //holiday
    public const val SUCCESS_HOLIDAY_INFORMATION: String = "0"
    /**
     * Has the same value as ERROR_USER_NOT_EXIT, so what "01" means depends on which response is
     * being checked.
     */
    public const val NO_HOLIDAY_INFORMATION: String = "01"


}
