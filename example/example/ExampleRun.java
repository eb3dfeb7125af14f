package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

/**
 * Runs the example activity under Robolectric, which stands in for the Android host, against the backend stand-in.
 * Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(new File("stubs/backend")).start();
        try {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println("Reports the backend received: events " + backend.reports("event").size());
        } finally {
            backend.stop();
        }
    }
}
