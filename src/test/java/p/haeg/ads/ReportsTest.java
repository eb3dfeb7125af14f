/*
 * Checks what the SDK sends to the fake backend. A state event refused while the backend is down
 * waits in RequestManager's pending queue and is sent again unchanged on the next initialization.
 * A monitored AdMob banner produces report and stats requests that carry the key, the placement
 * and the percent-encoded creative URL. Bodies are matched as form-encoded text, and waitUntil
 * polls because the sends happen off the test thread.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p.haeg.ads.AbnormalAdsTest.waitUntil;

import android.util.Size;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends SdkTestBase {

    @Test
    public void eventRefusedByTheBackendIsQueuedAndSentAgain() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        // Down from here, so the state event of the second start is refused.
        backend.setDown(true);
        // With the config cached, the SDK starts again; its state event, which names this start's settings, reaches
        // the backend, which is down.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY).withInterstitialAdTimeLimit(18_181L)));
        // The down backend still logs the requests it refuses, so this waits for the first
        // attempt.
        waitUntil(() -> !stateEvents().isEmpty());
        String body = stateEvents().get(0);
        assertTrue(body, body.contains("key=" + API_KEY));
        // request_id ties every later resend to this one event.
        String requestId = requestId(body);
        // The refused request waits in the SDK's retry queue.
        waitUntil(() -> queued(requestId));

        backend.setDown(false);
        // Attempts logged so far; a count above this later proves a resend happened.
        long triesDuringOutage = sendsOf(requestId);
        // The next initialization sends the queued requests again, as they were.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        waitUntil(() -> sendsOf(requestId) > triesDuringOutage);
        // Every logged request with this id also passed stateEvents' filter, so each resend kept
        // the 18181 time limit of the start it came from.
        assertEquals(sendsOf(requestId), stateEvents().stream().filter(b -> requestId.equals(requestId(b))).count());
    }

    @Test
    public void bannerImpressionAndItsTimingAreReported() throws Exception {
        AdView banner = new AdView(app, "report-unit", new Size(320, 50), new ResponseInfo(BannerTest.ADMOB_ADAPTER, null));
        BannerTest.monitor(this, new AHSdkConfiguration.Builder(API_KEY), banner, AdSdk.ADMOB,
                new BannerTest.Page(app, BannerTest.CLEAN_PAGE));

        // Both endpoints must have logged a request before their bodies are read.
        waitUntil(() -> !backend.reports("report").isEmpty() && !backend.reports("stats").isEmpty());
        for (String endpoint : new String[]{"report", "stats"}) {
            String body = backend.reports(endpoint).get(0).body;
            // The body is form-encoded, so the creative URL appears percent-encoded.
            assertTrue(endpoint + ": " + body, body.contains("key=" + API_KEY) && body.contains("placement=report-unit")
                    && body.contains("url=https%3A%2F%2Fclean-ads.example%2Fcreative.html"));
        }
        String stats = backend.reports("stats").get(0).body;
        assertTrue(stats, stats.contains("cr=1"));
    }

    /** The SDK's state events that name the interstitial time limit of the start made while the backend was down. */
    private List<String> stateEvents() {
        // Keeps only events with this event and type pair whose body names the encoded limit
        // 18181, so events from the other starts are left out.
        return backend.reports("event").stream().map(r -> r.body)
                .filter(b -> b.contains("event=pimp&type=PIMP") && b.contains("publisher%20Timeout%2018181"))
                .collect(Collectors.toList());
    }

    private static boolean queued(String requestId) {
        // pendingRequests is read under RequestManager.lock, as in every other read of it in these
        // tests.
        synchronized (RequestManager.lock) {
            return RequestManager.pendingRequests.values().stream()
                    .anyMatch(handler -> requestId.equals(handler.adSession.getRequestId()));
        }
    }

    private long sendsOf(String requestId) {
        return backend.reports("event").stream().filter(r -> requestId.equals(requestId(r.body))).count();
    }

    private static String requestId(String body) {
        // Captures everything up to the next &; a body with no request_id gives null, which never
        // equals a real id in the filters.
        Matcher matcher = Pattern.compile("request_id=([^&]*)").matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }
}
