/*
 * Collects the relative server paths for FIDO registration, authentication, deregistration and
 * authenticator listing. Registration and authentication each have one path for the request and
 * another for the response.
 */
package com.cyvotec.naonpasslib.fido.datastore

object URL {

    const val reqRegister = "/ekp/service/openapi/IF_HAPP_FIDO_001_reqRegister"
    const val reqRegisterResponse = "/ekp/service/openapi/IF_HAPP_FIDO_002_reqRegisterResponse"
    const val reqAuth = "/ekp/service/openapi/IF_HAPP_FIDO_004_reqAuthentication"
    const val reqAuthResponse = "/ekp/service/openapi/IF_HAPP_FIDO_005_reqAuthenticationResponse"
    const val reqDeRegister = "/ekp/service/openapi/IF_HAPP_FIDO_006_reqDeregister"
    const val getAuthenticators = "/ekp/service/openapi/IF_HAPP_FIDO_009_getAuthenticators"

}
