/*
 * Exercises the SDK's request layer against the fake backend. It covers HttpRequestTask's handling
 * of error bodies, outages, the size limit and form encoding. It covers RequestManager's pending
 * queue, where a failed send keeps one entry and its attempt count until it turns fatal or runs
 * out of attempts. It also covers the retry sweep, scheduleRequest, and per-type event sampling
 * read from the block list config. Probe is a small AdRequestHandler whose listener counts results
 * and errors, and the entries and idOf helpers read pendingRequests under its lock.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static p.haeg.ads.AbnormalAdsTest.waitUntil;

import com.appharbr.sdk.configuration.AHSdkConfiguration;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends SdkTestBase {

    /** The SDK's settings are built with the key of the first initialization, so it comes first. */
    @Before
    public void initializeFirst() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }

    @Test
    public void httpTaskReadsErrorBodiesAndAnswersOversizedBodiesLocally() throws Exception {
        // The key activated in setup gets its config; any other key is refused.
        ServerResponse<ApiResponse> ok = get("https://cdn.example/" + API_KEY + "/config.json");
        assertTrue(ok.isSuccess());
        assertNotNull(ok.getData());

        // A refused key: the body comes from the error stream, a 4xx is fatal, and nothing is parsed.
        ServerResponse<ApiResponse> refused = get("https://cdn.example/other-key/config.json");
        assertEquals(403, refused.getErrorCode());
        assertEquals("{\"error\":\"inactive key\"}", refused.getBody());
        assertTrue(refused.isFatal());
        assertNull(refused.getData());

        backend.setDown(true);
        ServerResponse<ApiResponse> down = get("https://cdn.example/" + API_KEY + "/config.json");
        // An outage is neither a success nor fatal, so it stays retryable.
        assertFalse(down.isSuccess() || down.isFatal());
        backend.setDown(false);

        // A body over req_limit is answered 413 here and never sent.
        JSONObject big = new JSONObject().put("d", new String(new char[HttpRequestTask.REQ_LIMIT]).replace('\0', 'x'));
        // A string of REQ_LIMIT x characters plus the JSON around it is over the limit.
        assertEquals(413, post("big", big).getErrorCode());
        assertTrue(backend.reports("big").isEmpty());

        // A retryable request sends its body as a query string.
        JSONObject small = new JSONObject().put("a", "x y").put("b", 1).put("c", new JSONObject().put("k", 1));
        assertTrue(post("small", small).isSuccess());
        // The space becomes %20 and the nested object is sent as its JSON text, percent-encoded.
        assertEquals("a=x%20y&b=1&c=%7B%22k%22%3A1%7D", backend.reports("small").get(0).body);
    }

    @Test
    public void failedSendsQueueOnceWithTheirAttemptsAndFatalOnesAreDropped() {
        RequestManager manager = RequestManager.getInstance();
        Probe lost = new Probe("lost");
        // The second element of the pair is the response callback; a null response counts as a
        // failure, like the 503 after it.
        manager.buildRequestPair(lost).second.onResponse(null);
        manager.buildRequestPair(lost).second.onResponse(new ServerResponse<>(503, "{}", null, null));
        // Each failed response adds one attempt, giving two here.
        assertEquals(2, lost.attemptCount);
        // Both failures share one queue entry.
        assertEquals(1, entries(lost));
        assertEquals(2, lost.errors);

        Probe refused = new Probe("refused");
        manager.buildRequestPair(refused).second.onResponse(new ServerResponse<>(403, "{}", null, null));
        Probe spent = new Probe("spent");
        // Starts with three attempts, so its next failure uses up its retries.
        spent.attemptCount = 3;
        manager.buildRequestPair(spent).second.onResponse(new ServerResponse<>(503, "{}", null, null));
        for (Probe dropped : new Probe[]{refused, spent}) {
            // A dropped handler has no queue entry, its listener is cleared, and its error was
            // reported once.
            assertEquals(0, entries(dropped));
            assertNull(dropped.listener);
            assertEquals(1, dropped.errors);
        }
        // Removes the entry lost left pending.
        manager.removePending(idOf(lost));
    }

    @Test
    public void theSweepSendsQueuedRequestsAndRetriesLeaveTheQueueAfterTheLast() throws Exception {
        RequestManager manager = RequestManager.getInstance();

        // Queued before it could be sent: the sweep sends it, and its success empties its entry.
        Probe queued = new Probe("queued");
        // addPending queues the handler without sending it.
        manager.addPending(queued);
        // call runs one sweep on the test thread.
        manager.retryTask.call();
        waitUntil(() -> queued.results == 1 && entries(queued) == 0);
        assertEquals(1, backend.reports("queued").size());

        // Queued the same way, then every retry fails: one entry while it may retry, none after the last.
        backend.setDown(true);
        Probe failing = new Probe("failing");
        manager.addPending(failing);
        // The queue key is needed so that each retry is scheduled against the same entry.
        UUID id = idOf(failing);
        for (int attempt = 1; attempt <= 3; attempt++) {
            if (attempt == 3) {
                // Before the last try the entry is still present.
                assertEquals(1, entries(failing));
            }
            // Zero delay, under the same id.
            manager.scheduleRequest(failing, 0, TimeUnit.MILLISECONDS, false, id);
            // Copied into an effectively final local so the lambda can use it.
            int sent = attempt;
            waitUntil(() -> failing.attemptCount == sent);
        }
        // After the third failure the entry leaves the queue.
        waitUntil(() -> entries(failing) == 0);
        // Each attempt reached the down backend and was logged.
        assertEquals(3, backend.reports("failing").size());

        // With the backend gone there is no response at all: the retries count all the same.
        String host = backend.host();
        backend.stop();
        // The stopped server's host is set again under BackendServer.HOST_SETTING, so requests
        // still go to it and get no response.
        System.setProperty(BackendServer.HOST_SETTING, host);
        Probe unanswered = new Probe("unanswered");
        manager.addPending(unanswered);
        UUID unansweredId = idOf(unanswered);
        for (int attempt = 1; attempt <= 3; attempt++) {
            manager.scheduleRequest(unanswered, 0, TimeUnit.MILLISECONDS, false, unansweredId);
            int heard = attempt;
            // With no response, each try is counted by its error rather than by a logged request.
            waitUntil(() -> unanswered.errors == heard);
        }
        waitUntil(() -> entries(unanswered) == 0);
    }

    @Test
    public void eventsAreSampledByTheirTypesRate() throws Exception {
        JSONObject config = SdkConfigHolder.INSTANCE.getBlockListConfig().getJson();
        // The rates entry is taken out so the test starts with none, and finally puts it back.
        Object saved = config.remove("rates");
        try {
            // With no rates entry, every type is allowed.
            assertTrue(AdRequestHelper.isRateAllowed(ErrorType.DEBUG));
            // sdk_exception at rate 1 is always sent, and default 0 stops unlisted types such as
            // DEBUG.
            config.put("rates", new JSONObject().put("sdk_exception", 1).put("default", 0));
            assertTrue(AdRequestHelper.isRateAllowed(ErrorType.SDK_EXCEPTION));
            assertFalse(AdRequestHelper.isRateAllowed(ErrorType.DEBUG));
            // With no "default", an unlisted type is always sent.
            config.put("rates", new JSONObject().put("debug", 0));
            assertTrue(AdRequestHelper.isRateAllowed(ErrorType.SDK_EXCEPTION));
            assertFalse(AdRequestHelper.isRateAllowed(ErrorType.DEBUG));
        } finally {
            // Restores the config the SDK shares; if there were no rates before, none are left.
            config.remove("rates");
            if (saved != null) {
                config.put("rates", saved);
            }
        }
    }

    private static ServerResponse<ApiResponse> get(String url) throws Exception {
        // call() runs the request on the test thread and returns its response; there is no
        // listener.
        return new HttpRequestTask<>(new ServerRequest<ApiResponse>(HttpMethod.GET, url, (AdEventListener2<ApiResponse>) null), ApiResponse.class).call();
    }

    private static ServerResponse<ApiResponse> post(String path, JSONObject body) throws Exception {
        return new HttpRequestTask<>(new ServerRequest<ApiResponse>(HttpMethod.POST, "https://gw.example/" + path, body, null), ApiResponse.class).call();
    }

    private static int entries(AdRequestHandler<?> handler) {
        synchronized (RequestManager.lock) {
            int n = 0;
            for (AdRequestHandler<?> pending : RequestManager.pendingRequests.values()) {
                // Counts by identity, so a handler stored under two keys would count as 2.
                n += pending == handler ? 1 : 0;
            }
            return n;
        }
    }

    private static UUID idOf(AdRequestHandler<?> handler) {
        synchronized (RequestManager.lock) {
            for (Map.Entry<UUID, AdRequestHandler<?>> entry : RequestManager.pendingRequests.entrySet()) {
                if (entry.getValue() == handler) {
                    return entry.getKey();
                }
            }
            // null when the handler is not queued.
            return null;
        }
    }

    /** A request to a path of its own on the backend, counting what its callback hears. */
    static class Probe extends AdRequestHandler<ApiResponse> {
        final String path;
        /**
         * volatile because the callback writes these fields and may run on another thread, while
         * waitUntil reads them on the test thread.
         */
        volatile int results;
        volatile int errors;

        Probe(String path) {
            // Empty request id and a no-op result callback; only the listener from createAdRequest
            // counts.
            super(new RequestContext("", null), ApiResponse.class, (result, raw, data) -> { });
            this.path = path;
        }

        @Override
        public ServerRequest<ApiResponse> createAdRequest() {
            // A POST with an empty JSON body to the probe's own path, so each probe's sends are
            // logged separately.
            return new ServerRequest<>(HttpMethod.POST, "https://gw.example/" + path, new JSONObject(), new AdEventListener2<ApiResponse>() {
                @Override
                public void reportResult(String body, String url, ApiResponse response) {
                    results++;
                }

                @Override
                public void reportError(String url, int code, String message) {
                    errors++;
                }
            });
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public Class<ApiResponse> getAdClass() {
            return ApiResponse.class;
        }
    }
}
