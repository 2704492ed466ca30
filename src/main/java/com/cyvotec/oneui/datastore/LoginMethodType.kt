/*
 * Five login methods as plain constants: idpw and four bio_ variants.
 */
package com.cyvotec.oneui.datastore

enum class LoginMethodType {
    idpw, bio_faceid, bio_fingerprint, bio_passcode, bio_pattern
}
