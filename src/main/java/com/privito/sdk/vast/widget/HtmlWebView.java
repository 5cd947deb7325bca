/*
 * WebView for ad HTML that allows JavaScript, blocks file and content access and in-page
 * navigation, and turns taps into click callbacks. TouchListener follows each gesture with a small
 * integer state that every ACTION_UP resets to 0. On release it fires the click set through
 * setOnVastClickListener, or the view's own performClick, unless the gesture became a drag.
 */
package com.privito.sdk.vast.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This WebView subclass detects taps (touches without dragging) and forwards
 * them to the click listener.
 */
@SuppressLint("ViewConstructor")
public class HtmlWebView extends WebView {

    /**
     * States: 0 none, 1 after a down from none, 2 drag, 3 after a second down, a far move from 0,
     * or any other action; on ACTION_UP only state 2 suppresses the click.
     */
    private static class TouchListener implements View.OnTouchListener {

        @Nullable
        private View.OnClickListener clickListener;

        // Gesture detection
        private int touchState = 0; // none
        private float downX = 0;
        private float downY = 0;

        void setClickListener(@Nullable View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    touchState = (touchState == 0 ? 1 : 3);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float deltaX = event.getX() - downX;
                    final float deltaY = event.getY() - downY;
                    // Moves under 5 px from the down point are ignored: from a down at (10,10), a
                    // move to (13,13) is about 4.2 px away and keeps the state, while a move to
                    // (14,14) is about 5.7 px away and counts.
                    final boolean near = (Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) < 5.0f);
                    if (near) {
                        break;
                    }
                    // A move in any gesture makes it a drag, also after a cancel or a second finger.
                    if (touchState != 0) {
                        touchState = 2;
                    } else {
                        touchState = 3;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Only a drag swallows the tap; states 0, 1 and 3 all fire a click, and every
                    // path resets the state to 0.
                    if (touchState == 2) {
                        touchState = 0;
                        break;
                    }
                    touchState = 0;
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    } else {
                        // With no listener set, the view's own click runs and its result becomes
                        // this handler's return value.
                        return v.performClick();
                    }
                    break;
                }
                default: {
                    touchState = 3;
                    break;
                }
            }
            // Returning false leaves the event to the WebView's own touch handling.
            return false;
        }

    }

    @NonNull
    private final TouchListener touchListener;

    @SuppressLint("SetJavaScriptEnabled")
    public HtmlWebView(@NonNull Context context) {
        // The WebView holds the application context, not the context that was passed in.
        super(context.getApplicationContext());
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusableInTouchMode(false);
        setWebChromeClient(new VastWebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setAllowContentAccess(false);
            // Uses a hardware layer from KitKat on and a software layer on Honeycomb through the
            // Jelly Bean releases.
            setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getSettings().setAllowFileAccessFromFileURLs(false);
                getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
        }

        touchListener = new TouchListener();
        setOnTouchListener(touchListener);
        // Returning true for every URL keeps the WebView from navigating away from the loaded HTML
        // when a link is followed.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    public void loadHtml(@NonNull String html) {
        // Loads the string as UTF-8 HTML with no base URL and no history URL.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setOnVastClickListener(@Nullable View.OnClickListener clickListener) {
        touchListener.setClickListener(clickListener);
    }

}
