package com.cyvotec.oneui.upload;

/**
 * 업로드 진행 상황을 연동하기 위한 리스너
 */
public interface OnUploadProcessListener {
    //Interface definition for a callback
    void onUploadStatus(int uploadIndex, int value);
}
