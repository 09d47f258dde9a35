/*
 * Wraps a bitmap in a BitmapDrawable set to the bitmap's own density; a null bitmap gives a null
 * drawable.
 */
package com.minelor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 将bitmap转化为Drawable
 */
public class DrawableUtil {
    public static Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable;
        if(bitmap == null) {
            drawable = null;
        } else {
            drawable = new BitmapDrawable(bitmap);
            ((BitmapDrawable)drawable).setTargetDensity(bitmap.getDensity());
        }

        return drawable;
    }
}
