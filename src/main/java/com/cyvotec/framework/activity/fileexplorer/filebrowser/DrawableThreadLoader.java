package com.cyvotec.framework.activity.fileexplorer.filebrowser;

import android.content.Context;

/**
 * 파일 목록의 이미지를 작업 스레드에서 읽는 로더 (ImageThreadLoader 와 같은 방식).
 */
public class DrawableThreadLoader extends ImageThreadLoader {

    public DrawableThreadLoader(Context context) {
        super(context);
    }
}
