/*
 * Mutable holder for one image entry. Every field starts as an empty string, so a getter returns
 * null only after its setter was given null. The helpers derive a file name and an extension from
 * strings.
 */
package com.cyvotec.oneui.datastore.mobileImage;

/**
 * 모바일 이미지 정보의 이미지 항목 (useCode, url, screenSize, hash)
 */
public class ImageInfo {
    private String useCode = "";
    private String url = "";
    private String screenSize = "";
    private String hash = "";

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    // url 의 마지막 경로가 파일명
    public String getFileName() {
        if (url == null) return "";
        // With no '/', lastIndexOf gives -1 and the whole url is returned. "a/b/c.png" gives
        // "c.png".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public String getFileExtention(String fileName) {
        if (fileName == null) return "";
        // The same rule applies to '.': "c.png" gives "png", and a name with no dot is returned
        // whole. Case is kept.
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    @Override
    public String toString() {
        return "ImageInfo{useCode='" + useCode + "', url='" + url + "', screenSize='" + screenSize + "', hash='" + hash + "'}";
    }
}
