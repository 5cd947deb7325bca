/*
 * Tests the Privito mediation adapters against a local server started by StandInData. Each test
 * points BaseAdRequest.serverUrl at that server, builds an adapter from a command and a
 * BannerConfig, and reads the callbacks that RecordingListener collects. Loads finish
 * asynchronously, so awaitEvent waits for the wanted event or a failure. Showing and clicking are
 * driven through the WebView client and through the activities the adapters start. The results are
 * checked as an ordered event list and, for server adapters, as the request the server received.
 */
package com.privito.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mraid.MraidActivity;
import com.privito.sdk.network.BaseAdRequest;
import com.privito.sdk.vast.R;
import com.privito.sdk.vast.widget.VastPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        server = StandInData.start(temp.newFolder("www"));
        // serverUrl is static, so it is set for each test to that test's server before any adapter
        // sends a request.
        BaseAdRequest.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The wait also ends on "failed ERROR", so a failed load reaches the assertions at once and
     * they report the actual event list.
     */
    private void awaitEvent(final String event) throws Exception {
        StandInData.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.events.contains(event) || listener.events.contains("failed ERROR");
            }
        });
    }

    /**
     * The mediationId and the adapter's unit form the request path, e.g. "privito-server" and
     * "YOUR_PRIVITO_BANNER_ID" give /v1/mediation/privito-server/YOUR_PRIVITO_BANNER_ID, and
     * params is sent as the mediationToken query value.
     */
    private static ServerAdCommand serverCommand(String params) throws Exception {
        return new ServerAdCommand(new JSONObject().put("type", "GET_SERVER_AD")
                .put("mediationId", "privito-server").put("serverParams", params));
    }

    /**
     * Every config carries the same handshake string, so tests differ only in unit and banner
     * type.
     */
    private static BannerConfig config(String unit, BannerType type) {
        return new BannerConfig(unit, type, "standin-handshake");
    }

    @Test
    public void serverBannerLoadsItsMraidBannerWhichShowsAndClicksOnce() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        ServerBannerAdapter adapter = new ServerBannerAdapter(activity, container, serverCommand("standin-token"),
                config("YOUR_PRIVITO_BANNER_ID", BannerType.STANDARD), listener);
        adapter.loadAd();
        awaitEvent("loaded");
        // The adapter adds its banner WebView as the first child of the container it was given.
        WebView banner = (WebView) container.getChildAt(0);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Stand-in banner"));
        adapter.showAd();
        // The landing URL is encoded so it survives as a single query value inside the mraid open
        // URL.
        String open = "mraid://open?url=" + android.net.Uri.encode(server.url() + "/landing.html");
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, open);
        // The same open is sent twice, yet the event list below must hold a single click.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, open);
        // Idling delivers the activity start that the open posted, so it can be read below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("[start, loaded, show, click]", listener.events.toString());
        // Only the first request is inspected; its path names the mediation and the unit, and its
        // query carries the token.
        StandInServer.Request request = server.requests.get(0);
        assertEquals("/v1/mediation/privito-server/YOUR_PRIVITO_BANNER_ID", request.path);
        assertTrue(request.query.contains("mediationToken=standin-token"));
    }

    @Test
    public void errorStatusFromTheServerFailsTheLoad() throws Exception {
        ServerFullscreenAdapter adapter = new ServerFullscreenAdapter(activity, serverCommand("t"),
                config("UNKNOWN_UNIT", BannerType.INTERSTITIAL), listener);
        adapter.loadAd();
        // An unknown unit makes the server answer with an error status, and the adapter reports
        // only "failed ERROR", without a start event.
        awaitEvent("failed ERROR");
        assertEquals("[failed ERROR]", listener.events.toString());
    }

    @Test
    public void fullscreenMraidOpensItsActivityAndReportsShowClickAndClose() throws Exception {
        // The command carries its html inline, so no server request is involved.
        ShowAdCommand command = new ShowAdCommand(new JSONObject().put("type", "SHOW_AD").put("html", "<p>full</p>"));
        MraidFullscreenAdapter adapter = new MraidFullscreenAdapter(activity, command, listener);
        adapter.loadAd();
        // showAd follows loadAd without a wait, and the final list must still have loaded before
        // show.
        adapter.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MraidActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MraidActivity> controller = Robolectric.buildActivity(MraidActivity.class, intent).setup();
        // The WebView is reached as the first child of the close button's parent in MraidActivity.
        FrameLayout root = (FrameLayout) controller.get().findViewById(R.id.amp_vast_close).getParent();
        WebView view = (WebView) root.getChildAt(0);
        // An ordinary http URL counts as the click, and the mraid close URL that follows ends the
        // ad.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/land");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mraid://close");
        // Running the activity through pause, stop and destroy and then idling lets the close
        // event reach the listener.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, loaded, show, click, close]", listener.events.toString());
    }

    @Test
    public void interruptedMraidLoadsReportTheGivenReason() throws Exception {
        ShowAdCommand command = new ShowAdCommand(new JSONObject().put("type", "SHOW_AD").put("html", "<p>ad</p>"));
        // Interrupting with TIMEOUT before any load gives "failed TIMEOUT" for both the banner and
        // the fullscreen adapter, with no start event.
        new MraidAdapter(activity, new FrameLayout(activity), command, listener).interruptLoadAd(AdapterStatus.TIMEOUT);
        new MraidFullscreenAdapter(activity, command, listener).interruptLoadAd(AdapterStatus.TIMEOUT);
        assertEquals("[failed TIMEOUT, failed TIMEOUT]", listener.events.toString());
    }

    @Test
    public void serverVideoLoadsThroughTheVastPlayerAndReportsCompletion() throws Exception {
        ServerVideoAdapter adapter = new ServerVideoAdapter(activity, serverCommand("standin-token"),
                config("YOUR_PRIVITO_REWARDED_VIDEO_ID", BannerType.VIDEO), true, listener);
        adapter.loadAd();
        awaitEvent("loaded");
        adapter.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VastPlayerActivity player = Robolectric.buildActivity(VastPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.amp_vast_surface);
        // Calling the completion listener directly stands for the video reaching its end; the
        // close click then gives the final event.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        player.findViewById(R.id.amp_vast_close).performClick();
        // On this server video path the list begins with loaded and has no start event.
        assertEquals("[loaded, show, complete, close]", listener.events.toString());
    }
}
