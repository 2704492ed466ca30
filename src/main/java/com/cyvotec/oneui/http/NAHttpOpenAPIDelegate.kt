/*
 * Receives the outcome of an HTTP task, with its response info.
 */
package com.cyvotec.oneui.http

public interface NAHttpOpenAPIDelegate {

    public fun onSuccess(responseInfo: ResponseInfo)

    public fun onFailure(responseInfo: ResponseInfo)

    public fun onError(responseInfo: ResponseInfo)

}
