/*
 * Static, non-instantiable wrappers that read a color and a dimension from resources.
 */
package com.cyvotec.naonpasslib.fido.pattern.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.core.content.ContextCompat;

public class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static float getDimensionInPx(Context context, @DimenRes int dimenRes) {
        // Returns unrounded pixels that are already scaled for the display density.
        return context.getResources().getDimension(dimenRes);
    }
}
