/*
 * Runs VASTPlayer on a VAST document served by StandInServer, through VastPlayerActivity under
 * Robolectric, and logs each listener callback in events. prepare starts loading and waits for the
 * first callback, ready or error. play then starts the activity, which the test builds from the
 * started intent so it can drive completion, errors, clicks and closing. ShadowVideoView plays
 * nothing, so completion and errors are triggered by calling the listeners the activity registered
 * on it.
 */
package com.privito.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VASTPlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private final VASTPlayer.VASTPlayerListener listener = new VASTPlayer.VASTPlayerListener() {
        public void vastReady() { events.add("ready"); }
        public void vastError(int error) { events.add("error " + error); }
        public void vastShow() { events.add("show"); }
        public void vastClick() { events.add("click"); }
        public void vastComplete() { events.add("complete"); }
        public void vastDismiss() { events.add("dismiss"); }
        public void vastClose() { events.add("close"); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInData.start(temp.newFolder("www"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waiting until any event arrives means prepare returns right after the first callback, so
     * later assertions see a settled state.
     */
    private VASTPlayer prepare(String path) throws Exception {
        VASTPlayer player = new VASTPlayer(activity, false, listener);
        player.prepareVastModel(server.url() + path);
        StandInData.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        return player;
    }

    @Test
    public void preparedVideoPlaysToItsEndAndCloses() throws Exception {
        VASTPlayer player = prepare("/vast/video.xml");
        assertEquals("ready", events.get(0));
        // play only issues an activity intent, so the test builds VastPlayerActivity from that
        // intent itself.
        player.play();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<VastPlayerActivity> controller =
                Robolectric.buildActivity(VastPlayerActivity.class, intent).setup();
        VastPlayerActivity playerActivity = controller.get();
        VideoView video = playerActivity.findViewById(R.id.amp_vast_surface);
        // The video is pointed at the served URL and started, and the close button stays hidden
        // during playback.
        assertEquals(server.url() + "/vast/video.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, playerActivity.findViewById(R.id.amp_vast_close).getVisibility());
        // The info button opens the click-through page once the looper has run the posted work.
        playerActivity.findViewById(R.id.amp_vast_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/landing.html", shadowOf(playerActivity).getNextStartedActivity().getDataString());

        // Completion is triggered through the registered listener, after which the companion view
        // is shown.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        View companion = playerActivity.findViewById(R.id.amp_vast_companion);
        assertEquals(View.VISIBLE, companion.getVisibility());
        // A down and an up at the same point count as a tap on the companion, which opens its own
        // click-through URL.
        companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/landing.html?from=companion",
                shadowOf(playerActivity).getNextStartedActivity().getDataString());
        playerActivity.findViewById(R.id.amp_vast_close).performClick();
        // The two click events come from the info button and from the companion.
        assertEquals("[ready, show, click, complete, click, close]", events.toString());
        assertTrue(playerActivity.isFinishing());
    }

    @Test
    public void videoThatCannotPlayIsNoCompletionAndCanBeClosed() throws Exception {
        prepare("/vast/video.xml").play();
        VastPlayerActivity playerActivity = Robolectric.buildActivity(VastPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        VideoView video = playerActivity.findViewById(R.id.amp_vast_surface);
        // The error listener returns true and reveals the close button, and no complete event
        // follows.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        View close = playerActivity.findViewById(R.id.amp_vast_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals("[ready, show, close]", events.toString());
    }

    @Test
    public void missingDocumentIsAnError() throws Exception {
        prepare("/vast/none.xml");
        // A missing document reports error code 100 and never ready.
        assertEquals("[error 100]", events.toString());
    }
}
