/*
 * Callbacks through which MRAIDView reports its first page load and the creative's close, expand
 * and resize requests.
 */
package com.privito.sdk.mraid;

/**
 * The view's state changes, as the creative asks for them.
 */
public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
