package com.cyvotec.oneui.upload;

/**
 * UI에 표시되는 upload 선택 파일의  VO
 */
public class FileUploadItem {
    public String PATH = "";  // 파일 로컬 절대 경로
    public String NAME = "";  // 파일 이름
    public String STATE = ""; // 업로드 상태
    public Long SIZE = 0L;    // 파일 사이즈
    public int PER_DOWNLOAD = 0; // 업로드 비율

    public FileUploadItem(String path, String state, Long size) {
        PATH = path;
        STATE = state;
        SIZE = size;
        PER_DOWNLOAD = 0;
    }

    public FileUploadItem(String path, String state, Long size, String name) {
        PATH = path;
        STATE = state;
        SIZE = size;
        PER_DOWNLOAD = 0;
        NAME = name;
    }

    @Override
    public String toString() {
        return "FileUploadItem{" +
                "PATH='" + PATH + '\'' +
                ", STATE='" + STATE + '\'' +
                ", SIZE=" + SIZE +
                ", PER_DOWNLOAD=" + PER_DOWNLOAD +
                '}';
    }
}
