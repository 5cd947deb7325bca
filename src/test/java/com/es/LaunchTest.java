/*
 * Checks the launcher and the screens it opens. Each test starts a StandInServer from StandInData
 * in a temporary folder and an App for the settings folder es or es-update. Most paths run through
 * App.launch, but one test pauses the AsyncTask executor to control when the settings fetch
 * completes. Game screens are built with setup, so their create and resume work, such as the
 * forced-update dialog or the cross-promotion start, runs before the assertions.
 */
package com.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.es.ads.AdsManager;
import com.es.ads.mediation.PrivitoMediation;
import com.es.ads.mediation.VmaxMediation;
import com.es.cross.CrossManager;
import com.es.tracking.DeviceTracker;
import com.mivevia.tienlen_multiplatform;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private App app;

	@After
	public void tearDown() {
		app.stop();
	}

	private App start(String settings) throws Exception {
		app = new App(StandInData.start(temp.newFolder("www")), settings);
		return app;
	}

	private tienlen_multiplatform openGame(Intent intent) {
		ActivityController<tienlen_multiplatform> game = Robolectric.buildActivity(tienlen_multiplatform.class, intent).setup();
		return game.get();
	}

	@Test
	public void launchAppliesTheSettingsThenOpensTheGameAndCountsEachLaunch() throws Exception {
		start("es");
		// One launch applies the es settings: the cross-promotion package, a launch count of 1, a
		// 60000 ms interstitial period and a splash bitmap.
		Intent next = app.launch();
		assertEquals(tienlen_multiplatform.class.getName(), next.getComponent().getClassName());
		assertEquals("com.example.othergame", CrossManager.packageUrl);
		assertEquals(1, CrossManager.launchCount);
		assertEquals(60000, AdsManager.timeInterstitialThread);
		assertNotNull(ESActivity.splashBitmap);
		// The first request is the settings fetch at /es/com.mivevia with a lang query parameter.
		StandInServer.Request request = app.server.requests.get(0);
		assertEquals("/es/com.mivevia", request.path);
		assertTrue(request.query.contains("lang="));
		assertEquals(1, ESSetting.currentLaunchCount);
		// A second launch yields 2 even after the static field is set back to 0.
		ESSetting.currentLaunchCount = 0;
		app.launch();
		assertEquals(2, ESSetting.currentLaunchCount);
	}

	@Test
	public void settingsArrivingAfterTheLastTickStillOpenTheGame() throws Exception {
		start("es");
		// Tasks on the paused executor run only on runAll, so the fetch finishes after 9.5 virtual
		// seconds have passed, and one more second must still open the game.
		PausedExecutorService fetch = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fetch);
		ESActivity launcher = Robolectric.buildActivity(ESActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
		fetch.runAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(launcher.fetchFinished);
		assertEquals(tienlen_multiplatform.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gameScreenIsLandscapeWithItsContainerAndStartsTrackerAndAds() throws Exception {
		start("es");
		tienlen_multiplatform game = openGame(app.launch());
		assertEquals(game, tienlen_multiplatform.meapp);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(game, DeviceTracker.context);
		assertTrue(AdsManager.mediation instanceof PrivitoMediation);
		// isTablet is false under Robolectric's default device configuration.
		assertFalse(game.isTablet(game));
	}

	@Test
	public void forcedUpdateShowsOnResumeAndInstallOpensTheStore() throws Exception {
		start("es-update");
		tienlen_multiplatform game = openGame(app.launch());
		assertTrue(AdsManager.mediation instanceof VmaxMediation);
		// The forced-update dialog cannot be cancelled, and its positive button opens the store
		// url of the new package.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.mivevia.next", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void crossPromotionOpensOverTheGameAcceptGoesToTheStoreAndTheBackdropCloses() throws Exception {
		start("es");
		tienlen_multiplatform game = openGame(app.launch());
		// The game screen starts SplashActivity later, found here by polling in 500 ms clock
		// steps.
		Intent splash = App.nextStarted(game);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		SplashActivity overlay = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		RelativeLayout backdrop = (RelativeLayout) ((android.view.ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
		// The backdrop holds three children, and clicking the third goes to the store and finishes
		// the overlay.
		assertEquals(3, backdrop.getChildCount());
		backdrop.getChildAt(2).performClick();
		assertEquals("market://details?id=com.example.othergame", shadowOf(overlay).getNextStartedActivity().getDataString());
		assertTrue(overlay.isFinishing());

		// A second overlay built from the same intent shows that a tap on the backdrop itself
		// closes it without opening anything.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(again.isFinishing());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
