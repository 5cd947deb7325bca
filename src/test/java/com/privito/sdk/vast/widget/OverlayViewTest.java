package com.privito.sdk.vast.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.privito.sdk.vast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewTest {

    @Test
    public void disabledCloseStaysHiddenWhenTheControlsShowAgain() {
        OverlayView overlay = new OverlayView(RuntimeEnvironment.getApplication());
        overlay.setCloseEnabled(false);
        overlay.hideControls();
        overlay.showControls();
        assertEquals(View.GONE, overlay.findViewById(R.id.amp_vast_close).getVisibility());
    }
}
