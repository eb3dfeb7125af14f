/*
 * Starts the SDK with a key, puts a 320x50 AdMob banner with a WebView creative on screen, and
 * hands the banner to the SDK as a monitored banner with a listener that prints block and incident
 * reasons. The static latch opens on either initialization outcome, and ExampleRun polls it while
 * idling the main looper for up to 30 seconds. The banner is registered before its load is
 * signalled and its creative loaded, so the SDK already holds it when both happen.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Size;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.InitializationFailureReason;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * A host app's screen: it initializes the SDK with its key, shows an AdMob banner and hands it to the SDK, and prints
 * what the SDK's listeners receive.
 */
public class ExampleActivity extends Activity {

    /**
     * Passed to the configuration builder, and AppHarbr.initialize hands it to the key holder.
     */
    static final String API_KEY = "example-key";

    /** Opens once the SDK has told how its initialization went. */
    static final CountDownLatch initialized = new CountDownLatch(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHarbr.initialize(this, new AHSdkConfiguration.Builder(API_KEY).build(),
                new OnAppHarbrInitializationCompleteListener() {
                    @Override
                    public void onSuccess() {
                        System.out.println("SDK initialized");
                        // Counted down on success and on failure alike, so a waiter never hangs on
                        // a failed initialization.
                        initialized.countDown();
                    }

                    @Override
                    public void onFailure(InitializationFailureReason reason) {
                        System.out.println("SDK initialization failed: " + reason);
                        initialized.countDown();
                    }
                });

        AdView banner = new AdView(this, "example-banner-unit", new Size(320, 50), null);
        WebView creative = new WebView(this);
        // The WebView is the banner's child and stands as its creative.
        banner.addView(creative);
        setContentView(banner);
        try {
            // The returned object is not used for a banner, and the app listener, in-app bidding
            // and container are all null.
            AppHarbr.addAd(AdFormat.BANNER, AdSdk.ADMOB, banner, null, new AHIncident() {
                @Override
                public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
                    System.out.println("Banner blocked: " + Arrays.toString(reasons));
                }

                @Override
                public void onAdIncident(Object ad, String placement, AdSdk adNetwork, String adUnit, AdFormat adFormat,
                                         AdBlockReason[] blockReasons, AdBlockReason[] reportReasons) {
                    System.out.println("Banner incident on " + adNetwork + ": blocked " + Arrays.toString(blockReasons)
                            + ", reported " + Arrays.toString(reportReasons));
                }
            }, null, null);
            System.out.println("Banner handed to the SDK for monitoring");
        } catch (Exception e) {
            // Any exception, including UnsupportedFormatException, is only printed, so the
            // activity still signals the load and loads the creative.
            System.out.println("Banner not monitored: " + e.getMessage());
        }
        // Comes after addAd, so the load is signalled to whatever listener the banner holds once
        // it is handed over.
        banner.getAdListener().onAdLoaded();
        creative.loadUrl("https://blocked-ads.example/creative.html");
    }
}
