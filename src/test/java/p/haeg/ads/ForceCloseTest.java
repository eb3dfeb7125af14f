/*
 * Checks that a full-screen interstitial shown past its time limit is closed and reported, once
 * for a GAM ad and once for a MAX ad. Each test activates the key, initializes with a 1000 ms
 * limit, and passes the ad, the app's load listener and an AHListener to AppHarbr.addAd. It then
 * drives the returned proxy the way the network would: first load, then bringing up the network's
 * Activity, then display. It waits on a latch that the AHListener counts down, and finally checks
 * the reasons and that the Activity is finishing.
 */
package p.haeg.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A full-screen ad still on screen past the app's time limit is closed, and the app hears it was blocked with
 * APP_EXPERIENCE_FORCE_CLOSE_AD. The limit is never below the backend's minimum ("f"/"fcs"/"mt": 1 s in the shipped
 * SDK config), so each test waits about that long on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceCloseTest extends SdkTestBase {

    @Test
    public void gamInterstitialPastItsLimitIsClosedAndReported() throws Exception {
        // The key must be active before initializing; InitializationTest shows that an inactive
        // key gives INTERNAL_ERROR instead of "success".
        backend.activate(API_KEY);
        // The limit is in milliseconds, so 1000 is 1 s. EngineRulesTest shows that 999 starts no
        // force close, so this is the shortest limit that works.
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY).withInterstitialAdTimeLimit(1000)));

        AHGamInterstitialAd interstitial = new AHGamInterstitialAd();
        CountDownLatch loaded = new CountDownLatch(1);
        AdManagerInterstitialAdLoadCallback app = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                loaded.countDown();
            }
        };
        CountDownLatch blocked = new CountDownLatch(1);
        // The lambda can only capture effectively final locals, so the reasons are stored in slot
        // 0 of a one-slot holder.
        AdBlockReason[][] reasons = new AdBlockReason[1][];
        AHListener listener = (ad, placement, adFormat, adBlockReasons) -> {
            reasons[0] = adBlockReasons;
            blocked.countDown();
        };
        // addAd returns the proxy listener. The test calls it in place of GAM, and it passes the
        // load on to the app's callback counted by the loaded latch.
        AdManagerInterstitialAdLoadCallback proxy = (AdManagerInterstitialAdLoadCallback) AppHarbr.addAd(
                AdFormat.INTERSTITIAL, AdSdk.GAM, interstitial, app, listener, null, null);
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd("gam-unit",
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", List.of()), null);
        proxy.onAdLoaded(ad);
        await(loaded);

        // The network shows the ad: its Activity comes up with the creative's WebView, then it tells the callback.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class).setup();
        // The creative's WebView is attached to the Activity before display is signalled.
        shown.get().setContentView(new WebView(shown.get()));
        // This calls whichever full-screen callback the ad holds after the proxied load.
        ad.getFullScreenContentCallback().onAdShowedFullScreenContent();
        // The latch opens only when the AHListener fires, which comes after the 1 s limit has run
        // on the looper.
        await(blocked);

        assertArrayEquals(new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD}, reasons[0]);
        // isFinishing is true only once finish() has been called on the Activity the test built.
        assertTrue(shown.get().isFinishing());
    }

    /** The same on MAX, whose AppLovin video creative was checked on load: AppLovin's own Activity is closed. */
    @Test
    public void maxInterstitialPastItsLimitIsClosedAndReported() throws Exception {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY).withInterstitialAdTimeLimit(1000)));

        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-unit");
        // This reuses InterstitialTest's listener, whose loaded latch counts the app's onAdLoaded.
        InterstitialTest.AppMaxListener app = new InterstitialTest.AppMaxListener();
        CountDownLatch blocked = new CountDownLatch(1);
        AdBlockReason[][] reasons = new AdBlockReason[1][];
        AHListener listener = (ad, placement, adFormat, adBlockReasons) -> {
            reasons[0] = adBlockReasons;
            blocked.countDown();
        };
        MaxAdListener proxy = (MaxAdListener) AppHarbr.addAd(AdFormat.INTERSTITIAL, AdSdk.MAX, interstitial, app,
                listener, null, null);
        // A video creative for ad unit "max-unit", built the way InterstitialTest builds it.
        MaxAd ad = InterstitialTest.appLovinVideo("https://cdn.good.example/v.mp4");
        proxy.onAdLoaded(ad);
        await(app.loaded);

        // The AppLovin Activity has to exist before onAdDisplayed, because it is the one expected
        // to be finishing.
        ActivityController<AppLovinFullscreenActivity> shown = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup();
        proxy.onAdDisplayed(ad);
        await(blocked);

        assertArrayEquals(new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD}, reasons[0]);
        assertTrue(shown.get().isFinishing());
    }
}
