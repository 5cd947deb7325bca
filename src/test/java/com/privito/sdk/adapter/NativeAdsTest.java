/*
 * Covers native ads. load() gets an adapter from AdapterFactory for a GET_SERVER_AD command and
 * waits for loaded or a failed load. render() attaches a NativeAdView to the activity and lets the
 * adapter fill it, and the tests then read the clickable views, the listener events and the
 * started activities. The StandInData server folder supplies the mediation answer, the images and
 * a VAST video. Further tests cover VAST media caching, interruption while the VAST loader thread
 * runs, and which adapter class the factory returns for each command type.
 */
package com.privito.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.ServerAdCommand;
import com.privito.sdk.banner.ShowAdCommand;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.PhasedLoadable;
import com.privito.sdk.mediation.VisibilityChecker;
import com.privito.sdk.network.BaseAdRequest;
import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.R;
import com.privito.sdk.vast.domain.CacheStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();
    /**
     * One config shared by every test: unit "standin-native" of type NATIVE.
     */
    private final BannerConfig config = new BannerConfig("standin-native", BannerType.NATIVE, "standin-handshake");
    private ServerAdCommand serverCommand;

    @Before
    public void setUp() throws Exception {
        server = StandInData.start(temp.newFolder("www"));
        BaseAdRequest.serverUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The command JSON has no type key; the CommandType is passed to AdapterFactory
        // separately.
        serverCommand = new ServerAdCommand(new JSONObject().put("mediationId", "privito-server").put("serverParams", "t"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NativeMediationAdapter load(boolean videoAllowed) throws Exception {
        NativeMediationAdapter adapter = AdapterFactory.createNativeAdapter(activity, CommandType.GET_SERVER_AD,
                serverCommand, config, videoAllowed, null, listener, new MediationLogger());
        adapter.loadAd();
        // Stopping on "failed ERROR" as well keeps a failed load from holding up the test; the
        // assertions then show the real events.
        StandInData.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.events.contains("loaded") || listener.events.contains("failed ERROR");
            }
        });
        return adapter;
    }

    private NativeAdView render(NativeMediationAdapter adapter) {
        NativeAdView view = new NativeAdView(activity);
        // Setting the view as content attaches it to the activity window before the adapter
        // renders into it.
        activity.setContentView(view);
        adapter.renderAdView(view, new VisibilityChecker(), new ImpressionOptions(50, 1000));
        // Idling runs the main-looper work the adapter posted while rendering, so the returned
        // view already shows it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void nativeAdRendersItsImagesCountsOneImpressionAndOpensItsDestination() throws Exception {
        NativeMediationAdapter adapter = load(false);
        NativeAdView view = render(adapter);
        // The clickable views are read by position: 0 holds an image, 1 the title, 2 the body text
        // and 3 the main image.
        List<View> clickable = new ArrayList<>(view.getClickableViews());
        assertEquals("Stand-in native ad", ((TextView) clickable.get(1)).getText().toString());
        assertEquals("A native ad from the stand-in server", ((TextView) clickable.get(2)).getText().toString());
        // The main image must decode with an intrinsic width of 160.
        assertEquals(160, ((ImageView) clickable.get(3)).getDrawable().getIntrinsicWidth());
        assertNotNull(((ImageView) clickable.get(0)).getDrawable());

        // Three idled seconds with the view visible must give exactly one show event, not one for
        // each check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[start, loaded, show]", listener.events.toString());

        // Clicking the title reports the click and opens the landing page on the server.
        clickable.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, loaded, show, click]", listener.events.toString());
        assertEquals(server.url() + "/landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void vastTagMakesVideoAvailableAndItsCachedMediaPlays() throws Exception {
        final NativeMediationAdapter adapter = load(true);
        // With video allowed and a VAST tag in the answer, video counts as available right after
        // load, before the media has finished caching.
        assertTrue(((PhasedLoadable) adapter).isVideoAvailable());
        final String mediaUrl = server.url() + "/vast/video.mp4";
        StandInData.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cache state is read through the private fields named "adapter" and "adData",
                // so renaming either field breaks this wait.
                NativeAdData.AdData data = ReflectionHelpers.getField(ReflectionHelpers.getField(adapter, "adapter"), "adData");
                return data.vastTag.vast.mediaModel.cacheStatus.status == CacheStatus.Status.LOADED;
            }
        });
        NativeAdView view = render(adapter);
        VideoView video = view.findViewById(R.id.amp_vast_surface);
        // The video must play from the MediaStorage cached URL for the media, not from its server
        // URL.
        assertEquals(new MediaStorage(activity).getCachedUrl(mediaUrl), shadowOf(video).getVideoURIString());
        // When the video is shown, clickable view 3, the main image, is GONE.
        assertEquals(View.GONE, view.getClickableViews().toArray(new View[0])[3].getVisibility());
    }

    /**
     * Detects the VAST loader only by the thread name "Privito_Loader_NativeVast", so a change to
     * that name breaks both waits that use this check.
     */
    private static boolean vastLoading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Privito_Loader_NativeVast")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adInterruptedWhileItsVastLoadsReportsOnlyTheFailure() throws Exception {
        // The stored answer has "$SERVER" where the server URL belongs, so it is replaced before
        // the first command is parsed and used to build NativeAdAdapter directly, without a server
        // request.
        String answer = new String(Files.readAllBytes(new File(server.folder, "v1/mediation/privito-server/standin-native").toPath()),
                "UTF-8").replace("$SERVER", server.url());
        ShowAdCommand command = new ShowAdCommand(new JSONObject(answer).getJSONArray("commands").getJSONObject(0));
        NativeAdAdapter adapter = new NativeAdAdapter(activity, command, true, null, listener, new MediationLogger());
        adapter.loadAd();
        // The interrupt is sent while the loader thread runs. The test then waits for that thread
        // to end and idles, so any callback the loader still delivers would appear in the list.
        StandInData.await(NativeAdsTest::vastLoading);
        adapter.interruptLoadAd(AdapterStatus.TIMEOUT);
        StandInData.await(() -> !vastLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, failed TIMEOUT]", listener.events.toString());
    }

    @Test
    public void factoryGivesTheAdapterOfEachCommandAndRefusesACommandWithoutItsAd() throws Exception {
        ShowAdCommand html = new ShowAdCommand(new JSONObject().put("html", "<p>ad</p>"));
        ShowAdCommand empty = new ShowAdCommand(new JSONObject());
        FrameLayout container = new FrameLayout(activity);
        // SHOW_AD commands map to the Mraid adapters and GET_SERVER_AD commands map to the Server
        // adapters.
        assertTrue(AdapterFactory.createStandardAdapter(activity, container, CommandType.SHOW_AD, html, config, listener) instanceof MraidAdapter);
        assertTrue(AdapterFactory.createStandardAdapter(activity, container, CommandType.GET_SERVER_AD, serverCommand, config, listener) instanceof ServerBannerAdapter);
        assertTrue(AdapterFactory.createFullscreenAdapter(activity, CommandType.SHOW_AD, html, config, listener) instanceof MraidFullscreenAdapter);
        assertTrue(AdapterFactory.createFullscreenAdapter(activity, CommandType.GET_SERVER_AD, serverCommand, config, listener) instanceof ServerFullscreenAdapter);
        assertTrue(AdapterFactory.createVideoAdapter(activity, CommandType.GET_SERVER_AD, serverCommand, config, true, listener) instanceof ServerVideoAdapter);
        assertTrue(AdapterFactory.createNativeAdapter(activity, CommandType.GET_SERVER_AD, serverCommand, config, false, null, listener, new MediationLogger()) instanceof ServerNativeAdapter);
        // A SHOW_AD command with no ad in its JSON must make the video and native factories throw
        // InvalidConfigurationException; fail() is reached only if nothing is thrown.
        try {
            AdapterFactory.createVideoAdapter(activity, CommandType.SHOW_AD, empty, config, true, listener);
            fail();
        } catch (InvalidConfigurationException expected) {
        }
        try {
            AdapterFactory.createNativeAdapter(activity, CommandType.SHOW_AD, empty, config, false, null, listener, new MediationLogger());
            fail();
        } catch (InvalidConfigurationException expected) {
        }
    }
}
