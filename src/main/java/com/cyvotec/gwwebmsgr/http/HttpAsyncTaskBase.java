package com.cyvotec.gwwebmsgr.http;

import kr.co.cyvotec.util.ThreadedAsyncTask;

/**
 * HTTP 요청 작업의 기반 클래스: 파라미터(String...)를 받아 결과 문자열을 돌려준다.
 */
public abstract class HttpAsyncTaskBase extends ThreadedAsyncTask<String, Void, String> {

    /** 요청한 URL */
    protected String requestUrl;

    /** 서버 응답 본문 */
    protected String responseString;
}
