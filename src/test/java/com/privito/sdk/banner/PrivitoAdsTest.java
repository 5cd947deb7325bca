/*
 * Tests the public Privito ad classes StandardAd, InterstitialAd and VideoAd against the
 * StandInData server, with one AdEventCallback that records each event as a word in events. load()
 * calls loadAd and waits for the first event of any kind, so each test can then assert the whole
 * list, whether the load succeeded or failed. Showing is driven by building the activity that the
 * ad starts and then clicking or completing inside it.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mraid.MraidActivity;
import com.privito.sdk.network.BaseAdRequest;
import com.privito.sdk.vast.R;
import com.privito.sdk.vast.widget.VastPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrivitoAdsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private final AdEventCallback callback = new AdEventCallback() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailed(ResponseStatus status) { events.add("failed " + status); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdCompleted() { events.add("completed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInData.start(temp.newFolder("www"));
        // serverUrl is static, so it must point at this test's server before any ad is built.
        BaseAdRequest.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The first event may be loaded or a failure, so the wait ends on any event rather than on a
     * particular one.
     */
    private void load(BaseAd ad) throws Exception {
        ad.loadAd();
        StandInData.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
    }

    @Test
    public void bannerLoadsThroughItsServerCommandAndShowsItselfInItsContainer() throws Exception {
        LinearLayout container = new LinearLayout(activity);
        load(new StandardAd(activity, container, "YOUR_PRIVITO_BANNER_ID", BannerSize.BANNER_SIZE_320x50, callback));
        // The standard ad reports opened without a showAd call, because it places itself in the
        // container once loaded.
        assertEquals("[loaded, opened]", events.toString());
        WebView banner = (WebView) container.getChildAt(0);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Stand-in banner"));
        // The 50 dp banner height is converted with the screen density and truncated to int, e.g.
        // density 1 gives 50 and density 2 gives 100.
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);
    }

    @Test
    public void interstitialIsReadyUntilShownAndCloses() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "YOUR_PRIVITO_INTERSTITIAL_ID", callback);
        load(ad);
        // The ad is ready after load and no longer ready once its MraidActivity is set up and the
        // looper is idled.
        assertTrue(ad.isReady());
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MraidActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MraidActivity> controller = Robolectric.buildActivity(MraidActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isReady());
        // Clicking close and then destroying the activity must still report closed only once.
        controller.get().findViewById(R.id.amp_vast_close).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, opened, closed]", events.toString());
    }

    @Test
    public void rewardedVideoPlaysToItsEnd() throws Exception {
        VideoAd ad = new VideoAd(activity, "YOUR_PRIVITO_REWARDED_VIDEO_ID", callback);
        load(ad);
        ad.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VastPlayerActivity player = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.amp_vast_surface);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The player is never closed here, so the list ends with completed and has no closed
        // event.
        assertEquals("[loaded, opened, completed]", events.toString());
    }

    @Test
    public void unknownAdUnitFails() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "NO_SUCH_UNIT", callback);
        load(ad);
        // At this public level a server failure is reported as SERVER_ERROR, and the ad is not
        // ready afterwards.
        assertEquals("[failed SERVER_ERROR]", events.toString());
        assertFalse(ad.isReady());
    }
}
