/*
 * Converts widget sizes to pixels from the display metrics, truncating toward zero. At density
 * 2.625, 48 dp gives 126 px, and on a 1080 by 1920 screen a tenth of the shorter side is 108 px.
 * Both touch-target methods return the same 48 dp.
 */
package com.privito.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.util.DisplayMetrics;

final class WidgetDimens {

    @Px
    static int getTouchTargetSize(@NonNull final Context context) {
        return dpToPx(context, 48);
    }

    private static int dpToPx(@NonNull final Context context, final int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    @Px
    static int getTenthOfMinScreen(@NonNull final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.1);
    }

    @Px
    static int getDefaultTouchTargetSize(@NonNull final Context context) {
        return dpToPx(context, 48);
    }
}
