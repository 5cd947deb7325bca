/*
 * Checks under Robolectric that building MainActivity puts a layout holding the VMAX player as the
 * first child of the content view, registers the activity in the static AdsManager.mainActivity
 * field and leaves exactly two children in the content view. The App is created from a folder
 * served by StandInData before the activity is built, and tearDown stops it after each test.
 */
package com.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.es.ads.AdsManager;
import com.es.layout.VmaxLayout;
import com.vmax.android.ads.mediation.partners.VmaxAdPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.StandInData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private App app;

	/**
	 * Stops the App that the test body assigned.
	 */
	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void mainActivityHostsTheInlineLayoutAndStartsTheAds() throws Exception {
		app = new App(StandInData.start(temp.newFolder("www")), "es");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = main.findViewById(android.R.id.content);
		// The player id is looked up by name through VmaxLayout.getIdentifier, which gives -1 for
		// an unknown name, so this check follows whatever id VmaxLayout assigns to "vmaxAdPlayer".
		assertTrue(content.getChildAt(0).findViewById(VmaxLayout.getIdentifier("vmaxAdPlayer")) instanceof VmaxAdPlayer);
		assertEquals(main, AdsManager.mainActivity);
		assertEquals(2, content.getChildCount());
	}
}
