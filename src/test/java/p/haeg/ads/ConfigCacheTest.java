/*
 * Checks how initialization uses the locally cached configuration: with the backend down it still
 * succeeds from the cached blocklist, a backend that no longer has the key activated makes it fail
 * even with a cache, and the blocklist is fetched again on the interval that the SDK config's
 * b_delay_time sets. Each test first activates the key and initializes once so that a config is
 * cached. Then it pushes the blocklist's last-update time two hours back in LocalStorage, so the
 * next initialization treats the cache as due for a refresh.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p.haeg.ads.AbnormalAdsTest.waitUntil;

import com.appharbr.sdk.configuration.AHSdkConfiguration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest extends SdkTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cachedConfigIsUsedWhenTheBackendFails() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        // Two hours on, the cached blocklist is due for a refresh, and the backend is down.
        LocalStorage.peekInstance().putLong("bl_last_update", System.currentTimeMillis() - 7_200_000L);
        // From here every backend request fails, so only the cache can supply the blocklist.
        backend.setDown(true);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // The domain comes from the stub backend's blocklist, so finding it proves the cached copy
        // was loaded.
        assertTrue(SdkConfigHolder.INSTANCE.getBlockListConfig().getDomains().has("blocked-ads.example"));
    }

    @Test
    public void inactiveKeyStopsTheSdkEvenWithACachedConfig() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        // Two hours on, the key is no longer active at the backend.
        LocalStorage.peekInstance().putLong("bl_last_update", System.currentTimeMillis() - 7_200_000L);
        backend.stop();
        // A fresh server on the same stubs has had no activate call, so the key is unknown to it.
        backend = new BackendServer(new File("stubs/backend")).start();
        assertEquals("INTERNAL_ERROR", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }

    @Test
    public void blocklistRefreshesOnItsInterval() throws Exception {
        // The stubs are copied into a temporary folder so the files can be rewritten without
        // touching the shared stub backend.
        File data = folder.newFolder("backend");
        for (File file : new File("stubs/backend").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A backend whose SDK config asks for the blocklist every half second.
        long interval = new JSONObject(read(new File(data, "sdk-config.json"))).getLong("b_delay_time");
        // The replace only matches the exact text "b_delay_time": followed by the current value,
        // which is why that value is read from the JSON first.
        write(new File(data, "sdk-config.json"), read(new File(data, "sdk-config.json"))
                .replace("\"b_delay_time\": " + interval, "\"b_delay_time\": 500"));
        backend.stop();
        backend = new BackendServer(data).start();
        backend.activate(API_KEY);
        try {
            assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
            // The SDK config is fetched once a process: where an earlier test's init fetched it, it is set as served.
            SdkConfigHolder.INSTANCE.getSdkConfig().getJson().put("b_delay_time", 500L);
            // A second initialization runs with the held SDK config already carrying the 500
            // interval.
            assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

            File config = new File(data, "config.json");
            // The new domain is added to the served blocklist file, and no further initialize call
            // is made, so the wait can only end through a scheduled refresh.
            write(config, read(config).replace("\"domains\": {", "\"domains\": {\"refreshed-ads.example\": 1, "));
            waitUntil(() -> SdkConfigHolder.INSTANCE.getBlockListConfig().getDomains().has("refreshed-ads.example"));
        } finally {
            // The holder is process-wide, so the original interval is put back and the sync is
            // stopped; otherwise later tests would inherit both.
            SdkConfigHolder.INSTANCE.getSdkConfig().getJson().put("b_delay_time", interval);
            BidServiceKt.stopSync();
        }
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Overwrites the whole file with the text as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
