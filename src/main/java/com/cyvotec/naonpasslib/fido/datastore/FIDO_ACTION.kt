/*
 * Each entry carries a fully qualified intent action string in its action property, separate from
 * the entry's own name.
 */
package com.cyvotec.naonpasslib.fido.datastore

enum class FIDO_ACTION(val action: String) {
    register("com.cyvotec.naonpasslib.fido.register"),  // 등록

    authentication("com.cyvotec.naonpasslib.fido.autentication"),  // 인증

    deregister("com.cyvotec.naonpasslib.fido.deregister"),  // 해지

    authwebview("com.cyvotec.naonpasslib.fido.authwebview"),

    authenticationForPC("com.cyvotec.naonpasslib.fido.authenticationForPC"),

    getAuthenticator("com.cyvotec.naonpasslib.fido.getAuthenticator")
}
