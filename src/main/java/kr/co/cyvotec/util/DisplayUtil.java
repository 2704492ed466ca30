/*
 * Static helpers that read the current DisplayMetrics to convert units, report screen and status
 * bar sizes, and send a badge count broadcast. Nothing is cached, so each call reflects the
 * current configuration.
 */
package kr.co.cyvotec.util;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

/**
 * 화면 크기 / 단위 변환 / 배지
 */
public class DisplayUtil {

    /**
     * Base text sizes in sp, which getDefaultTextSize() converts to pixels.
     */
    private static final float TEXTVIEW_SP = 15f;
    private static final float TEXTFIELD_SP = 16f;

    /** 기본 글자 크기(px) */
    public static class TextSize {
        private final float textViewSize;
        private final float textfieldsize;

        TextSize(float textViewSize, float textfieldsize) {
            this.textViewSize = textViewSize;
            this.textfieldsize = textfieldsize;
        }

        public float getTextViewSize() {
            return textViewSize;
        }

        public float getTextfieldsize() {
            return textfieldsize;
        }
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.625 is 39.375, returned as 39.
     */
    public static int convertDiptoPix(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    public static TextSize getDefaultTextSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Sp conversion also applies the user's font scale. At density 3 and scale 1 the sizes are
        // 45 and 48 px.
        return new TextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXTVIEW_SP, dm),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXTFIELD_SP, dm));
    }

    /** (가로, 세로) px */
    public static Pair<Integer, Integer> getDeviceSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These values follow the current orientation, unlike getScreenSize().
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusbarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimen is looked up by name. If it is not found, 0 is returned.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** "가로x세로" (px, 세로 방향 기준) */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The smaller side comes first, so a landscape 1920 by 1080 display still reports
        // "1080x1920".
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = Math.max(dm.widthPixels, dm.heightPixels);
        return w + "x" + h;
    }

    /** 런처 아이콘 배지 (BADGE_COUNT_UPDATE 방송) */
    public static void setBadgeCount(Context context, int count, String packageName, String className) {
        // This only sends the broadcast. The count, package and class travel as extras.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
    }
}
