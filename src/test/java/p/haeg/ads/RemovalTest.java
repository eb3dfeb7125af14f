/*
 * Checks that AppHarbr.removeAd and destroyBanners end monitoring. Results fall back to UNKNOWN,
 * the AHListener hears of no further blocks, and the listeners the SDK set on network ad objects
 * are replaced by the app's own. Each test initializes against the fake backend and registers ads
 * through addAd, which returns a proxy listener. The test calls that proxy directly in place of
 * the network, then removes the ads and calls the proxy again. Latches in the app listeners and
 * the AHListener hold each assertion until delivery, and idling the main looper flushes anything
 * still pending before counts are read.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Size;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An ad the app removes is no longer monitored: its result is UNKNOWN again, the AHListener hears no more of it,
 * and the network's callbacks go back to the app's own listener; destroyBanners does the same for banners.
 */
@RunWith(RobolectricTestRunner.class)
public class RemovalTest extends SdkTestBase {


    /** The app's AHListener: counts onAdBlocked. */
    static class Blocks implements AHListener {
        /**
         * Two: one block from the interstitial and one from the rewarded ad, both before removal.
         */
        final CountDownLatch twoBlocked = new CountDownLatch(2);
        /**
         * Total onAdBlocked calls in the test, so a block after removal shows up as a count above
         * 2.
         */
        final AtomicInteger count = new AtomicInteger();

        @Override
        public void onAdBlocked(Object ad, String placement, AdFormat adFormat, AdBlockReason[] reasons) {
            count.incrementAndGet();
            twoBlocked.countDown();
        }
    }

    /** The app's MAX listener (interstitial and rewarded): opens its latch for the load awaited. */
    static class AppMaxListener extends RewardedTest.AppMaxListener {
        /**
         * Not final: a counted-down latch cannot be reset, so the test puts in a fresh one before
         * each load it waits for.
         */
        CountDownLatch nextLoad = new CountDownLatch(1);

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Overrides only onAdLoaded; every other callback is left to
            // RewardedTest.AppMaxListener.
            nextLoad.countDown();
        }
    }

    /** An AppLovin video creative as MAX serves it for the ad unit, its video on a blocked domain. */
    static MaxAd blockedVideo(String adUnit) throws Exception {
        // A MAX response for the given zone with one ad, creative cr-3, whose html and xml are
        // empty, so the video URL is the only place the blocked domain appears.
        JSONObject response = new JSONObject("{\"zone_id\": \"" + adUnit + "\", \"ads\": [{\"ad_id\": \"cr-3\", "
                + "\"html\": \"\", \"xml\": \"\", \"video\": \"https://blocked-ads.example/v.mp4\"}]}");
        // The network name is AppLovin and the waterfall is empty; the AppLovinAdBase holds the
        // response JSON.
        return new MaxAd(adUnit, "cr-3", "AppLovin", "placement-3", null, new MaxAdWaterfallInfo(List.of()),
                new AppLovinAdBase(response));
    }

    /**
     * Activates the key and initializes; every test calls this first.
     */
    void initialized() {
        backend.activate(API_KEY);
        assertEquals("success", initialize(new AHSdkConfiguration.Builder(API_KEY)));
    }

    @Test
    public void removedFullScreenAdsGoBackToUnknownAndQuiet() throws Exception {
        initialized();
        Blocks blocks = new Blocks();
        MaxInterstitialAd interstitial = new MaxInterstitialAd("max-interstitial");
        AppMaxListener appInterstitial = new AppMaxListener();
        // The returned proxy stands in for the app's MAX listener, so calling it plays the
        // network's callbacks.
        MaxAdListener interstitialProxy = (MaxAdListener) AppHarbr.addAd(AdFormat.INTERSTITIAL, AdSdk.MAX,
                interstitial, appInterstitial, blocks, null, null);
        MaxRewardedAd rewarded = new MaxRewardedAd("max-rewarded");
        AppMaxListener appRewarded = new AppMaxListener();
        MaxRewardedAdListener rewardedProxy = (MaxRewardedAdListener) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.MAX,
                rewarded, appRewarded, blocks, null, null);

        // Each load goes both to the app listener and to the SDK, which blocks the creative.
        interstitialProxy.onAdLoaded(blockedVideo("max-interstitial"));
        rewardedProxy.onAdLoaded(blockedVideo("max-rewarded"));
        await(appInterstitial.nextLoad);
        await(appRewarded.nextLoad);
        // Both blocks must be heard before the results are read as BLOCKED.
        await(blocks.twoBlocked);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getInterstitialResult(interstitial).getAdStateResult());
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getRewardedResult(rewarded).getAdStateResult());

        // removeAd takes the format and the same ad object that was passed to addAd.
        AppHarbr.removeAd(AdFormat.INTERSTITIAL, interstitial);
        AppHarbr.removeAd(AdFormat.REWARDED, rewarded);
        // Read right after removal with no wait, so the reset is expected to happen within
        // removeAd.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialResult(interstitial).getAdStateResult());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getRewardedResult(rewarded).getAdStateResult());

        // The network loads another blocked creative into the same ads: the app still hears its loads, the SDK
        // no longer looks at them.
        appInterstitial.nextLoad = new CountDownLatch(1);
        // The first latches are spent, so new ones are needed to wait for the second loads.
        appRewarded.nextLoad = new CountDownLatch(1);
        interstitialProxy.onAdLoaded(blockedVideo("max-interstitial"));
        rewardedProxy.onAdLoaded(blockedVideo("max-rewarded"));
        await(appInterstitial.nextLoad);
        await(appRewarded.nextLoad);
        // Drains the main looper so that any block still queued would be counted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Still 2: the second pair of blocked creatives produced no onAdBlocked.
        assertEquals(2, blocks.count.get());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialResult(interstitial).getAdStateResult());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getRewardedResult(rewarded).getAdStateResult());
    }

    @Test
    public void removedGoogleAdsAndDestroyedBannersHandTheAppItsCallbacksBack() throws Exception {
        initialized();
        Blocks blocks = new Blocks();
        // The AppHarbr wrapper for an AdMob rewarded ad; it is the key passed to both addAd and
        // removeAd.
        AHAdMobRewardedAd ahAd = new AHAdMobRewardedAd();
        CountDownLatch loaded = new CountDownLatch(1);
        // The returned load callback takes the app's place, and its onAdLoaded must reach the
        // app's callback below.
        RewardedAdLoadCallback proxy = (RewardedAdLoadCallback) AppHarbr.addAd(AdFormat.REWARDED, AdSdk.ADMOB, ahAd,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        loaded.countDown();
                    }
                }, blocks, null, null);
        // The app sets its own full-screen callback before the load reaches the proxy.
        RewardedAd ad = new RewardedAd("rewarded-unit", RewardedTest.servedByAdMob(), null);
        FullScreenContentCallback appFullScreen = new FullScreenContentCallback();
        ad.setFullScreenContentCallback(appFullScreen);
        // On load the SDK puts its own full-screen callback on the ad, as the next assertion
        // checks.
        proxy.onAdLoaded(ad);
        await(loaded);
        assertNotSame(appFullScreen, ad.getFullScreenContentCallback());

        // Two banners share the app's listener: one is given back by destroyBanners and the other
        // by removeAd.
        AdView banner = new AdView(app, "banner-unit", new Size(320, 50), RewardedTest.servedByAdMob());
        AdView removedBanner = new AdView(app, "banner-unit-2", new Size(320, 50), RewardedTest.servedByAdMob());
        AdListener appBannerListener = new AdListener();
        banner.setAdListener(appBannerListener);
        removedBanner.setAdListener(appBannerListener);
        // addAd for a banner replaces the banner's AdListener in place, and its return value is
        // not needed here.
        AppHarbr.addAd(AdFormat.BANNER, AdSdk.ADMOB, banner, null, blocks, null, null);
        AppHarbr.addAd(AdFormat.BANNER, AdSdk.ADMOB, removedBanner, null, blocks, null, null);
        assertNotSame(appBannerListener, banner.getAdListener());
        assertNotSame(appBannerListener, removedBanner.getAdListener());

        // Kept so it can be called after removal.
        FullScreenContentCallback sdkFullScreen = ad.getFullScreenContentCallback();
        AppHarbr.removeAd(AdFormat.REWARDED, ahAd);
        AppHarbr.destroyBanners(List.of(banner));
        AppHarbr.removeAd(AdFormat.BANNER, removedBanner);

        // Each object holds the app's original callback again, checked by identity.
        assertSame(appFullScreen, ad.getFullScreenContentCallback());
        assertSame(appBannerListener, banner.getAdListener());
        assertSame(appBannerListener, removedBanner.getAdListener());
        // A show failure that still reaches the SDK's old callback is dropped quietly.
        sdkFullScreen.onAdFailedToShowFullScreenContent(new AdError("not ready"));
    }

    @Test
    public void aRemovedIronSourceRewardedAdOpeningIsDroppedQuietly() throws Exception {
        initialized();
        Robolectric.buildActivity(Activity.class).setup();
        IronsourceRewardedAd ad = new IronsourceRewardedAd("is-placement");
        // The app listener comes from DirectNetworkAdsTest.appListener with a list that is not
        // checked here, and no AHListener is passed.
        LevelPlayRewardedVideoListener proxy = (LevelPlayRewardedVideoListener) AppHarbr.addAd(AdFormat.REWARDED,
                AdSdk.IRONSOURCE, ad, DirectNetworkAdsTest.appListener(LevelPlayRewardedVideoListener.class,
                        new ArrayList<>()), null, null, null);
        // Removed before any callback has arrived.
        AppHarbr.removeAd(AdFormat.REWARDED, ad);
        // An opening event for the removed ad still reaches the proxy; the test passes if the call
        // throws nothing.
        proxy.onAdOpened(new AdInfo());
    }
}
