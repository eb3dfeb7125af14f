/*
 * Unit tests of SdkConfigStore and ConfigJsonAccessor that need no backend. They cover how
 * handleResult treats a failure, a fatal failure and an empty success, and that a downloaded
 * config counts as valid only from 13 top-level keys and is then cached. They also check that a
 * corrupt cached file is discarded along with its flags, and that accessor lookups fall back to
 * defaults for missing or mistyped keys.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @Before
    public void freshStorage() {
        // LocalStorage is set up on the test application before each test, since the store and the
        // assertions reach it through peekInstance.
        new LocalStorage(RuntimeEnvironment.getApplication());
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFailureMayFallBackButAFatalFailureStops() {
        SdkConfigStore store = new SdkConfigStore();
        // A plain FAILURE throws an ordinary exception whose message names SDKConfig and carries
        // the error text "503", unlike FAILURE_AND_STOP below, which throws MediationException.
        Exception failure = assertThrows(Exception.class, () -> store.handleResult(HandlerResult.FAILURE, "Error Code: 503", null));
        assertFalse(failure instanceof MediationException);
        assertTrue(failure.getMessage(), failure.getMessage().contains("SDKConfig") && failure.getMessage().contains("503"));
        // A SUCCESS with no data is also rejected, but not as a fatal MediationException.
        Exception empty = assertThrows(Exception.class, () -> store.handleResult(HandlerResult.SUCCESS, null, null));
        assertFalse(empty instanceof MediationException);
        assertThrows(MediationException.class, () -> store.handleResult(HandlerResult.FAILURE_AND_STOP, null, null));
    }

    @Test
    public void sdkConfigCountsFromThirteenKeysAndACorruptCacheIsForgotten() throws Exception {
        SdkConfigStore store = new SdkConfigStore();
        // Twelve keys are stored, yet hasValidData stays false; at thirteen it turns true and the
        // ge_sdk_c_exist flag is written.
        store.handleResult(HandlerResult.SUCCESS, payload(12), null);
        assertEquals(12, store.getJson().length());
        assertFalse(store.hasValidData());
        store.handleResult(HandlerResult.SUCCESS, payload(13), null);
        assertTrue(store.hasValidData());
        assertTrue(LocalStorage.peekInstance().getBoolean("ge_sdk_c_exist", false));

        // The cached file is replaced by text that is not valid JSON, under the same existence
        // flag and timestamp keys the store uses.
        LocalStorage.peekInstance().storeFile("sdk_c.json", "{broken", "ge_sdk_c_exist", "sdk_c_last_update");
        // Reading the broken cache leaves an empty JSON, clears the cached flag and resets
        // sdk_c_last_update to 0.
        store.readConfig();
        assertEquals(0, store.getJson().length());
        assertFalse(store.hasCachedConfig());
        assertEquals(0L, LocalStorage.peekInstance().getLong("sdk_c_last_update", 0L));
    }

    @Test
    public void missingOrMistypedKeysGiveTheDefaults() throws Exception {
        SdkConfigStore store = new SdkConfigStore();
        // "number" holds the string "12": getInt still parses it to 12, while the non-numeric
        // "text" gives the default 7.
        store.getJson().put("text", "x").put("number", "12");
        ConfigJsonAccessor config = new ConfigJsonAccessor(store);
        assertEquals(0, config.getJsonArray("missing").length());
        // A key holding a string yields an empty object instead of an error.
        assertEquals(0, config.getJsonObject("text").length());
        assertEquals(0L, config.getLong("missing"));
        assertEquals(5L, config.getLong("missing", 5L));
        assertEquals("", config.getString("missing"));
        assertEquals("d", config.getString("missing", "d"));
        assertFalse(config.getBooleanConfig("text"));
        assertEquals(0.0, config.getDoubleConfig("text"), 0.0);
        assertEquals(7, config.getInt("text", 7));
        assertEquals(12, config.getInt("number", 7));
    }

    /** An SDK config download with n top-level keys, in the backend's form. */
    private static String payload(int n) throws Exception {
        // For example, n = 2 builds {"k0":0,"k1":1}.
        JSONObject config = new JSONObject();
        for (int i = 0; i < n; i++) {
            config.put("k" + i, i);
        }
        // The backend's form wraps the config's text, URL-encoded, under the single key "json".
        return new JSONObject().put("json", URLEncoder.encode(config.toString(), "UTF-8")).toString();
    }
}
