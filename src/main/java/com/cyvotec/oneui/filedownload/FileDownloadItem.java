/*
 * Holds one file's download details and flattens them into an Android Parcel, so writeToParcel and
 * the Parcel constructor must agree field by field.
 */
package com.cyvotec.oneui.filedownload;

import android.os.Parcel;
import android.os.Parcelable;

public class FileDownloadItem implements Parcelable {

    public String fileId;
    public String fileUrl;
    public String fileDownloadPath; // 다운로드 경로
    public String fileName;
    public String extention;
    public long fileSize;
    public boolean isDownloadSuccess;

    public FileDownloadItem() {
    }

    /**
     * Reads in the same order writeToParcel writes, which is not declaration order: fileName and
     * extention come before fileDownloadPath. Reordering one side alone shifts every later value.
     */
    protected FileDownloadItem(Parcel in) {
        fileId = in.readString();
        fileUrl = in.readString();
        fileName = in.readString();
        extention = in.readString();
        fileDownloadPath = in.readString();
        // The flag travels as one byte, 1 or 0, so any nonzero byte reads as true.
        isDownloadSuccess = in.readByte() != 0;
        fileSize = in.readLong();
    }

    /**
     * Rebuilds items and typed arrays on the receiving side.
     */
    public static final Creator<FileDownloadItem> CREATOR = new Creator<FileDownloadItem>() {
        @Override
        public FileDownloadItem createFromParcel(Parcel in) {
            return new FileDownloadItem(in);
        }

        @Override
        public FileDownloadItem[] newArray(int size) {
            return new FileDownloadItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(fileUrl);
        dest.writeString(fileName);
        dest.writeString(extention);
        dest.writeString(fileDownloadPath);
        dest.writeByte((byte) (isDownloadSuccess ? 1 : 0));
        dest.writeLong(fileSize);
    }
}
