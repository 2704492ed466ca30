package com.cyvotec.oneui.filedownload

/**
 * 파일 다운로드 Callback listener
 *
 */
interface OnFileDownloadListener {
    /**
     * 다운로드 상태
     *
     * @param status 다운로드 상태 코드
     * @param downloadIndex 다운로드 항목 인덱스
     * @param percent 다운로드 퍼센트
     */
    fun onDownloadStatus(status: Int, downloadIndex: Int, percent: Int)

    /**
     * 다운로드 취소
     */
    fun onDownloadCanceled(downloadIndex: Int)
}
