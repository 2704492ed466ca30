/*
 * Holds the settings for one file upload as serializable public strings, covering the target
 * location, module identifiers, limits and the current attachment state. Typed getters parse the
 * numeric strings on demand. A blank or null limit reads as -1, while a blank current count or
 * size reads as 0. getSelectCount combines the limit and the current count into how many more
 * files may be picked.
 */
package com.cyvotec.framework.webkit.plugins.file;

import java.io.Serializable;

/**
 * Every field starts as an empty string, so an unset value is blank rather than null unless a
 * caller assigns null.
 */
public class FileUploadInfo implements Serializable {
    public String url = "";
    public String moduleType = "";
    public String cmpId = "";
    public String module = "";
    public String subModule = "";

    public String uploadType = "";

    public String isFileLimitCount = "";
    public String isFileLimitSize = "";
    public String limitExtentionsList = "";
    public String fileLimitCount = "";
    public String fileLimitSize = "";
    public String fileLimitTotalSize = "";
    public String nowFileCount = "";
    public String nowFileSize = "";

    public String imageQuality = "";

    public String moduleName = "";
    public String folderID = "";
    public String langauageCode = "";
    public String scannerUseYN = "";


    /**
     * A null or blank value gives -1, and any other non-numeric text makes the parse throw
     * NumberFormatException; the size getters below follow the same pattern with long values.
     */
    public int getFileLimitCount() {
        if( fileLimitCount != null && ! fileLimitCount.equals("") ) {
            return Integer.parseInt(fileLimitCount);
        }
        return -1;
    }

    public long getFileLimitSize() {
        if( fileLimitSize != null && ! fileLimitSize.equals("") ) {
            return Long.parseLong(fileLimitSize);
        }
        return -1;
    }

    public long getFileLimitTotalSize() {
        if( fileLimitTotalSize != null && ! fileLimitTotalSize.equals("") ) {
            return Long.parseLong(fileLimitTotalSize);
        }
        return -1;
    }

    /**
     * An unset current count or size gives 0 rather than -1, so it can be subtracted directly.
     */
    public int getNowFileCount() {
        if( nowFileCount != null && ! nowFileCount.equals("") ) {
            return Integer.parseInt(nowFileCount);
        }
        return 0;
    }

    public long getNowFileSize() {
        if( nowFileSize != null && ! nowFileSize.equals("") ) {
            return Long.parseLong(nowFileSize);
        }
        return 0;
    }





    public FileUploadInfo() {

    }






    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    // At most 10 files can be selected, including those already attached
    public int getSelectCount() {
        // With no limit and 3 attached this yields 7; with limit 5 and 2 attached, min(5,10)-2
        // gives 3; with 12 attached it goes negative.
        if( getFileLimitCount() == -1 ) {
            return 10 - getNowFileCount();
        }
        else {
            return Math.min(getFileLimitCount(), 10) - getNowFileCount();
        }
    }

    @Override
    public String toString() {
        // Only the first fifteen fields appear, so moduleName, folderID, langauageCode and
        // scannerUseYN are left out.
        return "FileUploadInfo{" +
                "url='" + url + '\'' +
                ", moduleType='" + moduleType + '\'' +
                ", cmpId='" + cmpId + '\'' +
                ", module='" + module + '\'' +
                ", subModule='" + subModule + '\'' +
                ", uploadType='" + uploadType + '\'' +
                ", isFileLimitCount='" + isFileLimitCount + '\'' +
                ", isFileLimitSize='" + isFileLimitSize + '\'' +
                ", limitExtentionsList='" + limitExtentionsList + '\'' +
                ", fileLimitCount='" + fileLimitCount + '\'' +
                ", fileLimitSize='" + fileLimitSize + '\'' +
                ", fileLimitTotalSize='" + fileLimitTotalSize + '\'' +
                ", nowFileCount='" + nowFileCount + '\'' +
                ", nowFileSize='" + nowFileSize + '\'' +
                ", imageQuality='" + imageQuality + '\'' +
                '}';
    }
}
