package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The engine's decisions that the jobs rest on: URL verdicts, adapter version ranges, the poller's backoff, the event
 * bus and the force-close gates. Coroutines run on the main dispatcher, so Robolectric's paused clock times them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest extends SdkTestBase {

    /**
     * "domains" entries (block) win over "clkDomains" ones (report), ignoring case; an entry without a numeric id is
     * BLOCKED_DOMAIN. A URL's verdict is kept until clear, a URL already reported is not judged again, and a payload
     * gives one reason per matching entry.
     */
    @Test
    public void urlVerdictsFollowTheBlockList() throws Exception {
        JSONObject domains = SdkConfigHolder.INSTANCE.getBlockListConfig().getDomains();
        JSONObject clkDomains = SdkConfigHolder.INSTANCE.getBlockListConfig().getClkDomains();
        domains.put("Bad-Host.example", AdBlockReason.AUTO_REDIRECT.getId()).put("no-id-host.example", "x");
        clkDomains.put("watch-host.example", AdBlockReason.MISLEADING_CONTENT.getId());
        try {
            UrlDecisionEngine engine = new UrlDecisionEngine();
            String both = "https://watch-host.example/r?to=bad-HOST.example";
            UrlViolation blocked = engine.evaluate(both, null);
            assertEquals(ViolationAction.BLOCK_AND_SEND, blocked.getAction());
            assertEquals(AdBlockReason.AUTO_REDIRECT, blocked.getReason());
            UrlViolation reported = engine.evaluate("https://WATCH-host.example/x", null);
            assertEquals(ViolationAction.REPORT_AND_SEND, reported.getAction());
            assertEquals(AdBlockReason.MISLEADING_CONTENT, reported.getReason());
            assertEquals(AdBlockReason.BLOCKED_DOMAIN, engine.evaluate("https://no-id-host.example/", null).getReason());
            assertEquals(ViolationAction.VERIFIED, engine.evaluate("https://clean.example/", null).getAction());

            domains.remove("Bad-Host.example");
            assertSame(blocked, engine.evaluate(both, null));
            engine.clear();
            assertEquals(ViolationAction.REPORT_AND_SEND, engine.evaluate(both, null).getAction());
            domains.put("Bad-Host.example", AdBlockReason.AUTO_REDIRECT.getId());

            WebViewUrlBlocker blocker = new WebViewUrlBlocker(new UrlDecisionEngine(), null);
            WeakReference<WebView> webView = new WeakReference<>(new WebView(app));
            assertTrue(blocker.processUrls(webView, Set.of("https://bad-host.example/ad")));
            assertFalse(blocker.processUrls(webView, Set.of("https://bad-host.example/ad")));
            assertFalse(blocker.processUrls(webView, Set.of("https://watch-host.example/ad")));

            JSONObject payload = new JSONObject().put("a", "see BAD-HOST.example/1").put("c", "clean")
                    .put("b", new org.json.JSONArray().put("bad-host.example/2").put("watch-host.example/3"));
            Set<String> entries = new HashSet<>();
            for (BlockReason reason : new GsonUtil().parseBlockReasons(payload)) {
                entries.add(reason.entry + "=" + reason.action);
            }
            assertEquals(Set.of("Bad-Host.example=BLOCK_AND_SEND", "watch-host.example=REPORT_AND_SEND"), entries);
        } finally {
            domains.remove("Bad-Host.example");
            domains.remove("no-id-host.example");
            clkDomains.remove("watch-host.example");
        }
    }

    /**
     * Versions compare part by part as numbers. A network's range is its entries for SDK versions up to this one's,
     * inclusive at both ends; a network outside it, or with no entry for this SDK, is recorded as a mismatch with the
     * SDK versions of all its entries; a network not integrated is left out.
     */
    @Test
    public void adapterRangesComeFromTheEntriesForThisSdkVersion() throws Exception {
        assertEquals(1, AdUtils.compareVersions("21.10", "21.9"));
        assertEquals(1, AdUtils.compareVersions("1.0", "1"));
        assertEquals(0, AdUtils.compareVersions("2.15.1", "2.15.1"));

        JSONObject json = new JSONObject()
                .put("admob", new org.json.JSONArray()
                        .put(new JSONObject().put("sdk_ver", "2.15.1").put("ad_ver", "21.9"))
                        .put(new JSONObject().put("sdk_ver", "3.0.0").put("ad_ver", "23.0"))
                        .put(new JSONObject().put("sdk_ver", "2.10.0").put("ad_ver", "20.0")))
                .put("unity", new org.json.JSONArray()
                        .put(new JSONObject().put("sdk_ver", "2.12.0").put("ad_ver", "4.9"))
                        .put(new JSONObject().put("sdk_ver", "2.14.0").put("ad_ver", "4.9")))
                .put("vungle", new org.json.JSONArray().put(new JSONObject().put("sdk_ver", "3.1.0").put("ad_ver", "7.0")))
                .put("inmobi", new org.json.JSONArray().put(new JSONObject().put("sdk_ver", "2.0.0").put("ad_ver", "1.0")));
        TreeMap<AdSdk, String> integrated = new TreeMap<>();
        integrated.put(AdSdk.ADMOB, "21.9");
        integrated.put(AdSdk.UNITY, "4.10");
        integrated.put(AdSdk.VUNGLE, "7.0");
        SupportedAdapters adapters = new SupportedAdapters(json, integrated);

        assertEquals(Set.of(AdSdk.ADMOB, AdSdk.UNITY, AdSdk.VUNGLE), adapters.getSupportedVersions().keySet());
        AdapterVersionInfo admob = adapters.getSupportedVersions().get(AdSdk.ADMOB);
        assertEquals("20.0 - 21.9", admob.getVersionRange());
        assertEquals(AdapterStatus.COMPLETE, admob.getAdapterStatus());
        assertEquals(AdapterStatus.VERSION_MISMATCH, adapters.getSupportedVersions().get(AdSdk.UNITY).getAdapterStatus());
        assertEquals(AdapterStatus.VERSION_MISMATCH, adapters.getSupportedVersions().get(AdSdk.VUNGLE).getAdapterStatus());
        assertEquals(Set.of(AdSdk.UNITY, AdSdk.VUNGLE), adapters.getAdapterInfos().keySet());
        assertEquals("2.12.0 - 2.14.0", adapters.getAdapterInfos().get(AdSdk.UNITY).getAppHarbrVersionRange());
        assertEquals("3.1.0 - 3.1.0", adapters.getAdapterInfos().get(AdSdk.VUNGLE).getAppHarbrVersionRange());
    }

    /**
     * With 100 ms and a multiplier of 2 the tries come at 100, 200, 400 and 600 ms (the delay doubles on every second
     * retry); past the 900 ms limit the callback gets null. A result ends the polling at once.
     */
    @Test
    public void pollerDoublesItsDelayEveryNthTryUntilItsTimeLimit() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
        PollerConfig config = new PollerConfig(100, 900, 2, scope, Dispatchers.getMain(), Dispatchers.getMain(), null, "test");

        long start = SystemClock.uptimeMillis();
        List<Long> tries = new ArrayList<>();
        List<Object> results = new ArrayList<>();
        PollerLauncher.Companion.start(config, () -> {
            tries.add(SystemClock.uptimeMillis() - start);
            return null;
        }, result -> {
            results.add(String.valueOf(result) + "@" + (SystemClock.uptimeMillis() - start));
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of(100L, 200L, 400L, 600L), tries);
        assertEquals(List.of("null@900"), results);

        long again = SystemClock.uptimeMillis();
        List<Long> found = new ArrayList<>();
        PollerLauncher.Companion.start(config, () -> {
            found.add(SystemClock.uptimeMillis() - again);
            return found.size() == 3 ? "creative" : null;
        }, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of(100L, 200L, 400L), found);
        assertEquals("creative", results.get(1));
    }

    /**
     * A published event reaches each of its subscribers, and no other event's; an unsubscribed callback (by the same
     * reference, or through its subscription, which is then cleared) hears nothing more. dispatch's completion runs
     * once per listener.
     */
    @Test
    public void eventBusDeliversToSubscribersUntilTheyUnsubscribe() {
        EventBus bus = new EventBus(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()));
        List<String> heard = new ArrayList<>();
        Function1<Object, Unit> a = data -> { heard.add("a:" + data); return Unit.INSTANCE; };
        Function1<Object, Unit> b = data -> { heard.add("b:" + data); return Unit.INSTANCE; };
        Function1<Object, Unit> c = data -> { heard.add("c:" + data); return Unit.INSTANCE; };
        bus.subscribe(AdEvent.ON_AD_CLOSED, a);
        EventSubscription<Object> subscriptionB = new EventSubscription<>(AdEvent.ON_AD_CLOSED, b);
        bus.subscribe(subscriptionB);
        bus.subscribe(AdEvent.ON_AD_BLOCKED, c);

        bus.publish(AdEvent.ON_AD_CLOSED, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("a:1", "b:1"), new HashSet<>(heard));

        heard.clear();
        bus.unsubscribe(AdEvent.ON_AD_CLOSED, a);
        int[] completions = {0};
        bus.dispatch(AdEvent.ON_AD_CLOSED, 2, () -> { completions[0]++; return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("b:2"), heard);
        assertEquals(1, completions[0]);

        heard.clear();
        bus.unsubscribe(subscriptionB);
        assertNull(subscriptionB.getCallback());
        bus.publish(AdEvent.ON_AD_CLOSED, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }

    /**
     * Force close starts only with the config's flag on, a limit of at least 1 s and a full-screen format; the
     * limit is never below the config's minimum ("f"/"fcs"/"mt", seconds).
     */
    @Test
    public void forceCloseStartsOnlyWhenEveryGatePasses() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY).withInterstitialAdTimeLimit(5000)));
        AHSdkConfiguration configuration = SdkConfigHolder2.INSTANCE.getConfiguration();
        JSONObject fcs = SdkConfigHolder.INSTANCE.getSdkConfig().getJson().getJSONObject("f").getJSONObject("fcs");
        long minimum = fcs.getLong("mt");
        try {
            ForceCloseController interstitial = controller(AdFormat.INTERSTITIAL);
            assertSame(interstitial, interstitial.start());
            assertTrue(interstitial.isActive);
            assertEquals(5, interstitial.durationLimit);

            ForceCloseController banner = controller(AdFormat.BANNER);
            assertNull(banner.start());
            assertFalse(banner.isActive);

            fcs.put("mt", 30);
            assertEquals(30, ((ForceCloseController) controller(AdFormat.REWARDED).start()).durationLimit);

            fcs.put("e", false);
            assertNull(controller(AdFormat.INTERSTITIAL).start());
            fcs.put("e", true);

            SdkConfigHolder2.INSTANCE.setConfiguration(new AHSdkConfiguration.Builder(API_KEY).withInterstitialAdTimeLimit(999).build());
            assertNull(controller(AdFormat.INTERSTITIAL).start());
        } finally {
            fcs.put("mt", minimum).put("e", true);
            SdkConfigHolder2.INSTANCE.setConfiguration(configuration);
        }
    }

    private static ForceCloseController controller(AdFormat format) {
        return new ForceCloseController(null, AdSdk.GAM, format, false, null);
    }
}
