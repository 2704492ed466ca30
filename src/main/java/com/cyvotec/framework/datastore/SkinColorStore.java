/*
 * A single instance shared by the whole process that reads skin colors from a resource array on
 * every call. setContext must run before getCurrentColor, because getCurrentColor dereferences
 * mContext.
 */
package com.cyvotec.framework.datastore;

import android.content.Context;
import android.content.res.TypedArray;

import com.cyvotec.framework.R;

/**
 * 스킨 색상 목록 (res/values/arrays_framework.xml 의 skin_color_list).
 */
public class SkinColorStore {
    private static SkinColorStore instance;

    private Context mContext;

    public static synchronized SkinColorStore getInstance() {
        if (instance == null) {
            instance = new SkinColorStore();
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * index 번째 스킨 색상. 목록 밖의 index 는 기본(첫번째) 색상.
     */
    public int getCurrentColor(int index) {
        // The array is obtained again on each call, and the finally block recycles it even if
        // getColor throws.
        TypedArray colors = mContext.getResources().obtainTypedArray(R.array.skin_color_list);
        try {
            // With five colors, an index of 7 or -1 falls back to index 0.
            if (index < 0 || index >= colors.length()) {
                index = 0;
            }
            return colors.getColor(index, 0);
        } finally {
            colors.recycle();
        }
    }
}
