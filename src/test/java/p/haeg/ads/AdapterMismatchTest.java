package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's AdapterMismatchListener hears which integrated networks run a version outside the range that the SDK
 * config's native_ad_support gives for this SDK version.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterMismatchTest extends SdkTestBase {

    /** The range the backend serves for Vungle, which covers the Vungle stand-in's version. */
    private JSONArray servedVungleRange;

    /** The SDK starts from the config cached by an earlier run, whose Vungle range ends before 6.12.1. */
    @Before
    public void cacheConfigWithVungleOutOfRange() throws Exception {
        // The stub config is read from a path relative to the working directory.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/sdk-config.json")),
                StandardCharsets.UTF_8));
        servedVungleRange = config.getJSONObject("native_ad_support").getJSONArray("vungle");
        // Each entry pairs an SDK version with a network version. The first and last entries give
        // the range 2.0.0 - 2.10.0 and 6.0.0 - 6.10.0.
        config.getJSONObject("native_ad_support").put("vungle", new JSONArray(
                "[{\"sdk_ver\": \"2.0.0\", \"ad_ver\": \"6.0.0\"}, {\"sdk_ver\": \"2.10.0\", \"ad_ver\": \"6.10.0\"}]"));
        // Stored as the cached config, so initialization starts from it before the backend
        // answers.
        new LocalStorage(app).storeFile("sdk_c.json", config.toString(), "ge_sdk_c_exist", "sdk_c_last_update");
    }

    /** The SDK config is kept for the process: the tests that follow get the served range back. */
    @After
    public void restoreServedVungleRange() throws Exception {
        SdkConfigHolder.INSTANCE.getSdkConfig().getJson().getJSONObject("native_ad_support")
                .put("vungle", servedVungleRange);
    }

    @Test
    public void networkOutsideItsSupportedRangeIsReported() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        Map<AdSdk, AdSdkVersionInfo> heard = heardMismatches();
        // Vungle 6.12.1 is past the 6.0.0 - 6.10.0 range; GAM 22.5.0 is inside 20.0.0 - 23.0.0.
        AdSdkVersionInfo vungle = heard.get(AdSdk.VUNGLE);
        assertEquals("6.12.1", vungle.getAdapterVersion());
        assertEquals("2.0.0 - 2.10.0", vungle.getAppHarbrVersionRange());
        assertFalse(heard.containsKey(AdSdk.GAM));
    }

    @Test
    public void aNetworkWithAnEmptyRangeIsReportedWithoutOne() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/sdk-config.json")),
                StandardCharsets.UTF_8));
        // With an empty array there is no range, and Vungle is still reported.
        config.getJSONObject("native_ad_support").put("vungle", new JSONArray());
        new LocalStorage(app).storeFile("sdk_c.json", config.toString(), "ge_sdk_c_exist", "sdk_c_last_update");
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        assertEquals("6.12.1", heardMismatches().get(AdSdk.VUNGLE).getAdapterVersion());
    }

    @Test
    public void listenerSetBeforeInitializationHearsTheConfigRanges() {
        backend.activate(API_KEY);
        AtomicReference<Map<AdSdk, AdSdkVersionInfo>> heard = new AtomicReference<>();
        // Counts down on each call: once at once, and once after the backend's config arrives.
        CountDownLatch twice = new CountDownLatch(2);
        // Heard at once with what the SDK knows now, then again once the backend's config is in.
        AppHarbr.setAdapterMismatchListener(adapterInfos -> {
            heard.set(adapterInfos);
            twice.countDown();
        });

        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));

        await(twice);
        assertEquals("6.12.1", heard.get().get(AdSdk.VUNGLE).getAdapterVersion());
    }

    /** Sets the app's listener once the SDK is initialized, and waits for what it hears. */
    private Map<AdSdk, AdSdkVersionInfo> heardMismatches() {
        AtomicReference<Map<AdSdk, AdSdkVersionInfo>> heard = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);

        // Set after initialization, the listener is called at least once, and the first call ends
        // the wait.
        AppHarbr.setAdapterMismatchListener(adapterInfos -> {
            heard.set(adapterInfos);
            done.countDown();
        });

        await(done);
        return heard.get();
    }
}
