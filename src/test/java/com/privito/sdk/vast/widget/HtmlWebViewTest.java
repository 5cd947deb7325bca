package com.privito.sdk.vast.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlWebViewTest {
    private int clicks;

    private void touch(HtmlWebView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private HtmlWebView view() {
        HtmlWebView view = new HtmlWebView(RuntimeEnvironment.getApplication());
        view.setOnVastClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        });
        return view;
    }

    @Test
    public void tapWithinFivePixelsClicks() {
        HtmlWebView view = view();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 12, 13);
        touch(view, MotionEvent.ACTION_UP, 12, 13);
        assertEquals(1, clicks);
    }

    @Test
    public void dragOfFivePixelsDoesNotClick() {
        HtmlWebView view = view();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 13, 14);
        touch(view, MotionEvent.ACTION_UP, 13, 14);
        assertEquals(0, clicks);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, clicks);
    }

    @Test
    public void dragAfterACancelledGestureDoesNotClick() {
        HtmlWebView view = view();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_CANCEL, 10, 10);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 40, 10);
        touch(view, MotionEvent.ACTION_UP, 40, 10);
        assertEquals(0, clicks);
    }

    @Test
    public void htmlIsLoadedAsItIsWithItsHashAndPercentSigns() {
        HtmlWebView view = view();
        String html = "<p style=\"color:#FF0000;width:50%\">ad</p>";
        view.loadHtml(html);
        assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
    }
}
