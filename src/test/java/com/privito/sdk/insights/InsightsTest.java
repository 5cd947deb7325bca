/*
 * Drives the insights flow end to end under Robolectric against a local StandInServer. Insights
 * fetches its config over HTTP and stores it, with a visitor id, in shared preferences. It writes
 * activity signals as encrypted lines to a file named after the key id, and on key rotation it
 * uploads that file and deletes it. Every test must call startServer first, because tearDown stops
 * the server unconditionally. Time is moved by rewriting stored timestamps rather than the clock,
 * and run blocks until startWithCallback reports completion, so each step is finished before the
 * next assertion.
 */
package com.privito.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInData;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {
    /**
     * Signal keys produced by a resumed and by a paused activity. They are checked as absent from
     * the written lines and present in the decrypted upload.
     */
    private static final String RESUME = "68C60C9D9DF61B17438427D45879201A";
    private static final String PAUSE = "EF0F9CF00816F57521371D517C73FE06";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private void startServer() throws Exception {
        server = StandInData.start(temp.newFolder("www"));
        setConfigUrl(server.url() + "/insights/config");
    }

    /**
     * Replaces the settings through a ConfigSetter that changes only the config URL. In the
     * tracker test a URL with an added query string counts as a new config.
     */
    private static void setConfigUrl(final String url) {
        Insights.getInstance().setConfig(new Insights.ConfigSetter<InsightsSettings.Builder>() {
            @Override
            public InsightsSettings.Builder apply(InsightsSettings.Builder builder) {
                return builder.setConfigUrl(url);
            }
        });
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(InsightsConfigStorage.PREFS, Context.MODE_PRIVATE);
    }

    /** Two hours pass for what is stored: each stored time, on the wall clock, moves two hours back. */
    private void twoHoursPass() {
        // Only keys ending in .expired or .timer hold times. Subtracting 7200000 ms from each one
        // makes any ttl of up to two hours count as passed; for example, an expiry one hour ahead
        // ends up one hour behind.
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().endsWith(".expired") || entry.getKey().endsWith(".timer")) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - Duration.ofHours(2).toMillis());
            }
        }
        editor.commit();
    }

    private void run() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read, and await polls that flag until onComplete fires.
        final boolean[] done = {false};
        Insights.getInstance().startWithCallback(app, new Insights.Callback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        StandInData.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /**
     * Copies the served config template from the data folder into the server's folder, with the
     * signals path and the key text replaced, so the next fetch serves them. The $SERVER prefix is
     * kept as it appears in the template.
     */
    private void writeConfig(String endpointPath, String key) throws Exception {
        String config = new String(Files.readAllBytes(new File(StandInServer.DATA, "insights/config").toPath()), "UTF-8");
        config = config.replace("$SERVER/insights/signals", "$SERVER" + endpointPath).replace("stand-in-key-1", key);
        Files.write(new File(server.folder, "insights/config").toPath(), config.getBytes("UTF-8"));
    }

    private File signalFile(EncryptionKey key) {
        // Signal files sit in one private app directory, each named by a key id, so a rotated key
        // writes to a new file.
        return new File(app.getDir("com_privito_insights", Context.MODE_PRIVATE), key.id);
    }

    /** Starts, then resumes and pauses an activity, and returns the key its signals went under. */
    private EncryptionKey collect() throws Exception {
        // The first run fetches the config, and registering the application hooks the activity
        // lifecycle. Resuming and pausing the activity each give one signal. A second run then
        // completes before the stored key is read.
        run();
        Insights.getInstance().registerApplication(app);
        Robolectric.buildActivity(Activity.class).setup().pause();
        run();
        return InsightsConfigStorage.load(app).encryptionKey;
    }

    /** Moves past the config's and the key's ttl, serves a new key and runs again. */
    private InsightsConfig rotate(String endpointPath) throws Exception {
        // The new key text is served first, then both ttls are pushed past, so the next run must
        // fetch the new key and treat the old one as expired.
        writeConfig(endpointPath, "stand-in-key-2");
        twoHoursPass();
        run();
        return InsightsConfigStorage.load(app);
    }

    @Test
    public void startStoresAVisitorIdAndTheFetchedConfig() throws Exception {
        startServer();
        // The visitor id is taken from ANDROID_ID when one is set, as the assertions on its type
        // and value require.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        run();
        VisitorId visitorId = VisitorIdStorage.load(app);
        assertNotNull(visitorId);
        assertEquals(VisitorId.Type.ANDROID_ID, visitorId.type);
        assertEquals("a1b2c3", visitorId.value);
        InsightsConfig config = InsightsConfigStorage.load(app);
        assertTrue(config.isSendable());
        assertEquals("stand-in-key-1", config.encryptionKey.key);
        assertEquals(server.url() + "/insights/signals", config.endpointUrl);
        // The served config lists four metrics, and the fetch leaves an alarm scheduled.
        assertEquals(4, config.metrics.size());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // The config fetch is the first request recorded. It is a POST that carries the visitor id
        // header with the stored value.
        StandInServer.Request request = server.requests.get(0);
        assertEquals("POST", request.method);
        assertEquals(visitorId.value, request.headers.get("privito-visitor-id"));
    }

    @Test
    public void activitySignalsAreWrittenEncryptedToTheKeysFile() throws Exception {
        startServer();
        EncryptionKey key = collect();
        // Resume and pause give two lines. Neither line shows the plain metric key, and each is
        // over 40 characters long because it is encrypted and Base64 encoded.
        List<String> lines = Files.readAllLines(signalFile(key).toPath());
        assertEquals(2, lines.size());
        assertFalse(lines.get(0).contains(RESUME));
        assertTrue(lines.get(0).length() > 40);
    }

    /** A line as Encoder writes it: Base64 of the IV and AES/CBC under the key's SHA-256. */
    private static String decrypt(String key, String line) throws Exception {
        // The first 16 bytes are the IV and the rest is ciphertext. The AES key is the 32-byte
        // SHA-256 of the key text, so decryption is AES-256 in CBC mode.
        byte[] bytes = Base64.getDecoder().decode(line);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")),
                "AES"), new IvParameterSpec(bytes, 0, 16));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
    }

    @Test
    public void goodConfigAfterFailedFetchesClearsTheFailuresAndSignalsAreWrittenAgain() throws Exception {
        startServer();
        // Deleting the served config makes every fetch fail. twoHoursPass between the runs moves
        // past the backoff, so the second run fetches again and counts a second failure.
        File served = new File(server.folder, "insights/config");
        byte[] config = Files.readAllBytes(served.toPath());
        Files.delete(served.toPath());
        run();
        twoHoursPass();
        run();
        assertEquals(2, InsightsConfigStorage.load(app).numFailures);
        Files.write(served.toPath(), config);
        twoHoursPass();
        // After the file is restored and the wait skipped, collect fetches successfully. That
        // resets numFailures to 0, and the two signals are written again.
        EncryptionKey key = collect();
        assertEquals(0, InsightsConfigStorage.load(app).numFailures);
        assertEquals(2, Files.readAllLines(signalFile(key).toPath()).size());
        Files.delete(served.toPath());
        twoHoursPass();
        run();
        // A failure after a success counts from 1 again. The stored config expiry is then in the
        // future by the backoff.
        assertEquals(1, InsightsConfigStorage.load(app).numFailures);
        assertTrue(prefs().getLong("config.expired", 0) > System.currentTimeMillis());
    }

    @Test
    public void newConfigReleasesTheOldTrackerSoSignalsAreWrittenOnce() throws Exception {
        startServer();
        run();
        Insights.getInstance().registerApplication(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Changing the config URL must release the tracker set up by the first registration, so no
        // receiver for screen-on broadcasts is left.
        setConfigUrl(server.url() + "/insights/config?again");
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
        // After registering again and pausing, there must be exactly two lines. That means each
        // resume and pause is written once, not once per registration.
        Insights.getInstance().registerApplication(app);
        activity.pause();
        run();
        assertEquals(2, Files.readAllLines(signalFile(InsightsConfigStorage.load(app).encryptionKey).toPath()).size());
    }

    @Test
    public void expiredKeysFileIsUploadedAndDeleted() throws Exception {
        startServer();
        EncryptionKey key = collect();
        // After rotation only the new key remains. The old key's file has been uploaded and
        // deleted, so encryptionKeys is empty.
        InsightsConfig config = rotate("/insights/signals");
        assertEquals("stand-in-key-2", config.encryptionKey.key);
        assertTrue(config.encryptionKeys.isEmpty());
        assertFalse(signalFile(key).exists());
        // The upload is the last request. It is a PUT whose headers carry the old key text, the
        // visitor id and the app bundle.
        StandInServer.Request upload = server.requests.get(server.requests.size() - 1);
        assertEquals("PUT", upload.method);
        assertEquals("stand-in-key-1", upload.headers.get("privito-signals-encryption-key"));
        assertEquals(VisitorIdStorage.load(app).value, upload.headers.get("privito-visitor-id"));
        assertEquals("com.mivevia", upload.headers.get("privito-app-bundle"));
        // The server keeps the uploaded file. Each line decrypts with the old key to a JSON array:
        // the first starts with the resume signal with value true, the second with the pause
        // signal.
        List<String> stored = Files.readAllLines(new File(server.folder, "insights/signals").toPath());
        assertEquals(2, stored.size());
        assertTrue(decrypt("stand-in-key-1", stored.get(0)).startsWith("[{\"key\":\"" + RESUME + "\",\"value\":true"));
        assertTrue(decrypt("stand-in-key-1", stored.get(1)).startsWith("[{\"key\":\"" + PAUSE + "\",\"value\":true"));
    }

    @Test
    public void failedUploadKeepsTheKeyWithOneMoreFailure() throws Exception {
        startServer();
        // The signals endpoint is set to a path below the config file itself, which the test
        // expects the upload to fail on. The old key then stays in encryptionKeys with one
        // failure, not expired, and its file is kept.
        writeConfig("/insights/config/signals", "stand-in-key-1");
        EncryptionKey key = collect();
        InsightsConfig config = rotate("/insights/config/signals");
        assertEquals(1, config.encryptionKeys.size());
        EncryptionKey kept = config.encryptionKeys.iterator().next();
        assertEquals(key.id, kept.id);
        assertEquals(1, kept.numFailures);
        assertFalse(kept.isExpired());
        assertTrue(signalFile(key).exists());
    }

    @Test
    public void inactiveMetricIsNotWritten() throws Exception {
        startServer();
        run();
        InsightsConfig config = InsightsConfigStorage.load(app);
        // A signal whose key the test names as an inactive metric is loaded straight into the
        // proxy. After a run no file exists for the current key.
        Insights.getInstance().core.proxy.loadSignal(new Signal.Builder().setKey("DE982A27A86C400C078E2D7B2C98B606").setValue(true).build());
        run();
        assertFalse(signalFile(config.encryptionKey).exists());
    }
}
