/*
 * Drives AdsManager end to end under Robolectric against a StandInServer started from StandInData
 * in a temporary www folder. Each test builds an App for a settings folder, launches it and opens
 * the tienlen_multiplatform game screen with a RewardGame as the current game. The main looper is
 * run by hand after every ad action, and dialogs are answered through ShadowAlertDialog, so each
 * step sees the UI the previous one produced. RewardGame records what it grants in game.given,
 * which the tests compare as strings.
 */
package com.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.es.ads.AdsManager;
import com.mivevia.tienlen_multiplatform;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mraid.MraidActivity;
import com.privito.sdk.vast.R;
import com.privito.sdk.vast.widget.VastPlayerActivity;
import com.vmax.android.ads.api.VmaxAdView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private App app;
	/**
	 * One RewardGame per test; open installs it as ESSetting.currentGame after App has reset that
	 * field to a MiveViaGame.
	 */
	private final RewardGame game = new RewardGame();
	private tienlen_multiplatform screen;

	@After
	public void tearDown() {
		app.stop();
	}

	private void open(String settings) throws Exception {
		app = new App(StandInData.start(temp.newFolder("www")), settings);
		ESSetting.currentGame = game;
		Intent intent = app.launch();
		screen = Robolectric.buildActivity(tienlen_multiplatform.class, intent).setup().get();
	}

	/**
	 * Clicks a button on the newest dialog and idles the looper so the click's effects run before
	 * the dialog is returned for its message.
	 */
	private static AlertDialog answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Duration.ZERO leaves the virtual clock where it is, so only posted work that is already
		// due runs, while background threads progress in real time.
		App.await(condition, Duration.ZERO);
	}

	@Test
	public void privitoBannerInterstitialAndRewardedVideo() throws Exception {
		open("es");
		final ViewGroup banner = (ViewGroup) AdsManager.createBannerView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The banner's first child is its ad area; the wait ends once an ad view sits in
				// it and both the interstitial and the rewarded video report ready.
				return ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0
						&& AdsManager.mediation.isInterstitialReady() && AdsManager.mediation.isVideoRewardReady();
			}
		});
		assertTrue(((ViewGroup) banner.getChildAt(0)).getChildAt(0) instanceof WebView);
		// The banner stays INVISIBLE both after five virtual seconds and after showBanner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		AdsManager.showBanner();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());

		// The first interstitial request opens no MraidActivity. With launch count 2,
		// showHZInterstitial does open one, and a further request right after that starts nothing.
		AdsManager.showInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertTrue(started == null || !MraidActivity.class.getName().equals(started.getComponent().getClassName()));
		ESSetting.currentLaunchCount = 2;
		screen.showHZInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MraidActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		AdsManager.showInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		// Accepting the offer dialog starts the VAST player. Building it from that intent consumes
		// the pending Play, and calling its completion listener by hand simulates the video
		// ending.
		AdsManager.showVideoRewardMessage("gold");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Watch video to get free gold", message(answer(DialogInterface.BUTTON_POSITIVE)));
		Intent video = shadowOf(screen).getNextStartedActivity();
		VastPlayerActivity player = Robolectric.buildActivity(VastPlayerActivity.class, video).setup().get();
		VideoView surface = player.findViewById(R.id.amp_vast_surface);
		shadowOf(surface).getOnCompletionListener().onCompletion(null);
		// Completion leads to a thanks dialog, one gold reward and a videoCount of 1.
		assertEquals("Thanks for watching video, you get free gold now", message(answer(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("[reward gold]", game.given.toString());
		assertEquals(1, ESSetting.videoCount);
	}

	/**
	 * Shows the loaded interstitial and builds MraidActivity from the intent it started; the
	 * looper is idled after setup so the ad's open event is delivered.
	 */
	private ActivityController<MraidActivity> showInterstitial() {
		AdsManager.mediation.showInterstitial();
		ActivityController<MraidActivity> shown = Robolectric.buildActivity(MraidActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/**
	 * Taps the ad's close view, then takes the activity through pause, stop and destroy, as the
	 * system would after it finishes.
	 */
	private static void close(ActivityController<MraidActivity> shown) {
		shown.get().findViewById(R.id.amp_vast_close).performClick();
		shown.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the server requests whose path ends in the banner id; each banner load adds one.
	 */
	private int bannerRequests() {
		int asked = 0;
		for (StandInServer.Request request : app.server.requests) {
			asked += request.path.endsWith("/YOUR_PRIVITO_BANNER_ID") ? 1 : 0;
		}
		return asked;
	}

	@Test
	public void privitoBannerClosedByItsAdLoadsTheBannerAgain() throws Exception {
		open("es");
		final ViewGroup area = (ViewGroup) ((ViewGroup) AdsManager.createBannerView()).getChildAt(0);
		await(() -> area.getChildCount() > 0);
		WebView ad = (WebView) area.getChildAt(0);
		final int asked = bannerRequests();
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://close");
		await(() -> bannerRequests() > asked);
	}

	@Test
	public void privitoInterstitialsKeepTheirOwnEventsWhileTheNextOneLoads() throws Exception {
		open("es");
		Callable<Boolean> ready = new Callable<Boolean>() {
			public Boolean call() {
				return AdsManager.mediation.isInterstitialReady();
			}
		};
		await(ready);
		final List<String> events = new ArrayList<>();
		// The interstitial's callback field is swapped for a proxy that logs each AdEventCallback
		// method name before forwarding the call to the original, so the events of every ad this
		// object loads are seen in order.
		Object ad = ReflectionHelpers.getField(AdsManager.mediation, "interstitialAd");
		final AdEventCallback own = ReflectionHelpers.getField(ad, "callback");
		ReflectionHelpers.setField(ad, "callback", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AdEventCallback.class}, (proxy, method, args) -> {
					events.add(method.getName());
					return method.invoke(own, args);
				}));
		ActivityController<MraidActivity> first = showInterstitial();
		assertTrue(AdsManager.mediation.isInterstitialShowing());
		// The next interstitial loads while the first is still open. That is why the expected log
		// has onAdLoaded between the first ad's onAdOpened and onAdClosed; the load before the
		// proxy was installed is not logged.
		await(ready);
		close(first);
		assertFalse(AdsManager.mediation.isInterstitialShowing());
		await(ready);
		ActivityController<MraidActivity> second = showInterstitial();
		assertTrue(AdsManager.mediation.isInterstitialShowing());
		close(second);
		assertFalse(AdsManager.mediation.isInterstitialShowing());
		// Only the first six events are compared, since later loads may add more.
		assertEquals("[onAdOpened, onAdLoaded, onAdClosed, onAdLoaded, onAdOpened, onAdClosed]",
				events.subList(0, 6).toString());
	}

	@Test
	public void vmaxBannerTimedInterstitialRewardFallbackAndNoVideo() throws Exception {
		// es-update first brings up the forced-update dialog, which is accepted before the ad
		// checks; its banner is a VmaxAdView.
		open("es-update");
		answer(DialogInterface.BUTTON_POSITIVE);
		ViewGroup banner = (ViewGroup) AdsManager.createBannerView();
		assertTrue(banner.getChildAt(0) instanceof VmaxAdView);
		assertTrue(AdsManager.isAllVideoRewardReady());

		// With the game's timeInterstitialThread, 60 virtual seconds bring up a timed
		// interstitial, and six more close it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(AdsManager.mediation.isInterstitialShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(AdsManager.mediation.isInterstitialShowing());

		// After two requests in a row, game.given holds only "no video" and the newest dialog says
		// the video is not ready. Answering it, letting six seconds pass and answering again
		// grants the reward named by lastVideoId, "first".
		AdsManager.lastVideoId = "first";
		AdsManager.showVideoReward();
		AdsManager.showVideoReward();
		assertEquals("Video is not ready, try again later", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("[no video]", game.given.toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[no video, reward first]", game.given.toString());

		// With lastVideoTime reset to 0, the request under "fallback" shows an interstitial in
		// place of the video, and its dialog still grants the reward.
		AdsManager.showVideoReward();
		ESSetting.lastVideoTime = 0;
		AdsManager.lastVideoId = "fallback";
		AdsManager.showVideoReward();
		assertTrue(AdsManager.mediation.isInterstitialShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[no video, reward first, reward fallback]", game.given.toString());
	}

	@Test
	public void bannerMovesIntoTheGamesOwnLayouts() throws Exception {
		open("es-update");
		ViewGroup first = (ViewGroup) AdsManager.createBannerView();
		View ad = first.getChildAt(0);
		// Creating the banner for the screen moves the same ad view out of the first container,
		// and later calls without a context return the new container.
		ViewGroup moved = (ViewGroup) AdsManager.createBannerView(screen);
		assertSame(ad, moved.getChildAt(0));
		assertEquals(0, first.getChildCount());
		assertSame(moved, AdsManager.createBannerView());
		LinearLayout own = new LinearLayout(screen);
		// setupBannerViewFromGame places the ad in a layout the game owns once the looper runs.
		AdsManager.setupBannerViewFromGame(own);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(own.getChildAt(0) instanceof VmaxAdView);
	}

	@Test
	public void videoCountMessagesTellWhatIsLeftThenRewardOnce() throws Exception {
		open("es");
		// With 1 of 3 videos watched, the message asks for 2 more; the negative answer declines.
		ESSetting.videoCount = 1;
		AdsManager.showVideoCountRewardMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You need to watch 2 videos to become VIP! Do you want to watch video now?",
				message(answer(DialogInterface.BUTTON_NEGATIVE)));
		ESSetting.videoCount = 3;
		AdsManager.showVideoCountRewardMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Congratuation, you are VIP now", message(answer(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("[count reward]", game.given.toString());
		// A third call after the reward grants nothing more, and the videoCountRewarded preference
		// records that the reward was given.
		AdsManager.showVideoCountRewardMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[count reward]", game.given.toString());
		assertTrue(ESSetting.preferences.getBoolean("videoCountRewarded", false));
	}
}
