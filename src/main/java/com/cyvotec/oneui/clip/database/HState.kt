package com.cyvotec.oneui.clip.database

enum class HState {
    LOCAL, // 디바이스에서 수집된 자료
    UPLOAD, // 업로드 성공 자료
    DOWNLOAD_FAIL, // 다운로드 실패 자료
    DOWNLOAD_SUCCESS // 다운로드 성공 자료 = 서버에서 받은 자료
}
