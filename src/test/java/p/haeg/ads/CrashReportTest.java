/*
 * Checks that a throwable which ends a thread is caught by the SDK's CrashHandler, passed on to
 * the handler that was installed before it, and sent as an event report on the next
 * initialization. A throwable raised from this package is reported as SDK_CRASH, while one whose
 * cause has only an app frame is reported as APP_CRASH. The helper swaps in a recording handler in
 * place of the platform's one, initializes, crashes a thread, reinitializes, and always restores
 * the original handler.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static p.haeg.ads.AbnormalAdsTest.waitUntil;

import com.appharbr.sdk.configuration.AHSdkConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends SdkTestBase {

    @Test
    public void sdkCrashIsSavedAndSentOnTheNextInitialization() throws Exception {
        crashOnAThreadAndReinitialize(new IllegalStateException("sdk crash 17"));
        // The body is form-encoded, so "IllegalStateException: sdk crash 17" appears with ": " as
        // %3A%20 and each space as %20.
        waitUntil(() -> !crashReports("event=crash&type=SDK_CRASH", "IllegalStateException%3A%20sdk%20crash%2017").isEmpty());
    }

    @Test
    public void appCrashIsSavedApartAndSentAsAnAppCrash() throws Exception {
        Exception appCause = new NullPointerException("app crash 17");
        // The cause's single frame sits in app code, so the report is matched under app_crash even
        // though the wrapper was thrown here.
        appCause.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.example.app.MainActivity", "onClick", "MainActivity.java", 42)});
        crashOnAThreadAndReinitialize(new RuntimeException("click failed", appCause));
        waitUntil(() -> !crashReports("event=app_crash&type=APP_CRASH", "app%20crash%2017").isEmpty());
    }

    /**
     * Initializes, lets the throwable end a thread (passed on to the platform's handler) and initializes again.
     */
    private void crashOnAThreadAndReinitialize(RuntimeException crash) throws Exception {
        // The real default handler is kept and restored in the finally block, so later tests run
        // with it.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // The platform's handler, which would end the app, under the one the SDK installs.
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.set(throwable));
        try {
            backend.activate(API_KEY);
            assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
            // A crash thrown before CrashHandler is in place would reach the recording handler
            // directly, and nothing would be saved.
            waitUntil(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

            Thread crashing = new Thread(() -> {
                throw crash;
            });
            crashing.start();
            // Joining makes sure the whole handler chain has run before passedOn is read.
            crashing.join();
            // The same throwable must come out of the recording handler, proving that CrashHandler
            // passed it on after saving it.
            assertSame(crash, passedOn.get());
            // Sending the saved crash is what this second initialization is expected to trigger.
            assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }

    private List<BackendServer.Report> crashReports(String event, String trace) {
        List<BackendServer.Report> events = backend.reports("event");
        // Keeps only the event reports whose body holds both the event and type text and the
        // encoded trace.
        events.removeIf(report -> !report.body.contains(event) || !report.body.contains(trace));
        return events;
    }
}
