/*
 * Maps FIDO result codes to enum constants, each holding a numeric code, a four-digit text code, a
 * default Korean message and an Android string resource id. The companion object turns a text code
 * back into a constant and offers OX-prefixed aliases for four of the constants.
 */
package com.cyvotec.naonpasslib.fido.datastore

import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.fido.common.NAFidoLog

/**
 * The codeText repeats the hex digits of code as text, so 0x1011 pairs with "1011". The
 * errorMessageId defaults to 0, and only SUCCESS leaves it at that default, so a reader of this
 * field sees 0 when there is no resource.
 */
enum class FidoError(private var code : Int, var codeText: String,  var errorMessage: String, var errorMessageId : Int = 0) {

    SUCCESS(0x0000, "0000", "성공"),
    USER_CANCEL(0x1001, "1001", "사용자가 취소하였습니다.",R.string.fido_err_user_cancelled),
    CERT_NOT_REGISTERED(0x1003, "1003", "생체인증이 등록되지 않았습니다.",R.string.fido_err_1003),
    LOCAL_AUTHENTICATOR_NOT_REGISTERED(0x1004, "1004", "로컬에 인증장치가 등록되지 않았습니다.", R.string.fido_err_1004),
    LOCAL_CERTIFICATE_ERROR(0x1005, "1005", "로컬 인증서 오류", R.string.fido_err_1005),
    TOKEN_NOT_EXIST(0x1006, "1006", "토큰이 존재하지 않습니다.", R.string.fido_err_1006),
    PATTERN_AUTH_COUNT(0x1010, "1010", "패턴이 5회이상 틀렸습니다. 잠시후 다시 시도해주세요!",R.string.fido_err_pattern_auth_count),
    PIN_AUTH_COUNT(0x1011, "1011", "핀번호가 5회이상 틀렸습니다. 잠시후 다시 시도해주세요!",R.string.fido_err_pin_auth_count),

    ALLOWED_AUTHENTICATOR_MISMATCH(0x1100, "1100", "허용된 인증장치가 아닙니다.",R.string.fido_err_1100),



    FP_NOT_ENROLL(0x2002, "2002" , "지문이 등록되어 있지 않습니다.", R.string.fido_err_fp_not_enroll),
    FP_NOT_SUPPORTED(0x2003, "2003" , "지문을 지원하지않는 단말기입니다.", R.string.fido_err_fp_not_supported),
    FP_LOCKOUT(0x2004, "2004" , "지문이 5회이상 틀렸습니다. 30초 후 다시 시도해주세요!", R.string.fido_err_fp_auth_count),
    FP_LOCKOUT_PERMANENT(0x2005, "2005" , "지문센서가 사용 중지되었습니다. 잠금 해제 후 사용해주세요.", R.string.fido_error_lockout_permanent),
    FP_CANCELED(0x2006, "2006" , "지문인증 장치 사용이 취소되었습니다.", R.string.fingerprint_err_cancelled),
    SERVER_CONNECTION_FAILED(0x9998, "9998", "서버접속이 원할하지 않습니다. 잠시후 다시 시도하여 주십시오",R.string.fido_err_fp_9998),
    AUTH_ERROR_OCCURRED(0x9999, "9999", "인증 중 오류가 발생하였습니다.",R.string.fido_err_fp_9999);


    /**
     * Prints only the text code and the default message; the numeric code and the resource id are
     * left out.
     */
    override fun toString(): String {
        return "FidoError(codeText='$codeText', errorMessage='$errorMessage')"
    }

    companion object {
        /**
         * These aliases are the same instances as the named constants, so equality checks and when
         * branches treat them alike.
         */
        val OX0000 = SUCCESS
        val OX1100 = ALLOWED_AUTHENTICATOR_MISMATCH
        val OX9998 = SERVER_CONNECTION_FAILED
        val OX9999 = AUTH_ERROR_OCCURRED

        /**
         * Logs the input, then matches the exact string, so "1001" gives USER_CANCEL. Any other
         * string gives AUTH_ERROR_OCCURRED, including "9998", "9999" and " 1001" with its leading
         * space.
         */
        fun parse(code : String) : FidoError {
            NAFidoLog.log("parse code = $code")

            return  when(code) {
                "0000" -> SUCCESS
                "1001" -> USER_CANCEL
                "1003" -> CERT_NOT_REGISTERED
                "1004" -> LOCAL_AUTHENTICATOR_NOT_REGISTERED
                "1005" -> LOCAL_CERTIFICATE_ERROR
                "1006" -> TOKEN_NOT_EXIST
                "1010" -> PATTERN_AUTH_COUNT
                "1011" -> PIN_AUTH_COUNT
                "1100" -> ALLOWED_AUTHENTICATOR_MISMATCH
                "2002" -> FP_NOT_ENROLL
                "2003" -> FP_NOT_SUPPORTED
                "2004" -> FP_LOCKOUT
                "2005" -> FP_LOCKOUT_PERMANENT
                "2006" -> FP_CANCELED
                else -> AUTH_ERROR_OCCURRED
            }
        }
    }




}
