/*
 * Links AAID code strings to authenticator entries with their name and icon resources. parse and
 * code convert between a code and an entry, and NOTTHING stands for an unknown code and the empty
 * string. data is a mutable property on enum singletons, so its value is shared by every user of
 * the entry.
 */
package com.cyvotec.naonpasslib.fido.datastore

import com.cyvotec.naonpasslib.R

enum class FIDO_AUTHENTICATOR(val code: String, val nameRes: Int, val iconRes: Int, var data: String = ""){
    NOTTHING("", 0, 0),
    FINGERPRINT("0000#0002", R.string.fido_authenticator_fp0, R.drawable.fido_bt_finger),
    PASSCODE("0000#0004", R.string.fido_authenticator_pin, R.drawable.fido_bt_pin),
    PATTERN("0000#0008", R.string.fido_authenticator_pattern, R.drawable.fido_bt_pattern);

    companion object{
        /**
         * Any unmatched string, including "", gives NOTTHING.
         */
        fun parse(code: String):FIDO_AUTHENTICATOR {
            return when(code){
                "0000#0002" -> FINGERPRINT
                "0000#0004" -> PASSCODE
                "0000#0008" -> PATTERN
                else -> NOTTHING
            }
        }

        /**
         * Gives the same string as the entry's code property for all four entries, including ""
         * for NOTTHING.
         */
        fun code(obj: FIDO_AUTHENTICATOR): String {
            return when(obj){
                FINGERPRINT -> "0000#0002"
                PASSCODE -> "0000#0004"
                PATTERN -> "0000#0008"
                else -> ""
            }
        }
    }

}
