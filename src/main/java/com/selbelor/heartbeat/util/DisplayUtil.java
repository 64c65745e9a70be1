package com.selbelor.heartbeat.util;

import android.content.res.Resources;

/**
 * Sizes from the screen's display metrics, without a Context.
 */
public class DisplayUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
