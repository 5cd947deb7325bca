/*
 * Resets static fields of the launcher, settings, cross-promotion, update and ad classes to a
 * fresh process's values, then points the settings url and the ad request base url at the given
 * server. It must be constructed before any activity is built, because launch and the tests read
 * those statics. await, launch and nextStarted then advance the launcher and screens by polling.
 */
package com.es;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.es.ads.AdsManager;
import com.es.cross.CrossManager;
import com.es.update.UpdateManager;
import com.games.mivevia.MiveViaGame;
import com.privito.sdk.network.BaseAdRequest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * The app as its launcher starts it, against the stand-in server: for the tests and the start.
 * The process-wide state that a new process would start without is reset first.
 */
public class App {
	public final StandInServer server;

	public App(StandInServer server, String settingsFolder) {
		ESActivity.alreadyStart = false;
		ESActivity.splashBitmap = null;
		ESSetting.currentGame = new MiveViaGame();
		ESSetting.currentLaunchCount = 0;
		CrossManager.packageUrl = CrossManager.ads_l = CrossManager.ads_p = "";
		CrossManager.launchCount = -1;
		UpdateManager.forceUpdate = UpdateManager.isURL = false;
		UpdateManager.newPackage = "";
		AdsManager.mediation = null;
		AdsManager.lastVideoId = null;
		AdsManager.mediationType = "privito";
		// Banner height and the interstitial period come from the MiveViaGame set just above, so
		// that assignment must come first.
		AdsManager.bannerHeight = ESSetting.currentGame.fixedBannerHeight();
		AdsManager.timeInterstitialThread = ESSetting.currentGame.timeInterstitialThread();
		AdsManager.ignoreFirstInterstitial = true;
		// bannerAdsView is private, so reflection is used to clear it between tests.
		ReflectionHelpers.setStaticField(AdsManager.class, "bannerAdsView", null);
		this.server = server;
		// Settings come from the server url plus the folder, for example /es/ for "es"; LaunchTest
		// then sees the request path /es/com.mivevia.
		ESActivity.settingsUrl = server.url() + "/" + settingsFolder + "/";
		BaseAdRequest.serverUrl = server.url();
	}

	/** Runs the main looper, and real time for the background threads, until the condition holds. */
	public static void await(Callable<Boolean> condition, Duration clockStep) throws Exception {
		// Polls for up to 20 real seconds. Each round advances the main looper's virtual clock by
		// clockStep and sleeps 20 ms so background work can progress; a condition still false
		// after the deadline fails the test.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(clockStep);
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the launcher, waits for its settings, and runs its clock until it opens the next
	 * screen, whose intent it returns.
	 */
	public Intent launch() throws Exception {
		return launch(launcher -> { });
	}

	/** As launch(), showing the launch screen to the consumer first. */
	public Intent launch(Consumer<ESActivity> shown) throws Exception {
		// The first wait needs no clock movement, only the fetch; the second steps the clock a
		// second at a time until the launcher finishes itself.
		final ActivityController<ESActivity> launcher = Robolectric.buildActivity(ESActivity.class).setup();
		shown.accept(launcher.get());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return launcher.get().fetchFinished;
			}
		}, Duration.ZERO);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return launcher.get().isFinishing();
			}
		}, Duration.ofSeconds(1));
		return shadowOf(launcher.get()).getNextStartedActivity();
	}

	/** Runs the clock until the activity has started another one, and returns its intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity takes the intent off the shadow's queue, so it is kept in
				// next as soon as it appears.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		}, Duration.ofMillis(500));
		return next[0];
	}

	public void stop() {
		server.stop();
	}
}
