package com.privito.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.privito.sdk.vast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MraidTest {
    /**
     * Log of callbacks in call order, shared by both listeners. Each test's final assertion
     * compares its toString.
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final MRAIDViewListener viewListener = new MRAIDViewListener() {
        public void mraidViewLoaded(MRAIDView view) { events.add("loaded"); }
        public void mraidViewExpand(MRAIDView view) { events.add("expand"); }
        public void mraidViewClose(MRAIDView view) { events.add("close"); }
        // Records the requested size and offset in the form w x h + x + y, which the resize
        // assertion matches.
        public boolean mraidViewResize(MRAIDView view, int w, int h, int x, int y) {
            events.add("resize " + w + "x" + h + "+" + x + "+" + y);
            return false;
        }
    };

    private final MRAIDNativeFeatureListener featureListener = new MRAIDNativeFeatureListener() {
        public void mraidNativeFeatureCallTel(String url) { events.add("call " + url); }
        public void mraidNativeFeatureCreateCalendarEvent(String json) { events.add("calendar " + json); }
        public void mraidNativeFeaturePlayVideo(String url) { events.add("play " + url); }
        public void mraidNativeFeatureOpenBrowser(String url) { events.add("open " + url); }
        public void mraidNativeFeatureStorePicture(String url) { events.add("store " + url); }
        public void mraidNativeFeatureSendSms(String url) { events.add("send " + url); }
    };

    private static boolean navigate(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void viewReportsLoadedOnceAndTurnsMraidUrlsAndLinksIntoCallbacks() {
        // With false as the last argument the view is built as non-interstitial, and the page it
        // loads must contain the window.mraid bridge.
        MRAIDView view = new MRAIDView(activity, null, "<a href='http://127.0.0.1/x'>ad</a>", featureListener, viewListener, false);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("window.mraid"));
        // Two page-finished events must still give a single loaded callback.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        assertTrue(navigate(view, "mraid://open?url=http%3A%2F%2F127.0.0.1%2Fa%3Fb%3D1"));
        // A plain link is also routed to openBrowser, unchanged.
        navigate(view, "http://127.0.0.1/x");
        navigate(view, "mraid://close");
        assertEquals("[loaded, open http://127.0.0.1/a?b=1, open http://127.0.0.1/x, close]", events.toString());
    }

    @Test
    public void bridgeCallsAndTelAndSmsLinksReachTheirListenerMethods() {
        // With true as the last argument, the bridge script comes straight after the doctype and
        // reports the placement type as interstitial.
        MRAIDView view = new MRAIDView(activity, null, "<!DOCTYPE html><p>ad</p>", featureListener, viewListener, true);
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<!DOCTYPE html><script>") && page.contains("return 'interstitial'"));
        // Width, height, offsetX and offsetY arrive as integers and are recorded as 320x50+0+10.
        navigate(view, "mraid://resize?width=320&height=50&offsetX=0&offsetY=10");
        navigate(view, "mraid://playVideo?url=http%3A%2F%2F127.0.0.1%2Fv.mp4");
        navigate(view, "mraid://createCalendarEvent?eventJSON=%7B%22description%22%3A%22x%22%7D");
        navigate(view, "mraid://storePicture?url=http%3A%2F%2F127.0.0.1%2Fp.png");
        // tel: and sms: links reach the call and send methods with the whole URL.
        navigate(view, "tel:123");
        navigate(view, "sms:456");
        assertEquals("[resize 320x50+0+10, play http://127.0.0.1/v.mp4, calendar {\"description\":\"x\"}, "
                + "store http://127.0.0.1/p.png, call tel:123, send sms:456]", events.toString());
    }

    @Test
    public void activityBroadcastsShowClickAndHide() {
        // address returns the intent that starts the activity, and the test expects show, click
        // and hide from that activity to reach this listener.
        MRAIDBroadcastReceiver receiver = new MRAIDBroadcastReceiver(activity, new MRAIDBroadcastReceiver.Listener() {
            public void mraidInterstitialShow() { events.add("show"); }
            public void mraidInterstitialHide() { events.add("hide"); }
            public void mraidInterstitialClick() { events.add("click"); }
        });
        Intent intent = receiver.address(MraidActivity.buildIntent(activity, "<p>ad</p>"));
        ActivityController<MraidActivity> controller = Robolectric.buildActivity(MraidActivity.class, intent).setup();
        MraidActivity mraidActivity = controller.get();
        // The WebView is found as the first child of the close button's parent.
        WebView view = (WebView) ((android.view.ViewGroup) mraidActivity.findViewById(R.id.amp_vast_close).getParent()).getChildAt(0);
        navigate(view, "mraid://open?url=http%3A%2F%2F127.0.0.1%2Fland");
        // Idling the main looper runs posted work, so the browser intent for the open command has
        // been started by the time it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/land", shadowOf(mraidActivity).getNextStartedActivity().getDataString());
        mraidActivity.findViewById(R.id.amp_vast_close).performClick();
        assertTrue(mraidActivity.isFinishing());
        // Destroying the activity and idling the looper delivers hide, which completes the show,
        // click, hide sequence.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show, click, hide]", events.toString());
        // Removes the receiver registered against the activity.
        receiver.unregister();
    }
}
