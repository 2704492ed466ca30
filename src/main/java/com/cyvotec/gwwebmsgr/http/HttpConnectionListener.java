package com.cyvotec.gwwebmsgr.http;

/**
 * HTTP 요청 결과 리스너 (UI 스레드에서 호출된다)
 */
public interface HttpConnectionListener {

    void onHttpRequestSucess(ResponseInfo responseInfo, Object data);

    void onHttpRequestError(ResponseInfo responseInfo);
}
