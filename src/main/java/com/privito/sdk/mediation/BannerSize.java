/*
 * Banner sizes in density-independent pixels; only 320 by 50 is defined.
 */
package com.privito.sdk.mediation;

/**
 * The size a banner is shown at, in dp.
 */
public enum BannerSize {
    BANNER_SIZE_320x50(320, 50);

    public final int widthDp;
    public final int heightDp;

    BannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
