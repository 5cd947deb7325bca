package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * The view that a native ad is rendered into.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(@NonNull Context context) {
        super(context);
    }
}
