/*
 * Checks that initialize returns "success" once the test backend has activated the key, and
 * INTERNAL_ERROR when it has not.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;

import com.appharbr.sdk.configuration.AHSdkConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest extends SdkTestBase {

    @Test
    public void activeKeyInitializes() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }

    @Test
    public void inactiveKeyFails() {
        assertEquals("INTERNAL_ERROR", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }
}
