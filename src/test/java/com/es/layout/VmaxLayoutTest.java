/*
 * Verifies the views that VmaxLayout builds for its billboard and inline layouts. Each view is
 * found by name through VmaxLayout.getIdentifier and must have the expected type and a loaded
 * image or progress drawable. The find helper fails with the view's name as the message, so a
 * missing registration shows which name it was. The inline test also lays the layout out at a
 * fixed size to check where the countdown sits.
 */
package com.es.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vmax.android.ads.mediation.partners.VmaxAdPlayer;
import com.vmax.android.ads.vast.VastVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VmaxLayoutTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Asserts before returning, so callers can cast the result without a null check.
	 */
	private View find(ViewGroup layout, String name) {
		View view = layout.findViewById(VmaxLayout.getIdentifier(name));
		assertNotNull(name, view);
		return view;
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void billboardLayoutRegistersItsViewsWithTheirAssets() {
		ViewGroup layout = VmaxLayout.createVmaxVastBilboardLayout(activity);
		assertTrue(find(layout, "vv_vast_video") instanceof VastVideoView);
		assertNotNull(((ImageView) find(layout, "iv_close_button")).getDrawable());
		assertNotNull(((ImageView) find(layout, "iv_skipcircle_button")).getDrawable());
		assertNotNull(((ProgressBar) find(layout, "mediacontroller_progress")).getProgressDrawable());
		// The close button starts hidden as GONE, so it takes no space until the layout shows it.
		assertEquals(View.GONE, find(layout, "iv_close_button").getVisibility());
		// getTextSize reports pixels, so the expected 32 depends on the xhdpi qualifier (density
		// 2) set on this test.
		assertEquals(32f, ((TextView) find(layout, "progressCount")).getTextSize(), 0f);
	}

	@Test
	public void inlineLayoutRegistersItsViewsWithTheirAssets() {
		ViewGroup layout = VmaxLayout.createVmaxVastInlineLayout(activity);
		assertTrue(find(layout, "vmaxAdPlayer") instanceof VmaxAdPlayer);
		assertNotNull(((ImageView) find(layout, "iv_vmax_fullscreen")).getDrawable());
		assertNotNull(((ImageView) find(layout, "iv_close_button")).getDrawable());
		// EXACTLY specs force the layout to 320 by 240 whatever its own layout params ask for, so
		// the child positions below are fixed.
		layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 320, 240);
		View countdown = find(layout, "progressLayout");
		// Laid out from 0 to 320, a horizontally centred countdown has (left + right) / 2 equal to
		// 160, half the width.
		assertEquals(160, (countdown.getLeft() + countdown.getRight()) / 2);
	}

	@Test
	public void unknownNameHasNoIdentifier() {
		assertEquals(-1, VmaxLayout.getIdentifier("no_such_view"));
	}
}
