/*
 * Holds the data for one album grid cell: its source path, a separate path for a video thumbnail,
 * whether the cell is ticked, and a bitmap. It has only plain getters and setters and computes or
 * checks nothing.
 */
package com.cyvotec.framework.activity.imageloader;

import android.graphics.Bitmap;

/**
 * 앨범 그리드의 이미지/동영상 한 칸 정보.
 */
public class ThumbnailImageInfo {
    private int id;
    private String srcPath;
    private String videoThumnailPath;
    private boolean checked;
    private Bitmap bitmap;

    public void setId(int id) {
        this.id = id;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getVideoThumnailPath() {
        return videoThumnailPath;
    }

    public void setVideoThumnailPath(String videoThumnailPath) {
        this.videoThumnailPath = videoThumnailPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
