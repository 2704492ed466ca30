package com.cyvotec.naonpasslib.fido.http

object Operation {
    /**
     * 등록 시작.
     */
    const val REG = 0

    /**
     * 등록 완료
     */
    const val REG_COMPLETE = 3

    /**
     * 등록 FacetIDs 목록 Request
     */
    const val REG_FACETLIST = 1

    /**
     * 등록 FacetIDs 목록 Response
     */
    const val REG_RESPONSE = 2

    /**
     * 인증 시작.
     */
    const val AUTH = 4

    /**
     * 인증 FacetIDs 목록 Request
     */
    const val AUTH_FACETLIST = 5

    /**
     * 인증 FacetIDs 목록 Response
     */
    const val AUTH_RESPONSE = 6

    /**
     * 인증 완료
     */
    const val AUTH_COMPLETE = 7

    /**
     * 등록 해제
     */
    const val DEREG = 8

    /**
     * 등록 해제 완료
     */
    const val DEREG_COMPLETE = 9

    /**
     * 인증서 목록 조회
     */
    const val GETAUTHENTICATORS = 10
}
