/*
 * Exercises helpers used by the tienlen_multiplatform activity: AdLoadListener, ChartboostLogger,
 * InterstitialTimer, DeviceTracker and isTablet. One activity is built per test instance and
 * handed to each helper. InterstitialAd keeps static counters, so the timer test measures the
 * change from the count it reads before starting.
 */
package com.mivevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Model.CBError;
import com.es.tracking.DeviceTracker;
import com.heyzap.sdk.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
	private final tienlen_multiplatform game = Robolectric.buildActivity(tienlen_multiplatform.class).setup().get();

	@Test
	public void adLoadedAsksTheContainerForALayout() {
		// Runs the main-looper work due within the first second so it has finished before the
		// layout-request check starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// forceLayout followed by measure and layout clears the requested flag, so only onAdLoaded
		// can set it again.
		game.lContainerLayout.forceLayout();
		game.lContainerLayout.measure(0, 0);
		game.lContainerLayout.layout(0, 0, 10, 10);
		assertFalse(game.lContainerLayout.isLayoutRequested());
		new AdLoadListener(game).onAdLoaded();
		assertTrue(game.lContainerLayout.isLayoutRequested());
	}

	@Test
	public void chartboostAllowsEverythingAndToastsItsFailures() {
		ChartboostLogger logger = new ChartboostLogger(game);
		// A null location is allowed as well, so the logger's answers do not depend on the
		// argument.
		assertTrue(logger.shouldRequestInterstitial(null));
		assertTrue(logger.shouldDisplayRewardedVideo("main"));
		logger.didFailToLoadMoreApps("main", CBError.CBImpressionError.NO_AD_FOUND);
		// Failures are shown as toasts, so the latest toast text carries the location and the
		// error name.
		assertEquals("MORE APPS REQUEST FAILED - NO_AD_FOUND", ShadowToast.getTextOfLatestToast());
		logger.didFailToRecordClick(null, CBError.CBClickError.URI_INVALID);
		assertEquals("FAILED TO RECORD CLICK null, error: URI_INVALID", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void heyzapTimerDisplaysOnEachTickAndAtTheEnd() {
		int before = InterstitialAd.displayCount;
		// A 2000 ms run with a 1000 ms interval is expected to give two ticks and the finish
		// within the three idled seconds, hence three displays, each on this activity.
		new InterstitialTimer(game, 2000, 1000).start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(game, InterstitialAd.lastActivity);
		assertEquals(before + 3, InterstitialAd.displayCount);
	}

	@Test
	public void deviceKeyHoldsTheBuildAndAnyNonGoogleDeviceIsBlocked() {
		// The key must contain Build.MODEL, and under Robolectric blocked is expected to be true.
		assertTrue(DeviceTracker.getDeviceKey().contains(android.os.Build.MODEL));
		assertTrue(DeviceTracker.blocked);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void extraLargeScreenIsATablet() {
		assertTrue(game.isTablet(game));
	}
}
