/*
 * Converts pixels to sp by dividing by the display's scaledDensity; for example, 30 px at 2.0 is
 * 15 sp.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;

final class DimentionUtils {
    private DimentionUtils(){

    }
    static float pxToSp(final float px, final Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
