/*
 * Checks that VastModelLoader turns a VAST XML document into a VastModel. The model holds the
 * media file, click-through, icon, tracking events and companion, and records whether the media
 * plays from a cached copy. The sample document is read from StandInServer.DATA with $SERVER
 * replaced, so no server is started in these tests. load must be called before getModel.
 */
package com.privito.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.privito.sdk.utils.MediaStorage;
import com.privito.sdk.vast.domain.CacheStatus;
import com.privito.sdk.vast.domain.VastModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastModelLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Port 1 on the loopback address gives every URL a fixed prefix for the assertions.
     */
    private static String document() throws IOException {
        return new String(Files.readAllBytes(new File(StandInServer.DATA, "vast/video.xml").toPath()), "UTF-8")
                .replace("$SERVER", "http://127.0.0.1:1");
    }

    private VastModel load(String xml, MediaStorage storage) throws Exception {
        VastModelLoader loader = new VastModelLoader(app, storage, xml);
        // getModel stays null when load throws, as the broken-document test checks.
        loader.load();
        return loader.getModel();
    }

    @Test
    public void documentIsModelledWithThePlayableMediaClickThroughAndCompanion() throws Exception {
        VastModel model = load(document(), new MediaStorage(app));
        assertEquals("http://127.0.0.1:1/vast/video.mp4", model.mediaModel.mediaUrl);
        // Without a cached copy the media counts as still loading, and the click-through comes
        // from the document.
        assertEquals(CacheStatus.Status.IS_LOADING, model.mediaModel.cacheStatus.status);
        assertEquals("http://127.0.0.1:1/landing.html", model.clickThrough());
        assertEquals("http://127.0.0.1:1/vast/icon.png", model.icon.staticResource);
        assertEquals(2, model.vast.trackingEvents.size());
        assertEquals(true, model.companionHtml.contains("Stand-in companion"));
    }

    @Test
    public void cachedMediaIsLoadedFromItsLocalFile() throws Exception {
        // getCachedUrl returns a file URL only for video.mp4. The loader then marks the media as
        // loaded, and playUrl gives the local file instead of the remote one.
        MediaStorage storage = new MediaStorage(app) {
            @Override
            public String getCachedUrl(String url) {
                return url.endsWith("video.mp4") ? "file:///cache/video.mp4" : null;
            }
        };
        VastModel model = load(document(), storage);
        assertEquals(CacheStatus.Status.LOADED, model.mediaModel.cacheStatus.status);
        assertEquals("file:///cache/video.mp4", model.mediaModel.playUrl());
    }

    @Test
    public void brokenDocumentIsALoadError() throws Exception {
        // A document that is not VAST makes load throw IOException and leaves no model.
        VastModelLoader loader = new VastModelLoader(app, new MediaStorage(app), "<html><body>no ad</body></html>");
        try {
            loader.load();
            fail();
        } catch (IOException expected) {
            assertNull(loader.getModel());
        }
        // Changing the media type to video/x-flv leaves the model loaded but with a null
        // mediaModel.
        VastModel noMedia = load(document().replace("video/mp4", "video/x-flv"), new MediaStorage(app));
        assertNull(noMedia.mediaModel);
    }
}
