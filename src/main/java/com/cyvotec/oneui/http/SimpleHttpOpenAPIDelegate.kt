/*
 * Empty callbacks to override as needed; by default a failure is forwarded to onError.
 */
package com.cyvotec.oneui.http

public open class SimpleHttpOpenAPIDelegate: NAHttpOpenAPIDelegate {

    override fun onSuccess(responseInfo: ResponseInfo) {
    }

    override fun onFailure(responseInfo: ResponseInfo) {
        onError(responseInfo)
    }

    override fun onError(responseInfo: ResponseInfo) {
    }
}
