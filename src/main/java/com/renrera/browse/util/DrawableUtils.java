/*
 * Sets an ImageView's image tint through the support library's ImageViewCompat, so one call works
 * across Android releases.
 */
package com.renrera.browse.util;

import android.content.res.ColorStateList;
import android.support.v4.widget.ImageViewCompat;
import android.widget.ImageView;

public class DrawableUtils {

    public static void setTintList(ImageView button, ColorStateList tint) {
        ImageViewCompat.setImageTintList(button, tint);
    }
}
