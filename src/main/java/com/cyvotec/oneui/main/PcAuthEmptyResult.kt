/*
 * Implements NAAppPassResult with empty success and fail handlers, so a result object can be
 * supplied whose outcome is ignored.
 */
package com.cyvotec.oneui.main

import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.http.ResponseInfo

class PcAuthEmptyResult() : NAAppPassManager.NAAppPassResult {

    override fun success(resultCode: String, responseInfo: ResponseInfo) {
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {
    }
}
