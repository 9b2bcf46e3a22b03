/*
 * Reports whether the platform is below API 11, and sets a SurfaceHolder's type through the
 * deprecated setType call.
 */
package com.garlavo.media.control.surface;

import android.os.Build;
import android.view.SurfaceHolder;

/**
 * Before API 11 a surface had to be given its type by hand.
 */
public class SurfaceDisplayHelper {

    public static boolean isSurfaceTypeRequired() {
        return Build.VERSION.SDK_INT < 11;
    }

    @SuppressWarnings("deprecation")
    public static void setSurfaceType(SurfaceHolder holder, int type) {
        holder.setType(type);
    }
}
