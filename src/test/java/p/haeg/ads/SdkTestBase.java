package p.haeg.ads;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.InitializationFailureReason;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in for each test, and initializes the SDK through its facade.
 */
public abstract class SdkTestBase {

    /** The SDK keeps the key of its first initialization for the process, so every test uses this one. */
    protected static final String API_KEY = "test-key";

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // Robolectric's log goes to stdout so the SDK's log shows in test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // The SDK's state lives as long as the process, which Robolectric keeps across tests: each test's app gets
        // its own storage, as a fresh install would.
        new LocalStorage(app);
        // The adapter manager is a singleton that outlives each test, so the flag is reset every
        // time.
        SdkConfigHolder2.INSTANCE.getAdapterManager().setMediationIntegrated(false);
        // A fresh backend per test, stopped after it, so reports seen are this test's only.
        backend = new BackendServer(new File("stubs/backend")).start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Initializes with the test key and waits for the listener: "success", or the failure reason. */
    protected String initialize(AHSdkConfiguration.Builder configuration) {
        AtomicReference<String> outcome = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        AppHarbr.initialize(app, configuration.build(), new OnAppHarbrInitializationCompleteListener() {
            @Override
            public void onSuccess() {
                outcome.set("success");
                done.countDown();
            }

            @Override
            public void onFailure(InitializationFailureReason reason) {
                outcome.set(reason.name());
                done.countDown();
            }
        });
        await(done);
        return outcome.get();
    }

    /** Runs the main looper until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            // The SDK's callbacks are posted to the main looper, which under Robolectric runs only
            // when idled. The yield gives background threads a turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 30 s");
            }
        }
    }

    /** Waits until the backend has received a report at the endpoint holding all the fragments. */
    protected void awaitReport(String endpoint, String... fragments) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            for (BackendServer.Report report : backend.reports(endpoint)) {
                // Bodies arrive form-encoded, as %20 and %7B in the request test, so they are
                // decoded before the fragments are matched.
                String body = URLDecoder.decode(report.body, "UTF-8");
                if (List.of(fragments).stream().allMatch(body::contains)) {
                    return;
                }
            }
            // Checked after the scan, so a report already present is found even at the deadline.
            assertTrue("no " + endpoint + " report within 30 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Runs the main looper until the latch opens: the SDK's callbacks arrive through it. */
    protected static void await(CountDownLatch latch) {
        long end = System.currentTimeMillis() + 30_000;
        try {
            // Short waits between idles: the latch is opened by callbacks that run only while the
            // looper is idled.
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("no callback within 30 s");
                }
            }
        } catch (InterruptedException e) {
            // An interrupt fails the test without a checked exception on every caller.
            throw new AssertionError(e);
        }
    }
}
