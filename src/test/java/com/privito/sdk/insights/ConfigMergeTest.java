/*
 * Checks how two InsightsConfig values combine and how a config is stored.
 * ConfigUpdater.mergeConfiguration and mergeWith decide which encryption key survives a merge. A
 * null incoming config counts as a failed request: it raises numFailures and sets an expiry one
 * backoff away from now. InsightsConfigStorage saves a config to Android preferences and loads it
 * back under Robolectric. Every config comes from the config helper, so the tests differ only in
 * the key they pass.
 */
package com.privito.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigMergeTest {

    /**
     * Builds a config from one fixed JSON document. Passing null leaves encryptionKey out
     * entirely, which the tests use for a server answer that carries no key.
     */
    private static InsightsConfig config(String key) throws Exception {
        JSONObject json = new JSONObject().put("endpointUrl", "http://127.0.0.1/up").put("sendInterval", 60000)
                .put("ttl", 3600000).put("collectionState", "enabled");
        if (key != null) {
            json.put("encryptionKey", key);
        }
        return new InsightsConfig.InsightsConfigBuilder(json).build();
    }

    @Test
    public void sameKeyKeepsItsId() throws Exception {
        InsightsConfig current = config("a");
        // The same key text in both configs must keep the current key's id, so signals already
        // written under that id stay in one file, and nothing moves into the set of older keys.
        InsightsConfig merged = ConfigUpdater.mergeConfiguration(current, config("a"));
        assertEquals(current.encryptionKey.id, merged.encryptionKey.id);
        assertTrue(merged.encryptionKeys.isEmpty());
    }

    @Test
    public void newKeyRotatesTheOldOneIntoTheSet() throws Exception {
        InsightsConfig current = config("a");
        InsightsConfig fresh = config("b");
        InsightsConfig merged = current.mergeWith(fresh);
        assertEquals("b", merged.encryptionKey.key);
        // The merged key takes the new text but not the fresh config's id, so the merge itself
        // assigns the id. The key it replaced keeps its own id and becomes the only entry in
        // encryptionKeys.
        assertNotEquals(fresh.encryptionKey.id, merged.encryptionKey.id);
        assertEquals(1, merged.encryptionKeys.size());
        assertEquals(current.encryptionKey.id, merged.encryptionKeys.iterator().next().id);
    }

    @Test
    public void keyIsAdoptedWhenThereWasNoneAndKeptWhenNoneComes() throws Exception {
        // First case: with no current key the incoming one is adopted and the config becomes
        // sendable. Second case: an incoming config without a key must leave the current key and
        // its id in place.
        InsightsConfig adopted = config(null).mergeWith(config("b"));
        assertEquals("b", adopted.encryptionKey.key);
        assertTrue(adopted.isSendable());
        InsightsConfig current = config("a");
        InsightsConfig kept = current.mergeWith(config(null));
        assertEquals(current.encryptionKey.id, kept.encryptionKey.id);
    }

    /** The config that a failed request leaves, whose expiry is the backoff from the wall clock's now. */
    private static InsightsConfig failAndWait(InsightsConfig current, long backoff) {
        // Expiry is measured against the wall clock, so the bound allows for the time the merge
        // took. With a 30000 ms backoff and a 3 ms call, any wait from 29997 to 30000 passes.
        long before = System.currentTimeMillis();
        InsightsConfig failed = ConfigUpdater.mergeConfiguration(current, null);
        long wait = failed.getTimeToExpiry();
        long took = System.currentTimeMillis() - before;
        assertTrue(wait + " ms", wait <= backoff && wait >= backoff - took);
        return failed;
    }

    @Test
    public void failedRequestCountsAFailureAndWaitsTheBackoff() throws Exception {
        InsightsConfig current = config("a");
        // The first failure waits 30000 ms and the second waits 60000 ms. The failed config loses
        // its usable key, while the config passed in still has one.
        InsightsConfig failed = failAndWait(current, 30000);
        assertEquals(1, failed.numFailures);
        assertFalse(failed.isSendable());
        assertFalse(failed.hasUsableKey());
        assertTrue(current.hasUsableKey());
        InsightsConfig again = failAndWait(failed, 60000);
        assertEquals(2, again.numFailures);
    }

    @Test
    public void savedConfigWithoutMetricsLoadsWithoutTheEarlierOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InsightsConfig withMetrics = new InsightsConfig.InsightsConfigBuilder(new JSONObject().put("encryptionKey", "a")
                .put("signals", new JSONArray().put(new JSONObject().put("key", "K1")))).build();
        InsightsConfigStorage.save(context, withMetrics);
        assertEquals(1, InsightsConfigStorage.load(context).metrics.size());
        // Saving a config that has no signals must replace the stored metric list rather than
        // leave the earlier K1 entry behind.
        InsightsConfigStorage.save(context, config("a"));
        assertTrue(InsightsConfigStorage.load(context).metrics.isEmpty());
    }
}
