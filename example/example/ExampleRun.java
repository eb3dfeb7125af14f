package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Runs the example activity under Robolectric, which stands in for the Android host, against the backend stand-in.
 * Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The backend runs in this process; stop in finally shuts it down even when the run
        // throws.
        BackendServer backend = new BackendServer(new File("stubs/backend")).start();
        try {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            long end = System.currentTimeMillis() + 30_000;
            // Each 10 ms wait is followed by draining the main looper, so callbacks posted there
            // can run; gives up after 30 s.
            while (!ExampleActivity.initialized.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Drains once more for tasks posted by the initialization listener itself.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Reports the backend received: events " + backend.reports("event").size());
        } finally {
            backend.stop();
        }
    }
}
